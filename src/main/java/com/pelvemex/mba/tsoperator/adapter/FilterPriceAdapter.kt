/*
 * Shows price filter options as a single-choice list, drawing the chosen row with a highlighted
 * background and text colour and the others plain. lastSelectedPosition starts at 0, so the first
 * option is highlighted before any tap. A tap stores the row's position, redraws all rows and
 * reports the row container and position to onItemClickListener.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.filter_price.FilterPriceModel

class FilterPriceAdapter(private val context: Context, private val onItemClickListener: OnItemClickListener, private val filterPriceList: List<FilterPriceModel>) : RecyclerView.Adapter<FilterPriceAdapter.ViewHolder>() {
    /**
     * Starts at 0, so the first row shows as selected when the list first appears.
     */
    private var lastSelectedPosition: Int = 0
    private var TAG: String = FilterPriceAdapter::class.java.simpleName

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_filter_price, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return filterPriceList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = filterPriceList[position]

        // Only the exact text "All" is shown bare. Any other price gets AppData.currencyType and a
        // space before it, so "INR" and "500" show "INR 500".
        if(data.price == "All")
            holder.tvFilterPrice.text = data.price
        else
            holder.tvFilterPrice.text = "${AppData.currencyType} ${data.price}"

        // Both branches set the background and text colour because holders are recycled. Without
        // the else branch, a reused row that was once selected would keep its highlight.
        if(lastSelectedPosition == position) {
            holder.layoutFilter.setBackgroundColor(Color.parseColor("#4a4a4a"))
            holder.tvFilterPrice.setTextColor(context.resources.getColor(R.color.colorWhite))
        }
        else {
            holder.layoutFilter.setBackgroundColor(Color.parseColor("#ffffff"))
            holder.tvFilterPrice.setTextColor(context.resources.getColor(R.color.colorBlackShadow))
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val tvFilterPrice: TextView = view.findViewById(R.id.tvFilterPrice)
        val layoutFilter: LinearLayout = view.findViewById(R.id.layoutFilter)

        init {
            layoutFilter.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The position is read when the click happens, and notifyDataSetChanged then
                    // redraws every row against it.
                    lastSelectedPosition = adapterPosition
                    notifyDataSetChanged()
                    // The listener gets the row container, the same view this click listener is
                    // attached to, along with the newly stored position.
                    onItemClickListener.onClick(layoutFilter, lastSelectedPosition)
                    Log.d(TAG, "tvFilterPrice " + tvFilterPrice.text)
                }
            })
        }

    }


}
