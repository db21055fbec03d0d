/*
 * Shows the given strings as they are, one TextView per row, with no click handling. The caller's
 * list is held directly, so its size on each layout pass sets the row count.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R

/**
 * The descriptions of the deals dialog, one per row.
 */
class DealsAdapter(private val context: Context, private val items: List<String>) :
    RecyclerView.Adapter<DealsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_deal, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Empty strings are bound too, so they give blank rows rather than being skipped.
        holder.tvDeal.text = items[position]
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDeal: TextView = view.findViewById(R.id.tvDeal)
    }
}
