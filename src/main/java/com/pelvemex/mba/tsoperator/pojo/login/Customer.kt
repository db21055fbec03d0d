package com.pelvemex.mba.tsoperator.pojo.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The signed-in customer. The token goes with each request as api_key.
 */
class Customer {
    /**
     * Stored with the rest of LoginResponse as JSON, so it persists across restarts.
     */
    @SerializedName("authentication_token")
    @Expose
    var authenticationToken: String? = null

    @SerializedName("mobile_number")
    @Expose
    var mobileNumber: String? = null
}
