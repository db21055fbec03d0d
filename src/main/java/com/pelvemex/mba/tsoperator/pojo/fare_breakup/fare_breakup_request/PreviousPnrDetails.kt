package com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The earlier PNR and its phone, sent so the server can price its discount.
 */
class PreviousPnrDetails {
    @SerializedName("phone_number")
    @Expose
    var phoneNumber: String? = null

    /**
     * Key previous_pnr here, while the booking body's PreviousPnrDetail uses pnr_number.
     */
    @SerializedName("previous_pnr")
    @Expose
    var previousPnr: String? = null
}
