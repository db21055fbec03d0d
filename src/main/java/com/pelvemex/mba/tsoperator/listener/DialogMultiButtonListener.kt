package com.pelvemex.mba.tsoperator.listener

import android.app.AlertDialog

/**
 * Callers get the remark text and the dialog itself, so they can dismiss or keep it open after
 * checking the remark. The remark may be empty.
 */
interface DialogMultiButtonListener {
    fun onLeftButtonClick()
    fun onCenterButtonClick()
    fun onRightButtonClick(etRemark :String,builder :AlertDialog)

}
