package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.ContactUsAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUs
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast

/**
 * The operator's offices, asked from the booking server and listed by ContactUsAdapter.
 */
class ContactUsActivity : AppCompatActivity(), ApiListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        findViewById<TextView>(R.id.tvScreenTitle).text = getString(R.string.scrContactUs)
        findViewById<ImageView>(R.id.img_back).setOnClickListener { onBackPressed() }
        findViewById<RecyclerView>(R.id.rvContactUs).layoutManager = LinearLayoutManager(this)

        if (isNetworkAvailable(this)) {
            val call = APIClient.getClient()!!.create(ApiInterface::class.java).contactUs()
            ApiRepo.callRetrofit(call, this, call.request().toString(), this, findViewById<ProgressBar>(R.id.progress_bar), this)
        } else noNetworkToast(this)
    }

    @Suppress("UNCHECKED_CAST")
    override fun success(url: String, response: Any) {
        findViewById<RecyclerView>(R.id.rvContactUs).adapter = ContactUsAdapter(this, response as List<ContactUs>)
    }

    override fun error(error: String) = toast(this, error)

    override fun failure(message: String) = toast(this, message)
}
