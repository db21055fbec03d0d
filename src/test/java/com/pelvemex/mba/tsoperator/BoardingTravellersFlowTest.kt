/*
 * End-to-end Robolectric tests of the boarding and dropping screen and of the traveller form, run
 * against the booking server the base class starts. Each test builds the real chain: search writes
 * the stored search and gives the route list's intent, pickBus waits for the buses and taps the
 * first, chooseSeats taps seats and continue, and pointsScreen lays the resulting screen out so
 * that both ViewPager pages and their lists exist. Results are read back from the views, from the
 * intents the screens start, from the booking data in the preferences (getBoardingPoint and the
 * other getters) and from the requests the server recorded. restoreTheSettings puts back the
 * passenger-detail setting that some tests change.
 */
package com.pelvemex.mba.tsoperator

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.app.DatePickerDialog
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pelvemex.mba.tsoperator.activity.AvailableRoutesActivity
import com.pelvemex.mba.tsoperator.activity.BoardingDroppingActivity
import com.pelvemex.mba.tsoperator.activity.CoachActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.PaymentDetailsActivity
import com.pelvemex.mba.tsoperator.activity.SearchNearPlaces
import com.pelvemex.mba.tsoperator.activity.TravellersActivity
import com.pelvemex.mba.tsoperator.fragments.BoardingPointFragment
import com.pelvemex.mba.tsoperator.fragments.DroppingPointFragment
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.angular_meta.PassengerDetailsConfig
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.service_details.SeatDetail
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getBoardingPoint
import com.pelvemex.mba.tsoperator.util.common.getBoardingPointReturn
import com.pelvemex.mba.tsoperator.util.common.getDroppingPoint
import com.pelvemex.mba.tsoperator.util.common.getDroppingPointReturn
import com.pelvemex.mba.tsoperator.util.common.getStageDetails
import com.pelvemex.mba.tsoperator.util.common.setSelectedSeats
import com.pelvemex.mba.tsoperator.util.common.setStageDetails
import com.pelvemex.mba.tsoperator.util.constants.PERMISSION_ID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.BookingServer
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

/**
 * Boarding and dropping points and the traveller form, reached from the seat map of a bus found
 * the way the app finds it (the search HomeFragment stores, the route list, a seat, continue).
 */
class BoardingTravellersFlowTest : AppTest() {

    /**
     * A getter, so the application is looked up on each use rather than held from construction
     * time.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Two days ahead, so the journey is always in the future; LocalDate.toString gives yyyy-MM-dd,
     * the form stored under "pref journey date".
     */
    private val journeyDate = LocalDate.now().plusDays(2).toString()
    /**
     * Three days after the onward date, so the return leg never comes before it.
     */
    private val returnDate = LocalDate.now().plusDays(5).toString()
    /**
     * The stage names in the order the server lists them; tests compare page rows against these
     * and their reverses.
     */
    private val hyderabadStages = listOf("Ameerpet", "Lakdikapul", "LB Nagar")
    private val bengaluruStages = listOf("Majestic", "Silk Board", "Electronic City")

    /**
     * Resource strings double as intent-extra and preference keys, so the tests read the keys from
     * the resources the same way the app does.
     */
    private fun key(id: Int) = app.getString(id)

    @After
    fun restoreTheSettings() {
        AppData.passengerDetailsConfig = PassengerDetailsConfig().apply { idNo = "Optional"; idType = "Optional" }
    }

    /** The Hyderabad to Bengaluru search as HomeFragment stores and sends it: AvailableRoutesActivity's intent. */
    private fun search(roundTrip: Boolean = false): Intent {
        // Writes what HomeFragment stores for a search; later screens read these preferences
        // rather than only the intent.
        ModelPreferencesManager.putString("pref source", "Hyderabad")
        ModelPreferencesManager.putString("pref source id", "1")
        ModelPreferencesManager.putString("pref dest", "Bengaluru")
        ModelPreferencesManager.putString("pref dest id", "3")
        ModelPreferencesManager.putString("pref journey date", journeyDate)
        // A blank return date marks a one-way trip; a round trip is told apart only by this stored
        // date.
        ModelPreferencesManager.putString("pref return date", if (roundTrip) returnDate else "")
        // SCREEN_IS_ROUND is false for both kinds of search, because this is always the onward
        // route list.
        return Intent(app, AvailableRoutesActivity::class.java).putExtra(key(R.string.SCREEN_IS_ROUND), false)
            .putExtra(key(R.string.SOURCE), "Hyderabad").putExtra(key(R.string.DESTINATION), "Bengaluru")
            .putExtra(key(R.string.SOURCE_ID), "1").putExtra(key(R.string.DESTINATION_ID), "3")
            .putExtra(key(R.string.JOURNEY_DATE), journeyDate)
    }

