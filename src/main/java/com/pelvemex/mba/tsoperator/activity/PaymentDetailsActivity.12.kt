package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText

/**
 * Receives fare breakup responses and rebuilds the payment summary from them; the many listener
 * interfaces let this one screen handle item clicks, API results and dialog buttons itself.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener,
    AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener {

    private val TAG = PaymentDetailsActivity::class.java.simpleName
    private lateinit var fareBreakupList: MutableList<FareBreakup>
    private var promoCoupon = ""
    private var promoCouponList = mutableListOf<PromotionCoupon>()
    private var promoCouponUserID = ""
    private var offerSelected = false
    private var useEDiscount = ""
    private var isWalletBooking = ""
    private var isEPhoneBooking = ""
    private var smartMilesDiscount = ""
    private var privilegeCardNumber = ""
    private var offerCoupon = ""
    private var couponDetails: MutableList<CouponDetails> = ArrayList()
    private var isFareBreakupFail = false
    private var totalPayableFare = 0.0
    private var isAlreadyPopShowing = false

    // Builds the fare breakup lines from the response; when the response carries a message,
    // resets the applied offers and requests the fare breakup again.
    private fun fareBreakupResponse(fareBreakupModel: FareBreakupModel) {
        if (fareBreakupModel.message.isNullOrEmpty()) {
            fareBreakupList = mutableListOf()
            findViewById<TextView>(R.id.tv_fare_break).text = ("${fareBreakupModel.paybleAmount}")
            // The cast throws if paybleAmount is not a Double, for example when it arrives as an
            // Int or a String; it is not wrapped in the try below, so the whole method would fail.
            totalPayableFare = fareBreakupModel.paybleAmount as Double
            // A payable amount below zero is clamped to zero; for example -12.5 is shown as 0.0 in
            // both the total field and the "Total Fare" row.
            if (totalPayableFare < 0) {
                totalPayableFare = 0.0
            }
            //display payble ammount
            findViewById<TextView>(R.id.tvTotalFare).text =
                AppData.currencyType + " " + totalPayableFare
            //Change totalPayableFare for the PhoneBooking screen
            try {
                // For phone bookings the net phone booking amount replaces the total only after
                // tvTotalFare has been set, so the "Total Fare" row can differ from the total
                // field shown above it.
                if (isEPhoneBooking == "true")
                    // A failed cast here is caught and only logged, so totalPayableFare keeps the
                    // clamped payable amount.
                    totalPayableFare = fareBreakupModel.netPaybleAmountPhonebooking as Double
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Log.d(TAG, "totalPayableFare $totalPayableFare")
            // The adapter is attached before any rows are added to the new list; the rows appended
            // below reach the screen only if the adapter keeps this same list instance.
            setFareBreakupAdapter()

            // A zero ticket fare written as "0" or "0.0" is skipped, but another zero form such as
            // "0.00" would still add a "Base Fare" row.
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
                // The smart miles amount is stored as text for later requests, and it is updated
                // only when the discount is non-zero.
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
            // Unlike the rows above, this check trims the value, so a padded zero such as " 0 " is
            // also skipped.
            if (fareBreakupModel.transactionCharges != null && (("${fareBreakupModel.transactionCharges}".trim()
                        != "0") && "${fareBreakupModel.transactionCharges}".trim() != "0.0")
            ) {
                val transactionCharges = FareBreakup()
                transactionCharges.title = "Transaction Charges"
                // The null branch can never run, because the check above already requires a
                // non-null value.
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

            // The wallet balance row appears only for wallet bookings, even when the response
            // carries a non-zero balance.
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

            // "Total Fare" is always the last row and is added even when every other row was
            // skipped.
            var totalFare = FareBreakup()
            totalFare.title = "Total Fare"
            totalFare.value = AppData.currencyType + " " + totalPayableFare
            fareBreakupList.add(totalFare)
        } else {
            // A message response clears the privilege card number and shows the message only while
            // the privilege card section is visible.
            if (findViewById<LinearLayout>(R.id.layout_privilege_card).visibility == View.VISIBLE){
                findViewById<TextInputEditText>(R.id.etCardNumber).setText("")
                toast(fareBreakupModel.message.toString())
            }
            if (offerSelected) {

                Log.d(TAG, "fareBreakup message promoCouponList ${promoCouponList.size}")
                try {
                    // With no promo coupon user ID set, the coupon list is shown again or replaced
                    // by the empty-state text, and the selected coupon is dropped.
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
                        // The validation popup is shown here only after an earlier fare breakup
                        // failure.
                        if(isFareBreakupFail){
                            showPromotionValidation(fareBreakupModel)
                        }
                    } else{
                        if(promoCoupon.isNotEmpty()){
                            Log.d(TAG, "fareBreakup message promoCouponList ${promoCouponList.size} promoCouponUserID ${promoCouponUserID.length}")
                            // isAlreadyPopShowing prevents a second popup while one is already on
                            // screen.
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
            // Every applied offer, coupon and card is reset before the fare breakup is requested
            // again, so the new request is sent without the values that caused this message.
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
}
