package com.pelvemex.mba.tsoperator.pojo.travellers

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One traveller row of the traveller form; the form writes every edit back into it.
 */
class Travellers {
    @SerializedName("first_name")
    @Expose
    var firstName: String? = null

    /**
     * First and last name are separate here, while Seats holds a single name.
     */
    @SerializedName("last_name")
    @Expose
    var lastName: String? = null

    /**
     * Text as entered, so it may be empty or non-numeric until checked.
     */
    @SerializedName("age")
    @Expose
    var age: String? = null

    @SerializedName("seat_number")
    @Expose
    var seatNumber: String? = null

    /**
     * Boolean?: null means not known, which is not the same as false.
     */
    @SerializedName("is_ladies_seat")
    @Expose
    var isLadiesSeat: Boolean? = null

    /**
     * "Mr" or "Ms".
     */
    @SerializedName("gender")
    @Expose
    var gender: String? = null

    /**
     * Which leg the seat is on; it goes into the passport date views' tags.
     */
    @SerializedName("journey_type")
    @Expose
    var journeyType: String? = null

    @SerializedName("id_card_number")
    @Expose
    var idCardNumber: String? = null

    /**
     * The FeedbackType id picked in the id-type spinner.
     */
    @SerializedName("id_card_type")
    @Expose
    var idCardType: Int? = null

    @SerializedName("place")
    @Expose
    var place: String? = null

    @SerializedName("passport_issue_date")
    @Expose
    var passportIssueDate: String? = null

    @SerializedName("passport_expiry_date")
    @Expose
    var passportExpiryDate: String? = null
}
