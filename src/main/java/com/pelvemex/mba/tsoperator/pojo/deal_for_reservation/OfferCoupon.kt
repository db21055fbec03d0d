package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * An offer coupon of the reservation. isRoundTrip tells whether it applies to round trips.
 */
class OfferCoupon {
    @SerializedName("coupon_code")
    @Expose
    var couponCode: String? = null

    /**
     * Boolean? rather than Boolean: a missing key stays null, distinct from an explicit false.
     */
    @SerializedName("is_round_trip")
    @Expose
    var isRoundTrip: Boolean? = null

    @SerializedName("description")
    @Expose
    var description: String? = null
}
