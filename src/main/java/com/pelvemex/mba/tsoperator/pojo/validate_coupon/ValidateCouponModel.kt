package com.pelvemex.mba.tsoperator.pojo.validate_coupon

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Answer of the cash-coupon check. code 200 with result[0].code 200 means valid; code 200
 * otherwise asks for an OTP sent to result[0].mobile.
 */
class ValidateCouponModel {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    /**
     * Read result[0] only after checking that the list is non-null and non-empty.
     */
    @SerializedName("result")
    @Expose
    var result: List<Result>? = null
}
