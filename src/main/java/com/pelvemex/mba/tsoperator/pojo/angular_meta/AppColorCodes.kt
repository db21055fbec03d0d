package com.pelvemex.mba.tsoperator.pojo.angular_meta

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The operator's theme colours as "#AARRGGBB" or "#RRGGBB" strings. They default to "", so
 * Color.parseColor throws until a stored theme is loaded; callers catch that.
 */
class AppColorCodes {
    /**
     * An absent key keeps "". A JSON null is stored as null despite the non-null type, as Gson
     * bypasses Kotlin's checks.
     */
    @SerializedName("nav_bg_color")
    @Expose
    var navBgColor: String = ""

    @SerializedName("text_title_color")
    @Expose
    var textTitleColor: String = ""

    @SerializedName("icons_and_buttons_color")
    @Expose
    var iconsAndButtonsColor: String = ""

    @SerializedName("text_field_placeholder_color")
    @Expose
    var textFieldPlaceholderColor: String = ""
}
