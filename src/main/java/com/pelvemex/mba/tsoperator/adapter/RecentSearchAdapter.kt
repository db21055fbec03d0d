/*
 * Binds the given RecentSearch list to rows inflated from child_recent_search, each showing one
 * TextView. Each tap on that TextView is passed to the listener along with the row's current
 * adapter position. The adapter keeps the list reference it was given and reads it during
 * getItemCount and onBindViewHolder. Edits to that list only appear once the owner calls one of
 * the adapter's notify methods.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch

/**
 * Recent searches as "origin → destination"; a tap reaches the listener with the row's position.
 */
class RecentSearchAdapter private constructor(
    private val context: Context,
    private val listener: OnItemClickListener,
    private val list: List<RecentSearch>
) : RecyclerView.Adapter<RecentSearchAdapter.ViewHolder>() {

    companion object {
        /**
         * The constructor is private, so this factory is the only way code outside the class can
         * build the adapter.
         */
        fun newInstance(context: Context, listener: OnItemClickListener, list: List<RecentSearch>) =
            RecentSearchAdapter(context, listener, list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflating against parent with attachToRoot false applies the parent's layout params but
        // leaves attaching the row to RecyclerView.
        val view = LayoutInflater.from(context).inflate(R.layout.child_recent_search, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = list.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null name is printed as empty, so originName "Pune" with a null destName shows "Pune →
        // ".
        holder.tvRecentSearch.text = "${list[position].originName ?: ""} → ${list[position].destName ?: ""}"
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvRecentSearch: TextView = view.findViewById(R.id.tvRecentSearch)

        init {
            // The position is read when the tap happens rather than captured at bind time, so it
            // follows rows that have moved. A row that is being removed reports
            // RecyclerView.NO_POSITION (-1).
            tvRecentSearch.setOnClickListener { listener.onClick(it, adapterPosition) }
        }
    }
}
