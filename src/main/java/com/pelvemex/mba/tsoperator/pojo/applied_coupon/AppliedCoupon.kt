/*
 * Gson model pairing a coupon code with its price, both strings; absent JSON keys leave them null.
 */
package com.pelvemex.mba.tsoperator.pojo.applied_coupon

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppliedCoupon {
    @SerializedName("coupon_code")
    @Expose
    var couponCode: String? = null

    @SerializedName("coupon_price")
    @Expose
    var couponPrice: String? = null

}
