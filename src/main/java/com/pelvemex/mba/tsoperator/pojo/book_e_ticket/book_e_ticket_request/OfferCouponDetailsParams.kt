/*
 * Wraps one coupon code so it serializes as an object with a coupon_code key.
 */
package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OfferCouponDetailsParams {
    @SerializedName("coupon_code")
    @Expose
    var couponCode: String? = null
}
