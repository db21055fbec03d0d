package com.pelvemex.mba.tsoperator.pojo.deals

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The operator's current deals; the home screen lists those for the first booking.
 */
class DealsModel {
    /**
     * Both the list and each element may be null, so skip null entries.
     */
    @SerializedName("promotion_coupons")
    @Expose
    var promotionCoupons: List<Coupon?>? = null
}
