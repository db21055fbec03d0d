/*
 * Drives the route list and the CoachActivity seat map through AppTest helpers. Most tests search
 * from the home screen, pick the 21:30 service and check deck tabs, seat tags, fares, price
 * filters, info sheets, and the intent and preferences left for the next screen. Point-fare tests
 * set the global AppData.isAllowBpDpFare and reload the seat map through lifecycle restarts. The
 * last two tests call CoachActivity.success directly with hand-built ServiceDetails JSON, to check
 * how cell types, floors and fares are placed.
 */
package com.pelvemex.mba.tsoperator

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.pelvemex.mba.tsoperator.activity.AvailableRoutesActivity
import com.pelvemex.mba.tsoperator.activity.BoardingDroppingActivity
import com.pelvemex.mba.tsoperator.activity.BoardingDroppingPointActivity
import com.pelvemex.mba.tsoperator.activity.CoachActivity
import com.pelvemex.mba.tsoperator.activity.TravellersActivity
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.fragments.ActionBottomDialogFragment
import com.pelvemex.mba.tsoperator.pojo.service_details.ServiceDetails
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getBoardingPoint
import com.pelvemex.mba.tsoperator.util.common.getBoardingPointReturn
import com.pelvemex.mba.tsoperator.util.common.getDroppingPoint
import com.pelvemex.mba.tsoperator.util.common.getSelectedSeats
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.time.LocalDate

/** Route list and seat map (CoachActivity), from a search on the home screen against the stand-in server. */
class SeatMapFlowTest : AppTest() {

    /**
     * The search date; it must match the date passed to server.reservationId(101, today) in the
     * assertions.
     */
    private val today: LocalDate = LocalDate.now()
    private val booked = 2
    private val freeLower = 1
    private val freeUpper = 3

    // ---------------- the chain of screens, as the app starts them ----------------

    /** Service 101, Hyderabad 21:30 → Vijayawada, today: seats 5 and 6 are booked. */
    private fun openService101(): CoachActivity = seatMap(pick(routeList(searchFromHome()), "21:30")).get()

    // ---------------- views ----------------

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Measured and laid out by hand so the RecyclerView creates its child views; the 4000-pixel
     * width is wide enough for every filter these tests expect to be laid out together.
     */
    private fun filters(a: Activity): RecyclerView = a.findViewById<RecyclerView>(R.id.rvFilter).apply { measure(0, 0); layout(0, 0, 4000, 200) }

    /**
     * A filter's label is the first text view inside its child, and the list follows the
     * children's order.
     */
    private fun filterTexts(a: Activity) = filters(a).let { rv -> (0 until rv.childCount).map { cells(rv.getChildAt(it)).first().text.toString() } }

    private fun tapFilter(a: Activity, label: String) {
        val rv = filters(a)
        val i = filterTexts(a).indexOf(label)
        // The tap goes to layoutFilter inside the row, the view that reacts to clicks.
        click(rv.getChildAt(i).findViewById(R.id.layoutFilter))
    }

    /**
     * The server keeps requests in order, so last() is the newest seat-map load.
     */
    private fun serviceRequests() = server.requests.filter { it.path == "service_details.json" }

    // ---------------- user flows ----------------