    /** The route list of [intent] with its first bus picked: the seat map's intent. */
    private fun pickBus(intent: Intent): Intent {
        // Nothing here picks by departure time: the first bus listed is the one tapped.
        val routes = Robolectric.buildActivity(AvailableRoutesActivity::class.java, intent).setup().get()
        val list = routes.findViewById<ListView>(R.id.lvItems)
        waitFor("the buses") { (list.adapter?.count ?: 0) > 0 }
        // The shadow's performItemClick(0) clicks the first row and builds its view as needed.
        shadowOf(list).performItemClick(0)
        // The returned intent is the one the route list started, i.e. the seat map's.
        return nextStarted(routes)!!
    }

    /** The seat map of [intent] with [seats] of the lower deck selected and continue pressed: the next screen's intent. */
    private fun chooseSeats(intent: Intent, vararg seats: String): Intent {
        val coach = Robolectric.buildActivity(CoachActivity::class.java, intent).setup().get()
        val deck = coach.findViewById<ViewGroup>(R.id.layoutSeatlower)
        // A cell counts only when its text equals the seat number and its tag is 1.
        fun cell(number: String): View? = cells(deck).firstOrNull { it.text == number && it.tag == 1 }
        // Only the first requested seat is awaited; the deck's seats all arrive with the same
        // seat-map answer.
        waitFor("the seat map") { cell(seats.first()) != null }
        seats.forEach { click(cell(it)!!) }
        // Continue is pressed after every seat has been tapped, so the next screen sees them all.
        click(coach.findViewById(R.id.btnSeats))
        return nextStarted(coach)!!
    }

    /**
     * Overloads the base class's cells(View) by parameter type; with a ViewGroup argument this
     * version is chosen, and it keeps TextView children and recurses into nested groups.
     */
    private fun cells(group: ViewGroup): List<TextView> = (0 until group.childCount).map { group.getChildAt(it) }.flatMap {
        when (it) { is TextView -> listOf(it); is ViewGroup -> cells(it); else -> listOf() }
    }

    /** The boarding and dropping screen of [intent], laid out so that both pages exist. */
    private fun pointsScreen(intent: Intent): BoardingDroppingActivity {
        // Asserting the class first makes a wrong next screen fail here, with its name.
        assertEquals(BoardingDroppingActivity::class.java.name, intent.component!!.className)
        // visible() attaches the window, and layOut then gives it a real size so the ViewPager
        // creates its pages.
        val screen = Robolectric.buildActivity(BoardingDroppingActivity::class.java, intent).setup().visible().get()
        layOut(screen.window.decorView)
        return screen
    }

