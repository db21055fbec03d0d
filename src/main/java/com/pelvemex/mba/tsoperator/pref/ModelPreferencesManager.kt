package com.pelvemex.mba.tsoperator.pref

import android.content.Context
import android.content.SharedPreferences
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Destination
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Origin
import com.pelvemex.mba.tsoperator.pojo.login.LoginResponse
import com.pelvemex.mba.tsoperator.util.constants.PREF_APP_COLOR_DATA
import com.pelvemex.mba.tsoperator.util.constants.PREF_DESTINATION_LIST
import com.pelvemex.mba.tsoperator.util.constants.PREF_LOGIN_DATA
import com.pelvemex.mba.tsoperator.util.constants.PREF_ORIGIN_LIST
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * The app's saved values, in one SharedPreferences file. Strings are stored as they are, objects
 * as Gson JSON. init(context) must run first (TsOperatorApplication does it).
 */
object ModelPreferencesManager {

    /**
     * Renaming this starts a new file, so the stored sign-in and city lists read as empty.
     */
    private const val PREFERENCES_FILE_NAME = "tsoperator_preferences"

    private lateinit var preferences: SharedPreferences

    private val gson = Gson()

    fun init(context: Context) {
        // Uses applicationContext, so this process-wide object never holds an Activity. Any call
        // before this throws, as preferences is lateinit.
        preferences = context.applicationContext.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)
    }

    /**
     * A key never written reads as "".
     */
    fun getString(key: String): String? = preferences.getString(key, "")

    fun putString(key: String, value: String?) {
        // apply() updates memory at once and writes to disk later; a null value removes the key.
        preferences.edit().putString(key, value).apply()
    }

    /**
     * A flag stored as a boolean or as the text "true"; anything else, or nothing, reads as false.
     */
    fun getPromotionBoolean(key: String): Boolean? = when (val value = preferences.all[key]) {
        is Boolean -> value
        is String -> value.toBoolean()
        else -> false
    }

    /**
     * The operator's theme colours, or null when none are stored.
     */
    fun getAppColorResponse(): AppColorCodes? = getObject(PREF_APP_COLOR_DATA, AppColorCodes::class.java)

    /**
     * Same as getAppColorResponse(), for callers that read it as a property.
     */
    @get:JvmName("appColorResponse")
    val appColorResponse: AppColorCodes?
        get() = getAppColorResponse()

    /**
     * The signed-in customer, or null when nobody has signed in.
     */
    fun getLoginResponse(): LoginResponse? = getObject(PREF_LOGIN_DATA, LoginResponse::class.java)

    /**
     * Same as getLoginResponse(), for callers that read it as a property.
     */
    @get:JvmName("loginResponse")
    val loginResponse: LoginResponse?
        get() = getLoginResponse()

    /**
     * The cities trips start from, as the city picker offers them.
     */
    fun putOriginCity(list: MutableList<Origin>) {
        putObject(PREF_ORIGIN_LIST, list)
    }

    /**
     * The TypeToken keeps Origin as the element type; without it, Gson would build maps instead.
     */
    fun getOriginCity(): MutableList<Origin> =
        getList(PREF_ORIGIN_LIST, object : TypeToken<MutableList<Origin>>() {})

    /**
     * The cities reachable from the chosen source (or every destination when none is chosen).
     */
    fun putDestinationCity(list: MutableList<Destination>) {
        putObject(PREF_DESTINATION_LIST, list)
    }

    fun getDestinationCity(): MutableList<Destination> =
        getList(PREF_DESTINATION_LIST, object : TypeToken<MutableList<Destination>>() {})

    /**
     * Stores value as Gson JSON; null removes the key.
     */
    fun putObject(key: String, value: Any?) {
        putString(key, value?.let { gson.toJson(it) })
    }

    /**
     * Null when the key is empty or does not hold JSON of that type.
     */
    fun <T> getObject(key: String, type: Type): T? {
        val json = getString(key)
        // An unset key reads as "", so both an unset and an empty key return null here.
        if (json.isNullOrEmpty()) return null
        return try {
            // The stored text "null" also yields null.
            gson.fromJson<T>(json, type)
        } catch (exception: Exception) {
            // Malformed or mismatched JSON reads as absent instead of crashing.
            null
        }
    }

    /**
     * An empty list when the key is empty or does not hold a JSON list of that type.
     */
    fun <T> getList(key: String, type: TypeToken<MutableList<T>>): MutableList<T> =
        getObject<MutableList<T>>(key, type.type) ?: mutableListOf()
}
