package com.pelvemex.mba.tsoperator.pojo.validate_coupon

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Details of the checked coupon; key identifies the OTP request.
 */
class Result {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    /**
     * Double?: an amount of 100 arrives as 100.0; null when the key is missing.
     */
    @SerializedName("coupon_amount")
    @Expose
    var couponAmount: Double? = null

    @SerializedName("mobile")
    @Expose
    var mobile: String? = null

    @SerializedName("key")
    @Expose
    var key: String? = null
}
