/*
 * Gson fills this from the served-pairs answer: a status code and Result pairs, each an Origin and
 * a Destination.
 */
package com.pelvemex.mba.tsoperator.pojo.destination_pair

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every origin-destination pair the operator serves.
 */
class DestinationPairModel {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("result")
    @Expose
    var result: List<Result>? = null
}
