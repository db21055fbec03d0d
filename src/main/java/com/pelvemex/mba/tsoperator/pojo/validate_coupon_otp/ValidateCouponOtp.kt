package com.pelvemex.mba.tsoperator.pojo.validate_coupon_otp

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Answer of the coupon OTP check; code 200 means the coupon is applied.
 */
class ValidateCouponOtp {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    /**
     * Null when the key is missing, which differs from an amount of 0.0.
     */
    @SerializedName("coupon_amount")
    @Expose
    var couponAmount: Double? = null

    @SerializedName("message")
    @Expose
    var message: String? = null
}