    private fun layOut(view: View) {
        // Exact 1080 × 1920 measure specs stand for a full screen; without a layout pass the
        // pager's fragments and their lists would have no views.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
        // Runs what the layout pass posted, such as fragment transactions.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Both pages are held in the activity's fragment manager once laid out; the first fragment of
     * the given class is taken.
     */
    private fun page(screen: AppCompatActivity, type: Class<out Fragment>): Fragment =
        screen.supportFragmentManager.fragments.first { type.isInstance(it) }

    /** The rows a page of the points screen shows. */
    private fun rows(screen: AppCompatActivity, type: Class<out Fragment>): List<View> {
        val list = page(screen, type).requireView().findViewById<RecyclerView>(R.id.rvBoardingDroppingPoints)
        // measure(0, 0) passes UNSPECIFIED specs, and the 4000 px tall layout leaves room for
        // every row to be created, not just those a screen would show.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * A row's text is the point name followed by " - " and more; substringBefore keeps the name,
     * and keeps the whole text when " - " is absent.
     */
    private fun names(rows: List<View>) = rows.map { it.findViewById<TextView>(R.id.tvBoardingPointTime).text.toString().substringBefore(" - ") }

    private fun pager(screen: AppCompatActivity) = screen.findViewById<ViewPager>(R.id.viewpager_boarding_destination)

    // ---------------- user flows ----------------

    @Test
    fun pointsScreenShowsTheHeaderTheOriginsBoardingAndTheDestinationsDroppingPoints() {
        // A single seat, 7, is enough to reach the points screen.
        val screen = pointsScreen(chooseSeats(pickBus(search()), "7"))
        assertEquals("Hyderabad - Bengaluru", screen.findViewById<TextView>(R.id.tvSourceDest).text.toString())
        assertEquals("Non A/C Seater Sleeper (2+1)", screen.findViewById<TextView>(R.id.tvBusType).text.toString())
        val day = LocalDate.parse(journeyDate)
        // Day and two-digit year are zero-padded, so day 5 shows as 05, then the month's full
        // name, a backtick and the last two digits of the year, then the departure time.
        assertEquals("%02d %s`%02d | 07:00".format(day.dayOfMonth, day.month.getDisplayName(TextStyle.FULL, Locale.getDefault()), day.year % 100),
            screen.findViewById<TextView>(R.id.tvDateTime).text.toString())
        // The points screen stores the onward journey date under its own key.
        assertEquals(journeyDate, ModelPreferencesManager.getString("pref journey date day"))

        val boarding = rows(screen, BoardingPointFragment::class.java)
        assertEquals(hyderabadStages, names(boarding))
        assertEquals("Near Metro Station", boarding[0].findViewById<TextView>(R.id.tvLandmark).text.toString())
        // The first boarding row is checked by default and stored as the boarding point at once,
        // before any tap.
        assertTrue(boarding[0].findViewById<RadioButton>(R.id.radioBoarding).isChecked)
        assertEquals("Ameerpet", getBoardingPoint()!!.name)
        assertEquals(bengaluruStages, names(rows(screen, DroppingPointFragment::class.java)))
        // The screen opens on the boarding page (item 0).
        assertEquals(0, pager(screen).currentItem)
    }

    @Test
    fun pickingABoardingPointStoresItAndTurnsToTheDroppingPoints() {
        val screen = pointsScreen(chooseSeats(pickBus(search()), "7"))
        val boarding = rows(screen, BoardingPointFragment::class.java)
        // The first tap, without idling, selects the second row, Lakdikapul, whose id is 102.
        boarding[1].performClick()
        click(boarding[2])  // a second tap before the list is laid out again is let go
        assertEquals("102", getBoardingPoint()!!.id)
        assertEquals("Lakdikapul", getBoardingPoint()!!.name)
        // A one-way trip never stores a return boarding point.
        assertNull(getBoardingPointReturn())
        // Choosing a boarding point turns the pager to the dropping page, item 1.
        assertEquals(1, pager(screen).currentItem)
        // The list read again shows the chosen row checked.
        assertTrue(rows(screen, BoardingPointFragment::class.java)[1].findViewById<RadioButton>(R.id.radioBoarding).isChecked)
    }

    @Test
    fun pickingADroppingPointOnAOneWayTripOpensTheTravellers() {
        val screen = pointsScreen(chooseSeats(pickBus(search()), "7"))
        // Row 1 of the dropping page is Silk Board, id 302.
        click(rows(screen, DroppingPointFragment::class.java)[1])
        assertEquals("Silk Board", getDroppingPoint()!!.name)
        assertEquals("302", getDroppingPoint()!!.id)
        // On a one-way trip the return-type flag is stored as the FALSE string.
        assertEquals(key(R.string.FALSE), ModelPreferencesManager.getString("pref is return type"))
        val next = nextStarted(screen)!!
        assertEquals(TravellersActivity::class.java.name, next.component!!.className)
        assertEquals("Hyderabad", next.getStringExtra(key(R.string.SOURCE)))
        assertEquals("Bengaluru", next.getStringExtra(key(R.string.DESTINATION)))
    }

    @Test
    fun aRoundTripStoresTheOnwardPointsThenTheReturnPointsAndReachesTheTravellers() {
        // Two seats on the onward leg, since the return leg has to choose as many.
        val onward = pointsScreen(chooseSeats(pickBus(search(roundTrip = true)), "7", "10"))
        click(rows(onward, BoardingPointFragment::class.java)[2])
        click(rows(onward, DroppingPointFragment::class.java)[1])
        // After the onward dropping point of a round trip, the next screen is the route list again
        // for the return leg rather than the traveller form.
        val wayBack = nextStarted(onward)!!
        assertEquals(AvailableRoutesActivity::class.java.name, wayBack.component!!.className)
        assertTrue(wayBack.getBooleanExtra(key(R.string.SCREEN_IS_ROUND), false))

        // The same two seat numbers are chosen on the return bus.
        val back = pointsScreen(chooseSeats(pickBus(wayBack), "7", "10"))
        // The return leg's header reverses the cities.
        assertEquals("Bengaluru - Hyderabad", back.findViewById<TextView>(R.id.tvSourceDest).text.toString())
        // The return date goes under its own key while the onward date stays as it was.
        assertEquals(returnDate, ModelPreferencesManager.getString("pref journey date day return"))
        assertEquals(journeyDate, ModelPreferencesManager.getString("pref journey date day"))
        // On the return leg the Bengaluru stages are the boarding points and the Hyderabad stages
        // the dropping points.
        assertEquals(bengaluruStages, names(rows(back, BoardingPointFragment::class.java)))
        assertEquals(hyderabadStages, names(rows(back, DroppingPointFragment::class.java)))
        click(rows(back, BoardingPointFragment::class.java)[1])
        click(rows(back, DroppingPointFragment::class.java)[0])
        assertEquals(TravellersActivity::class.java.name, nextStarted(back)!!.component!!.className)

        // Onward: boarding row 2 (LB Nagar) and dropping row 1 (Silk Board); return: boarding row
        // 1 (Silk Board) and dropping row 0 (Ameerpet). All four are kept apart in the
        // preferences.
        assertEquals(listOf("LB Nagar", "Silk Board", "Silk Board", "Ameerpet"),
            listOf(getBoardingPoint(), getDroppingPoint(), getBoardingPointReturn(), getDroppingPointReturn()).map { it!!.name })
        // Once the return leg is done, the return-type flag is back at FALSE.
        assertEquals(key(R.string.FALSE), ModelPreferencesManager.getString("pref is return type"))
    }

    /** Taps "nearby" on the dropping page and hands SearchNearPlaces' answer back to the page. */
    private fun sortByNearby(screen: BoardingDroppingActivity) {
        click(page(screen, DroppingPointFragment::class.java).requireView().findViewById(R.id.layout_select_drop_point))
        // The tap opens SearchNearPlaces for a result, which is read back through the shadow.
        val asked = shadowOf(screen).nextStartedActivityForResult
        assertEquals(SearchNearPlaces::class.java.name, asked.intent.component!!.className)
        // SearchNearPlaces is built from the very intent the dropping page sent.
        val near = Robolectric.buildActivity(SearchNearPlaces::class.java, asked.intent).setup().get()
        // Without the permission it asks for it: the user refuses.
        if (!near.isFinishing) near.onRequestPermissionsResult(PERMISSION_ID, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            intArrayOf(PackageManager.PERMISSION_DENIED))
        // Whatever result code and intent SearchNearPlaces set are handed back to the points
        // screen, as the system would do on return.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(near).resultCode, shadowOf(near).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun deviceAt(lat: Double?, lon: Double?) {
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Location and GPS are switched on even when no position is given, so a null lat or lon
        // means providers are on but there is no fix yet.
        shadowOf(manager).setLocationEnabled(true)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        if (lat != null && lon != null) shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lon; time = System.currentTimeMillis()
        })
    }

