package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup

/**
 * Read-only list of fare breakup rows (title and amount). It keeps the list instance it is given,
 * so rows the payment screen adds after attaching the adapter are shown too.
 * The listener is taken like the other payment lists take it; these rows report no taps.
 */
class FareBreakupAdapter(private val context: Context, private val onItemClickListener: OnItemClickListener, private val fareBreakupList: List<FareBreakup>) : RecyclerView.Adapter<FareBreakupAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_fare_breakup, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The size is read from the shared list on every call. Rows added later appear only once
        // the host notifies the adapter.
        return fareBreakupList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = fareBreakupList[position]
        // A missing title or value shows R.string.empty instead of leaving a recycled row's old
        // text.
        holder.tvFareTitle.text = data.title ?: context.getString(R.string.empty)
        holder.tvFareValue.text = data.value ?: context.getString(R.string.empty)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvFareTitle: TextView = view.findViewById(R.id.tvFareTitle)
        val tvFareValue: TextView = view.findViewById(R.id.tvFareValue)
    }
}
