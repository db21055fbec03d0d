package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.pelvemex.mba.intercitytravels.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import kotlinx.android.synthetic.main.activity_payment_details.*

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener,
        AlertDialogListener,
        DialogInterface.OnClickListener,
        DialogButtonListener,
        DialogMultiButtonListener {

    private var payMethodId: String? = null
    private var payGayType: String? = null

    private var isAlreadyApplied = false
    private var appliedCouponList = listOf<AppliedCoupon>()
    private var isSmartMiles: String = ""

    private var lastPositionOfferType: Int = 0
    private var phoneNumber: String = ""
    private var previousPnrNumber: String = ""
    private var offerCoupon: String = ""
    private var promoCoupon: String = ""
    private var couponCode: String = ""
    private var email: String = ""
    private var privilegeCardNumber: String = ""
    private var useEDiscount: String = ""
    private var returnDate: String = ""
    private var offerSelected: Boolean = false

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }

            // Tapping the arrow and tapping the whole offers row both open the list the same way.
            R.id.img_offer_expand_more -> {
                img_offer_expand_more.gone()
                img_offer_expand_less.visible()
                rvOffers.visible()
            }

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

            // This replaces the activity's own intent property with the terms-screen intent
            // instead of using a local variable.
            R.id.tvTermsAndCondition -> {
                intent = Intent(
                    this@PaymentDetailsActivity,
                    TermsAndConditionActivity::class.java
                )
                startActivity(intent)
            }
            R.id.layout_payment_view_details -> {
                // Showing passengers swaps the summary (payment details, tax note) for the
                // fare-breakup list. The return-traveller section appears only on a round trip
                // with a non-empty returnDate.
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
                    // isRoundTrip() is compared with true, so a null result counts as not a round
                    // trip.
                    if (AppData.isRoundTrip() == true && returnDate.isNotEmpty())
                        layout_traveller_details_return.visible()
                    else
                        layout_traveller_details_return.gone()
                }
            }

            // Two paths to checkout. When the payment-method section is hidden, a gateway type
            // must already be chosen. When it is shown, a method must be picked first, and only
            // method "1" also needs a gateway type.
            R.id.btnContinue -> {
                if (layout_payment_method.visibility == View.GONE) {
                    if (payGayType?.isNotEmpty() == true)
                        showDialog()
                    else {
                        toast(this, "Please select payment option")
                    }
                } else {
                    if (payMethodId != null) {
                        // Any method id other than "1" goes straight to the dialog without
                        // checking payGayType, so a stale gateway type from an earlier choice is
                        // not looked at here.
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
                if (etPnrNumber.text?.isEmpty()!!)
                    toast(
                            this,
                            "Please enter the pnr number"
                    )
                else if (etMobileNumber.text?.isEmpty()!! || etMobileNumber.text?.toString()?.length!! < AppData.phoneNumCount) {
                    toast(
                            this, "Please enter " + AppData.phoneNumCount + " digit mobile number")
                } else {
                    // The PNR and phone are stored in fields before the network check, so they
                    // stay set even when the request is skipped because there is no connection.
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
                if (appliedCouponList.isNotEmpty()) {
                    // This is recomputed only while the list is non-empty. With an empty list the
                    // flag keeps its previous value, so a true left over from an earlier check
                    // still blocks validation.
                    isAlreadyApplied = appliedCouponList.any { it.couponCode == couponCode }
                }
                when {
                    etCouponCode.text?.isEmpty()!! ->
                        toast(
                                this,
                                "Please enter coupon code"
                        )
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
            // This only hides the cash-coupon section. couponCode, email and appliedCouponList are
            // left as they are.
            R.id.btnRemoveCoupon -> {
                layout_cash_coupon.gone()
            }
            // Unlike offer_clear, this does not call fareBreakupApi, so the fare shown is not
            // refreshed here.
            R.id.btnCancel -> {
                couponCode = ""
                email = ""
                etEmail.setText("")
                etCouponCode.setText("")
                etCardNumber.setText("")
                layout_privilege_card.gone()
                // A position of -1 matches no offer row, so rebuilding the adapter shows every
                // offer as unselected.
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
                    // The card number is kept in a field before the network check, so a later
                    // fareBreakupApi call can use it.
                    privilegeCardNumber = etCardNumber.text.toString()
                    if (isNetworkAvailable(this)) {
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }
                }
            }

            // Removing the PNR discount clears both the stored values and the input before the
            // fare breakup is fetched again, so the new request leaves the PNR out.
            R.id.imgRemovePnrDiscount -> {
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
                    // The promo code is stored before the network check and is not cleared when
                    // there is no connection.
                    promoCoupon = etPromoCoupon.text.toString()
                    if (isNetworkAvailable(this)) {
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }
                }
            }
            // clear selected offer coupon
            R.id.offer_clear -> {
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
                // The list is rebuilt before the fare request so the cleared selection shows even
                // when there is no network.
                setOffersAdapter()
                if (isNetworkAvailable(this)) {
                    fareBreakupApi()
                } else {
                    noNetworkToast(this)
                }
            }
        }
    }

}
