package com.pelvemex.mba.tsoperator.activity

import android.content.Context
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
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.ContactDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.OfferCouponDetailsParams
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PassengerGstDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PreviousPnrDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PromotionCouponDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.SmartMilesDetails
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.round_trip.round_trip_request.RoundTripRequest
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.google.gson.JsonObject

import retrofit2.Call

// Builds the round-trip booking request from the passenger, contact,
// GST, coupon and payment data, then sends it through the API.
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener,
    DialogButtonListener,
    DialogMultiButtonListener {

    /**
     * Log tag taken from the class's simple name.
     */
    private val TAG = PaymentDetailsActivity::class.java.simpleName
    // fields
    private var roundTripUrl: String? = null

    private lateinit var passengerList: List<Seats>
    private lateinit var passengerListReturn: List<Seats>
    private lateinit var contactDetails: Contacts
    private var couponDetails: List<CouponDetails>? = null
    private var totalPayableFare: Double = 0.00
    private var isWhatsappEnabled: Boolean = false
    private var payGayType: String? = null

    private lateinit var originId: String
    private lateinit var destinationId: String
    private lateinit var resId: String

    private lateinit var boardingAt: String
    private lateinit var boardingAtReturn: String
    private lateinit var dropOff: String

    private lateinit var seats: String
    private lateinit var seatsReturn: String
    private lateinit var nativeAppType: String
    private lateinit var gstId: String
    private lateinit var gstName: String
    private lateinit var isRoundTrip: String
    private lateinit var returnResId: String
    private lateinit var deviceId: String
    private lateinit var referralCode: String
    private lateinit var isSmartMiles: String
    private lateinit var isEPhoneBooking: String
    private lateinit var isWalletBooking: String
    /**
     * isPrimary, idCardType and idCardNumber are fixed vals, so every seat in the request is sent
     * with primary set to false.
     */
    private val isPrimary: Boolean = false
    private val idCardType: String = ""
    private val idCardNumber: String = ""
    private var authToken: String? = null
    private lateinit var previousPnrNumber: String
    private lateinit var promoCoupon: String
    private lateinit var offerCoupon: String
    private lateinit var smartMilesDiscount: String
    private lateinit var isBima: String
    private lateinit var paymentOptionList: MutableList<PayGayType>
    
    
    private fun roundTripApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        // A single variable is reused for each new Seats object across both loops; the local
        // passengerList below shadows the field, so the field is reached only through this.
        var passengerDetails: Seats?
        val passengerList = ArrayList<Seats>()

        val roundTripBookTicketRequest = RoundTripRequest()

        if (this.passengerList.isNotEmpty()) {
            for (i in this.passengerList.indices) {
                passengerDetails = Seats()
                passengerDetails.primary = isPrimary
                passengerDetails.seatNumber = this.passengerList[i].seatNumber
                // Every seat, outward and return, is given the same totalPayableFare rather than a
                // per-seat amount, so with 2 outward and 2 return seats and a total of 1200.0, all
                // four entries carry 1200.0.
                passengerDetails.fare = totalPayableFare
                passengerDetails.sex = this.passengerList[i].sex
                passengerDetails.name = this.passengerList[i].name
                passengerDetails.age = this.passengerList[i].age
                passengerDetails.roundTripSeat = false

                // The null check already guards the assignment, so the empty-string fallback is
                // never used; when the source is null the new seat keeps its default value.
                if (this.passengerList[i]?.idCardNumber != null)
                    passengerDetails.idCardNumber =
                        this.passengerList[i]?.idCardNumber ?: getString(com.pelvemex.mba.tsoperator.R.string.empty)
                if (this.passengerList[i]?.idCardType != null)
                    passengerDetails.idCardType =
                        this.passengerList[i]?.idCardType ?: getString(com.pelvemex.mba.tsoperator.R.string.empty)
                passengerDetails.passportIssueDate = this.passengerList[i].passportIssueDate
                passengerDetails.passportExpiryDate = this.passengerList[i].passportExpiryDate
                passengerDetails.placeOfIssue = this.passengerList[i].placeOfIssue

                passengerList.add(passengerDetails)
            }
        }

        if (passengerListReturn.isNotEmpty()) {
            for (i in this.passengerListReturn.indices) {
                passengerDetails = Seats()
                passengerDetails.primary = isPrimary
                passengerDetails.seatNumber = this.passengerListReturn[i].seatNumber
                passengerDetails.fare = totalPayableFare
                passengerDetails.sex = this.passengerListReturn[i].sex
                passengerDetails.name = this.passengerListReturn[i].name
                passengerDetails.age = this.passengerListReturn[i].age
                // Return-leg seats carry roundTripSeat from isRoundTrip, where String.toBoolean()
                // is true only for "true" ignoring case; outward seats are always false.
                passengerDetails.roundTripSeat = isRoundTrip.toBoolean()

                // Reads ID card fields from passengerList at the same index, not from
                // passengerListReturn, so this throws IndexOutOfBoundsException whenever the
                // return list has more entries than the outward list.
                if (this.passengerList[i]?.idCardNumber != null)
                    passengerDetails.idCardNumber =
                        this.passengerList[i]?.idCardNumber ?: getString(com.pelvemex.mba.tsoperator.R.string.empty)
                if (this.passengerList[i]?.idCardType != null)
                    passengerDetails.idCardType =
                        this.passengerList[i]?.idCardType ?: getString(com.pelvemex.mba.tsoperator.R.string.empty)

                passengerList.add(passengerDetails)
            }
        }
        // The request holds outward seats first, then return seats, in their original list order.
        roundTripBookTicketRequest.seatDetails = passengerList

        val contactDetails = ContactDetail()
        contactDetails.emergencyName = this.contactDetails.emergencyName
        contactDetails.email = this.contactDetails.email
        contactDetails.mobileNumber = this.contactDetails.mobileNumber

        roundTripBookTicketRequest.contactDetail = contactDetails

        val passengerGstDetails = PassengerGstDetails()
        passengerGstDetails.registrationName = gstName
        passengerGstDetails.gstId = gstId

        roundTripBookTicketRequest.passengerGstDetails = passengerGstDetails

        roundTripBookTicketRequest.couponDetails = couponDetails
        // The list is always set, so it goes out empty rather than null when smart miles is not
        // "true".
        val smartMilesDetailsList = mutableListOf<SmartMilesDetails>()
        if (isSmartMiles == "true") {
            val smartMilesDetails = SmartMilesDetails()
            smartMilesDetails.discountAmount = smartMilesDiscount
            smartMilesDetailsList.add(smartMilesDetails)
        }

        roundTripBookTicketRequest.smartMilesDetails = smartMilesDetailsList

        // previousPnrNumber, promoCoupon and offerCoupon are lateinit, so reading any of them
        // before assignment throws UninitializedPropertyAccessException; an empty value leaves the
        // matching request field unset.
        if (previousPnrNumber.isNotEmpty()) {
            val previousPnrDetails = PreviousPnrDetail()
            previousPnrDetails.pnrNumber = previousPnrNumber
            roundTripBookTicketRequest.previousPnrDetail = previousPnrDetails
        }


        if (promoCoupon.isNotEmpty()) {
            val promotionCoupon = PromotionCouponDetail()
            promotionCoupon.coupon_code = promoCoupon
            roundTripBookTicketRequest.promotionCouponDetail = promotionCoupon
            Log.d(TAG, "promotionCoupon round  " + promotionCoupon.coupon_code)
        }

        // Only one offer coupon is sent, wrapped in a one-element list.
        if (offerCoupon.isNotEmpty()) {
            val offerCouponDetailsParams = mutableListOf<OfferCouponDetailsParams>()
            val offerCouponDetails = OfferCouponDetailsParams()
            offerCouponDetails.couponCode = offerCoupon
            offerCouponDetailsParams.add(offerCouponDetails)
            roundTripBookTicketRequest.offerCouponDetails = offerCouponDetailsParams
        }

         // The flags are compared as the exact lowercase strings "true", so "True" or "1" counts
         // as false; only in the wallet or e-phone case is the gateway taken from the first
         // payment option.
         if (isWalletBooking == "true" || isEPhoneBooking == "true") {
             if (paymentOptionList != null && paymentOptionList.size > 0) {
                 payGayType = paymentOptionList[0].payGayTypeId
             }
         }

        // payGayType and authToken are force-unwrapped here, so the call throws
        // NullPointerException before any request is built if either is still null; when neither
        // wallet nor e-phone booking is flagged, payGayType keeps whatever value it already held.
        val roundTripBookCall = apiInterface.roundTripTicket(
            resId, originId, destinationId, boardingAt, dropOff, isWhatsappEnabled.toString(),
            seats, referralCode, payGayType!!, returnResId, boardingAtReturn, seatsReturn,
            nativeAppType, isEPhoneBooking, isWalletBooking, deviceId, isBima, authToken!!, roundTripBookTicketRequest
        )
        // The request URL string is kept in roundTripUrl and handed to ApiRepo.callRetrofit along
        // with the call, the progress bar and this activity as listener.
        roundTripUrl = roundTripBookCall.request().toString();
        Log.d(TAG, "roundTripCall: roundTripUrl " + roundTripUrl);
        ApiRepo.callRetrofit(roundTripBookCall, this,
            roundTripUrl!!, this, findViewById<ProgressBar>(com.pelvemex.mba.tsoperator.R.id.progress_bar), this);

    }

}
