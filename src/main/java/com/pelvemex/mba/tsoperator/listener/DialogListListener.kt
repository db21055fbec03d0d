package com.pelvemex.mba.tsoperator.listener

/**
 * The buttons of the deals dialog (DialogUtils.customListDialog): OK when signed in, Cancel and
 * Sign-up otherwise.
 */
interface DialogListListener {
    /**
     * A signed-in user can reach only this button of the three.
     */
    fun onOkayButtonClick()
    fun onSignupButtonClick()
    fun onCancelButtonClick()
}
