package com.pelvemex.mba.tsoperator.pojo.seats

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Contact of the booking as entered on the traveller screen.
 */
class Contacts : Serializable {
    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("mobile_number")
    @Expose
    var mobileNumber: String? = null

    /**
     * Only a name is kept for the emergency contact; no number field exists here.
     */
    @SerializedName("emergency_name")
    @Expose
    var emergencyName: String? = null
}
