package com.pelvemex.mba.tsoperator.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.available_routes.AvailableRoutesModel
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getDateDMYY
import com.pelvemex.mba.tsoperator.util.common.setSchedule
import com.pelvemex.mba.tsoperator.util.common.setScheduleReturn
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible

/**
 * Lists the buses of one search and opens the seat map of the one picked. The onward search comes
 * in the extras; the return leg (SCREEN_IS_ROUND true) runs the stored search the other way round
 * on the stored return date.
 */
class AvailableRoutesActivity : AppCompatActivity(), ApiListener {

    private val TAG: String = AvailableRoutesActivity::class.java.simpleName
    private var isRound = false
    private var source = ""
    private var sourceId = ""
    private var destination = ""
    private var destinationId = ""
    private var journeyDate = ""
    private var deviceId = ""
    private var routes: List<Result> = listOf()

    private lateinit var availableRoutesUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_screen_list)
        init()
        if (isNetworkAvailable(this)) availableRoutesApi() else noNetworkToast(this)
    }

    @SuppressLint("SetTextI18n")
    private fun init() {
        isRound = intent.getBooleanExtra(getString(R.string.SCREEN_IS_ROUND), false)
        if (isRound) {
            source = ModelPreferencesManager.getString("pref dest")!!
            sourceId = ModelPreferencesManager.getString("pref dest id")!!
            destination = ModelPreferencesManager.getString("pref source")!!
            destinationId = ModelPreferencesManager.getString("pref source id")!!
            journeyDate = ModelPreferencesManager.getString("pref return date")!!
        } else {
            source = intent.getStringExtra(getString(R.string.SOURCE)) ?: ""
            destination = intent.getStringExtra(getString(R.string.DESTINATION)) ?: ""
            sourceId = intent.getStringExtra(getString(R.string.SOURCE_ID)) ?: ""
            destinationId = intent.getStringExtra(getString(R.string.DESTINATION_ID)) ?: ""
            journeyDate = intent.getStringExtra(getString(R.string.JOURNEY_DATE)) ?: ""
        }

        findViewById<TextView>(R.id.tvScreenTitle).text = "$source - $destination"
        findViewById<ImageView>(R.id.img_back).setOnClickListener { onBackPressed() }
        val tvListInfo = findViewById<TextView>(R.id.tvListInfo)
        tvListInfo.text = getDateDMYY(journeyDate)
        visible(tvListInfo)
        findViewById<ListView>(R.id.lvItems).setOnItemClickListener { _, _, position, _ ->
            navigateToCoach(routes[position])
        }
    }

    private fun availableRoutesApi() {
        val call = APIClient.getClient()!!.create(ApiInterface::class.java).availableRoutes(
            sourceId, destinationId, journeyDate, AppData.isBimaEnabled.toString(), deviceId
        )
        availableRoutesUrl = call.request().toString()
        ApiRepo.callRetrofit(
            call, this, availableRoutesUrl, this, findViewById<ProgressBar>(R.id.progress_bar), this
        )
    }

    override fun success(url: String, response: Any) {
        val routesResponse = response as AvailableRoutesModel
        routes = routesResponse.result ?: listOf()
        val tvEmpty = findViewById<TextView>(R.id.tvEmpty)
        // The server's message says why no bus is listed.
        if (!routesResponse.message.isNullOrEmpty()) tvEmpty.text = routesResponse.message
        val lvItems = findViewById<ListView>(R.id.lvItems)
        lvItems.emptyView = tvEmpty
        lvItems.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, routes.map {
            "${it.depTime ?: ""} - ${it.arrTime ?: ""}   ${it.busType ?: ""}\n" +
                    "${AppData.currencyType} ${it.fare ?: ""}   ${it.availableSeats ?: 0} seats"
        })
    }

    override fun error(error: String) {
        toast(this, error)
    }

    override fun failure(message: String) {
        toast(this, message)
    }

    /**
     * Keeps the bus for the payment screen and writes what the seat screen reads from the
     * preferences, then opens the seat screen.
     */
    private fun navigateToCoach(route: Result) {
        val resId = route.reservationId?.toString() ?: ""
        if (isRound) {
            setScheduleReturn(route)
            ModelPreferencesManager.putString("pref reservation id return", resId)
        } else {
            setSchedule(route)
            ModelPreferencesManager.putString("pref reservation id", resId)
        }
        ModelPreferencesManager.putString("pref tax status", route.taxStatus ?: "")

        val intent = Intent(this, CoachActivity::class.java)
        intent.putExtra(getString(R.string.SCREEN_IS_ROUND), isRound)
        intent.putExtra(getString(R.string.SOURCE), source)
        intent.putExtra(getString(R.string.DESTINATION), destination)
        intent.putExtra(getString(R.string.SOURCE_ID), sourceId)
        intent.putExtra(getString(R.string.DESTINATION_ID), destinationId)
        intent.putExtra(getString(R.string.JOURNEY_DATE), journeyDate)
        intent.putExtra(getString(R.string.BUS_TYPE), route.busType ?: "")
        intent.putExtra(getString(R.string.DEPARTURE_TIME), route.depTime ?: "")
        intent.putExtra(getString(R.string.RESERVATION_ID), resId)

        // With boarding/dropping fares the seat map is priced for a pair of points from the start:
        // the first of each, which the seat screen lets the user change.
        if (AppData.isAllowBpDpFare) {
            val boarding = route.boardingStages?.firstOrNull()
            val dropping = route.droppingStages?.firstOrNull()
            ModelPreferencesManager.putString("pref boarding id", boarding?.id ?: "")
            ModelPreferencesManager.putString("pref boarding", boarding?.name ?: "")
            ModelPreferencesManager.putString("pref dropping id", dropping?.id ?: "")
            ModelPreferencesManager.putString("pref dropping", dropping?.name ?: "")
            intent.putExtra(getString(R.string.BOARDING_AT), boarding?.id ?: "")
            intent.putExtra(getString(R.string.DROP_OFF), dropping?.id ?: "")
            intent.putExtra(getString(R.string.BOARDING_DETAILS), boarding?.name ?: "")
            intent.putExtra(getString(R.string.DROPPING_DETAILS), dropping?.name ?: "")
        }
        startActivity(intent)
    }
}
