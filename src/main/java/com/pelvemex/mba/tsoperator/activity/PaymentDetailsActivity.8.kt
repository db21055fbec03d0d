package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.intercitytravels.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.BookETicketRequest
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.ContactDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.OfferCouponDetailsParams
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PassengerGstDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PreviousPnrDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PromotionCouponDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.SmartMilesDetails
import com.pelvemex.mba.tsoperator.pojo.resend_otp_coupon.ResendOtpCoupon
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.validate_coupon.ValidateCouponModel
import com.pelvemex.mba.tsoperator.pojo.validate_coupon_otp.ValidateCouponOtp
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.google.gson.JsonObject
import retrofit2.Call

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener,
    AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener {

    private val TAG = PaymentDetailsActivity::class.java.simpleName
    private lateinit var paymentOptionList: MutableList<PayGayType>
    private lateinit var passengerList: MutableList<Seats>
    private lateinit var contactDetails: Contacts
    lateinit var dialog: AlertDialog

    private var resId: String = ""
    private var originId: String = ""
    private var destinationId: String = ""
    private var boardingAt: String = ""
    private var dropOff: String = ""
    private var seats: String = ""

    private var payGayType: String? = ""
    private val idCardType: String = ""
    private val idCardNumber: String = ""
    private var gstId: String = ""
    private var gstName: String = ""
    private var referralCode: String = ""
    private var responseFormat: String = ""
    private var nativeAppType: String = ""
    private var isEPhoneBooking: String = "false"
    private var isWalletBooking: String = ""
    private var isRoundTrip: String = "false"
    private var isSmartMiles: String = "false"
    private var deviceId: String = ""
    private var authToken: String? = ""
    private val isPrimary: Boolean = false
    private var isWhatsappEnabled: Boolean = false

    private var offerCoupon: String = ""
    private var promoCoupon: String = ""

    private var couponCode: String = ""
    private var key: String = ""
    private var email: String = ""
    private var previousPnrNumber: String = ""
    private var promoCouponUserID: String = ""
    private var smartMilesDiscount: String = ""
    private var isBima: String = ""
    private var dialogType: String = ""
    private var totalPayableFare: Double = 0.0
    private var couponUrl: String? = ""
    private var couponOtpUrl: String? = ""
    private var resendOtpUrl: String? = ""
    private var bookTicketUrl: String? = ""


    /**
     * The positive and negative button clicks are delivered to this activity, which is passed as
     * the dialog listener.
     */
    private fun showDialog() {
        // dialogType is set before the dialog is shown so that the shared button callbacks can
        // tell that this dialog is the booking confirmation.
        dialogType = getString(R.string.CONFIRM_BOOKING)
        dialog = DialogUtils.alertFunction(
            this,
            "Confirmation",
            "Note: This booking is valid for next 20mins. Make the payment with in the time, Else these seats will be released for others to book. \n\n On Confirmation, You will be receiving details at ${
                contactDetails.email ?: getString(
                    R.string.empty
                )
            } and an SMS to ${contactDetails.mobileNumber ?: getString(R.string.empty)}",
            "OK", "CANCEL",
            this
        )
    }


    /**
     * The coupon code, key and device ID come from this activity's fields and must be set before
     * this runs; only the OTP is passed in.
     */
    private fun validateCouponOtpApi(otpp: String) {
        val call: Call<List<ValidateCouponOtp>>?
        val apiInterface: ApiInterface = APIClient.client?.create(ApiInterface::class.java)!!
        call = apiInterface.validateCouponOtp(couponCode, otpp, key, deviceId)

        // The request string is kept and passed to ApiRepo along with the call, which can use it
        // to tell which API a response belongs to.
        couponOtpUrl = call.request().toString()
        Log.d(TAG, "validateCouponOtpCall: couponOtpUrl " + couponOtpUrl)
        // The same activity is passed as context and as listener, and the shared progress_bar view
        // is handed over for display during the call.
        ApiRepo.callRetrofit(call, this, couponOtpUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    /**
     * The resend call uses the current couponCode and email fields, so those must already hold the
     * values used to request the first OTP.
     */
    private fun resendOtpApi() {
        val call: Call<List<ResendOtpCoupon>>?
        val apiInterface: ApiInterface = APIClient.client?.create(ApiInterface::class.java)!!
        call = apiInterface.resendOtpForCoupon(couponCode, email, deviceId)

        resendOtpUrl = call.request().toString()
        Log.d(TAG, "resendOtpCall: resendOtpUrl " + resendOtpUrl)
        ApiRepo.callRetrofit(call, this, resendOtpUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    /**
     * The coupon code and email fields must be filled before this runs; responseFormat is sent as
     * it stands.
     */
    private fun validateCouponApi() {
        val call: Call<ValidateCouponModel>?
        val apiInterface: ApiInterface = APIClient.client?.create(ApiInterface::class.java)!!
        call = apiInterface.validateCoupon(couponCode, email, responseFormat)

        couponUrl = call.request().toString()
        Log.d(TAG, "validateCouponCall: couponUrl " + couponUrl)
        ApiRepo.callRetrofit(call, this, couponUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }


    /**
     * Builds the booking request from the stored trip, passenger, contact and coupon state and
     * sends it through ApiRepo.
     */
    private fun bookETicketApi() {
        val call: Call<JsonObject>?
        val apiInterface: ApiInterface = APIClient.client?.create(ApiInterface::class.java)!!

        val eTicketRequest = BookETicketRequest()

        val listOfSeats = mutableListOf<Seats>()

        // Only the listed fields are copied into fresh Seats objects, so any other field on the
        // incoming passenger entries is not sent.
        if (this.passengerList.isNotEmpty()) {

            for (i in 0..this.passengerList.size - 1){
                val seat = Seats()

                // isPrimary is a constant false, so no seat is ever marked primary.
                seat.isPrimary = isPrimary
                seat.seatNumber = this.passengerList[i].seatNumber
                // Every seat is sent with the whole totalPayableFare, not a per-seat share, so
                // three passengers at 900.0 each carry fare 900.0.
                seat.fare = totalPayableFare
                seat.sex = passengerList[i].sex
                seat.name = passengerList[i].name
                seat.age = passengerList[i].age
                // toBoolean() gives true only for "true", ignoring case; any other value,
                // including an empty string, gives false.
                seat.isRoundTripSeat = isRoundTrip.toBoolean()

                if (passengerList[i]?.idCardNumber != null) {
                    seat.idCardNumber = passengerList[i].idCardNumber ?: getString(R.string.empty)
                }

                if (passengerList[i].idCardType != null) {
                    seat.idCardType = passengerList[i].idCardType ?: getString(R.string.empty)
                }

                seat.passportIssueDate = passengerList[i].passportIssueDate
                seat.passportExpiryDate = passengerList[i].passportExpiryDate
                seat.placeOfIssue = passengerList[i].placeOfIssue


                listOfSeats.add(seat)

            }
        }
        // With no passengers, an empty seat list is still attached rather than skipping the
        // request.
        eTicketRequest.seatDetails = listOfSeats


        val cd = ContactDetail()
        cd.emergencyName = contactDetails.emergencyName
        cd.email = contactDetails.email
        cd.mobileNumber = contactDetails.mobileNumber
        eTicketRequest.contactDetail = cd


        val pgs = PassengerGstDetails()
        pgs.registrationName = gstName
        pgs.gstId = gstId
        eTicketRequest.passengerGstDetails = pgs


        val smartMilesDetailsList = mutableListOf<SmartMilesDetails>()

        // Only the exact lowercase string "true" enables smart miles; otherwise an empty list is
        // sent, not a null field.
        if (isSmartMiles == "true") {
            val sm = SmartMilesDetails()
            sm.discountAmount = smartMilesDiscount
            smartMilesDetailsList.add(sm)

        }

        eTicketRequest.smartMilesDetails = smartMilesDetailsList

        // The previous PNR, promo coupon and offer coupon blocks are each added only when their
        // string is non-empty, so unset fields stay at the request object's defaults.
        if (previousPnrNumber.isNotEmpty()) {
            val ppd = PreviousPnrDetail()
            ppd.pnrNumber = previousPnrNumber
            eTicketRequest.previousPnrDetail = ppd

        }


        if (promoCoupon.isNotEmpty()) {
            val pcd = PromotionCouponDetail()
            pcd.coupon_code = promoCoupon
            pcd.idProofDetails = promoCouponUserID
            eTicketRequest.promotionCouponDetail = pcd

            Log.d(TAG, "promotionCoupon onwards  " + pcd.coupon_code)

        }
        // The request holds offer coupons as a list, but at most one entry is added, built from
        // offerCoupon.
        if (offerCoupon.isNotEmpty()) {
            val listOfferCouponDetails = arrayListOf<OfferCouponDetailsParams>()

            val ocd = OfferCouponDetailsParams()
            ocd.couponCode = offerCoupon
            listOfferCouponDetails.add(ocd)
            eTicketRequest.offerCouponDetails = listOfferCouponDetails

        }

        // Wallet and phone bookings use the first available payment gateway
        if (isWalletBooking.equals("true") || isEPhoneBooking.equals("true")) {
            if (paymentOptionList.size > 0) {
                payGayType = paymentOptionList[0].payGayTypeId
            }
        }

        // payGayType and authToken are asserted non-null here, so a null in either throws before
        // any request is sent; both start as empty strings, not null.
        call = apiInterface.bookETicket(resId, originId, destinationId, boardingAt, dropOff, isWhatsappEnabled.toString(), seats, referralCode, payGayType!!, nativeAppType, isEPhoneBooking, isWalletBooking, isBima, deviceId, authToken!!, eTicketRequest)

        bookTicketUrl = call.request().toString()
        Log.d(TAG, "eTicketCall: bookTicketUrl " + bookTicketUrl)
        ApiRepo.callRetrofit(call, this, bookTicketUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }


}
