/*
 * Drives the home screen through the inherited harness and checks its rules. It covers which
 * cities the origin and destination lists offer, how stored ids with and without a decimal are
 * matched and written back, how the onward date pushes the return date, when the swap button does
 * nothing, and which message blocks a search. Each test sets stored values first and then reopens
 * the screen with openHome.
 */
package com.pelvemex.mba.tsoperator

import android.view.View
import android.widget.TextView
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Calendar

/** The rules the home screen rests on. */
class HomeRulesTest : HomeScreenTest() {

    @Test
    fun cityListsHoldEachCityOnceAndIdsMatchWithOrWithoutTheDecimal() {
        openHome()
        // With nothing stored, both lists hold the same five cities, but the destination list puts
        // Vijayawada first.
        assertEquals(listOf("Hyderabad", "Vijayawada", "Bengaluru", "Tirupati", "Chennai"),
            ModelPreferencesManager.getOriginCity().map { it.name })
        assertEquals(listOf("Vijayawada", "Hyderabad", "Bengaluru", "Tirupati", "Chennai"),
            ModelPreferencesManager.getDestinationCity().map { it.name })

        // A source saved by an earlier search ("3", no decimal) still finds its pairs ("3.0" from the server).
        setStoredPair("Bengaluru", "3", "", "")
        openHome()
        // Only the cities paired with the stored source id remain, though that id lacks the
        // decimal the pairs carry.
        assertEquals(listOf("Hyderabad", "Chennai", "Tirupati"), ModelPreferencesManager.getDestinationCity().map { it.name })
        // Ids as the city list gives them ("1.0") reach the route list without the decimal, "10" keeps its zero.
        setStoredPair("Hyderabad", "1.0", "Nellore", "10.0")
        openHome()
        click(home.findViewById(R.id.btnSearch))
        // No date was picked, so the route search carries day(0), the default onward date.
        assertRouteSearch("1", "10", ymd(day(0)))
        // The stored destination id is rewritten without its decimal as well.
        assertEquals("10", ModelPreferencesManager.getString("pref dest id"))
    }

    @Test
    fun anOnwardDateAfterTheReturnDateMovesTheReturnDateToTheNextDay() {
        openHome()
        pickDate(R.id.tvSelectReturnDate, dmy(day(3)))
        // An onward date before the return date leaves the return date alone.
        pickDate(R.id.tvSelectDate, dmy(day(2)))
        assertEquals(dmy(day(3)), text(R.id.tvSelectReturnDate))
        // An equal onward date does not move it either; only a strictly later one does.
        pickDate(R.id.tvSelectDate, dmy(day(3)))
        assertEquals(dmy(day(3)), text(R.id.tvSelectReturnDate))

        // The last day of next month: the return date rolls over into the month after.
        val last = day(0).apply { add(Calendar.MONTH, 1); set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH)) }
        pickDate(R.id.tvSelectDate, dmy(last))
        assertEquals(dmy(last), text(R.id.tvSelectDate))
        // The last day plus one is the first of the following month, because Calendar.add carries
        // the month over.
        assertEquals(dmy((last.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }), text(R.id.tvSelectReturnDate))

        // For a one-way trip, the reopened screen hides the return row entirely.
        AppData.isRoundTrip = false
        openHome()
        assertEquals(View.GONE, home.findViewById<View>(R.id.layout_return).visibility)
    }

    @Test
    fun swapNeedsBothCities() {
        setStoredPair("Hyderabad", "1", "", "")
        openHome()
        // With only a source, the tap changes neither field nor any of the four stored values.
        click(home.findViewById(R.id.btnRotate))
        assertEquals("Hyderabad", text(R.id.tvSource))
        assertEquals("", text(R.id.tvDestination))
        assertEquals(listOf("Hyderabad", "1", "", ""),
            listOf("pref source", "pref source id", "pref dest", "pref dest id").map { ModelPreferencesManager.getString(it) })

        setStoredPair("", "", "Chennai", "4")
        openHome()
        // The same holds when only a destination is set.
        click(home.findViewById(R.id.btnRotate))
        assertEquals("", text(R.id.tvSource))
        assertEquals("Chennai", text(R.id.tvDestination))
        assertEquals("", ModelPreferencesManager.getString("pref source"))
    }

    @Test
    fun searchNeedsASourceADestinationAndADate() {
        openHome()
        // Checks run in order: source, then destination, then date.
        click(home.findViewById(R.id.btnSearch))
        assertEquals("Please select source city", lastToast())
        pickCity(R.id.tvSource, "Hyderabad")
        // The today and tomorrow shortcuts run the same destination check that search does.
        for (button in listOf(R.id.btnSearch, R.id.tvTodayDate, R.id.tvTomorrowDate)) {
            click(home.findViewById(button))
            assertEquals("Please select destination city", lastToast())
        }
        pickCity(R.id.tvDestination, "Vijayawada")
        // No step of the screen empties the onward date; the check is there all the same.
        home.findViewById<TextView>(R.id.tvSelectDate).text = ""
        click(home.findViewById(R.id.btnSearch))
        assertEquals("Please select date", lastToast())
        // None of the refused taps starts another screen.
        assertNull(nextStarted(home))
    }
}