    @Test
    fun nearbySortsTheDroppingPointsByDistanceFromTheDevice() {
        // The permission is granted before any screen is built, so SearchNearPlaces does not have
        // to ask for it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        deviceAt(12.8460, 77.6590)  // by Electronic City: about 0.1, 5.6 and 10.9 miles from the three points
        val screen = pointsScreen(chooseSeats(pickBus(search()), "7"))
        sortByNearby(screen)
        val sorted = rows(screen, DroppingPointFragment::class.java)
        // Sorted nearest first from the device position given above.
        assertEquals(listOf("Electronic City", "Silk Board", "Majestic"), names(sorted))
        // A tap on the sorted list stores the point that row shows now, not the one first listed
        // at that position.
        click(sorted[0])
        assertEquals("Electronic City", getDroppingPoint()!!.name)
        assertEquals(TravellersActivity::class.java.name, nextStarted(screen)!!.component!!.className)

        // Points whose printed coordinates contain another's (Majestic), or are the same (Silk Board), are listed once each.
        val intent = chooseSeats(pickBus(search()), "7")
        // The stored stages are changed after chooseSeats and before the next points screen is
        // built, so that screen reads the altered coordinates.
        setStageDetails(getStageDetails().onEach { stage ->
            when (stage.name) { "Majestic" -> { stage.latitude = "12.8"; stage.longitude = "77.6" }
                "Silk Board" -> { stage.latitude = "12.8452"; stage.longitude = "77.6602" } }
        })
        val shared = pointsScreen(intent)
        sortByNearby(shared)
        // Silk Board, now right beside the device, comes first, and Majestic, moved to 12.8, 77.6,
        // is now farthest.
        assertEquals(listOf("Silk Board", "Electronic City", "Majestic"), names(rows(shared, DroppingPointFragment::class.java)))
    }

