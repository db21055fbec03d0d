package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The earlier PNR whose discount is claimed.
 */
class PreviousPnrDetail {
    /**
     * Sent under pnr_number, while the fare breakup request sends the same PNR as previous_pnr.
     */
    @SerializedName("pnr_number")
    @Expose
    var pnrNumber: String? = null
}
