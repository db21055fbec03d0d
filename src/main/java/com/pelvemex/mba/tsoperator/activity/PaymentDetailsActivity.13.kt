package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.PaymentMethodAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText
import java.io.Serializable

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener,
        AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener {

    private lateinit var paymentMethodList: List<PayGayType>
    private var lastSelectedPositionPaymentMethod = 0
    private lateinit var paymentMethodAdapter: PaymentMethodAdapter
    lateinit var dialog: AlertDialog
    private var promoCoupon: String? = ""
    private var promoCouponList: List<PromotionCoupon> = ArrayList()
    private var useEDiscount: String? = ""
    private var promoCouponUserID: String? = ""
    private var offerSelected = false
    private var boardingDestination: String = ""
    private var returnDate: String = ""
    private val TAG = PaymentDetailsActivity::class.java.simpleName
    private lateinit var paymentOptionList: List<PayGayType>
    private var alertDialog: AlertDialog? = null
    private var payGayType: String? = null
    private var dialogType: String? = null
    private var alertBuilder: AlertDialog? = null
    private var isFareBreakupFail: Boolean = false
    private var isRoundTrip: String? = ""
    private var isEPhoneBooking: String? = ""
    private var isWalletBooking: String? = ""
    private var payMethodId: String? = ""
    private var pnrNumber: String? = ""
    private var ticketDetailsModel: TicketDetailsModel? = null
    private lateinit var layoutManager: RecyclerView.LayoutManager

    /**
     * The server message is shown first. Any failure while showing it is logged and does not stop
     * the coupon list being rebuilt or the fare breakup being fetched again.
     */
    private fun showPromotionValidation(fareBreakupModel: FareBreakupModel) {
        try {
            // A null message throws here, and the catch below absorbs it, so no dialog is shown.
            val promotionMsg = fareBreakupModel.message!!.toString()
            alertDialog =
                DialogUtils.showOkDialog(this, "", promotionMsg, true, "OK", this)

        } catch (exceptionMsg: Exception) {
            Log.d(TAG, "exceptionMsg " + exceptionMsg.message)
        }

        setPromoCouponAdapter(promoCoupons = promoCouponList)
        if (isNetworkAvailable(this)) {
            fareBreakupApi()
        } else {
            noNetworkToast(this)
        }
    }


    override fun error(error: String) {
        toast(this, error)
        Log.d(TAG, "server=> error " + error)
        // The failure event is tagged by the chosen pay method id: "1" online, "2" phone and "3"
        // wallet booking. Any other id, including the empty default, records nothing.
        if(payMethodId=="1"){
            updateFirebase("bookonline","bookOnlineFailure",this)
        }else if(payMethodId=="2"){
            updateFirebase("phonebooking","phoneBookingFailure",this)
        }else if(payMethodId=="3"){
            updateFirebase("walletbooking","walletBookingFailure",this)
        }
        try{
            // Cancels the booking progress dialog only if it was ever created and is still
            // showing; a failed call before any dialog exists must not touch the lateinit field.
            if(::dialog.isInitialized && dialog != null && dialog.isShowing){
                dialog.cancel()
            }
        }
        catch (exceptiononMessage:Exception){
            Log.d(TAG, "exceptionMsg " + exceptiononMessage.message)
        }

    }

    /**
     * Same failure handling as error(): shows the message, logs it, records the failure event for
     * the pay method and closes the open dialog.
     */
    override fun failure(message: String) {
        toast(this, message)
        Log.d(TAG, "server=> message " + message)
        if(payMethodId=="1"){
            updateFirebase("bookonline","bookOnlineFailure",this)
        }else if(payMethodId=="2"){
            updateFirebase("phonebooking","phoneBookingFailure",this)
        }else if(payMethodId=="3"){
            updateFirebase("walletbooking","walletBookingFailure",this)
        }
        try{
            if(::dialog.isInitialized && dialog != null && dialog.isShowing){
                dialog.cancel()
            }
        }
        catch(exceptionMessage:Exception){

        }

    }


    override fun okClick() {
        // The OK action depends on which dialog was last shown, going by dialogType. Only a
        // booking confirmation goes on to book; every other type just closes the dialog.
        if (dialogType == getString(R.string.CONFIRM_BOOKING)) {
            // The round trip API is used only when the app is in round trip mode and a return date
            // is set. Otherwise a one-way e-ticket is booked.
            if (AppData.isRoundTrip() && !returnDate.isNullOrEmpty()) {
                if (isNetworkAvailable(this)) {
                    roundTripApi()
                } else {
                    noNetworkToast(this)
                }
            } else {
                if (isNetworkAvailable(this))
                    bookETicketApi()
                else
                    noNetworkToast(this)
            }
        } else if (dialogType == getString(R.string.ERROR_BOOKING)) {
            if (::dialog.isInitialized && dialog != null && dialog.isShowing) {
                dialog.cancel()
            }

        } else if (dialogType == getString(R.string.EXCLUDE_WALLET)) {
            if (::dialog.isInitialized && dialog != null && dialog.isShowing) {
                dialog.cancel()
            }

        } else {
            if (::dialog.isInitialized && dialog != null && dialog.isShowing) {
                dialog.cancel()
            }
        }
    }

    override fun cancelClick() {
        // On Cancel, an error booking dialog opens the wallet screen, and the exclude-wallet
        // dialog switches to the other payment methods.
        if (dialogType == getString(R.string.CONFIRM_BOOKING)) {
            if (::dialog.isInitialized && dialog != null && dialog.isShowing) {
                dialog.cancel()
            }

        } else if (dialogType == getString(R.string.ERROR_BOOKING)) {
            intent = Intent(this, WalletInfoActivity::class.java)
            startActivity(intent)

        } else if (dialogType == getString(R.string.EXCLUDE_WALLET)) {
            // Dropping the wallet resets the selection to the first payment method and clears the
            // phone and wallet booking flags, so the next fare breakup is priced without them.
            lastSelectedPositionPaymentMethod = 0
            isEPhoneBooking = "false"
            isWalletBooking = "false"
            // payGayType becomes null when there are no payment options, so later code must accept
            // a missing gateway type.
            payGayType = if (paymentOptionList.isNotEmpty())
                paymentOptionList[0].payGayTypeId
            else
                null

            // A new layout manager and adapter are built so the list redraws with position 0
            // checked, matching lastSelectedPositionPaymentMethod.
            layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rvPaymentMethod).layoutManager = layoutManager
            paymentMethodAdapter = PaymentMethodAdapter(
                this, this,
                paymentMethodList, lastSelectedPositionPaymentMethod
            )
            findViewById<RecyclerView>(R.id.rvPaymentMethod).adapter = paymentMethodAdapter

            // payMethodId follows the first method only when the list is non-empty; otherwise it
            // keeps its previous value.
            if (paymentMethodList != null && paymentMethodList.size > 0) {
                payMethodId = paymentMethodList[0].payGayTypeId
            }


            visible(findViewById<LinearLayout>(R.id.layout_payment_option))

            // The fare breakup is fetched again because the amount depends on the payment method
            // just reset.
            if (isNetworkAvailable(this)) fareBreakupApi() else noNetworkToast(this)

            if (::dialog.isInitialized && dialog != null && dialog.isShowing) {
                dialog.cancel()
            }

        } else {
            if (::dialog.isInitialized && dialog != null && dialog.isShowing) {
                dialog.cancel()
            }
        }
    }

    override fun onClick(alertDialog: DialogInterface?, which: Int) {
        alertDialog?.cancel()
    }

    override fun onOkButtonClick() {
        // Opens booking details for the booked ticket. The boarding-destination text has its
        // double quotes stripped first.
        intent = Intent(this, BookingDetailsActivity::class.java).apply {
            putExtra(
                getString(R.string.BOARDING_DESTINATION),
                boardingDestination.replace("\"", "")
            )
            putExtra(getString(R.string.TICKET_DETAILS), ticketDetailsModel as Serializable?)
            putExtra(getString(R.string.NAVIGATE_TYPE), getString(R.string.TICKET_DETAILS))
            putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
        }
        startActivity(intent)
    }


    /**
     * The dialog is modal (not cancelable), so it closes only through its save or cancel text. It
     * is stored in `dialog`, which the click handlers below dismiss.
     */
    fun showpromoDialog() {
        val builder = AlertDialog.Builder(this@PaymentDetailsActivity)
        // Get the layout inflater
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.alertdialog_with_edittext, null)
        val editText = dialogLayout.findViewById<TextInputEditText>(R.id.etIDNumber)
        val textEName = dialogLayout.findViewById<TextView>(R.id.text_save)
        val textCancel = dialogLayout.findViewById<TextView>(com.pelvemex.mba.intercitytravels.R.id.text_cancel)
        builder.setCancelable(false)
        builder.setView(dialogLayout)
        textEName.setOnClickListener {
            if (isNetworkAvailable(this@PaymentDetailsActivity)) {
                // Both flags are set before the fare breakup is requested, so that call runs with
                // the entered user id as a selected offer.
                promoCouponUserID = editText.text!!.toString()
                dialog.dismiss()
                offerSelected = true
                // Marks this request as a coupon attempt, so it can be told apart from a plain
                // fare breakup if it fails.
                isFareBreakupFail = true
                fareBreakupApi()
            } else
                noNetworkToast(this@PaymentDetailsActivity)
        }
        textCancel.setOnClickListener {
            // Cancelling restores the coupon list, or the empty-list message when there are none,
            // and clears the coupon code before the fare is fetched again.
            if (promoCouponList.isNotEmpty()) {
                visible(findViewById<RecyclerView>(R.id.rvPromoCoupons))
                gone(findViewById<TextView>(R.id.tvNoPromotionCoupon))
                setPromoCouponAdapter(promoCoupons = promoCouponList)

            } else {
                gone(findViewById<RecyclerView>(R.id.rvPromoCoupons))
                visible(findViewById<TextView>(R.id.tvNoPromotionCoupon))
                findViewById<TextView>(R.id.tvNoPromotionCoupon).text = "Promotion Coupons not found"
            }
            promoCoupon = ""
            // The e-discount flag is read again from getUseETicket() so the repeated fare breakup
            // matches the current e-ticket choice.
            useEDiscount = getUseETicket()
            if (isNetworkAvailable(this@PaymentDetailsActivity)) {
                fareBreakupApi()
            } else {
                noNetworkToast(this@PaymentDetailsActivity)
            }
            dialog.dismiss()
        }
        // Create the AlertDialog
        dialog = builder.create()
        dialog.show()
    }

    override fun onCenterButtonClick() {
        if (isNetworkAvailable(this)) {
            resendOtpApi()
        } else {
            noNetworkToast(this)
        }
    }

    override fun onRightButtonClick(otp: String, builder: AlertDialog) {
        // The OTP dialog is kept so it can be closed after validation. An empty OTP is rejected
        // before any network check.
        alertBuilder = builder
        if (otp.isEmpty()) {
            toast(this, "Please enter OTP")
        } else {
            if (isNetworkAvailable(this)) {
                validateCouponOtpApi(otp)
            } else {
                noNetworkToast(this)
            }
        }


    }

    override fun onLeftButtonClick() {

    }

}
