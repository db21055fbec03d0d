package com.pelvemex.mba.tsoperator.util.common

import com.pelvemex.mba.tsoperator.util.constants.DATE_FORMAT_D_M_Y
import com.pelvemex.mba.tsoperator.util.constants.DATE_FORMAT_D_M_YY
import com.pelvemex.mba.tsoperator.util.constants.DATE_FORMAT_E_D_M_Y
import com.pelvemex.mba.tsoperator.util.constants.DATE_FORMAT_Y_M_D
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Dates as the screens show them (dd-MM-yyyy) and as the server takes them (yyyy-MM-dd). A text
 * that is not a date in the expected format is returned unchanged.
 */
fun getTodayDate(): String = SimpleDateFormat(DATE_FORMAT_D_M_Y, Locale.getDefault()).format(Calendar.getInstance().time)

fun getTomorrowDate(): String {
    val calendar = Calendar.getInstance()
    // Calendar.add rolls over the month and year: 31-12-2024 gives 01-01-2025.
    calendar.add(Calendar.DAY_OF_MONTH, 1)
    return SimpleDateFormat(DATE_FORMAT_D_M_Y, Locale.getDefault()).format(calendar.time)
}

/**
 * "25-12-2024" gives "2024-12-25".
 */
fun getDateYMD(date: String): String = changeDateFormat(date, DATE_FORMAT_D_M_Y, DATE_FORMAT_Y_M_D)

/**
 * "2024-12-25" gives "25 December`24".
 */
fun getDateDMYY(date: String): String = changeDateFormat(date, DATE_FORMAT_Y_M_D, DATE_FORMAT_D_M_YY)

/**
 * "2024-12-25" gives "Wed, 25 December 2024".
 */
fun String.getDateEDMY(): String = changeDateFormat(this, DATE_FORMAT_Y_M_D, DATE_FORMAT_E_D_M_Y)

private fun changeDateFormat(date: String, fromFormat: String, toFormat: String): String {
    val parser = SimpleDateFormat(fromFormat, Locale.getDefault())
    // Strict parsing: "32-13-2024" throws rather than rolling into a later date, so it comes back
    // unchanged.
    parser.isLenient = false
    return try {
        // parse(String) returns a date or throws ParseException. It ignores text after the match,
        // so "25-12-2024 extra" still converts. Month and day names follow the device locale.
        SimpleDateFormat(toFormat, Locale.getDefault()).format(parser.parse(date.trim())!!)
    } catch (exception: ParseException) {
        // The input is returned as given, untrimmed.
        date
    }
}
