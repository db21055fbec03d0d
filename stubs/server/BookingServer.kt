// Stand-in for the operator's booking server (the real one can't be had here): answers every ApiInterface call from its own small data set and state.
package stubs.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Clock
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Random
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The operator's booking server, on the JDK's HttpServer at 127.0.0.1:[port]. Paths, methods and
 * query names are those of the app's ApiInterface; answers are JSON built from the data below and
 * from the request, in the shapes the app's pojos read. Logical refusals are HTTP 200 with
 * "code" and "message" (as the app reads them); a malformed request gets HTTP 400 with a text.
 *
 * Tests: [start] (one server per port, a second start returns it), [reset], [lastOtp], [smsInbox],
 * [reservationId], [bookings], [requests], [settings], and the seed constants in the companion.
 */
class BookingServer private constructor(val port: Int) {

    /** The operator's settings that the app does not hold. */
    class Settings {
        var gstPercent = 5.0
        /** Added to online (gateway) payments only. */
        var onlineTransactionCharge = 15.0
        /** An unpaid online booking holds its seats this long. */
        var holdMinutes = 20L
        var bookingWindowDays = 60L
        /** Fare step per boarding/dropping stage away from the end points (boarding/dropping fares). */
        var stageFareStep = 20.0
        /** Wallet and Smart Miles of a customer token seen for the first time. */
        var newCustomerWallet = 1000.0
        var newCustomerSmartMiles = 600
        /** One Smart Miles point is earned per this many rupees paid. */
        var rupeesPerSmartMile = 10
        var previousPnrPercent = 5.0
        var previousPnrCap = 100.0
        var otpMinutes = 10L
        /** Hours before departure to the share of the fare deducted on cancellation. */
        var cancellation = listOf(48 to 10, 24 to 25, 12 to 50, 0 to 100)
    }

    data class Stage(val id: Int, val cityId: Int, val name: String, val landmark: String, val lat: Double, val lon: Double)
    data class City(val id: Int, val name: String, val address: String, val phone: String, val stages: List<Stage>)
    data class OfferCoupon(val code: String, val description: String, val roundTrip: Boolean,
                           val flatPerSeat: Double = 0.0, val percent: Double = 0.0, val cap: Double = 0.0)
    data class Service(val id: Int, val origin: City, val destination: City, val dep: LocalTime, val minutes: Int,
                       val busType: String, val seaterFare: Double, val lowerBerthFare: Double, val upperBerthFare: Double,
                       val socialDistancing: Boolean, val offers: List<OfferCoupon>, val smartMilesPoints: Int,
                       val smartMilesDiscount: Double, val eTicketPercent: Double)
    /** One cell of the coach grid; [kind] is seat, lower/upper berth, gangway, driver or stair. */
    data class Cell(val number: String, val kind: String, val row: Int, val col: Int, val upper: Boolean,
                    val ladies: Boolean = false, val gents: Boolean = false, val distancing: Boolean = false) {
        val bookable get() = kind == SEAT || kind == LOWER_BERTH || kind == UPPER_BERTH
    }
    data class Promo(val code: String, val description: String, val applicableBookings: String, val serviceIds: List<Int>,
                     val start: LocalDate, val end: LocalDate, val dateType: String, val skipDates: List<LocalDate>,
                     val applicableOn: String, val roundTrip: Boolean, val allTrip: Boolean, val excludeWallet: Boolean,
                     val flat: Double = 0.0, val percent: Double = 0.0, val cap: Double = 0.0, val minSeats: Int = 1,
                     val firstBookingOnly: Boolean = false, val needsIdProof: Boolean = false)
    class CashCoupon(val code: String, val email: String, val mobile: String, val amount: Int, val needsOtp: Boolean, var used: Boolean = false)
    data class PrivilegeCard(val number: String, val holder: String, val percent: Double, val validTill: LocalDate)
    class Customer(val token: String, val name: String, val mobile: String, val email: String, var wallet: Double, var smartMiles: Int)
    class OtpRequest(val couponCode: String, val key: String, var otp: String, var sentAt: Instant, var verified: Boolean = false)
    data class Sms(val mobile: String, val text: String, val otp: String?, val at: Instant)
    data class Request(val method: String, val path: String, val query: Map<String, String>, val body: String)
    class Passenger(val seat: String, val name: String, val age: String, val sex: String, val fare: Double)
    class Leg(val resId: Long, val service: Service, val date: LocalDate, val boarding: Stage, val dropping: Stage,
              val seatFares: LinkedHashMap<String, Double>)
    class Booking(val pnr: String, val returnPnr: String?, val roundTripNumber: String?, val orderId: String,
                  val legs: List<Leg>, val passengers: List<List<Passenger>>, val mobile: String, val email: String,
                  val token: String, val deviceId: String, val mode: String, var status: String, val price: Price,
                  val createdAt: Instant, val isBima: Boolean, val query: FareQuery)

    /** What a fare is asked for; the fare breakup body and a booking body both end up here. */
    data class FareQuery(
        val resId: String, val seats: List<String>, val boardingAt: String = "", val dropOff: String = "",
        val returnResId: String = "", val returnSeats: List<String> = listOf(), val returnBoardingAt: String = "",
        val returnDropOff: String = "", val offerCoupon: String = "", val promoCode: String = "", val promoIdProof: String = "",
        val prevPnr: String = "", val prevPnrPhone: String = "", val useSmartMiles: Boolean = false, val privCard: String = "",
        val useEDiscount: Boolean = false, val cashCoupons: List<Pair<String, String>> = listOf(), val wallet: Boolean = false,
        val phone: Boolean = false, val apiKey: String = "", val deviceId: String = "", val mobileApp: Boolean = true,
        val contactMobile: String = ""
    )

    class Price(val legs: List<Leg>, val ticketFare: Double, val offerDiscount: Double, val previousPnrDiscount: Double,
                val smartMilesDiscount: Double, val smartMilesPoints: Int, val privilegeDiscount: Double,
                val eTicketDiscount: Double, val tax: Double, val charges: Double, val total: Double,
                val cashCoupon: Int, val cashCodes: List<String>, val payable: Double)

    class Refusal(val code: Int, message: String) : Exception(message)
    private class BadRequest(message: String) : Exception(message)
    private class Reply(val status: Int, val type: String, val body: String)

    private val lock = Any()
    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
    private var http: HttpServer? = null
    private var executor: ExecutorService? = null
    private val random = Random()

    val baseUrl get() = "http://localhost:$port/"
    var settings = Settings()
        private set
    var clock: Clock = Clock.systemDefaultZone()
        private set

    val cities: List<City> = listOf(
        City(1, "Hyderabad", "Imlibun Bus Station, Hyderabad 500024", "040-2461 4406", listOf(
            Stage(101, 1, "Ameerpet", "Near Metro Station", 17.4375, 78.4483),
            Stage(102, 1, "Lakdikapul", "Opp. Ravindra Bharathi", 17.4033, 78.4650),
            Stage(103, 1, "LB Nagar", "Ring Road Junction", 17.3457, 78.5522))),
        City(2, "Vijayawada", "Pandit Nehru Bus Station, Vijayawada 520013", "0866-257 0005", listOf(
            Stage(201, 2, "Benz Circle", "Near Flyover", 16.4990, 80.6560),
            Stage(202, 2, "Pandit Nehru Bus Station", "Platform 12", 16.5093, 80.6190))),
        City(3, "Bengaluru", "Kempegowda Bus Station, Bengaluru 560009", "080-2287 3377", listOf(
            Stage(301, 3, "Majestic", "Kempegowda Bus Station", 12.9767, 77.5713),
            Stage(302, 3, "Silk Board", "Junction Bus Stop", 12.9177, 77.6238),
            Stage(303, 3, "Electronic City", "Toll Plaza", 12.8452, 77.6602))),
        City(4, "Chennai", "Koyambedu Bus Terminus, Chennai 600107", "044-2479 4709", listOf(
            Stage(401, 4, "Koyambedu", "CMBT Gate 2", 13.0694, 80.1948),
            Stage(402, 4, "Guindy", "Near Railway Station", 13.0067, 80.2206))),
        City(5, "Tirupati", "Central Bus Station, Tirupati 517501", "0877-222 5257", listOf(
            Stage(501, 5, "Tirupati Bus Station", "Main Gate", 13.6280, 79.4250),
            Stage(502, 5, "Alipiri", "Footpath Entrance", 13.6510, 79.4080)))
    )

