package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.DealForReservation
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener,
    DialogMultiButtonListener {
    private lateinit var schedules: Result

    private var resId: String? = null
    private var deviceId: String? = null
    private var authToken: String? = null
    private var phoneNumber: String? = null
    private var previousPnrNumber: String? = null
    private var seatsWithComma: String? = null
    private var useEDiscount: String? = null

    private var previousPnrUrl: String? = null
    private var dealsUrl: String? = null
    private var payGayUrl: String? = null

    private var dealForReservation: DealForReservation? = null

    private fun getUseETicket(): String? {
        useEDiscount = if (dealForReservation?.eTicketDiscount?.dealType != null)
            "true" else "false"
        return useEDiscount
    }

    private fun previousPnrApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call = apiInterface!!.getPreviousPnr(
            authToken!!,
            previousPnrNumber, resId, seatsWithComma, phoneNumber
        )

        previousPnrUrl = call.request().toString()
        Log.d(TAG, "previousPnrCall: previousPnrUrl $previousPnrUrl")

        ApiRepo.callRetrofit(
            call,
            this,
            previousPnrUrl!!,
            this,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )
    }

    private fun dealsForReservationApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call: Call<DealForReservation> = apiInterface!!.dealForReservation(
            schedules.reservationId.toString(),
            couponType,
            deviceId,
            authToken!!,
            isAndroid
        )

        dealsUrl = call.request().toString()
        Log.d(
            TAG,
            "dealsCall: dealsUrl $dealsUrl"
        )

        ApiRepo.callRetrofit(
            call,
            this,
            dealsUrl!!,
            this,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )
    }

    @Throws(UnsupportedEncodingException::class)
    private fun paymentApi(jsonObject: JsonObject) {
        // payment gateway dynamic request with object
        val gson = GsonBuilder()
            .setLenient()
            .create()
        // retro fit GSON formatters
        val retrofit = Retrofit.Builder()
            .baseUrl("http://203.0.113.2:3000/api/")
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
        val map1: java.util.HashMap<String, String> = java.util.HashMap()
        // api call for the request
        val apiService = retrofit.create(ApiInterface::class.java)
        val keys: MutableSet<String> = jsonObject.keySet()

        for (key in keys) { // loop for pass the dynamic data
            Log.d(
                TAG, "keys====> " + key + "  values===> " + jsonObject[key].toString()
                    .replace("\"", "")
            )

            if (jsonObject[key].toString().contains("{")) {
                Log.d(TAG, "keys====> requestBody " + jsonObject[key].asString.trim().toString())
                val value = URLEncoder.encode(jsonObject[key].asString.trim(), "utf-8")
                map1.put(key, value)
                continue
            }
            if (jsonObject[key].toString() == "null") {
                map1.put(key, getString(R.string.empty).replace("\"", ""))
                continue
            }

            map1.put(key, jsonObject[key].toString().trim().replace("\"", ""))

        }
        val call: Call<String> = apiService!!.payment(payGayUrl!!, map1)

        payGayUrl = call.request().toString()
        Log.d(
            TAG,
            "paymentCall: payGayUrl " + payGayUrl + "  " + map1.size
        )

        ApiRepo.callRetrofit(
            call,
            this,
            payGayUrl!!,
            this,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )
    }
}
