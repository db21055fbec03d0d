/*
 * Gson fills one origin-destination pair; either side stays null when the server leaves it out.
 */
package com.pelvemex.mba.tsoperator.pojo.destination_pair

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One served pair.
 */
class Result {
    @SerializedName("origin")
    @Expose
    var origin: Origin? = null

    @SerializedName("destination")
    @Expose
    var destination: Destination? = null
}
