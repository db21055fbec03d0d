/*
 * Renders offer type names as rows. The row at lastSelectedPosition gets the highlight background
 * and dark text, and every other row the white and dim pair. A tap moves the selection and redraws
 * all rows before calling the listener with the name view and index. The host's handler therefore
 * runs after the new highlight is already queued.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown

/**
 * Single-choice list of offer types ("Offer Coupons", "Promotion Coupons" …). selectedPos starts
 * highlighted; -1 highlights none. A tap reports the row with the tag TAG.
 */
class OfferTypeAdapter(private val context: Context, private val onItemClickListener: OnItemClickListener, private val offerTypeList: MutableList<OffersDropdown>, selectedPos: Int) : RecyclerView.Adapter<OfferTypeAdapter.ViewHolder>() {

    companion object {
        val TAG: String = OfferTypeAdapter::class.java.simpleName
    }

    /**
     * Changed only by a tap. Any value outside 0 until the list size highlights nothing.
     */
    private var lastSelectedPosition = selectedPos

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_offer_type, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return offerTypeList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvOfferTypeName.text = offerTypeList[position].name ?: context.getString(R.string.empty)
        // Both branches set both colours because a recycled holder keeps the colours of the row it
        // showed before.
        if (lastSelectedPosition == position) {
            holder.tvOfferTypeName.setBackgroundColor(context.resources.getColor(R.color.colorDimShadow5))
            holder.tvOfferTypeName.setTextColor(context.resources.getColor(R.color.colorText))
        } else {
            holder.tvOfferTypeName.setBackgroundColor(context.resources.getColor(R.color.colorWhite))
            holder.tvOfferTypeName.setTextColor(context.resources.getColor(R.color.colorDimShadow6))
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvOfferTypeName: TextView = view.findViewById(R.id.tvOfferTypeName)

        init {
            // Set once per holder and never changed, so the shared listener can compare the view's
            // tag with TAG to know the tap came from this list.
            tvOfferTypeName.tag = TAG
            tvOfferTypeName.setOnClickListener {
                val clickedPos = adapterPosition
                // NO_POSITION means the row is being removed or not yet laid out. Such taps are
                // dropped.
                if (clickedPos != RecyclerView.NO_POSITION) {
                    lastSelectedPosition = clickedPos
                    notifyDataSetChanged()
                    onItemClickListener.onClick(tvOfferTypeName, clickedPos)
                }
            }
        }
    }
}