    @Test
    fun searchListsTheServicesAndAPickOpensItsSeatMap() {
        val routes = routeList(searchFromHome())
        assertEquals("Hyderabad - Vijayawada", text(routes, R.id.tvScreenTitle))
        val list = rows(routes)
        // The row texts serve as the failure message.
        assertEquals(list.toString(), 2, list.size)
        // Rows come in departure order: 07:00, then the 21:30 sleeper.
        assertTrue(list.toString(), list[0].startsWith("07:00") && list[1].startsWith("21:30") && list[1].contains("A/C Sleeper"))

        val intent = pick(routes, "21:30")
        // pick returns the intent for the seat map, which carries the reservation id as a string.
        assertEquals(server.reservationId(101, today).toString(), intent.getStringExtra(routes.getString(R.string.RESERVATION_ID)))
        val coach = seatMap(intent).get()
        assertEquals("Hyderabad - Vijayawada", text(coach, R.id.tvSourceDest))
        assertEquals("+5% GST", text(coach, R.id.tvTaxStatus))
        // Lower deck: berths L1-L5 and seats 1-20, of which 5 and 6 are booked; upper deck: berths U1-U15.
        assertEquals("LOWER (23)", text(coach, R.id.lowertab))
        // Tab counts are free cells: 5 berths + 20 seats − 2 booked = 23 below, and 15 above.
        assertEquals("UPPER (15)", text(coach, R.id.uppertab))
        // The lower deck opens first because it has free seats.
        assertEquals(View.VISIBLE, coach.findViewById<View>(R.id.layoutSeatlower).visibility)
        assertEquals(View.GONE, coach.findViewById<View>(R.id.layoutSeatUpper).visibility)
        assertEquals(booked, lower(coach).seat("5").tag)
        assertEquals(booked, lower(coach).seat("6").tag)
        assertEquals(freeLower, lower(coach).seat("7").tag)
        assertEquals(freeLower, lower(coach).seat("L1").tag)
        assertEquals(freeUpper, upper(coach).seat("U15").tag)
        // Each cell is drawn on its own deck only.
        assertTrue(lower(coach).none { it.text.startsWith("U") } && upper(coach).none { it.text == "L1" || it.text == "7" })
    }

    @Test
    fun selectingAndDeselectingSeatsUpdatesTheSeatNumbersAndTheFare() {
        val coach = openService101()
        // Continue stays hidden until a seat is picked.
        assertEquals(View.GONE, coach.findViewById<View>(R.id.btnSeats).visibility)
        tapSeats(coach, "1", "2", "L1")
        assertEquals("Seats: 1,2,L1", text(coach, R.id.tvSelectedSeats))
        assertEquals("Rs  1400.0", text(coach, R.id.tvTotalFare))   // 390 + 390 + 620
        assertEquals(View.VISIBLE, coach.findViewById<View>(R.id.btnSeats).visibility)
        // The selection is also stored in the preferences as a comma-joined string, in the order
        // the seats were picked.
        assertEquals("1,2,L1", ModelPreferencesManager.getString("pref seats with comma"))

        // Tapping a picked seat again deselects it: 1400 − 390 = 1010.
        tapSeats(coach, "2")
        assertEquals("Seats: 1,L1", text(coach, R.id.tvSelectedSeats))
        assertEquals("Rs  1010.0", text(coach, R.id.tvTotalFare))

        // A booked seat is refused with a toast and the selection stays unchanged.
        tapSeats(coach, "5")
        assertEquals("This seat is booked.", lastToast())
        assertEquals("Seats: 1,L1", text(coach, R.id.tvSelectedSeats))

        // Once the last seat is deselected, the placeholder text returns and continue hides again.
        tapSeats(coach, "1", "L1")
        assertEquals("No seat selected", text(coach, R.id.tvSelectedSeats))
        assertEquals(View.GONE, coach.findViewById<View>(R.id.btnSeats).visibility)
    }

    @Test
    fun switchingTheDeckShowsTheOtherDeck() {
        val coach = openService101()
        val upperTab = coach.findViewById<TextView>(R.id.uppertab)
        click(upperTab)
        // The selected tab is shown with a background colour different from its text colour.
        assertNotEquals(upperTab.currentTextColor, (upperTab.background as ColorDrawable).color)
        assertEquals(View.VISIBLE, coach.findViewById<View>(R.id.layoutSeatUpper).visibility)
        assertEquals(View.GONE, coach.findViewById<View>(R.id.layoutSeatlower).visibility)
        // upperDeck tells tapSeats to look for the seat on the upper deck.
        tapSeats(coach, "U1", upperDeck = true)
        assertEquals("Seats: U1", text(coach, R.id.tvSelectedSeats))
        assertEquals("Rs  570.0", text(coach, R.id.tvTotalFare))

        click(coach.findViewById(R.id.lowertab))
        assertEquals(View.VISIBLE, coach.findViewById<View>(R.id.layoutSeatlower).visibility)
        assertEquals(View.GONE, coach.findViewById<View>(R.id.layoutSeatUpper).visibility)
    }

