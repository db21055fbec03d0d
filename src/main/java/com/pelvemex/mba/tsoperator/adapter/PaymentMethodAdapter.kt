/*
 * Shows payment methods as radio rows, and only the row at lastSelectedPosition is checked. Taps
 * on the row layout and on its radio button both go to onRowClick. That method moves the
 * selection, redraws every row so the old one unchecks, and then reports the tap. The view it
 * reports is always layoutPaymentMethod.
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
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType

/**
 * Single-choice list of payment methods (Book Online, Phone Booking, Pay From Wallet). selectedPos
 * starts checked, or row 0 while AppData.selectFirstOption is set. A tap reports the row with the
 * tag TAG.
 */
class PaymentMethodAdapter(private val context: Context, private val onItemClickListener: OnItemClickListener, private val paymentMethodList: List<PayGayType>, selectedPos: Int) : RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder>() {

    companion object {
        val TAG: String = PaymentMethodAdapter::class.java.simpleName
    }

    /**
     * Read once when the adapter is built, so a later change to AppData.selectFirstOption does not
     * affect this instance. For example, with the flag set and selectedPos 2, row 0 starts
     * checked.
     */
    private var lastSelectedPosition = if (AppData.selectFirstOption) 0 else selectedPos

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_payment_method, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return paymentMethodList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Set from the selection on each bind rather than left to the RadioButton, since a
        // recycled holder may still be checked from another row.
        holder.radioPaymentMethod.isChecked = lastSelectedPosition == position
        holder.tvPaymentMethodName.text = paymentMethodList[position].payGayTypeName ?: context.getString(R.string.empty)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layoutPaymentMethod: LinearLayout = view.findViewById(R.id.layoutPaymentMethod)
        val radioPaymentMethod: RadioButton = view.findViewById(R.id.radioPaymentMethod)
        val tvPaymentMethodName: TextView = view.findViewById(R.id.tvPaymentMethodName)

        init {
            layoutPaymentMethod.tag = TAG
            layoutPaymentMethod.setOnClickListener { onRowClick() }
            // The radio button needs its own listener: being clickable, it takes the tap itself,
            // so the layout's listener would not fire.
            radioPaymentMethod.setOnClickListener { onRowClick() }
        }

        private fun onRowClick() {
            val clickedPos = adapterPosition
            if (clickedPos == RecyclerView.NO_POSITION) return
            lastSelectedPosition = clickedPos
            notifyDataSetChanged()
            onItemClickListener.onClick(layoutPaymentMethod, clickedPos)
        }
    }
}
