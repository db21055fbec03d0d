/*
 * Tests the launcher's home screen end to end against the stub server: cities, deals dialog,
 * theme, sign-in, city and date picking, swapping, searching and recent searches. HomeScreenTest
 * holds the shared controller, so every helper that reads home needs openHome (or an assignment of
 * controller) first. A later openHome replaces the controller, and home then means the newest
 * launch. Tests seed preferences with setStoredPair before openHome because the screen shows what
 * is stored when it starts. pickIn copies Android's start-for-result order: home stops, the picker
 * runs and finishes, then home restarts, receives the result and resumes.
 */
package com.pelvemex.mba.tsoperator

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CalendarView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pelvemex.mba.tsoperator.activity.AvailableRoutesActivity
import com.pelvemex.mba.tsoperator.activity.CalendarActivity
import com.pelvemex.mba.tsoperator.activity.CityActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.activity.ui.home.HomeFragment
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.constants.PREF_APP_COLOR_DATA
import com.synnapps.carouselview.CarouselView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.server.BookingServer.Companion.RAVI_MOBILE
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The home screen as the launcher shows it, and the screens it hands its picks to. */
abstract class HomeScreenTest : AppTest() {

    /**
     * Set by openHome; reading home before that throws because the property is lateinit.
     */
    protected lateinit var controller: ActivityController<HomeActivity>
    protected val home: HomeActivity get() = controller.get()

    /** Opens the launcher and waits until the city pairs and then the deals have been answered. */
    protected fun openHome(): HomeActivity {
        // The request log spans every launch in a test, so the wait counts from this baseline. In
        // the first theme test the second openHome waits for the deals count to go from 1 to 2,
        // not for any count above 0.
        val deals = server.requests.count { it.path == "deals.json" }
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup().visible()
        val progress = home.findViewById<ProgressBar>(R.id.progress_bar)
        // Both conditions must hold. The deals request alone may be logged before its answer is
        // shown, and the hidden progress bar alone could come from the city answer.
        waitFor("the cities, then the deals") {
            server.requests.count { it.path == "deals.json" } == deals + 1 && progress.visibility == View.GONE
        }
        return home
    }

    protected fun text(id: Int) = home.findViewById<TextView>(id).text.toString()

    /**
     * Writes the same keys the tests read back after a search. Ids may be given as "1.0", which
     * the search test expects saved as "1".
     */
    protected fun setStoredPair(source: String, sourceId: String, destination: String, destinationId: String) {
        ModelPreferencesManager.putString("pref source", source)
        ModelPreferencesManager.putString("pref source id", sourceId)
        ModelPreferencesManager.putString("pref dest", destination)
        ModelPreferencesManager.putString("pref dest id", destinationId)
    }

    /**
     * Runs the screen the home screen just started for a result, lets [pick] choose in it, and
     * hands its result back while home comes to the front again, as Android does.
     */
    protected fun <A : Activity> pickIn(type: Class<A>, pick: (A) -> Unit): Intent {
        val request = nextStarted(home)!!
        assertEquals(type.name, request.component!!.className)
        // Home is paused and stopped before the picker is built, as when another activity covers
        // it.
        controller.pause().stop()
        val screen = Robolectric.buildActivity(type, request).setup().get()
        pick(screen)
        // Runs work posted on the main thread by the pick, so a finish triggered by the click has
        // happened before the check below.
        shadowOf(Looper.getMainLooper()).idle()
        // A picker that did not finish itself would never hand a result back, so the test fails
        // here rather than later with a stale home screen.
        assertTrue(screen.isFinishing)
        // The result is delivered between restart and resume, the order in which Android calls
        // onActivityResult before onResume.
        controller.restart()
        shadowOf(home).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        controller.resume()
        // Lets UI updates posted while handling the result run before the caller reads the fields.
        shadowOf(Looper.getMainLooper()).idle()
        return request
    }

    /** Taps [field] and picks [name] in the city list it opens. */
    protected fun pickCity(field: Int, name: String): Intent {
        click(home.findViewById(field))
        return pickIn(CityActivity::class.java) { city ->
            val list = city.findViewById<ListView>(R.id.lvItems)
            // Collects each item's toString, so a missing name fails with the whole list shown in
            // the message.
            val names = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
            val position = names.indexOf(name)
            assertTrue("$name in $names", position >= 0)
            // The row view comes from getView, so the click does not depend on the list having
            // laid out children.
            list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        }
    }

