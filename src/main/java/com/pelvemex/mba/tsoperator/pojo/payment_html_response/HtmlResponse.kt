package com.pelvemex.mba.tsoperator.pojo.payment_html_response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The payment gateway page. Serializable so it can go to PaymentGatewayActivity in an intent.
 */
class HtmlResponse : Serializable {
    /**
     * A very long page can exceed the Binder size limit for intent extras.
     */
    @SerializedName("html_body")
    @Expose
    var htmlBody: String? = null
}
