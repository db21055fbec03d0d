// Stand-in for a device (none here), the start command's entry: starts BookingServer, opens the launcher activity under Robolectric, shows the first screen.
package stubs.server

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * `mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`: the server answers on
 * 127.0.0.1:8089 (APIClient's setting), HomeActivity opens, and once its cities have loaded the
 * visible texts are printed and the screen (with any dialog on top) is written to
 * target/start-screen.png. The SDK comes from robolectric.properties; NATIVE graphics draw for real.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h840dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        // -Dbooking.port=N runs it elsewhere when 8089 is taken (APIClient is pointed at it).
        val server = BookingServer.start(System.getProperty("booking.port")?.toIntOrNull() ?: 8089)
        APIClient.baseUrl = server.baseUrl
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())

        // Answers come back on other threads; idle the main looper until the cities are stored
        // and the deals request (made after them) has had its answer shown.
        fun waitFor(millis: Long, done: () -> Boolean): Boolean {
            val deadline = System.currentTimeMillis() + millis
            while (System.currentTimeMillis() < deadline) {
                looper.idle()
                if (done()) return true
                Thread.sleep(50)
            }
            looper.idle()
            return done()
        }
        val loaded = waitFor(20_000) { ModelPreferencesManager.getOriginCity().isNotEmpty() }
        if (loaded) waitFor(3_000) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

        println("== ${activity.javaClass.simpleName}, booking server stand-in at ${server.baseUrl}")
        println("requests: " + server.requests.joinToString { "${it.method} /${it.path}" })
        println("cities: " + ModelPreferencesManager.getOriginCity().joinToString { "${it.name} (${it.id})" })
        println("== texts on the first screen")
        texts(activity.window.decorView).forEach { println("  $it") }
        dialog?.window?.decorView?.let { d ->
            println("== dialog on top")
            texts(d).forEach { println("  $it") }
        }
        val png = screenshot(activity.window.decorView, dialog?.window?.decorView)
        println("== screenshot: ${png.absolutePath}")
        assertTrue("the cities never loaded: requests ${server.requests.map { it.path }}", loaded)
    }

    /** Every shown TextView (buttons too), as "id: text", in layout order. */
    private fun texts(view: View): List<String> {
        if (!view.isShown) return listOf()
        val own = (view as? TextView)?.let { tv ->
            val text = tv.text?.toString().orEmpty().ifBlank { tv.hint?.let { "[hint] $it" }.orEmpty() }
            if (text.isBlank()) null else {
                val id = if (tv.id == View.NO_ID) tv.javaClass.simpleName else runCatching { tv.resources.getResourceEntryName(tv.id) }.getOrDefault("#${tv.id}")
                "$id: ${text.replace('\n', ' ')}"
            }
        }
        val children = (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } }.orEmpty()
        return listOfNotNull(own) + children
    }

    /** Draws the real view (and a dialog's window centred over it, behind a dim) into target/start-screen.png. */
    private fun screenshot(decor: View, dialog: View?): File {
        if (decor.width == 0 || decor.height == 0) {
            val metrics = decor.resources.displayMetrics
            decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
            decor.layout(0, 0, decor.measuredWidth, decor.measuredHeight)
        }
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        decor.draw(canvas)
        if (dialog != null && dialog.width > 0 && dialog.height > 0) {
            canvas.drawColor(Color.argb(0x99, 0, 0, 0))
            canvas.save()
            canvas.translate((decor.width - dialog.width) / 2f, (decor.height - dialog.height) / 2f)
            dialog.draw(canvas)
            canvas.restore()
        }
        val file = File("target/start-screen.png")
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
