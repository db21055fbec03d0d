package com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The promotion coupon and the id proof it asks for; both stay null when none is applied.
 */
class PromoCoupon {
    @SerializedName("coupon_code")
    @Expose
    var couponCode: String? = null

    /**
     * Same keys as PromotionCouponDetail in the booking body, so both can carry one coupon.
     */
    @SerializedName("id_proof_details")
    @Expose
    var idProofDetails: String? = null
}
