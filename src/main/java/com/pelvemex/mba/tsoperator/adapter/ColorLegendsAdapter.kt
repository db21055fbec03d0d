/*
 * Binds each ColorLegends entry to a row: the key becomes the label, and the value string is
 * parsed into the swatch's background colour. No taps are handled, and the list the caller passed
 * is read directly on each pass.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.color_legends.ColorLegends

/**
 * The seat colour legend: a swatch of each "#AARRGGBB" value beside its key.
 */
class ColorLegendsAdapter(private val context: Context, private val list: MutableList<ColorLegends>) :
    RecyclerView.Adapter<ColorLegendsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_color_legend, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvLegendKey.text = list[position].key
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException on
        // other text. A null value skips the call, so the swatch keeps whatever colour the view
        // already had.
        list[position].value?.let { holder.viewLegendColor.setBackgroundColor(Color.parseColor(it)) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val viewLegendColor: View = view.findViewById(R.id.viewLegendColor)
        val tvLegendKey: TextView = view.findViewById(R.id.tvLegendKey)
    }
}
