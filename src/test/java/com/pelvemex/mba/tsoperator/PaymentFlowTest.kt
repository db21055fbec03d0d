/*
 * Drives the booking flow from the route list through the travellers form to the payment screen as
 * Robolectric activities against a stub booking server. It then checks fares, offers, payment
 * methods and the bookings the server records. PaymentFlow builds the journey step by step:
 * paymentScreen signs in, stores the search, picks buses, and stores seats and points. It then
 * hands over to travellersThenPayment, which fills the form and opens the payment screen from the
 * intent the form started. Every action that asks the server goes through tap or settle, which
 * wait until the progress bar is hidden, so assertions read the repriced fare.
 */
package com.pelvemex.mba.tsoperator

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.activity.AvailableRoutesActivity
import com.pelvemex.mba.tsoperator.activity.BookingDetailsActivity
import com.pelvemex.mba.tsoperator.activity.PaymentDetailsActivity
import com.pelvemex.mba.tsoperator.activity.PaymentGatewayActivity
import com.pelvemex.mba.tsoperator.activity.TermsAndConditionActivity
import com.pelvemex.mba.tsoperator.activity.TravellersActivity
import com.pelvemex.mba.tsoperator.activity.WalletInfoActivity
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pojo.service_details.SeatDetail
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.setBoardingPoint
import com.pelvemex.mba.tsoperator.util.common.setBoardingPointReturn
import com.pelvemex.mba.tsoperator.util.common.setDroppingPoint
import com.pelvemex.mba.tsoperator.util.common.setDroppingPointReturn
import com.pelvemex.mba.tsoperator.util.common.setSelectedSeats
import com.pelvemex.mba.tsoperator.util.common.setSelectedSeatsReturn
import com.pelvemex.mba.tsoperator.util.constants.PROMOTION_COUPON
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import stubs.server.BookingServer.Companion.MEENA_MOBILE
import stubs.server.BookingServer.Companion.MEENA_TOKEN
import stubs.server.BookingServer.Companion.OTP_CASH_COUPON
import stubs.server.BookingServer.Companion.PRIVILEGE_CARD
import stubs.server.BookingServer.Companion.EXPIRED_PRIVILEGE_CARD
import stubs.server.BookingServer.Companion.RAVI_EMAIL
import stubs.server.BookingServer.Companion.RAVI_MOBILE
import stubs.server.BookingServer.Companion.SEED_PNR
import java.time.Clock
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * The payment screen as a user reaches it: the search HomeFragment stores, a Hyderabad to Vijayawada
 * bus picked on the route list (the night bus unless told), what the seat map and the points screen
 * store (seats 9 and 10 at Rs 390, the first boarding and the last dropping point), then the
 * travellers form filled and continued. Fares below: 2 x 390 = 780, the night bus's 2% e-ticket
 * discount (dropped while another offer is picked), 5% GST, Rs 15 for an online payment.
 */
abstract class PaymentFlow : AppTest() {

    /**
     * A getter, so each use asks Robolectric for the current application rather than keeping one
     * from construction.
     */
    protected val app get() = RuntimeEnvironment.getApplication()
    /**
     * DayOfWeek runs Monday to Sunday, so < SATURDAY keeps Monday to Friday; the first match is
     * two to four days ahead.
     */
    protected val weekday: LocalDate = day { it < DayOfWeek.SATURDAY }
    /**
     * Falls between two and eight days ahead, depending on what day today is.
     */
    protected val saturday: LocalDate = day { it == DayOfWeek.SATURDAY }

    /**
     * Walks forward a day at a time from two days ahead. The sequence is endless, but any seven
     * days cover every weekday, so first finds a match for both predicates used here.
     */
    private fun day(ok: (DayOfWeek) -> Boolean) =
        generateSequence(LocalDate.now().plusDays(2)) { it.plusDays(1) }.first { ok(it.dayOfWeek) }

    /**
     * Intent extra names are string resources, read by id through this.
     */
    protected fun key(id: Int): String = app.getString(id)

    /**
     * Opens the route list for source id 1 and destination id 2 on date, with round marking the
     * return leg. It waits until the adapter holds more than row buses, so row 1 needs at least
     * two, then clicks that row.
     */
    private fun pickBus(round: Boolean, date: LocalDate, row: Int) {
        val intent = Intent(app, AvailableRoutesActivity::class.java).putExtra(key(R.string.SCREEN_IS_ROUND), round)
            .putExtra(key(R.string.SOURCE_ID), "1").putExtra(key(R.string.DESTINATION_ID), "2")
            .putExtra(key(R.string.JOURNEY_DATE), date.toString())
        val routes = Robolectric.buildActivity(AvailableRoutesActivity::class.java, intent).setup().get()
        val list = routes.findViewById<ListView>(R.id.lvItems)
        waitFor("the buses") { (list.adapter?.count ?: 0) > row }
        shadowOf(list).performItemClick(row)
    }

