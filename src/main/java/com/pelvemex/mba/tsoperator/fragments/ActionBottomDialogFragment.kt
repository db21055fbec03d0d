package com.pelvemex.mba.tsoperator.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BusPagerAdapter
import com.pelvemex.mba.tsoperator.pojo.tabs.Tabs

/**
 * The bus info sheet of the seat screen's bottom bar: CoachActivity's tabs ("Boarding & Dropping",
 * "Bus Amenities", "Bus Policies") over BusPagerAdapter's pages. The default list gives the no-arg
 * constructor a re-created fragment needs.
 */
class ActionBottomDialogFragment(private val tabsList: MutableList<Tabs> = mutableListOf()) :
    BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_action_bottom_dialog, container, false)
        val viewPager = view.findViewById<ViewPager>(R.id.viewpager_bus_info)
        val tabLayout = view.findViewById<TabLayout>(R.id.tabs_bus_info)
        // childFragmentManager, because the pages live inside this sheet and must go with it.
        val adapter = BusPagerAdapter(requireContext(), tabsList, childFragmentManager)
        viewPager.adapter = adapter
        // setupWithViewPager rebuilds the tabs from the adapter, so custom views must be set after
        // it or they are lost.
        tabLayout.setupWithViewPager(viewPager)
        for (i in 0 until tabLayout.tabCount) {
            // After setup there is one tab per page, so getTabAt is non-null for every index below
            // tabCount.
            tabLayout.getTabAt(i)!!.customView = adapter.getTabView(i)
        }
        return view
    }
}
