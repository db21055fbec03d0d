package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The coupons and miles a reservation offers. The coupon lists are mutable because the payment
 * screen keeps and filters them in place.
 */
class Details {
    @SerializedName("offer_coupon")
    @Expose
    var offerCoupon: MutableList<OfferCoupon>? = null

    @SerializedName("promotion_coupons")
    @Expose
    var promotionCoupons: MutableList<PromotionCoupon>? = null

    /**
     * Read-only List, unlike the two coupon lists; Gson still fills it with a mutable ArrayList.
     */
    @SerializedName("smart_miles")
    @Expose
    var smartMiles: List<SmartMile>? = null
}
