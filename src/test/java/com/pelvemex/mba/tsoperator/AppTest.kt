/*
 * Shared groundwork for Robolectric flow tests: before every test a subclass gets a running
 * booking server, an APIClient pointed at it and reset AppData flags, then builds real activities
 * with the helpers here and drives them by clicks. The chain helpers follow the app's own order,
 * each output feeding the next: searchFromHome gives the route list's intent, routeList waits for
 * its rows, pick taps a service and gives CoachActivity's intent, and seatMap waits for the seat
 * layout. Server answers arrive off the main thread, so any step that depends on one goes through
 * waitFor rather than a single looper idle. The view helpers flatten view trees to find seat cells
 * by the text they show.
 */
package com.pelvemex.mba.tsoperator

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.pelvemex.mba.tsoperator.activity.AvailableRoutesActivity
import com.pelvemex.mba.tsoperator.activity.CoachActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubs.server.BookingServer
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Base of the app's tests: the booking-server stand-in answers on -Dbooking.port (default 8089, the
 * port of APIClient's setting), fresh for each test, and AppData is back at its defaults.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /**
     * Assigned in startServer before each test; subclasses read what the app sent from it, for
     * example server.requests in the fare check.
     */
    protected lateinit var server: BookingServer

    @Before
    fun startServer() {
        // A booking.port property that is missing or not a number falls back to 8089, since
        // toIntOrNull gives null for text such as "abc".
        server = BookingServer.start(System.getProperty("booking.port")?.toIntOrNull() ?: 8089)
        server.reset()
        // Has to be set before any activity is built, so every request a screen makes goes to this
        // server.
        APIClient.baseUrl = server.baseUrl
        // AppData is shared by the whole process, so without these assignments a flag set by one
        // test would carry into the next; a subclass that wants other values sets them in the test
        // body, after this method has run.
        AppData.isRoundTrip = true
        AppData.isAllowBpDpFare = false
        AppData.isBimaEnabled = false
        AppData.isPassportDetailEnabled = false
        AppData.isGeneralLogin = true
        AppData.isCouponValidateWithOtp = false
        AppData.selectFirstOption = true
        AppData.bigLogo = null
        // A fresh empty list, so no earlier test's searches show up as recent ones.
        AppData.recentSearch = mutableListOf()
        // Five offer entries, built as OffersDropdown objects that carry only a name.
        AppData.offerDropDown = listOf("Quote your previous PNR", "Have Privilege Card", "Offer Coupons",
            "Redeem Smart Miles points", "Promotion Coupons").map { OffersDropdown().apply { name = it } }.toMutableList()
    }

    /** Idles the main looper until [done] holds (answers come from the server's threads), or fails. */
    protected fun waitFor(what: String, millis: Long = 15_000, done: () -> Boolean) {
        // Polls every 20 ms; with the default 15 000 ms that is at most about 750 rounds, and each
        // round first runs the main looper's queued work so callbacks posted by server answers
        // reach the views before done() is checked.
        val deadline = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        // Reached only when done() never held before the deadline; fail throws, so a normal return
        // from waitFor always means the condition was met.
        fail("timed out waiting for $what")
    }

    /** Clicks a view and lets the main looper run what it posted. */
    protected fun click(view: View) {
        view.performClick()
        // performClick runs the listener at once; idle then runs whatever it posted to the main
        // looper, such as a started activity or a deferred view update.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Text of the newest toast shown in this test, or null when none was shown; the form tests
     * read their refusal messages through it.
     */
    protected fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** Signs in with [mobile] on the sign-in stand-in, as a user does before what needs a sign-in. */
    protected fun signIn(mobile: String) {
        // setup() takes MainActivity through create, start and resume. After the click the helper
        // returns without waiting for any answer from the server.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.etMobileNumber).setText(mobile)
        click(screen.findViewById(R.id.btnSignIn))
    }

    /**
     * Robolectric removes the intent it returns, so a second call gives the next started intent,
     * or null once none is left.
     */
    protected fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    // ---------------- the chain of screens, as the app starts them ----------------

    /** Home with Hyderabad → Vijayawada as the stored last search, a return date from the calendar if given, then Search. */
    protected fun searchFromHome(returnOn: LocalDate? = null): Intent {
        // HomeActivity reads these keys as the last search when it starts, so they have to be
        // written before the activity is built.
        ModelPreferencesManager.putString("pref source", "Hyderabad")
        ModelPreferencesManager.putString("pref source id", "1")
        ModelPreferencesManager.putString("pref dest", "Vijayawada")
        ModelPreferencesManager.putString("pref dest id", "2")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        if (returnOn != null) {
            // The date picker screen is not run: its result is delivered to home directly, with
            // the date written as dd-MM-yyyy, the form the selected-date extra carries.
            click(home.findViewById(R.id.tvSelectReturnDate))
            shadowOf(home).receiveResult(nextStarted(home)!!, Activity.RESULT_OK, Intent().putExtra(
                home.getString(R.string.SELECTED_DATE), returnOn.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))))
            // Lets home apply the returned date before Search is pressed.
            idle()
        }
        click(home.findViewById(R.id.btnSearch))
        // The assertion makes a wrong next screen fail here, with its class name in the message.
        return nextStarted(home)!!.also { assertEquals(AvailableRoutesActivity::class.java.name, it.component!!.className) }
    }

    protected fun routeList(intent: Intent): AvailableRoutesActivity {
        val screen = Robolectric.buildActivity(AvailableRoutesActivity::class.java, intent).setup().get()
        // The adapter can be null or empty until the services answer arrives, so both cases count
        // as zero rows.
        waitFor("the services") { (screen.findViewById<ListView>(R.id.lvItems).adapter?.count ?: 0) > 0 }
        return screen
    }

    /**
     * Each row's text comes from its item's toString, which pick matches against the departure
     * time.
     */
    protected fun rows(screen: Activity): List<String> =
        screen.findViewById<ListView>(R.id.lvItems).adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }

    /** Taps the service leaving at [dep] and gives the seat-map intent it starts. */
    protected fun pick(screen: AvailableRoutesActivity, dep: String): Intent {
        val list = screen.findViewById<ListView>(R.id.lvItems)
        // The first row whose text starts with dep is chosen; pos is -1 when no row starts with
        // it.
        val pos = rows(screen).indexOfFirst { it.startsWith(dep) }
        // A row view is built from the adapter for the click, so the list does not have to be laid
        // out on screen first.
        list.performItemClick(list.adapter.getView(pos, null, list), pos, pos.toLong())
        idle()
        return nextStarted(screen)!!.also { assertEquals(CoachActivity::class.java.name, it.component!!.className) }
    }

    protected fun seatMap(intent: Intent): ActivityController<CoachActivity> {
        // visible() attaches the window, so visibility checks on the seat layout reflect what the
        // screen actually shows.
        val controller = Robolectric.buildActivity(CoachActivity::class.java, intent).setup().visible()
        waitFor("the seat map") { controller.get().findViewById<View>(R.id.seatlayout).visibility == View.VISIBLE }
        return controller
    }

    // ---------------- views ----------------

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Depth-first: a ViewGroup contributes its children's cells in child order, and a leaf is kept
     * only when it is a TextView (Buttons included), so the layout containers themselves never
     * appear in the list.
     */
    protected fun cells(v: View): List<TextView> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { cells(v.getChildAt(it)) } else listOfNotNull(v as? TextView)

    /**
     * Cells of the lower deck only; upper reads the upper deck's layout the same way.
     */
    protected fun lower(a: Activity) = cells(a.findViewById(R.id.layoutSeatlower))
    protected fun upper(a: Activity) = cells(a.findViewById(R.id.layoutSeatUpper))

    /** The seat cell showing [number] on a deck. */
    protected fun List<TextView>.seat(number: String) = last { it.text == number }

    /**
     * The deck's cells are read again before each tap, so each click uses the cell as it stands
     * after the previous one.
     */
    protected fun tapSeats(a: CoachActivity, vararg numbers: String, upperDeck: Boolean = false) =
        numbers.forEach { click((if (upperDeck) upper(a) else lower(a)).seat(it)) }
}
