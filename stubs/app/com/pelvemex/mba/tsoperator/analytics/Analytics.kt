// Stand-in for Firebase Analytics (not served by any registry here): it records and logs events instead of sending them.
package com.pelvemex.mba.tsoperator.analytics

import android.util.Log

/**
 * Where updateFirebase sends the app's analytics events. Each event is kept in events, in order,
 * and written to the log.
 */
object Analytics {

    private const val TAG = "Analytics"

    /**
     * One reported action ("bookOnlineSuccess") and its category ("bookonline").
     */
    data class Event(val name: String, val category: String)

    private val recorded = mutableListOf<Event>()

    /**
     * Every event logged so far.
     */
    val events: List<Event>
        get() = synchronized(recorded) { recorded.toList() }

    fun logEvent(name: String, category: String) {
        synchronized(recorded) { recorded.add(Event(name, category)) }
        Log.d(TAG, "event $name ($category)")
    }
}
