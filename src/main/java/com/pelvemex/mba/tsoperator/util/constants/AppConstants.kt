/*
 * Compile-time constants shared across the app: twelve distinct result codes from 1001 to 1012, a
 * splash delay, date pattern strings, a permission ID, and three field-state labels.
 */
package com.pelvemex.mba.tsoperator.util.constants

internal const val RESULT_CODE_SOURCE = 1001
internal const val RESULT_CODE_DESTINATION = 1002
internal const val RESULT_CODE_DATE = 1003
internal const val RESULT_CODE_VIEW_TICKET_DATE = 1004
internal const val RESULT_CODE_CANCEL_TICKET_DATE = 1005
internal const val RESULT_CODE_UPDATE_TICKET_DATE = 1006
internal const val RESULT_CODE_SIGNUP_DATE = 1007
internal const val RESULT_CODE_FILTER = 1008
internal const val RESULT_CODE_RETURN_DATE = 1009
internal const val RESULT_CODE_EXISTING_CUSTOMER = 1010
internal const val RESULT_CODE_PASSPORT = 1011
internal const val RESULT_CODE_DATE_AVAILABLE_ROUTE = 1012

/**
 * Long so it can be passed where a Long duration is expected; the unit is set by whatever consumes
 * it.
 */
internal const val SPLASH_DELAY: Long = 3000

internal const val DATE_FORMAT_D_MONTH = "dd MMMM"
internal const val DATE_FORMAT_24 = "HH:mm"
internal const val DATE_FORMAT_12 = "hh:mm a"
/**
 * The backtick is not a pattern letter, so SimpleDateFormat prints it as is between the month name
 * and the two-digit year.
 */
internal const val DATE_FORMAT_D_M_YY = "dd MMMM`yy"
internal const val DATE_FORMAT_D_M_Y = "dd-MM-yyyy"
internal const val DATE_FORMAT_Y_M_D = "yyyy-MM-dd"

internal const val DATE_FORMAT_E_D_M_YY = "EEE, dd MMMM`yy"
internal const val DATE_FORMAT_E_D_M_Y = "EEE, dd MMMM yyyy"
internal const val DATE_FORMAT_E_D_MMM_Y = "EEE, dd MMM yyyy"

/**
 * Public, unlike its internal neighbours, so code outside this module can also see it.
 */
const val PERMISSION_ID = 42

/**
 * These are exact, case-sensitive strings, so a plain equality test against them fails on any
 * other casing.
 */
internal const val MANDATORY = "Mandatory"
internal const val OPTIONAL = "Optional"
internal const val HIDE = "Hide"
