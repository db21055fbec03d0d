package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.adapter.AppliedCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.FareBreakupAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferCouponAdapter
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
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.util.common.getPayGateWay
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

/**
 * Payment screen that fills one list each for payment options, payment methods, onward and return
 * passengers, fare breakup, offer, promo and applied coupons, and acts as the click, API and
 * dialog callback for all of them.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    ApiListener, AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener,
    DialogMultiButtonListener {

    private lateinit var paymentOptionsAdapter: PaymentOptionsAdapter
    private lateinit var paymentMethodAdapter: PaymentMethodAdapter
    private lateinit var passengerDetailsAdapter: PassengerDetailsAdapter
    private lateinit var fareBreakupAdapter: FareBreakupAdapter
    private lateinit var offerCouponAdapter: OfferCouponAdapter
    private lateinit var promoCouponAdapter: PromoCouponAdapter
    private lateinit var appliedCouponAdapter: AppliedCouponAdapter
    /**
     * Shared by every set...Adapter call and replaced with a new instance each time, because a
     * RecyclerView cannot share its layout manager with another one.
     */
    private lateinit var layoutManager: RecyclerView.LayoutManager
    /**
     * Must be assigned before setFareBreakupAdapter runs, or reading this lateinit throws.
     */
    private lateinit var fareBreakupList: MutableList<FareBreakup>
    private var offerCoupon: String = ""
    private lateinit var paymentMethodList: MutableList<PayGayType>
    private lateinit var paymentOptionList: List<PayGayType>
    private var passengerList: List<Seats> = mutableListOf()
    private var passengerListReturn: List<Seats> = mutableListOf()
    private var appliedCouponList: List<AppliedCoupon> = mutableListOf()
    /**
     * Index 0 is passed to PaymentMethodAdapter, so the first method starts selected.
     */
    private var lastSelectedPositionPaymentMethod = 0
    /**
     * -1 is passed to the offer adapter as its starting selection, meaning no offer is chosen yet.
     */
    private var lastSelectedPositionOffers = -1
    /**
     * -1 is passed to the promo adapter as its starting selection, meaning no promo is chosen yet.
     */
    private var offerLastSelectedPosition = -1
    private var payMethodId: String? = ""
    private var payGayType: String? = ""

    private var seats = ""
    private var seatsReturn = ""
    private var seatDetails: SeatDetails = SeatDetails()

    private var isEPhoneBooking: String = ""
    private var isWalletBooking: String = ""

    private fun setPaymentAdapter(){
        paymentOptionList = mutableListOf()
        paymentOptionList = getPayGateWay()
        if (paymentOptionList.isNotEmpty()){
            // Starts with the first gateway as the chosen type. With no gateways it becomes null
            // rather than keeping an old id.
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

    private fun setPaymentMethodAdapter() {
        paymentMethodList = mutableListOf()
        val paymentMethod = PayGayType()
        // Book Online is always added first, so index 0 of this list is always id "1". Phone ("2")
        // and wallet ("3") are added only when AppData allows them.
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
        // The flags are held as the strings "false" and "true", not as booleans, and both start at
        // "false" here.
        isEPhoneBooking = "false"
        isWalletBooking = "false"
        findViewById<LinearLayout>(com.pelvemex.mba.tsoperator.R.id.layout_payment_option).visible()

        // With only Book Online available there is nothing to choose, so the section is hidden and
        // payMethodId keeps its earlier value.
        if (!AppData.isPhoneBookingAllowed() && !AppData.isWalletBooking()) {
            findViewById<LinearLayout>(com.pelvemex.mba.tsoperator.R.id.layout_payment_method).gone()
        } else {
            // Set before the adapter is built so that it marks the first entry as selected.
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
                    // The list always holds Book Online here, so this always sets "1".
                    payMethodId = paymentMethodList[0].payGayTypeId
                }
            }
        }
    }

    private fun setPassengerAdapter() {

        // A null or empty seats value keeps the previous passenger list, which starts empty,
        // instead of clearing it.
        if (!seatDetails.seats.isNullOrEmpty()){
            passengerList = seatDetails.seats!!
        }

        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvPassengers).layoutManager = layoutManager
        passengerDetailsAdapter =
            PassengerDetailsAdapter(this, this, passengerList)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvPassengers).adapter = passengerDetailsAdapter

    }

    private fun setPassengerAdapterReturn() {

        // A null or empty seatsReturn value keeps the previous return list in the same way.
        if (!seatDetails.seatsReturn.isNullOrEmpty()){
            passengerListReturn = seatDetails.seatsReturn!!
        }

        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvPassengersReturn).layoutManager = layoutManager
        // This replaces the onward adapter held in passengerDetailsAdapter, so afterwards the
        // field refers to the return list's adapter.
        passengerDetailsAdapter =
            PassengerDetailsAdapter(this, this, passengerListReturn)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvPassengersReturn).adapter = passengerDetailsAdapter

    }

    private fun setFareBreakupAdapter() {

        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvFareBreakup).layoutManager = layoutManager
        fareBreakupAdapter =
            FareBreakupAdapter(this, this, fareBreakupList)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvFareBreakup).adapter = fareBreakupAdapter

    }

    private fun setOfferCouponAdapter(offerCoupon: List<OfferCoupon>, offerType: String) {

        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvOfferCoupons).layoutManager = layoutManager
        // offerType is passed through so the adapter can tell which kind of offer it is showing.
        offerCouponAdapter = OfferCouponAdapter(
            this, offerType , this, offerCoupon, lastSelectedPositionOffers
        )
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvOfferCoupons).adapter = offerCouponAdapter

    }

    private fun setPromoCouponAdapter(promoCoupons: List<PromotionCoupon>) {

        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvPromoCoupons).layoutManager = layoutManager
        promoCouponAdapter = PromoCouponAdapter(
            this, this, promoCoupons, offerLastSelectedPosition
        )
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvPromoCoupons).adapter = promoCouponAdapter

    }

    private fun setAppliedCouponAdapter() {

        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvCashCoupon).layoutManager = layoutManager
        appliedCouponAdapter =
            AppliedCouponAdapter(this, this, appliedCouponList)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvCashCoupon).adapter = appliedCouponAdapter

    }

}
