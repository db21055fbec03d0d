/*
 * Gson model of one recent search: origin and destination ids with their names, plus the search
 * time kept as a raw string.
 */
package com.pelvemex.mba.tsoperator.pojo.recent_search

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RecentSearch {
    @SerializedName("origin_id")
    @Expose
    var originId: Int? = null

    @SerializedName("dest_id")
    @Expose
    var destId: Int? = null

    @SerializedName("search_time")
    @Expose
    var searchTime: String? = null

    @SerializedName("origin_name")
    @Expose
    var originName: String? = null

    @SerializedName("dest_name")
    @Expose
    var destName: String? = null
}