    @Test
    fun aPriceFilterDimsTheSeatsAtOtherFaresAndAllShowsEverySeat() {
        val coach = openService101()
        // "All" comes first, then one filter per distinct fare in rising order: 390 for seats, 570
        // for upper berths and 620 for lower berths.
        assertEquals(listOf("All", "Rs 390.0", "Rs 570.0", "Rs 620.0"), filterTexts(coach))
        tapSeats(coach, "1")

        tapFilter(coach, "Rs 390.0")
        // Redrawing for a filter must not repeat any seat number on a deck.
        for (deck in listOf(lower(coach), upper(coach))) deck.map { it.text.toString() }.filter { it.isNotEmpty() }.let { assertEquals(it.distinct(), it) }
        val free = { a: CoachActivity -> (lower(a) + upper(a)).filter { it.tag == freeLower || it.tag == freeUpper } }
        // Seats have numeric names, while berths start with L or U.
        val (seats, berths) = free(coach).partition { it.text.first().isDigit() }
        assertTrue(seats.isNotEmpty() && berths.isNotEmpty())
        assertTrue(seats.map { it.text }.toString(), seats.all { it.isEnabled && it.alpha == 1f })
        // At 390 only the seats stay usable; berths at 570 and 620 are disabled and shown at half
        // opacity.
        assertTrue(berths.filter { it.isEnabled }.map { it.text }.toString(), berths.none { it.isEnabled } && berths.all { it.alpha == .5f })
        assertEquals("No seat selected", text(coach, R.id.tvSelectedSeats))
        tapSeats(coach, "2")
        // A seat at the filtered fare can still be picked: 390 for one seat.
        assertEquals("Rs  390.0", text(coach, R.id.tvTotalFare))

        tapFilter(coach, "All")
        assertTrue(free(coach).all { it.isEnabled && it.alpha == 1f })
        // 23 + 15 = 38 free cells, the same as the two tab counts.
        assertEquals(23 + 15, free(coach).size)
    }

    @Test
    fun theLegendAndTheBusInfoShowTheServicesPointsAmenitiesAndPolicies() {
        val intent = pick(routeList(searchFromHome()), "21:30")
        // A seat map that did not load (here the server refused it) still opens the legend, empty.
        val refused = Robolectric.buildActivity(CoachActivity::class.java,
            Intent(intent).putExtra(RuntimeEnvironment.getApplication().getString(R.string.RESERVATION_ID), "0")).setup().get()
        // Reservation id "0" makes the server refuse the load, and waitFor holds until that
        // refusal's toast appears.
        waitFor("the refusal") { lastToast() == "Unknown reservation id 0" }
        click(refused.findViewById(R.id.img_info))
        // A missing adapter counts as zero entries.
        assertEquals(0, ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvLegendColors).adapter?.itemCount ?: 0)

        // The controller is kept so the activity can be paused and restarted later.
        val controller = seatMap(intent)
        val coach = controller.get()
        click(coach.findViewById(R.id.img_info))
        val legend = ShadowDialog.getLatestDialog()
        assertTrue(legend.isShowing)
        // Six legend colours from the loaded service.
        assertEquals(6, legend.findViewById<RecyclerView>(R.id.rvLegendColors).adapter!!.itemCount)
        // Advancing the main looper by five seconds closes the legend by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertFalse(legend.isShowing)

