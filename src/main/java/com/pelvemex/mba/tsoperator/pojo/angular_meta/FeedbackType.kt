package com.pelvemex.mba.tsoperator.pojo.angular_meta

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * An id-card type offered to travellers. Id 3 is the passport, which opens the passport fields.
 */
class FeedbackType {
    /**
     * Null when the JSON has no id, so compare it with == 3.
     */
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("name")
    @Expose
    var name: String? = null
}
