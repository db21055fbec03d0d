package com.pelvemex.mba.tsoperator.pojo.seats

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * What the traveller screen hands to the payment screen: the travellers of each leg and the
 * contact. Serializable, as it travels in the intent.
 */
class SeatDetails : Serializable {
    @SerializedName("seats")
    @Expose
    var seats: List<Seats>? = null

    /**
     * Kept apart from seats here, while RoundTripRequest merges both legs into one list.
     */
    @SerializedName("seats_return")
    @Expose
    var seatsReturn: List<Seats>? = null

    @SerializedName("contacts")
    @Expose
    var contacts: Contacts? = null
}
