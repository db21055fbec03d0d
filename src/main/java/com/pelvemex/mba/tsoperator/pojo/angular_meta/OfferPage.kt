package com.pelvemex.mba.tsoperator.pojo.angular_meta

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One offer banner; only the big image is shown, in the home carousel and the offer dialog.
 */
class OfferPage {
    @SerializedName("big_image_url")
    @Expose
    var bigImageUrl: String? = null
}
