/*
 * Defines the string keys under which values are stored and read back in a key-value store. Writer
 * and reader must use the same constant for a value to round-trip. Editing a key's text orphans
 * any value already saved under the old text, because the new key finds nothing. Each key here is
 * a distinct string, so no two constants overwrite one another.
 */
package com.pelvemex.mba.tsoperator.util.constants

/**
 * "pref origin" and "pref destination" hold lists and differ from the single-value keys "pref
 * source" and "pref dest", so list and selection never collide.
 */
internal const val PREF_ORIGIN_LIST = "pref origin"
internal const val PREF_SOURCE = "pref source"
internal const val PREF_SOURCE_ID = "pref source id"
internal const val PREF_DESTINATION = "pref dest"
internal const val PREF_DESTINATION_ID = "pref dest id"
internal const val PREF_BOARDING_ID = "pref boarding id"
internal const val PREF_BOARDING = "pref boarding"
internal const val PREF_DROPPING = "pref dropping"
internal const val PREF_DROPPING_ID = "pref dropping id"
internal const val PREF_JOURNEY_DATE = "pref journey date"
internal const val PREF_JOURNEY_DATE_CHANGED = "pref journey date changed"
internal const val PREF_RETURN_DATE = "pref return date"
internal const val PREF_DESTINATION_LIST = "pref destination"
internal const val PREF_LOGIN_DATA = "pref login data"
internal const val PREF_APP_COLOR_DATA = "pref app color data"
internal const val PREF_JOURNEY_DATE_DAY = "pref journey date day"
/**
 * Each "_RETURN" key is a separate slot from its outbound counterpart, so the outbound and return
 * values are stored side by side.
 */
internal const val PREF_JOURNEY_DATE_DAY_RETURN = "pref journey date day return"
internal const val PREF_RESERVATION_ID = "pref reservation id"
internal const val PREF_RESERVATION_ID_RETURN = "pref reservation id return"
internal const val PREF_OPEN_TNC = "pref open_tic_tnc"
internal const val PREF_APP_SERVER_DATE_FORMAT = "pref app date format"
internal const val PREF_GST_NUMBER = "pref gst number"
internal const val PREF_TAX_STATUS = "pref tax status"
internal const val PREF_PRE_POST_TNC = "pref pre_post_tnc"
internal const val PREF_REGISTRATION_NAME = "pref registration name"
internal const val PREF_TOTAL_FARE = "pref total fare"
internal const val PREF_TOTAL_FARE_RETURN = "pref total fare return"
internal const val PREF_IS_RETURN_TYPE = "pref is return type"
internal const val PREF_SEATS_WITH_COMMA = "pref seats with comma"
/**
 * These two lack the "pref " prefix the others share; the exact text is still the key.
 */
internal const val PROMOTION_COUPON = "promotion coupon"
internal const val BPDP_FARE = "BPDP fare"
