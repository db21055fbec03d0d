package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.AppliedCouponAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.DealForReservation
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.SmartMile
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pojo.validate_coupon.ValidateCouponModel
import com.pelvemex.mba.tsoperator.pojo.validate_coupon_otp.ValidateCouponOtp
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener,
    DialogMultiButtonListener {

    private var couponUrl: String? = null
    private var couponDetails = mutableListOf<CouponDetails>()
    private var totalPayableFare = 0.0
    private var email: String? = null
    private var couponCode: String? = null
    private var pnrNumber: String? = null
    private var key: String? = null
    private var smartMilesList = mutableListOf<SmartMile>()
    private var offerCouponList = mutableListOf<OfferCoupon>()
    private var offerCoupon: String? = null
    private var promoCouponList = mutableListOf<PromotionCoupon>()
    private var fareBreakupUrl: String? = null
    private var bookTicketUrl: String? = null
    private var roundTripUrl: String? = null
    private var payGayUrl: String? = null
    private var previousPnrUrl: String? = null
    private var dealsUrl: String? = null
    private var resendOtpUrl: String? = null
    private var couponOtpUrl: String? = null
    private var payMethodId: String? = null
    private var dealForReservation: DealForReservation? = null
    private lateinit var alertBuilder: AlertDialog
    lateinit var dialog: AlertDialog
    private var ticketDetailsModel: TicketDetailsModel? = null
    private var boardingDestination: String? = null
    private lateinit var htmlBody: String
    private var dialogType: String? = null
    private lateinit var appliedCouponAdapter: AppliedCouponAdapter
    private var appliedCouponList = mutableListOf<AppliedCoupon>()
    private val TAG = ""

    /**
     * Branches are plain ifs, not else-ifs, so every stored URL that equals the incoming url runs
     * its block in turn. A URL field that is still null never matches.
     */
    override fun success(url: String, response: Any) {
        if (url == fareBreakupUrl) {
            fareBreakupResponse(response as FareBreakupModel)
        }
        if (url == bookTicketUrl) {
            // dialog is lateinit, so the isInitialized check is needed before touching it;
            // otherwise the first booking response would throw.
            if (::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
            try {
                val jsonObject = response as JsonObject
                Log.d(TAG, "pnrNumber====> $jsonObject")
                if (jsonObject.has("message")) {
                    htmlBody = "Failed"
                    if (jsonObject.has("code")) {
                        // Gson's toString on a number gives 443 with no quotes, but a string value
                        // keeps its quotes, so only a numeric code of 443 takes the wallet branch.
                        val code = jsonObject.get("code").toString()
                        // Wallet booking failed: offer paying online or adding money instead
                        if (code == "443") {
                            dialogType = getString(R.string.ERROR_BOOKING)
                            dialog = DialogUtils.alertFunction(
                                this@PaymentDetailsActivity,
                                "Wallet Booking",
                                jsonObject.get("message").toString().replace("\"", ""),
                                "PAY ONLINE",
                                "ADD MONEY",
                                this
                            )
                        } else {
                            // Only pay method ids "1", "2" and "3" log an analytics event. Any
                            // other id records nothing and only shows the toast.
                            if (payMethodId == "1") {
                                updateFirebase(
                                    "bookonline",
                                    "bookOnlineFailure",
                                    this@PaymentDetailsActivity
                                )
                            } else if (payMethodId == "2") {
                                updateFirebase(
                                    "phonebooking",
                                    "phoneBookingFailure",
                                    this@PaymentDetailsActivity
                                )
                            } else if (payMethodId == "3") {
                                updateFirebase(
                                    "walletbooking",
                                    "walletBookingFailure",
                                    this@PaymentDetailsActivity
                                )
                            }
                            // Quotes are stripped because Gson's toString keeps them around string
                            // values.
                            toast(this@PaymentDetailsActivity, jsonObject.get("message").toString().replace("\"", ""))
                        }
                    }
                } else if (jsonObject.has("passenger_details")) {
                    // The ticket JSON is kept in htmlBody. The gateway step skips any body
                    // containing passenger_details, so a booked ticket never reopens payment.
                    htmlBody = jsonObject.toString()
                    if (jsonObject.has("ticket_number")) {
                        pnrNumber = jsonObject.get("ticket_number").toString().replace("\"", "")
                    }
                    val origin = if (jsonObject.has("origin")) jsonObject.get("origin").toString() else ""
                    val destination = if (jsonObject.has("destination")) jsonObject.get("destination").toString() else ""
                    boardingDestination = "$origin - $destination"

                    val gson = Gson()
                    val type = object : TypeToken<TicketDetailsModel>() {}.type
                    // The whole response, not just the passenger part, is mapped onto
                    // TicketDetailsModel for the ticket screen.
                    ticketDetailsModel = gson.fromJson<TicketDetailsModel>(jsonObject.toString(), type)

                    if (payMethodId == "1") {
                        updateFirebase(
                            "bookonline",
                            "bookOnlineSuccess",
                            this@PaymentDetailsActivity
                        )
                    } else if (payMethodId == "2") {
                        updateFirebase(
                            "phonebooking",
                            "phoneBookingSuccess",
                            this@PaymentDetailsActivity
                        )
                    } else if (payMethodId == "3") {
                        updateFirebase(
                            "walletbooking",
                            "walletBookingSuccess",
                            this@PaymentDetailsActivity
                        )
                    }

                    DialogUtils.customSingleButtonDialog(
                        this@PaymentDetailsActivity, getString(
                            R.string.viewTicketMessage
                        ), "VIEW TICKET", R.drawable.ic_right, this
                    )
                } else {
                    // This is the third response shape, with neither message nor
                    // passenger_details. The booking is held and still has to be paid through
                    // pay_gay_url.
                    if (jsonObject.has("pay_gay_url")) {
                        payGayUrl = jsonObject.get("pay_gay_url").toString().replace("\"", "")
                    }
                    try {
                        if (jsonObject.has("pnr_number")) {
                            pnrNumber = jsonObject.get("pnr_number").toString().replace("\"", "")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    Log.d(TAG, "couponDetails=> ${couponDetails.size} totalPayableFare $totalPayableFare")
                    // Nothing left to pay, so the ticket is shown without the payment gateway
                    if (totalPayableFare == 0.0) {
                        if (jsonObject.has("pnr_number")) {
                            pnrNumber = jsonObject.get("pnr_number").toString().replace("\"", "")
                        }
                        if (payMethodId == "1") {
                            updateFirebase(
                                "bookonline",
                                "bookOnlineSuccess",
                                this@PaymentDetailsActivity
                            )
                        } else if (payMethodId == "2") {
                            updateFirebase(
                                "phonebooking",
                                "phoneBookingSuccess",
                                this@PaymentDetailsActivity
                            )
                        } else if (payMethodId == "3") {
                            updateFirebase(
                                "walletbooking",
                                "walletBookingSuccess",
                                this@PaymentDetailsActivity
                            )
                        }
                        DialogUtils.customSingleButtonDialog(
                            this@PaymentDetailsActivity, getString(R.string.viewTicketMessage),
                            "VIEW TICKET", R.drawable.ic_right, this
                        )
                    } else {
                        if (isNetworkAvailable(this)) {
                            // The payment request is sent only when a network is available.
                            // Otherwise the held booking is left and a toast is shown.
                            paymentApi(jsonObject)
                        } else {
                            noNetworkToast(this)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMessage " + e.message)
            }
        }
        // This branch opens the gateway only when the body is not the "Failed" marker and does not
        // look like a finished ticket.
        if (url == payGayUrl) {
            htmlBody = response.toString()
            if (htmlBody != "Failed") {
                if (!htmlBody.contains("passenger_details")) {
                    AppData.setAddMoney(false)
                    // setIntent replaces this activity's intent, so the intent used by the next
                    // lines is the new gateway Intent. The extras go to the gateway, not to this
                    // screen.
                    setIntent(Intent(this, PaymentGatewayActivity::class.java))
                    val htmlResponse = HtmlResponse()
                    htmlResponse.htmlBody = htmlBody
                    intent.putExtra(getString(R.string.HTML_BODY), htmlResponse)
                    intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
                    startActivity(intent)
                }
            }
        }
        if (url == previousPnrUrl) {
            try {
                val jsonObject = response as JsonObject
                // code defaults to 0 when absent. asInt throws on a non-numeric code, and the
                // catch below only logs it.
                val code = if (jsonObject.has("code")) jsonObject.get("code").asInt else 0
                if (code == 404) {
                    if (jsonObject.has("code")) {
                        val message = jsonObject.get("message").toString()
                        if (message.isNotEmpty()) {
                            toast(this, message.replace("\"", ""))
                        }
                    }

                } else {
                    if (jsonObject.has("previous_pnr_number")) {
                        val pnrNumber = jsonObject.get("previous_pnr_number")
                        // This local pnrNumber shadows the field, so the booking PNR stays
                        // unchanged. Only the label shows the previous PNR.
                        findViewById<TextView>(R.id.tvPnrNumber).text = "PNR- " + pnrNumber.toString().replace("\"", "")
                    }
                    if (jsonObject.has("pnr_discount_amount")) {
                        val discountAmount = jsonObject.get("pnr_discount_amount")
                        findViewById<TextView>(R.id.tvPnrDiscount).text = AppData.currencyType + " " + discountAmount
                    }
                    // The PNR entry row is swapped for the applied-PNR row before fares are
                    // recalculated.
                    gone(findViewById<LinearLayout>(R.id.layout_chk_pnr))
                    visible(findViewById<LinearLayout>(R.id.layout_applied_pnr))
                    if (isNetworkAvailable(this)) {
                        // Fare breakup is fetched again so the PNR discount is reflected in the
                        // payable total.
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }

                }
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMessage " + e.message)
            }
        }
        if (url == dealsUrl) {
            // A non-empty message means no deals apply. Fare breakup is still requested so the
            // screen gets its totals either way.
            dealForReservation = response as DealForReservation?
            if (dealForReservation?.message != null && dealForReservation?.message?.isNotEmpty()!!) {
                if (isNetworkAvailable(this)) {
                    fareBreakupApi()
                } else {
                    noNetworkToast(this)
                }
            } else {
                // This path expects resIdDetails with at least one entry that has details. Only
                // the first entry is read, and there is no catch around it.
                val resIdDetailsList = dealForReservation?.resIdDetails!!
                val details = resIdDetailsList[0].details!!
                // Each list is replaced only when the response carries it, so null leaves the
                // earlier list in place.
                details.offerCoupon?.let {
                    offerCouponList = it
                }
                details.promotionCoupons?.let {
                    promoCouponList = it
                }
                details.smartMiles?.let {
                    smartMilesList = it
                }
                if (dealForReservation?.eTicketDiscount?.dealType != null) {
                    getUseETicket()
                }
                setOffersAdapter()
                if (isNetworkAvailable(this)) {
                    fareBreakupApi()
                } else {
                    noNetworkToast(this)
                }
            }

        }
        if (url == couponUrl) {
            try {
                val validateCoupon = response as ValidateCouponModel
                val code = validateCoupon.code
                val resultCode = validateCoupon.result?.get(0)?.code
                Log.d(TAG, "isCouponValidateWithOtp " + AppData.isCouponValidateWithOtp)
                // The coupon is applied directly only when both the outer code and the first
                // result's code are 200.
                if (code == 200 && resultCode == 200) {
                    findViewById<TextInputEditText>(R.id.etCouponCode).setText(getString(R.string.empty))
                    visible(findViewById<LinearLayout>(R.id.btnRemoveCoupon))
                    val couponAmount = validateCoupon.result?.get(0)?.couponAmount
                    val cDetail = CouponDetails()
                    cDetail.couponCode = couponCode
                    cDetail.email = email

                    // Each success appends an entry, so applying the same code twice yields two
                    // entries.
                    couponDetails.add(cDetail)
                    visible(findViewById<LinearLayout>(R.id.layout_applied_coupon))
                    // The adapter is set up before notifyData because appliedCouponAdapter is
                    // lateinit and would throw if used first.
                    setAppliedCouponAdapter()
                    val appliedCoupon = AppliedCoupon()
                    appliedCoupon.couponPrice = couponAmount.toString()
                    appliedCoupon.couponCode = couponCode
                    appliedCouponList.add(appliedCoupon)
                    appliedCouponAdapter.notifyData(appliedCouponList)
                    if (isNetworkAvailable(this)) {
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }
                } else if (AppData.isCouponValidateWithOtp) {
                    if (code == 200) {
                        val mobile = validateCoupon.result?.get(0)?.mobile
                        // key from the result is kept for the OTP step. The !! throws if it is
                        // missing, and the catch below only logs it.
                        key = validateCoupon.result?.get(0)?.key!!
                        DialogUtils.customMultipleButtonDialog(
                            this, getString(R.string.otpVerification),
                            getString(R.string.otpMessage) + " " + mobile,
                            getString(
                                R.string.enterOtp
                            ), getString(R.string.cancel), getString(R.string.resendOtp),
                            getString(
                                R.string.submit
                            ), this
                        )
                    } else {
                        toast(this, validateCoupon.message!!)
                    }

                } else {
                    toast(this, validateCoupon.message!!)
                }


            } catch (e: Exception) {
                Log.d(TAG, "exceptionMsg " + e.message)
            }
        }
        if (url == roundTripUrl) {
            try {
                val jsonObject = response as JsonObject
                if (jsonObject.has("message")) {
                    htmlBody = "Failed"
                    toast(this@PaymentDetailsActivity, jsonObject.get("message").toString())
                } else if (jsonObject.has("passenger_details")) {
                    htmlBody = jsonObject.toString()
                    Log.d(TAG, "jsonObject====> $jsonObject")
                    val origin = if (jsonObject.has("origin")) jsonObject.get("origin").toString() else ""
                    val destination = if (jsonObject.has("destination")) jsonObject.get("destination").toString() else ""
                    if (jsonObject.has("round_trip_number")) {
                        // Round trips use round_trip_number as the PNR shown with the ticket.
                        pnrNumber = jsonObject.get("round_trip_number").toString().replace("\"", "")
                    }
                    boardingDestination = "$origin - $destination"

                    val gson = Gson()
                    val type = object : TypeToken<TicketDetailsModel>() {}.type
                    ticketDetailsModel = gson.fromJson<TicketDetailsModel>(jsonObject.toString(), type)
                    DialogUtils.customSingleButtonDialog(
                        this@PaymentDetailsActivity, getString(R.string.viewTicketMessage),
                        "VIEW TICKET", R.drawable.ic_right, this
                    )


                } else {
                    if (jsonObject.has("pay_gay_url")) {
                        payGayUrl = jsonObject.get("pay_gay_url").toString().replace("\"", "")
                    }
                    Log.d(TAG, "jsonObject====> $jsonObject")
                    // With nothing left to pay, Order_Id is taken as the reference and the ticket
                    // is offered at once.
                    if (totalPayableFare == 0.0) {
                        if (jsonObject.has("Order_Id")) {
                            pnrNumber = jsonObject.get("Order_Id").toString().replace("\"", "")
                        }
                        DialogUtils.customSingleButtonDialog(
                            this@PaymentDetailsActivity, getString(R.string.viewTicketMessage),
                            "VIEW TICKET", R.drawable.ic_right, this
                        )
                    } else {
                        paymentApi(jsonObject)
                    }

                }

            } catch (e: Exception) {
                Log.d(TAG, "exceptionMessage " + e.message)
            }
        }
        if (url == couponOtpUrl) {
            try {
                // The cast to List is unchecked, so element types are only checked when list[0] is
                // used. An empty list throws, and the catch only logs it.
                val list = response as List<ValidateCouponOtp>
                val code = list[0].code
                if (code == 200) {
                    // This closes the OTP dialog held in alertBuilder before the coupon is shown
                    // as applied.
                    alertBuilder.cancel()
                    findViewById<TextInputEditText>(R.id.etCouponCode).setText(getString(R.string.empty))
                    visible(findViewById<LinearLayout>(R.id.btnRemoveCoupon))
                    val couponAmount = list[0].couponAmount

                    val cDetail = CouponDetails()
                    cDetail.couponCode = couponCode
                    cDetail.email = email

                    // This follows the same steps as direct validation: record the coupon, show
                    // it, then recalculate fares.
                    couponDetails.add(cDetail)

                    visible(findViewById<LinearLayout>(R.id.layout_applied_coupon))
                    setAppliedCouponAdapter()
                    val appliedCoupon = AppliedCoupon()
                    appliedCoupon.couponPrice = couponAmount.toString()
                    appliedCoupon.couponCode = couponCode
                    appliedCouponList.add(appliedCoupon)
                    appliedCouponAdapter.notifyData(appliedCouponList)
                    if (isNetworkAvailable(this)) {
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }
                } else {
                    toast(this, list[0].message!!)
                }
            } catch (e: Exception) {
                Log.e(TAG, "exceptionMsg " + e.message)
            }
        }
        if (url == resendOtpUrl) {

        }
    }

}
