package com.pelvemex.mba.tsoperator.listener

/**
 * The two buttons of DialogUtils.alertFunction; the dialog is already closed when they are called.
 */
interface AlertDialogListener {
    /**
     * okClick is the positive button and cancelClick the negative.
     */
    fun okClick()
    fun cancelClick()
}
