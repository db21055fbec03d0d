/*
 * Drives the contact-us screen the way a user reaches it from home. It taps the contact entry on
 * the launcher screen and checks that the started intent names ContactUsActivity. It then builds
 * that activity from the same intent and waits for the office list to fill. Finally it checks that
 * one row reads "E-ticket" and that every other row is upper-case.
 */
package com.pelvemex.mba.tsoperator

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.activity.ContactUsActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class ContactUsTest : AppTest() {

    @Test
    fun contactUsFromTheLauncherListsTheOffices() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        click(home.findViewById(R.id.tvContactUs))
        val intent = nextStarted(home)!!
        assertEquals(ContactUsActivity::class.java.name, intent.component!!.className)

        val screen = Robolectric.buildActivity(ContactUsActivity::class.java, intent).setup().visible().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvContactUs)
        waitFor("the offices") { (list.adapter?.itemCount ?: 0) > 0 }
        // A RecyclerView only creates row views once it is measured and laid out, and only for
        // rows that fit. The 4000 px height decides how many rows count as children.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        val names = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() }
        assertTrue(names.toString(), names.contains("E-ticket"))
        val others = names.filter { it != "E-ticket" }
        // isNotEmpty is needed because all on an empty list is true, and the check would then pass
        // with only "E-ticket" shown.
        assertTrue(others.toString(), others.isNotEmpty() && others.all { it == it.uppercase() })
    }
}
