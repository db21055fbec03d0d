/*
 * Shows each ContactUs entry as a row with its name, address and a phone line, bound straight from
 * the constructor's list. There is no selection state or click handling.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUs

import java.util.Locale

class ContactUsAdapter(private val context: Context, private var contactList: List<ContactUs>) : RecyclerView.Adapter<ContactUsAdapter.ViewHolder>() {

    private var TAG: String = ContactUsAdapter::class.java.simpleName

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_contact_us, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return contactList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val data=contactList[position]

        val branch=data.name

        // name must be non-null, because the !! throws otherwise. The check is case-sensitive:
        // names containing "E-ticket" keep their case, and others are uppercased with the default
        // locale, so "Main office" becomes "MAIN OFFICE".
        if (branch!!.contains("E-ticket"))
        {
            holder.tvName.text = branch

        }
        else
             holder.tvName.text = branch.uppercase(Locale.getDefault())

        holder.tvAddress.text = data.address.toString()
        // contactDetails is inserted after a fixed label exactly as stored.
        holder.tvPhoneNo.text = "Phone No. : ${data.contactDetails}"


    }



    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val tvName: TextView = view.findViewById(R.id.tvName)
        val tvAddress: TextView = view.findViewById(R.id.tvAddress)
        val tvPhoneNo: TextView = view.findViewById(R.id.tvPhoneNo)

    }
}
