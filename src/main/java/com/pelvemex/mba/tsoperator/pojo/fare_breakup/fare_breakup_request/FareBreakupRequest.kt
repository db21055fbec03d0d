/*
 * Gson writes this as the fare breakup request body. Each property's @SerializedName fixes its
 * snake-case JSON key, so renaming a property leaves the key unchanged. The titles, previous PNR,
 * promotion coupon and cash coupons go out as nested JSON objects or arrays.
 */
package com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Body of the fare breakup request. The seat lists are always sent, empty for a one-way trip.
 */
class FareBreakupRequest {
    @SerializedName("seat_numbers")
    @Expose
    var seatNumbers: List<String>? = null

    /**
     * Set apart from seatNumbers; nothing here derives one from the other.
     */
    @SerializedName("no_of_seats")
    @Expose
    var noOfSeats: Int? = null

    @SerializedName("return_seat_numbers")
    @Expose
    var returnSeatNumbers: List<String>? = null

    @SerializedName("passenger_titles")
    @Expose
    var passengerTitles: PassengerTitles? = null

    @SerializedName("previous_pnr_details")
    @Expose
    var previousPnrDetails: PreviousPnrDetails? = null

    @SerializedName("boarding_at")
    @Expose
    var boardingAt: String? = null

    @SerializedName("drop_off")
    @Expose
    var dropOff: String? = null

    @SerializedName("return_boarding_at")
    @Expose
    var returnBoardingAt: String? = null

    @SerializedName("return_dropoff")
    @Expose
    var returnDropoff: String? = null

    /**
     * The offer coupon goes as a plain code string, unlike promoCoupon, which is an object that
     * also carries the id proof.
     */
    @SerializedName("offer_coupon")
    @Expose
    var offerCoupon: String? = null

    @SerializedName("promo_coupon")
    @Expose
    var promoCoupon: PromoCoupon? = null

    /**
     * "true" or "false", as the other flags.
     */
    @SerializedName("use_smart_miles")
    @Expose
    var useSmartMiles: String? = null

    @SerializedName("priv_card_number")
    @Expose
    var privCardNumber: String? = null

    @SerializedName("use_e_discount")
    @Expose
    var useEDiscount: String? = null

    /**
     * A list, so several validated cash coupons can be sent together.
     */
    @SerializedName("coupon_details")
    @Expose
    var couponDetails: List<CouponDetails>? = null
}
