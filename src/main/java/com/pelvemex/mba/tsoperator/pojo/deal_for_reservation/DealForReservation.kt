package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Deals of one reservation. A message means no deals; otherwise resIdDetails[0].details holds
 * the offer coupons, promotion coupons and smart miles.
 */
class DealForReservation {
    @SerializedName("message")
    @Expose
    var message: String? = null

    /**
     * Nullable and possibly empty; check both before reading resIdDetails[0], or it throws.
     */
    @SerializedName("res_id_details")
    @Expose
    var resIdDetails: List<ResIdDetail>? = null

    /**
     * Present when booking an e-ticket earns a discount.
     */
    @SerializedName("e_ticket_discount")
    @Expose
    var eTicketDiscount: ETicketDiscount? = null
}
