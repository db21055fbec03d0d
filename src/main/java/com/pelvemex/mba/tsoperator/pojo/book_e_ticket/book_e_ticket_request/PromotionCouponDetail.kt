package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The applied promotion coupon. The property keeps the JSON's snake-case name, as the screens
 * use it.
 */
class PromotionCouponDetail {
    @SerializedName("coupon_code")
    @Expose
    var coupon_code: String? = null

    @SerializedName("id_proof_details")
    @Expose
    var idProofDetails: String? = null
}