    /**
     * Stores by hand what the seat map and points screen would: seats 9 and 10 at 390 and stage
     * ids per leg. The onward leg also keeps the comma-joined seat list, and each leg keeps its
     * date under its own key.
     */
    private fun seatsAndPoints(round: Boolean, date: LocalDate) {
        val seats = listOf("9", "10").map { SeatDetail().apply { number = it; fare = 390.0; isLadiesSeat = false } }
        // The two-element list destructures into boarding and then dropping, so the id order
        // matters: 101 to 202 onward, 201 to 103 back.
        val (boarding, dropping) = (if (round) listOf("201", "103") else listOf("101", "202")).map { Stage().apply { id = it } }
        if (round) {
            setSelectedSeatsReturn(seats); setBoardingPointReturn(boarding); setDroppingPointReturn(dropping)
            ModelPreferencesManager.putString("pref journey date day return", date.toString())
        } else {
            setSelectedSeats(seats); setBoardingPoint(boarding); setDroppingPoint(dropping)
            ModelPreferencesManager.putString("pref seats with comma", "9,10")
            ModelPreferencesManager.putString("pref journey date day", date.toString())
        }
    }

    /** The payment screen, its fare shown, after signing in with [mobile] (null: a guest). [edit] may change the travellers screen's intent. */
    protected fun paymentScreen(mobile: String? = RAVI_MOBILE, date: LocalDate = weekday, returnDate: LocalDate? = null,
                                returnBus: Int = 1, edit: (Intent) -> Unit = {}): PaymentDetailsActivity {
        // A null mobile skips signIn, so the flow runs as a guest.
        if (mobile != null) signIn(mobile)
        // Stores the search as the home screen would; with no return date, the return-date entry
        // is stored empty.
        mapOf("pref source" to "Hyderabad", "pref source id" to "1", "pref dest" to "Vijayawada", "pref dest id" to "2",
            "pref journey date" to "$date", "pref return date" to (returnDate?.toString() ?: "")).forEach { (k, v) -> ModelPreferencesManager.putString(k, v) }
        // The onward leg always takes route row 1; the return leg, only when asked for, takes row
        // returnBus.
        pickBus(false, date, 1); seatsAndPoints(false, date)
        if (returnDate != null) { pickBus(true, returnDate, returnBus); seatsAndPoints(true, returnDate) }
        // Only source and destination names go into the intent; the rest of the journey sits in
        // the values stored above.
        return travellersThenPayment(Intent(app, TravellersActivity::class.java)
            .putExtra(key(R.string.SOURCE), "Hyderabad").putExtra(key(R.string.DESTINATION), "Vijayawada"), edit)
    }

    /** The travellers screen that [travellers] opens, filled and continued: the payment screen, its fare shown. */
    protected fun travellersThenPayment(travellers: Intent, edit: (Intent) -> Unit = {}): PaymentDetailsActivity {
        // setup creates, starts and resumes the form before its fields are filled.
        val form = Robolectric.buildActivity(TravellersActivity::class.java, travellers).setup().get()
        // zip stops at the shorter side, so with two seat rows exactly two travellers are filled;
        // the passenger rows asserted later expect these names.
        rows(form, R.id.rvTravellers).zip(listOf("Ravi Kumar" to "34", "Sita Devi" to "31")) { row, (name, age) ->
            row.findViewById<EditText>(R.id.etFirstName).setText(name); row.findViewById<EditText>(R.id.etAge).setText(age)
        }
        form.findViewById<EditText>(R.id.etEmail).setText(RAVI_EMAIL)
        form.findViewById<EditText>(R.id.etMobileNumber).setText(RAVI_MOBILE)
        click(form.findViewById(R.id.btnContinue))
        // edit is applied to the form's intent before the payment screen is built from it, so
        // changed extras take effect from creation.
        val intent = nextStarted(form)!!.also(edit)
        val screen = Robolectric.buildActivity(PaymentDetailsActivity::class.java, intent).setup().get()
        // Without this wait, the fare could still be loading when the caller asserts on it.
        settle(screen)
        return screen
    }

    /** Waits until the requests the screen has started are answered (ApiRepo shows the progress bar meanwhile). */
    protected fun settle(screen: Activity) =
        waitFor("the answers") { screen.findViewById<View>(R.id.progress_bar).visibility != View.VISIBLE }

    /** Taps [view] and waits for what it asked the server. */
    protected fun tap(screen: Activity, view: View) { click(view); settle(screen) }

