package com.pelvemex.mba.tsoperator.listener

/**
 * The only button of DialogUtils.customSingleButtonDialog, called after the dialog is dismissed.
 */
interface DialogButtonListener {
    /**
     * Takes no arguments; the dialog has only this one outcome.
     */
    fun onOkButtonClick()
}