    /** Route pairs (city, city, km); both directions run. Pair index p gives service ids (p+1)dn. */
    private val pairs = listOf(Triple(1, 2, 275), Triple(1, 3, 570), Triple(1, 5, 560), Triple(2, 4, 455), Triple(3, 4, 345), Triple(3, 5, 250))

    /** Services, one or two a day per direction: id = (pair+1)*100 + direction*10 + n (n 1 = night, 2 = day). */
    val services: List<Service> = pairs.flatMapIndexed { p, (a, b, km) ->
        (0..1).flatMap { dir ->
            val from = city(if (dir == 0) a else b)
            val to = city(if (dir == 0) b else a)
            (1..(if (p < 2) 2 else 1)).map { n ->
                val seater = roundTo10(km * 1.4)
                val lower = roundTo10(seater * 1.6)
                val withDeals = p != 5
                Service(
                    id = (p + 1) * 100 + dir * 10 + n, origin = from, destination = to,
                    dep = if (n == 1) LocalTime.of(21, 30).minusHours(dir.toLong()) else LocalTime.of(7, 0).plusMinutes(dir * 30L),
                    minutes = (km * 60 / 55 / 5) * 5, busType = if (n == 1) "A/C Sleeper Seater (2+1)" else "Non A/C Seater Sleeper (2+1)",
                    seaterFare = seater, lowerBerthFare = lower, upperBerthFare = lower - 50, socialDistancing = n == 2,
                    offers = if (!withDeals) listOf() else listOfNotNull(
                        if (n == 1) OfferCoupon("NIGHT50", "Rs 50 off per seat on night journeys", false, flatPerSeat = 50.0)
                        else OfferCoupon("EARLY30", "Rs 30 off per seat on day journeys", false, flatPerSeat = 30.0),
                        OfferCoupon("RETURN10", "10% off the return journey (up to Rs 150)", true, percent = 10.0, cap = 150.0)),
                    smartMilesPoints = if (withDeals && n == 1) 500 else 0, smartMilesDiscount = if (withDeals && n == 1) 50.0 else 0.0,
                    eTicketPercent = if (withDeals && n == 1) 2.0 else 0.0
                )
            }
        }
    }

    // ---------------- state (reset() rebuilds it) ----------------
    private var promos: List<Promo> = listOf()
    private val cashCoupons = LinkedHashMap<String, CashCoupon>()
    private val cards = LinkedHashMap<String, PrivilegeCard>()
    private val customers = LinkedHashMap<String, Customer>()
    private val otps = mutableListOf<OtpRequest>()
    private val _sms = mutableListOf<Sms>()
    private val _bookings = mutableListOf<Booking>()
    private val usedPreviousPnrs = mutableSetOf<String>()
    private val quotes = HashMap<String, FareQuery>()
    /** Reservations whose seat map was last asked with boarding/dropping points: only their fares take the stage step. */
    private val pointPricedSeatMaps = mutableSetOf<Long>()
    private val _requests = mutableListOf<Request>()
    private val _gatewayVisits = mutableListOf<String>()
    private var nextNumber = 100001

    val smsInbox: List<Sms> get() = synchronized(lock) { _sms.toList() }
    val bookings: List<Booking> get() = synchronized(lock) { _bookings.toList() }
    val requests: List<Request> get() = synchronized(lock) { _requests.toList() }
    /** Order ids whose gateway page was asked for (it never confirms a payment). */
    val gatewayVisits: List<String> get() = synchronized(lock) { _gatewayVisits.toList() }
    val promotionCoupons: List<Promo> get() = synchronized(lock) { promos.toList() }

    /** The OTP of the last SMS sent, like reading the phone's inbox. */
    fun lastOtp(): String? = synchronized(lock) { _sms.lastOrNull { it.otp != null }?.otp }

    fun customer(token: String): Customer? = synchronized(lock) { customerFor(token) }

    fun reservationId(serviceId: Int, date: LocalDate): Long = "$serviceId${date.format(YMD_COMPACT)}".toLong()

    fun servicesBetween(originId: Int, destinationId: Int): List<Service> =
        services.filter { it.origin.id == originId && it.destination.id == destinationId }

    /** Seats that bookings hold on a reservation (paid, phone-booked, or held and not yet expired). */
    fun takenSeats(resId: Long): Set<String> = synchronized(lock) {
        _bookings.filter { active(it) }.flatMap { b -> b.legs.filter { it.resId == resId }.flatMap { it.seatFares.keys } }.toSet()
    }

    /** Forgets every booking, OTP and SMS, restores the settings, and rebuilds the coupons, cards, customers and seed bookings for [clock]'s today. */
    fun reset(clock: Clock = Clock.systemDefaultZone()) = synchronized(lock) {
        this.clock = clock
        settings = Settings()
        val today = today()
        val dealServices = services.filter { it.offers.isNotEmpty() }.map { it.id }
        promos = listOf(
            Promo(FIRST_BOOKING_COUPON, "Rs 100 off on your 1st booking", "1st booking", dealServices, today.minusDays(30),
                today.plusDays(180), "issue", listOf(), "Mobile App, Website", roundTrip = false, allTrip = true,
                excludeWallet = false, flat = 100.0, firstBookingOnly = true),
            Promo("WEEKDAY10", "10% off (up to Rs 150) on weekday journeys", "All bookings", dealServices, today,
                today.plusDays(60), "travel", (0L..60L).map { today.plusDays(it) }.filter { it.dayOfWeek == DayOfWeek.SATURDAY || it.dayOfWeek == DayOfWeek.SUNDAY },
                "Mobile App", roundTrip = false, allTrip = true, excludeWallet = true, percent = 10.0, cap = 150.0),
            Promo("GROUP4", "12% off for groups of 4 or more", "All bookings", services.filter { it.smartMilesPoints > 0 }.map { it.id },
                today, today.plusDays(90), "travel", listOf(), "Mobile App, Website", roundTrip = false, allTrip = true,
                excludeWallet = false, percent = 12.0, cap = 500.0, minSeats = 4),
            Promo("ROUND200", "Rs 200 off on round trips", "Round trips", dealServices, today, today.plusDays(90), "travel",
                listOf(), "Mobile App", roundTrip = true, allTrip = false, excludeWallet = false, flat = 200.0),
            Promo("SENIOR50", "Rs 50 off for senior citizens (ID proof needed)", "All bookings", dealServices, today,
                today.plusDays(90), "travel", listOf(), "Mobile App", roundTrip = false, allTrip = true, excludeWallet = false,
                flat = 50.0, needsIdProof = true)
        )
        cashCoupons.clear()
        listOf(CashCoupon("CASH150", RAVI_EMAIL, RAVI_MOBILE, 150, false), CashCoupon(OTP_CASH_COUPON, RAVI_EMAIL, RAVI_MOBILE, 300, true),
            CashCoupon("GIFT500", "meena@example.com", MEENA_MOBILE, 500, true)).forEach { cashCoupons[it.code] = it }
        cards.clear()
        listOf(PrivilegeCard(PRIVILEGE_CARD, "Ravi Kumar", 10.0, today.plusYears(1)),
            PrivilegeCard(EXPIRED_PRIVILEGE_CARD, "Meena Rao", 5.0, today.minusDays(1))).forEach { cards[it.number] = it }
        customers.clear()
        listOf(Customer(RAVI_TOKEN, "Ravi Kumar", RAVI_MOBILE, RAVI_EMAIL, 2500.0, 1200),
            Customer(MEENA_TOKEN, "Meena Rao", MEENA_MOBILE, "meena@example.com", 150.0, 0)).forEach { customers[it.token] = it }
        otps.clear(); _sms.clear(); _bookings.clear(); usedPreviousPnrs.clear(); quotes.clear(); pointPricedSeatMaps.clear(); _requests.clear(); _gatewayVisits.clear()
        nextNumber = 100001
        seed(RAVI_TOKEN, 101, today, listOf("5", "6"), "wallet")          // SEED_PNR
        seed(MEENA_TOKEN, 111, today, listOf("3", "L2"), "wallet")
        seed(RAVI_TOKEN, 101, today.plusDays(1), listOf("U1"), "phone")
    }