    /** Taps [field] and takes [date] (dd-MM-yyyy) in the calendar it opens. */
    protected fun pickDate(field: Int, date: String): Intent {
        click(home.findViewById(field))
        // The date is set as milliseconds on the CalendarView; a string that does not parse as
        // dd-MM-yyyy makes the !! throw.
        return pickIn(CalendarActivity::class.java) { calendar ->
            calendar.findViewById<CalendarView>(R.id.calendarView).date = dmy.parse(date)!!.time
            click(calendar.findViewById<Button>(R.id.btnDone))
        }
    }

    /**
     * Today shifted by offset days in the default time zone; Calendar rolls over month and year
     * ends.
     */
    protected fun day(offset: Int): Calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) }
    /**
     * dd-MM-yyyy is what the home date fields show and what the calendar request carries.
     */
    protected fun dmy(c: Calendar): String = dmy.format(c.time)
    /**
     * yyyy-MM-dd is the form the route search intent and the saved journey and return dates use.
     */
    protected fun ymd(c: Calendar): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.time)
    /**
     * A property and a function can share the name dmy; Locale.US keeps the digits ASCII whatever
     * the default locale is.
     */
    private val dmy = SimpleDateFormat("dd-MM-yyyy", Locale.US)

    /** The route list the home screen started, checked against its extras, shown with the server's buses. */
    protected fun assertRouteSearch(sourceId: String, destinationId: String, date: String, source: String? = null): Intent {
        val intent = nextStarted(home)!!
        assertEquals(AvailableRoutesActivity::class.java.name, intent.component!!.className)
        // The default is true, so a search that leaves out the round-trip extra fails instead of
        // passing.
        assertFalse(intent.getBooleanExtra(home.getString(R.string.SCREEN_IS_ROUND), true))
        assertEquals(sourceId, intent.getStringExtra(home.getString(R.string.SOURCE_ID)))
        assertEquals(destinationId, intent.getStringExtra(home.getString(R.string.DESTINATION_ID)))
        assertEquals(date, intent.getStringExtra(home.getString(R.string.JOURNEY_DATE)))
        // The source name is checked only when a caller passes one.
        source?.let { assertEquals(it, intent.getStringExtra(home.getString(R.string.SOURCE))) }
        return intent
    }

    /**
     * Opens the route list from the search intent. A null adapter counts as 0 rows, so the wait
     * lasts until the server's buses are shown.
     */
    protected fun showRoutes(intent: Intent): ListView {
        val routes = Robolectric.buildActivity(AvailableRoutesActivity::class.java, intent).setup().get()
        val list = routes.findViewById<ListView>(R.id.lvItems)
        waitFor("the buses") { (list.adapter?.count ?: 0) > 0 }
        return list
    }

    /** The model Glide was asked to load into [view], or null. */
    protected fun glideModel(view: View): String? = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)?.toString()
}

class HomeFlowTest : HomeScreenTest() {

    @Test
    fun openingHomeShowsTodayTheLogoTheOffersAndTheTheme() {
        // First launch with no stored pair, theme or logo URL.
        openHome()
        assertEquals(dmy(day(0)), text(R.id.tvSelectDate))
        assertEquals(View.GONE, home.findViewById<View>(R.id.tvRecentSearchTitle).visibility)
        assertNotNull(home.findViewById<ImageView>(R.id.img_logo).drawable)
        val carousel = home.findViewById<CarouselView>(R.id.carouselView)
        assertEquals(View.VISIBLE, carousel.visibility)
        // The carousel's pager holds the two offers the stub server serves.
        assertEquals(2, (carousel.getChildAt(0) as ViewPager).adapter!!.count)

        // The theme is stored before the second launch, because the colours are applied when the
        // screen starts.
        ModelPreferencesManager.putString(PREF_APP_COLOR_DATA, """{"nav_bg_color":"#FF112233","text_title_color":"#FFFFFFFF",
            "icons_and_buttons_color":"#FF445566","text_field_placeholder_color":"#FF778899"}""")
        // Points the big logo at the stub server so the Glide model can be recognised by its file
        // name.
        AppData.bigLogo = server.baseUrl + "logo.png"
        openHome()
        val search = home.findViewById<Button>(R.id.btnSearch)
        // 0xFF445566 is a Long in Kotlin because it exceeds Int.MAX_VALUE, so toInt turns it into
        // the ARGB Int the views report.
        assertEquals(0xFF445566.toInt(), search.backgroundTintList!!.defaultColor)
        assertEquals(0xFFFFFFFF.toInt(), search.currentTextColor)
        assertEquals(0xFF112233.toInt(), (home.findViewById<LinearLayout>(R.id.layout_home_header).background as android.graphics.drawable.ColorDrawable).color)
        assertEquals(0xFF778899.toInt(), home.findViewById<TextView>(R.id.tvTitle).currentTextColor)
        assertTrue(glideModel(home.findViewById(R.id.img_logo))!!.contains("logo.png"))
    }

