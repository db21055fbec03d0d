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
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

/**
 * Offer coupons (or smart-mile entries, wrapped as OfferCoupon rows) of the chosen offer type, one
 * apply button each. The selected row's button reads and is tagged REMOVE_OFFER, every other row's
 * APPLY_OFFER; the host tells the two apart by the tag of the button it is handed.
 */
class OfferCouponAdapter(private val context: Context, private val offerType: String, private val onItemClickListener: OnItemClickListener, private val offerCouponList: List<OfferCoupon>, selectedPos: Int) : RecyclerView.Adapter<OfferCouponAdapter.ViewHolder>() {

    /**
     * -1 matches no row, so every button starts as apply.
     */
    private var lastSelectedPosition = selectedPos

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_offer_coupon, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return offerCouponList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = offerCouponList[position]
        // Smart-mile rows carry only their used points in description, so the code line is hidden
        // for them; for example 200 used points show as "200 points".
        if (offerType.equals("Redeem Smart Miles points", ignoreCase = true)) {
            // Smart-mile rows hide the code line and other rows show it, so a recycled row gets
            // the right visibility either way.
            holder.tvOfferCouponCode.gone()
            // A missing description shows as "0 points".
            holder.tvOfferCouponDescription.text = "${data.description ?: "0"} points"
        } else {
            holder.tvOfferCouponCode.visible()
            holder.tvOfferCouponCode.text = data.couponCode ?: context.getString(R.string.empty)
            holder.tvOfferCouponDescription.text = data.description ?: context.getString(R.string.empty)
        }
        // The tag and the text come from the same string, and the tap handler compares the tag
        // with APPLY_OFFER. Editing either resource therefore changes both the label and that
        // check.
        val buttonTag = context.getString(if (lastSelectedPosition == position) R.string.REMOVE_OFFER else R.string.APPLY_OFFER)
        holder.btnOfferCouponApply.tag = buttonTag
        holder.btnOfferCouponApply.text = buttonTag
        // Both shades are set on every bind, so a recycled row does not keep the selected
        // background.
        holder.layoutOfferCoupon.setBackgroundColor(
            context.resources.getColor(if (lastSelectedPosition == position) R.color.colorDimShadow5 else R.color.colorWhite)
        )
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layoutOfferCoupon: LinearLayout = view.findViewById(R.id.layoutOfferCoupon)
        val tvOfferCouponCode: TextView = view.findViewById(R.id.tvOfferCouponCode)
        val tvOfferCouponDescription: TextView = view.findViewById(R.id.tvOfferCouponDescription)
        val btnOfferCouponApply: Button = view.findViewById(R.id.btnOfferCouponApply)

        init {
            btnOfferCouponApply.setOnClickListener {
                val clickedPos = adapterPosition
                // A tap while the row is being removed or laid out has no position and is ignored.
                if (clickedPos != RecyclerView.NO_POSITION) {
                    // Applying selects this row; removing leaves no row selected. The host gets the
                    // button with the tag it had when it was tapped.
                    lastSelectedPosition = if (btnOfferCouponApply.tag == context.getString(R.string.APPLY_OFFER)) clickedPos else -1
                    onItemClickListener.onClick(btnOfferCouponApply, clickedPos)
                    // Every row is redrawn so that the previously selected row goes back to
                    // showing apply.
                    notifyDataSetChanged()
                }
            }
        }
    }
}
