package com.pelvemex.mba.tsoperator.pojo.deals

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One deal: the bookings it applies to (text such as "1st booking") and its description.
 */
class Coupon {
    /**
     * Free text, not a count, so matching it means comparing the text itself.
     */
    @SerializedName("applicable_bookings")
    @Expose
    var applicableBookings: String? = null

    @SerializedName("description")
    @Expose
    var description: String? = null
}