    @Test
    fun citiesLoadThenTheDealsDialogListsTheFirstBookingCouponsOnceAndOkClosesIt() {
        // Signing in first gives the logged-in variant of the deals dialog.
        signIn(RAVI_MOBILE)
        openHome()
        // Exactly two requests, in this order: the city pairs, then the deals.
        assertEquals(listOf("destination_pairs.json", "deals.json"), server.requests.map { it.path })
        assertEquals(listOf("Hyderabad", "Vijayawada", "Bengaluru", "Tirupati", "Chennai"),
            ModelPreferencesManager.getOriginCity().map { it.name })
        // The dialog is found as the latest one shown, not through the activity.
        val dialog = ShadowDialog.getLatestDialog()!!
        assertTrue(dialog.isShowing)
        val rows = dialog.findViewById<RecyclerView>(R.id.rvDescription)
        // Lays the rows out so the RecyclerView has children to read.
        rows.measure(0, 0); rows.layout(0, 0, 1080, 1000)
        assertEquals(listOf("Rs 100 off on your 1st booking"),
            (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tvDeal).text.toString() })
        // Logged in, the button row is hidden and only OK closes the dialog.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.layout_buttons).visibility)
        click(dialog.findViewById(R.id.btn_okay))
        assertFalse(dialog.isShowing)

