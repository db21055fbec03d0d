package com.pelvemex.mba.tsoperator.pojo.angular_meta

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * An offer type of the payment screen; the name picks the section it opens, so it must match
 * the screen's names exactly ("Offer Coupons", "Promotion Coupons" …).
 */
class OffersDropdown {
    /**
     * Matching uses the exact string, so case and spacing count.
     */
    @SerializedName("name")
    @Expose
    var name: String? = null
}