    /**
     * Measures and lays out the list at 1080 wide and at most 6000 high, so the RecyclerView
     * creates its child views. Without a layout pass it holds none, and only the rows that fit in
     * that height are returned.
     */
    protected fun rows(screen: Activity, list: Int): List<View> {
        val rv = screen.findViewById<RecyclerView>(list)
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(6000, MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * For each row, joins the given text views with spaces; seat and name ids give the seat number
     * followed by the traveller's name.
     */
    protected fun texts(screen: Activity, list: Int, vararg text: Int) =
        rows(screen, list).map { row -> text.joinToString(" ") { row.findViewById<TextView>(it).text.toString() } }

    protected fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()
    protected fun total(screen: Activity) = text(screen, R.id.tvTotalFare)
    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
     */
    protected fun shown(screen: Activity, id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE
    protected fun type(screen: Activity, id: Int, value: String) = screen.findViewById<EditText>(id).setText(value)

    /**
     * Opens the offer types only when they are hidden, then clicks the row whose name equals name;
     * first throws if no row does. The click does not wait for the server.
     */
    protected fun pickOffer(screen: Activity, name: String) {
        if (!shown(screen, R.id.rvOffers)) click(screen.findViewById(R.id.layout_offers))
        click(rows(screen, R.id.rvOffers).map { it.findViewById<TextView>(R.id.tvOfferTypeName) }.first { it.text == name })
    }

    /** Taps the apply or remove button of row [row] of the offer coupons (or smart miles) or of the promotion coupons. */
    protected fun offerButton(screen: Activity, row: Int) = tap(screen, rows(screen, R.id.rvOfferCoupons)[row].findViewById<Button>(R.id.btnOfferCouponApply))
    protected fun promoButton(screen: Activity, row: Int) = tap(screen, rows(screen, R.id.rvPromoCoupons)[row].findViewById<Button>(R.id.btnPromoCouponApply))
    /**
     * Row 0 is Book Online, 1 is Phone Booking and 2 is Pay From Wallet, in the order the opening
     * test asserts.
     */
    protected fun payBy(screen: Activity, row: Int) = tap(screen, rows(screen, R.id.rvPaymentMethod)[row].findViewById(R.id.layoutPaymentMethod))

    /**
     * Only the fare_breakup.json requests, used to count repricings and read what each one sent.
     */
    protected fun fareRequests() = server.requests.filter { it.path == "fare_breakup.json" }
    /**
     * The most recently shown android.app.AlertDialog, whichever screen showed it.
     */
    protected fun latestDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
    protected fun message(dialog: AlertDialog) = shadowOf(dialog).message.toString()

    /** Continue, then OK on the confirmation dialog. */
    protected fun book(screen: Activity) {
        // This click only shows the confirmation dialog, so it is not awaited; the positive
        // button's tap is, since it talks to the server.
        click(screen.findViewById(R.id.btnContinue))
        tap(screen, latestDialog().getButton(DialogInterface.BUTTON_POSITIVE))
    }
}

/**
 * Each test starts from paymentScreen, or walks the real screens, and asserts on the payment
 * screen and on what the stub server received.
 */
class PaymentFlowTest : PaymentFlow() {

    @Test
    fun openingShowsTheTripTravellersFareOfferTypesAndPaymentChoices() {
        val screen = paymentScreen()
        assertEquals("Hyderabad - Vijayawada 21:30 02:30",
            listOf(R.id.tvSourceDest, R.id.tvDeptTime, R.id.tvArrivalTime).joinToString(" ") { text(screen, it) })
        assertEquals(listOf("9 Ravi Kumar", "10 Sita Devi"), texts(screen, R.id.rvPassengers, R.id.tvPassengerSeat, R.id.tvPassengerName))
        // 817.62 is (780 − 15.60 discount) × 1.05 + 15, that is 764.40 + 38.22 GST + 15 for the
        // preselected Book Online.
        assertEquals("Rs 817.62", total(screen))
        assertFalse(shown(screen, R.id.layout_trip_details_return))
        val fare = fareRequests().single()
        // The stage ids stored by seatsAndPoints reach the fare query as boarding_at and drop_off.
        assertEquals("101 202 false", "${fare.query["boarding_at"]} ${fare.query["drop_off"]} ${fare.query["is_round_trip"]}")
        assertTrue(fare.body, fare.body.contains(""""seat_numbers":["9","10"]"""))
        assertTrue(shown(screen, R.id.layout_offer_title))
        assertEquals(listOf("Quote your previous PNR", "Have Privilege Card", "Offer Coupons", "Redeem Smart Miles points", "Promotion Coupons"),
            texts(screen, R.id.rvOffers, R.id.tvOfferTypeName))
        assertEquals(listOf("Book Online", "Phone Booking", "Pay From Wallet"), texts(screen, R.id.rvPaymentMethod, R.id.tvPaymentMethodName))
        assertTrue(rows(screen, R.id.rvPaymentMethod)[0].findViewById<RadioButton>(R.id.radioPaymentMethod).isChecked)
        assertEquals(listOf("Online Payment"), texts(screen, R.id.rvPaymentOptions, R.id.tvPaymentOptionName))
        assertFalse("the cash coupons are for guests", shown(screen, R.id.layout_coupon))
    }

    @Test
    fun aRoundTripShowsTheReturnLegAndBooksBothLegsForTheGateway() {
        val back = weekday.plusDays(2)
        // The return leg takes route row 1 on a date two days after the onward one.
        val screen = paymentScreen(returnDate = back)
        assertTrue(shown(screen, R.id.layout_trip_details_return))
        assertEquals("Vijayawada - Hyderabad 20:30", "${text(screen, R.id.tvSourceDestReturn)} ${text(screen, R.id.tvDeptTimeReturn)}")
        assertEquals(listOf("9 Ravi Kumar", "10 Sita Devi"), texts(screen, R.id.rvPassengersReturn, R.id.tvPassengerSeat, R.id.tvPassengerName))
        val fare = fareRequests().last()
        // One fare request carries both legs: the return reservation goes in the query and the
        // return seats in the body.
        assertEquals("true ${server.reservationId(111, back)}", "${fare.query["is_round_trip"]} ${fare.query["return_reservation_id"]}")
        assertTrue(fare.body, fare.body.contains(""""return_seat_numbers":["9","10"]"""))
        // 1620.24 is 2 × 802.62 + 15: each leg is discounted and taxed, and the online charge is
        // added once.
        assertEquals("Rs 1620.24", total(screen))

        book(screen)
        val gateway = nextStarted(screen)!!
        assertEquals(PaymentGatewayActivity::class.java.name, gateway.component!!.className)
        val booking = server.bookings.last()
        // One booking record carries both legs and is still PENDING when the gateway screen
        // starts.
        assertEquals("2 PENDING", "${booking.legs.size} ${booking.status}")
        assertEquals(booking.pnr, gateway.getStringExtra(key(R.string.PNR_NUMBER)))
        // The gateway page was fetched once, for this booking's order.
        assertEquals(listOf(booking.orderId), server.gatewayVisits)
        assertTrue(server.requests.any { it.path == "round_trip_ticket.json" })
    }

    /** Round trip with point fares, through both seat maps: each leg is priced and booked at the points its seat map showed. */
    @Test
    fun withPointFaresARoundTripPricesAndBooksEachLegAtItsOwnSeatMapsPoints() {
        // With isAllowBpDpFare set, the points come from the seat maps shown below, not from
        // seatsAndPoints.
        AppData.isAllowBpDpFare = true
        signIn(RAVI_MOBILE)
        // A returnOn date makes the search a round trip; the bus is picked by its 21:30 departure,
        // not by row.
        val onward = seatMap(pick(routeList(searchFromHome(returnOn = LocalDate.now().plusDays(2))), "21:30")).get()
        assertEquals("Ameerpet Benz Circle", "${text(onward, R.id.tv_source)} ${text(onward, R.id.tv_destination)}")
        tapSeats(onward, "L1", "L3")
        click(onward.findViewById(R.id.btnSeats))
        // After the onward seats, the next screen is the return route list.
        val back = seatMap(pick(routeList(nextStarted(onward)!!), "20:30")).get()
        assertEquals("Benz Circle Ameerpet", "${text(back, R.id.tv_source)} ${text(back, R.id.tv_destination)}")
        tapSeats(back, "11", "12")
        click(back.findViewById(R.id.btnSeats))

        val screen = travellersThenPayment(nextStarted(back)!!)
        val fare = fareRequests().last()
        // The onward leg goes 101 to 201 and the return 201 to 101, matching the stage names each
        // seat map shows.
        assertEquals("101 201", "${fare.query["boarding_at"]} ${fare.query["drop_off"]}")
        assertTrue(fare.body, fare.body.contains(""""return_boarding_at":"201","return_dropoff":"101""""))
        assertTrue(total(screen).startsWith("Rs "))
        book(screen)
        assertEquals(PaymentGatewayActivity::class.java.name, nextStarted(screen)!!.component!!.className)
        // Each booked leg keeps its own points, named as its seat map showed.
        assertEquals(listOf("Ameerpet Benz Circle", "Benz Circle Ameerpet"), server.bookings.last().legs.map { "${it.boarding.name} ${it.dropping.name}" })
    }

    @Test
    fun offerCouponsAndSmartMilesRepriceAndClearingDropsThem() {
        val screen = paymentScreen()
        // Counting before any change makes the final check count only the repricings below.
        val before = fareRequests().size
        click(screen.findViewById(R.id.layout_offers))
        assertTrue(shown(screen, R.id.rvOffers))
        // Opening and closing the type list sends no fare request.
        click(screen.findViewById(R.id.img_offer_expand_less))
        assertFalse(shown(screen, R.id.rvOffers))
        pickOffer(screen, "Offer Coupons")
        assertTrue(shown(screen, R.id.layout_offer_coupon) && shown(screen, R.id.offer_clear))
        assertEquals(listOf("NIGHT50", "RETURN10"), texts(screen, R.id.rvOfferCoupons, R.id.tvOfferCouponCode))

        // 729.0 is (780 − 100) × 1.05 + 15: the coupon takes Rs 100, and the 2% discount is not
        // applied with it.
        offerButton(screen, 0)
        assertEquals("Rs 729.0", total(screen))
        assertTrue(fareRequests().last().body.contains(""""offer_coupon":"NIGHT50""""))
        // The same button now removes, so the next tap drops NIGHT50 and the 2% discount returns
        // at 817.62.
        assertEquals(key(R.string.REMOVE_OFFER), texts(screen, R.id.rvOfferCoupons, R.id.btnOfferCouponApply)[0])
        offerButton(screen, 0)
        assertEquals("Rs 817.62", total(screen))

        pickOffer(screen, "Redeem Smart Miles points")
        assertEquals(listOf("500 points"), texts(screen, R.id.rvOfferCoupons, R.id.tvOfferCouponDescription))
        offerButton(screen, 0)
        // 781.5 is (780 − 50) × 1.05 + 15.
        assertEquals("Rs 781.5", total(screen))

        tap(screen, screen.findViewById(R.id.offer_clear))
        assertFalse(shown(screen, R.id.layout_offer_coupon) || shown(screen, R.id.offer_clear))
        // 834.0 is 780 × 1.05 + 15: clearing drops the miles, but the 2% discount stays out.
        assertEquals("Rs 834.0", total(screen))
        assertTrue(fareRequests().last().body.contains(""""use_smart_miles":"false""""))
        // Four fare requests: NIGHT50 applied, NIGHT50 removed, miles redeemed, offers cleared.
        assertEquals(before + 4, fareRequests().size)
    }

    @Test
    fun aPromotionCouponTakesTheIdProofItAsksForAndIsRemoved() {
        // Stored before the screen opens, since the promotion coupon list is checked right after.
        ModelPreferencesManager.putString(PROMOTION_COUPON, "true")
        val screen = paymentScreen()
        pickOffer(screen, "Promotion Coupons")
        assertTrue(shown(screen, R.id.layout_promotion_coupon))
        assertEquals(listOf("FIRST100", "WEEKDAY10", "GROUP4", "ROUND200", "SENIOR50"), texts(screen, R.id.rvPromoCoupons, R.id.tvPromoCouponCode))

        // Row 4 is SENIOR50, which asks for an id proof in a dialog.
        promoButton(screen, 4)
        val idProof = latestDialog()
        idProof.findViewById<EditText>(R.id.etIDNumber).setText("AADHAAR1234")
        // Saving closes the dialog and sends the code with the typed proof: 781.5 is (780 − 50) ×
        // 1.05 + 15.
        tap(screen, idProof.findViewById(R.id.text_save))
        assertFalse(idProof.isShowing)
        assertTrue(fareRequests().last().body.contains(""""promo_coupon":{"coupon_code":"SENIOR50","id_proof_details":"AADHAAR1234"}"""))
        assertEquals("Rs 781.5", total(screen))

        // A second tap on the same row removes the coupon, and the fare returns to 817.62 with the
        // 2% discount.
        promoButton(screen, 4)
        assertEquals("Rs 817.62", total(screen))
    }

    @Test
    fun aPreviousPnrDiscountIsRefusedWithTheServersMessageThenAppliedAndRemoved() {
        val screen = paymentScreen()
        pickOffer(screen, "Quote your previous PNR")
        click(screen.findViewById(R.id.chkPnr))
        assertTrue(shown(screen, R.id.layout_chk_pnr))
        type(screen, R.id.etPnrNumber, SEED_PNR)
        // A number that did not book SEED_PNR: the server's refusal shows as a toast and no
        // discount appears.
        type(screen, R.id.etMobileNumber, "9000000000")
        tap(screen, screen.findViewById(R.id.btnPreviousPnr))
        assertEquals("No booking with PNR $SEED_PNR was made with phone number 9000000000", lastToast())
        assertFalse(shown(screen, R.id.layout_applied_pnr))

        type(screen, R.id.etMobileNumber, RAVI_MOBILE)
        tap(screen, screen.findViewById(R.id.btnPreviousPnr))
        assertTrue(shown(screen, R.id.layout_applied_pnr))
        assertEquals("PNR- $SEED_PNR Rs 39.0", "${text(screen, R.id.tvPnrNumber)} ${text(screen, R.id.tvPnrDiscount)}")
        // 793.05 is (780 − 39) × 1.05 + 15; the Rs 39 replaces the 2% discount rather than adding
        // to it.
        assertEquals("Rs 793.05", total(screen))

        tap(screen, screen.findViewById(R.id.imgRemovePnrDiscount))
        assertFalse(shown(screen, R.id.layout_applied_pnr) || screen.findViewById<CheckBox>(R.id.chkPnr).isChecked)
        // Removal leaves 834.0, that is 780 × 1.05 + 15 without the 2% discount, and unchecks the
        // box.
        assertEquals("Rs 834.0", total(screen))
    }

    @Test
    fun aPrivilegeCardAndATypedPromoCodeRepriceAndRefusalsShowTheServersMessage() {
        val screen = paymentScreen()
        pickOffer(screen, "Have Privilege Card")
        type(screen, R.id.etCardNumber, PRIVILEGE_CARD)
        tap(screen, screen.findViewById(R.id.btnValidateCard))
        // 752.1 is (780 − 78) × 1.05 + 15, a discount of 10% of the base fare.
        assertEquals("Rs 752.1", total(screen))
        type(screen, R.id.etCardNumber, EXPIRED_PRIVILEGE_CARD)
        tap(screen, screen.findViewById(R.id.btnValidateCard))
        assertTrue(lastToast(), lastToast()!!.startsWith("Privilege card $EXPIRED_PRIVILEGE_CARD expired on "))
        // A refused card empties the field, and the fare falls back to 817.62.
        assertEquals("", text(screen, R.id.etCardNumber))
        assertEquals("Rs 817.62", total(screen))

        pickOffer(screen, "Promotion Coupons")
        type(screen, R.id.etPromoCoupon, "WEEKDAY10")
        tap(screen, screen.findViewById(R.id.btnValidatePromoCoupon))
        // The typed WEEKDAY10 gives the same 752.1 as the valid card.
        assertEquals("Rs 752.1", total(screen))
        type(screen, R.id.etPromoCoupon, "FIRST100")
        tap(screen, screen.findViewById(R.id.btnValidatePromoCoupon))
        // This refusal comes as a dialog rather than a toast.
        assertEquals("Promotion coupon FIRST100 is valid on your 1st booking only", message(latestDialog()))
        assertEquals("Rs 817.62", total(screen))
    }

    @Test
    fun cashCouponsAreCheckedValidatedWithTheirOtpAndRemovedOneByOne() {
        // With this flag set, OTP_CASH_COUPON opens an OTP dialog below.
        AppData.isCouponValidateWithOtp = true
        val screen = paymentScreen(mobile = null)
        assertTrue(shown(screen, R.id.layout_coupon) && !shown(screen, R.id.layout_payment_method))
        click(screen.findViewById(R.id.chkCoupon))
        assertTrue(shown(screen, R.id.layout_cash_coupon))
        val validate = screen.findViewById<View>(R.id.btnValidateCoupon)
        // Validation runs in order: code first, then email, then the server.
        tap(screen, validate)
        assertEquals("Please enter coupon code", lastToast())
        type(screen, R.id.etCouponCode, "CASH150")
        type(screen, R.id.etEmail, "ravi@")
        tap(screen, validate)
        assertEquals("Please enter valid email", lastToast())
        type(screen, R.id.etEmail, RAVI_EMAIL)
        tap(screen, validate)
        assertEquals(listOf("CASH150 Rs 150.0"), texts(screen, R.id.rvCashCoupon, R.id.tvAppliedCouponCode, R.id.tvAppliedCouponPrice))
        // 667.62 is 817.62 − 150: the cash coupon comes off after GST and the online charge, and
        // the 2% discount stays.
        assertEquals("Rs 667.62", total(screen))
        type(screen, R.id.etCouponCode, "CASH150")
        tap(screen, validate)
        // Repeating a code already in the list is refused with a toast.
        assertEquals("Coupon already applied", lastToast())

        type(screen, R.id.etCouponCode, OTP_CASH_COUPON)
        tap(screen, validate)
        val otp = latestDialog()
        // The dialog shows the mobile masked except for its first two and last two digits.
        assertTrue(otp.findViewById<TextView>(R.id.tvContent).text.endsWith("98******10"))
        otp.findViewById<EditText>(R.id.etOtp).setText("12345")
        tap(screen, otp.findViewById(R.id.btn_right))
        // A wrong code gives a toast.
        assertEquals("Incorrect OTP", lastToast())
        val sent = server.smsInbox.size
        // The centre button resends: one more SMS reaches the stub inbox, and that code is entered
        // next.
        tap(screen, otp.findViewById(R.id.btn_center))
        assertEquals(sent + 1, server.smsInbox.size)
        otp.findViewById<EditText>(R.id.etOtp).setText(server.lastOtp())
        tap(screen, otp.findViewById(R.id.btn_right))
        assertFalse(otp.isShowing)
        assertEquals(listOf("CASH150", OTP_CASH_COUPON), texts(screen, R.id.rvCashCoupon, R.id.tvAppliedCouponCode))
        // 367.62 is 817.62 − 150 − 300, so OTP_CASH_COUPON is worth Rs 300.
        assertEquals("Rs 367.62", total(screen))

        tap(screen, rows(screen, R.id.rvCashCoupon)[0].findViewById(R.id.imgAppliedCouponRemove))
        assertEquals(listOf(OTP_CASH_COUPON), texts(screen, R.id.rvCashCoupon, R.id.tvAppliedCouponCode))
        // Removing the first row, CASH150, leaves 817.62 − 300.
        assertEquals("Rs 517.62", total(screen))
        // The breakup lists the coupon between discount and GST; the total is 780 − 15.6 + 38.22 +
        // 15 − 300 = 517.62.
        assertEquals(listOf("Base Fare Rs 780.0", "Discount Rs 15.6", "Cash Coupon Rs 300", "GST Rs 38.22", "Transaction Charges Rs 15.0", "Total Fare Rs 517.62"),
            texts(screen, R.id.rvFareBreakup, R.id.tvFareTitle, R.id.tvFareValue))
    }

    @Test
    fun paymentMethodsRepriceAndAWalletExcludingPromotionWarns() {
        val screen = paymentScreen()
        // Phone booking drops the online charge: 802.62 is 817.62 − 15, and the payment options
        // hide.
        payBy(screen, 1)
        assertEquals("Rs 802.62", total(screen))
        assertFalse(shown(screen, R.id.layout_payment_option))
        // Phone booking sends both flags true; the wallet below sends false and true.
        assertEquals("true true", fareRequests().last().query.let { "${it["is_e_phone_booking"]} ${it["is_wallet_booking"]}" })
        payBy(screen, 2)
        assertEquals("false true", fareRequests().last().query.let { "${it["is_e_phone_booking"]} ${it["is_wallet_booking"]}" })
        // The wallet breakup has a wallet balance row and no transaction charge row.
        assertEquals(listOf("Base Fare", "Discount", "GST", "Wallet Balance", "Total Fare"), texts(screen, R.id.rvFareBreakup, R.id.tvFareTitle))
        payBy(screen, 0)
        // Returning to Book Online shows a dialog with the BookOnline text and restores the Rs 15
        // charge.
        assertEquals(key(R.string.BookOnline), message(latestDialog()))
        assertTrue(shown(screen, R.id.layout_payment_option))
        assertEquals("Rs 817.62", total(screen))

        pickOffer(screen, "Promotion Coupons")
        // Row 1 is WEEKDAY10, priced at 752.1.
        promoButton(screen, 1)
        assertEquals("Rs 752.1", total(screen))
        payBy(screen, 2)
        // The warning is looked up by title among every shown dialog, because it need not be the
        // latest one.
        val warning = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last { shadowOf(it).title.toString() == "Booking Failed" }
        assertEquals(key(R.string.CouponNotApplicable), message(warning))
        // The negative button goes back to Book Online: row 0 is checked again and the last fare
        // request is not a wallet one.
        tap(screen, warning.getButton(DialogInterface.BUTTON_NEGATIVE))
        assertTrue(rows(screen, R.id.rvPaymentMethod)[0].findViewById<RadioButton>(R.id.radioPaymentMethod).isChecked)
        assertTrue(shown(screen, R.id.layout_payment_option))
        assertEquals("false", fareRequests().last().query["is_wallet_booking"])
    }

    @Test
    fun fareDetailsToggleTermsOpenAndBackCloses() {
        val screen = paymentScreen()
        val details = screen.findViewById<View>(R.id.layout_payment_view_details)
        // The details area swaps the summary for the passengers and fare breakup, and the second
        // click swaps back.
        click(details)
        assertTrue(shown(screen, R.id.rvPassengers) && shown(screen, R.id.rvFareBreakup) && shown(screen, R.id.tvHideDetails))
        assertFalse(shown(screen, R.id.layout_payment_details) || shown(screen, R.id.layout_traveller_details_return))
        // With no offer picked, the breakup is base, discount, GST, charge and total: 780 − 15.6 +
        // 38.22 + 15 = 817.62.
        assertEquals(listOf("Base Fare Rs 780.0", "Discount Rs 15.6", "GST Rs 38.22", "Transaction Charges Rs 15.0", "Total Fare Rs 817.62"),
            texts(screen, R.id.rvFareBreakup, R.id.tvFareTitle, R.id.tvFareValue))
        click(details)
        assertTrue(shown(screen, R.id.layout_payment_details) && shown(screen, R.id.tvViewDetails))
        assertFalse(shown(screen, R.id.rvPassengers) || shown(screen, R.id.rvFareBreakup))

        click(screen.findViewById(R.id.tvTermsAndCondition))
        assertEquals(TermsAndConditionActivity::class.java.name, nextStarted(screen)!!.component!!.className)
        click(screen.findViewById(R.id.btn_back))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun continuingConfirmsThenAWalletBookingShowsTheTicket() {
        val screen = paymentScreen()
        // Paying from the wallet lets the booking confirm without the gateway.
        payBy(screen, 2)
        click(screen.findViewById(R.id.btnContinue))
        val confirm = latestDialog()
        assertEquals("Confirmation", shadowOf(confirm).title.toString())
        assertTrue(message(confirm).contains("at $RAVI_EMAIL and an SMS to $RAVI_MOBILE"))
        tap(screen, confirm.getButton(DialogInterface.BUTTON_POSITIVE))
        val booking = server.bookings.last()
        assertEquals("wallet CONFIRMED", "${booking.mode} ${booking.status}")
        // The wallet booking ends with book_e_ticket.json as the last request.
        assertTrue(server.requests.last().path == "book_e_ticket.json")

        // The success dialog's okay button reads VIEW TICKET and opens the booking details.
        val viewTicket = latestDialog().findViewById<Button>(R.id.btn_okay)
        assertEquals("VIEW TICKET", viewTicket.text)
        click(viewTicket)
        val intent = nextStarted(screen)!!
        assertEquals(BookingDetailsActivity::class.java.name, intent.component!!.className)
        val ticket = Robolectric.buildActivity(BookingDetailsActivity::class.java, intent).setup().get()
        val shows = text(ticket, R.id.tvScreenText)
        // The ticket lists each seat with the name and age typed in travellersThenPayment.
        assertTrue(shows, shows.contains("PNR: ${booking.pnr}") && shows.contains("Seat 9: Ravi Kumar (34)") && shows.contains("Seat 10: Sita Devi (31)"))
    }

    @Test
    fun aPhoneBookingHoldsTheSeatsWithoutTouchingTheWallet() {
        val screen = paymentScreen(mobile = MEENA_MOBILE)   // a wallet too small for the fare
        payBy(screen, 1)
        book(screen)
        val booking = server.bookings.last()
        // The seats are held as a phone booking, and the customer's wallet still holds 150.
        assertEquals("phone PHONE_BOOKED", "${booking.mode} ${booking.status}")
        assertEquals(150.0, server.customer(MEENA_TOKEN)!!.wallet, 0.0)
        assertEquals("VIEW TICKET", latestDialog().findViewById<Button>(R.id.btn_okay).text)
    }

    @Test
    fun anOnlineBookingIsHeldAndOpensTheGatewayPageOfTheChosenOption() {
        val screen = paymentScreen(mobile = null)
        click(rows(screen, R.id.rvPaymentOptions)[0].findViewById(R.id.layoutPaymentOption))
        book(screen)
        // Row 0, Online Payment, goes out as pay_gay_type 1 in the booking request.
        assertEquals("1", server.requests.last { it.path == "book_e_ticket.json" }.query["pay_gay_type"])
        val booking = server.bookings.last()
        assertEquals(listOf(booking.orderId), server.gatewayVisits)

        val intent = nextStarted(screen)!!
        assertEquals(PaymentGatewayActivity::class.java.name, intent.component!!.className)
        // The gateway page arrives as an HtmlResponse extra, and its status shows the booking is
        // held but unpaid.
        val page = (intent.getSerializableExtra(key(R.string.HTML_BODY)) as HtmlResponse).htmlBody!!
        assertTrue(page, page.contains("Status: UNPAID"))
        val gateway = Robolectric.buildActivity(PaymentGatewayActivity::class.java, intent).setup().get()
        assertEquals("PNR: ${booking.pnr}", text(gateway, R.id.tvPnrNumber))
    }

    @Test
    fun refusedBookingsShowTheServersMessageAndTheWalletRefusalOffersTwoWaysOut() {
        val screen = paymentScreen(mobile = MEENA_MOBILE)
        payBy(screen, 2)
        // With a wallet of 150 against a larger fare, the wallet booking is refused in a dialog.
        book(screen)
        val refusal = latestDialog()
        assertEquals("Wallet Booking", shadowOf(refusal).title.toString())
        assertTrue(message(refusal), message(refusal).startsWith("Your wallet balance of Rs 150 is less than the fare"))
        assertEquals("PAY ONLINE ADD MONEY", "${refusal.getButton(DialogInterface.BUTTON_POSITIVE).text} ${refusal.getButton(DialogInterface.BUTTON_NEGATIVE).text}")
        // The negative button, ADD MONEY, opens the wallet screen.
        click(refusal.getButton(DialogInterface.BUTTON_NEGATIVE))
        assertEquals(WalletInfoActivity::class.java.name, nextStarted(screen)!!.component!!.className)

        // The bus leaves while the screen is open.
        server.reset(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(70)))
        // With the stub clock 70 days ahead, weekday (at most four days out) is already past, so
        // booking online is refused with the date in dd-MM-yyyy.
        payBy(screen, 0)
        book(screen)
        assertEquals("This bus left on ${weekday.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))}", lastToast())
    }
}
