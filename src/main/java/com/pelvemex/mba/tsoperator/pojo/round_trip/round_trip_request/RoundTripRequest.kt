/*
 * Gson writes this as the round-trip booking body. It reuses the single-trip booking parts
 * (contact, GST, previous PNR, promotion and offer coupons, smart miles) and the fare breakup's
 * CouponDetails. A change to any of those types therefore changes the requests that use them too.
 * Each property's JSON key is fixed by @SerializedName.
 */
package com.pelvemex.mba.tsoperator.pojo.round_trip.round_trip_request

import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.ContactDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.OfferCouponDetailsParams
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PassengerGstDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PreviousPnrDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PromotionCouponDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.SmartMilesDetails
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Body of the round-trip booking: both legs' seats in one list, told apart by isRoundTripSeat.
 */
class RoundTripRequest {
    /**
     * Uses the same Seats type that SeatDetails hands from the traveller screen, so a field added
     * to Seats is sent here as well.
     */
    @SerializedName("seat_details")
    @Expose
    var seatDetails: List<Seats>? = null

    @SerializedName("contact_detail")
    @Expose
    var contactDetail: ContactDetail? = null

    @SerializedName("passenger_gst_details")
    @Expose
    var passengerGstDetails: PassengerGstDetails? = null

    @SerializedName("coupon_details")
    @Expose
    var couponDetails: List<CouponDetails>? = null

    /**
     * Smart miles and offer coupons go as lists, while the previous PNR and the promotion coupon
     * are single objects.
     */
    @SerializedName("smart_miles_details")
    @Expose
    var smartMilesDetails: List<SmartMilesDetails>? = null

    @SerializedName("previous_pnr_details")
    @Expose
    var previousPnrDetail: PreviousPnrDetail? = null

    @SerializedName("promotion_coupon_details")
    @Expose
    var promotionCouponDetail: PromotionCouponDetail? = null

    @SerializedName("offer_coupon_details")
    @Expose
    var offerCouponDetails: List<OfferCouponDetailsParams>? = null
}
