package com.pelvemex.mba.tsoperator.pojo.ticket_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The booked ticket, read with Gson from the booking answer. Serializable, as it goes to
 * BookingDetailsActivity in an intent.
 */
class TicketDetailsModel : Serializable {
    @SerializedName("ticket_number")
    @Expose
    var ticketNumber: String? = null

    /**
     * Places, dates and times are kept as the server's text; no format is parsed here.
     */
    @SerializedName("origin")
    @Expose
    var origin: String? = null

    @SerializedName("destination")
    @Expose
    var destination: String? = null

    @SerializedName("travel_date")
    @Expose
    var travelDate: String? = null

    @SerializedName("dep_time")
    @Expose
    var depTime: String? = null

    /**
     * A number or a text, as the server sends it.
     */
    @SerializedName("total_fare")
    @Expose
    var totalFare: Any? = null

    /**
     * Null or empty when no travellers came back; check before indexing.
     */
    @SerializedName("passenger_details")
    @Expose
    var passengerDetails: List<PassengerDetail>? = null
}
