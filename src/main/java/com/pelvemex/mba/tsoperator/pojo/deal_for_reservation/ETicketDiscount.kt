package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The e-ticket deal; its presence (a non-null dealType) turns the e-discount on.
 */
class ETicketDiscount {
    /**
     * Null whether the key is missing or sent as JSON null.
     */
    @SerializedName("deal_type")
    @Expose
    var dealType: String? = null
}