    @Test
    fun aRecreatedPointsScreenKeepsItsOwnDroppingPoints() {
        val intent = chooseSeats(pickBus(search()), "7")
        // This first screen is built while the stored origin id is still "1".
        val controller = Robolectric.buildActivity(BoardingDroppingActivity::class.java, intent).setup().visible()
        ModelPreferencesManager.putString("pref source id", "7@1")  // another points screen, where every stage is a dropping point
        // A second points screen built after the change, which reads the new origin id.
        pointsScreen(intent)
        // recreate rebuilds the first screen after the preference has changed; its dropping page
        // must still list the Bengaluru stages it showed before.
        controller.recreate()
        layOut(controller.get().window.decorView)
        assertEquals(bengaluruStages, names(rows(controller.get(), DroppingPointFragment::class.java)))
    }

    @Test
    fun backOnARoundTripRestartsHomeAndOnAOneWayTripOnlyCloses() {
        val oneWay = pointsScreen(chooseSeats(pickBus(search()), "7"))
        // On a one-way trip back only finishes the screen; nextStarted then finds no intent.
        click(oneWay.findViewById(R.id.img_back))
        assertTrue(oneWay.isFinishing)
        assertNull(nextStarted(oneWay))

        val round = pointsScreen(chooseSeats(pickBus(search(roundTrip = true)), "7"))
        // Set to TRUE, as it stands while a round trip's return leg is under way.
        ModelPreferencesManager.putString("pref is return type", key(R.string.TRUE))
        click(round.findViewById(R.id.img_back))
        val home = nextStarted(round)!!
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // Both flags are masked out of the intent's flags, so other flags it may carry do not
        // affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            home.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        // Going back resets the return-type flag to FALSE.
        assertEquals(key(R.string.FALSE), ModelPreferencesManager.getString("pref is return type"))
        assertTrue(round.isFinishing)
    }

