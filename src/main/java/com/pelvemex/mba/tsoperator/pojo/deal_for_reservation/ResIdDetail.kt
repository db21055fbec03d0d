/*
 * Wraps the deal details of one reservation; DealForReservation reads its first entry's details.
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Deals for one reservation id.
 */
class ResIdDetail {
    @SerializedName("details")
    @Expose
    var details: Details? = null
}
