package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon

/**
 * The cash coupons applied so far, each with its amount and a remove icon. A tap on the icon
 * reports the row with the tag TAG; the host removes the coupon and hands the list back through
 * notifyData.
 */
class AppliedCouponAdapter(private val context: Context, private val onItemClickListener: OnItemClickListener, private var appliedCouponList: List<AppliedCoupon>) : RecyclerView.Adapter<AppliedCouponAdapter.ViewHolder>() {

    /**
     * The host compares a tapped view's tag with TAG to know that the tap came from a remove icon
     * in this list.
     */
    companion object {
        val TAG: String = AppliedCouponAdapter::class.java.simpleName
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_applied_coupon, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return appliedCouponList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = appliedCouponList[position]
        // A coupon with no code shows R.string.empty, so a recycled row never keeps the previous
        // coupon's code.
        holder.tvAppliedCouponCode.text = data.couponCode ?: context.getString(R.string.empty)
        // For example currencyType "Rs" and price "50.0" show as "Rs 50.0".
        holder.tvAppliedCouponPrice.text = "${AppData.currencyType} ${data.couponPrice ?: "0"}"
    }

    /**
     * Shows the given list from now on and redraws every row.
     */
    fun notifyData(list: List<AppliedCoupon>) {
        // The given list instance is kept rather than copied. Every row is redrawn because the new
        // list may differ in length and order.
        appliedCouponList = list
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvAppliedCouponCode: TextView = view.findViewById(R.id.tvAppliedCouponCode)
        val tvAppliedCouponPrice: TextView = view.findViewById(R.id.tvAppliedCouponPrice)
        val imgAppliedCouponRemove: ImageView = view.findViewById(R.id.imgAppliedCouponRemove)

        init {
            // The tag is set once per holder, since the same icon view is reused for every row it
            // is bound to.
            imgAppliedCouponRemove.tag = TAG
            imgAppliedCouponRemove.setOnClickListener {
                // A tap during removal or before layout has no position. Such a tap is dropped, so
                // the host never receives NO_POSITION.
                if (adapterPosition != RecyclerView.NO_POSITION)
                    onItemClickListener.onClick(imgAppliedCouponRemove, adapterPosition)
            }
        }
    }
}
