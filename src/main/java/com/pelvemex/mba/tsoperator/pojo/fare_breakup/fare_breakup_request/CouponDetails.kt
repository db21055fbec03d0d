package com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A validated cash coupon sent with the fare breakup and the booking.
 */
class CouponDetails {
    @SerializedName("coupon_code")
    @Expose
    var couponCode: String? = null

    /**
     * Sent in a list, so several coupons can go at once, each with its email.
     */
    @SerializedName("email")
    @Expose
    var email: String? = null
}
