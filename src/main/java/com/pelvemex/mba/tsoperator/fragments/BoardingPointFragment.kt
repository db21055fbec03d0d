package com.pelvemex.mba.tsoperator.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BoardingPointsAdapter
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.setBoardingPoint
import com.pelvemex.mba.tsoperator.util.common.setBoardingPointReturn
import com.pelvemex.mba.tsoperator.util.extentions.gone

/**
 * The boarding page of BoardingDroppingActivity ("boardingPointsList" in its bundle). A pick is
 * stored as the boarding point of the leg being booked ("pref is return type") and turns the pager
 * to the dropping page.
 */
class BoardingPointFragment : Fragment(), OnItemClickListener {

    /**
     * Set only by newInstance. A fragment the system re-creates has it null.
     */
    private var viewPager: ViewPager? = null
    private var boardingPointsList: ArrayList<Stage> = arrayListOf()

    companion object {
        val TAG: String = BoardingPointFragment::class.java.simpleName

        // The bundle must hold "boardingPointsList" as a Serializable ArrayList<Stage>. The pager
        // is kept as a field, not in the bundle.
        fun newInstance(bundle: Bundle, viewPager: ViewPager): BoardingPointFragment {
            val fragment = BoardingPointFragment()
            fragment.arguments = bundle
            fragment.viewPager = viewPager
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is shared with the dropping page.
        val view = inflater.inflate(R.layout.fragment_boarding_dropping_point, container, false)
        // Sorting by distance belongs to the dropping page.
        gone(view.findViewById<LinearLayout>(R.id.layout_select_drop_point))

        // A missing or differently typed value gives an empty list. The cast is unchecked, so
        // elements are not verified to be Stage.
        @Suppress("UNCHECKED_CAST")
        boardingPointsList = arguments?.getSerializable("boardingPointsList") as? ArrayList<Stage> ?: arrayListOf()
        // The adapter shows row 0 as chosen, so it is stored until another row is picked.
        if (boardingPointsList.isNotEmpty()) storeBoardingPoint(boardingPointsList[0])

        val rvBoardingPoints = view.findViewById<RecyclerView>(R.id.rvBoardingDroppingPoints)
        rvBoardingPoints.layoutManager = LinearLayoutManager(activity)
        rvBoardingPoints.adapter = BoardingPointsAdapter(requireContext(), this, boardingPointsList, TAG)
        return view
    }

    override fun onClick(view: View, position: Int) {
        // A Stage in the row's tag wins. Otherwise the row is looked up by position.
        storeBoardingPoint(view.tag as? Stage ?: boardingPointsList[position])
        // A page the system re-created was handed no pager: the host's is found by its id.
        (viewPager ?: activity?.findViewById<ViewPager>(R.id.viewpager_boarding_destination))?.currentItem = 1
    }

    private fun storeBoardingPoint(stage: Stage) {
        // Any other stored value, including none, stores the outbound leg.
        if (ModelPreferencesManager.getString("pref is return type") == getString(R.string.TRUE)) {
            setBoardingPointReturn(stage)
        } else {
            setBoardingPoint(stage)
        }
    }
}
