package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Contact of the booking, copied from the traveller screen's Contacts.
 */
class ContactDetail {
    /**
     * Gson leaves null fields out by default, so an unset contact value is absent from the JSON
     * sent.
     */
    @SerializedName("emergency_name")
    @Expose
    var emergencyName: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("mobile_number")
    @Expose
    var mobileNumber: String? = null
}
