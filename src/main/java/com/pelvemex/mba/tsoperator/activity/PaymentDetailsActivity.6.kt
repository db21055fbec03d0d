package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.AppliedCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferTypeAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentMethodAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentOptionsAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.SmartMile
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import kotlinx.android.synthetic.main.activity_payment_details.*

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener,
    DialogButtonListener, DialogMultiButtonListener {

    private val TAG = PaymentDetailsActivity::class.simpleName

    private lateinit var paymentMethodList: List<PayGayType>
    private lateinit var paymentOptionList: List<PayGayType>
    private var payGayType: String? = null
    private var payMethodId: String? = null

    private var appliedCouponList: MutableList<AppliedCoupon> = arrayListOf()
    private lateinit var appliedCouponAdapter: AppliedCouponAdapter
    private var isEPhoneBooking: String? = null
    private var isWalletBooking: String? = null
    private var isFareBreakupFail = false
    private var isAlreadyPopShowing = false
    private var isSmartMiles: String? = null

    private var offerLastSelectedPosition = 0

    private var lastSelectedPositionOffers: Int = 0
    private lateinit var offerTypeList: List<OffersDropdown>
    private var phoneNumber: String? = null
    private var previousPnrNumber: String? = null
    private var offerCoupon: String? = null
    private var promoCoupon: String? = null  /* For Promo Coupon */
    private var selectedOfferType: String? = null
    private var offerSelected = false
    private var useEDiscount: String? = null
    private var alertDialog: android.app.AlertDialog? = null
    private var offerCouponList: List<OfferCoupon> = arrayListOf()
    private var promoCouponList: List<PromotionCoupon> = arrayListOf()
    private var smartMilesList: List<SmartMile> = arrayListOf()
    private var returnDate: String = ""
    private var isRoundTripForOffer: String? = null
    private var isAllTrip: String? = null
    private var excludeWallet: String? = null
    private var dialogType: String? = null
    private var couponDetails: MutableList<CouponDetails> = arrayListOf()




    /*handles list item clicks*/
    override fun onClick(view: View, position: Int) {
        // Every adapter in this screen reports clicks through this one callback, so the branch is
        // chosen by the view's tag rather than by which list was clicked.
        if (view.tag == PaymentOptionsAdapter.TAG) {    //call when click on payment options
            // Choosing a different payment option drops any coupon details gathered so far, so the
            // next fare breakup request is built without them.
            couponDetails.clear()
            payGayType = paymentOptionList[position].payGayTypeId
        } else if (view.tag == PaymentMethodAdapter.TAG) {  //call when click on payment methods
            // Once the user picks a method by hand, the first option is no longer auto-selected.
            AppData.setSelectFirstOption(false)
            payMethodId = paymentMethodList[position].payGayTypeId
            when {
                // Method "1" is the online path. It is the only branch that shows the payment
                // options layout and resets the wallet and e-phone flags to "false".
                payMethodId == "1" -> {
                    isAlreadyPopShowing = false
                    isEPhoneBooking = "false"
                    isWalletBooking = "false"

                    // This defaults to the first payment option so a gateway type is always set.
                    // If the option list is empty the type stays null rather than failing on index
                    // 0.
                    if (paymentOptionList.isNotEmpty()) {
                        payGayType = paymentOptionList[0].payGayTypeId
                    } else {
                        payGayType = null
                    }

                    // The dialog is skipped while the activity is finishing, because showing a
                    // dialog on a window that is closing can throw.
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

                // Method "2" sets both isEPhoneBooking and isWalletBooking to "true". The else
                // branch below differs only in leaving isEPhoneBooking "false".
                payMethodId == "2" -> {
                    // excludeWallet comes from the last applied promotion coupon. The warning is
                    // only raised while the promotion coupon section is visible, so a stale flag
                    // does not warn when another offer type is showing.
                    if (excludeWallet == "true" ) {
                        val couponLayoutPromo =
                            findViewById<LinearLayout>(R.id.layout_promotion_coupon)
                        if (couponLayoutPromo.visibility == View.VISIBLE) {
                            // dialogType is stored so the shared dialog callbacks can tell this
                            // exclude-wallet prompt apart from other dialogs.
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
                    // Wallet paths send an empty gateway type, not null, and hide the options
                    // layout.
                    payGayType = ""
                    isAlreadyPopShowing = true
                    isFareBreakupFail = false
                }

                /*call when click on others*/
                else -> {
                    // This is the same exclude-wallet check as for method "2", applied to every
                    // other method id.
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

            // Every payment method change re-requests the fare breakup, since the wallet and
            // e-phone flags change the request.
            if (isNetworkAvailable(this)) {
                fareBreakupApi()
            } else
                noNetworkToast(this)
        } else if (view.tag == OfferTypeAdapter.TAG) { //call when click on offers
            Log.d(TAG, "position=> " + offerTypeList[position].name)
            // Picking any offer type reveals the clear control.
            offer_clear.visible()
            // This matches on the display name from the offers dropdown, so these literals must
            // match the server names exactly. Every branch first resets the same five offer fields
            // so that only one offer kind is active at a time.
            when (offerTypeList[position].name) {
                "Quote your previous PNR" -> { //call when click on quote your previous pnr
                    /* Reset Previous Coupons */
                    isSmartMiles = "false"
                    offerCoupon = ""
                    previousPnrNumber = ""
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
                    // The chosen type is remembered because the apply and remove handlers below
                    // branch on it.
                    selectedOfferType = offerTypeList[position].name!!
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
                    // When the list is empty, a message replaces the list rather than leaving an
                    // empty recycler.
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
                    // With no smart-mile entries, the recycler and empty-text visibility keep
                    // whatever state they had before.
                    if (smartMilesList.isNotEmpty()) {
                        // This local list shadows the offerCoupon field. Smart-mile entries are
                        // wrapped as OfferCoupon items, with description set to the used points,
                        // so the offer coupon adapter can show them. For example, a mile entry
                        // with 200 used points shows as "200".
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
                offerCoupon = offerCouponList[position].couponCode.toString()
                isRoundTripForOffer = offerCouponList[position].isRoundTrip.toString()
                // A trip counts as round only when AppData says so and a return date is set. If
                // the return date is empty, the one-way rules apply.
                if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                    if (isRoundTripForOffer == "true") {
                        if (isNetworkAvailable(this)) {
                            fareBreakupApi()
                        } else {
                            noNetworkToast(this)
                        }
                    } else {
                        // The rejected coupon is still held in offerCoupon when the fare breakup
                        // below runs.
                        toast(this, "This offer coupon is not applicable for round trip")
                        // The selection is reset to -1 before the adapter is rebuilt.
                        lastSelectedPositionOffers = -1
                        if (offerCouponList.isNotEmpty()) {
                            offerTypeList[position]?.name?.let {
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
                    // On a one-way trip, a round-trip-only offer coupon only produces a warning;
                    // the fare breakup is requested either way.
                    if (isRoundTripForOffer == "true") {
                        toast(this, "This offer coupon is not applicable for one way trip")
                        lastSelectedPositionOffers = -1
                        if (offerCouponList.isNotEmpty()) {
                            offerTypeList[position]?.name?.let {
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
                // Applying smart miles only flips the flag. The server works out the redemption in
                // the fare breakup.
                isSmartMiles = "true"
                if (isNetworkAvailable(this)) {
                    fareBreakupApi()
                } else {
                    noNetworkToast(this)
                }
            }

            // This is a separate if rather than an else-if. It only runs for promotion coupons
            // because selectedOfferType holds a single value.
            if (selectedOfferType == "Promotion Coupons") {
                // Failures here are logged and swallowed. That covers an index outside
                // promoCouponList and a null from getPromotionBoolean hitting "!!", and the screen
                // state stays unchanged.
                try {
                    Log.d(TAG, "promoCouponList==> ${promoCouponList.size}")
                    promoCoupon = promoCouponList[position].couponCode.toString()
                    isRoundTripForOffer = promoCouponList[position].isRoundTrip.toString()
                    // excludeWallet and isAllTrip are only overwritten when the coupon carries a
                    // value, so a null keeps the value from an earlier coupon.
                    if (promoCouponList[position].excludeWallet != null) {
                        excludeWallet = promoCouponList[position].excludeWallet.toString()
                    }
                    if (promoCouponList[position]?.isAllTrip != null) {
                        isAllTrip = promoCouponList[position]?.isAllTrip!!.toString()
                    }
                    if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                        if (isRoundTripForOffer == "true") {
                            // When the "promotion coupon" preference is true, a dialog is shown
                            // instead of calling the fare breakup directly.
                            if (ModelPreferencesManager.getPromotionBoolean("promotion coupon")!!) {
                                showpromoDialog()

                            } else {
                                // offerSelected and isFareBreakupFail are set before the request
                                // so its result can be tied to this promotion coupon.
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
                            // For promotion coupons, rejection resets offerLastSelectedPosition,
                            // not lastSelectedPositionOffers.
                            offerLastSelectedPosition = -1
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
                        // On a one-way trip, a coupon is rejected only when it is round-trip and
                        // not valid for all trips. A coupon with isRoundTrip "true" and isAllTrip
                        // "true" still applies.
                        if (isRoundTripForOffer == "true" && isAllTrip == "false") {
                            toast(this, "This offer coupon is not applicable for one way trip")
                            offerLastSelectedPosition = -1
                            setPromoCouponAdapter(promoCouponList)

                        } else {
                            // This follows the same preference-driven split as the round-trip case
                            // above.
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
            // Removal clears only the code of the active offer type and restores useEDiscount from
            // getUseETicket before re-pricing.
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
                // offerSelected is cleared after the request is started, not before.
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
            // The guard avoids removeAt on an empty list. Position must still be a valid index
            // into appliedCouponList.
            if (!appliedCouponList.isNullOrEmpty()) {      // remove the coupon from list
                appliedCouponList.removeAt(position)
                appliedCouponAdapter.notifyData(appliedCouponList)
            }
            // When the last applied coupon is removed, the UI returns to the cash coupon entry and
            // the checkbox is unchecked.
            if (appliedCouponList.size == 0) {   // if there is no coupon left in the list make coupon checkbox false
                layout_applied_coupon.gone()
                layout_cash_coupon.visible()
                btnRemoveCoupon.gone()
                chkCoupon.isChecked = false
            }
            // Coupon details are cleared before re-pricing so the request reflects only the
            // coupons that remain.
            couponDetails.clear()
            if (isNetworkAvailable(this)) {
                fareBreakupApi()
            } else {
                noNetworkToast(this)
            }
        }

    }

}