    private fun seed(token: String, serviceId: Int, date: LocalDate, seats: List<String>, mode: String) {
        val c = customers.getValue(token)
        val q = FareQuery(reservationId(serviceId, date).toString(), seats, wallet = mode == "wallet", phone = mode == "phone", apiKey = token)
        val price = price(q)
        val passengers = seats.mapIndexed { i, s -> Passenger(s, if (i == 0) c.name else "Guest ${i + 1}", "${30 + i}", if (i == 0) "M" else "F", price.legs[0].seatFares.getValue(s)) }
        _bookings += Booking("TS${nextNumber++}", null, null, "ORD${nextNumber - 1}", price.legs, listOf(passengers), c.mobile, c.email,
            token, "", mode, if (mode == "phone") PHONE_BOOKED else CONFIRMED, price, Instant.now(clock), false, q)
    }

    fun stop() {
        synchronized(Companion) {
            http?.stop(0); executor?.shutdownNow(); http = null
            if (servers[port] === this) servers.remove(port)
            System.getProperties().remove(registryKey(port))
        }
    }

    private fun bind() {
        val server = try {
            HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        } catch (e: BindException) {
            // Another copy of this class (another class loader, e.g. a Robolectric sandbox) may hold the port: ask it to stop.
            (System.getProperties()[registryKey(port)] as? Runnable)?.run() ?: throw e
            HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        }
        executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "booking-server-$port").apply { isDaemon = true } }
        server.executor = executor
        server.createContext("/") { handle(it) }
        server.start()
        http = server
        System.getProperties()[registryKey(port)] = Runnable { stop() }
    }

    // ---------------- HTTP ----------------
    private fun handle(ex: HttpExchange) {
        val reply = try {
            val path = ex.requestURI.path.trim('/')
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val query = parseForm(ex.requestURI.rawQuery)
            synchronized(lock) {
                _requests += Request(ex.requestMethod, path, query, body)
                route(ex.requestMethod, path, query, body, ex.requestHeaders.getFirst("Content-Type").orEmpty())
            }
        } catch (e: BadRequest) {
            Reply(400, "text/plain", e.message.orEmpty())
        } catch (e: Exception) {
            Reply(500, "text/plain", "booking server stand-in: ${e.javaClass.simpleName}: ${e.message}")
        }
        val bytes = reply.body.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "${reply.type}; charset=utf-8")
        ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: String, q: Map<String, String>, body: String, contentType: String): Reply {
        val post = method == "POST"
        fun json(e: JsonElement) = Reply(200, "application/json", gson.toJson(e))
        fun answer(block: () -> JsonElement) = json(try { block() } catch (r: Refusal) { obj("code" to r.code, "message" to r.message) })
        fun need(m: String) { if (method != m) throw BadRequest("/$path takes $m, not $method") }
        return when (path) {
            "destination_pairs.json" -> { need("GET"); json(destinationPairs()) }
            "deals.json" -> { need("GET"); json(obj("promotion_coupons" to promos.map { promoJson(it) })) }
            "available_routes.json" -> { need("GET"); json(availableRoutes(q)) }
            "contact_us.json" -> { need("GET"); json(contactUs()) }
            "service_details.json" -> { need("GET"); json(serviceDetails(q)) }
            "fare_breakup.json" -> { need("POST"); answer { fareBreakup(q, body) } }
            "validate_coupon.json" -> { need("GET"); json(validateCoupon(q)) }
            "validate_coupon_otp.json" -> { need("GET"); json(validateCouponOtp(q)) }
            "resend_otp_for_coupon.json" -> { need("GET"); json(resendOtp(q)) }
            "previous_pnr.json" -> { need("GET"); answer { previousPnr(q) } }
            "deal_for_reservation.json" -> { need("GET"); json(dealForReservation(q)) }
            "book_e_ticket.json" -> { need("POST"); answer { book(q, body, roundTrip = false) } }
            "round_trip_ticket.json" -> { need("POST"); answer { book(q, body, roundTrip = true) } }
            GATEWAY_PATH -> gatewayPage(q + (if (post && contentType.contains("form")) parseForm(body) else mapOf()))
            else -> Reply(404, "text/plain", "no such path: /$path")
        }
    }

    // ---------------- cities, routes, services ----------------
    private fun destinationPairs(): JsonObject = obj("code" to 200, "result" to services.map { it.origin to it.destination }.distinct().map { (o, d) ->
        obj("origin" to obj("id" to o.id, "name" to o.name), "destination" to obj("id" to d.id, "name" to d.name))
    })

    private fun availableRoutes(q: Map<String, String>): JsonObject {
        val origin = cityOf(q["origin"]) ?: return obj("code" to 404, "message" to "Unknown origin city ${q["origin"].orEmpty()}", "result" to listOf<Any>())
        val destination = cityOf(q["destination"]) ?: return obj("code" to 404, "message" to "Unknown destination city ${q["destination"].orEmpty()}", "result" to listOf<Any>())
        val date = parseDate(q["travel_date"]) ?: throw BadRequest("travel_date must be yyyy-MM-dd, not ${q["travel_date"]}")
        val today = today()
        if (date < today) return obj("code" to 422, "message" to "The travel date ${date.format(DMY)} has passed", "result" to listOf<Any>())
        if (date > today.plusDays(settings.bookingWindowDays))
            return obj("code" to 422, "message" to "Booking opens ${settings.bookingWindowDays} days before the journey", "result" to listOf<Any>())
        val found = servicesBetween(origin.id, destination.id)
        if (found.isEmpty()) return obj("code" to 404, "message" to "No buses from ${origin.name} to ${destination.name} on ${date.format(DMY)}", "result" to listOf<Any>())
        return obj("code" to 200, "result" to found.sortedBy { it.dep }.map { s ->
            val resId = reservationId(s.id, date)
            val taken = takenSeats(resId)
            val free = coach(s).count { it.bookable && it.number !in taken && !(s.socialDistancing && it.distancing) }
            obj("id" to s.id, "reservation_id" to resId, "origin" to s.origin.name, "destination" to s.destination.name,
                "dep_time" to s.dep.format(HM), "arr_time" to s.dep.plusMinutes(s.minutes.toLong()).format(HM),
                "arr_date" to LocalDateTime.of(date, s.dep).plusMinutes(s.minutes.toLong()).toLocalDate().toString(),
                "bus_type" to s.busType, "travel_date" to date.toString(), "available_seats" to free,
                "fare" to minOf(s.seaterFare, s.upperBerthFare).toString(), "is_bima" to (q["is_bima"] == "true"),
                "boarding_stages" to s.origin.stages.mapIndexed { i, st -> stageJson(st, stageTime(s, st, i, true), "land_mark") },
                "dropping_stages" to s.destination.stages.mapIndexed { i, st -> stageJson(st, stageTime(s, st, i, false), "land_mark") },
                "tax_status" to "+${fmt(settings.gstPercent)}% GST")
        })
    }

    private fun contactUs(): JsonArray = gson.toJsonTree(listOf(
        obj("name" to "Head Office", "contact_details" to cities[0].phone, "email" to "care@tsoperator.example",
            "address" to "Bus Bhavan, Musheerabad, Hyderabad 500020", "is_head_office" to true),
        obj("name" to "E-ticket", "contact_details" to "040-6644 0000", "email" to "eticket@tsoperator.example",
            "address" to "E-ticket desk, Bus Bhavan, Hyderabad 500020", "is_head_office" to false)
    ) + cities.map { c ->
        obj("name" to "${c.name} Office", "contact_details" to c.phone, "email" to "${c.name.lowercase()}@tsoperator.example",
            "address" to c.address, "is_head_office" to false)
    }).asJsonArray

    /** The coach of every service: lower deck (single lower berths, gangway, 2 seats a row, driver, stair), then the upper deck berths. */
    fun coach(s: Service): List<Cell> {
        val lower = mutableListOf(Cell("ST_IMG", STAIR, 0, 0, false), Cell("GY0", GANGWAY, 0, 1, false), Cell("DR_IMG", DRIVER, 0, 3, false))
        for (r in 1..10) {
            if (r % 2 == 1) lower += Cell("L${(r + 1) / 2}", LOWER_BERTH, r, 0, false, ladies = r == 3)
            lower += Cell("GY$r", GANGWAY, r, 1, false)
            for (c in 2..3) {
                val n = 2 * r + c - 3
                lower += Cell("$n", SEAT, r, c, false, ladies = n == 3 || n == 4, gents = n == 20, distancing = s.socialDistancing && c == 3 && r % 2 == 0)
            }
        }
        val upper = (1..9 step 2).flatMap { r ->
            val k = (r - 1) / 2
            listOf(Cell("U${k + 1}", UPPER_BERTH, r, 0, true), Cell("U${6 + 2 * k}", UPPER_BERTH, r, 2, true), Cell("U${7 + 2 * k}", UPPER_BERTH, r, 3, true))
        }
        return lower + upper
    }

    private fun baseFare(s: Service, c: Cell) = when (c.kind) { SEAT -> s.seaterFare; LOWER_BERTH -> s.lowerBerthFare; else -> s.upperBerthFare }

    /** Boarding later or alighting earlier than the end stages makes a seat cheaper by one step per stage. */
    private fun seatFare(s: Service, c: Cell, boarding: Stage?, dropping: Stage?): Double {
        val b = boarding?.let { s.origin.stages.indexOf(it) } ?: 0
        val d = dropping?.let { s.destination.stages.size - 1 - s.destination.stages.indexOf(it) } ?: 0
        return r2(baseFare(s, c) - (b + d) * settings.stageFareStep)
    }

    private fun stageTime(s: Service, st: Stage, i: Int, boarding: Boolean): String =
        if (boarding) s.dep.plusMinutes(20L * i).format(HM)
        else s.dep.plusMinutes(s.minutes - 20L * (s.destination.stages.size - 1 - i)).format(HM)

    private fun stageJson(st: Stage, time: String, landmarkKey: String) = obj("id" to st.id.toString(), "name" to st.name,
        landmarkKey to st.landmark, "time" to time, "latitude" to st.lat.toString(), "longitude" to st.lon.toString(), "city_id" to st.cityId)

    private fun serviceDetails(q: Map<String, String>): JsonObject {
        val (s, date) = try { reservation(q["reservation_id"]) } catch (r: Refusal) { return obj("message" to r.message) }
        if (!matchesCity(q["origin_id"], s.origin) || !matchesCity(q["destination_id"], s.destination))
            return obj("message" to "This bus runs from ${s.origin.name} to ${s.destination.name}")
        val boarding = q["boarding_at"]?.takeIf { it.isNotBlank() }?.let { stageIn(s.origin, it) ?: return obj("message" to "Unknown boarding point $it") }
        val dropping = q["drop_off"]?.takeIf { it.isNotBlank() }?.let { stageIn(s.destination, it) ?: return obj("message" to "Unknown dropping point $it") }
        val resId = reservationId(s.id, date)
        if (boarding != null || dropping != null) pointPricedSeatMaps += resId else pointPricedSeatMaps -= resId
        val taken = takenSeats(resId)
        val cells = coach(s)
        val fares = cells.filter { it.bookable }.map { seatFare(s, it, boarding, dropping) }.distinct().sorted()
        return obj(
            "origin" to obj("id" to s.origin.id, "name" to s.origin.name), "destination" to obj("id" to s.destination.id, "name" to s.destination.name),
            "reservation_id" to resId, "service_id" to s.id, "travel_date" to date.toString(), "dep_time" to s.dep.format(HM),
            "bus_type" to s.busType, "is_bima" to (q["is_bima"] == "true"),
            "is_social_distancing_guaranteed" to s.socialDistancing,
            "coach_details" to obj("no_of_cols" to 4, "no_of_rows" to 11, "driver_position" to "right", "seat_details" to cells.map { c ->
                val free = c.bookable && c.number !in taken
                obj("number" to c.number, "type" to c.kind, "row_id" to c.row, "col_id" to c.col, "available" to free,
                    "fare" to (if (c.bookable) seatFare(s, c, boarding, dropping) else null), "floor_type" to if (c.upper) "2" else "1",
                    "is_gangway" to !c.bookable, "is_ladies_seat" to c.ladies, "is_gents_seat" to c.gents, "is_horizontal" to false,
                    "is_social_distancing" to c.distancing, "background_color" to if (free) "#FFFFFFFF" else null)
            }),
            "legend_details" to linkedMapOf("Available" to "#FFFFFFFF", "Selected" to "#FF4CAF50", "Reserved" to "#FFBDBDBD",
                "Available(L)" to "#FFF8BBD0", "Reserved(L)" to "#FFE91E63", "Available(G)" to "#FFBBDEFB"),
            "stage_details" to s.origin.stages.mapIndexed { i, st -> stageJson(st, stageTime(s, st, i, true), "landmark").apply { addProperty("type", 0) } } +
                s.destination.stages.mapIndexed { i, st -> stageJson(st, stageTime(s, st, i, false), "landmark").apply { addProperty("type", 1) } },
            "all_fare_details" to fares,
            "cancellation_policies" to settings.cancellation.sortedByDescending { it.first }.let { steps ->
                steps.mapIndexed { i, (h, pct) ->
                    val time = when { i == 0 -> "More than $h hours"; h == 0 -> "Less than ${steps[i - 1].first} hours"; else -> "$h to ${steps[i - 1].first} hours" }
                    obj("description" to "$time before departure: $pct% of the fare is deducted")
                }
            }
        )
    }

    // ---------------- fares ----------------
    private fun fareBreakup(q: Map<String, String>, body: String): JsonObject {
        val b = parseBody(body)
        val fq = FareQuery(
            resId = q["reservation_id"].orEmpty(), seats = b.strings("seat_numbers"),
            boardingAt = b.str("boarding_at").ifBlank { q["boarding_at"].orEmpty() }, dropOff = b.str("drop_off").ifBlank { q["drop_off"].orEmpty() },
            returnResId = if (q["is_round_trip"] == "true") q["return_reservation_id"].orEmpty() else "", returnSeats = b.strings("return_seat_numbers"),
            returnBoardingAt = b.str("return_boarding_at"), returnDropOff = b.str("return_dropoff"), offerCoupon = b.str("offer_coupon"),
            promoCode = b.obj("promo_coupon")?.str("coupon_code").orEmpty(), promoIdProof = b.obj("promo_coupon")?.str("id_proof_details").orEmpty(),
            prevPnr = b.obj("previous_pnr_details")?.str("previous_pnr").orEmpty(), prevPnrPhone = b.obj("previous_pnr_details")?.str("phone_number").orEmpty(),
            useSmartMiles = b.str("use_smart_miles") == "true", privCard = b.str("priv_card_number"), useEDiscount = b.str("use_e_discount") == "true",
            cashCoupons = (b.get("coupon_details") as? JsonArray)?.mapNotNull { it as? JsonObject }?.map { it.str("coupon_code") to it.str("email") }.orEmpty(),
            wallet = q["is_wallet_booking"] == "true" && q["is_e_phone_booking"] != "true", phone = q["is_e_phone_booking"] == "true", apiKey = q["api_key"].orEmpty(),
            deviceId = q["device_id"].orEmpty(), mobileApp = q["is_mobile_app"] != "false"
        )
        if (fq.seats.isEmpty()) throw Refusal(412, "Please select at least one seat")
        val p = price(fq)
        quotes[quoteKey(fq.apiKey, fq.deviceId, fq.resId, fq.seats)] = fq
        return obj("code" to 200, "ticket_fare" to p.ticketFare, "offer_discount" to p.offerDiscount,
            "previous_pnr_discount" to p.previousPnrDiscount, "smart_miles_disc" to p.smartMilesDiscount,
            "privilege_card_discount" to p.privilegeDiscount, "ebooking_discount" to p.eTicketDiscount,
            "service_tax_amount" to p.tax, "transaction_charges" to p.charges, "cc_charges" to 0.0, "cash_coupon" to p.cashCoupon,
            "usable_promotional_balance" to 0.0, "pre_post_balance" to 0.0, "total_fare" to p.total, "payble_amount" to p.payable,
            "wallet_balance" to (if (fq.wallet) customerFor(fq.apiKey)?.wallet else null),
            "Net payable Phonebook" to (if (fq.phone) p.payable else null),
            "fare_break_up_hash" to obj("seat_fares" to p.legs[0].seatFares, "return_seat_fares" to p.legs.getOrNull(1)?.seatFares,
                "gst_percent" to settings.gstPercent, "smart_miles_points" to p.smartMilesPoints, "cash_coupons" to p.cashCodes))
    }

    /** Prices a request; throws [Refusal] with the message the app shows (412: the app keeps its state, 422: it drops the offer and asks again). */
    fun price(q: FareQuery): Price = synchronized(lock) {
        val legs = mutableListOf(leg(q.resId, q.seats, q.boardingAt, q.dropOff))
        if (q.returnResId.isNotBlank() && q.returnSeats.isNotEmpty()) legs += leg(q.returnResId, q.returnSeats, q.returnBoardingAt, q.returnDropOff)
        val onward = legs[0]
        val roundTrip = legs.size > 1
        val seatCount = legs.sumOf { it.seatFares.size }
        val ticketFare = r2(legs.sumOf { it.seatFares.values.sum() })
        var offer = 0.0
        if (q.offerCoupon.isNotBlank()) {
            val c = onward.service.offers.firstOrNull { it.code.equals(q.offerCoupon.trim(), true) }
                ?: throw Refusal(422, "Offer coupon ${q.offerCoupon} is not available on this bus")
            if (c.roundTrip && !roundTrip) throw Refusal(422, "Offer coupon ${c.code} is valid on round trips only")
            if (!c.roundTrip && roundTrip) throw Refusal(422, "Offer coupon ${c.code} is not valid on round trips")
            val base = if (c.roundTrip) legs[1].seatFares.values.sum() else ticketFare
            offer += discount(c.flatPerSeat * seatCount, c.percent, c.cap, base)
        }
        if (q.promoCode.isNotBlank()) offer += promoDiscount(q, legs, ticketFare)
        val prev = if (q.prevPnr.isBlank()) 0.0 else try {
            previousBooking(q.prevPnr, q.prevPnrPhone); previousPnrDiscount(onward.seatFares.values.sum())
        } catch (r: Refusal) { 0.0 }
        var smart = 0.0
        var points = 0
        if (q.useSmartMiles) {
            val s = onward.service
            if (s.smartMilesPoints == 0) throw Refusal(412, "Smart Miles points cannot be redeemed on this bus")
            val c = customerFor(q.apiKey) ?: throw Refusal(412, "Please sign in to redeem Smart Miles points")
            if (c.smartMiles < s.smartMilesPoints) throw Refusal(412, "You need ${s.smartMilesPoints} Smart Miles points; you have ${c.smartMiles}")
            smart = s.smartMilesDiscount; points = s.smartMilesPoints
        }
        var priv = 0.0
        if (q.privCard.isNotBlank()) {
            val card = cards[q.privCard.trim().uppercase()] ?: throw Refusal(422, "Invalid privilege card number ${q.privCard.trim()}")
            if (card.validTill < today()) throw Refusal(422, "Privilege card ${card.number} expired on ${card.validTill.format(DMY)}")
            priv = r2(ticketFare * card.percent / 100)
        }
        val eDisc = if (q.useEDiscount && onward.service.eTicketPercent > 0) r2(ticketFare * onward.service.eTicketPercent / 100) else 0.0
        val net = maxOf(0.0, ticketFare - offer - prev - smart - priv - eDisc)
        val tax = r2(net * settings.gstPercent / 100)
        val charges = if (!q.wallet && !q.phone) settings.onlineTransactionCharge else 0.0
        val codes = q.cashCoupons.filter { it.first.isNotBlank() }.distinctBy { it.first.uppercase() }.map { (code, email) ->
            val c = cashCoupons[code.trim().uppercase()] ?: throw Refusal(422, "Cash coupon $code does not exist")
            if (!c.email.equals(email.trim(), true)) throw Refusal(422, "Cash coupon ${c.code} is not registered to $email")
            if (c.used) throw Refusal(422, "Cash coupon ${c.code} has already been used")
            if (c.needsOtp && otps.none { it.couponCode == c.code && it.verified }) throw Refusal(422, "Cash coupon ${c.code} needs OTP verification")
            c
        }
        val cash = codes.sumOf { it.amount }
        Price(legs, ticketFare, r2(offer), r2(prev), r2(smart), points, priv, eDisc, tax, charges, r2(ticketFare + tax + charges),
            cash, codes.map { it.code }, r2(maxOf(0.0, net + tax + charges - cash)))
    }

    private fun leg(resId: String, seats: List<String>, boardingAt: String, dropOff: String): Leg {
        val (s, date) = reservation(resId)
        val boarding = if (boardingAt.isBlank()) s.origin.stages.first() else stageIn(s.origin, boardingAt)
            ?: throw Refusal(412, "Boarding point $boardingAt is not on this bus")
        val dropping = if (dropOff.isBlank()) s.destination.stages.last() else stageIn(s.destination, dropOff)
            ?: throw Refusal(412, "Dropping point $dropOff is not on this bus")
        val cells = coach(s).filter { it.bookable }.associateBy { it.number }
        val resIdL = reservationId(s.id, date)
        val taken = takenSeats(resIdL)
        val fares = LinkedHashMap<String, Double>()
        for (n in seats.map { it.trim() }) {
            val c = cells[n] ?: throw Refusal(412, "Seat $n is not on this bus")
            if (n in taken) throw Refusal(412, "Seat $n is already booked")
            if (c.distancing && s.socialDistancing) throw Refusal(412, "Seat $n is kept empty for social distancing")
            fares[n] = if (resIdL in pointPricedSeatMaps) seatFare(s, c, boarding, dropping) else seatFare(s, c, null, null)
        }
        return Leg(resIdL, s, date, boarding, dropping, fares)
    }

    private fun promoDiscount(q: FareQuery, legs: List<Leg>, ticketFare: Double): Double {
        val code = q.promoCode.trim()
        val p = promos.firstOrNull { it.code.equals(code, true) } ?: throw Refusal(412, "Promotion coupon $code does not exist")
        val onward = legs[0]
        val roundTrip = legs.size > 1
        val seatCount = legs.sumOf { it.seatFares.size }
        val day = if (p.dateType == "issue") today() else onward.date
        when {
            onward.service.id !in p.serviceIds -> throw Refusal(412, "Promotion coupon ${p.code} is not valid on this route")
            day < p.start || day > p.end -> throw Refusal(412, "Promotion coupon ${p.code} is valid for " +
                "${if (p.dateType == "issue") "bookings made" else "journeys"} from ${p.start.format(DMY)} to ${p.end.format(DMY)}")
            onward.date in p.skipDates -> throw Refusal(412, "Promotion coupon ${p.code} is not valid for journeys on ${onward.date.format(DMY)}")
            q.mobileApp && !p.applicableOn.contains("mobile app", true) -> throw Refusal(412, "Promotion coupon ${p.code} is valid on the website only")
            roundTrip && !p.roundTrip -> throw Refusal(412, "Promotion coupon ${p.code} is not valid on round trips")
            !roundTrip && p.roundTrip && !p.allTrip -> throw Refusal(412, "Promotion coupon ${p.code} is valid on round trips only")
            p.excludeWallet && q.wallet -> throw Refusal(412, "Promotion coupon ${p.code} cannot be used with a wallet booking")
            seatCount < p.minSeats -> throw Refusal(412, "Promotion coupon ${p.code} needs at least ${p.minSeats} seats")
            p.needsIdProof && q.promoIdProof.isBlank() -> throw Refusal(412, "Promotion coupon ${p.code} needs the traveller's ID proof number")
            p.firstBookingOnly && _bookings.any { b -> paid(b) && ((q.apiKey.isNotBlank() && b.token == q.apiKey) ||
                (q.deviceId.isNotBlank() && b.deviceId == q.deviceId) || (q.contactMobile.isNotBlank() && b.mobile == q.contactMobile)) } ->
                throw Refusal(412, "Promotion coupon ${p.code} is valid on your 1st booking only")
        }
        return discount(p.flat, p.percent, p.cap, ticketFare)
    }

    private fun discount(flat: Double, percent: Double, cap: Double, base: Double): Double {
        val pct = if (percent > 0) (base * percent / 100).let { if (cap > 0) minOf(it, cap) else it } else 0.0
        return r2(minOf(base, flat + pct))
    }

    private fun previousPnrDiscount(fare: Double) = r2(minOf(settings.previousPnrCap, fare * settings.previousPnrPercent / 100))

    private fun previousBooking(pnr: String, phone: String): Booking {
        val p = pnr.trim().uppercase()
        val b = _bookings.firstOrNull { it.pnr == p || it.returnPnr == p || it.roundTripNumber == p }
        when {
            b == null || (phone.isNotBlank() && b.mobile != phone.trim()) -> throw Refusal(404, "No booking with PNR ${pnr.trim()} was made with phone number ${phone.trim()}")
            !paid(b) -> throw Refusal(404, "PNR ${b.pnr} was never paid for")
            p in usedPreviousPnrs -> throw Refusal(404, "PNR ${pnr.trim()} has already been quoted for a discount")
        }
        return b!!
    }

    private fun previousPnr(q: Map<String, String>): JsonObject {
        val b = previousBooking(q["previous_pnr"].orEmpty(), q["phone_number"].orEmpty())
        val (s, date) = reservation(q["reservation_id"])
        val cells = coach(s).associateBy { it.number }
        val fare = q["seat_numbers"].orEmpty().split(",").map { it.trim() }.mapNotNull { cells[it] }.filter { it.bookable }.sumOf { seatFare(s, it, null, null) }
        return obj("code" to 200, "previous_pnr_number" to q["previous_pnr"].orEmpty().trim().uppercase(), "pnr_discount_amount" to previousPnrDiscount(fare),
            "reservation_id" to reservationId(s.id, date), "origin" to b.legs[0].service.origin.name, "destination" to b.legs[0].service.destination.name)
    }

    // ---------------- deals and coupons ----------------
    private fun promoJson(p: Promo) = obj("coupon_code" to p.code, "description" to p.description, "applicable_bookings" to p.applicableBookings,
        "routes" to p.serviceIds.joinToString(","), "start_date" to p.start.toString(), "end_date" to p.end.toString(), "date_type" to p.dateType,
        "skip_dates" to p.skipDates.map { it.toString() }, "discount_applicable_on" to p.applicableOn, "is_round_trip" to p.roundTrip,
        "is_all_trip" to p.allTrip, "exclude_wallet" to p.excludeWallet, "discount_amount" to p.flat, "discount_percent" to p.percent,
        "max_discount" to p.cap, "min_seats" to p.minSeats, "id_proof_required" to p.needsIdProof)

    private fun dealForReservation(q: Map<String, String>): JsonObject {
        val (s, date) = try { reservation(q["reservation_id"]) } catch (r: Refusal) { return obj("message" to r.message) }
        val offers = s.offers.map { obj("coupon_code" to it.code, "description" to it.description, "is_round_trip" to it.roundTrip,
            "discount_per_seat" to it.flatPerSeat, "discount_percent" to it.percent, "max_discount" to it.cap) }
        val promotions = promos.filter { s.id in it.serviceIds }.map { promoJson(it) }
        val miles = if (s.smartMilesPoints > 0) listOf(obj("used_points" to s.smartMilesPoints, "discount_amount" to s.smartMilesDiscount,
            "description" to "Redeem ${s.smartMilesPoints} points for Rs ${fmt(s.smartMilesDiscount)} off")) else listOf()
        val eTicket = if (s.eTicketPercent > 0) obj("deal_type" to "percentage", "value" to s.eTicketPercent) else null
        if (offers.isEmpty() && promotions.isEmpty() && miles.isEmpty()) return obj("message" to "No offers are available on this bus", "e_ticket_discount" to eTicket)
        return obj("res_id_details" to listOf(obj("reservation_id" to reservationId(s.id, date),
            "details" to obj("offer_coupon" to offers, "promotion_coupons" to promotions, "smart_miles" to miles))), "e_ticket_discount" to eTicket)
    }

    private fun validateCoupon(q: Map<String, String>): JsonObject {
        val code = q["coupon_code"].orEmpty().trim().uppercase()
        val email = q["email"].orEmpty().trim()
        fun no(c: Int, m: String) = obj("code" to c, "message" to m, "result" to listOf(obj("code" to c)))
        val c = cashCoupons[code] ?: return no(404, "Invalid coupon code ${q["coupon_code"].orEmpty().trim()}")
        if (!c.email.equals(email, true)) return no(403, "Coupon ${c.code} is not registered to $email")
        if (c.used) return no(410, "Coupon ${c.code} has already been used")
        val key = "K" + (100000 + random.nextInt(900000))
        if (!c.needsOtp) return obj("code" to 200, "message" to "Coupon ${c.code} is worth Rs ${c.amount}",
            "result" to listOf(obj("code" to 200, "coupon_amount" to c.amount.toDouble(), "mobile" to mask(c.mobile), "key" to key)))
        otps.removeAll { it.couponCode == c.code }
        val r = OtpRequest(c.code, key, newOtp(), Instant.now(clock)).also { otps += it }
        sms(c.mobile, r.otp, "${r.otp} is your OTP to use coupon ${c.code}. It is valid for ${settings.otpMinutes} minutes.")
        return obj("code" to 200, "message" to "OTP sent to ${mask(c.mobile)}",
            "result" to listOf(obj("code" to 202, "mobile" to mask(c.mobile), "key" to key)))
    }

    private fun validateCouponOtp(q: Map<String, String>): JsonArray {
        val code = q["coupon_code"].orEmpty().trim().uppercase()
        val r = otps.firstOrNull { it.couponCode == code && it.key == q["key"].orEmpty().trim() }
        val answer = when {
            r == null -> obj("code" to 404, "message" to "No OTP was sent for coupon ${q["coupon_code"].orEmpty().trim()}; validate the coupon again")
            Instant.now(clock).isAfter(r.sentAt.plusSeconds(settings.otpMinutes * 60)) -> obj("code" to 410, "message" to "The OTP has expired; please resend it")
            r.otp != q["otp"].orEmpty().trim() -> obj("code" to 401, "message" to "Incorrect OTP")
            else -> { r.verified = true; obj("code" to 200, "coupon_amount" to cashCoupons.getValue(code).amount.toDouble(), "message" to "Coupon ${r.couponCode} verified") }
        }
        return gson.toJsonTree(listOf(answer)).asJsonArray
    }

    private fun resendOtp(q: Map<String, String>): JsonArray {
        val c = cashCoupons[q["coupon_code"].orEmpty().trim().uppercase()]
        val answer = when {
            c == null || !c.needsOtp -> obj("code" to 404, "message" to "Coupon ${q["coupon_code"].orEmpty().trim()} needs no OTP")
            !c.email.equals(q["email"].orEmpty().trim(), true) -> obj("code" to 403, "message" to "Coupon ${c.code} is not registered to ${q["email"].orEmpty().trim()}")
            else -> {
                val r = otps.firstOrNull { it.couponCode == c.code } ?: OtpRequest(c.code, "K" + (100000 + random.nextInt(900000)), "", Instant.now(clock)).also { otps += it }
                r.otp = newOtp(); r.sentAt = Instant.now(clock); r.verified = false
                sms(c.mobile, r.otp, "${r.otp} is your new OTP to use coupon ${c.code}.")
                obj("code" to 200, "message" to "OTP resent to ${mask(c.mobile)}", "key" to r.key)
            }
        }
        return gson.toJsonTree(listOf(answer)).asJsonArray
    }

    // ---------------- bookings ----------------
    private fun book(q: Map<String, String>, body: String, roundTrip: Boolean): JsonObject {
        val b = parseBody(body)
        val seatRows = (b.get("seat_details") as? JsonArray)?.mapNotNull { it as? JsonObject }.orEmpty()
        val onwardCount = q["no_of_seats"]?.trim()?.toIntOrNull()
        val flagged = seatRows.partition { it.get("is_round_trip_seat")?.takeIf { e -> e.isJsonPrimitive }?.asBoolean != true }
        val (onwardRows, returnRows) = when {
            !roundTrip -> seatRows to listOf()
            flagged.second.isNotEmpty() -> flagged
            onwardCount != null -> seatRows.take(onwardCount) to seatRows.drop(onwardCount)
            else -> seatRows to listOf()
        }
        if (onwardRows.isEmpty()) throw Refusal(422, "No seats were given")
        if (onwardCount != null && onwardCount != onwardRows.size) throw Refusal(422, "no_of_seats says $onwardCount seats but ${onwardRows.size} travellers were given")
        if (roundTrip && returnRows.isEmpty()) throw Refusal(422, "No return seats were given")
        (onwardRows + returnRows).firstOrNull { it.str("name").isBlank() }?.let { throw Refusal(422, "Please give the name of the traveller on seat ${it.str("seat_number")}") }
        val contact = b.obj("contact_detail")
        val mobile = contact?.str("mobile_number").orEmpty().trim()
        if (mobile.isBlank()) throw Refusal(422, "Please give a contact mobile number")
        val phone = q["is_e_phone_booking"] == "true"
        // The app sends is_wallet_booking with a phone booking too: a phone booking is never paid from the wallet.
        val wallet = q["is_wallet_booking"] == "true" && !phone
        val apiKey = q["api_key"].orEmpty()
        val deviceId = q["device_id"].orEmpty()
        val seats = onwardRows.map { it.str("seat_number").trim() }
        val quote = quotes[quoteKey(apiKey, deviceId, q["reservation_id"].orEmpty(), seats)]
        val fq = FareQuery(
            resId = q["reservation_id"].orEmpty(), seats = seats, boardingAt = q["boarding_at"].orEmpty(), dropOff = q["drop_off"].orEmpty(),
            returnResId = if (roundTrip) q["return_reservation_id"].orEmpty() else "", returnSeats = returnRows.map { it.str("seat_number").trim() },
            returnBoardingAt = q["return_boarding_at"].orEmpty(), returnDropOff = quote?.returnDropOff.orEmpty(),
            offerCoupon = (b.get("offer_coupon_details") as? JsonArray)?.firstOrNull()?.let { (it as? JsonObject)?.str("coupon_code") }.orEmpty(),
            promoCode = b.obj("promotion_coupon_details")?.str("coupon_code").orEmpty(), promoIdProof = b.obj("promotion_coupon_details")?.str("id_proof_details").orEmpty(),
            prevPnr = b.obj("previous_pnr_details")?.str("pnr_number").orEmpty(), prevPnrPhone = quote?.prevPnrPhone.orEmpty(),
            useSmartMiles = ((b.get("smart_miles_details") as? JsonArray)?.size() ?: 0) > 0, privCard = quote?.privCard.orEmpty(),
            useEDiscount = quote?.useEDiscount ?: false,
            cashCoupons = if (b.has("coupon_details")) (b.get("coupon_details") as? JsonArray)?.mapNotNull { it as? JsonObject }?.map { it.str("coupon_code") to it.str("email") }.orEmpty()
            else quote?.cashCoupons.orEmpty(),
            wallet = wallet, phone = phone, apiKey = apiKey, deviceId = deviceId, contactMobile = mobile
        )
        val price = price(fq)
        if (!wallet && !phone && price.payable > 0 && q["pay_gay_type"].isNullOrBlank()) throw Refusal(422, "Please choose a payment option")
        val customer = if (wallet) customerFor(apiKey) ?: throw Refusal(401, "Please sign in to pay from your wallet") else customerFor(apiKey)
        if (wallet && customer!!.wallet < price.payable)
            throw Refusal(443, "Your wallet balance of Rs ${fmt(customer.wallet)} is less than the fare of Rs ${fmt(price.payable)}. Pay online or add money to your wallet.")
        val status = when { wallet -> CONFIRMED; phone -> PHONE_BOOKED; price.payable == 0.0 -> CONFIRMED; else -> PENDING }
        val number = nextNumber++
        val passengers = listOf(onwardRows, returnRows).zip(price.legs) { rows, leg ->
            rows.map { r -> Passenger(r.str("seat_number").trim(), r.str("name").trim(), r.str("age"), r.str("sex"), leg.seatFares.getValue(r.str("seat_number").trim())) }
        }
        val booking = Booking("TS$number", if (roundTrip) "TS${nextNumber++}" else null, if (roundTrip) "RT$number" else null, "ORD$number",
            price.legs, passengers, mobile, contact?.str("email").orEmpty(), apiKey, deviceId, if (wallet) "wallet" else if (phone) "phone" else "online",
            status, price, Instant.now(clock), q["is_bima"] == "true", fq)
        _bookings += booking
        if (status != PENDING) settle(booking, customer)
        if (status == PENDING) return obj("pnr_number" to booking.pnr, "Order_Id" to booking.orderId, "round_trip_number" to booking.roundTripNumber,
            "pay_gay_url" to "${baseUrl}$GATEWAY_PATH?order_id=${booking.orderId}", "pay_gay_type" to q["pay_gay_type"], "amount" to price.payable,
            "booking_status" to "PENDING", "hold_till" to LocalDateTime.now(clock).plusMinutes(settings.holdMinutes).format(HM),
            "email" to booking.email, "mobile_number" to mobile)
        return ticketJson(booking, customer)
    }

    /** A paid (or phone-booked) booking uses its coupons, points and wallet money. */
    private fun settle(b: Booking, customer: Customer?) {
        val p = b.price
        p.cashCodes.forEach { cashCoupons[it]?.used = true }
        if (b.query.prevPnr.isNotBlank() && p.previousPnrDiscount > 0) usedPreviousPnrs += b.query.prevPnr.trim().uppercase()
        if (customer != null) {
            if (b.mode == "wallet") customer.wallet = r2(customer.wallet - p.payable)
            customer.smartMiles += (p.payable / settings.rupeesPerSmartMile).toInt() - p.smartMilesPoints
        }
    }

    private fun ticketJson(b: Booking, customer: Customer?): JsonObject {
        fun legJson(leg: Leg, people: List<Passenger>, prefix: String) = linkedMapOf<String, Any?>(
            "${prefix}origin" to leg.service.origin.name, "${prefix}destination" to leg.service.destination.name,
            "${prefix}travel_date" to leg.date.toString(), "${prefix}dep_time" to leg.service.dep.format(HM),
            "${prefix}arr_time" to leg.service.dep.plusMinutes(leg.service.minutes.toLong()).format(HM), "${prefix}bus_type" to leg.service.busType,
            "${prefix}reservation_id" to leg.resId, "${prefix}boarding_point" to leg.boarding.name,
            "${prefix}boarding_time" to stageTime(leg.service, leg.boarding, leg.service.origin.stages.indexOf(leg.boarding), true),
            "${prefix}dropping_point" to leg.dropping.name, "${prefix}passenger_details" to people.map {
                obj("name" to it.name, "age" to it.age, "sex" to it.sex, "seat_number" to it.seat, "fare" to it.fare)
            })
        val m = linkedMapOf<String, Any?>("ticket_number" to b.pnr, "round_trip_number" to b.roundTripNumber, "return_ticket_number" to b.returnPnr,
            "status" to b.status, "payment_mode" to b.mode)
        m.putAll(legJson(b.legs[0], b.passengers[0], ""))
        if (b.legs.size > 1) m.putAll(legJson(b.legs[1], b.passengers[1], "return_"))
        m.putAll(linkedMapOf("ticket_fare" to b.price.ticketFare, "discount" to r2(b.price.offerDiscount + b.price.previousPnrDiscount +
            b.price.smartMilesDiscount + b.price.privilegeDiscount + b.price.eTicketDiscount), "service_tax_amount" to b.price.tax,
            "cash_coupon" to b.price.cashCoupon, "total_fare" to b.price.payable, "contact_mobile" to b.mobile, "contact_email" to b.email,
            "is_bima" to b.isBima, "booked_at" to LocalDateTime.now(clock).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")),
            "wallet_balance" to (if (b.mode == "wallet") customer?.wallet else null), "smart_miles_balance" to customer?.smartMiles))
        return gson.toJsonTree(m).asJsonObject
    }

    /** The billing stand-in's gateway page: it shows the order and never takes or confirms a payment. */
    private fun gatewayPage(form: Map<String, String>): Reply {
        val id = form["order_id"] ?: form["Order_Id"] ?: form["pnr_number"]
        val b = _bookings.firstOrNull { it.orderId == id || it.pnr == id }
            ?: return Reply(404, "text/html", "<html><body><h3>Payment gateway</h3><p>Unknown order ${esc(id.orEmpty())}</p></body></html>")
        _gatewayVisits += b.orderId
        val state = if (active(b)) "held until ${LocalDateTime.ofInstant(b.createdAt, clock.zone).plusMinutes(settings.holdMinutes).format(HM)}" else "released"
        return Reply(200, "text/html", "<html><head><title>Payment gateway</title></head><body><h3>Payment gateway (stand-in)</h3>" +
            "<p>Order ${b.orderId} &middot; PNR ${b.pnr}</p><p>${esc(b.legs[0].service.origin.name)} to ${esc(b.legs[0].service.destination.name)}, " +
            "${b.legs[0].date.format(DMY)} ${b.legs[0].service.dep.format(HM)}</p><p>Amount due: Rs ${fmt(b.price.payable)}</p>" +
            "<p><b>Status: UNPAID</b>. This stand-in gateway takes no payments; the seats are $state.</p></body></html>")
    }

    // ---------------- helpers ----------------
    private fun today(): LocalDate = LocalDate.now(clock)
    private fun paid(b: Booking) = b.status == CONFIRMED || b.status == PHONE_BOOKED
    private fun active(b: Booking) = paid(b) || (b.status == PENDING && Instant.now(clock).isBefore(b.createdAt.plusSeconds(settings.holdMinutes * 60)))
    private fun city(id: Int) = cities.first { it.id == id }
    private fun stageIn(c: City, id: String) = c.stages.firstOrNull { it.id.toString() == id.trim().removeSuffix(".0") }
    private fun quoteKey(apiKey: String, deviceId: String, resId: String, seats: List<String>) = "$apiKey|$deviceId|${resId.trim()}|${seats.map { it.trim() }.sorted()}"
    private fun customerFor(token: String): Customer? = if (token.isBlank()) null else customers.getOrPut(token) {
        Customer(token, "Customer", "", "", settings.newCustomerWallet, settings.newCustomerSmartMiles)
    }
    private fun newOtp() = "%06d".format(random.nextInt(1_000_000))
    private fun sms(mobile: String, otp: String?, text: String) { _sms += Sms(mobile, text, otp, Instant.now(clock)) }
    private fun mask(mobile: String) = if (mobile.length < 4) mobile else mobile.take(2) + "*".repeat(mobile.length - 4) + mobile.takeLast(2)
    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    /** "12", "12.0", "x:12", "12@x": any numeric part that names a city. */
    private fun cityIds(raw: String?) = raw.orEmpty().split(':', '@').mapNotNull { it.trim().removeSuffix(".0").toIntOrNull() }
    private fun cityOf(raw: String?) = cityIds(raw).firstNotNullOfOrNull { id -> cities.firstOrNull { it.id == id } }
    private fun matchesCity(raw: String?, c: City) = raw.isNullOrBlank() || c.id in cityIds(raw)

    /** A reservation id is the service id followed by the travel date as yyyyMMdd. */
    private fun reservation(raw: String?): Pair<Service, LocalDate> {
        val s = raw.orEmpty().trim()
        val service = s.dropLast(8).toIntOrNull()?.let { id -> services.firstOrNull { it.id == id } }
        val date = if (s.length > 8) runCatching { LocalDate.parse(s.takeLast(8), YMD_COMPACT) }.getOrNull() else null
        if (service == null || date == null) throw Refusal(412, "Unknown reservation id $s")
        if (date < today()) throw Refusal(412, "This bus left on ${date.format(DMY)}")
        return service to date
    }

    private fun parseDate(raw: String?): LocalDate? = listOf(DateTimeFormatter.ISO_LOCAL_DATE, DMY, DateTimeFormatter.ofPattern("dd/MM/yyyy"))
        .firstNotNullOfOrNull { f -> runCatching { LocalDate.parse(raw.orEmpty().trim(), f) }.getOrNull() }

    private fun parseBody(body: String): JsonObject = try {
        if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
    } catch (e: Exception) { throw BadRequest("The body must be a JSON object: ${e.message}") }

    private fun obj(vararg pairs: Pair<String, Any?>): JsonObject = gson.toJsonTree(linkedMapOf(*pairs)).asJsonObject

    companion object {
        const val SEAT = "Seater"
        const val LOWER_BERTH = "Lower Berth"
        const val UPPER_BERTH = "Upper Berth"
        const val GANGWAY = "Gangway"
        const val DRIVER = "Gangway Driver"
        const val STAIR = "Gangway Stair"
        const val CONFIRMED = "CONFIRMED"
        const val PHONE_BOOKED = "PHONE_BOOKED"
        const val PENDING = "PENDING"
        const val GATEWAY_PATH = "payment_gateway"

        /** Seed customers (their tokens are the app's api_key / login authentication_token: the sign-in stand-in's "tok-" and the number). */
        const val RAVI_MOBILE = "9876543210"
        const val RAVI_TOKEN = "tok-$RAVI_MOBILE"  // wallet Rs 2500, 1200 Smart Miles
        const val RAVI_EMAIL = "ravi@example.com"
        const val MEENA_MOBILE = "9123456780"
        const val MEENA_TOKEN = "tok-$MEENA_MOBILE" // wallet Rs 150: a wallet booking is refused (443)
        /** Ravi's paid booking on service 101 today (seats 5, 6): the previous PNR to quote with RAVI_MOBILE. */
        const val SEED_PNR = "TS100001"
        const val PRIVILEGE_CARD = "PRIV10001"     // 10%
        const val EXPIRED_PRIVILEGE_CARD = "PRIV20002"
        const val FIRST_BOOKING_COUPON = "FIRST100"
        /** Cash coupons: CASH150 (no OTP) and CASH300 (OTP) for RAVI_EMAIL; GIFT500 (OTP) for meena@example.com. */
        const val OTP_CASH_COUPON = "CASH300"

        private val YMD_COMPACT = DateTimeFormatter.ofPattern("yyyyMMdd")
        private val DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy")
        private val HM = DateTimeFormatter.ofPattern("HH:mm")
        private val servers = HashMap<Int, BookingServer>()

        private fun registryKey(port: Int) = "stubs.server.BookingServer.$port"
        private fun r2(x: Double) = Math.round(x * 100) / 100.0
        private fun roundTo10(x: Double) = Math.round(x / 10) * 10.0
        private fun fmt(x: Double) = if (x == Math.floor(x)) x.toLong().toString() else x.toString()

        /** Starts the server on 127.0.0.1:[port] with fresh state, or returns the one already running there. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 8089): BookingServer = synchronized(this) {
            servers[port] ?: BookingServer(port).also { it.reset(); it.bind(); servers[port] = it }
        }

        @JvmStatic
        fun running(port: Int = 8089): BookingServer? = synchronized(this) { servers[port] }

        /** Runs the server on its own: `... stubs.server.BookingServer [port]`. */
        @JvmStatic
        fun main(args: Array<String>) {
            val s = start(args.firstOrNull()?.toIntOrNull() ?: 8089)
            println("Booking server stand-in at ${s.baseUrl}")
            Thread.currentThread().join()
        }

        private fun parseForm(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val i = it.indexOf('=')
            val k = if (i < 0) it else it.substring(0, i)
            URLDecoder.decode(k, "UTF-8") to (if (i < 0) "" else URLDecoder.decode(it.substring(i + 1), "UTF-8"))
        }

        private fun JsonObject.str(name: String): String = get(name)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        private fun JsonObject.obj(name: String): JsonObject? = get(name) as? JsonObject
        private fun JsonObject.strings(name: String): List<String> =
            (get(name) as? JsonArray)?.mapNotNull { e -> e.takeIf { it.isJsonPrimitive }?.asString?.trim() }?.filter { it.isNotEmpty() }.orEmpty()
    }
}
