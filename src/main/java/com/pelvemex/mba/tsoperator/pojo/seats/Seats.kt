package com.pelvemex.mba.tsoperator.pojo.seats

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One traveller on one seat, as booked. fare is the amount sent for the seat.
 */
class Seats : Serializable {
    @SerializedName("seat_number")
    @Expose
    var seatNumber: String? = null

    /**
     * Double, so a fare of 450 is sent as 450.0.
     */
    @SerializedName("fare")
    @Expose
    var fare: Double? = null

    /**
     * "Mr" or "Ms".
     */
    @SerializedName("sex")
    @Expose
    var sex: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    /**
     * Text, not a number, so age is sent quoted, e.g. "30".
     */
    @SerializedName("age")
    @Expose
    var age: String? = null

    @SerializedName("id_card_number")
    @Expose
    var idCardNumber: String? = null

    @SerializedName("id_card_type")
    @Expose
    var idCardType: String? = null

    @SerializedName("passport_issue_date")
    @Expose
    var passportIssueDate: String? = null

    @SerializedName("passport_expiry_date")
    @Expose
    var passportExpiryDate: String? = null

    @SerializedName("place_of_issue")
    @Expose
    var placeOfIssue: String? = null

    /**
     * Boolean?, so an unset flag stays null and, with default Gson, is left out of the JSON.
     */
    @SerializedName("is_primary")
    @Expose
    var isPrimary: Boolean? = null

    /**
     * True for a seat of the return leg.
     */
    @SerializedName("is_round_trip_seat")
    @Expose
    var isRoundTripSeat: Boolean? = null
}
