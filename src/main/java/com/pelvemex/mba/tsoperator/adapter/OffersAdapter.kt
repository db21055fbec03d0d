/*
 * Loads each OfferPage's bigImageUrl into a banner image through Glide and forwards banner taps to
 * the shared listener. The tapped view is tagged with TAG at click time so the listener can tell
 * this list apart. Instances come only from newInstance, which passes its arguments straight to
 * the private constructor.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OfferPage

/**
 * Offer banners in a row. A tap reaches the listener with the view tagged TAG, which tells it apart
 * from the other lists the listener serves.
 */
class OffersAdapter private constructor(
    private val context: Context,
    private val listener: OnItemClickListener,
    private val list: List<OfferPage>
) : RecyclerView.Adapter<OffersAdapter.ViewHolder>() {

    companion object {
        val TAG: String = OffersAdapter::class.java.simpleName

        fun newInstance(context: Context, listener: OnItemClickListener, list: List<OfferPage>) =
            OffersAdapter(context, listener, list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_offer, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Glide.with(context) binds the load to that context's lifecycle. into() cancels any
        // earlier request on the reused view before starting this one.
        Glide.with(context).load(list[position].bigImageUrl).into(holder.imgOffer)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgOffer: ImageView = view.findViewById(R.id.imgOffer)

        init {
            imgOffer.setOnClickListener {
                it.tag = TAG
                // The position is passed without a NO_POSITION check, so the listener may receive
                // -1 for a row being removed.
                listener.onClick(it, adapterPosition)
            }
        }
    }
}
