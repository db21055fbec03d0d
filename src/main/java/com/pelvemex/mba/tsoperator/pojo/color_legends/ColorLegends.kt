package com.pelvemex.mba.tsoperator.pojo.color_legends

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One entry of the seat colour legend: a label and its "#AARRGGBB" colour.
 */
class ColorLegends {
    @SerializedName("key")
    @Expose
    var key: String? = null

    /**
     * A JSON number or boolean sent here is still read as its text by Gson.
     */
    @SerializedName("value")
    @Expose
    var value: String? = null
}