    /** The rows of a traveller form, laid out. */
    private fun travellerRows(screen: TravellersActivity): List<View> {
        // The whole window is laid out first so the list has a size, then the list itself at 4000
        // px so every traveller row exists.
        layOut(screen.window.decorView)
        val list = screen.findViewById<RecyclerView>(R.id.rvTravellers)
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        shadowOf(Looper.getMainLooper()).idle()
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun fill(row: View, name: String, age: String) {
        // Only the first name and the age are set; the other fields keep their defaults.
        row.findViewById<EditText>(R.id.etFirstName).setText(name)
        row.findViewById<EditText>(R.id.etAge).setText(age)
    }

    @Test
    fun travellersFormGoesToPaymentWithTheSeatsContactsAndPoints() {
        // The traveller form is reached here after a sign-in, as a user would reach it.
        signIn(BookingServer.RAVI_MOBILE)
        val points = pointsScreen(chooseSeats(pickBus(search()), "7", "10"))
        click(rows(points, BoardingPointFragment::class.java)[1])
        click(rows(points, DroppingPointFragment::class.java)[2])
        // Built from the intent the points screen started, so it carries the source and
        // destination extras.
        val screen = Robolectric.buildActivity(TravellersActivity::class.java, nextStarted(points)).setup().visible().get()
        val rows = travellerRows(screen)
        assertEquals(listOf("7", "10"), rows.map { it.findViewById<TextView>(R.id.tvSeatNo).text.toString() })
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE),  // the id card asked for (optional), no passport
            listOf(R.id.layoutCardSpinner, R.id.txtCardNumber, R.id.layoutPassportInfo).map { rows[0].findViewById<View>(it).visibility })
        fill(rows[0], "Ravi Kumar", "34")
        fill(rows[1], "Sita Devi", "31")
        // The female option on the second row; it comes out as "Ms", the first row's default as
        // "Mr".
        click(rows[1].findViewById(R.id.layout_female))
        screen.findViewById<EditText>(R.id.etEmail).setText("ravi@example.com")
        screen.findViewById<EditText>(R.id.etMobileNumber).setText("9876543210")
        click(screen.findViewById(R.id.btnContinue))

        val pay = nextStarted(screen)!!
        assertEquals(PaymentDetailsActivity::class.java.name, pay.component!!.className)
        // The travellers, their seats and the contact details travel to payment as one SeatDetails
        // extra.
        val details = pay.getSerializableExtra(key(R.string.SEAT_DETAILS)) as SeatDetails
        assertEquals(listOf("7 Ravi Kumar 34 Mr", "10 Sita Devi 31 Ms"), details.seats!!.map { "${it.seatNumber} ${it.name} ${it.age} ${it.sex}" })
        assertEquals("ravi@example.com 9876543210", "${details.contacts!!.email} ${details.contacts!!.mobileNumber}")
        assertEquals("Hyderabad", pay.getStringExtra(key(R.string.SOURCE)))

