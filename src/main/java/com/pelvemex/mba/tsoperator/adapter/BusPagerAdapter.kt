/*
 * Feeds a ViewPager with one BusInfoFragment per Tabs entry and builds each tab's custom view. The
 * tabs list sets the page count and titles, so its order must match the page indexes the fragment
 * handles.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.fragments.BusInfoFragment
import com.pelvemex.mba.tsoperator.pojo.tabs.Tabs

/**
 * Pages of the bus info, one per tab, in CoachActivity's order: boarding and dropping points,
 * amenities, policies.
 */
class BusPagerAdapter(
    private val context: Context,
    private val tabs: MutableList<Tabs>,
    fm: FragmentManager
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * The fragment learns only its index. FragmentPagerAdapter calls this only when it holds no
     * fragment for that position yet.
     */
    override fun getItem(position: Int): Fragment = BusInfoFragment.newInstance(position)

    override fun getCount(): Int = tabs.size

    override fun getPageTitle(position: Int): CharSequence? = tabs[position].title

    fun getTabView(position: Int): View {
        // Inflated without a parent because the caller attaches it to a tab. A null icon leaves
        // the layout's own image.
        val v: View = LayoutInflater.from(context).inflate(R.layout.custom_tab, null)
        v.findViewById<TextView>(R.id.tvTab).text = tabs[position].title
        tabs[position].icon?.let { v.findViewById<ImageView>(R.id.imgTab).setImageResource(it) }
        return v
    }
}
