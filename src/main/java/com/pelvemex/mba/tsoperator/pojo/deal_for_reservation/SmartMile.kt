package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A smart-miles entry; the payment screen lists its used points.
 */
class SmartMile {
    /**
     * Int?: a fractional value such as 1.5 fails Gson parsing rather than being rounded.
     */
    @SerializedName("used_points")
    @Expose
    var usedPoints: Int? = null
}
