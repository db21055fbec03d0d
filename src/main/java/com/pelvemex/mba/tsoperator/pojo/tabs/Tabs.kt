package com.pelvemex.mba.tsoperator.pojo.tabs

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A pager tab: its title and an optional drawable id.
 */
class Tabs {
    @SerializedName("title")
    @Expose
    var title: String? = null

    /**
     * Int?, so a tab without an icon keeps null, not 0.
     */
    @SerializedName("icon")
    @Expose
    var icon: Int? = null
}
