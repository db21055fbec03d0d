/*
 * Lists boarding stops as radio rows where at most one row shows checked, tracked by
 * lastSelectedPosition and redrawn with notifyDataSetChanged. The constructor's tagType decides
 * the starting state: the first row is preselected when it equals BoardingPointFragment.TAG,
 * otherwise no row is. Colours come from the stored app colour response in ModelPreferencesManager
 * and are applied to each radio at bind time. A tap on the radio or on the row container selects
 * that row, tags the view with its Stage and forwards the view and position to
 * onItemClickListener.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.fragments.BoardingPointFragment
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode

class BoardingPointsAdapter(private val context: Context, private val onItemClickListener: OnItemClickListener, private val boardingPointsList: List<Stage>,
                            tagType: String
) : RecyclerView.Adapter<BoardingPointsAdapter.ViewHolder>() {
    private var TAG: String = BoardingPointsAdapter::class.java.simpleName
    /**
     * -1 matches no row index, so nothing is checked until a tap or the init block changes it.
     */
    private var lastSelectedPosition = -1
    /**
     * Defaults to a fresh AppColorCodes, so binding still has colours when no stored response
     * exists.
     */
    private var colorCodes: AppColorCodes?  = AppColorCodes()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_boarding_points, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return boardingPointsList.size
    }

    /**
     * Runs after the property initializers above, so it overrides the -1 selection and the default
     * colours.
     */
    init {
        if (tagType == BoardingPointFragment.TAG) {
            lastSelectedPosition = 0
        }
        if (ModelPreferencesManager.getAppColorResponse() != null) {
            colorCodes = ModelPreferencesManager.getAppColorResponse()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data=boardingPointsList[position]
        // Each tap redraws every row, so the previous choice is unchecked here and only the stored
        // position stays checked.
        holder.radioBoarding.isChecked = lastSelectedPosition == position
        colorCodes?.let { changeColorCode(it.iconsAndButtonsColor, holder.radioBoarding,14, it.textTitleColor) }
        // A null name or time falls back to R.string.empty. For example, name "Central" with a
        // null time shows "Central - " followed by that string's text.
        holder.tvBoardingPointTime.text=(data.name
                ?: context.getString(R.string.empty)) + " - " + (data.time ?: context.getString(R.string.empty))
        holder.tvLandmark.text=(data.landMark ?: context.getString(R.string.empty))


    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var radioBoarding: RadioButton = view.findViewById(R.id.radioBoarding)
        var tvBoardingPointTime: TextView=view.findViewById(R.id.tvBoardingPointTime)
        var tvLandmark: TextView=view.findViewById(R.id.tvLandmark)
        var layoutChild: LinearLayout = view.findViewById(R.id.layoutChild)

        init {
            radioBoarding.setOnClickListener {
                // The position is read at click time rather than bind time, so it follows the row
                // if it moves. Between a refresh and the next layout the row has none, and the tap
                // is ignored.
                val clickedPos = adapterPosition
                if (clickedPos == RecyclerView.NO_POSITION) return@setOnClickListener
                lastSelectedPosition = clickedPos
                notifyDataSetChanged()
                // The Stage is stored as the view's tag, so the listener can read the chosen stop
                // from the view it receives.
                it.tag = boardingPointsList[clickedPos]
                onItemClickListener.onClick(it, clickedPos)
            }
            // Repeats the radio's steps, so tapping anywhere in the row selects it the same way.
            layoutChild.setOnClickListener {
                val clickedPos = adapterPosition
                if (clickedPos == RecyclerView.NO_POSITION) return@setOnClickListener
                lastSelectedPosition = clickedPos
                notifyDataSetChanged()
                it.tag = boardingPointsList[clickedPos]
                onItemClickListener.onClick(it, clickedPos)
            }
        }
    }



}
