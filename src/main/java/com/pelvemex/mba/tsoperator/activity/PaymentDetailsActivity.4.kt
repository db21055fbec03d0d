package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.OfferTypeAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getDateEDMY
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.getTodayDate
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import kotlinx.android.synthetic.main.activity_payment_details.*
import java.text.SimpleDateFormat
import java.util.ArrayList

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener,
    AlertDialogListener,
    DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener {
    // A tag for logging, set to the class's simple name.
    private val TAG = this::class.java.simpleName

    private lateinit var schedules: Result
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var offerTypeList: MutableList<OffersDropdown>
    private lateinit var offerTypeAdapter: OfferTypeAdapter
    private lateinit var schedulesReturn: Result

    // Stores the ID of the origin and destination locations.
    private var originId: String = ""
    private var destinationId: String = ""

    // Stores the IDs of the reservation and return reservation.
    private var resId: String? = ""
    private var returnResId: String? = ""

    // Stores the boarding and drop-off locations.
    private var boardingAt: String = ""
    private var dropOff: String = ""

    // Stores the date-related information
    private var journeyDate: String = ""
    private var returnDate: String = ""
    private var journeyDateReturn: String = ""

    // Stores the user's phone number and authentication token.
    private var phoneNumber: String = ""
    private var authToken: String? = ""

    // Stores the total fare amount.
    private var totalFare: String? = ""

    // Stores the comma-separated list of selected seat IDs.
    private var seatsWithComma: String = ""

    private var lastPositionOfferType = 0
    private var promoCouponList: MutableList<PromotionCoupon> = ArrayList()

    // Loads the saved preference values into this screen's fields
    private fun getPrefData() {

        // The login response is read twice here. The !! throws if it has no customer mobile
        // number.
        if (null != ModelPreferencesManager.getLoginResponse()) {
            phoneNumber = ModelPreferencesManager.getLoginResponse()?.body?.customer?.mobileNumber!!.toString()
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

        if (ModelPreferencesManager.getString("pref journey date day") != null) {
            // The stored day is reformatted with getDateEDMY before it is kept. The !! throws if
            // that conversion gives null.
            journeyDate =
                ModelPreferencesManager.getString("pref journey date day")!!.getDateEDMY()!!
        }
        if (ModelPreferencesManager.getString("pref journey date day return") != null) {
            // An empty return day is skipped, so journeyDateReturn keeps its empty default on
            // one-way trips.
            if (ModelPreferencesManager.getString("pref journey date day return")!!.isNotEmpty()) {
                journeyDateReturn =
                    ModelPreferencesManager.getString("pref journey date day return")!!
                        .getDateEDMY()!!
            }
        }

        if (null != ModelPreferencesManager.getLoginResponse()) {
            // The token stays null if the login response has no customer, and no !! is used here.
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
        // The inclusive-taxes label is set here, so it is filled in whenever the preference data
        // is loaded.
        text_inclusive_tax.text = getString(R.string.inclusiveTaxes)

        Log.d(
            TAG,
            "originId $originId destinationId $destinationId resId $resId boardingAt $boardingAt dropOff $dropOff"
        )

    }

    // This Function is used for  add click listener on imageviews and buttons
    private fun clickListener() {

        // Every control shares this activity as its click listener, so onClick must tell them
        // apart by view.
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
                for (i in 0..offerDropDown.size - 1) {
                    if (offerDropDown[i].name.equals("Promo Coupons", ignoreCase = true)) {
                        offerDropDown.removeAt(i)
                    }
                }
                // This is the same list object as AppData.offerDropDown, not a copy. Removals here
                // and below also change the shared data.
                offerTypeList = offerDropDown
                // With no promotion coupons, the "Promotion Coupons" offer type is dropped so the
                // user is not offered an empty category.
                if (promoCouponList.isEmpty()) {
                    for (i in offerTypeList.indices) {
                        if (offerTypeList[i].name.equals("Promotion Coupons", ignoreCase = true)) {
                            offerTypeList.removeAt(i)
                        }
                    }
                    offerTypeList = offerTypeList
                } else {
                    val list: ArrayList<PromotionCoupon> = ArrayList()

                    // This local shadows the journeyDate field. It holds the raw "pref journey
                    // date" value and is used for skip-date matching and travel-date parsing. The
                    // field holds the reformatted day value instead.
                    val journeyDate =
                        if (ModelPreferencesManager.getString("pref journey date") != null) {
                            ModelPreferencesManager.getString("pref journey date")!!
                        } else {
                            ""
                        }

                    for (i in promoCouponList.indices) {
                        val skipDays = promoCouponList[i]?.skipDates
                        // Routes are split on commas with no trimming. With "12, 34", the second
                        // entry is " 34" and does not equal "34".
                        val routesAllowed = promoCouponList[i]?.routes?.split(",")
                        val startDate = promoCouponList[i]?.startDate
                        val endDate = promoCouponList[i]?.endDate
                        val dateType = promoCouponList[i]?.dateType
                        val discountApplicableOn = promoCouponList[i]?.discountApplicableOn

                        Log.e(
                            TAG,
                            "flag====> skipDays $skipDays routesAllowed $routesAllowed startDate $startDate endDate $endDate travelDate $journeyDate serviceId ${schedules.id}"
                        )

                        val sd = SimpleDateFormat("yyyy-MM-dd")

                        // The coupon is not offered when the travel date is one of its skip dates
                        var skipDate = ""
                        if (skipDays != null) {
                            for (day in skipDays) {
                                // Skip dates match only when their string form equals the stored
                                // journey date exactly, so both must be in the same text format.
                                if (day.toString() == journeyDate) {
                                    skipDate = journeyDate
                                }
                            }
                        }

                        // Each check below can only lower flag to 0 and never raises it back. A
                        // coupon is kept only if flag is still 1 after every check.
                        var flag = if (skipDate.isEmpty()) {
                            1
                        } else {
                            0
                        }

                        var flag1 = ""
                        var flag2 = ""
                        // On a round trip with a return date, only the return schedule id is
                        // matched against the coupon's routes. Otherwise only the onward schedule
                        // id is matched.
                        if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
                            if (routesAllowed != null) {
                                for (k in routesAllowed) {
                                    if (k == "${schedulesReturn.id}") {
                                        flag1 = "${schedulesReturn.id}"
                                    }
                                }
                            }

                            if (flag1.isEmpty()) {
                                flag = 0
                            }
                        } else {
                            if (routesAllowed != null) {
                                for (j in routesAllowed) {
                                    if (j == schedules.id?.toString()) {
                                        flag2 = "${schedules.id}"
                                    }
                                }
                            }
                            if (flag2.isEmpty()) {
                                flag = 0
                            }
                        }

                        val start = sd.parse(startDate)
                        val end = sd.parse(endDate)

                        if (dateType!!.contains("issue", true)) {
                            // A coupon whose date type contains "issue" is checked against today's
                            // date. Any other date type is checked against the travel date.
                            val cur = sd.parse(getTodayDate().getDateYMD())
                            // before and after are strict, so both the start and the end day pass.
                            // With a 2024-01-01 to 2024-01-31 window, the 1st and the 31st both
                            // keep the coupon.
                            if (cur.before(start) || cur.after(end)) {
                                flag = 0
                            }
                        } else {
                            // The travel date is parsed as yyyy-MM-dd. An empty or differently
                            // formatted journey date throws here, and the catch below stops the
                            // whole setup.
                            val travel = sd.parse(journeyDate)
                            if (travel.before(start) || travel.after(end)) {
                                flag = 0
                            }
                        }

                        // The match is case-insensitive. Coupons not marked for the mobile app are
                        // dropped whatever the other checks say.
                        if (!discountApplicableOn!!.contains("mobile app", true)) {
                            flag = 0
                        }

                        Log.e(TAG, "flag====> $flag")

                        if (flag == 1) {
                            list.add(promoCouponList[i])
                        }
                    }

                    // The old entries are cleared and then replaced by the filtered list. Later
                    // reads see only the coupons that passed every check.
                    promoCouponList.clear()
                    promoCouponList = list
                }

            }

            Log.d(TAG, "offerDropDown ${offerTypeList.size}")
            // The offer title is shown only when at least one offer type is left.
            if (offerTypeList.isEmpty()) {
                layout_offer_title.gone()
            } else {
                layout_offer_title.visible()
            }

            layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            rvOffers.layoutManager = layoutManager
            // lastPositionOfferType is passed in so the adapter starts with that position as its
            // current one.
            offerTypeAdapter = OfferTypeAdapter(
                this, this, offerTypeList,
                lastPositionOfferType
            )
            rvOffers.adapter = offerTypeAdapter
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }
    }

}
