package com.pelvemex.mba.tsoperator.listener

import android.app.AlertDialog

/**
 * Callers get the entered OTP and the dialog itself, so they can dismiss or keep it open after
 * checking the OTP. The OTP may be empty.
 */
interface DialogMultiButtonListener {
    fun onLeftButtonClick()
    fun onCenterButtonClick()
    fun onRightButtonClick(otp :String,builder :AlertDialog)

}
