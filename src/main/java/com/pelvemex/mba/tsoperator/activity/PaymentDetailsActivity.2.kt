package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.FareBreakupRequest
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PassengerTitles
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PreviousPnrDetails
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PromoCoupon
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager

/**
 * Holds the booking state that the fare breakup request is built from. Most fields are lateinit,
 * so they must be set before fareBreakupApi runs.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener,
    AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener {

    private var fareBreakupUrl: String? = null
    private var offerSelected: Boolean = false
    private lateinit var seatNumber: String
    private val TAG = PaymentDetailsActivity::class.java.getSimpleName()
    private lateinit var seatDetails: SeatDetails
    private lateinit var originId: String
    private lateinit var destinationId: String
    private lateinit var resId: String
    private lateinit var boardingAt: String
    private lateinit var boardingAtReturn: String
    private lateinit var dropOff: String
    private lateinit var dropOffReturn: String
    private lateinit var seats: String
    private lateinit var seatsReturn: String
    private lateinit var nativeAppType: String
    private lateinit var isMobileApp: String
    private lateinit var isRoundTrip: String
    private lateinit var isSmartMiles: String
    private lateinit var returnResId: String
    private lateinit var deviceId: String
    private lateinit var isEPhoneBooking: String
    private lateinit var isWalletBooking: String
    private var authToken: String? = null
    private lateinit var phoneNumber: String
    private lateinit var previousPnrNumber: String
    private lateinit var offerCoupon: String
    private lateinit var promoCoupon: String
    private lateinit var promoCouponUserID: String
    private lateinit var privilegeCardNumber: String
    private lateinit var useEDiscount: String
    private var couponDetails: List<CouponDetails>? = null
    private lateinit var returnDate: String
    private lateinit var isBima: String


    /**
     * This method is used to get fares
     */
    private fun fareBreakupApi() {

        // getClient() is asserted non-null, so a missing client throws before any request is
        // built.
        val apiInterfaceObject =
            APIClient.getClient()!!.create(
                ApiInterface::class.java
            )

        val fareBreakupRequest = FareBreakupRequest()

        val arrayListSeatNumber = ArrayList<String>()
        // A null or empty seat list leaves seatNumbers as an empty list. A seat with a null
        // seatNumber throws here.
        if (seatDetails.seats != null && (seatDetails.seats?.isNullOrEmpty() == false)) {
            for (selectedSeatDetailPos in 0..(seatDetails.seats?.size!! - 1)) {
                arrayListSeatNumber.add(seatDetails.seats!![selectedSeatDetailPos].seatNumber!!)
            }
        }
        fareBreakupRequest.seatNumbers = arrayListSeatNumber
        // The seat count comes from the seats string, not from the size of the list. A value that
        // is not a number throws NumberFormatException. For "2" it gives 2, even if the list holds
        // a different count.
        fareBreakupRequest.noOfSeats = seats.toInt()

        val arrayListReturnSeatNumber = ArrayList<String>()
        // Return seats are collected only when AppData.isRoundTrip is set and returnDate is not
        // empty. Otherwise an empty list is sent, never null.
        if (AppData.isRoundTrip && returnDate.length > 0 && seatDetails.seatsReturn != null) {
            if (seatDetails.seatsReturn?.isEmpty() == false) {
                for (selectedSeatDetailPos in 0..(seatDetails.seatsReturn?.size!! - 1)) {
                    arrayListReturnSeatNumber.add(seatDetails.seatsReturn!![selectedSeatDetailPos].seatNumber!!)
                }
            }
        }
        fareBreakupRequest.returnSeatNumbers = arrayListReturnSeatNumber
        fareBreakupRequest.passengerTitles = PassengerTitles()
        val previousPnrDetails = PreviousPnrDetails()
        previousPnrDetails.phoneNumber = phoneNumber
        previousPnrDetails.previousPnr = previousPnrNumber
        fareBreakupRequest.previousPnrDetails = previousPnrDetails

        fareBreakupRequest.boardingAt = boardingAt
        fareBreakupRequest.dropOff = dropOff
        // The same round-trip test as for return seats decides the return boarding and drop-off
        // points, which become empty strings for a one-way trip.
        fareBreakupRequest.returnBoardingAt =
            if (AppData.isRoundTrip && returnDate.length > 0) boardingAtReturn else ""
        fareBreakupRequest.returnDropoff = if (AppData.isRoundTrip && returnDate.length > 0) dropOffReturn else ""
        fareBreakupRequest.offerCoupon = offerCoupon
        val promoCoupon = PromoCoupon()
        // An empty promo code leaves the PromoCoupon with only its defaults, and promoCouponUserID
        // is then not sent.
        if (this.promoCoupon.length > 0) {
            promoCoupon.couponCode = this.promoCoupon
            promoCoupon.idProofDetails = promoCouponUserID
        }
        // Both branches assign the same object, so the preference flag and offerSelected never
        // change the result; promoCoupon is sent whether or not it holds a code.
        fareBreakupRequest.promoCoupon = if (ModelPreferencesManager.getPromotionBoolean("promotion coupon")!!
            && offerSelected
        )
            promoCoupon
        else
            promoCoupon
        fareBreakupRequest.useSmartMiles = isSmartMiles
        fareBreakupRequest.privCardNumber = privilegeCardNumber
        fareBreakupRequest.useEDiscount = useEDiscount
        fareBreakupRequest.couponDetails = couponDetails

        val call = apiInterfaceObject.fareBreakup(
            resId,
            originId,
            destinationId,
            boardingAt,
            dropOff,
            seats,
            nativeAppType,
            isMobileApp,
            isRoundTrip,
            isBima,
            deviceId,
            returnResId,
            authToken!!,
            isWalletBooking,
            isEPhoneBooking, fareBreakupRequest
        )
        // The request's string form is kept as fareBreakupUrl. It is logged and passed to ApiRepo
        // along with the call.
        fareBreakupUrl = call.request().toString()
        Log.d(TAG, "fareBreakupCall: fareBreakupUrl " + fareBreakupUrl)
        // The activity is passed as the listener and context, and the progress bar is looked up by
        // id, so this should only run while the layout is set.
        ApiRepo.callRetrofit(
            call,
            this,
            fareBreakupUrl!!,
            this@PaymentDetailsActivity,
            findViewById<ProgressBar>(com.pelvemex.mba.tsoperator.R.id.progress_bar),
            this
        )
    }
}
