package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * GST registration the ticket is billed to; both stay empty when none was given.
 */
class PassengerGstDetails {
    /**
     * With Gson's default settings a null field is left out of the JSON, so an unset GST sends
     * neither key.
     */
    @SerializedName("registration_name")
    @Expose
    var registrationName: String? = null

    @SerializedName("gst_id")
    @Expose
    var gstId: String? = null
}
