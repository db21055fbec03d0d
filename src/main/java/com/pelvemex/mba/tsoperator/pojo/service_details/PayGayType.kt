package com.pelvemex.mba.tsoperator.pojo.service_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A payment gateway or payment method: its id and the name shown.
 */
class PayGayType {
    /**
     * Id kept as text, so a numeric id is compared as a string, e.g. "5".
     */
    @SerializedName("pay_gay_type_id")
    @Expose
    var payGayTypeId: String? = null

    @SerializedName("pay_gay_type_name")
    @Expose
    var payGayTypeName: String? = null
}
