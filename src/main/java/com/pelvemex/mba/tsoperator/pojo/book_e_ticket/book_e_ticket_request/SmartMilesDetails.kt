package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The smart-miles discount redeemed on this booking, as the fare breakup gave it.
 */
class SmartMilesDetails {
    /**
     * Kept as text, so it is serialized as a quoted JSON string.
     */
    @SerializedName("discount_amount")
    @Expose
    var discountAmount: String? = null
}
