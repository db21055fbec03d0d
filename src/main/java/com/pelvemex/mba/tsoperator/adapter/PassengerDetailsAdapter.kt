package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.seats.Seats

/**
 * Read-only list of the travellers: seat number, name, age and gender.
 * The listener is taken like the other payment lists take it; these rows report no taps.
 */
class PassengerDetailsAdapter(private val context: Context, private val onItemClickListener: OnItemClickListener, private val passengerList: List<Seats>) : RecyclerView.Adapter<PassengerDetailsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_passenger_details, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return passengerList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = passengerList[position]
        // A missing seat or name shows R.string.empty instead of the recycled row's old text.
        holder.tvPassengerSeat.text = data.seatNumber ?: context.getString(R.string.empty)
        holder.tvPassengerName.text = data.name ?: context.getString(R.string.empty)
        // For example age "32" and sex "M" show as "32, M"; a missing part is left out.
        holder.tvPassengerAgeSex.text = listOfNotNull(data.age, data.sex).filter { it.isNotEmpty() }.joinToString(", ")
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvPassengerSeat: TextView = view.findViewById(R.id.tvPassengerSeat)
        val tvPassengerName: TextView = view.findViewById(R.id.tvPassengerName)
        val tvPassengerAgeSex: TextView = view.findViewById(R.id.tvPassengerAgeSex)
    }
}
