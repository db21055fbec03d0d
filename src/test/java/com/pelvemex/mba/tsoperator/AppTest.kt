package com.pelvemex.mba.tsoperator

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.BookingServer

/**
 * Base of the app's tests: the booking-server stand-in answers on -Dbooking.port (default 8089, the
 * port of APIClient's setting), fresh for each test, and AppData is back at its defaults.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    protected lateinit var server: BookingServer

    @Before
    fun startServer() {
        server = BookingServer.start(System.getProperty("booking.port")?.toIntOrNull() ?: 8089)
        server.reset()
        APIClient.baseUrl = server.baseUrl
        AppData.isRoundTrip = true
        AppData.isAllowBpDpFare = false
        AppData.isBimaEnabled = false
        AppData.isPassportDetailEnabled = false
        AppData.isGeneralLogin = true
        AppData.isCouponValidateWithOtp = false
        AppData.selectFirstOption = true
        AppData.bigLogo = null
        AppData.recentSearch = mutableListOf()
        AppData.offerDropDown = listOf("Quote your previous PNR", "Have Privilege Card", "Offer Coupons",
            "Redeem Smart Miles points", "Promotion Coupons").map { OffersDropdown().apply { name = it } }.toMutableList()
    }

    /** Idles the main looper until [done] holds (answers come from the server's threads), or fails. */
    protected fun waitFor(what: String, millis: Long = 15_000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Clicks a view and lets the main looper run what it posted. */
    protected fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** Signs in with [mobile] on the sign-in stand-in, as a user does before what needs a sign-in. */
    protected fun signIn(mobile: String) {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.etMobileNumber).setText(mobile)
        click(screen.findViewById(R.id.btnSignIn))
    }

    protected fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity
}
