package com.pelvemex.mba.tsoperator.pojo.angular_meta

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * How the traveller form shows the id fields: "Mandatory", "Optional" or "Hide".
 */
class PassengerDetailsConfig {
    /**
     * Both start null here. AppData sets its copy to OPTIONAL.
     */
    @SerializedName("id_no")
    @Expose
    var idNo: String? = null

    @SerializedName("id_type")
    @Expose
    var idType: String? = null
}
