package com.pelvemex.mba.tsoperator.pojo.service_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A boarding (type 0) or dropping (type 1) stage of the service.
 */
class StageDetail {
    /**
     * Int?: 0 is boarding and 1 is dropping; any other value is neither.
     */
    @SerializedName("type")
    @Expose
    var type: Int? = null

    @SerializedName("city_id")
    @Expose
    var cityId: Int? = null

    /**
     * Read with toString(); the server may send a number or a text id.
     */
    @SerializedName("id")
    @Expose
    var id: Any? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("landmark")
    @Expose
    var landmark: String? = null

    @SerializedName("time")
    @Expose
    var time: String? = null

    /**
     * Coordinates are kept as text; a number in the JSON is also read as text.
     */
    @SerializedName("latitude")
    @Expose
    var latitude: String? = null

    @SerializedName("longitude")
    @Expose
    var longitude: String? = null
}
