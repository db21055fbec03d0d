package com.pelvemex.mba.tsoperator.util.common

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.analytics.Analytics
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout

/**
 * Log tag for the debug lines below.
 */
private const val TAG = "CommonUtils"

/**
 * The stored value is the string "true" once the dialog has been shown.
 */
private const val PREF_DEALS_DIALOG_SHOWN = "pref deals dialog shown"

/**
 * Applies the operator's theme colours to view; how depends on mode:
 * 0 text colour, 1 selected deck tab (background and tint), 3 toolbar (background, with title and
 * navigation icon in textColor), 4 background, 6 header card background, 7 image tint,
 * 11 button (background tint, text in textColor), 14 radio button tint, 51 tab indicator and
 * selected tab text. A colour that cannot be parsed (none stored yet) leaves the view as it is.
 */
fun changeColorCode(color: String?, view: View, mode: Int, textColor: String?) {
    // A missing or unparsable main colour returns before the view is touched. A missing text
    // colour only skips the parts that use it.
    val parsedColor = parseColor(color) ?: return
    val parsedTextColor = parseColor(textColor)
    when (mode) {
        // Each mode casts with as?, so a view of another type is left unchanged instead of
        // throwing.
        0 -> (view as? TextView)?.setTextColor(parsedColor)
        1 -> {
            view.setBackgroundColor(parsedColor)
            view.backgroundTintList = ColorStateList.valueOf(parsedColor)
        }
        3 -> {
            view.setBackgroundColor(parsedColor)
            if (view is Toolbar && parsedTextColor != null) {
                view.setTitleTextColor(parsedTextColor)
                // navigationIcon is null when the toolbar has none, and then only the title is
                // coloured.
                view.navigationIcon?.setTint(parsedTextColor)
            }
        }
        4 -> view.setBackgroundColor(parsedColor)
        6 -> if (view is CardView) view.setCardBackgroundColor(parsedColor) else view.setBackgroundColor(parsedColor)
        7 -> (view as? ImageView)?.setColorFilter(parsedColor, PorterDuff.Mode.SRC_IN)
        11 -> {
            view.backgroundTintList = ColorStateList.valueOf(parsedColor)
            if (parsedTextColor != null) (view as? TextView)?.setTextColor(parsedTextColor)
        }
        14 -> (view as? CompoundButton)?.buttonTintList = ColorStateList.valueOf(parsedColor)
        51 -> (view as? TabLayout)?.let {
            it.setSelectedTabIndicatorColor(parsedColor)
            // Unselected tabs keep their current text colour, or gray if the layout has none. Only
            // the selected tab takes the theme colour.
            it.setTabTextColors(it.tabTextColors?.defaultColor ?: Color.GRAY, parsedColor)
        }
        else -> Log.d(TAG, "changeColorCode: unknown mode $mode")
    }
}

private fun parseColor(color: String?): Int? = try {
    // Blank input gives null without logging. Trimming lets " #FF0000 " parse.
    if (color.isNullOrBlank()) null else Color.parseColor(color.trim())
} catch (exception: IllegalArgumentException) {
    // Logged at debug level only: to the caller, a bad colour just means no change.
    Log.d(TAG, "not a colour: $color")
    null
}

/**
 * Keeps the seat screen's content (view, its mainParentLayout) clear of what covers its bottom:
 * the continue bar (btnSeats) once a seat is selected, else the peek of the bus-info sheet
 * (bottom_sheet).
 */
fun resetBottomMargin(seatSelected: Boolean, view: View) {
    // A view whose parent gives no margin params is left as it is.
    val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
    val root = view.rootView
    params.bottomMargin = if (seatSelected) {
        root.findViewById<View>(R.id.btnSeats)?.let { bar ->
            if (bar.height > 0) bar.height else {
                bar.measure(
                    View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                bar.measuredHeight
            }
        } ?: 0
    } else {
        root.findViewById<View>(R.id.bottom_sheet)?.let { sheet ->
            try {
                // from() throws IllegalArgumentException when the sheet has no
                // BottomSheetBehavior. The automatic peek height is negative, so it is clamped to
                // 0.
                BottomSheetBehavior.from(sheet).peekHeight.coerceAtLeast(0)
            } catch (exception: IllegalArgumentException) {
                0
            }
        } ?: 0
    }
    // Setting layoutParams again requests a layout, so the new margin takes effect.
    view.layoutParams = params
}

/**
 * True for a plausible address such as "name@example.com".
 */
fun String.isEmailValid(): Boolean = Patterns.EMAIL_ADDRESS.matcher(trim()).matches()

/**
 * Reports a user action to analytics: category is the screen or booking kind ("home",
 * "bookonline"), action what happened ("bookOnlineSuccess"). The analytics stand-in needs no
 * context.
 */
@Suppress("UNUSED_PARAMETER")
fun updateFirebase(category: String, action: String, context: Context) {
    // The action is passed first and the category second.
    Analytics.logEvent(action, category)
}

/**
 * The first-booking deals dialog is shown once: true until setDealsDialogVisibility(false).
 */
fun getDealsDialogVisibility(): Boolean = ModelPreferencesManager.getString(PREF_DEALS_DIALOG_SHOWN) != "true"

fun setDealsDialogVisibility(visible: Boolean) {
    // Anything but "true", including a value never set, counts as still to be shown.
    ModelPreferencesManager.putString(PREF_DEALS_DIALOG_SHOWN, (!visible).toString())
}

/**
 * The operator's payment gateways: the one online gateway, id "1".
 */
fun getPayGateWay(): List<PayGayType> {
    return listOf(PayGayType().apply {
        payGayTypeId = "1"
        payGayTypeName = "Online Payment"
    })
}