        // After a second launch the latest dialog is still the same instance, so the deals dialog
        // appears only once.
        openHome()
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun loggedOutTheDealsDialogOffersCancelAndSignUpWhichOpensTheSignUpScreen() {
        // Not signed in, the dialog offers cancel and sign-up instead of OK.
        openHome()
        val dialog = ShadowDialog.getLatestDialog()!!
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.btn_okay).visibility)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.btn_cancel).visibility)
        click(dialog.findViewById(R.id.btn_signup))
        assertFalse(dialog.isShowing)
        val intent = nextStarted(home)!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals(HomeFragment.TAG, intent.getStringExtra(home.getString(R.string.SCREEN_TAG)))
        // The flags are compared exactly, so any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
        assertTrue(home.isFinishing)
        val signUp = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertTrue(signUp.findViewById<View>(R.id.btnBackToHome).isShown)
    }

    @Test
    fun signInRefusesAShortNumberAndSignsInAWellFormedOne() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val number = screen.findViewById<EditText>(R.id.etMobileNumber)
        number.setText("98765")
        click(screen.findViewById(R.id.btnSignIn))
        assertEquals("Please enter a 10 digit mobile number", lastToast())
        assertNull(ModelPreferencesManager.getLoginResponse())
        assertFalse(screen.isFinishing)

        number.setText(RAVI_MOBILE)
        click(screen.findViewById(R.id.btnSignIn))
        val customer = ModelPreferencesManager.getLoginResponse()!!.body!!.customer!!
        assertEquals(RAVI_MOBILE, customer.mobileNumber)
        // Looking the token up on the server shows that it was issued for Ravi's account, whose
        // wallet holds 2500.0; the delta of 0.0 demands an exact match.
        assertEquals(2500.0, server.customer(customer.authenticationToken!!)!!.wallet, 0.0)   // the server knows the token as Ravi's
        assertEquals(HomeActivity::class.java.name, nextStarted(screen)!!.component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun pickingTheSourceClearsTheDestinationAndThenTheDestinationIsPickedFromItsPairs() {
        // A destination is stored with no source. It is shown, but tapping it only toasts and
        // starts nothing.
        setStoredPair("", "", "Chennai", "4.0")
        openHome()
        assertEquals("Chennai", text(R.id.tvDestination))
        click(home.findViewById(R.id.tvDestination))
        assertEquals("Please select Source first", lastToast())
        assertNull(nextStarted(home))

        val request = pickCity(R.id.tvSource, "Hyderabad")
        // The city request is marked as a source selection.
        assertEquals(home.getString(R.string.SOURCE_SELECTION), request.getStringExtra(home.getString(R.string.CITY_SELECTION_TYPE)))
        assertEquals("Hyderabad", text(R.id.tvSource))
        // Picking a source empties the destination on screen and in the saved preferences, and it
        // is still empty after relaunch.
        assertEquals("", text(R.id.tvDestination))
        // The cleared destination stays cleared when the app is opened again.
        assertEquals(listOf("", ""), listOf("pref dest", "pref dest id").map { ModelPreferencesManager.getString(it) })
        openHome()
        assertEquals("Hyderabad" to "", text(R.id.tvSource) to text(R.id.tvDestination))
        // The destination list is now limited to the pairs that start from Hyderabad.
        assertEquals(listOf("Vijayawada", "Bengaluru", "Tirupati"), ModelPreferencesManager.getDestinationCity().map { it.name })

        pickCity(R.id.tvDestination, "Bengaluru")
        assertEquals("Hyderabad", text(R.id.tvSource))
        assertEquals("Bengaluru", text(R.id.tvDestination))
        click(home.findViewById(R.id.btnSearch))
        // The search carries the city ids, Hyderabad 1 and Bengaluru 3, with today's date.
        assertRouteSearch("1", "3", ymd(day(0)), "Hyderabad")
    }

    @Test
    fun swapExchangesTheCitiesAndSavesThePair() {
        setStoredPair("Hyderabad", "1", "Vijayawada", "2")
        openHome()
        click(home.findViewById(R.id.btnRotate))
        assertEquals("Vijayawada", text(R.id.tvSource))
        assertEquals("Hyderabad", text(R.id.tvDestination))
        // The swap saves the names and ids of both cities together.
        assertEquals(listOf("Vijayawada", "2", "Hyderabad", "1"),
            listOf("pref source", "pref source id", "pref dest", "pref dest id").map { ModelPreferencesManager.getString(it) })
        // After the swap the destinations are those paired with Vijayawada.
        assertEquals(listOf("Hyderabad", "Chennai"), ModelPreferencesManager.getDestinationCity().map { it.name })
        click(home.findViewById(R.id.btnSearch))
        assertRouteSearch("2", "1", ymd(day(0)), "Vijayawada")
    }

    @Test
    fun onwardAndReturnDatesArePickedMovedAndCleared() {
        setStoredPair("Hyderabad", "1", "Vijayawada", "2")
        openHome()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.layout_return).visibility)
        // The return date is picked first; its calendar request is marked Round and carries today
        // as the onward date.
        val request = pickDate(R.id.tvSelectReturnDate, dmy(day(3)))
        assertEquals("Round", request.getStringExtra(home.getString(R.string.TRIP_TYPE)))
        assertEquals(dmy(day(0)), request.getStringExtra(home.getString(R.string.ONWARDS_DATE)))
        assertEquals(dmy(day(3)), text(R.id.tvSelectReturnDate))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.img_clear).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.tvOptional).visibility)

        // Onward moves to day 5, past the return at day 3, and the return is then shown as day 6,
        // one day after the new onward date.
        assertEquals("Single", pickDate(R.id.tvSelectDate, dmy(day(5))).getStringExtra(home.getString(R.string.TRIP_TYPE)))
        assertEquals(dmy(day(5)), text(R.id.tvSelectDate))
        assertEquals(dmy(day(6)), text(R.id.tvSelectReturnDate))
        click(home.findViewById(R.id.btnSearch))
        assertRouteSearch("1", "2", ymd(day(5)))
        // The search saves the return date as yyyy-MM-dd.
        assertEquals(ymd(day(6)), ModelPreferencesManager.getString("pref return date"))

        // Clearing empties the return field, shows the optional hint again, and the next search
        // saves an empty return date.
        click(home.findViewById(R.id.img_clear))
        assertEquals("", text(R.id.tvSelectReturnDate))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tvOptional).visibility)
        click(home.findViewById(R.id.btnSearch))
        assertRouteSearch("1", "2", ymd(day(5)))
        assertEquals("", ModelPreferencesManager.getString("pref return date"))
    }

    @Test
    fun searchSavesTheSearchAndOpensTheRouteList() {
        // Ids stored as "1.0" and "2.0" come out of the search as "1" and "2", both in the intent
        // and in the saved preferences.
        setStoredPair("Hyderabad", "1.0", "Vijayawada", "2.0")
        openHome()
        click(home.findViewById(R.id.btnSearch))
        val intent = assertRouteSearch("1", "2", ymd(day(0)), "Hyderabad")
        assertEquals("Vijayawada", intent.getStringExtra(home.getString(R.string.DESTINATION)))
        assertEquals(listOf("Hyderabad", "1", "Vijayawada", "2", ymd(day(0)), ""),
            listOf("pref source", "pref source id", "pref dest", "pref dest id", "pref journey date", "pref return date")
                .map { ModelPreferencesManager.getString(it) })
        showRoutes(intent)
    }

    @Test
    fun todayAndTomorrowSetTheDateAndSearchAtOnce() {
        setStoredPair("Hyderabad", "1", "Vijayawada", "2")
        openHome()
        pickDate(R.id.tvSelectReturnDate, dmy(day(4)))
        assertEquals(dmy(day(4)), text(R.id.tvSelectReturnDate))
        // Tomorrow sets the onward date to day 1, drops the return date (screen and saved), and
        // searches at once.
        click(home.findViewById(R.id.tvTomorrowDate))
        assertEquals(dmy(day(1)), text(R.id.tvSelectDate))
        assertEquals("", text(R.id.tvSelectReturnDate))
        assertEquals("", ModelPreferencesManager.getString("pref return date"))
        showRoutes(assertRouteSearch("1", "2", ymd(day(1))))

        // Today also searches at once, with day 0.
        click(home.findViewById(R.id.tvTodayDate))
        assertEquals(dmy(day(0)), text(R.id.tvSelectDate))
        assertRouteSearch("1", "2", ymd(day(0)))
    }

    @Test
    fun searchesShowAsRecentSearchesOnceEachAndOneIsRepeatedForToday() {
        setStoredPair("Bengaluru", "3", "Chennai", "4")
        openHome()
        click(home.findViewById(R.id.btnSearch))
        click(home.findViewById(R.id.btnRotate))
        click(home.findViewById(R.id.tvTomorrowDate))
        click(home.findViewById(R.id.btnSearch))
        // Drains three started route lists: the first search, the tomorrow tap (which searches at
        // once), and the second search.
        repeat(3) { nextStarted(home) }
        // Home is cycled as when the user comes back from the route list, so the recent searches
        // are shown.
        controller.pause().stop().restart().resume()   // back from the route list
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tvRecentSearchTitle).visibility)
        val recent = home.findViewById<RecyclerView>(R.id.rvRecentSearch)
        recent.measure(0, 0); recent.layout(0, 0, 1080, 400)
        // Three searches give two rows: the tomorrow search and the second search share the pair
        // Chennai to Bengaluru, and the newest pair is first.
        assertEquals(listOf("Chennai → Bengaluru", "Bengaluru → Chennai"),
            (0 until recent.childCount).map { recent.getChildAt(it).findViewById<TextView>(R.id.tvRecentSearch).text.toString() })
        // The older entry, Bengaluru to Chennai, searches again for today and saves Chennai as the
        // destination.
        click(recent.getChildAt(1).findViewById(R.id.tvRecentSearch))
        showRoutes(assertRouteSearch("3", "4", ymd(day(0)), "Bengaluru"))
        assertEquals("Chennai", ModelPreferencesManager.getString("pref dest"))
    }

    @Test
    fun tappingAnOfferShowsItsImage() {
        openHome()
        val deals = ShadowDialog.getLatestDialog()
        val pager = home.findViewById<CarouselView>(R.id.carouselView).getChildAt(0) as ViewPager
        // Selects the second offer and lays the pager out, then idles so its pages are created and
        // Glide has tagged them.
        pager.currentItem = 1
        pager.measure(0, 0); pager.layout(0, 0, 1080, 500)
        shadowOf(Looper.getMainLooper()).idle()
        // The page is found by its Glide model, not by child index, since the pager's children
        // need not follow page order.
        val page = (0 until pager.childCount).map { pager.getChildAt(it) as ImageView }
            .first { glideModel(it)!!.contains("offer_2.png") }
        click(page)
        val dialog = ShadowDialog.getLatestDialog()!!
        // Tapping an offer opens a new dialog, not the deals dialog again.
        assertNotSame(deals, dialog)
        assertTrue(dialog.isShowing)
        assertTrue(glideModel(dialog.findViewById(R.id.img_offer))!!.contains("offer_2.png"))
    }
}
