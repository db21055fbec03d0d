package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A promotion coupon. Dates are yyyy-MM-dd; routes is a comma-separated list of service ids;
 * dateType containing "issue" checks today, any other value the travel day.
 */
class PromotionCoupon {
    /**
     * The element type is Any, so Gson turns each element into a String, a Double or a map.
     */
    @SerializedName("skip_dates")
    @Expose
    var skipDates: List<Any>? = null

    @SerializedName("routes")
    @Expose
    var routes: String? = null

    /**
     * Kept as text; in yyyy-MM-dd form, comparing the strings orders the dates correctly.
     */
    @SerializedName("start_date")
    @Expose
    var startDate: String? = null

    @SerializedName("end_date")
    @Expose
    var endDate: String? = null

    @SerializedName("date_type")
    @Expose
    var dateType: String? = null

    @SerializedName("discount_applicable_on")
    @Expose
    var discountApplicableOn: String? = null

    @SerializedName("coupon_code")
    @Expose
    var couponCode: String? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("is_round_trip")
    @Expose
    var isRoundTrip: Boolean? = null

    @SerializedName("exclude_wallet")
    @Expose
    var excludeWallet: Boolean? = null

    @SerializedName("is_all_trip")
    @Expose
    var isAllTrip: Boolean? = null
}
