package com.pelvemex.mba.tsoperator.pojo.stage

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A boarding or dropping point. Serializable because lists of stages go to the point pages in a
 * Bundle.
 */
class Stage : Serializable {
    /**
     * A text id here, while StageDetail.id may be a number; a numeric one read through Any prints
     * as "5.0", not "5".
     */
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("land_mark")
    @Expose
    var landMark: String? = null

    @SerializedName("time")
    @Expose
    var time: String? = null

    @SerializedName("latitude")
    @Expose
    var latitude: String? = null

    @SerializedName("longitude")
    @Expose
    var longitude: String? = null
}