        // The sheet under the seat map.
        val tabs = coach.findViewById<TabLayout>(R.id.tabs_bus)
        val pager = coach.findViewById<ViewPager>(R.id.viewpager_bus)
        assertEquals(listOf("Boarding & Dropping", "Bus Amenities", "Bus Policies"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val pageTexts = { p: ViewPager -> cells(p).joinToString("|") { it.text } }
        // The first page lists boarding and dropping point names.
        assertTrue(pageTexts(pager), pageTexts(pager).contains("Ameerpet") && pageTexts(pager).contains("Pandit Nehru Bus Station"))
        // After selecting the tab, idle lets the pager switch pages before its text is read.
        tabs.getTabAt(2)!!.select(); idle()
        assertTrue(pageTexts(pager), pageTexts(pager).contains("More than 48 hours before departure: 10% of the fare is deducted"))
        // Back from another app with no seat picked: the seat map loads again, and the sheet keeps its three tabs.
        val before = coach.seatInfoL
        // The activity is stopped and restarted as if the user returned from another app.
        controller.pause().stop().restart().start().resume()
        // An identity check, so the wait ends only when a new seat list replaces the old one.
        waitFor("the reload") { coach.seatInfoL !== before }
        // The reload must not add the three tabs a second time.
        assertEquals(3, tabs.tabCount)

        // The bottom bar's info dialog.
        click(coach.findViewById(R.id.bottombar))
        // The bottom bar shows its sheet under the tag "ActionBottomDialog".
        val sheet = coach.supportFragmentManager.findFragmentByTag("ActionBottomDialog") as ActionBottomDialogFragment
        val sheetTabs = sheet.requireView().findViewById<TabLayout>(R.id.tabs_bus_info)
        assertEquals(3, sheetTabs.tabCount)
        sheetTabs.getTabAt(1)!!.select(); idle()
        val sheetPager = sheet.requireView().findViewById<ViewPager>(R.id.viewpager_bus_info)
        assertTrue(pageTexts(sheetPager), pageTexts(sheetPager).contains("Wash room"))
    }

    @Test
    fun continueNeedsOneToTenSeatsThenOpensTheBoardingAndDroppingScreen() {
        val coach = openService101()
        click(coach.findViewById(R.id.btnSeats))
        // Continue with nothing picked only shows a toast.
        assertEquals("Please select seat", lastToast())

        // Eleven free seats; 5 and 6 are skipped because they are booked.
        val eleven = arrayOf("1", "2", "3", "4", "7", "8", "9", "10", "11", "12", "13")
        tapSeats(coach, *eleven)
        click(coach.findViewById(R.id.btnSeats))
        assertEquals("You can't select more than 10 seats", lastToast())
        // The 11-seat refusal starts no screen.
        assertNull(nextStarted(coach))

        // Deselecting 13 leaves ten seats, the most allowed.
        tapSeats(coach, "13")
        click(coach.findViewById(R.id.btnSeats))
        val next = nextStarted(coach)!!
        // Without point fares, continue opens the boarding and dropping screen.
        assertEquals(BoardingDroppingActivity::class.java.name, next.component!!.className)
        assertEquals(server.reservationId(101, today).toString(), next.getStringExtra(coach.getString(R.string.RESERVATION_ID)))
        assertEquals("Vijayawada", next.getStringExtra(coach.getString(R.string.DESTINATION)))
        // Saved seats keep the order they were picked in, without 13.
        assertEquals(eleven.dropLast(1), getSelectedSeats().map { it.number })
        // 10 × 390 = 3900.0, saved as a string.
        assertEquals("3900.0", ModelPreferencesManager.getString("pref total fare"))
    }

    /** Boarding/dropping fares: the picked points price the seat map, and continue goes straight to the travellers. */
    @Test
    fun withPointFaresThePickedPointsRepriceTheSeatMapAndContinueOpensTheTravellers() {
        // A global flag, set before the seat map opens so its first load is already priced by
        // points.
        AppData.isAllowBpDpFare = true
        val controller = seatMap(pick(routeList(searchFromHome()), "21:30"))
        val coach = controller.get()
        assertEquals("Ameerpet", text(coach, R.id.tv_source))
        assertEquals("Benz Circle", text(coach, R.id.tv_destination))
        // The first load sends the default points' ids, 101 and 201.
        assertEquals("101" to "201", serviceRequests().last().query.let { it["boarding_at"] to it["drop_off"] })
        tapSeats(coach, "1")
        assertEquals("Rs  370.0", text(coach, R.id.tvTotalFare))   // one stage before the last dropping point: 20 off

        // Taps a point field, builds the picker from the intent the seat map started for a result,
        // and clicks the row starting with the point. It hands the result back and waits until
        // seat 1's fare equals the given value, which shows that the reload with the new point has
        // arrived.
        fun pickPoint(layout: Int, point: String, fare: Double) {
            click(coach.findViewById(layout))
            val request = shadowOf(coach).nextStartedActivityForResult
            val picker = Robolectric.buildActivity(BoardingDroppingPointActivity::class.java, request.intent).setup().get()
            val list = picker.findViewById<ListView>(R.id.lvItems)
            val pos = rows(picker).indexOfFirst { it.startsWith(point) }
            // The picker's ListView is not laid out, so the clicked row's view is built from the
            // adapter.
            list.performItemClick(list.adapter.getView(pos, null, list), pos, pos.toLong())
            assertTrue(picker.isFinishing)
            // The result is delivered between stop and restart, the order Android uses when an
            // activity returns.
            controller.pause().stop()
            shadowOf(coach).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
            controller.restart().start().resume()
            waitFor("the seat map at $point") { coach.seatInfoL.any { it.number == "1" && it.fare == fare } }
        }
        // Boarding at LB Nagar lowers seat 1 from 370 to 330.
        pickPoint(R.id.source_layout, "LB Nagar", 330.0)
        assertEquals("LB Nagar", text(coach, R.id.tv_source))
        // The reload after a point change clears the picked seats.
        assertEquals("No seat selected", text(coach, R.id.tvSelectedSeats))
        pickPoint(R.id.destination_layout, "Pandit Nehru Bus Station", 350.0)
        // After both picks, the load sends ids 103 and 202.
        assertEquals("103" to "202", serviceRequests().last().query.let { it["boarding_at"] to it["drop_off"] })
        // The price filters are rebuilt from the new fares.
        assertEquals(listOf("All", "Rs 350.0", "Rs 530.0", "Rs 580.0"), filterTexts(coach))
        assertEquals(3, coach.findViewById<TabLayout>(R.id.tabs_bus).tabCount)

        tapSeats(coach, "1", "2")
        // 2 × 350 = 700.
        assertEquals("Rs  700.0", text(coach, R.id.tvTotalFare))
        click(coach.findViewById(R.id.btnSeats))
        val next = nextStarted(coach)!!
        // With point fares the points are already chosen, so continue opens the travellers screen
        // directly.
        assertEquals(TravellersActivity::class.java.name, next.component!!.className)
        assertEquals("Hyderabad" to "Vijayawada", next.getStringExtra(coach.getString(R.string.SOURCE)) to next.getStringExtra(coach.getString(R.string.DESTINATION)))
        // The picked points are saved with their ids and names for the next screens.
        assertEquals("103" to "LB Nagar", getBoardingPoint()!!.let { it.id to it.name })
        assertEquals("202" to "Pandit Nehru Bus Station", getDroppingPoint()!!.let { it.id to it.name })

        // Back from the travellers, the same points go on again under their names.
        val before = coach.seatInfoL
        controller.pause().stop().restart().start().resume()
        waitFor("the reload") { coach.seatInfoL !== before }
        tapSeats(coach, "1")
        click(coach.findViewById(R.id.btnSeats))
        // After the restart, continue saves the same points again.
        assertEquals("103" to "LB Nagar", getBoardingPoint()!!.let { it.id to it.name })
        assertEquals("202" to "Pandit Nehru Bus Station", getDroppingPoint()!!.let { it.id to it.name })
    }

    /** Round trip with point fares: the onward seats open the way back on the return date, which takes as many seats. */
    @Test
    fun theReturnLegListsTheWayBackAndTakesAsManySeatsAsTheOnwardLeg() {
        AppData.isAllowBpDpFare = true
        val tomorrow = today.plusDays(1)
        // Giving a return date makes this a round trip.
        val onward = seatMap(pick(routeList(searchFromHome(returnOn = tomorrow)), "21:30")).get()
        tapSeats(onward, "1", "2")
        click(onward.findViewById(R.id.btnSeats))
        // The onward seat map's continue opens the route list for the way back.
        val back = nextStarted(onward)!!
        assertEquals(AvailableRoutesActivity::class.java.name, back.component!!.className)

        val routes = routeList(back)
        assertEquals("Vijayawada - Hyderabad", text(routes, R.id.tvScreenTitle))
        // The way-back search uses the return date.
        assertEquals(tomorrow.toString(), server.requests.last { it.path == "available_routes.json" }.query["travel_date"])
        val coach = seatMap(pick(routes, "20:30")).get()
        assertEquals(server.reservationId(111, tomorrow).toString(), serviceRequests().last().query["reservation_id"])
        // Two onward seats allow two return seats, so the third tap is refused and 7 and 8 stay
        // picked.
        tapSeats(coach, "7", "8", "9")
        assertEquals("Return journey seats cannot be more than onward journey seats", lastToast())
        assertEquals("Seats: 7,8", text(coach, R.id.tvSelectedSeats))
        // Deselecting 8 leaves one seat, and continue is refused.
        tapSeats(coach, "8")
        click(coach.findViewById(R.id.btnSeats))
        assertEquals("Return journey seats cannot be less than onward journey seats", lastToast())
        assertNull(nextStarted(coach))

        // Picking 9 makes two seats, matching the onward leg.
        tapSeats(coach, "9")
        click(coach.findViewById(R.id.btnSeats))
        val next = nextStarted(coach)!!
        assertEquals(TravellersActivity::class.java.name, next.component!!.className)
        assertEquals("Vijayawada" to "Hyderabad", next.getStringExtra(coach.getString(R.string.SOURCE)) to next.getStringExtra(coach.getString(R.string.DESTINATION)))
        // The return leg's boarding point is read through its own getter, getBoardingPointReturn.
        assertEquals("Benz Circle", getBoardingPointReturn()!!.name)
        // getSelectedSeats still holds the onward seats 1 and 2.
        assertEquals(listOf("1", "2"), getSelectedSeats().map { it.number })
    }

    // ---------------- the rules the seat map rests on ----------------

    private fun cell(n: String, type: String, row: Int, col: Int, free: Boolean, fare: Double = 500.0, floor: String = "1", gangway: Boolean = false) =
        """{"number":"$n","type":"$type","row_id":$row,"col_id":$col,"available":$free,"fare":$fare,"floor_type":"$floor",
           "is_gangway":$gangway,"is_ladies_seat":false,"is_gents_seat":false,"is_horizontal":false,"is_social_distancing":false}"""

    /** Answers the seat map's request with an operator's coach of [cells] in rows 0..[rows]-1 (4 columns). */
    private fun loadCoach(coach: CoachActivity, rows: Int, fares: List<Double>, vararg cells: String) {
        // Replaces the service loaded from the server by calling the activity's success callback
        // directly. all_fare_details becomes the fare list, and the legend has a single entry.
        coach.success("coach", Gson().fromJson("""{"origin":{"id":1},"legend_details":{"Selected":"#FF4CAF50"},"all_fare_details":$fares,
            "coach_details":{"no_of_cols":4,"no_of_rows":$rows,"driver_position":"right","seat_details":[${cells.joinToString(",")}]}}""",
            ServiceDetails::class.java))
        // Lets the redraw posted by success finish before the assertions run.
        idle()
    }

    /** Types and floors in other words than the stand-in's: the deck, berth and gangway of each cell, and which deck opens. */
    @Test
    fun typesAndFloorsPlaceCellsOnTheDecksAndTheDeckWithFreeSeatsOpens() {
        // The seat map is opened normally first, so that loadCoach can replace its layout.
        val coach = openService101()
        // The cells are the driver in row 0, berths and seaters under several type names, and
        // passage and break cells. B1 and B2 have an empty floor, B3 has floor "2", and G3 sits in
        // column 4, past the four declared columns.
        loadCoach(coach, 3, listOf(500.0), cell("DR_IMG", "Driver", 0, 3, false, gangway = true),
            cell("A1", "LB", 1, 0, false), cell("G1", "Passage.GY", 1, 1, false), cell("A2", "Seater", 1, 2, false),
            cell("A3", "Window Single Lower", 1, 3, false),
            cell("B1", "UB", 2, 0, true, floor = ""), cell("G2", "Break", 2, 1, false), cell("B2", "Sleeper Upper", 2, 2, true, floor = ""),
            cell("B3", "Seater", 2, 3, true, floor = "2"), cell("G3", "Un Reservable Seat", 2, 4, false))

        // Only cells with a tag are seats; each is mapped from its name to its state.
        val seatsOf = { deck: List<TextView> -> deck.filter { it.tag != null }.associate { it.text.toString() to it.tag } }
        assertEquals(mapOf("A1" to booked, "A2" to booked, "A3" to booked), seatsOf(lower(coach)))
        // "UB" and "Sleeper Upper" with an empty floor, and a Seater on floor "2", all land on the
        // upper deck.
        assertEquals(mapOf("B1" to freeUpper, "B2" to freeUpper, "B3" to freeUpper), seatsOf(upper(coach)))
        val height = { deck: List<TextView>, n: String -> deck.seat(n).layoutParams.height }
        // LB and Window Single Lower are drawn as berths, 210 high, while the Seater is 100.
        assertEquals(listOf(210, 100, 210), listOf("A1", "A2", "A3").map { height(lower(coach), it) })
        // UB is drawn as a 210-high berth; Sleeper Upper and Seater are 100 high.
        assertEquals(listOf(210, 100, 100), listOf("B1", "B2", "B3").map { height(upper(coach), it) })
        // The passage, break and unreservable cells show no name on either deck.
        assertTrue((lower(coach) + upper(coach)).none { it.text.startsWith("G") })
        // No lower seat is free, so the upper deck opens.
        assertEquals("LOWER (0)" to "UPPER (3)", text(coach, R.id.lowertab) to text(coach, R.id.uppertab))
        assertEquals(View.VISIBLE, coach.findViewById<View>(R.id.layoutSeatUpper).visibility)
        assertEquals(View.GONE, coach.findViewById<View>(R.id.layoutSeatlower).visibility)
    }

    /** The filter goes by each seat's own fare, wherever the seat sits in its row. */
    @Test
    fun aPriceFilterKeepsExactlyTheSeatsAtThatFare() {
        val coach = openService101()
        // X1 and X4 cost 400 but sit in different rows and columns, and X2 and X3 cost 600.
        loadCoach(coach, 3, listOf(400.0, 600.0), cell("X1", "Seater", 1, 0, true, 400.0), cell("X2", "LB", 1, 1, true, 600.0),
            cell("X3", "LB", 2, 0, true, 600.0), cell("X4", "Seater", 2, 1, true, 400.0))
        assertEquals(listOf("All", "Rs 400.0", "Rs 600.0"), filterTexts(coach))
        tapFilter(coach, "Rs 400.0")
        // The 400 filter enables only X1 and X4.
        assertEquals(listOf(true, false, false, true), listOf("X1", "X2", "X3", "X4").map { lower(coach).seat(it).isEnabled })
        tapFilter(coach, "Rs 600.0")
        // The 600 filter turns that around and enables only X2 and X3.
        assertEquals(listOf(false, true, true, false), listOf("X1", "X2", "X3", "X4").map { lower(coach).seat(it).isEnabled })
    }
}
