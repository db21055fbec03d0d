/*
 * Runs the payment step of a ticket booking. It reads the chosen seats, passengers and contacts
 * from the launching intent and saved preferences, lets the user pick a payment method, a gateway
 * and one discount (offer coupon, promotion coupon, previous PNR, privilege card, smart miles or
 * cash coupons), and shows a priced fare breakup. Most choices change shared string fields such as
 * offerCoupon, promoCoupon, isSmartMiles, useEDiscount and payGayType and then call
 * fareBreakupApi, which rebuilds the whole request from those fields. Every network call goes
 * through ApiRepo.callRetrofit with this activity as listener, and success routes each reply by
 * comparing its url with the request text stored when that call was made. Start-up runs onCreate,
 * init, the deals request, the offers list and a first fare breakup, in that order. Confirming the
 * booking dialog sends a one-way or round-trip booking, and its reply either shows the ticket or
 * forwards the server's fields to the payment gateway page.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.AppliedCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.FareBreakupAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferTypeAdapter
import com.pelvemex.mba.tsoperator.adapter.PassengerDetailsAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentMethodAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentOptionsAdapter
import com.pelvemex.mba.tsoperator.adapter.PromoCouponAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.BookETicketRequest
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.ContactDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.OfferCouponDetailsParams
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PassengerGstDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PreviousPnrDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PromotionCouponDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.SmartMilesDetails
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.DealForReservation
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.SmartMile
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.FareBreakupRequest
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PassengerTitles
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PreviousPnrDetails
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PromoCoupon
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pojo.resend_otp_coupon.ResendOtpCoupon
import com.pelvemex.mba.tsoperator.pojo.round_trip.round_trip_request.RoundTripRequest
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pojo.validate_coupon.ValidateCouponModel
import com.pelvemex.mba.tsoperator.pojo.validate_coupon_otp.ValidateCouponOtp
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getBoardingPoint
import com.pelvemex.mba.tsoperator.util.common.getBoardingPointReturn
import com.pelvemex.mba.tsoperator.util.common.getDateEDMY
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.getDroppingPoint
import com.pelvemex.mba.tsoperator.util.common.getDroppingPointReturn
import com.pelvemex.mba.tsoperator.util.common.getPayGateWay
import com.pelvemex.mba.tsoperator.util.common.getSchedule
import com.pelvemex.mba.tsoperator.util.common.getScheduleReturn
import com.pelvemex.mba.tsoperator.util.common.getTodayDate
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_payment_details.*

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Acts as listener for list rows, view taps, API replies and several dialog callbacks, so one
 * instance receives every event of the screen. The two onClick overloads are told apart by their
 * parameters, and the shared okClick and cancelClick callbacks are told apart by the dialogType
 * field.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener,
    AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener,
    DialogMultiButtonListener {

    // fields
    private var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * Offer coupons from the deals reply. When the offer type is "Offer Coupons", row positions
     * from OfferCouponAdapter index into this list, so it must be the list the adapter was built
     * with.
     */
    private var offerCouponList: MutableList<OfferCoupon> = mutableListOf()
    private var paymentOptionsAdapter: PaymentOptionsAdapter? = null
    private var paymentMethodAdapter: PaymentMethodAdapter? = null
    private var offerCouponAdapter: OfferCouponAdapter? = null
    private var passengerDetailsAdapter: PassengerDetailsAdapter? = null
    /**
     * Created only by setAppliedCouponAdapter, which runs after a cash coupon is accepted. The
     * applied coupon row click calls notifyData on it, which needs a coupon to have been accepted
     * first.
     */
    private lateinit var appliedCouponAdapter: AppliedCouponAdapter
    private var offerTypeAdapter: OfferTypeAdapter? = null
    private var promoCouponAdapter: PromoCouponAdapter? = null
    /**
     * Set in setOffersAdapter, where it becomes the same list object as AppData.offerDropDown, so
     * rows removed from it are also gone from AppData.offerDropDown.
     */
    private lateinit var offerTypeList: MutableList<OffersDropdown>
    private var fareBreakupAdapter: FareBreakupAdapter? = null
    /**
     * Set to true when a promotion coupon is applied. When the server rejects that coupon,
     * fareBreakupResponse reads it to decide whether to show the server's message. Choosing phone
     * or wallet payment sets it back to false.
     */
    private var isFareBreakupFail = false
    // A tag for logging, set to the class's simple name.
    private val TAG = PaymentDetailsActivity::class.java.simpleName
    /**
     * Gateway id sent with bookings. A null or empty value stops the Continue button for online
     * payment. Phone and wallet payment set it to empty, and the booking calls then replace it
     * with the first gateway's id.
     */
    private var payGayType: String? = null
    /**
     * Id of the chosen payment method row: "1" Book Online, "2" Phone Booking, "3" Pay From
     * Wallet, as built in setPaymentMethodAdapter. It also picks which success or failure event
     * name is reported through updateFirebase, and none is reported while it is null.
     */
    private var payMethodId: String? = null
    /**
     * Filled from intent extras in init and copied into both booking requests. gstName works the
     * same way, and both stay empty when the extras are absent.
     */
    private var gstId = ""
    private var gstName = ""
    /**
     * Onward schedule. It is lateinit and set in init, before setOffersAdapter and
     * dealsForReservationApi read its id and reservationId.
     */
    private lateinit var schedules: Result
    /**
     * Set only on a round trip, and setOffersAdapter reads its id only in that same case.
     */
    private lateinit var schedulesReturn: Result
    private var boardingPoint: Stage? = null
    private var boardingPointReturn: Stage? = null
    private var dropOffPoint: Stage? = null
    private var dropOffPointReturn: Stage? = null
    /**
     * Onward passengers taken from seatDetails.seats. Booking requests copy each entry's seat
     * number, name, age, sex, ID and passport fields.
     */
    private var passengerList: List<Seats> = ArrayList()
    private var passengerListReturn: List<Seats> = ArrayList()
    /**
     * A new list is made on each accepted fare reply and handed to a new FareBreakupAdapter, and
     * the rows are added after that.
     */
    private lateinit var fareBreakupList: MutableList<FareBreakup>
    /**
     * Cash coupons accepted by the server, shown in rvCashCoupon. couponDetails holds the same
     * codes with their emails, and it is couponDetails that the fare and round-trip requests send.
     */
    private var appliedCouponList: MutableList<AppliedCoupon> = arrayListOf()
    /**
     * Replaced in init from the SEAT_DETAILS extra. Its contacts, seats and seatsReturn feed
     * contactDetails, the passenger lists, the seat counts and the seat numbers in the fare
     * request.
     */
    private var seatDetails: SeatDetails = SeatDetails()
    private var contactDetails: Contacts = Contacts()
    // Stores the ID of the origin and destination locations.
    private var originId = ""
    private var destinationId = ""
    // Stores the ID of the reservation.
    private var resId = ""
    // Stores the boarding and drop-off locations.
    private var boardingAt = "";
    /**
     * Return-leg stop ids are filled only on a round trip in init, and they go into the fare
     * request only in that case.
     */
    private var boardingAtReturn = "";
    private var dropOff = ""
    private var dropOffReturn = ""
    private var seatNumber: String? = null

    /**
     * Onward and return seat counts as text, for example "3" for three seats. fareBreakupApi calls
     * toInt on seats, so it needs init to have found at least one onward seat.
     */
    private var seats = "";
    private var seatsReturn = "";
    private var nativeAppType: String = "10"
    private var isMobileApp: String = "true"
    /**
     * Text flag "true" or "false" set in init by the round-trip test. It is sent with fare
     * requests, and through toBoolean it marks return seats in the booking requests.
     */
    private var isRoundTrip: String = "false"
    /**
     * Becomes "true" only when the smart miles offer is applied. It asks the fare call for the
     * discount and makes both booking requests include smartMilesDiscount.
     */
    private var isSmartMiles: String = "false"
    private var returnResId: String = ""
    private var deviceId: String = ""
    private var referralCode: String = ""
    /**
     * Both flags are "false" for online payment. Phone booking sets both to "true", while wallet
     * payment sets only isWalletBooking. fareBreakupResponse and the booking calls branch on these
     * flags.
     */
    private var isEPhoneBooking: String = "false"
    private var isWalletBooking: String = "false"
    /**
     * Each field holds request().toString() of the last call of its kind, and success compares a
     * reply's url with them to route it. payGayUrl first holds the gateway address from the
     * booking reply, then the request text of the payment call.
     */
    private var bookTicketUrl: String? = null
    private var dealsUrl: String? = null
    private var roundTripUrl: String? = null
    private var payGayUrl: String? = null
    private var couponUrl: String? = null
    private var couponOtpUrl: String? = null
    private var resendOtpUrl: String? = null
    private var previousPnrUrl: String? = null
    private var fareBreakupUrl: String? = null
    // Stores the user's authentication token.
    private var authToken: String? = ""
    /**
     * True when the typed cash coupon code is already in appliedCouponList. It is checked before
     * validateCouponApi is called.
     */
    private var isAlreadyApplied = false
    private var totalFare = "0.0"
    /**
     * Shared by the booking confirmation, the wallet error alert and the promotion ID dialog.
     * Callers check ::dialog.isInitialized before cancelling because no dialog may have been shown
     * yet.
     */
    private lateinit var dialog: AlertDialog
    /**
     * Selected row positions passed to the adapters, where -1 means none. Resetting one to -1 and
     * rebuilding its adapter clears the highlight, and the payment method position is 0 everywhere
     * it is set.
     */
    private var lastPositionOfferType = -1
    private var lastSelectedPositionOffers = -1
    private var lastSelectedPositionPromo = -1
    private var lastSelectedPositionPaymentMethod = 0
    /**
     * Holds OK and warning dialogs shown through DialogUtils. alertBuilder keeps the OTP dialog so
     * that an accepted OTP reply can cancel it.
     */
    private var alertDialog: AlertDialog? = null
    private var alertBuilder: AlertDialog? = null
    /**
     * Gateways from getPayGateWay, set in setPaymentAdapter during init. Every read of its first
     * entry elsewhere is guarded by an isNotEmpty or size check.
     */
    private lateinit var paymentOptionList: List<PayGayType>
    /**
     * Built in setPaymentMethodAdapter. cancelClick reads it for the exclude-wallet case, which
     * can only follow a method row tap, so the list exists by then.
     */
    private lateinit var paymentMethodList: MutableList<PayGayType>
    /**
     * Payable amount from the last accepted fare reply, floored at 0.0, and replaced by the
     * phone-booking net amount during phone booking. Booking requests put it on every seat, and a
     * value of exactly 0.0 makes the booking reply skip the gateway.
     */
    private var totalPayableFare = 0.0
    /**
     * True while a promotion coupon is being tried. A rejected fare reply uses it to restore the
     * promotion list and clear the code.
     */
    private var offerSelected = false
    /**
     * Text form of AppData.isBimaEnabled(). The value "true" hides payment methods in
     * checkBimaEnableCase, and the field is sent with fare and booking calls.
     */
    private var isBima = "false"
    private var taxStatus = ""
    /**
     * Built as "origin - destination" from the booking reply's JSON text, quotes included. The
     * quotes are stripped when it is passed to BookingDetailsActivity.
     */
    private var boardingDestination = ""
    /**
     * Deals reply. getUseETicket sets useEDiscount to "true" when its eTicketDiscount.dealType is
     * present.
     */
    private var dealForReservation: DealForReservation? = null
    // Stores the date-related information
    private var returnDate = ""
    private var journeyDate = ""
    private var journeyDateReturn = ""
    /**
     * Copied from the last coupon applied. When excludeWallet is "true", choosing phone or wallet
     * payment warns that the promotion coupon does not apply. It is set only from promotion
     * coupons and is not reset here.
     */
    private var isRoundTripForOffer = "false"
    private var isAllTrip = "false"
    private var excludeWallet = "false"
    /**
     * Last smart miles discount from a fare reply. The booking requests send it as discountAmount
     * when isSmartMiles is "true".
     */
    private var smartMilesDiscount = ""
    private var isWhatsappEnabled: Boolean = false

    /**
     * Fixed values; every seat built for a booking gets isPrimary false.
     */
    private val isPrimary: Boolean = false
    private val idCardType: String = ""
    private val idCardNumber: String = ""
    /**
     * Set to "Failed" on a rejected booking, to the ticket JSON on a direct success, and to the
     * page text returned by the payment call. That page text is what gets passed to
     * PaymentGatewayActivity.
     */
    private var htmlBody: String = ""
    /**
     * Taken from ticket_number, pnr_number, round_trip_number or Order_Id in booking replies, with
     * quotes removed. It is passed on to the gateway screen or the ticket screen.
     */
    private var pnrNumber: String = ""
    /**
     * Starts as the logged-in mobile number and prefills etMobileNumber. Choosing any offer type
     * clears it, and the previous PNR button sets it from the field.
     */
    private var phoneNumber: String = ""
    private var previousPnrNumber: String = ""
    // Stores the comma-separated list of selected seat IDs.
    private var seatsWithComma: String = ""
    private val couponType: String = ""
    private val isAndroid: String = "true"
    /**
     * Codes currently applied. fareBreakupApi reads them on every call, so clearing one and then
     * calling fareBreakupApi removes that discount. promoCouponUserID is set only in
     * showpromoDialog, and it decides which branch a rejected fare reply takes.
     */
    private var offerCoupon: String = ""
    private var promoCoupon: String = ""
    private var promoCouponUserID: String = ""
    /**
     * Name of the chosen offer type row. The apply and remove row clicks branch on its exact text.
     */
    private var selectedOfferType: String = ""
    /**
     * Cash coupon code and email from the form. key comes from the OTP step of the validation
     * reply and is sent back together with the OTP.
     */
    private var couponCode: String = ""
    private var otp: String = ""
    private var key: String = ""
    private var email: String = ""
    private var responseFormat: String = "json"
    /**
     * Sent in the fare request; a rejected fare reply clears it.
     */
    private var privilegeCardNumber: String = ""
    /**
     * Text flag for the e-ticket discount. getUseETicket resets it from the deals reply, and
     * choosing any offer type sets it to "false".
     */
    private var useEDiscount: String = "false"
    private var offersList: MutableList<OfferCoupon>? = null
    /**
     * Promotion coupons from the deals reply, filtered in setOffersAdapter to those valid for this
     * trip. Row positions from PromoCouponAdapter index into it.
     */
    private var promoCouponList: MutableList<PromotionCoupon> = ArrayList()
    private var smartMilesList: List<SmartMile> = ArrayList()
    /**
     * True for phone and wallet payment and false for online payment. While it is true, a rejected
     * promotion coupon that has an ID entered shows no message.
     */
    private var isAlreadyPopShowing = false
    /**
     * Parsed with Gson from a successful booking reply and passed to BookingDetailsActivity.
     */
    private var ticketDetailsModel = TicketDetailsModel()
    /**
     * Tells okClick and cancelClick which alert they answer. It is set just before each alert is
     * shown, so the shared callbacks act on the right one.
     */
    private var dialogType = ""
    /**
     * Cash coupons sent with fare and round-trip requests. Picking a gateway or any rejected fare
     * reply clears it, while appliedCouponList keeps its rows.
     */
    private var couponDetails: MutableList<CouponDetails> = ArrayList()
    /**
     * Fallback labels from the intent, used when the schedule has no origin or destination.
     */
    private var source: String? = ""
    private var destination: String? = ""

    /**
     * init must run before dealsForReservationApi because it sets schedules and authToken, which
     * that call reads. Without a network only a toast shows, so neither deals nor a fare is
     * loaded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.pelvemex.mba.tsoperator.R.layout.activity_payment_details)
        AppData.selectFirstOption = true
        init()
        setColorTheme()
        updateFirebase("paymentpage", "paymentPage", this);
        if (isNetworkAvailable(this)) {
            dealsForReservationApi()
        } else {
            noNetworkToast(this)
        }
    }

    /**
     * Applies the saved colors to the toolbar, section titles, buttons, back text and back arrow
     * through changeColorCode. The number passed to changeColorCode differs by view kind and is
     * passed as it stands. Nothing changes when no color response has been saved.
     */
    fun setColorTheme() {
        val appColorCodes = ModelPreferencesManager.getAppColorResponse()
        if (appColorCodes != null) {
            var mTextColor: String
            var mIconsAndButtonsColor: String
            var mNavBgColor: String
            var mNavIconColor: String

            var appColorCodeForNavigation: String

            val toolbar: Toolbar = findViewById(R.id.toolbar)
            mNavBgColor = appColorCodes.navBgColor
            mNavIconColor = appColorCodes.textTitleColor

            changeColorCode(mNavBgColor, toolbar, 3, mNavIconColor)
            mIconsAndButtonsColor = appColorCodes.iconsAndButtonsColor
            val tvCouponDetails: TextView = findViewById(com.pelvemex.mba.tsoperator.R.id.coupon_details)
            changeColorCode(mIconsAndButtonsColor, tvCouponDetails, 0, appColorCodes.textTitleColor)
            mIconsAndButtonsColor = appColorCodes.iconsAndButtonsColor
            val tvReturnJourney: TextView = findViewById(com.pelvemex.mba.tsoperator.R.id.text_return_journey)
            changeColorCode(mIconsAndButtonsColor, tvReturnJourney, 0, appColorCodes.textTitleColor)

            mIconsAndButtonsColor = appColorCodes.iconsAndButtonsColor
            val tvOfferType: TextView = findViewById(com.pelvemex.mba.tsoperator.R.id.offer_type)
            changeColorCode(mIconsAndButtonsColor, tvOfferType, 0, appColorCodes.textTitleColor)

            mIconsAndButtonsColor = appColorCodes.iconsAndButtonsColor

            val tvPaymentOptionsDetails: TextView = findViewById(com.pelvemex.mba.tsoperator.R.id.text_payment_options_details)
            changeColorCode(
                mIconsAndButtonsColor,
                tvPaymentOptionsDetails,
                0,
                appColorCodes.textTitleColor
            )
            mIconsAndButtonsColor = appColorCodes.iconsAndButtonsColor
            val tvPaymentMethod: TextView = findViewById(com.pelvemex.mba.tsoperator.R.id.text_payment_method)
            changeColorCode(mIconsAndButtonsColor, tvPaymentMethod, 0, appColorCodes.textTitleColor)
            mIconsAndButtonsColor = appColorCodes.iconsAndButtonsColor
            val tvSelectOfferCoupon: TextView = findViewById(com.pelvemex.mba.tsoperator.R.id.text_select_offer_coupon)
            changeColorCode(mIconsAndButtonsColor, tvSelectOfferCoupon, 0, appColorCodes.textTitleColor)
            mIconsAndButtonsColor = appColorCodes.iconsAndButtonsColor
            val tvPrivilegeCard: TextView = findViewById(com.pelvemex.mba.tsoperator.R.id.text_privilege_card)
            changeColorCode(mIconsAndButtonsColor, tvPrivilegeCard, 0, appColorCodes.textTitleColor)
            mIconsAndButtonsColor = appColorCodes.iconsAndButtonsColor
            val btnOfferClear: TextView = findViewById(com.pelvemex.mba.tsoperator.R.id.offer_clear)
            changeColorCode(mIconsAndButtonsColor, btnOfferClear, 0, appColorCodes.textTitleColor)
            mIconsAndButtonsColor = appColorCodes.iconsAndButtonsColor
            val tvSelectOfferCoupon1: TextView = findViewById(com.pelvemex.mba.tsoperator.R.id.text_select_offer_coupon1)
            changeColorCode(mIconsAndButtonsColor, tvSelectOfferCoupon1, 0, appColorCodes.textTitleColor)
            mIconsAndButtonsColor = appColorCodes.iconsAndButtonsColor
            val tvPreviousPNR: TextView = findViewById(com.pelvemex.mba.tsoperator.R.id.text_previous_pnr)
            changeColorCode(mIconsAndButtonsColor, tvPreviousPNR, 0, appColorCodes.textTitleColor)
            mIconsAndButtonsColor = appColorCodes.iconsAndButtonsColor
            val llBtnContinue: LinearLayout = findViewById(com.pelvemex.mba.tsoperator.R.id.btnContinue)
            changeColorCode(mIconsAndButtonsColor, llBtnContinue, 4, appColorCodes.textTitleColor)
            mIconsAndButtonsColor = appColorCodes.iconsAndButtonsColor
            val imgPrePnr: ImageView = findViewById(com.pelvemex.mba.tsoperator.R.id.imgPrePnr)
            changeColorCode(mIconsAndButtonsColor, imgPrePnr, 7, appColorCodes.textTitleColor)
            mIconsAndButtonsColor = appColorCodes.iconsAndButtonsColor
            val btCancel: Button = findViewById(com.pelvemex.mba.tsoperator.R.id.btnCancel)
            changeColorCode(mIconsAndButtonsColor, btCancel, 11, appColorCodes.textTitleColor)
            mIconsAndButtonsColor = appColorCodes.iconsAndButtonsColor
            val btValidateCoupon: Button = findViewById(com.pelvemex.mba.tsoperator.R.id.btnValidateCoupon)
            changeColorCode(mIconsAndButtonsColor, btValidateCoupon, 11, appColorCodes.textTitleColor)
            // The privilege card button takes the two colors the other way round: the title color
            // first and the button color second.
            mIconsAndButtonsColor = appColorCodes.textTitleColor
            val btValidatePrivilegeCard: Button = findViewById(com.pelvemex.mba.tsoperator.R.id.btnValidateCard)
            changeColorCode(mIconsAndButtonsColor, btValidatePrivilegeCard, 11, appColorCodes.iconsAndButtonsColor)


            mTextColor = appColorCodes.textFieldPlaceholderColor
            val tvBack: TextView = findViewById(com.pelvemex.mba.tsoperator.R.id.tv_back)
            changeColorCode(mTextColor, tvBack, 0, appColorCodes.textFieldPlaceholderColor)
            //navigation icon
            appColorCodeForNavigation = appColorCodes.textFieldPlaceholderColor
            // Color.parseColor throws IllegalArgumentException on text it cannot read, so the
            // saved placeholder color must be valid color text such as "#RRGGBB".
            val color = Color.parseColor(appColorCodeForNavigation)
            val imgBack: ImageView = findViewById(com.pelvemex.mba.tsoperator.R.id.toolbar_image_back)
            imgBack.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * This method is used to get fares
     */
    private fun fareBreakupApi() {

        // Rebuilds the whole fare request from the current field values, so callers set or clear
        // fields first and then call this. The reply comes back to success, matched by
        // fareBreakupUrl.
        val apiInterfaceObject =
            APIClient.getClient()!!.create(
                ApiInterface::class.java
            )

        val fareBreakupRequest = FareBreakupRequest()

        val arrayListSeatNumber = ArrayList<String>()
        // Collects the onward seat numbers in order. seatNumber is asserted non-null, so a seat
        // without a number throws here.
        if (seatDetails.seats != null && (seatDetails.seats?.isNullOrEmpty() == false)) {
            for (selectedSeatDetailPos in 0..(seatDetails.seats?.size!! - 1)) {
                arrayListSeatNumber.add(seatDetails.seats!![selectedSeatDetailPos].seatNumber!!)
            }
        }
        fareBreakupRequest.seatNumbers = arrayListSeatNumber
        // An empty seats value makes toInt throw NumberFormatException, so this needs the seat
        // count set in init.
        fareBreakupRequest.noOfSeats = seats.toInt()

        val arrayListReturnSeatNumber = ArrayList<String>()
        // Return seat numbers are added only on a round trip with a return date; otherwise an
        // empty list is sent.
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
        // On a one-way trip the return stop ids are sent as empty strings.
        fareBreakupRequest.returnBoardingAt =
            if (AppData.isRoundTrip && returnDate.length > 0) boardingAtReturn else ""
        fareBreakupRequest.returnDropoff = if (AppData.isRoundTrip && returnDate.length > 0) dropOffReturn else ""
        fareBreakupRequest.offerCoupon = offerCoupon
        val promoCoupon = PromoCoupon()
        // A PromoCoupon object is attached in every case. With no promoCoupon set, its code and ID
        // stay unset.
        if (this.promoCoupon.length > 0) {
            promoCoupon.couponCode = this.promoCoupon
            promoCoupon.idProofDetails = promoCouponUserID
        }
        fareBreakupRequest.promoCoupon = if (ModelPreferencesManager.getPromotionBoolean("promotion coupon")!!
            && offerSelected
        )
            promoCoupon
        else
            promoCoupon
        fareBreakupRequest.useSmartMiles = isSmartMiles
        fareBreakupRequest.privCardNumber = privilegeCardNumber
        fareBreakupRequest.useEDiscount = useEDiscount
        // couponDetails lists the cash coupons accepted so far and is sent as it stands, even when
        // empty.
        fareBreakupRequest.couponDetails = couponDetails

        // The listed values go out as separate call arguments next to the request body. authToken
        // is asserted non-null here.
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
        // The request text is stored before the call starts, so that success can match the reply
        // to this call.
        fareBreakupUrl = call.request().toString()
        Log.d(TAG, "fareBreakupCall: fareBreakupUrl " + fareBreakupUrl)
        ApiRepo.callRetrofit(
            call,
            this,
            fareBreakupUrl!!,
            this@PaymentDetailsActivity,
            findViewById<ProgressBar>(com.pelvemex.mba.tsoperator.R.id.progress_bar),
            this
        )
    }

    /**
     * Reads the intent extras, saved preferences and stored stops into fields, fills the trip
     * header, sets listeners and adapters, and picks which payment sections show. Later steps
     * depend on earlier ones, so the order of these steps must be kept.
     */
    private fun init() {

        if (intent.hasExtra(getString(R.string.SOURCE))) {
            source = intent.getStringExtra(getString(R.string.SOURCE))
        }
        if (intent.hasExtra(getString(R.string.DESTINATION))) {
            destination = intent.getStringExtra(getString(R.string.DESTINATION))
        }

        if (intent.hasExtra(getString(R.string.SEAT_DETAILS))) {
            // The cast throws ClassCastException if the extra holds another type.
            seatDetails = intent.getSerializableExtra(getString(R.string.SEAT_DETAILS)) as SeatDetails
            seatDetails?.let {
                // contacts is asserted non-null, so seat details without contacts throw here.
                contactDetails = it.contacts!!

                // seats and seatsReturn keep the number of selected seats as text. For example,
                // three seats give "3". An empty or null list leaves the value empty.
                if (seatDetails!!.seats != null && seatDetails!!.seats!!.isNotEmpty()) {
                    seats = seatDetails!!.seats!!.size.toString()
                }
                if (seatDetails!!.seatsReturn != null && seatDetails!!.seatsReturn!!.isNotEmpty()) {
                    seatsReturn = seatDetails!!.seatsReturn!!.size.toString()
                }
            }
        }
        // Only a non-null extra is taken, so a missing GST value leaves the field empty.
        if (intent.hasExtra("gst_id") && intent.getStringExtra("gst_id") != null)
            gstId = intent.getStringExtra("gst_id")
        if (intent.hasExtra("gst_name") && intent.getStringExtra("gst_name") != null)
            gstName = intent.getStringExtra("gst_name")
        if (intent.hasExtra(getString((R.string.IS_WHATSAPP_ENABLED))))
            isWhatsappEnabled = intent.getBooleanExtra(getString(R.string.IS_WHATSAPP_ENABLED), false)

        // schedules is lateinit and is first set here. Later code reads it without checks.
        schedules = getSchedule()
        boardingPoint = getBoardingPoint()
        dropOffPoint = getDroppingPoint()

        // Stop ids are read inside a try so a failure here is only logged and the ids stay as they were.
        try {
            if (boardingPoint != null && boardingPoint?.id != null)
                boardingAt = boardingPoint?.id!!
            if (dropOffPoint != null && dropOffPoint?.id != null)
                dropOff = dropOffPoint?.id!!
        }catch (e: Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }

        // getPrefData must run before the checks below, because they read returnDate and
        // authToken, which it loads.
        getPrefData()

        // With boarding/dropping point fares the stored selections take precedence on a one-way
        // trip. On a round trip they hold the return leg's points, so the onward ids read above stay.
        if (AppData.isAllowBpDpFare() && !(AppData.isRoundTrip() && returnDate.isNotEmpty())) {
            boardingAt = ModelPreferencesManager.getString("pref boarding id")!!
            dropOff = ModelPreferencesManager.getString("pref dropping id")!!
        }

        // isBima must be set before checkBimaEnableCase runs below.
        isBima = AppData.isBimaEnabled().toString()

        // The toolbar title reuses the paymentOptions string.
        findViewById<TextView>(R.id.tv_back).text = getString(R.string.paymentOptions)

        // Falls back to the intent's source and destination when the schedule lacks them.
        findViewById<TextView>(R.id.tvSourceDest).text =
            "${schedules.origin ?: source} - ${schedules.destination ?: destination}"
        findViewById<TextView>(R.id.tvDeptTime).text = schedules.depTime
        findViewById<TextView>(R.id.tvArrivalTime).text = schedules.arrTime
        findViewById<TextView>(R.id.tvDateTime).text = journeyDate
        findViewById<TextInputEditText>(R.id.etMobileNumber).setText(phoneNumber)
        clickListener()
        setPaymentAdapter()
        setPassengerAdapter()

        // Unchecking hides both the coupon entry form and the applied coupon list. The coupons
        // themselves stay in appliedCouponList and couponDetails and are still sent with the next
        // fare request.
        findViewById<CheckBox>(R.id.chkCoupon).setOnCheckedChangeListener { _, b ->
            if (b) {
                findViewById<LinearLayout>(R.id.layout_cash_coupon).visible()
            } else {
                findViewById<LinearLayout>(R.id.layout_cash_coupon).gone()
                findViewById<LinearLayout>(R.id.layout_applied_coupon).gone()
            }
        }
        findViewById<CheckBox>(R.id.chkPnr).setOnCheckedChangeListener { _, b ->
            if (b) {
                findViewById<LinearLayout>(R.id.layout_chk_pnr).visible()
            } else {
                findViewById<LinearLayout>(R.id.layout_chk_pnr).gone()
                findViewById<LinearLayout>(R.id.layout_applied_pnr).gone()
            }
        }

        // With an empty token, coupons and gateways show but payment methods do not. With a token,
        // the method list is built and checkBimaEnableCase may hide it again.
        if (authToken!!.isEmpty()) {
            findViewById<LinearLayout>(R.id.layout_coupon).visible()
            findViewById<LinearLayout>(R.id.layout_payment_method).gone()
            findViewById<LinearLayout>(R.id.layout_payment_option).visible()
        } else {
            findViewById<LinearLayout>(R.id.layout_payment_method).visible()
            setPaymentMethodAdapter()
            checkBimaEnableCase()
        }

        // This check runs after the one above and sets the final state. The method list stays only
        // when the user is logged in and wallet booking is allowed; otherwise methods are hidden
        // and gateways shown. setPaymentMethodAdapter can therefore run twice during init.
        if (authToken!!.isNotEmpty() && AppData.isWalletBooking()) {
            findViewById<LinearLayout>(R.id.layout_payment_method).visible()
            setPaymentMethodAdapter()
        } else {
            findViewById<LinearLayout>(R.id.layout_payment_method).gone()
            findViewById<LinearLayout>(R.id.layout_payment_option).visible()
        }

        // The return section, schedulesReturn and the return stop ids are set only when both
        // AppData.isRoundTrip() and a stored return date hold.
        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
            isRoundTrip = "true"
            findViewById<LinearLayout>(R.id.layout_trip_details_return).visible()

            schedulesReturn = getScheduleReturn()
            // The return labels swap the fallbacks and use destination as the origin.
            findViewById<TextView>(R.id.tvSourceDestReturn).text =
                "${schedulesReturn.origin ?: destination} - ${schedulesReturn.destination ?: source}"
            findViewById<TextView>(R.id.tvDeptTimeReturn).text = schedulesReturn.depTime
            findViewById<TextView>(R.id.tvArrivalTimeReturn).text = schedulesReturn.arrTime
            findViewById<TextView>(R.id.tvDateTimeReturn).text = journeyDateReturn

            boardingPointReturn = getBoardingPointReturn()
            dropOffPointReturn = getDroppingPointReturn()

            // The return ids are asserted non-null, so a stored return stop without an id throws.
            if (boardingPointReturn != null)
                boardingAtReturn = boardingPointReturn?.id!!
            if (dropOffPointReturn != null)
                dropOffReturn = dropOffPointReturn?.id!!

            setPassengerAdapterReturn()
            Log.d(TAG, "returnResId $returnResId boardingAtReturn $boardingAtReturn")
        } else {
            isRoundTrip = "false"
            findViewById<LinearLayout>(R.id.layout_trip_details_return).gone()
        }
    }

    /**
     * Hides payment methods and shows gateways when isBima is "true"; otherwise it builds the
     * method list. It reads isBima, so it must run after init sets that field.
     */
    private fun checkBimaEnableCase() {
        if (isBima == "true") {
            findViewById<LinearLayout>(R.id.layout_payment_method).gone()
            findViewById<LinearLayout>(R.id.layout_payment_option).visible()
        } else {
            findViewById<LinearLayout>(R.id.layout_payment_method).visible()
            setPaymentMethodAdapter()
        }
    }

    // Loads the saved preference values into this screen's fields
    private fun getPrefData() {

        // Each preference is copied only when present, so a missing one keeps the field's default.
        // The mobile number chain is asserted non-null, so a saved login without a customer number
        // throws.
        if (null != ModelPreferencesManager.getLoginResponse()) {
            phoneNumber = ModelPreferencesManager.getLoginResponse()?.body?.customer?.mobileNumber!!
        }

        if (ModelPreferencesManager.getString("pref source id") != null) {
            originId = ModelPreferencesManager.getString("pref source id")!!
        }
        if (ModelPreferencesManager.getString("pref dest id") != null) {
            destinationId = ModelPreferencesManager.getString("pref dest id")!!
        }

        if (ModelPreferencesManager.getString("pref reservation id") != null) {
            resId = ModelPreferencesManager.getString("pref reservation id")!!
        }

        if (ModelPreferencesManager.getString("pref reservation id return") != null) {
            returnResId = ModelPreferencesManager.getString("pref reservation id return")!!
        }

        // getDateEDMY reformats the stored day for display. The return day is converted only when
        // it is non-empty.
        if (ModelPreferencesManager.getString("pref journey date day") != null) {
            journeyDate =
                ModelPreferencesManager.getString("pref journey date day")!!.getDateEDMY()!!
        }
        if (ModelPreferencesManager.getString("pref journey date day return") != null) {
            if (ModelPreferencesManager.getString("pref journey date day return")!!.isNotEmpty()) {
                journeyDateReturn =
                    ModelPreferencesManager.getString("pref journey date day return")!!
                        .getDateEDMY()!!
            }
        }

        // authToken becomes null when the saved login has no token, and later calls assert it
        // non-null.
        if (null != ModelPreferencesManager.getLoginResponse()) {
            authToken =
                ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken
        }
        if (ModelPreferencesManager.getString("pref total fare") != null) {
            totalFare = ModelPreferencesManager.getString("pref total fare")!!
        }
        if (ModelPreferencesManager.getString("pref seats with comma") != null) {
            seatsWithComma = ModelPreferencesManager.getString("pref seats with comma")!!
        }

        if (ModelPreferencesManager.getString("pref return date") != null) {
            returnDate = ModelPreferencesManager.getString("pref return date")!!
        }
        // text_inclusive_tax is reached through synthetic view access, so this must run after
        // setContentView.
        text_inclusive_tax.text = getString(R.string.inclusiveTaxes)

        Log.d(
            TAG,
            "originId $originId destinationId $destinationId resId $resId boardingAt $boardingAt dropOff $dropOff"
        )

    }

    // This Function is used for  add click listener on imageviews and buttons
    private fun clickListener() {

        // Every view listed here goes to onClick(View?), which switches on the view id.
        btn_back.setOnClickListener(this)

        img_offer_expand_more.setOnClickListener(this)
        layout_offers.setOnClickListener(this)
        img_offer_expand_less.setOnClickListener(this)
        tvTermsAndCondition.setOnClickListener(this)
        btnContinue.setOnClickListener(this)
        layout_payment_view_details.setOnClickListener(this)
        btnPreviousPnr.setOnClickListener(this)
        btnValidateCoupon.setOnClickListener(this)
        btnCancel.setOnClickListener(this)
        btnRemoveCoupon.setOnClickListener(this)
        btnValidateCard.setOnClickListener(this)
        btnValidatePromoCoupon.setOnClickListener(this)
        imgRemovePnrDiscount.setOnClickListener(this)
        img_add_more_coupon.setOnClickListener(this)
        offer_clear.setOnClickListener(this)

    }

    // Sets up the offer list for the UI.
    // It removes default offer types from the list and keeps only the promotion coupons that apply to this journey
    // (skip dates, allowed routes, validity period and mobile app use).
    // If no offer types are left, the offer list title is hidden.
    // The resulting offer list is then displayed in a RecyclerView.
    private fun setOffersAdapter() {
        // The whole body sits in one try, so a parse or null failure while filtering stops before
        // the adapter is built. The failure is only logged, and rvOffers keeps its earlier state.
        try {
            offerTypeList = ArrayList()
            val offerDropDown = AppData.offerDropDown
            if (offerDropDown.isNotEmpty()) {

                for (i in 0..offerDropDown.size - 2) {
                    if (offerDropDown[i].name.equals("Select Offer Type", ignoreCase = true)) {
                        offerDropDown.removeAt(i)
                    }
                }
                for (i in 0..offerDropDown.size - 2) {
                    if (offerDropDown[i].name.equals("Corporate Discount", ignoreCase = true)) {
                        offerDropDown.removeAt(i)
                    }
                }
                // Promo Coupons rows are dropped from the offer types. Because offerTypeList is
                // the same list as AppData.offerDropDown, the removals change the shared list too.
                offerDropDown.removeAll { it.name.equals("Promo Coupons", ignoreCase = true) }
                offerTypeList = offerDropDown
                // With no promotion coupons their offer type row is removed as well, so that type
                // is not offered.
                if (promoCouponList.isEmpty()) {
                    offerTypeList.removeAll { it.name.equals("Promotion Coupons", ignoreCase = true) }
                } else {
                    val list: ArrayList<PromotionCoupon> = ArrayList()

                    // The stored travel date is compared as text with the skip dates and parsed as
                    // yyyy-MM-dd below. When it is missing it becomes empty, and parsing an empty
                    // date throws into the outer catch.
                    val journeyDate =
                        if (ModelPreferencesManager.getString("pref journey date") != null) {
                            ModelPreferencesManager.getString("pref journey date")!!
                        } else {
                            ""
                        }

                    for (i in promoCouponList.indices) {
                        val skipDays = promoCouponList[i]?.skipDates
                        val routesAllowed = promoCouponList[i]?.routes?.split(",")
                        val startDate = promoCouponList[i]?.startDate
                        val endDate = promoCouponList[i]?.endDate
                        val dateType = promoCouponList[i]?.dateType
                        val discountApplicableOn = promoCouponList[i]?.discountApplicableOn

                        Log.e(
                            TAG,
                            "flag====> skipDays $skipDays routesAllowed $routesAllowed startDate $startDate endDate $endDate travelDate $journeyDate serviceId ${schedules.id}"
                        )

                        // Dates are parsed as yyyy-MM-dd. A coupon fails only for a date strictly
                        // before startDate or after endDate, so a date equal to either end passes.
                        val sd = SimpleDateFormat("yyyy-MM-dd")

                        // The coupon is not offered when the travel date is one of its skip dates
                        var skipDate = ""
                        if (skipDays != null) {
                            for (day in skipDays) {
                                if (day.toString() == journeyDate) {
                                    skipDate = journeyDate
                                }
                            }
                        }

                        // flag starts at 1, and any failed test sets it to 0; only coupons still
                        // at 1 are kept. For example, a coupon with routes "12,15" on schedule 15
                        // passes the route test, while one with routes "12" does not.
                        var flag = if (skipDate.isEmpty()) {
                            1
                        } else {
                            0
                        }

                        var matchedReturnRoute = ""
                        var matchedRoute = ""
                        // On a round trip the coupon must list the return schedule's id, and the
                        // onward id is not checked in that case.
                        if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
                            if (routesAllowed != null) {
                                for (k in routesAllowed) {
                                    if (k == "${schedulesReturn.id}") {
                                        matchedReturnRoute = "${schedulesReturn.id}"
                                    }
                                }
                            }

                            if (matchedReturnRoute.isEmpty()) {
                                flag = 0
                            }
                        } else {
                            if (routesAllowed != null) {
                                for (j in routesAllowed) {
                                    if (j == schedules.id?.toString()) {
                                        matchedRoute = "${schedules.id}"
                                    }
                                }
                            }
                            if (matchedRoute.isEmpty()) {
                                flag = 0
                            }
                        }

                        val start = sd.parse(startDate)
                        val end = sd.parse(endDate)

                        // A dateType that contains "issue", in any case, checks today's date
                        // against the range; any other type checks the travel date. A null
                        // dateType throws into the outer catch.
                        if (dateType!!.contains("issue", true)) {
                            val cur = sd.parse(getTodayDate().getDateYMD())
                            if (cur.before(start) || cur.after(end)) {
                                flag = 0
                            }
                        } else {
                            val travel = sd.parse(journeyDate)
                            if (travel.before(start) || travel.after(end)) {
                                flag = 0
                            }
                        }

                        // discountApplicableOn must mention "mobile app", ignoring case. A null
                        // value throws into the outer catch.
                        if (!discountApplicableOn!!.contains("mobile app", true)) {
                            flag = 0
                        }

                        Log.e(TAG, "flag====> $flag")

                        if (flag == 1) {
                            list.add(promoCouponList[i])
                        }
                    }

                    // promoCouponList is replaced by the filtered list, so a later call filters
                    // coupons that were already filtered.
                    promoCouponList.clear()
                    promoCouponList = list
                }

            }

            Log.d(TAG, "offerDropDown ${offerTypeList.size}")
            // Hides the offer title when no offer types remain.
            if (offerTypeList.isEmpty()) {
                layout_offer_title.gone()
            } else {
                layout_offer_title.visible()
            }

            layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            rvOffers.layoutManager = layoutManager
            // lastPositionOfferType restores the highlighted row. btnCancel resets it to -1 before
            // rebuilding.
            offerTypeAdapter = OfferTypeAdapter(
                this, this, offerTypeList,
                lastPositionOfferType
            )
            rvOffers.adapter = offerTypeAdapter
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }
    }

    /**
     * Loads the gateways and preselects the first one's id, so Continue can proceed without a tap.
     * With no gateways, payGayType is null and Continue asks for an option.
     */
    private fun setPaymentAdapter(){
        paymentOptionList = getPayGateWay()
        if (paymentOptionList.isNotEmpty()){
            payGayType = paymentOptionList[0].payGayTypeId
        } else {
            payGayType = null
        }

        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvPaymentOptions).layoutManager = layoutManager
        paymentOptionsAdapter =
            PaymentOptionsAdapter(this, this, paymentOptionList)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvPaymentOptions).adapter = paymentOptionsAdapter
    }

    /**
     * Builds the method rows: "Book Online" with id "1", then "Phone Booking" with id "2" and "Pay
     * From Wallet" with id "3" when AppData allows them. It also resets both booking flags to
     * "false" and shows the gateways, so calling it again drops a phone or wallet selection.
     */
    private fun setPaymentMethodAdapter() {
        paymentMethodList = mutableListOf()
        val paymentMethod = PayGayType()
        paymentMethod.payGayTypeId = "1"
        paymentMethod.payGayTypeName = "Book Online"
        paymentMethodList.add(paymentMethod)

        // for Phone and wallet booking logic
        if (AppData.isPhoneBookingAllowed()) {
            val paymentMethod = PayGayType()
            paymentMethod.payGayTypeId = "2"
            paymentMethod.payGayTypeName = "Phone Booking"
            paymentMethodList.add(paymentMethod)
        }
        if (AppData.isWalletBooking()) {
            val paymentMethod = PayGayType()
            paymentMethod.payGayTypeId = "3"
            paymentMethod.payGayTypeName = "Pay From Wallet"
            paymentMethodList.add(paymentMethod)
        }
        isEPhoneBooking = "false"
        isWalletBooking = "false"
        findViewById<LinearLayout>(com.pelvemex.mba.tsoperator.R.id.layout_payment_option).visible()

        // With only online booking there is nothing to choose, so the method section is hidden and
        // payMethodId is not set here.
        if (!AppData.isPhoneBookingAllowed() && !AppData.isWalletBooking()) {
            findViewById<LinearLayout>(com.pelvemex.mba.tsoperator.R.id.layout_payment_method).gone()
        } else {
            AppData.selectFirstOption = true
            layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvPaymentMethod).layoutManager = layoutManager
            paymentMethodAdapter =
                PaymentMethodAdapter(
                    this,
                    this,
                    paymentMethodList,
                    lastSelectedPositionPaymentMethod
                )
            findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvPaymentMethod).adapter = paymentMethodAdapter
            paymentMethodList?.let {
                if (it.size > 0) {
                    // payMethodId takes the first row's id, which matches
                    // lastSelectedPositionPaymentMethod because that position is 0 everywhere it
                    // is set.
                    payMethodId = paymentMethodList[0].payGayTypeId
                }
            }
        }
    }

    /**
     * Shows the onward passengers. When seatDetails has no seats, the empty default list is used.
     */
    private fun setPassengerAdapter() {

        if (!seatDetails.seats.isNullOrEmpty()){
            passengerList = seatDetails.seats!!
        }

        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvPassengers).layoutManager = layoutManager
        passengerDetailsAdapter =
            PassengerDetailsAdapter(this, this, passengerList)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvPassengers).adapter = passengerDetailsAdapter

    }

    /**
     * Shows the return passengers in rvPassengersReturn. It replaces passengerDetailsAdapter, so
     * after a round-trip init that field refers to the return adapter.
     */
    private fun setPassengerAdapterReturn() {

        if (!seatDetails.seatsReturn.isNullOrEmpty()){
            passengerListReturn = seatDetails.seatsReturn!!
        }

        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvPassengersReturn).layoutManager = layoutManager
        passengerDetailsAdapter =
            PassengerDetailsAdapter(this, this, passengerListReturn)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvPassengersReturn).adapter = passengerDetailsAdapter

    }

    /**
     * Called by fareBreakupResponse after fareBreakupList is recreated and before its rows are
     * added.
     */
    private fun setFareBreakupAdapter() {

        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvFareBreakup).layoutManager = layoutManager
        fareBreakupAdapter =
            FareBreakupAdapter(this, this, fareBreakupList)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvFareBreakup).adapter = fareBreakupAdapter

    }

    /**
     * The offer type name goes to the adapter along with the list, because both offer coupons and
     * smart miles rows are shown through this adapter.
     */
    private fun setOfferCouponAdapter(offerCoupon: List<OfferCoupon>, offerType: String) {

        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvOfferCoupons).layoutManager = layoutManager
        offerCouponAdapter = OfferCouponAdapter(
            this, offerType , this, offerCoupon, lastSelectedPositionOffers
        )
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvOfferCoupons).adapter = offerCouponAdapter

    }

    private fun setPromoCouponAdapter(promoCoupons: List<PromotionCoupon>) {

        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvPromoCoupons).layoutManager = layoutManager
        promoCouponAdapter = PromoCouponAdapter(
            this, this, promoCoupons, lastSelectedPositionPromo
        )
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvPromoCoupons).adapter = promoCouponAdapter

    }

    /**
     * Makes a new adapter over appliedCouponList each time a cash coupon is accepted.
     */
    private fun setAppliedCouponAdapter() {

        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvCashCoupon).layoutManager = layoutManager
        appliedCouponAdapter =
            AppliedCouponAdapter(this, this, appliedCouponList)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvCashCoupon).adapter = appliedCouponAdapter

    }

    /*handles list item clicks*/
    override fun onClick(view: View, position: Int) {
        // Row clicks are told apart by the tag each adapter sets on the view, and position indexes
        // into the list that adapter was built from.
        if (view.tag == PaymentOptionsAdapter.TAG) {    //call when click on payment options
            // Picking a gateway clears couponDetails, so the next fare request carries no cash
            // coupons even though appliedCouponList keeps its rows.
            couponDetails.clear()
            payGayType = paymentOptionList[position].payGayTypeId
        } else if (view.tag == PaymentMethodAdapter.TAG) {  //call when click on payment methods
            AppData.setSelectFirstOption(false)
            payMethodId = paymentMethodList[position].payGayTypeId
            when {
                // Online payment turns both flags off, preselects the first gateway and shows an
                // OK dialog about online booking, unless the activity is finishing.
                payMethodId == "1" -> {
                    isAlreadyPopShowing = false
                    isEPhoneBooking = "false"
                    isWalletBooking = "false"

                    if (paymentOptionList.isNotEmpty()) {
                        payGayType = paymentOptionList[0].payGayTypeId
                    } else {
                        payGayType = null
                    }

                    if (!isFinishing) {
                        alertDialog = DialogUtils.showOkDialog(
                            this,
                            "",
                            getString(R.string.BookOnline),
                            true,
                            "OK",
                            this
                        )
                    }

                    layout_payment_option.visible()

                }

                payMethodId == "2" -> {
                    // When the applied promotion coupon excludes wallet and the promotion section
                    // is open, a warning shows. Its cancel button, handled as EXCLUDE_WALLET in
                    // cancelClick, switches back to online payment.
                    if (excludeWallet == "true" ) {
                        val couponLayoutPromo =
                            findViewById<LinearLayout>(R.id.layout_promotion_coupon)
                        if (couponLayoutPromo.visibility == View.VISIBLE) {
                            dialogType = getString(R.string.EXCLUDE_WALLET)
                            alertDialog = DialogUtils.alertFunction(
                                this,
                                "Booking Failed",
                                getString(R.string.CouponNotApplicable),
                                "OK",
                                "CANCEL",
                                this
                            )
                        }
                    }
                    layout_payment_option.gone()
                    isEPhoneBooking = "true"
                    isWalletBooking = "true"
                    // payGayType becomes empty here. bookETicketApi and roundTripApi later set it
                    // to the first gateway's id for phone and wallet bookings.
                    payGayType = ""
                    isAlreadyPopShowing = true
                    isFareBreakupFail = false
                }

                /*call when click on others*/
                else -> {
                    if (excludeWallet == "true" ) {
                        val couponLayoutPromo =
                            findViewById<LinearLayout>(R.id.layout_promotion_coupon)
                        if (couponLayoutPromo.visibility == View.VISIBLE) {
                            dialogType = getString(R.string.EXCLUDE_WALLET)
                            alertDialog = DialogUtils.alertFunction(
                                this,
                                "Booking Failed",
                                getString(R.string.CouponNotApplicable),
                                "OK",
                                "CANCEL",
                                this
                            )
                        }
                    }
                    layout_payment_option.gone()
                    isEPhoneBooking = "false"
                    isWalletBooking = "true"
                    payGayType = ""
                    isAlreadyPopShowing = true
                    isFareBreakupFail = false
                    Log.d(
                        TAG,
                        " layout_promotion_coupon ${(findViewById<LinearLayout>(R.id.layout_promotion_coupon)).visibility == View.VISIBLE}"
                    )
                }
            }

            // Every method change asks for a new fare, because the phone and wallet flags change
            // the payable amount and the listed fare lines.
            if (isNetworkAvailable(this)) {
                fareBreakupApi()
            } else
                noNetworkToast(this)
        } else if (view.tag == OfferTypeAdapter.TAG) { //call when click on offers
            // Each offer type resets the other discounts (smart miles, offer coupon, previous PNR,
            // phone number and e-discount) and shows only its own section. No fare is requested
            // until a discount is applied, and promoCoupon is not cleared by any branch here.
            Log.d(TAG, "position=> " + offerTypeList[position].name)
            offer_clear.visible()
            when (offerTypeList[position].name) {
                "Quote your previous PNR" -> { //call when click on quote your previous pnr
                    /* Reset Previous Coupons */
                    isSmartMiles = "false"
                    offerCoupon = ""
                    previousPnrNumber = ""
                    // With phoneNumber cleared, the previous PNR form must supply it again.
                    phoneNumber = ""
                    useEDiscount = "false"

                    layout_previous_pnr.visible()
                    layout_offer_coupon.gone()
                    layout_privilege_card.gone()
                    layout_promotion_coupon.gone()
                }

                "Have Privilege Card" -> { //call when click on have privilege card
                    isSmartMiles = "false"
                    offerCoupon = ""
                    previousPnrNumber = ""
                    phoneNumber = ""
                    useEDiscount = "false"

                    layout_previous_pnr.gone()
                    layout_offer_coupon.gone()
                    layout_privilege_card.visible()
                    layout_promotion_coupon.gone()
                }

                "Promotion Coupons" -> {
                    isSmartMiles = "false"
                    offerCoupon = ""
                    previousPnrNumber = ""
                    phoneNumber = ""
                    useEDiscount = "false"

                    layout_previous_pnr.gone()
                    layout_offer_coupon.gone()
                    layout_privilege_card.gone()
                    layout_promotion_coupon.visible()
                    selectedOfferType = offerTypeList[position].name!!
                    // promoCouponList here is the list already filtered by setOffersAdapter.
                    if (promoCouponList.isNotEmpty()) {
                        rvPromoCoupons.visible()
                        tvNoPromotionCoupon.gone()
                        setPromoCouponAdapter(promoCouponList)
                    } else {
                        rvPromoCoupons.gone()
                        tvNoPromotionCoupon.visible()
                        tvNoPromotionCoupon.text = "Promotion Coupons not found"
                    }
                }

                "Offer Coupons" -> {
                    isSmartMiles = "false"
                    offerCoupon = ""
                    previousPnrNumber = ""
                    phoneNumber = ""
                    useEDiscount = "false"

                    selectedOfferType = offerTypeList[position].name!!
                    layout_previous_pnr.gone()
                    layout_offer_coupon.visible()
                    if (offerCouponList.isNotEmpty()) {
                        rvOfferCoupons.visible()
                        tvNoOffer.gone()
                        offerTypeList[position]?.name?.let {
                            setOfferCouponAdapter(
                                offerCouponList,
                                it
                            )
                        }
                    } else {
                        rvOfferCoupons.gone()
                        tvNoOffer.visible()
                        tvNoOffer.text = "No Offer available"
                    }
                    layout_previous_pnr.gone()
                    layout_offer_coupon.visible()
                    layout_privilege_card.gone()
                    layout_promotion_coupon.gone()
                }

                "Redeem Smart Miles points" -> {
                    isSmartMiles = "false"
                    offerCoupon = ""
                    previousPnrNumber = ""
                    phoneNumber = ""
                    useEDiscount = "false"

                    Log.d(TAG, "smartMilesList ${smartMilesList.size}")
                    selectedOfferType = offerTypeList[position].name!!
                    if (smartMilesList.isNotEmpty()) {
                        // Each smart miles entry becomes an OfferCoupon whose description is its
                        // usedPoints, so the offer coupon adapter can show it. When smartMilesList
                        // is empty, neither the list nor the empty message is updated.
                        var offerCoupon = arrayListOf<OfferCoupon>()
                        for (i in smartMilesList) {
                            offerCoupon.add(OfferCoupon().apply {
                                description = i.usedPoints.toString()
                            })
                        }
                        if (offerCoupon.isNotEmpty()) {
                            rvOfferCoupons.visible()
                            tvNoOffer.gone()
                            offerTypeList[position]?.name?.let { setOfferCouponAdapter(offerCoupon, it) }
                        } else {
                            rvOfferCoupons.gone()
                            tvNoOffer.visible()
                            tvNoOffer.text = "No Offer available"
                        }
                    }
                    layout_previous_pnr.gone()
                    layout_offer_coupon.visible()
                    layout_privilege_card.gone()
                    layout_promotion_coupon.gone()
                }

                "Promo Coupons" -> {
                    isSmartMiles = "false"
                    offerCoupon = ""
                    previousPnrNumber = ""
                    phoneNumber = ""
                    useEDiscount = "false"

                    layout_previous_pnr.gone()
                    layout_offer_coupon.gone()
                    layout_privilege_card.gone()
                    layout_promotion_coupon.gone()
                }

                else -> {
                    isSmartMiles = "false"
                    offerCoupon = ""
                    previousPnrNumber = ""
                    phoneNumber = ""
                    useEDiscount = "false"

                    layout_previous_pnr.gone()
                    layout_offer_coupon.gone()
                    layout_privilege_card.gone()
                    layout_promotion_coupon.gone()
                }
            }
        } else if (view.tag == getString(R.string.APPLY_OFFER)) { //call when click on apply btn
            // Required For the Offer Coupons.
            if (selectedOfferType == "Offer Coupons") {
                // position indexes offerCouponList, which is the list the adapter was built with
                // for this offer type.
                offerCoupon = offerCouponList[position].couponCode.toString()
                isRoundTripForOffer = offerCouponList[position].isRoundTrip.toString()
                // A round-trip coupon matches a round trip and any other coupon matches a one-way
                // trip. On a mismatch a toast shows and the highlight is cleared. offerCoupon
                // still keeps the code and the fare is still requested, so the server decides
                // whether the coupon applies.
                if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                    if (isRoundTripForOffer == "true") {
                        if (isNetworkAvailable(this)) {
                            fareBreakupApi()
                        } else {
                            noNetworkToast(this)
                        }
                    } else {
                        toast(this, "This offer coupon is not applicable for round trip")
                        lastSelectedPositionOffers = -1
                        if (offerCouponList.isNotEmpty()) {
                            selectedOfferType.let {
                                setOfferCouponAdapter(
                                    offerCouponList, it
                                )
                            }
                        }
                        if (isNetworkAvailable(this)) {
                            fareBreakupApi()
                        } else {
                            noNetworkToast(this)
                        }
                    }

                } else {
                    if (isRoundTripForOffer == "true") {
                        toast(this, "This offer coupon is not applicable for one way trip")
                        lastSelectedPositionOffers = -1
                        if (offerCouponList.isNotEmpty()) {
                            selectedOfferType.let {
                                setOfferCouponAdapter(
                                    offerCouponList, it
                                )
                            }
                        }

                    }

                    if (isNetworkAvailable(this)) {
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }
                }
            } else if (selectedOfferType == "Redeem Smart Miles points") {
                // Only the flag is set here; the discount amount comes back in the fare reply.
                isSmartMiles = "true"
                if (isNetworkAvailable(this)) {
                    fareBreakupApi()
                } else {
                    noNetworkToast(this)
                }
            }

            // This is not an else-if, so it is checked after the branches above; only one of them
            // can match the offer type name.
            if (selectedOfferType == "Promotion Coupons") {
                try {
                    Log.d(TAG, "promoCouponList==> ${promoCouponList.size}")
                    promoCoupon = promoCouponList[position].couponCode.toString()
                    isRoundTripForOffer = promoCouponList[position].isRoundTrip.toString()
                    // excludeWallet and isAllTrip keep their earlier values when the coupon leaves
                    // them null.
                    if (promoCouponList[position].excludeWallet != null) {
                        excludeWallet = promoCouponList[position].excludeWallet.toString()
                    }
                    if (promoCouponList[position]?.isAllTrip != null) {
                        isAllTrip = promoCouponList[position]?.isAllTrip!!.toString()
                    }
                    if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                        if (isRoundTripForOffer == "true") {
                            // When the saved "promotion coupon" preference is true,
                            // showpromoDialog asks for an ID first and sends the fare request
                            // itself. Otherwise the request goes out directly, with offerSelected
                            // and isFareBreakupFail set so that a rejection is reported. The
                            // preference value is asserted non-null.
                            if (ModelPreferencesManager.getPromotionBoolean("promotion coupon")!!) {
                                showpromoDialog()

                            } else {
                                offerSelected = true
                                isFareBreakupFail = true
                                if (isNetworkAvailable(this)) {
                                    fareBreakupApi()
                                } else {
                                    noNetworkToast(this)
                                }
                            }
                        } else {
                            toast(this, "This offer coupon is not applicable for round trip")
                            // For promotion coupons, rejection resets lastSelectedPositionPromo,
                            // not lastSelectedPositionOffers.
                            lastSelectedPositionPromo = -1
                            setPromoCouponAdapter(promoCouponList)
                            if (isNetworkAvailable(this)) {
                                fareBreakupApi()
                            } else {
                                noNetworkToast(this)
                            }
                        }

                    } else {
                        Log.d(
                            TAG,
                            "isRoundTripForOffer $isRoundTripForOffer isAllTrip $isAllTrip coupon_id_proof_details ${
                                ModelPreferencesManager.getPromotionBoolean(
                                    "promotion coupon"
                                )
                            }"
                        )
                        // On a one-way trip only a coupon that is round-trip and not all-trip is
                        // refused. For example, isRoundTripForOffer "true" with isAllTrip "true"
                        // goes on to be applied.
                        if (isRoundTripForOffer == "true" && isAllTrip == "false") {
                            toast(this, "This offer coupon is not applicable for one way trip")
                            lastSelectedPositionPromo = -1
                            setPromoCouponAdapter(promoCouponList)

                        } else {
                            if (ModelPreferencesManager.getPromotionBoolean("promotion coupon")!!) {
                                showpromoDialog()

                            } else {
                                offerSelected = true
                                isFareBreakupFail = true
                                if (isNetworkAvailable(this)) {
                                    fareBreakupApi()
                                } else {
                                    noNetworkToast(this)
                                }
                            }
                        }
                    }

                } catch (e: Exception) {
                    Log.d(TAG, "exceptionMsg " + e.message)
                }
            }
        } else if (view.tag == getString(R.string.REMOVE_OFFER)) {  //call when click on remove offer btn
            // Removing clears the chosen code or flag and restores useEDiscount from the deals
            // reply, then asks for a new fare without that discount.
            if (selectedOfferType == "Offer Coupons") {
                offerCoupon = ""
                useEDiscount = getUseETicket()
                if (isNetworkAvailable(this)) {
                    fareBreakupApi()
                } else {
                    noNetworkToast(this)
                }
            } else if (selectedOfferType == "Promotion Coupons") {
                promoCoupon = ""
                useEDiscount = getUseETicket()
                if (isNetworkAvailable(this)) {
                    fareBreakupApi()
                } else {
                    noNetworkToast(this)
                }
                offerSelected = false
            } else if (selectedOfferType == "Redeem Smart Miles points") {
                isSmartMiles = "false"
                useEDiscount = getUseETicket()
                if (isNetworkAvailable(this)) {
                    fareBreakupApi()
                } else {
                    noNetworkToast(this)
                }
            }
        } else if (view.tag == AppliedCouponAdapter.TAG) {
            // Removes the tapped cash coupon row and refreshes the adapter. With no rows left, the
            // form resets and the checkbox is unchecked.
            if (!appliedCouponList.isNullOrEmpty()) {      // remove the coupon from list
                appliedCouponList.removeAt(position)
                appliedCouponAdapter.notifyData(appliedCouponList)
            }
            if (appliedCouponList.size == 0) {   // if there is no coupon left in the list make coupon checkbox false
                layout_applied_coupon.gone()
                layout_cash_coupon.visible()
                btnRemoveCoupon.gone()
                chkCoupon.isChecked = false
            }
            // Stale coupon details are dropped before re-pricing so the request reflects only the
            // coupons that remain.
            couponDetails.removeAll { detail -> appliedCouponList.none { it.couponCode == detail.couponCode } }
            if (isNetworkAvailable(this)) {
                fareBreakupApi()
            } else {
                noNetworkToast(this)
            }
        }

    }

    /**
     * Handles taps on the fixed views wired in clickListener, matched by id. Each discount button
     * checks its input, copies it into the matching field, and calls the API that validates it or
     * reprices.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }

            R.id.img_offer_expand_more -> {
                img_offer_expand_more.gone()
                img_offer_expand_less.visible()
                rvOffers.visible()
            }

            // Tapping the offers header does the same as the expand arrow.
            R.id.layout_offers -> {
                img_offer_expand_more.gone()
                img_offer_expand_less.visible()
                rvOffers.visible()
            }

            R.id.img_offer_expand_less -> {
                img_offer_expand_less.gone()
                img_offer_expand_more.visible()
                rvOffers.gone()
            }

            R.id.tvTermsAndCondition -> {
                // Replaces the activity's intent with one for the terms screen before starting it.
                intent = Intent(
                    this@PaymentDetailsActivity,
                    TermsAndConditionActivity::class.java
                )
                startActivity(intent)
            }
            R.id.layout_payment_view_details -> {
                // Switches between the summary (total and tax note) and the details (passengers,
                // fare lines and, on a round trip, return passengers). The current visibility of
                // rvPassengers tells which state is showing.
                if (rvPassengers.isVisible) {
                    tvViewDetails.visible()
                    tvHideDetails.gone()
                    rvPassengers.gone()
                    layout_payment_details.visible()
                    text_inclusive_tax.visible()
                    rvFareBreakup.gone()
                    layout_traveller_details_return.gone()
                } else {
                    tvViewDetails.gone()
                    tvHideDetails.visible()
                    rvPassengers.visible()
                    rvFareBreakup.visible()
                    layout_payment_details.gone()
                    text_inclusive_tax.gone()
                    if (AppData.isRoundTrip() && returnDate.isNotEmpty())
                        layout_traveller_details_return.visible()
                    else
                        layout_traveller_details_return.gone()
                }
            }

            R.id.btnContinue -> {
                // With the method section hidden, only a gateway is needed. With it shown, online
                // booking ("1") needs a gateway, while phone and wallet go straight to the
                // confirmation.
                if (layout_payment_method.visibility == View.GONE) {
                    if (payGayType?.isNotEmpty() == true)
                        showDialog()
                    else {
                        toast(this, "Please select payment option")
                    }
                } else {
                    if (payMethodId != null) {
                        if (payMethodId == "1") {
                            if (payGayType?.isNotEmpty() == true)
                                showDialog()
                            else {
                                toast(this, "Please select payment option")
                            }
                        } else {
                            showDialog()
                        }
                    } else {
                        toast(this, "Please select payment method")
                    }
                }
            }

            R.id.btnPreviousPnr -> {
                // The PNR is checked first. Then the mobile number must have at least
                // AppData.phoneNumCount characters; for example, with a count of 10 a 9-digit
                // entry is refused.
                if (etPnrNumber.text?.isEmpty()!!)
                    toast(
                            this,
                            "Please enter the pnr number"
                    )
                else if (etMobileNumber.text?.isEmpty()!! || etMobileNumber.text?.toString()?.length!! < AppData.phoneNumCount) {
                    toast(
                            this, "Please enter " + AppData.phoneNumCount + " digit mobile number")
                } else {
                    previousPnrNumber = etPnrNumber.text.toString()
                    phoneNumber = etMobileNumber.text.toString()
                    if (isNetworkAvailable(this@PaymentDetailsActivity)) {
                        previousPnrApi()
                    } else {
                        noNetworkToast(this@PaymentDetailsActivity)
                    }
                }
            }
            R.id.btnValidateCoupon -> {
                couponCode = etCouponCode.text.toString()
                email = etEmail.text.toString()
                // A duplicate code is refused by comparing it with the applied coupon codes before
                // the server is asked.
                if (appliedCouponList.isNotEmpty()) {
                    isAlreadyApplied = appliedCouponList.any { it.couponCode == couponCode }
                }
                when {
                    etCouponCode.text?.isEmpty()!! ->
                        toast(
                                this,
                                "Please enter coupon code"
                        )
                    // The email must be present and pass isEmailValid before validateCouponApi
                    // runs.
                    etEmail.text?.isEmpty()!! || !etEmail.text.toString().isEmailValid() ->
                        toast(this, "Please enter valid email")
                    isAlreadyApplied -> toast(this, "Coupon already applied")

                    else -> {
                        if (isNetworkAvailable(this)) {
                            validateCouponApi()
                        } else {
                            noNetworkToast(this)
                        }
                    }
                }
            }
            // Only hides the entry form; the applied coupons stay.
            R.id.btnRemoveCoupon -> {
                layout_cash_coupon.gone()
            }
            // Cancel clears the coupon and card inputs and rebuilds the offer type list with no
            // row highlighted. It does not ask for a new fare.
            R.id.btnCancel -> {
                couponCode = ""
                email = ""
                etEmail.setText("")
                etCouponCode.setText("")
                etCardNumber.setText("")
                layout_privilege_card.gone()
                lastPositionOfferType = -1
                setOffersAdapter()
            }
            R.id.btnValidateCard -> {
                if (etCardNumber.text?.isEmpty()!!) {
                    toast(
                            this,
                            "Please enter card number"
                    )
                } else {
                    // The card number goes in the next fare request. A rejected reply clears both
                    // the field and the number.
                    privilegeCardNumber = etCardNumber.text.toString()
                    if (isNetworkAvailable(this)) {
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }
                }
            }

            R.id.imgRemovePnrDiscount -> {
                // Clearing the PNR and phone number and then repricing removes the previous PNR
                // discount.
                previousPnrNumber = ""
                phoneNumber = ""
                etPnrNumber.setText("")
                layout_chk_pnr.gone()
                layout_applied_pnr.gone()
                chkPnr.isChecked = false
                if (isNetworkAvailable(this)) {
                    fareBreakupApi()
                } else {
                    noNetworkToast(this)
                }
            }
            R.id.btnValidatePromoCoupon -> {
                if (etPromoCoupon.text?.isEmpty()!!) {
                    toast(
                            this,
                            "Please enter coupon code"
                    )
                } else {
                    // The typed code replaces any promotion coupon chosen from the list.
                    promoCoupon = etPromoCoupon.text.toString()
                    // Flagged like a coupon applied from the list, so a refusal shows the server's
                    // message and the fare is asked again without the code.
                    offerSelected = true
                    isFareBreakupFail = true
                    if (isNetworkAvailable(this)) {
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }
                }
            }
            // clear selected offer coupon
            R.id.offer_clear -> {
                // Clears every offer discount at once, closes all offer sections, rebuilds the
                // offer type list and asks for a new fare.
                promoCoupon = ""
                previousPnrNumber = ""
                offerCoupon = ""
                offerSelected = false
                isSmartMiles = "false"
                phoneNumber = ""
                useEDiscount = "false"
                layout_previous_pnr.gone()
                layout_offer_coupon.gone()
                layout_privilege_card.gone()
                layout_promotion_coupon.gone()
                offer_clear.gone()
                setOffersAdapter()
                if (isNetworkAvailable(this)) {
                    fareBreakupApi()
                } else {
                    noNetworkToast(this)
                }
            }
        }
    }

    /**
     * Its OK button, handled through okClick with dialogType CONFIRM_BOOKING, sends the booking.
     * When the contact email or mobile number is missing, the empty string resource is shown
     * instead.
     */
    private fun showDialog() {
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
     * Sends the OTP together with the key from the validation reply; success matches the reply by
     * couponOtpUrl.
     */
    private fun validateCouponOtpApi(otp: String) {
        val call: Call<List<ValidateCouponOtp>>?
        val apiInterface: ApiInterface = APIClient.client?.create(ApiInterface::class.java)!!
        call = apiInterface.validateCouponOtp(couponCode, otp, key, deviceId)

        couponOtpUrl = call.request().toString()
        Log.d(TAG, "validateCouponOtpCall: couponOtpUrl " + couponOtpUrl)
        ApiRepo.callRetrofit(call, this, couponOtpUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    /**
     * Asks for a new OTP for the current code and email. Its reply is matched in success, where
     * nothing is done with it.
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
     * Sends the cash coupon code and email. success handles either direct acceptance or the OTP
     * step.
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
     * Builds the one-way booking: one seat entry per onward passenger, the contact and GST
     * details, and only the discounts currently set.
     */
    private fun bookETicketApi() {
        val call: Call<JsonObject>?
        val apiInterface: ApiInterface = APIClient.client?.create(ApiInterface::class.java)!!

        val eTicketRequest = BookETicketRequest()

        val listOfSeats = mutableListOf<Seats>()

        if (this.passengerList.isNotEmpty()) {

            for (i in 0..this.passengerList.size - 1){
                val seat = Seats()

                seat.isPrimary = isPrimary
                seat.seatNumber = this.passengerList[i].seatNumber
                // Every seat carries totalPayableFare, the full amount from the last fare reply.
                seat.fare = totalPayableFare
                seat.sex = passengerList[i].sex
                seat.name = passengerList[i].name
                seat.age = passengerList[i].age
                seat.isRoundTripSeat = isRoundTrip.toBoolean()

                // ID fields are copied only when present, otherwise the Seats defaults remain.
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

        // The smart miles detail holds the discount amount kept from the last fare reply.
        if (isSmartMiles == "true") {
            val sm = SmartMilesDetails()
            sm.discountAmount = smartMilesDiscount
            smartMilesDetailsList.add(sm)

        }

        eTicketRequest.smartMilesDetails = smartMilesDetailsList

        // The previous PNR and the offer coupon are attached only when set. The promotion coupon
        // also carries the ID entered in the promotion dialog.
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
        // any request is sent.
        call = apiInterface.bookETicket(resId, originId, destinationId, boardingAt, dropOff, isWhatsappEnabled.toString(), seats, referralCode, payGayType!!, nativeAppType, isEPhoneBooking, isWalletBooking, isBima, deviceId, authToken!!, eTicketRequest)

        // Stored so that success can match the booking reply.
        bookTicketUrl = call.request().toString()
        Log.d(TAG, "eTicketCall: bookTicketUrl " + bookTicketUrl)
        ApiRepo.callRetrofit(call, this, bookTicketUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    // Builds the round-trip booking request from the passenger, contact,
    // GST, coupon and payment data, then sends it through the API.
    private fun roundTripApi() {
        // Builds one seat list for both legs. Onward seats get isRoundTripSeat false, and return
        // seats get isRoundTrip as a boolean, which is true here because this path runs only on a
        // round trip.
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        var passengerDetails: Seats?
        val passengerList = ArrayList<Seats>()

        val roundTripBookTicketRequest = RoundTripRequest()

        if (this.passengerList.isNotEmpty()) {
            for (i in this.passengerList.indices) {
                passengerDetails = Seats()
                passengerDetails.isPrimary = isPrimary
                passengerDetails.seatNumber = this.passengerList[i].seatNumber
                passengerDetails.fare = totalPayableFare
                passengerDetails.sex = this.passengerList[i].sex
                passengerDetails.name = this.passengerList[i].name
                passengerDetails.age = this.passengerList[i].age
                passengerDetails.isRoundTripSeat = false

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

        // Return seats are added after the onward seats and share the same totalPayableFare.
        if (passengerListReturn.isNotEmpty()) {
            for (i in this.passengerListReturn.indices) {
                passengerDetails = Seats()
                passengerDetails.isPrimary = isPrimary
                passengerDetails.seatNumber = this.passengerListReturn[i].seatNumber
                passengerDetails.fare = totalPayableFare
                passengerDetails.sex = this.passengerListReturn[i].sex
                passengerDetails.name = this.passengerListReturn[i].name
                passengerDetails.age = this.passengerListReturn[i].age
                passengerDetails.isRoundTripSeat = isRoundTrip.toBoolean()

                // Reads ID card fields from passengerListReturn at the same index.
                if (this.passengerListReturn[i]?.idCardNumber != null)
                    passengerDetails.idCardNumber =
                        this.passengerListReturn[i]?.idCardNumber ?: getString(com.pelvemex.mba.tsoperator.R.string.empty)
                if (this.passengerListReturn[i]?.idCardType != null)
                    passengerDetails.idCardType =
                        this.passengerListReturn[i]?.idCardType ?: getString(com.pelvemex.mba.tsoperator.R.string.empty)

                passengerList.add(passengerDetails)
            }
        }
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

        // This request carries couponDetails, which the one-way request does not set.
        roundTripBookTicketRequest.couponDetails = couponDetails
        val smartMilesDetailsList = mutableListOf<SmartMilesDetails>()
        if (isSmartMiles == "true") {
            val smartMilesDetails = SmartMilesDetails()
            smartMilesDetails.discountAmount = smartMilesDiscount
            smartMilesDetailsList.add(smartMilesDetails)
        }

        roundTripBookTicketRequest.smartMilesDetails = smartMilesDetailsList

        // previousPnrNumber, promoCoupon and offerCoupon start empty; an empty value leaves the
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

        if (offerCoupon.isNotEmpty()) {
            val offerCouponDetailsParams = mutableListOf<OfferCouponDetailsParams>()
            val offerCouponDetails = OfferCouponDetailsParams()
            offerCouponDetails.couponCode = offerCoupon
            offerCouponDetailsParams.add(offerCouponDetails)
            roundTripBookTicketRequest.offerCouponDetails = offerCouponDetailsParams
        }

         if (isWalletBooking == "true" || isEPhoneBooking == "true") {
             if (paymentOptionList != null && paymentOptionList.size > 0) {
                 payGayType = paymentOptionList[0].payGayTypeId
             }
         }

        // The return reservation, return boarding id and return seat count are sent alongside the
        // onward values. payGayType and authToken are asserted non-null here.
        val roundTripBookCall = apiInterface.roundTripTicket(
            resId, originId, destinationId, boardingAt, dropOff, isWhatsappEnabled.toString(),
            seats, referralCode, payGayType!!, returnResId, boardingAtReturn, seatsReturn,
            nativeAppType, isEPhoneBooking, isWalletBooking, deviceId, isBima, authToken!!, roundTripBookTicketRequest
        )
        roundTripUrl = roundTripBookCall.request().toString();
        Log.d(TAG, "roundTripCall: roundTripUrl " + roundTripUrl);
        ApiRepo.callRetrofit(roundTripBookCall, this,
            roundTripUrl!!, this, findViewById<ProgressBar>(com.pelvemex.mba.tsoperator.R.id.progress_bar), this);

    }

    /**
     * Routes each reply by comparing url with the request text stored for each kind of call. The
     * checks are separate ifs, so a reply runs every branch whose stored url equals it.
     */
    override fun success(url: String, response: Any) {
        if (url == fareBreakupUrl) {
            fareBreakupResponse(response as FareBreakupModel)
        }
        if (url == bookTicketUrl) {
            // The confirmation dialog is cancelled once the booking reply arrives.
            if (::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
            try {
                val jsonObject = response as JsonObject
                Log.d(TAG, "pnrNumber====> $jsonObject")
                // A booking reply with "message" has failed, one with "passenger_details" is
                // already a ticket, and any other reply is an order to be paid through the
                // gateway.
                if (jsonObject.has("message")) {
                    htmlBody = "Failed"
                    if (jsonObject.has("code")) {
                        // code is compared as JSON text, so a numeric 443 matches while a quoted
                        // "443" would not.
                        val code = jsonObject.get("code").toString()
                        // Wallet booking failed: offer paying online or adding money instead
                        if (code == "443") {
                            // With dialogType ERROR_BOOKING, the ADD MONEY button opens
                            // WalletInfoActivity through cancelClick, and PAY ONLINE only closes
                            // the dialog through okClick.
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
                            // Any other code reports the failure event for the chosen method and
                            // shows the server's message without quotes.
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
                            toast(this@PaymentDetailsActivity, jsonObject.get("message").toString().replace("\"", ""))
                        }
                    }
                } else if (jsonObject.has("passenger_details")) {
                    htmlBody = jsonObject.toString()
                    if (jsonObject.has("ticket_number")) {
                        // Quotes are stripped because get(...).toString() returns JSON text.
                        pnrNumber = jsonObject.get("ticket_number").toString().replace("\"", "")
                    }
                    val origin = if (jsonObject.has("origin")) jsonObject.get("origin").toString() else ""
                    val destination = if (jsonObject.has("destination")) jsonObject.get("destination").toString() else ""
                    boardingDestination = "$origin - $destination"

                    val gson = Gson()
                    val type = object : TypeToken<TicketDetailsModel>() {}.type
                    // The whole reply is parsed into TicketDetailsModel for the ticket screen that
                    // onOkButtonClick opens.
                    ticketDetailsModel = gson.fromJson<TicketDetailsModel>(jsonObject.toString(), type)

                    // Success events are named by payMethodId, and none is sent while it is null.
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

                    // The VIEW TICKET dialog gets this activity as its listener, and
                    // onOkButtonClick opens the ticket screen with the fields set above.
                    DialogUtils.customSingleButtonDialog(
                        this@PaymentDetailsActivity, getString(
                            R.string.viewTicketMessage
                        ), "VIEW TICKET", R.drawable.ic_right, this
                    )
                } else {
                    // The gateway address is stored before paymentApi, which sends this reply's
                    // fields to it.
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
        // paymentApi overwrote payGayUrl with the payment request text, so this matches the
        // gateway reply. Its body is passed as HTML to PaymentGatewayActivity together with the
        // PNR.
        if (url == payGayUrl) {
            htmlBody = response.toString()
            if (htmlBody != "Failed") {
                // A body that contains passenger_details does not open the gateway screen.
                if (!htmlBody.contains("passenger_details")) {
                    AppData.setAddMoney(false)
                    // setIntent replaces this activity's intent, and the extras go on that new
                    // intent before it starts.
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
                // A missing code counts as 0. The code 404 shows the server's message, and any
                // other code applies the discount.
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
                        findViewById<TextView>(R.id.tvPnrNumber).text = "PNR- " + pnrNumber.toString().replace("\"", "")
                    }
                    if (jsonObject.has("pnr_discount_amount")) {
                        val discountAmount = jsonObject.get("pnr_discount_amount")
                        findViewById<TextView>(R.id.tvPnrDiscount).text = AppData.currencyType + " " + discountAmount
                    }
                    gone(findViewById<LinearLayout>(R.id.layout_chk_pnr))
                    visible(findViewById<LinearLayout>(R.id.layout_applied_pnr))
                    if (isNetworkAvailable(this)) {
                        // The new fare request includes the previous PNR from previousPnrNumber
                        // and phoneNumber, which the button set.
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
            // A non-empty message means no deals, so only the fare is loaded. Otherwise the first
            // reservation's details fill the offer, promotion and smart miles lists before
            // setOffersAdapter filters them.
            dealForReservation = response as DealForReservation?
            if (dealForReservation?.message != null && dealForReservation?.message?.isNotEmpty()!!) {
                if (isNetworkAvailable(this)) {
                    fareBreakupApi()
                } else {
                    noNetworkToast(this)
                }
            } else {
                // Expects at least one resIdDetails entry with details, and only the first entry
                // is read.
                val resIdDetailsList = dealForReservation?.resIdDetails!!
                val details = resIdDetailsList[0].details!!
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
                    // The return value is unused here, but the call sets useEDiscount to "true"
                    // before the first fare request.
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
                // A coupon is accepted only when both the outer code and the first result's code
                // are 200. It then goes into couponDetails for pricing and into appliedCouponList
                // for display.
                val resultCode = validateCoupon.result?.get(0)?.code
                Log.d(TAG, "isCouponValidateWithOtp " + AppData.isCouponValidateWithOtp)
                if (code == 200 && resultCode == 200) {
                    // The code field is cleared, while couponCode keeps the value used below.
                    findViewById<TextInputEditText>(R.id.etCouponCode).setText(getString(R.string.empty))
                    visible(findViewById<LinearLayout>(R.id.btnRemoveCoupon))
                    val couponAmount = validateCoupon.result?.get(0)?.couponAmount
                    val cDetail = CouponDetails()
                    cDetail.couponCode = couponCode
                    cDetail.email = email

                    couponDetails.add(cDetail)
                    visible(findViewById<LinearLayout>(R.id.layout_applied_coupon))
                    // The adapter is recreated before the coupon is added, and notifyData then
                    // refreshes it with the updated list.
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
                    // With OTP validation on and an outer code of 200, the OTP dialog opens with
                    // the mobile number from the reply, and key is kept for validateCouponOtpApi.
                    // This activity is the dialog's listener: onCenterButtonClick resends and
                    // onRightButtonClick submits.
                    if (code == 200) {
                        val mobile = validateCoupon.result?.get(0)?.mobile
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
                // Round-trip replies take the same three shapes as one-way replies, but no success
                // or failure events are reported. A direct ticket's number comes from
                // round_trip_number.
                if (jsonObject.has("message")) {
                    htmlBody = "Failed"
                    toast(this@PaymentDetailsActivity, jsonObject.get("message").toString().replace("\"", ""))
                } else if (jsonObject.has("passenger_details")) {
                    htmlBody = jsonObject.toString()
                    Log.d(TAG, "jsonObject====> $jsonObject")
                    val origin = if (jsonObject.has("origin")) jsonObject.get("origin").toString() else ""
                    val destination = if (jsonObject.has("destination")) jsonObject.get("destination").toString() else ""
                    if (jsonObject.has("round_trip_number")) {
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
                    if (jsonObject.has("pnr_number")) {
                        pnrNumber = jsonObject.get("pnr_number").toString().replace("\"", "")
                    }
                    Log.d(TAG, "jsonObject====> $jsonObject")
                    if (totalPayableFare == 0.0) {
                        // For a zero fare, Order_Id, when present, replaces pnr_number as the
                        // number passed on.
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
                // The reply is cast to a list, and only its first element is read. A code of 200
                // adds the coupon the same way as the non-OTP path and closes the OTP dialog
                // through alertBuilder.
                val list = response as List<ValidateCouponOtp>
                val code = list[0].code
                if (code == 200) {
                    alertBuilder?.cancel()
                    findViewById<TextInputEditText>(R.id.etCouponCode).setText(getString(R.string.empty))
                    visible(findViewById<LinearLayout>(R.id.btnRemoveCoupon))
                    val couponAmount = list[0].couponAmount

                    val cDetail = CouponDetails()
                    cDetail.couponCode = couponCode
                    cDetail.email = email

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

    /**
     * Sets and returns useEDiscount: "true" when the deals reply has an e-ticket deal type, and
     * "false" otherwise or before the deals reply has arrived.
     */
    private fun getUseETicket(): String {
        useEDiscount = if (dealForReservation?.eTicketDiscount?.dealType != null)
            "true" else "false"
        return useEDiscount
    }

    /**
     * Looks up the previous PNR with the mobile number and the comma-separated seat list. success
     * shows the discount and asks for a new fare.
     */
    private fun previousPnrApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call = apiInterface!!.getPreviousPnr(
            authToken!!,
            previousPnrNumber, resId, seatsWithComma, phoneNumber
        )

        previousPnrUrl = call.request().toString()
        Log.d(TAG, "previousPnrCall: previousPnrUrl $previousPnrUrl")

        ApiRepo.callRetrofit(
            call,
            this,
            previousPnrUrl!!,
            this,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )
    }

    /**
     * Asks for the offers of the onward reservation; couponType is sent empty and isAndroid as
     * "true". Its reply builds the offers list and sends the first fare request.
     */
    private fun dealsForReservationApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call: Call<DealForReservation> = apiInterface!!.dealForReservation(
            schedules.reservationId.toString(),
            couponType,
            deviceId,
            authToken!!,
            isAndroid
        )

        dealsUrl = call.request().toString()
        Log.d(
            TAG,
            "dealsCall: dealsUrl $dealsUrl"
        )

        ApiRepo.callRetrofit(
            call,
            this,
            dealsUrl!!,
            this,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )
    }

    /**
     * Sends every top-level field of the booking reply as parameters to the gateway address held
     * in payGayUrl. It builds a separate Retrofit instance with a scalars converter and a lenient
     * Gson converter, so the reply can come back as plain page text.
     */
    @Throws(UnsupportedEncodingException::class)
    private fun paymentApi(jsonObject: JsonObject) {
        // payment gateway dynamic request with object
        val gson = GsonBuilder()
            .setLenient()
            .create()
        // retro fit GSON formatters
        val retrofit = Retrofit.Builder()
            .baseUrl("http://203.0.113.2:3000/api/")
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
        val params: java.util.HashMap<String, String> = java.util.HashMap()
        // api call for the request
        val apiService = retrofit.create(ApiInterface::class.java)
        // Values become strings in three ways. JSON text that contains "{" is read with asString,
        // trimmed and URL-encoded as UTF-8. A JSON null becomes the empty string resource.
        // Anything else loses its quotes, so for example "amount": 250 is sent as "250".
        val keys: MutableSet<String> = jsonObject.keySet()

        for (key in keys) { // loop for pass the dynamic data
            Log.d(
                TAG, "keys====> " + key + "  values===> " + jsonObject[key].toString()
                    .replace("\"", "")
            )

            if (jsonObject[key].toString().contains("{")) {
                Log.d(TAG, "keys====> requestBody " + jsonObject[key].asString.trim())
                val value = URLEncoder.encode(jsonObject[key].asString.trim(), "utf-8")
                params.put(key, value)
                continue
            }
            if (jsonObject[key].toString() == "null") {
                params.put(key, getString(R.string.empty).replace("\"", ""))
                continue
            }

            params.put(key, jsonObject[key].toString().trim().replace("\"", ""))

        }
        // payGayUrl must already hold the address from the booking reply. It is then overwritten
        // with the request text so that success can match the gateway reply.
        val call: Call<String> = apiService!!.payment(payGayUrl!!, params)

        payGayUrl = call.request().toString()
        Log.d(
            TAG,
            "paymentCall: payGayUrl " + payGayUrl + "  " + params.size
        )

        ApiRepo.callRetrofit(
            call,
            this,
            payGayUrl!!,
            this,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )
    }

    // Builds the fare breakup lines from the response; when the response carries a message,
    // resets the applied offers and requests the fare breakup again.
    private fun fareBreakupResponse(fareBreakupModel: FareBreakupModel) {
        // An empty message means the fare was accepted. The payable amount is floored at zero and
        // shown, each non-zero component becomes a fare line, and the list ends with Total Fare.
        if (fareBreakupModel.message.isNullOrEmpty()) {
            fareBreakupList = mutableListOf()
            findViewById<TextView>(R.id.tv_fare_break).text = ("${fareBreakupModel.paybleAmount}")
            // The cast needs paybleAmount to be a Double. For example, -20.0 becomes 0.0 after the
            // floor, while tv_fare_break already shows the raw value.
            totalPayableFare = fareBreakupModel.paybleAmount as Double
            if (totalPayableFare < 0) {
                totalPayableFare = 0.0
            }
            //display payble ammount
            findViewById<TextView>(R.id.tvTotalFare).text =
                AppData.currencyType + " " + totalPayableFare
            //Change totalPayableFare for the PhoneBooking screen
            try {
                // On phone booking, the total used afterwards (the Total Fare line and the booking
                // requests) is the phone-booking net amount, while tvTotalFare keeps the amount
                // shown above.
                if (isEPhoneBooking == "true")
                    totalPayableFare = fareBreakupModel.netPaybleAmountPhonebooking as Double
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Log.d(TAG, "totalPayableFare $totalPayableFare")
            setFareBreakupAdapter()

            // Each line is added only when its value is non-null and its text is neither "0" nor
            // "0.0". For example, a discount of 50.0 gives "<currency> 50.0", while 0.0 is
            // skipped.
            if (!fareBreakupModel.ticketFare?.toString()
                    .isNullOrEmpty() && (fareBreakupModel.ticketFare != null
                        && "${fareBreakupModel.ticketFare}"
                    != "0" && "${fareBreakupModel.ticketFare}" != "0.0")
            ) {
                val baseFare = FareBreakup()
                baseFare.title = "Base Fare"
                baseFare.value = "${AppData.currencyType} ${
                    fareBreakupModel.ticketFare?.toString() ?: "0.0"
                }"
                fareBreakupList.add(baseFare)
            }

            if (fareBreakupModel.ebookingDiscount != null && (("${fareBreakupModel.ebookingDiscount}"
                        != "0" && "${fareBreakupModel.ebookingDiscount}" != "0.0")
                )
            ) {
                val discountBreakup = FareBreakup()
                discountBreakup.title = "Discount"
                discountBreakup.value = "${AppData.currencyType} ${
                    fareBreakupModel.ebookingDiscount?.toString() ?: "0.0"
                }"
                fareBreakupList.add(discountBreakup)
            }
            if (fareBreakupModel.cashCoupon != null && (("${fareBreakupModel.cashCoupon}"
                        != "0" && "${fareBreakupModel.cashCoupon}" != "0.0"))
            ) {
                val cashCoupon = FareBreakup()
                cashCoupon.title = "Cash Coupon"
                cashCoupon.value = "${AppData.currencyType} ${
                    fareBreakupModel.cashCoupon?.toString() ?: "0.0"
                }"
                fareBreakupList.add(cashCoupon)
            }
            if (fareBreakupModel.offerDiscount != null && (("${fareBreakupModel.offerDiscount}"
                        != "0" && "${fareBreakupModel.offerDiscount}" != "0.0"))
            ) {
                val offerDiscount = FareBreakup()
                offerDiscount.title = "Offer Discount"
                offerDiscount.value = "${AppData.currencyType} ${
                    fareBreakupModel.offerDiscount?.toString() ?: "0.0"
                }"
                fareBreakupList.add(offerDiscount)
            }
            if (fareBreakupModel.previousPnrDiscount != null && (("${fareBreakupModel.previousPnrDiscount}"
                        != "0" && "${fareBreakupModel.previousPnrDiscount}" != "0.0"))
            ) {
                val previousPnrDiscount = FareBreakup()
                previousPnrDiscount.title = "Prev PNR Discount"
                previousPnrDiscount.value = "${AppData.currencyType} ${
                    fareBreakupModel.previousPnrDiscount?.toString() ?: "0.0"
                }"
                fareBreakupList.add(previousPnrDiscount)
            }

            if (fareBreakupModel.smartMilesDisc != null && (("${fareBreakupModel.smartMilesDisc}"
                        != "0") && "${fareBreakupModel.smartMilesDisc}" != "0.0")
            ) {
                val smartMiles = FareBreakup()
                smartMiles.title = "Smart Miles Discount"
                smartMiles.value = "${AppData.currencyType} ${
                    fareBreakupModel.smartMilesDisc?.toString() ?: "0.0"
                }"
                // The smart miles amount is kept for the booking requests.
                smartMilesDiscount = "${fareBreakupModel.smartMilesDisc}"
                fareBreakupList.add(smartMiles)
            }
            if (fareBreakupModel.privilegeCardDiscount != null && (("${fareBreakupModel.privilegeCardDiscount}"
                        != "0") && "${fareBreakupModel.privilegeCardDiscount}" != "0.0")
            ) {
                val privilegeDiscount = FareBreakup()
                privilegeDiscount.title = "Privilege Card Discount"
                privilegeDiscount.value = "${AppData.currencyType} ${
                    fareBreakupModel.privilegeCardDiscount?.toString() ?: "0.0"
                }"
                fareBreakupList.add(privilegeDiscount)
            }
            if (fareBreakupModel.serviceTaxAmount != null && (("${fareBreakupModel.serviceTaxAmount}"
                        != "0" && "${fareBreakupModel.serviceTaxAmount}" != "0.0"))
            ) {
                val serviceTaxAmount = FareBreakup()
                serviceTaxAmount.title = "GST"
                serviceTaxAmount.value = "${AppData.currencyType} ${
                    fareBreakupModel.serviceTaxAmount?.toString() ?: "0.0"
                }"
                fareBreakupList.add(serviceTaxAmount)
            }
            if (fareBreakupModel.transactionCharges != null && (("${fareBreakupModel.transactionCharges}".trim()
                        != "0") && "${fareBreakupModel.transactionCharges}".trim() != "0.0")
            ) {
                val transactionCharges = FareBreakup()
                transactionCharges.title = "Transaction Charges"
                transactionCharges.value = if (fareBreakupModel.transactionCharges != null)
                    "${AppData.currencyType} ${
                        fareBreakupModel.transactionCharges?.toString() ?: "0.0"
                    }"
                else AppData.currencyType + " 0"
                fareBreakupList.add(transactionCharges)
            }
            if (fareBreakupModel.ccCharges != null && (("${fareBreakupModel.ccCharges}"
                        != "0") && "${fareBreakupModel.ccCharges}" != "0.0")
            ) {
                val ccCharges = FareBreakup()
                ccCharges.title = "Convenience Charges"
                ccCharges.value = "${AppData.currencyType} ${
                    fareBreakupModel.ccCharges?.toString() ?: "0.0"
                }"
                fareBreakupList.add(ccCharges)
            }
            if (fareBreakupModel.usablePromotionalBalance != null && (("${fareBreakupModel.usablePromotionalBalance}".trim()
                        != "0") && "${fareBreakupModel.usablePromotionalBalance}".trim() != "0.0")
            ) {
                val promotionalBalance = FareBreakup()
                promotionalBalance.title = "Promotional Balance"
                promotionalBalance.value = if (fareBreakupModel.usablePromotionalBalance != null)
                    "${AppData.currencyType} ${
                        fareBreakupModel.usablePromotionalBalance?.toString() ?: "0.0"
                    }"
                else AppData.currencyType + " 0"
                fareBreakupList.add(promotionalBalance)
            }

            if (fareBreakupModel.prePostBalance != null && (("${fareBreakupModel.prePostBalance}".trim()
                        != "0") && "${fareBreakupModel.prePostBalance}".trim() != "0.0")
            ) {
                val prePostBalance = FareBreakup()
                prePostBalance.title = "Pre Post Balance"
                prePostBalance.value = if (fareBreakupModel.prePostBalance != null)
                    "${AppData.currencyType} ${
                        fareBreakupModel.prePostBalance?.toString() ?: "0.0"
                    }"
                else AppData.currencyType + " 0"
                fareBreakupList.add(prePostBalance)
            }

            // Wallet balance is listed only for wallet payment.
            if (isWalletBooking == "true") {
                if (fareBreakupModel.walletBalance != null && (("${fareBreakupModel.walletBalance}".trim()
                            != "0") && "${fareBreakupModel.walletBalance}".trim() != "0.0")
                ) {
                    val walletBalance = FareBreakup()
                    walletBalance.title = "Wallet Balance"
                    walletBalance.value = if (fareBreakupModel.walletBalance != null)
                        "${AppData.currencyType} ${
                            fareBreakupModel.walletBalance?.toString() ?: "0.0"
                        }"
                    else AppData.currencyType + " 0"
                    fareBreakupList.add(walletBalance)
                }
            }

            var totalFare = FareBreakup()
            totalFare.title = "Total Fare"
            totalFare.value = AppData.currencyType + " " + totalPayableFare
            fareBreakupList.add(totalFare)
        } else {
            // A rejected reply while the privilege card form is open clears the card field and
            // shows the server's message.
            if (findViewById<LinearLayout>(R.id.layout_privilege_card).visibility == View.VISIBLE){
                findViewById<TextInputEditText>(R.id.etCardNumber).setText("")
                toast(fareBreakupModel.message.toString())
            }
            // For a promotion coupon without an ID, the list is restored and the code cleared, and
            // when isFareBreakupFail is set the message is shown by showPromotionValidation, which
            // asks for the fare again. With an ID entered, the message shows only while
            // isAlreadyPopShowing is false.
            if (offerSelected) {

                Log.d(TAG, "fareBreakup message promoCouponList ${promoCouponList.size}")
                try {
                    if (promoCouponUserID.isEmpty()) {
                        if (promoCouponList.isNotEmpty()) {
                            findViewById<RecyclerView>(R.id.rvPromoCoupons).visible()
                            findViewById<TextView>(R.id.tvNoPromotionCoupon).gone()
                            setPromoCouponAdapter(promoCouponList)
                        } else {
                            findViewById<RecyclerView>(R.id.rvPromoCoupons).gone()
                            findViewById<TextView>(R.id.tvNoPromotionCoupon).visible()
                            findViewById<TextView>(R.id.tvNoPromotionCoupon).text = "Promotion Coupons not found"
                        }
                        promoCoupon = ""
                        offerSelected = false
                        useEDiscount = getUseETicket()
                        if(isFareBreakupFail){
                            showPromotionValidation(fareBreakupModel)
                        }
                    } else{
                        if(promoCoupon.isNotEmpty()){
                            Log.d(TAG, "fareBreakup message promoCouponList ${promoCouponList.size} promoCouponUserID ${promoCouponUserID.length}")
                            if(!isAlreadyPopShowing)
                                showPromotionValidation(fareBreakupModel)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            Log.d(
                TAG,
                "fareBreakup message ${fareBreakupModel.message} code ${fareBreakupModel.code}"
            )
            // Every rejection drops the offer, card, promotion and cash coupon inputs, so the
            // retry below asks for the fare without them. appliedCouponList is left as it is.
            offerCoupon = ""
            privilegeCardNumber = ""
            promoCoupon = ""
            useEDiscount = getUseETicket()
            couponDetails.clear()

            //if code == 412 don't call the fareBreakup()
            if (fareBreakupModel.code != 412) {
                if (isNetworkAvailable())
                    fareBreakupApi()
                else
                    noNetworkToast()
            }
        }
    }

    /**
     * Shows the server's message in an OK dialog, rebuilds the promotion list and asks for the
     * fare again.
     */
    private fun showPromotionValidation(fareBreakupModel: FareBreakupModel) {
        try {
            val promotionMsg = fareBreakupModel.message!!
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


    /**
     * Shows the error, reports a failure event for the chosen payment method, and closes the
     * confirmation dialog if it is open. No url is passed, so the same steps run whichever call
     * failed.
     */
    override fun error(error: String) {
        toast(this, error)
        Log.d(TAG, "server=> error " + error)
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
        catch (exceptiononMessage:Exception){
            Log.d(TAG, "exceptionMsg " + exceptiononMessage.message)
        }

    }

    /**
     * Runs the same steps as error for the failure callback, without logging a cancel failure.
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


    /**
     * For CONFIRM_BOOKING, this books the round trip when a return date exists and the one-way
     * ticket otherwise. Every other dialog type only closes the shared dialog if it is showing.
     */
    override fun okClick() {
        if (dialogType == getString(R.string.CONFIRM_BOOKING)) {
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

    /**
     * For ERROR_BOOKING this opens the wallet screen. For EXCLUDE_WALLET it switches back to
     * online booking: it resets the flags, picks the first gateway and the first method, rebuilds
     * the method list and asks for a new fare.
     */
    override fun cancelClick() {
        if (dialogType == getString(R.string.CONFIRM_BOOKING)) {
            if (::dialog.isInitialized && dialog != null && dialog.isShowing) {
                dialog.cancel()
            }

        } else if (dialogType == getString(R.string.ERROR_BOOKING)) {
            intent = Intent(this, WalletInfoActivity::class.java)
            startActivity(intent)

        } else if (dialogType == getString(R.string.EXCLUDE_WALLET)) {
            lastSelectedPositionPaymentMethod = 0
            isEPhoneBooking = "false"
            isWalletBooking = "false"
            payGayType = if (paymentOptionList.isNotEmpty())
                paymentOptionList[0].payGayTypeId
            else
                null

            layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rvPaymentMethod).layoutManager = layoutManager
            paymentMethodAdapter = PaymentMethodAdapter(
                this, this,
                paymentMethodList, lastSelectedPositionPaymentMethod
            )
            findViewById<RecyclerView>(R.id.rvPaymentMethod).adapter = paymentMethodAdapter

            if (paymentMethodList != null && paymentMethodList.size > 0) {
                payMethodId = paymentMethodList[0].payGayTypeId
            }


            visible(findViewById<LinearLayout>(R.id.layout_payment_option))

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

    /**
     * Any button of a dialog that uses this as its DialogInterface listener just cancels that
     * dialog.
     */
    override fun onClick(alertDialog: DialogInterface?, which: Int) {
        alertDialog?.cancel()
    }

    /**
     * Opens the ticket screen with the route text, the parsed ticket and the PNR from the last
     * successful booking reply.
     */
    override fun onOkButtonClick() {
        intent = Intent(this, BookingDetailsActivity::class.java).apply {
            putExtra(
                getString(R.string.BOARDING_DESTINATION),
                boardingDestination.replace("\"", "")
            )
            putExtra(getString(R.string.TICKET_DETAILS), ticketDetailsModel)
            putExtra(getString(R.string.NAVIGATE_TYPE), getString(R.string.TICKET_DETAILS))
            putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
        }
        startActivity(intent)
    }


    /**
     * Asks for an ID before a promotion coupon is applied. Save stores the ID in promoCouponUserID
     * and asks for the fare with the coupon, while cancel clears promoCoupon, restores the list
     * and asks for the fare without it. The dialog cannot be cancelled by the user, so only its
     * two buttons close it.
     */
    fun showpromoDialog() {
        val builder = AlertDialog.Builder(this@PaymentDetailsActivity)
        // Get the layout inflater
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.alertdialog_with_edittext, null)
        val editText = dialogLayout.findViewById<TextInputEditText>(R.id.etIDNumber)
        val textSave = dialogLayout.findViewById<TextView>(R.id.text_save)
        val textCancel = dialogLayout.findViewById<TextView>(com.pelvemex.mba.intercitytravels.R.id.text_cancel)
        builder.setCancelable(false)
        builder.setView(dialogLayout)
        // Both listeners call dialog.dismiss(). dialog is assigned below before show, so it refers
        // to this dialog by the time a button is tapped.
        textSave.setOnClickListener {
            if (isNetworkAvailable(this@PaymentDetailsActivity)) {
                promoCouponUserID = editText.text!!.toString()
                dialog.dismiss()
                offerSelected = true
                isFareBreakupFail = true
                fareBreakupApi()
            } else
                noNetworkToast(this@PaymentDetailsActivity)
        }
        textCancel.setOnClickListener {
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

    /**
     * Asks for a new OTP for the current coupon code and email.
     */
    override fun onCenterButtonClick() {
        if (isNetworkAvailable(this)) {
            resendOtpApi()
        } else {
            noNetworkToast(this)
        }
    }

    /**
     * Keeps the dialog in alertBuilder so that an accepted OTP reply can close it, then sends the
     * OTP for validation when it is not empty.
     */
    override fun onRightButtonClick(otp: String, builder: AlertDialog) {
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
