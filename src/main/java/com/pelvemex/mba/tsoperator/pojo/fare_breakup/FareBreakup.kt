package com.pelvemex.mba.tsoperator.pojo.fare_breakup

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One row of the fare breakup list: a title and its amount with the currency.
 */
class FareBreakup {
    @SerializedName("title")
    @Expose
    var title: String? = null

    /**
     * Text with the currency included, so it cannot be parsed as a number directly.
     */
    @SerializedName("value")
    @Expose
    var value: String? = null
}
