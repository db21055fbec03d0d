/*
 * Fills one page of the bus info sheet with plain TextViews built in code, with the mode argument
 * choosing the content. The boarding and dropping lists and the cancellation policies are read
 * once, when the view is created. Later changes to the stored service only show after the view is
 * created again. When a page adds no line, a single "nothing to show" line is added instead.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.util.common.getBoarding
import com.pelvemex.mba.tsoperator.util.common.getCancellationPolicies
import com.pelvemex.mba.tsoperator.util.common.getDropping

/**
 * One page of the bus info (BusPagerAdapter), by its "mode": 0 the boarding and dropping points,
 * 1 the amenity symbols of the seat map, 2 the cancellation policies; it shows what CoachActivity
 * stored from the service.
 */
class BusInfoFragment : Fragment() {

    companion object {
        /**
         * Keeping mode in the arguments Bundle lets it survive when the fragment manager
         * re-creates the page.
         */
        fun newInstance(mode: Int): BusInfoFragment {
            val fragment = BusInfoFragment()
            fragment.arguments = Bundle().apply { putInt("mode", mode) }
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_bus_info, container, false)
        val layout = view.findViewById<LinearLayout>(R.id.layoutBusInfo)
        // Null arguments give null and fall to the policies branch. A Bundle without "mode" gives
        // 0, which is the boarding page.
        when (arguments?.getInt("mode")) {
            0 -> {
                addLine(layout, getString(R.string.scrBoardingPoints), isTitle = true)
                // Time and name are joined with two spaces, and a null becomes empty, so time
                // "21:30" with a null name shows "21:30  ".
                getBoarding().forEach { addLine(layout, "${it.time ?: ""}  ${it.name ?: ""}") }
                addLine(layout, getString(R.string.scrDroppingPoints), isTitle = true)
                getDropping().forEach { addLine(layout, "${it.time ?: ""}  ${it.name ?: ""}") }
            }
            1 -> {
                addLine(layout, getString(R.string.scrAmenitiesInfo), isTitle = true)
                // Each pair is a drawable and a string resource, destructured into icon and name.
                listOf(
                    R.drawable.television to R.string.scrTelevision,
                    R.drawable.restaurant to R.string.scrPantry,
                    R.drawable.wash_room to R.string.scrWashRoom,
                    R.drawable.smoking_area to R.string.scrSmokingArea,
                    R.drawable.stair to R.string.scrStairs
                ).forEach { (icon, name) -> addLine(layout, getString(name), icon = icon) }
            }
            else -> getCancellationPolicies().forEach { addLine(layout, "• ${it.description ?: ""}") }
        }
        // Modes 0 and 1 always add title lines, so this fallback only appears for the policies
        // page when the policy list is empty.
        if (layout.childCount == 0) addLine(layout, getString(R.string.scrNothingToShow))
        return view
    }

    private fun addLine(layout: LinearLayout, text: String, isTitle: Boolean = false, icon: Int = 0) {
        // Converts 8dp to pixels; at density 2.0 that is 16 px, used for the vertical padding and
        // the icon gap.
        val padding = (8 * resources.displayMetrics.density).toInt()
        val textView = TextView(requireContext())
        textView.text = text
        textView.setPadding(0, padding, 0, padding)
        textView.compoundDrawablePadding = padding
        // An icon of 0 means no start drawable, so title and text lines get none.
        textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        // Passing the current typeface keeps the font family and only adds bold.
        if (isTitle) textView.setTypeface(textView.typeface, Typeface.BOLD)
        layout.addView(textView)
    }
}
