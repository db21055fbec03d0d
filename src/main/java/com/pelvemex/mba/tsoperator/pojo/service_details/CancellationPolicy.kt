package com.pelvemex.mba.tsoperator.pojo.service_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One line of the bus's cancellation policy.
 */
class CancellationPolicy {
    /**
     * Null when the server sends the entry without a description.
     */
    @SerializedName("description")
    @Expose
    var description: String? = null
}
