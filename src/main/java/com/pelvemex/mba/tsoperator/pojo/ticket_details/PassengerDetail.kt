/*
 * Gson fills one traveller row of the ticket answer; it is Serializable so it can travel inside
 * TicketDetailsModel in an intent.
 */
package com.pelvemex.mba.tsoperator.pojo.ticket_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One traveller on the booked ticket.
 */
class PassengerDetail : Serializable {
    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("age")
    @Expose
    var age: String? = null

    @SerializedName("seat_number")
    @Expose
    var seatNumber: String? = null
}
