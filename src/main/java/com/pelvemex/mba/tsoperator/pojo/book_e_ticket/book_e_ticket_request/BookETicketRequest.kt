/*
 * Request body for booking an e-ticket, grouping seat, contact, miles, earlier PNR, offer coupon,
 * GST and promotion coupon details under snake_case JSON keys. Every section defaults to null, so
 * a caller sets only the parts it needs, and Gson leaves null fields out by default.
 */
package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BookETicketRequest {
    @SerializedName("seat_details")
    @Expose
    var seatDetails: List<Seats>? = null

    @SerializedName("contact_detail")
    @Expose
    var contactDetail: ContactDetail? = null

    @SerializedName("smart_miles_details")
    @Expose
    var smartMilesDetails: List<SmartMilesDetails>? = null

    @SerializedName("previous_pnr_details")
    @Expose
    var previousPnrDetail: PreviousPnrDetail? = null

    /**
     * A list, so several coupon codes can be sent, each wrapped in its own object.
     */
    @SerializedName("offer_coupon_details")
    @Expose
    var offerCouponDetails: List<OfferCouponDetailsParams>? = null

    @SerializedName("passenger_gst_details")
    @Expose
    var passengerGstDetails: PassengerGstDetails? = null


    @SerializedName("promotion_coupon_details")
    @Expose
    var promotionCouponDetail: PromotionCouponDetail? = null
}
