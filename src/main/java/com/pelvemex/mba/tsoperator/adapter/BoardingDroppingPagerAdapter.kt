/*
 * Supplies a ViewPager with two pages: a boarding-stop fragment and a drop-off-stop fragment, each
 * built from the lists and flags passed to the constructor. Page 0 gets a bundle with the
 * round-trip flag and the boarding list, plus the pager itself. Every other position gets the
 * round-trip flag, source, destination and the dropping list. getTabView builds each custom tab
 * view from tabList using the same position index.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.fragments.BoardingPointFragment
import com.pelvemex.mba.tsoperator.fragments.DroppingPointFragment
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pojo.tabs.Tabs

class BoardingDroppingPagerAdapter(var context : Context, fm: FragmentManager, private var viewpagerBoardingDestination: ViewPager,
                                   var boardingList : ArrayList<Stage>,
                                   var droppingList : ArrayList<Stage>,
                                   var isRound : Boolean,
                                   var tabList : List<Tabs>
        ,   var source: String,
            var destination: String
) : FragmentPagerAdapter(fm) {


    /**
     * The pager calls this to create a page's fragment, and each call builds a fresh bundle. The
     * key strings here must match the ones the fragments read back.
     */
    override fun getItem(position: Int): Fragment {
        if(position == 0){
            val bundle = Bundle()
            bundle.putBoolean("isRound", isRound)

            bundle.putSerializable("boardingPointsList", boardingList)
            return BoardingPointFragment.newInstance(bundle,viewpagerBoardingDestination)

        }else{
            val bundle = Bundle()
            bundle.putBoolean("isRound", isRound)
            bundle.putString("source", source)
            bundle.putString("destination", destination)
            bundle.putSerializable("droppingPointsList", droppingList)
            return DroppingPointFragment.newInstance(bundle)
        }
    }

    /**
     * The count is fixed at 2, so position 1 is the only other value, and both getItem and
     * getPageTitle send it to their non-zero branch.
     */
    override fun getCount(): Int {
        return 2
    }

    /**
     * tabList needs an entry at position, or indexing throws. The layout is inflated without a
     * parent, so its root layout params take effect only once the tab layout attaches it.
     */
    fun getTabView(position: Int): View {
        val v: View = LayoutInflater.from(context).inflate(R.layout.custom_tab, null)
        val tvTab=v.findViewById<TextView>(R.id.tvTab)
        val imgTab = v.findViewById<ImageView>(R.id.imgTab)
        tvTab.text = tabList[position].title

        // A null icon leaves the image as the layout defines it, and only the title is set.
        if (tabList[position].icon != null)
            imgTab.setImageResource(tabList[position].icon!!)
        return v
    }
    /**
     * The titles are fixed literals and do not come from tabList.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> "BOARDING POINT"
            else -> "DROPPING POINT"
        }
    }

    fun newInstance(bundle: Bundle): BoardingPointFragment {
        val fragment = BoardingPointFragment()
        bundle.putSerializable("boardingPointsList", boardingList)
        fragment.arguments = bundle
        return fragment
    }
}
