/*
 * Callback contract passing a single integer position to a listener.
 */
package com.pelvemex.mba.tsoperator.listener

interface FragmentListener {
    fun sendData(position: Int)
}
