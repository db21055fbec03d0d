/*
 * Tests the payment screen's offer rules with the helpers inherited from PaymentFlow. Each test
 * first sets up the shared offer types where it needs them, builds a screen with paymentScreen,
 * and then taps offer types and coupons. It checks the result through the visible rows, toasts,
 * dialogs and total, and through the requests the server recorded.
 */
package com.pelvemex.mba.tsoperator

import android.view.View
import android.widget.TextView
import com.google.gson.JsonParser
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.server.BookingServer.Companion.MEENA_MOBILE

/**
 * The rules the payment screen rests on: which offer types and promotion coupons a trip and a date
 * get, the trip checks and server refusals of coupons, and what a round-trip booking sends.
 */
class PaymentRulesTest : PaymentFlow() {

    /**
     * Replaces the global AppData.offerDropDown with one OffersDropdown per name, in the order
     * given, so it must run before paymentScreen builds the screen.
     */
    private fun offerTypes(vararg names: String) {
        AppData.offerDropDown = names.map { OffersDropdown().apply { name = it } }.toMutableList()
    }

    @Test
    fun offerTypesAndPromotionCouponsFollowTheOperatorTheTripAndTheDate() {
        // Five types are set but only four are expected back: "Promo Coupons" is left out and the
        // other types keep their order.
        offerTypes("Promo Coupons", "Quote your previous PNR", "Have Privilege Card", "Offer Coupons", "Promotion Coupons")
        // A Saturday out, back on the Sunday day bus (112): WEEKDAY10 skips weekends, GROUP4 is for night buses only.
        val screen = paymentScreen(date = saturday, returnDate = saturday.plusDays(1), returnBus = 0)
        assertEquals(listOf("Quote your previous PNR", "Have Privilege Card", "Offer Coupons", "Promotion Coupons"),
            texts(screen, R.id.rvOffers, R.id.tvOfferTypeName))
        pickOffer(screen, "Promotion Coupons")
        assertEquals(listOf("FIRST100", "ROUND200", "SENIOR50"), texts(screen, R.id.rvPromoCoupons, R.id.tvPromoCouponCode))
    }

    @Test
    fun couponsForRoundTripsOrMoreSeatsAreTurnedDownOnAOneWayTripForTwo() {
        offerTypes("Offer Coupons", "Redeem Smart Miles points", "Promotion Coupons")
        val screen = paymentScreen()
        pickOffer(screen, "Offer Coupons")
        // Index 1 is the second offer coupon row, which is refused because the trip is one-way.
        offerButton(screen, 1)
        assertEquals("This offer coupon is not applicable for one way trip", lastToast())
        // Only visible code views count, so rows hidden for this trip do not appear in the
        // expected list.
        val coupons = rows(screen, R.id.rvOfferCoupons).map { it.findViewById<TextView>(R.id.tvOfferCouponCode) }
        assertEquals(listOf("NIGHT50", "RETURN10"), coupons.filter { it.visibility == View.VISIBLE }.map { it.text.toString() })
        // A refused coupon leaves the total where it was.
        assertEquals("Rs 817.62", total(screen))

        pickOffer(screen, "Promotion Coupons")
        val asked = fareRequests().size
        promoButton(screen, 3)
        assertEquals("ROUND200 is for round trips only", "This offer coupon is not applicable for one way trip", lastToast())
        assertEquals(asked, fareRequests().size)
        // Unlike ROUND200's toast, GROUP4's refusal for two seats arrives as a dialog message.
        promoButton(screen, 2)
        assertEquals("Promotion coupon GROUP4 needs at least 4 seats", message(latestDialog()))
        assertEquals("Rs 817.62", total(screen))
    }

    @Test
    fun aRoundTripBookingSendsEachLegsOwnIdCardsAndShowsARefusal() {
        // The lambda edits the launch intent before the screen starts. Onward seats get
        // "ON-<seat>" and return seats get "RET-<seat>", so the request body shows which leg each
        // id card came from.
        val screen = paymentScreen(mobile = MEENA_MOBILE, returnDate = weekday.plusDays(2)) { intent ->
            val details = intent.getSerializableExtra(key(R.string.SEAT_DETAILS)) as SeatDetails
            details.seats!!.forEach { it.idCardNumber = "ON-${it.seatNumber}" }
            details.seatsReturn!!.forEach { it.idCardNumber = "RET-${it.seatNumber}" }
            // The edited details are put back under the same key, so the screen reads these id
            // cards.
            intent.putExtra(key(R.string.SEAT_DETAILS), details)
        }
        payBy(screen, 2)
        book(screen)
        // Takes the body of the most recent round_trip_ticket.json request the server recorded.
        val body = JsonParser.parseString(server.requests.last { it.path == "round_trip_ticket.json" }.body).asJsonObject
        // Seats 9 and 10 are booked on both legs: the onward entries come first with
        // is_round_trip_seat false, then the return entries with true.
        assertEquals(listOf("9 ON-9 false", "10 ON-10 false", "9 RET-9 true", "10 RET-10 true"), body["seat_details"].asJsonArray.map {
            val seat = it.asJsonObject
            "${seat["seat_number"].asString} ${seat["id_card_number"].asString} ${seat["is_round_trip_seat"].asBoolean}"
        })
        // Only the start of the refusal is checked; the toast itself is passed as the failure
        // message.
        assertTrue(lastToast(), lastToast()!!.startsWith("Your wallet balance of Rs 150 is less than the fare"))
    }
}
