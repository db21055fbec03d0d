/*
 * Shows payment gateways as radio rows, and only the row at lastSelectedPosition is checked. Row
 * taps and radio taps both go to onRowClick. It stores the new index, redraws every row so the old
 * check clears, and then hands the listener layoutPaymentOption with the index.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType

/**
 * Single-choice list of payment gateways. Row 0 starts checked, as the payment screen starts with
 * the first gateway chosen. A tap reports the row with the tag TAG.
 */
class PaymentOptionsAdapter(private val context: Context, private val onItemClickListener: OnItemClickListener, private val paymentOptionList: List<PayGayType>) : RecyclerView.Adapter<PaymentOptionsAdapter.ViewHolder>() {

    companion object {
        val TAG: String = PaymentOptionsAdapter::class.java.simpleName
    }

    /**
     * Starts at 0 whatever the list size. With an empty list no row exists, so nothing is checked.
     */
    private var lastSelectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_payment_option, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return paymentOptionList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rebinding sets the check state explicitly because recycled holders keep the state of the
        // row they showed before.
        holder.radioPaymentOption.isChecked = lastSelectedPosition == position
        holder.tvPaymentOptionName.text = paymentOptionList[position].payGayTypeName ?: context.getString(R.string.empty)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layoutPaymentOption: LinearLayout = view.findViewById(R.id.layoutPaymentOption)
        val radioPaymentOption: RadioButton = view.findViewById(R.id.radioPaymentOption)
        val tvPaymentOptionName: TextView = view.findViewById(R.id.tvPaymentOptionName)

        init {
            layoutPaymentOption.tag = TAG
            layoutPaymentOption.setOnClickListener { onRowClick() }
            // Without this listener the clickable radio button would take the tap, and onRowClick
            // would not run for it.
            radioPaymentOption.setOnClickListener { onRowClick() }
        }

        private fun onRowClick() {
            val clickedPos = adapterPosition
            // A tap during removal or before layout has no position and is ignored, leaving the
            // selection unchanged.
            if (clickedPos == RecyclerView.NO_POSITION) return
            lastSelectedPosition = clickedPos
            notifyDataSetChanged()
            // The layout is passed even for a radio tap, so the listener always sees the tag TAG.
            // The redraw is requested before the host reacts.
            onItemClickListener.onClick(layoutPaymentOption, clickedPos)
        }
    }
}
