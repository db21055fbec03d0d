package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon

/**
 * Promotion coupons, one apply button each. The selected row's button reads and is tagged
 * REMOVE_OFFER, every other row's APPLY_OFFER; the host tells the two apart by the tag of the
 * button it is handed.
 */
class PromoCouponAdapter(private val context: Context, private val onItemClickListener: OnItemClickListener, private val promoCouponList: List<PromotionCoupon>, selectedPos: Int) : RecyclerView.Adapter<PromoCouponAdapter.ViewHolder>() {

    /**
     * -1 matches no row, so every button starts as apply.
     */
    private var lastSelectedPosition = selectedPos

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_promo_coupon, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return promoCouponList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = promoCouponList[position]
        // A missing code or description shows R.string.empty, so a recycled row keeps none of its
        // old text.
        holder.tvPromoCouponCode.text = data.couponCode ?: context.getString(R.string.empty)
        holder.tvPromoCouponDescription.text = data.description ?: context.getString(R.string.empty)
        // The tag and the text come from one string, and the tap handler compares the tag with
        // APPLY_OFFER. Editing either resource therefore changes both the label and that check.
        val buttonTag = context.getString(if (lastSelectedPosition == position) R.string.REMOVE_OFFER else R.string.APPLY_OFFER)
        holder.btnPromoCouponApply.tag = buttonTag
        holder.btnPromoCouponApply.text = buttonTag
        // Both shades are set on every bind, so a recycled row does not keep the selected
        // background.
        holder.layoutPromoCoupon.setBackgroundColor(
            context.resources.getColor(if (lastSelectedPosition == position) R.color.colorDimShadow5 else R.color.colorWhite)
        )
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layoutPromoCoupon: LinearLayout = view.findViewById(R.id.layoutPromoCoupon)
        val tvPromoCouponCode: TextView = view.findViewById(R.id.tvPromoCouponCode)
        val tvPromoCouponDescription: TextView = view.findViewById(R.id.tvPromoCouponDescription)
        val btnPromoCouponApply: Button = view.findViewById(R.id.btnPromoCouponApply)

        init {
            btnPromoCouponApply.setOnClickListener {
                val clickedPos = adapterPosition
                // A tap while the row is being removed or laid out has no position and is ignored.
                if (clickedPos != RecyclerView.NO_POSITION) {
                    // Applying selects this row; removing leaves no row selected. The host gets the
                    // button with the tag it had when it was tapped.
                    lastSelectedPosition = if (btnPromoCouponApply.tag == context.getString(R.string.APPLY_OFFER)) clickedPos else -1
                    onItemClickListener.onClick(btnPromoCouponApply, clickedPos)
                    // Every row is redrawn after the host is told, so the previously selected row
                    // goes back to showing apply.
                    notifyDataSetChanged()
                }
            }
        }
    }
}
