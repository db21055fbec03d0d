package com.pelvemex.mba.tsoperator.pojo.contact_us

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson model for one contact entry: name, contact details, email, address and a head office flag.
 */
class ContactUs {

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("contact_details")
    @Expose
    var contactDetails: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("address")
    @Expose
    var address: String? = null

    /**
     * Boxed Boolean, so a missing key stays null rather than false.
     */
    @SerializedName("is_head_office")
    @Expose
    var isHeadOffice: Boolean? = null
}
