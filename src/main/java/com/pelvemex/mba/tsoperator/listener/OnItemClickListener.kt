package com.pelvemex.mba.tsoperator.listener

import android.view.View

/**
 * Row taps of the lists. The view is the tapped row or button; hosts with several lists tell them
 * apart by its tag.
 */
interface OnItemClickListener {
    /**
     * In RecentSearchAdapter, position is the row's adapter position, read at tap time.
     */
    fun onClick(view: View, position: Int)
}
