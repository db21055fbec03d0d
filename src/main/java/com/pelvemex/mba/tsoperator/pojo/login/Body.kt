package com.pelvemex.mba.tsoperator.pojo.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Payload of the sign-in answer.
 */
class Body {
    /**
     * Null when the key is missing; check it before reading the token.
     */
    @SerializedName("customer")
    @Expose
    var customer: Customer? = null
}
