/*
 * Builds, shows and wires up AlertDialogs: a two-button confirmation, a one-button message, and
 * custom-layout dialogs for a single action, a three-button OTP entry, an image, and a list of
 * deal descriptions. Each method creates a new dialog and fills it from its arguments. It then
 * routes button clicks to the given listener interface and shows the dialog at once. Besides the
 * log tag, the only shared state is colorCodes in the companion object, which alertFunction
 * refreshes from ModelPreferencesManager before tinting its positive button.
 */
package com.pelvemex.mba.tsoperator.util.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.DealsAdapter
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogListListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.setDealsDialogVisibility
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText

/**
 * All members sit in the companion object, so callers use DialogUtils.alertFunction and the like
 * without creating an instance.
 */
class DialogUtils {

    companion object {

        private var TAG: String? = DialogUtils::class.simpleName

        /**
         * Starts as a default AppColorCodes and is replaced only through getPrefColor; being a
         * public var, other code can also overwrite it between calls.
         */
        var colorCodes = AppColorCodes()

        /**
         * When the stored colour response is null, colorCodes keeps its previous value, so the
         * last loaded colours stay in use.
         */
        private fun getPrefColor() {

            val prefColor = ModelPreferencesManager.getAppColorResponse()
            prefColor?.let {
                colorCodes = prefColor
            }
        }

        /**
         * The context is force-unwrapped, so a null context throws before any dialog is built. The
         * dialog is not cancelable, so only the two buttons close it, and each forwards to its
         * listener method.
         */
        fun alertFunction(
            mContext: Context?,
            title: String,
            message: String,
            btnOk: String,
            btnCancel: String,
            alertDialogListener: AlertDialogListener
        ): AlertDialog {

            // Not cancelable, so back presses and outside taps do nothing.
            val alertDialogBuilder = AlertDialog.Builder(mContext!!)
            alertDialogBuilder.setCancelable(false)
            alertDialogBuilder.setTitle(title)
            alertDialogBuilder.setMessage(message)

            alertDialogBuilder.setPositiveButton(btnOk) { _, _ ->
                alertDialogListener.okClick()
            }
            alertDialogBuilder.setNegativeButton(btnCancel) { _, _ ->
                alertDialogListener.cancelClick()
            }

            val dialog = alertDialogBuilder.create()
            dialog.show()

            // Runs after show() because getButton returns null until the dialog has been created.
            // An unparseable colour string throws, gets logged, and leaves the button in its
            // default colour.
            try {
                getPrefColor()
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor(colorCodes.iconsAndButtonsColor))
            } catch (exception: Exception) {
                Log.d(TAG, "exceptionMsg "+exception.message.toString())
            }

            return dialog
        }

        /**
         * Unlike alertFunction, cancelability is up to the caller and the click goes straight to a
         * platform OnClickListener.
         */
        fun showOkDialog(
            context: Context,
            title: String,
            msg: String,
            isCancelable: Boolean,
            okBtn: String,
            okListener: DialogInterface.OnClickListener
        ): AlertDialog {
            val alert = AlertDialog.Builder(context)
                .create()
            alert.setTitle(title)
            alert.setMessage(msg)
            alert.setCancelable(isCancelable)
            alert.setButton(okBtn, okListener)

            // If show() throws, the failure is only logged and the unshown dialog is still
            // returned to the caller.
            try {
                alert.show()
            } catch (exception: Exception) {
                Log.d(TAG, "exceptionMsg "+exception.message.toString())
            }

            return alert
        }

        /**
         * res must be a drawable resource ID for the icon. The dialog is not cancelable, so the OK
         * button is the only way to close it.
         */
        fun customSingleButtonDialog(
            context: Context,
            message: String,
            buttonText: String,
            res: Int,
            dialogButtonListener: DialogButtonListener
        ) {
            val dialogBuilder = AlertDialog.Builder(context).create()
            val dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_feedback, null)

            dialogBuilder.setCancelable(false)
            dialogLayout.findViewById<ImageView>(R.id.img_icon).setImageResource(res)
            dialogLayout.findViewById<TextView>(R.id.tvContent).text = message
            dialogLayout.findViewById<Button>(R.id.btn_okay).text = buttonText

            // The dialog is dismissed before the listener runs, so the listener works with the
            // dialog already gone.
            dialogLayout.findViewById<Button>(R.id.btn_okay)
                .setOnClickListener {
                    dialogBuilder.dismiss()
                    dialogButtonListener.onOkButtonClick()
                }

