package com.pelvemex.mba.tsoperator.pojo.destination_pair

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A city trips start from.
 */
class Origin {
    /**
     * Any, because the server sends a number (Gson makes it a Double, "12.0") or a text id such as
     * "a:b" or "a@b"; callers strip ".0".
     */
    @SerializedName("id")
    @Expose
    var id: Any? = null

    /**
     * A number sent here still arrives as text, because Gson's String reader accepts it.
     */
    @SerializedName("name")
    @Expose
    var name: String? = null
}
