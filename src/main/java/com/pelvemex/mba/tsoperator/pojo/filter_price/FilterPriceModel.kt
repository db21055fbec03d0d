package com.pelvemex.mba.tsoperator.pojo.filter_price

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One price filter: "All" or a fare printed as a Double ("450.0"), so it compares with
 * SeatDetail.fare.toString().
 */
class FilterPriceModel {
    /**
     * "450.0" matches a fare of 450.0 but "450" would not, so keep the Double formatting.
     */
    @SerializedName("price")
    @Expose
    var price: String? = null
}