        val payment = Robolectric.buildActivity(PaymentDetailsActivity::class.java, pay).setup().get()
        val breakup = payment.findViewById<RecyclerView>(R.id.rvFareBreakup)
        // The fare breakup comes from the server, so the check waits until the list has rows.
        waitFor("the fare") { (breakup.adapter?.itemCount ?: 0) > 0 }
        // The latest fare request the server recorded, read for its query and body.
        val fare = server.requests.last { it.path == "fare_breakup.json" }
        // Boarding row 1 (id 102) and dropping row 2 (id 303) are the points sent with the fare
        // request.
        assertEquals("102 303", "${fare.query["boarding_at"]} ${fare.query["drop_off"]}")
        // The seat numbers appear quoted in the request body; the body is also the failure
        // message.
        assertTrue(fare.body, fare.body.contains("\"7\"") && fare.body.contains("\"10\""))
        // Point fares are off, so the later points leave the seat map's fare as it was.
        breakup.measure(0, 0); breakup.layout(0, 0, 1080, 2000)
        // The first breakup row is the base fare followed by the total the seat map stored.
        assertEquals("Base Fare Rs " + ModelPreferencesManager.getString("pref total fare"),
            breakup.getChildAt(0).let { "${it.findViewById<TextView>(R.id.tvFareTitle).text} ${it.findViewById<TextView>(R.id.tvFareValue).text}" })
    }

    @Test
    fun travellerRowsBoundAgainShowAndKeepTheirOwnTravellersEntries() {
        // Seats written straight to the booking data, so this form needs no server and no earlier
        // screens.
        setSelectedSeats(listOf("7", "8").map { SeatDetail().apply { number = it; fare = 800.0; isLadiesSeat = false } })
        // A plain intent with no extras is enough for the form to show one row per stored seat.
        val screen = Robolectric.buildActivity(TravellersActivity::class.java, Intent(app, TravellersActivity::class.java)).setup().visible().get()
        val rows = travellerRows(screen)
        // Both rows start with blank names.
        assertEquals(listOf("", ""), rows.map { it.findViewById<EditText>(R.id.etFirstName).text.toString() })
        fill(rows[0], "Sita", "31")
        fill(rows[1], "Ravi", "34")
        rows[0].findViewById<EditText>(R.id.etLastName).setText("Devi")
        click(rows[0].findViewById(R.id.layout_female))
        // Position 2 of the first row's id-card spinner; the seat later carries 2 as its card
        // type.
        rows[0].findViewById<Spinner>(R.id.spinnerCardType).setSelection(2)
        travellerRows(screen)
        // Scrolled away and back: the rows are bound again, a recycled row perhaps to another traveller.
        screen.findViewById<RecyclerView>(R.id.rvTravellers).adapter!!.notifyDataSetChanged()
        // After rebinding, the first row still shows its last name and the second stays blank, so
        // entries follow their traveller rather than the recycled view.
        assertEquals(listOf("Devi", ""), travellerRows(screen).map { it.findViewById<EditText>(R.id.etLastName).text.toString() })
        screen.findViewById<EditText>(R.id.etEmail).setText("sita@example.com")
        screen.findViewById<EditText>(R.id.etMobileNumber).setText("9876543210")
        click(screen.findViewById(R.id.btnContinue))
        val seats = (nextStarted(screen)!!.getSerializableExtra(key(R.string.SEAT_DETAILS)) as SeatDetails).seats!!
        // The second traveller picked no id card, so its type stays null.
        assertEquals(listOf("Sita Devi Ms 2", "Ravi Mr null"), seats.map { "${it.name} ${it.sex} ${it.idCardType}" })
    }

    // ---------------- the rules they rest on ----------------

    @Test
    fun stagesSplitIntoBoardingAndDroppingByTheOriginIdInItsPlainColonAndAtForms() {
        val intent = chooseSeats(pickBus(search()), "7")
        // Each call changes the stored origin id and the two flags, then builds a fresh points
        // screen from the same seat-map intent.
        fun split(originId: String, bpDpFares: Boolean = false, bima: Boolean = false): String {
            ModelPreferencesManager.putString("pref source id", originId)
            AppData.isAllowBpDpFare = bpDpFares
            AppData.isBimaEnabled = bima
            val screen = pointsScreen(intent)
            return names(rows(screen, BoardingPointFragment::class.java)).joinToString() + " | " +
                names(rows(screen, DroppingPointFragment::class.java)).joinToString()
        }
        val fromHyderabad = (hyderabadStages.joinToString() + " | " + bengaluruStages.joinToString())
        // With neither flag the part before "@" is the origin: "1@7" splits Hyderabad's stages
        // from Bengaluru's.
        assertEquals(fromHyderabad, split("1@7"))
        // With point fares on, "7:1" splits the same way.
        assertEquals(fromHyderabad, split("7:1", bpDpFares = true))
        // With the insurance flag on, "7@1" splits the same way.
        assertEquals(fromHyderabad, split("7@1", bima = true))
        // With both flags on, "7:1@" splits the same way.
        assertEquals(fromHyderabad, split("7:1@", bpDpFares = true, bima = true))
        // Without either flag, "7@1" puts every stage on the dropping page and leaves the boarding
        // page empty.
        assertEquals(" | " + (hyderabadStages + bengaluruStages).joinToString(), split("7@1"))
    }

    @Test
    fun withoutALocationTheDroppingPointsStayAsListed() {
        val screen = pointsScreen(chooseSeats(pickBus(search()), "7"))
        // With the permission refused no position is known, so the order is left as listed.
        sortByNearby(screen)  // the permission refused
        assertEquals(bengaluruStages, names(rows(screen, DroppingPointFragment::class.java)))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        deviceAt(null, null)  // no fix yet
        // The permission is granted but there is no fix, and the order again stays as listed.
        sortByNearby(screen)
        val rows = rows(screen, DroppingPointFragment::class.java)
        assertEquals(bengaluruStages, names(rows))
        // Row 2 is still Electronic City, since nothing was re-sorted.
        click(rows[2])
        assertEquals("Electronic City", getDroppingPoint()!!.name)
    }

    private fun pickDate(field: View, year: Int) {
        click(field)
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Month 0 is January in the date picker, so day 15 shows as "15-01-" followed by the year.
        dialog.updateDate(year, 0, 15)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun travellerChecksNameTheFirstMissingOrWrongField() {
        setSelectedSeats(listOf(SeatDetail().apply { number = "7"; fare = 800.0; isLadiesSeat = false }))
        val traveller = Intent(app, TravellersActivity::class.java).putExtra(key(R.string.SOURCE), "Hyderabad")
        AppData.passengerDetailsConfig = PassengerDetailsConfig().apply { idNo = "Hide"; idType = "Hide" }
        // With both id settings "Hide", the id-card spinner, the card number field and the
        // passport section are all hidden.
        val hidden = travellerRows(Robolectric.buildActivity(TravellersActivity::class.java, traveller).setup().visible().get())[0]
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), listOf(R.id.layoutCardSpinner, R.id.txtCardNumber, R.id.layoutPassportInfo).map { hidden.findViewById<View>(it).visibility })

        AppData.passengerDetailsConfig = PassengerDetailsConfig().apply { idNo = "Mandatory"; idType = "Mandatory" }
        // Mandatory id fields plus passport details enabled make every later check below apply.
        AppData.isPassportDetailEnabled = true
        val screen = Robolectric.buildActivity(TravellersActivity::class.java, traveller).setup().visible().get()
        val row = travellerRows(screen)[0]
        // Clicks continue and returns the newest toast, but only if no screen was started; a form
        // that went on gives null and fails the comparison.
        fun refusal(): String? { click(screen.findViewById(R.id.btnContinue)); return lastToast().takeIf { nextStarted(screen) == null } }
        assertEquals("Please enter the name of passenger 1", refusal())
        fill(row, "Ravi Kumar", "0")
        assertEquals("Please enter a valid age for passenger 1", refusal())
        fill(row, "Ravi Kumar", "34")
        assertEquals("Please select the id card type of passenger 1", refusal())
        // A Spinner may report a selection with no view (the adapter takes View?).
        val idType = row.findViewById<Spinner>(R.id.spinnerCardType)
        // Selects id type 3 with a null view, which shows the passport section.
        idType.onItemSelectedListener!!.onItemSelected(idType, null, 3, 3L)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.layoutPassportInfo).visibility)
        assertEquals("Please enter the id card number of passenger 1", refusal())
        row.findViewById<EditText>(R.id.etCardNumber).setText("K1234567")
        assertEquals("Please select the passport issue date of passenger 1", refusal())
        pickDate(row.findViewById(R.id.tvIssueDate), 2020)
        assertEquals("15-01-2020", row.findViewById<TextView>(R.id.tvIssueDate).text.toString())
        assertEquals("Please select the passport expiry date of passenger 1", refusal())
        // An expiry three years ahead lies in the future.
        pickDate(row.findViewById(R.id.tvExpiryDate), LocalDate.now().year + 3)
        assertEquals("Please enter the passport's place of issue for passenger 1", refusal())
        row.findViewById<EditText>(R.id.etPlace).setText("Hyderabad")
        assertEquals("Please enter a valid email", refusal())
        screen.findViewById<EditText>(R.id.etEmail).setText("ravi@example.com")
        // "98765 4321" is ten characters but only nine digits plus a space, so it is refused.
        screen.findViewById<EditText>(R.id.etMobileNumber).setText("98765 4321")
        assertEquals("Please enter a 10 digit mobile number", refusal())
        screen.findViewById<EditText>(R.id.etMobileNumber).setText("9876543210")
        click(screen.findViewById(R.id.btnContinue))
        val seat = (nextStarted(screen)!!.getSerializableExtra(key(R.string.SEAT_DETAILS)) as SeatDetails).seats!!.single()
        // The chosen type, card number, both passport dates and the place of issue all reach the
        // payment intent.
        assertEquals("3 K1234567 15-01-2020 15-01-${LocalDate.now().year + 3} Hyderabad",
            "${seat.idCardType} ${seat.idCardNumber} ${seat.passportIssueDate} ${seat.passportExpiryDate} ${seat.placeOfIssue}")
    }
}
