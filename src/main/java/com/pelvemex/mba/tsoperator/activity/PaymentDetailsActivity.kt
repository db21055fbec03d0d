package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.intercitytravels.R
import com.pelvemex.mba.tsoperator.adapter.AppliedCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.FareBreakupAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferTypeAdapter
import com.pelvemex.mba.tsoperator.adapter.PassengerDetailsAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentMethodAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentOptionsAdapter
import com.pelvemex.mba.tsoperator.adapter.PromoCouponAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.DealForReservation
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.SmartMile
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast

/**
 * Screen host for payment details; it implements click, API, alert and dialog listener interfaces
 * itself, so the activity is the callback target for its adapters, network calls and dialogs.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener,
    AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener,
    DialogMultiButtonListener {

    private var layoutManager: RecyclerView.LayoutManager? = null
    private var offerCouponList: MutableList<OfferCoupon> = mutableListOf()
    private var paymentOptionsAdapter: PaymentOptionsAdapter? = null
    private var paymentMethodAdapter: PaymentMethodAdapter? = null
    private var offerCouponAdapter: OfferCouponAdapter? = null
    private var passengerDetailsAdapter: PassengerDetailsAdapter? = null
    private var appliedCouponAdapter: AppliedCouponAdapter? = null
    private var offerTypeAdapter: OfferTypeAdapter? = null
    private var promoCouponAdapter: PromoCouponAdapter? = null
    private var offerTypeList: List<OffersDropdown>? = null
    private var fareBreakupAdapter: FareBreakupAdapter? = null
    private var isFareBreakupFail = false
    private val TAG = PaymentDetailsActivity::class.java.simpleName
    private var payGayType: String? = null
    private var payMethodId: String? = null
    private var gstId = ""
    private var gstName = ""
    private var schedules: Result? = null
    private var schedulesReturn: Result? = null
    private var boardingPoint: Stage? = null
    private var boardingPointReturn: Stage? = null
    private var dropOffPoint: Stage? = null
    private var dropOffPointReturn: Stage? = null
    private var passengerList: List<Seats> = ArrayList()
    private var passengerListReturn: List<Seats> = ArrayList()
    private var fareBreakupList: MutableList<FareBreakup>? = null
    private var appliedCouponList: List<AppliedCoupon> = ArrayList()
    private var seatDetails: SeatDetails = SeatDetails()
    private var contactDetails: Contacts = Contacts()
    private var originId = ""
    private var destinationId = ""
    private var resId = ""
    private var boardingAt = "";
    private var boardingAtReturn = "";
    private var dropOff = ""
    private var dropOffReturn = ""
    private var seatNumber: String? = null

    private var seats = "";
    private var seatsReturn = "";
    /**
     * These string flags hold "true" or "false" text rather than Boolean values, and they keep
     * that text form.
     */
    private var nativeAppType: String = "10"
    private var isMobileApp: String = "true"
    private var isRoundTrip: String = "false"
    private var isSmartMiles: String = "false"
    private var returnResId: String = ""
    private var deviceId: String = ""
    private var referralCode: String = ""
    private var isEPhoneBooking: String = "false"
    private var isWalletBooking: String = "false"
    private var bookTicketUrl: String? = null
    private var dealsUrl: String? = null
    private var roundTripUrl: String? = null
    private var payGayUrl: String? = null
    private var couponUrl: String? = null
    private var couponOtpUrl: String? = null
    private var resendOtpUrl: String? = null
    private var previousPnrUrl: String? = null
    private var fareBreakupUrl: String? = null
    private var authToken: String = ""
    private var isAlreadyApplied = false
    /**
     * The total fare is kept as text starting at "0.0", and the payable amount is a separate
     * Double starting at 0.0.
     */
    private var totalFare = "0.0"
    /**
     * Declared lateinit, so any read before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dialog: AlertDialog
    /**
     * A value of -1 in these position fields means no row has been selected yet in the matching
     * list.
     */
    private var offerLastSelectedPosition = -1
    private var lastSelectedPositionOffers = -1
    private var lastSelectedPositionPaymentMethod = -1
    private var lastPositionOfferType = -1
    private var alertDialog: AlertDialog? = null
    private var alertBuilder: AlertDialog? = null
    private var paymentOptionList: MutableList<PayGayType>? = null
    private var paymentMethodList: MutableList<PayGayType>? = null
    private var totalPayableFare = 0.0
    private var offerSelected = false
    private var isBima = "false"
    private var taxStatus = ""
    private var boardingDestination = ""
    private var dealForReservation = DealForReservation()
    private var returnDate = ""
    private var journeyDate = ""
    private var journeyDateReturn = ""
    private var isRoundTripForOffer = "false"
    private var isAllTrip = "false"
    private var excludeWallet = "false"
    private var smartMilesDiscount = ""
    private var isWhatsappEnabled: Boolean = false

    /**
     * These vals are fixed at declaration: the primary flag is always true, and the ID card fields
     * and coupon type are always empty.
     */
    private val isPrimary: Boolean = true
    private val idCardType: String = ""
    private val idCardNumber: String = ""
    private var htmlBody: String = ""
    private var pnrNumber: String = ""
    private var phoneNumber: String = ""
    private var previousPnrNumber: String = ""
    private var seatsWithComma: String = ""
    private val couponType: String = ""
    private val isAndroid: String = "true"
    private var offerCoupon: String = ""
    private var promoCoupon: String = ""
    private var promoCouponUserID: String = ""
    private var selectedOfferType: String = ""
    private var couponCode: String = ""
    private var otp: String = ""
    private var key: String = ""
    private var email: String = ""
    /**
     * Response format defaults to json.
     */
    private var responseFormat: String = "json"
    private var privilegeCardNumber: String = ""
    private var useEDiscount: String = "false"
    private var offersList: MutableList<OfferCoupon>? = null
    private var promoCouponList: List<PromotionCoupon> = ArrayList()
    private var smartMilesList: List<SmartMile> = ArrayList()
    private var isAlreadyPopShowing = false
    private var ticketDetailsModel = TicketDetailsModel()
    private var dialogType = ""
    private var couponDetails: List<CouponDetails> = ArrayList()
    private var source = ""
    private var destination = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.pelvemex.mba.tsoperator.R.layout.activity_payment_details)
        // This global flag is set before init so that anything reading it while the screen is
        // built sees the first option as selected.
        AppData.selectFirstOption = true
        init()
        // Theme colors are applied after init, once the content view is inflated, because
        // setColorTheme looks up views by id.
        setColorTheme()
        updateFirebase("paymentpage", "paymentPage", this);
        // The deals request is sent only when a network is available; otherwise a toast is shown
        // and nothing is retried from here.
        if (isNetworkAvailable(this)) {
            dealsForReservationApi()
        } else {
            noNetworkToast(this)
        }
    }

    fun setColorTheme() {
        val appColorCodes = ModelPreferencesManager.getAppColorResponse()
        // Without a saved color response the whole method does nothing, and every view keeps the
        // colors from its layout.
        if (appColorCodes != null) {
            var mTextColor: String
            var mIconsAndButtonsColor: String
            var mNavBgColor: String
            var mNavIconColor: String

            var appColorCodeForNavigation: String

            // Each findViewById here is typed as non-null, so a missing id in the inflated layout
            // fails at this call with a null-pointer error rather than skipping that view.
            val toolbar: Toolbar = findViewById(R.id.toolbar)
            mNavBgColor = appColorCodes.navBgColor
            mNavIconColor = appColorCodes.textTitleColor

            // The third argument picks how changeColorCode applies the colors; this method passes
            // 3 for the toolbar, 0 for text views, 4 for the continue layout, 7 for the image and
            // 11 for buttons.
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
            // Unlike the other buttons, the validate-card button passes the two colors in swapped
            // order: the title color goes first and the icons-and-buttons color goes second.
            mIconsAndButtonsColor = appColorCodes.textTitleColor
            val btValidatePrivilegeCard: Button = findViewById(com.pelvemex.mba.tsoperator.R.id.btnValidateCard)
            changeColorCode(mIconsAndButtonsColor, btValidatePrivilegeCard, 11, appColorCodes.iconsAndButtonsColor)


            mTextColor = appColorCodes.textFieldPlaceholderColor
            val tvBack: TextView = findViewById(com.pelvemex.mba.tsoperator.R.id.tv_back)
            changeColorCode(mTextColor, tvBack, 0, appColorCodes.textFieldPlaceholderColor)
            //navigation icon
            appColorCodeForNavigation = appColorCodes.textFieldPlaceholderColor
            // Color.parseColor throws IllegalArgumentException when the stored placeholder color
            // is not a valid color string, so a malformed value from the saved theme crashes this
            // screen during onCreate.
            val color = Color.parseColor(appColorCodeForNavigation)
            val drawable: ImageView = findViewById(com.pelvemex.mba.tsoperator.R.id.toolbar_image_back)
            // SRC_IN keeps the back icon's shape and replaces its pixels with the theme color, so
            // the icon's own tint is discarded.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

}