            dialogBuilder.setView(dialogLayout)
            dialogBuilder.show()
        }

        /**
         * Not cancelable and never returned, so it closes only through the left button or when the
         * listener dismisses the dialog handed to onRightButtonClick.
         */
        fun customMultipleButtonDialog(
            context: Context,
            title: String,
            message: String,
            hint: String,
            buttonLeft: String,
            buttonCenter: String,
            buttonRight: String,
            dialogMultiButtonListener: DialogMultiButtonListener
        ) {
            val dialogBuilder = AlertDialog.Builder(context).create()
            val dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_otp_coupon, null)

            dialogBuilder.setCancelable(false)
            dialogLayout.findViewById<TextView>(R.id.tvTitle).text = title
            dialogLayout.findViewById<TextView>(R.id.tvContent).text = message
            dialogLayout.findViewById<Button>(R.id.btn_left).text = buttonLeft
            dialogLayout.findViewById<Button>(R.id.btn_center).text = buttonCenter
            dialogLayout.findViewById<Button>(R.id.btn_right).text = buttonRight

            dialogLayout.findViewById<Button>(R.id.btn_left)
                .setOnClickListener {
                    dialogBuilder.dismiss()
                    dialogMultiButtonListener.onLeftButtonClick()
                }

            // The centre button does not dismiss, so the dialog stays open while the listener
            // reacts.
            dialogLayout.findViewById<Button>(R.id.btn_center).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    dialogMultiButtonListener.onCenterButtonClick()

                }
            })

            // The right button hands the entered OTP and the dialog to the listener
            dialogLayout.findViewById<Button>(R.id.btn_right).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The field's text is passed unchecked; an empty field yields an empty string.
                    var otp = dialogLayout.findViewById<TextInputEditText>(R.id.etOtp).text.toString()
                    dialogMultiButtonListener.onRightButtonClick(otp, dialogBuilder)
                }

            })

            dialogBuilder.setView(dialogLayout)
            dialogBuilder.show()
        }

        /**
         * Cancelable, so back or an outside tap closes it. Glide loads asynchronously, so the
         * dialog can appear before the image arrives.
         */
        fun imageDialog(context: Context, imageUrl: String) {
            val dialogBuilder = AlertDialog.Builder(context).create()
            val dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_offer, null)

            dialogBuilder.setCancelable(true)
            Glide.with(context).load(imageUrl).into(dialogLayout.findViewById<ImageView>(R.id.img_offer))

            dialogBuilder.setView(dialogLayout)
            dialogBuilder.show()
        }

        /**
         * authToken is used only for the emptiness test below.
         */
        fun customListDialog(
            authToken: String,
            context: Context,
            descriptionList: List<String>,
            dialogListListener: DialogListListener
        ) {
            val dialogBuilder = AlertDialog.Builder(context).create()
            val dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_deals, null)

            dialogBuilder.setCancelable(false)

            // Without an auth token the button row is shown instead of the single OK button
            if (authToken.isEmpty()) {
                dialogLayout.findViewById<LinearLayout>(R.id.layout_buttons).visible()
                dialogLayout.findViewById<Button>(R.id.btn_okay).gone()
            } else {
                dialogLayout.findViewById<LinearLayout>(R.id.layout_buttons).gone()
                dialogLayout.findViewById<Button>(R.id.btn_okay).visible()
            }

            setDescriptionAdapter(context, dialogLayout, descriptionList)

            dialogLayout.findViewById<Button>(R.id.btn_okay)
                .setOnClickListener {
                    dialogBuilder.dismiss()
                    dialogListListener.onOkayButtonClick()
                }

            // Listeners are attached to all three buttons whichever set is visible, but a gone
            // button cannot be clicked.
            dialogLayout.findViewById<Button>(R.id.btn_cancel)
                .setOnClickListener {
                    dialogBuilder.dismiss()
                    dialogListListener.onCancelButtonClick()
                }

            dialogLayout.findViewById<Button>(R.id.btn_signup)
                .setOnClickListener {
                    dialogBuilder.dismiss()
                    dialogListListener.onSignupButtonClick()
                }

            dialogBuilder.setView(dialogLayout)
            // Called with false just before show(), so it always runs when this dialog opens.
            setDealsDialogVisibility(false)
            dialogBuilder.show()
        }

        /**
         * A vertical, non-reversed list. The adapter gets the application context rather than the
         * dialog's, and an empty list gives an empty RecyclerView.
         */
        private fun setDescriptionAdapter(context: Context, dialogLayout: View, descriptionList: List<String>) {
            val linearLayoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            dialogLayout.findViewById<RecyclerView>(R.id.rvDescription).layoutManager =
                linearLayoutManager
            val mAdapter = DealsAdapter(context.applicationContext, descriptionList)
            dialogLayout.findViewById<RecyclerView>(R.id.rvDescription).adapter = mAdapter
        }
    }
}
