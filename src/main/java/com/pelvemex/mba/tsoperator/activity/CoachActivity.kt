/*
 * Shows the seat map of one coach service and lets the user pick seats before handing the choice
 * to the next booking screen. Each onResume fetches service details through one of three request
 * methods. success() caches the response, builds the legend, stage and price-filter lists, and
 * calls serviceDetailsResponse(), which sorts seats into lower and upper row lists and has
 * coachlistMake() draw each deck as a GridLayout of TextView cells. A cell's view id indexes its
 * deck's list in seatInfoL or seatInfoU, and its tag records deck or booking state; onClick(),
 * seatSelection() and seatFilterColor() rely on both. A price-filter tap redraws both decks from
 * the cached response with no new request.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.GridLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BusPagerAdapter
import com.pelvemex.mba.tsoperator.adapter.ColorLegendsAdapter
import com.pelvemex.mba.tsoperator.adapter.FilterPriceAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.fragments.ActionBottomDialogFragment
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.color_legends.ColorLegends
import com.pelvemex.mba.tsoperator.pojo.filter_price.FilterPriceModel
import com.pelvemex.mba.tsoperator.pojo.service_details.DriverPosition
import com.pelvemex.mba.tsoperator.pojo.service_details.SeatDetail
import com.pelvemex.mba.tsoperator.pojo.service_details.ServiceDetails
import com.pelvemex.mba.tsoperator.pojo.service_details.StageDetail
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pojo.tabs.Tabs
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.*
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_DESTINATION
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_SOURCE
import com.pelvemex.mba.tsoperator.util.extentions.*
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.dialog_legend_colors.*
import kotlinx.android.synthetic.main.layout_coach_details.*
import kotlinx.android.synthetic.main.layout_coach_details.view.*

class CoachActivity : AppCompatActivity(), View.OnClickListener, ApiListener, OnItemClickListener {
    private val TAG: String = CoachActivity::class.java.simpleName
    // Each of these is filled in init() only when the launching intent carries the matching extra,
    // so an absent extra leaves the empty string. resId, sourceId and destinationId are arguments
    // of every service-details request; source, destination and the rest fill the header and are
    // forwarded to the next screens.
    private var resId = ""
    private var deviceId = ""
    private var authToken = ""
    private var sourceId = ""
    private var destinationId = ""
    private var source = ""
    private var destination = ""
    private var busType = ""
    private var departureTime: String = ""
    // Sent as text in each service-details request; nothing in this class changes it, and the
    // round-trip choices made here read AppData.isRoundTrip and isRound instead.
    private var isRoundTrip = "false"
    // Empty until a price chip is tapped in onClick(view, position); it then holds "All" or one
    // fare's text, and coachlistMake() dims every free cell whose fare.toString() differs from it.
    // It survives reloads, so a chosen filter stays applied after the activity resumes.
    private var selectedFilterPrice: String = ""
    // Colour text handed to changeColorCode() whenever a deck tab becomes the selected one, in
    // setColorTheme(), in serviceDetailsResponse() and in the tab branches of onClick().
    private var selectedTabColor:String = ""

    private lateinit var serviceDetailsUrl: String

    // Sum of the selected seats' fares, recomputed by getSelectedSeatNumbers() on each toggle and
    // written to preferences when the Seats button is pressed.
    var totalFare = 0.0

    // These numbers end up as view tags: a free cell is tagged 1 on the lower deck or 3 on the
    // upper deck, a booked one 2 and a blocked one 4. From the tag alone, onClick() can tell
    // whether a tap selects a seat and which deck list holds it.
    var LOWER_STATUS_AVAILABLE: Int = 1
    var UPPER_STATUS_AVAILABLE: Int = 3
    // Reassigned by coachlistMake() to the lower or upper value just before it tags the cells of
    // that deck.
    var STATUS_AVAILABLE: Int = 0
    var STATUS_BOOKED = 2
    var STATUS_SOCIAL_DISTANCING = 4
    // Points at seatInfoL or seatInfoU, whichever the last tapped or filtered cell's tag named; if
    // the tag names neither, it keeps the list from the previous call.
    var seatInfoDetails: ArrayList<SeatDetail> = ArrayList<SeatDetail>()

    // One list per deck where the element at index i is the seat drawn by the cell whose view id
    // is i + 1; coachlistMake() replaces the list on every redraw.
    var seatInfoL: ArrayList<SeatDetail> = ArrayList<SeatDetail>()
    var seatInfoU: ArrayList<SeatDetail> = ArrayList<SeatDetail>()
    var selectedIds = ""

    // Seats chosen so far, in tap order and matched by seat number; cleared on resume and whenever
    // a price filter other than "All" redraws the decks.
    var selectedSeatDetails: ArrayList<SeatDetail> = ArrayList<SeatDetail>()

    // Last successful response; the price filter redraws both decks from it without another
    // request.
    var serviceDetails = ServiceDetails()
    // Colour text parsed by Color.parseColor() when a seat is selected, so
    // serviceDetailsResponse() must set it before any cell can be tapped.
    var selectedSeatColor: String = ""
    var buttonTextColor: Int = 0
    // Read from preferences in getPrefData(); a non-empty returnDate together with
    // AppData.isRoundTrip turns on the round-trip rules in seat selection and navigation.
    private var returnDate: String = ""
    private var taxStatus: String = ""
    // Start from intent extras and are replaced by a picker result in onActivityResult(). On the
    // isAllowBpDpFare path, bpdpServiceDetailsApi() also replaces them with the stored ids.
    private var boardingAt: String = ""
    private var dropOff: String = ""
    // Backs the price chips: "All" first, then each distinct fare from the latest response.
    var filterPriceList: MutableList<FilterPriceModel> = ArrayList()
    // True when this screen picks seats for the return leg; read from the SCREEN_IS_ROUND extra.
    private var isRound = false
    private var isSocialDistancingGuaranteed: Boolean = false
    // Once true, success() no longer rebuilds the information bottom sheet. It is set when the
    // activity resumes with seats already chosen, or when a boarding or dropping picker is opened.
    private var reset: Boolean = false

    // Color Legends bottom sheet
    private lateinit var layoutManagerGrid: GridLayoutManager
    private var colorLegendsList: MutableList<ColorLegends> = ArrayList()
    // Created on the thread that builds the activity, so the delayed dialog dismissal posted to it
    // runs on the UI thread; onDestroy() clears it.
    private val legendHandler = Handler()
    private lateinit var colorLegendsAdapter: ColorLegendsAdapter

    // Filter Price
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private var journeyDate: String? = null
    private lateinit var filterPriceAdapter: FilterPriceAdapter
    // Counters of free cells per deck, zeroed before each rebuild and shown in the tab labels,
    // e.g. "LOWER (12)".
    private var lowerAvailableSeat = 0
    private var upperAvailableSeat = 0

    private var upperAvalibility : Boolean? = false

    // Shared by the pager adapter of the bottom sheet and by the dialog opened from the bottom
    // bar; it stays empty until showBottomDialog() has run once.
    private var tabsList: MutableList<Tabs> = ArrayList()

    // The layout must be set first because init() and setColorTheme() reach views through
    // synthetic layout properties. No request starts here; onResume() follows onCreate() and loads
    // the seat map on first start as well as on every return.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_coach_details)
        init()
        resetBottomMargin(false, mainParentLayout)
        setColorTheme()
    }

    // Starts with white button text, then, if a stored app colour response exists, recolours the
    // total, Done button, lower tab, header, header texts and back arrow with its colours.
    // Color.parseColor() throws on malformed colour text. The catch only logs it, and steps
    // already made before the failure stay applied, so the theme can end up partly changed.
    fun setColorTheme() {
        buttonTextColor = this.resources.getColor(R.color.colorWhite)
        // The selected deck tab keeps the app's primary colour unless a stored theme replaces it.
        selectedTabColor = this.resources.getString(R.color.colorPrimary)
        try {
            val appColorResponse = ModelPreferencesManager.getAppColorResponse()
            if (appColorResponse != null) {

                // Lower Tab
                selectedTabColor = appColorResponse.iconsAndButtonsColor
                // Removes the tab's background drawable before changeColorCode() recolours it, the
                // same step the tab branches of onClick() take.
                lowertab.setBackgroundResource(0)
                changeColorCode(appColorResponse.iconsAndButtonsColor, tvTotalFare, 0, appColorResponse.textTitleColor)
                changeColorCode(appColorResponse.iconsAndButtonsColor, btnDone, 4, appColorResponse.textTitleColor)
                changeColorCode(appColorResponse.iconsAndButtonsColor, lowertab, 1, appColorResponse.textTitleColor)
                changeColorCode(appColorResponse.navBgColor, card_view_header, 6, appColorResponse.textTitleColor)
                changeColorCode(appColorResponse.textFieldPlaceholderColor, tvSourceDest, 0, appColorResponse.textFieldPlaceholderColor)
                changeColorCode(appColorResponse.textFieldPlaceholderColor, tvBusType, 0, appColorResponse.textFieldPlaceholderColor)
                changeColorCode(appColorResponse.textFieldPlaceholderColor, tvDateTime, 0, appColorResponse.textFieldPlaceholderColor)
                img_back.setColorFilter(
                    Color.parseColor(appColorResponse.textFieldPlaceholderColor),
                    PorterDuff.Mode.SRC_IN
                )

                buttonTextColor = Color.parseColor(appColorResponse.textTitleColor)
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }
    }

    override fun onDestroy() {
        // Drops the pending five-second dismissal posted by legendColorsDialog() so it cannot run
        // after the activity is gone.
        legendHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    // On return from a later screen with seats chosen, the choice and fare summary are cleared and
    // reset is set, so the reload below does not rebuild the information sheet. The seat map is
    // then requested again on every resume: isAllowBpDpFare takes priority over isBimaEnabled.
    // Without a network only a toast appears, and the previous map stays on screen.
    override fun onResume() {
        super.onResume()
        try {
            if (selectedSeatDetails.size > 0) {
                selectedSeatDetails.clear()
                tvSelectedSeats.text = "No seat selected"
                tvTotalFare.text = AppData.currencyType + "  0"
                visible(bottom_sheet)
                resetBottomMargin(false, mainParentLayout)
                gone(btnSeats)
                reset = true
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (AppData.isAllowBpDpFare) {
            if (isNetworkAvailable(this)) {
                bpdpServiceDetailsApi()
            } else
                noNetworkToast(this)
        } else if (AppData.isBimaEnabled) {
            if (isNetworkAvailable(this)) {
                bimaServiceDetailsApi()
            } else
                noNetworkToast(this)
        } else if (isNetworkAvailable(this)) {
            serviceDetailsApi()
        } else
            noNetworkToast(this)

        Log.d("val", "0")
    }

    // Fills tabsList with three fixed tabs, binds them to the pager through BusPagerAdapter and
    // gives each tab the adapter's custom view. With isFitToContents off and a half-expanded ratio
    // of 0.5, the sheet can rest at half the parent's height. Selecting or reselecting a tab, or
    // swiping the pager, expands it fully, and the close control collapses it. Only success()
    // calls this, and only while reset is false.
    private fun showBottomDialog() {
        tabsList.clear()
        val boardingTab = Tabs()
        boardingTab.title = "Boarding & Dropping"
        boardingTab.icon = R.drawable.ic_source
        tabsList.add(boardingTab)
        val amenitiesTab = Tabs()
        amenitiesTab.title = "Bus Amenities"
        amenitiesTab.icon = R.drawable.ic_amenities
        tabsList.add(amenitiesTab)
        val policiesTab = Tabs()
        policiesTab.title = "Bus Policies"
        policiesTab.icon = R.drawable.ic_policies
        tabsList.add(policiesTab)

        val viewPagerAdapter = BusPagerAdapter(this, tabsList, supportFragmentManager)

        bottom_sheet.viewpager_bus.adapter = viewPagerAdapter
        bottom_sheet.tabs_bus.setupWithViewPager(bottom_sheet.viewpager_bus)

        (0 until bottom_sheet.tabs_bus.tabCount).forEach {
            // Each tab's custom view is cleared and then replaced with the adapter's view for the
            // same index.
            bottom_sheet.tabs_bus.getTabAt(it)!!.apply {
                customView = null
                customView = viewPagerAdapter.getTabView(it)
            }
        }

        BottomSheetBehavior.from(bottom_sheet).apply {
            isFitToContents = false
            halfExpandedRatio = .5f
            bottom_sheet.close_slider.setOnClickListener {
                state = BottomSheetBehavior.STATE_COLLAPSED
            }
            bottom_sheet.tabs_bus.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    state = BottomSheetBehavior.STATE_EXPANDED
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}

                override fun onTabReselected(tab: TabLayout.Tab?) {
                    state = BottomSheetBehavior.STATE_EXPANDED
                }
            })
            bottom_sheet.viewpager_bus.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    state = BottomSheetBehavior.STATE_EXPANDED
                }
            })
        }.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            // Only the fully expanded and collapsed states change the info message and close
            // control; half-expanded, dragging and settling states leave them as they were.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        bottom_sheet.info_message.visibility = View.VISIBLE
                        bottom_sheet.close_slider.visibility = View.VISIBLE
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        bottom_sheet.info_message.visibility = View.GONE
                        bottom_sheet.close_slider.visibility = View.GONE
                    }
                }
            }
        })
    }

    // Reads the trip data from the intent and fills the header. On the isAllowBpDpFare path it
    // also shows the row of boarding and dropping texts, where tapping either part opens
    // BoardingDroppingPointActivity for a result. getPrefData() and clickListener() come last
    // because both touch views of the layout set in onCreate().
    private fun init() {
        if (intent.hasExtra(getString(R.string.SCREEN_IS_ROUND))) {
            isRound = intent.getBooleanExtra(getString(R.string.SCREEN_IS_ROUND), false)
        }
        if (intent.hasExtra(getString(R.string.SOURCE))) {
            source = intent.getStringExtra(getString(R.string.SOURCE))
        }
        if (intent.hasExtra(getString(R.string.DESTINATION))) {
            destination = intent.getStringExtra(getString(R.string.DESTINATION))
        }
        if (intent.hasExtra(getString(R.string.SOURCE_ID))) {
            sourceId = intent.getStringExtra(getString(R.string.SOURCE_ID))
        }
        if (intent.hasExtra(getString(R.string.DESTINATION_ID))) {
            destinationId = intent.getStringExtra(getString(R.string.DESTINATION_ID))
        }
        if (intent.hasExtra(getString(R.string.JOURNEY_DATE))) {
            journeyDate = intent.getStringExtra(getString(R.string.JOURNEY_DATE))
        }
        if (intent.hasExtra(getString(R.string.BUS_TYPE))) {
            busType = intent.getStringExtra(getString(R.string.BUS_TYPE))
        }
        if (intent.hasExtra(getString(R.string.DEPARTURE_TIME))) {
            departureTime = intent.getStringExtra(getString(R.string.DEPARTURE_TIME))
        }
        if (intent.hasExtra(getString(R.string.RESERVATION_ID))) {
            resId = intent.getStringExtra(getString(R.string.RESERVATION_ID))
        }

        if (intent.hasExtra(getString(R.string.BOARDING_AT))) {
            boardingAt = intent.getStringExtra(getString(R.string.BOARDING_AT))
        }
        if (intent.hasExtra(getString(R.string.DROP_OFF))) {
            dropOff = intent.getStringExtra(getString(R.string.DROP_OFF))
        }

        if (AppData.isAllowBpDpFare) {
            visible(BPDPlayout)
            if (intent.hasExtra(getString(R.string.BOARDING_DETAILS))) {
                tv_source.text = intent.getStringExtra(getString(R.string.BOARDING_DETAILS))
            }
            if (intent.hasExtra(getString(R.string.DROPPING_DETAILS))) {
                tv_destination.text = intent.getStringExtra(getString(R.string.DROPPING_DETAILS))
            }
            // onActivityResult() tells the two pickers apart by the returned city type, not by the
            // request code. Setting reset keeps the reload that follows the return from rebuilding
            // the information sheet.
            destination_layout.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    val intent = Intent(this@CoachActivity, BoardingDroppingPointActivity::class.java)
                    intent.putExtra(getString(R.string.CITY_SELECTION_TYPE), getString(R.string.DESTINATION_SELECTION))
                    startActivityForResult(intent, RESULT_CODE_DESTINATION)
                    reset = true
                }
            })
            source_layout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(this@CoachActivity, BoardingDroppingPointActivity::class.java)
                    intent.putExtra(getString(R.string.CITY_SELECTION_TYPE), getString(R.string.SOURCE_SELECTION))
                    startActivityForResult(intent, RESULT_CODE_SOURCE)
                    reset = true
                }
            })
        } else {
            gone(BPDPlayout)
        }

        tvSourceDest.text = "$source - $destination"
        tvBusType.text = busType
        // getDateDMYY() formats the date only when it is present; with no JOURNEY_DATE extra the
        // line starts with " | " followed by the departure time.
        tvDateTime.text = ("${journeyDate?.let { getDateDMYY(it) } ?: ""} | $departureTime")
        visible(img_info)
        getPrefData()
        clickListener()
        gone(btnSeats)
    }

    // Keeps the stored login's authentication token, when there is one, for the requests. The tax
    // status is shown exactly as stored.
    private fun getPrefData() {
        if (ModelPreferencesManager.getLoginResponse() != null) {
            val loginResponse = ModelPreferencesManager.getLoginResponse()
            if (loginResponse?.body?.customer?.authenticationToken != null) {
                authToken = loginResponse.body?.customer?.authenticationToken!!
            }
        }
        if (ModelPreferencesManager.getString("pref return date") != null) {
            returnDate = ModelPreferencesManager.getString("pref return date")!!
        }
        if (ModelPreferencesManager.getString("pref tax status") != null) {
            taxStatus = ModelPreferencesManager.getString("pref tax status")!!
            tvTaxStatus.text = taxStatus
        }
    }

    // Header, bottom bar, Seats button and deck tabs all go to onClick(View?), which tells them
    // apart by id after ruling out seat tags; seat cells get the same listener in coachlistMake().
    private fun clickListener() {
        img_back.setOnClickListener(this)
        img_info.setOnClickListener(this)
        btnSeats.setOnClickListener(this)
        bottombar.setOnClickListener(this)
        lowertab.setOnClickListener(this)
        uppertab.setOnClickListener(this)

    }

    // The request's toString() is kept as serviceDetailsUrl and passed to ApiRepo.callRetrofit()
    // with the progress bar. This activity is passed as the ApiListener, so success(), error() or
    // failure() receive the outcome.
    private fun serviceDetailsApi() {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call = apiService.serviceDetails(resId, sourceId, destinationId, isRoundTrip, deviceId, authToken)
        serviceDetailsUrl = call.request().toString()
        Log.d(TAG, "serviceDetailsCall: serviceDetailsUrl $serviceDetailsUrl")
        ApiRepo.callRetrofit(call, this, serviceDetailsUrl, this, progress_bar, this)
    }

    // On this path the stored boarding and dropping ids replace boardingAt and dropOff, including
    // a value just set by onActivityResult(), since onResume() runs after that callback. The !!
    // throws if either key has no stored value. Both ids go into the request along with the usual
    // trip arguments.
    private fun bpdpServiceDetailsApi() {
        if (AppData.isAllowBpDpFare) {
            boardingAt = ModelPreferencesManager.getString("pref boarding id")!!
            dropOff = ModelPreferencesManager.getString("pref dropping id")!!
        }
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call = apiService.serviceDetailsBPDP(resId, sourceId, destinationId, isRoundTrip, deviceId, authToken, boardingAt, dropOff)
        serviceDetailsUrl = call.request().toString()
        Log.d(TAG, "serviceDetailsCall: serviceDetailsUrl $serviceDetailsUrl")
        ApiRepo.callRetrofit(call, this, serviceDetailsUrl, this, progress_bar, this)
    }

    // Same flow as serviceDetailsApi() with the serviceDetailsBima request, chosen in onResume()
    // when AppData.isBimaEnabled is set and isAllowBpDpFare is not.
    private fun bimaServiceDetailsApi() {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call = apiService.serviceDetailsBima(resId, sourceId, destinationId, isRoundTrip, deviceId, authToken)
        serviceDetailsUrl = call.request().toString()
        Log.d(TAG, "serviceDetailsCall: serviceDetailsUrl $serviceDetailsUrl")
        ApiRepo.callRetrofit(call, this, serviceDetailsUrl, this, progress_bar, this)
    }

    // A non-empty message only produces a toast, and the previous map and cache stay. Otherwise
    // the counters are zeroed before serviceDetailsResponse() adds to them, and the response is
    // cached for the price filter. The legend, policy, stage and fare lists are then rebuilt.
    // serviceDetailsResponse() runs before the filter chips are rebuilt, using whatever
    // selectedFilterPrice already holds.
    override fun success(url: String, response: Any) {
        val serviceResponse = response as ServiceDetails
        if (!serviceResponse.message.isNullOrEmpty()) {
            toast(this, serviceResponse.message!!)
        } else {
            upperAvailableSeat = 0
            lowerAvailableSeat = 0

            isSocialDistancingGuaranteed = serviceResponse.isSocialDistancingGuaranteed
            serviceDetails = serviceResponse
            serviceDetailsResponse(serviceResponse)

            if (serviceResponse.stageDetails != null) {
                setStageDetails(serviceResponse.stageDetails!!)
            }

            // There are six fixed legend entries, each with a colour resource read as text. A
            // seventh social-distancing entry is added when the service guarantees it, and the
            // list is replaced rather than appended on each load.
            val seatAvailable = ColorLegends()
            seatAvailable.key = "Available"
            seatAvailable.value = this.resources.getString(R.color.colorAvailable)

            val seatSelected = ColorLegends()
            seatSelected.key = "Selected"
            seatSelected.value = this.resources.getString(R.color.colorSelected)

            val seatReserved = ColorLegends()
            seatReserved.key = "Reserved"
            seatReserved.value = this.resources.getString(R.color.colorReserved)

            val ladiesSeatReserved = ColorLegends()
            ladiesSeatReserved.key = "Reserved(L)"
            ladiesSeatReserved.value = this.resources.getString(R.color.colorReservedLadies)

            val gentsSeatAvailable = ColorLegends()
            gentsSeatAvailable.key = "Available(G)"
            gentsSeatAvailable.value = this.resources.getString(R.color.colorAvailableGents)

            val ladiesSeatAvailableLegends = ColorLegends()
            ladiesSeatAvailableLegends.key = "Available(L)"
            ladiesSeatAvailableLegends.value = this.resources.getString(R.color.colorAvailableLadies)

            colorLegendsList = ArrayList()
            colorLegendsList.add(seatAvailable)
            colorLegendsList.add(seatSelected)
            colorLegendsList.add(seatReserved)
            colorLegendsList.add(ladiesSeatReserved)
            colorLegendsList.add(gentsSeatAvailable)
            colorLegendsList.add(ladiesSeatAvailableLegends)

            if (serviceResponse.isSocialDistancingGuaranteed) {
                val socialDistancing = ColorLegends()
                socialDistancing.key = this.resources.getString(R.string.socialDistancingTitle)
                socialDistancing.value = this.resources.getString(R.color.colorSocialDistancing)
                colorLegendsList.add(socialDistancing)
            }

            if (serviceResponse.cancellationPolicies != null) {
                setCancellationPolicies(serviceResponse.cancellationPolicies!!)
            }

            // Stage type 0 goes to the boarding list and 1 to the dropping list; any other type is
            // left out of both.
            if (serviceResponse.stageDetails != null) {
                val boardingList: ArrayList<StageDetail> = ArrayList()
                val droppingList: ArrayList<StageDetail> = ArrayList()
                for (i in 0 until serviceResponse.stageDetails!!.size) {
                    when (serviceResponse.stageDetails!![i].type) {
                        0 -> {
                            boardingList.add(serviceResponse.stageDetails!![i])
                        }
                        1 -> {
                            droppingList.add(serviceResponse.stageDetails!![i])
                        }
                    }
                }
                setBoarding(boardingList)
                setDropping(droppingList)
            }
            if (serviceResponse.allFareDetails != null) {
                val allFareDetails = serviceResponse.allFareDetails!!
                // Identical fares are shown once, after an "All" entry; each load lists its own
                // fares.
                val distinctFareDetails = allFareDetails.distinct()
                filterPriceList.clear()
                val model = FilterPriceModel()
                model.price = "All"
                filterPriceList.add(model)

                // For fares 450, 600 and 450 the chips read "All", then the text of 450 and of 600
                // as toString() gives them. A chip matches a seat only when that text equals the
                // seat's fare.toString().
                for (i in distinctFareDetails) {
                    val model = FilterPriceModel()
                    model.price = i.toString()
                    filterPriceList.add(model)
                }
                setFilterAdapter()
            }
            if (!reset) showBottomDialog()
        }
    }

    // Both failure paths only show the text; the seat map and the response cached by the last
    // success stay as they were.
    override fun error(error: String) {
        toast(this, error)
    }

    override fun failure(message: String) {
        toast(this, message)
    }

    // Leaves the grids untouched when the response has no origin. It needs coachDetails with
    // noOfCols, noOfRows and seatDetails, and every seat with colId, rowId and available set; a
    // null in any of these throws at the !!. Each seat is classified as berth, upper or lower, and
    // gangway, counted if free, and grouped into row lists per deck for coachlistMake().
    // Afterwards the upper tab is preselected when only the upper deck has free seats.
    private fun serviceDetailsResponse(serviceResponse: ServiceDetails?) {
        if (serviceResponse?.origin != null) {
            // totalRows is passed to coachlistMake() as the row count, which adds one more. E.g.
            // noOfRows 10 gives totalRows 13 and a 14-row grid: row 0 holds the driver icon, seat
            // rows shift down by one, and a berth in the last row still has room to span two rows.
            val totalColumns = serviceResponse.coachDetails?.noOfCols!! + 3
            val totalRows = serviceResponse.coachDetails?.noOfRows!! + 3

            val seatDetails = arrayOfNulls<Array<SeatDetail?>>(totalRows)

            for (row in 0 until totalRows) {
                seatDetails[row] = arrayOfNulls(totalColumns)
            }

            var UpperSeatArray = ArrayList<ArrayList<SeatDetail>>()
            var UpperSeat = ArrayList<SeatDetail>()

            var LowerSeatArray = ArrayList<ArrayList<SeatDetail>>()
            var LowerSeat = ArrayList<SeatDetail>()
            var seatNoPreUpper: Int = 1
            var seatNoPreLower: Int = 1

            var maxCols: Int = 0
            var isUpperSeatExist: Boolean = false

            Log.d(TAG + " size", serviceResponse.coachDetails?.seatDetails?.size.toString())
            for (position in 0 until serviceResponse.coachDetails?.seatDetails?.size!!) {

                val availablitity = serviceResponse.coachDetails?.seatDetails?.get(position)?.available
                val seatType = serviceResponse.coachDetails?.seatDetails?.get(position)?.type
                val seatNo = serviceResponse.coachDetails?.seatDetails?.get(position)?.rowId
                // maxCols ends as the largest colId seen; the grid gets maxCols + 1 columns, so
                // every colId from 0 to maxCols has a column.
                val seatNoCol = serviceResponse.coachDetails?.seatDetails?.get(position)?.colId!!
                val seatDetail = serviceResponse.coachDetails?.seatDetails?.get(position)

                /*
                 *  Column maximum count
                 */
                if (maxCols < seatNoCol) {
                    maxCols = seatNoCol
                }
                val lowercaseType = seatType?.toLowerCase()
                // A berth is any lowercased type containing "berth", "ub" or "lb", or containing
                // "window single lower". E.g. "Sleeper LB" becomes a berth with rowSpan 2, while
                // "Seater" stays one row. coachlistMake() reads isBerth to draw a 210-pixel-tall
                // cell spanning two grid rows.
                if (lowercaseType != null && (
                            lowercaseType.contains(
                                        "berth"
                                    ) || lowercaseType.contains(
                                        "ub"
                                    ) || lowercaseType.contains("lb") || lowercaseType.contains("window single lower")
                                )
                ) {
                    seatDetail?.isBerth = true
                    seatDetail?.rowSpan = 2
                } else {
                    seatDetail?.isBerth = false
                    seatDetail?.rowSpan = 1
                }

                seatDetail!!.isReservable = seatDetail.available

                /*
                 * Upper deck: the type mentions "upper", is exactly "ub", or the floor type contains "2"
                 */
                seatDetail?.isUpper = false
                // Checked in order: "upper" anywhere in the type, then the exact type "ub", then a
                // floorType containing "2"; a seat matching none is lower. E.g. "Sleeper UB" is
                // not exactly "ub", so without "upper" in its type it counts as upper only when
                // its floorType contains "2".
                if (lowercaseType != null && lowercaseType.indexOf("upper") != -1) {
                    seatDetail?.isUpper = true
                    upperAvalibility = seatDetail?.isUpper
                    isUpperSeatExist = true
                } else if (lowercaseType == "ub") {
                    seatDetail?.isUpper = true
                    upperAvalibility = seatDetail?.isUpper
                    isUpperSeatExist = true
                } else if (seatDetail?.floorType != null && !seatDetail?.floorType.isNullOrBlank()) {
                    if (seatDetail?.floorType?.contains("2") == true) {
                        seatDetail?.isUpper = true
                        upperAvalibility = seatDetail?.isUpper
                        isUpperSeatExist = true
                    }
                }

                seatDetail?.isLower = !seatDetail?.isUpper!!

                // Gangway cells are drawn as spacers or facility icons, and coachlistMake() gives
                // them no id. A flag already set in the data is kept, and a type containing
                // "Gang", ".GY", "Break" or "Un Reservable Seat", in any case, also sets it.
                seatDetail!!.isGangway = (seatDetail.isGangway == true ||
                        seatType?.contains("Gang", ignoreCase = true) == true || seatType?.contains(".GY", ignoreCase = true) == true || seatType?.contains("Break", ignoreCase = true) == true || seatType?.contains("Un Reservable Seat", ignoreCase = true) == true
                        )

                // isBreak holds only for the exact type "Break". The branch below also takes
                // gangway cells of either deck, so a lower-deck gangway cell joins both row lists
                // and appears in the upper grid too. isUpperSeatExist depends only on real upper
                // seats, so the upper grid is built only when at least one exists.
                seatDetail.isBreak = seatType?.equals("Break", ignoreCase = true) == true

                // UpperSeat array is used for store the upper seat SeatDetail
                if (seatDetail?.isUpper!! == true || seatDetail?.isGangway!! == true) {
                    // Seats with the same rowId as the previous one are grouped into one row list.
                    // The same list object is inserted again at index rowId-1, so a row can appear
                    // several times; each deck is drawn from every row list once (distinct()),
                    // since each cell is positioned by its own rowId and colId.
                    if (seatNo != null && seatNoPreUpper == seatNo) {
                        seatNoPreUpper = seatNo
                        UpperSeat.add(seatDetail)
                        if (seatNo == 0) {
                            UpperSeatArray.add(seatNo, UpperSeat)
                        } else {
                            UpperSeatArray.add(seatNo - 1, UpperSeat)
                        }
                    } else {
                        // Trace for rows 1, 1, 2: the first two seats share row 1, so one list [a,
                        // b] is inserted at index 0 twice. Seat c in row 2 takes this branch,
                        // inserts that same list again at index 1, then starts a new list [c].
                        // add(index) throws unless rowId - 1 is at most the current size; rows in
                        // ascending order satisfy this, since every seat adds one entry. A null
                        // rowId throws at the !!.
                        seatNoPreUpper =
                            seatNo!!
                        if (seatNo == 0) {
                            UpperSeatArray.add(seatNo, UpperSeat)
                        } else {
                            UpperSeatArray.add(seatNo - 1, UpperSeat)
                        }
                        UpperSeat = ArrayList()
                        UpperSeat.add(seatDetail)
                    }
                    if (availablitity!!) {
                        upperAvailableSeat++
                    }
                    Log.d(TAG + " isUpper ", true.toString())
                }

                // LowerSeat array is used for store the lower seat SeatDetail
                if (seatDetail?.isLower == true) {
                    if (seatNo != null && seatNoPreLower == seatNo) {
                        seatNoPreLower = seatNo
                        LowerSeat.add(seatDetail)
                        if (seatNo == 0) {
                            LowerSeatArray.add(seatNo, LowerSeat)
                        } else {
                            LowerSeatArray.add(seatNo - 1, LowerSeat)
                        }
                    } else {
                        seatNoPreLower =
                            seatNo!!
                        if (seatNo == 0) {
                            LowerSeatArray.add(seatNo, LowerSeat)
                        } else {
                            LowerSeatArray.add(seatNo - 1, LowerSeat)
                        }
                        LowerSeat = ArrayList<SeatDetail>()
                        LowerSeat.add(seatDetail)
                    }
                    // Once the lower deck reaches rowId noOfRows - 1, the open list is appended,
                    // so the final row is kept even when no later seat inserts it. contains()
                    // compares list contents, so an equal list already present is not added twice.
                    // E.g. with noOfRows 10, any lower seat with rowId 9 triggers the check.
                    if (serviceResponse.coachDetails?.noOfRows!!.minus(1) == seatNoPreLower && !LowerSeatArray.contains(LowerSeat)) {
                        LowerSeatArray.add(LowerSeat)
                    }
                    if (availablitity!!) {
                        lowerAvailableSeat++
                    }
                }
            }
            //   list of seat returns seatInfoL
            coachlistMake(layoutSeatlower, ArrayList(LowerSeatArray.distinct()), true, maxCols + 1, totalRows, serviceResponse)
            // The lower grid is always rebuilt; the upper grid and the tab strip exist only when
            // an upper seat was found, otherwise the tabs stay hidden.
            if (isUpperSeatExist == true) {
                coachlistMake(layoutSeatUpper, ArrayList(UpperSeatArray.distinct()), false, maxCols + 1, totalRows, serviceResponse)
                loweruppertab.visibility = View.VISIBLE
            } else {
                loweruppertab.visibility = View.GONE
            }
            for (ii in 0 until UpperSeatArray.size) {
                for (jj in 0 until UpperSeatArray[ii]!!.size) {
                    Log.d("Seat Number ", ": " + UpperSeatArray[ii]!![jj]?.number)
                }
            }

            // When the lower deck has no free seat and the upper deck has some, the upper tab is
            // styled and shown exactly as a tap on it would in onClick(). In every other case the
            // visible deck is left as it was.
            if (lowerAvailableSeat == 0 && upperAvailableSeat > 0) {
                uppertab.setBackgroundResource(0)
                changeColorCode(
                    selectedTabColor,
                    uppertab,
                    1,
                    selectedTabColor
                )
                uppertab.setTextColor(buttonTextColor)
                lowertab.setBackgroundColor(resources.getColor(R.color.colorDimShadow5))
                lowertab.backgroundTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.colorDimShadow5))
                lowertab.setTextColor(resources.getColor(R.color.colorDimShadow6))
                layoutSeatUpper.visibility = View.VISIBLE
                layoutSeatlower.visibility = View.GONE
            }
        }
        // The legend's "Selected" value is read and then replaced, so selected cells use the
        // colorSelected resource text, which seatNumberAddRemove() passes to Color.parseColor().
        selectedSeatColor =
            serviceResponse?.legendDetails?.getValue("Selected").toString()
        selectedSeatColor = this.resources.getString(R.color.colorSelected)
    }

    // Returns where coachlistMake() places the driver icon. If a cell's number contains "DR_IMG",
    // that cell's position comes back with isDriverExistInSeat true, and the driver is drawn among
    // the cells instead. Otherwise the row is 0. With "left" in coachDetails.driverPosition, in
    // any case, the column is the largest colId of a non-gangway cell; in every other case it is
    // the first such cell's colId. E.g. non-gangway colIds 1, 2 and 4 give column 4 for "Left" and
    // 1 otherwise. Every cell needs a non-null number.
    fun getDriverPosition(seatDetails: ArrayList<ArrayList<SeatDetail>>, serviceResponse: ServiceDetails): DriverPosition {
        val driverPosition: DriverPosition = DriverPosition()
        var col = 0

        for (i in 0 until seatDetails.size) {
            val seatRow = seatDetails[i]
            for (j in 0 until seatRow.size) {
                val seat = seatRow[j]
                val isAisle = seat?.isGangway
                val colId = seatRow[j].colId ?: -1
                if (seat?.number?.contains("DR_IMG")!!) {
                    driverPosition.col = seatRow[j]?.colId
                    driverPosition.row = seatRow[j]?.rowId ?: -1
                    driverPosition.isDriverExistInSeat = true
                    return driverPosition
                }

                // Driver Position position must be left or right
                if (serviceResponse.coachDetails?.driverPosition != null && serviceResponse.coachDetails?.driverPosition?.toLowerCase()
                        ?.contains("left")!!
                ) {
                    //    find the last index value for safety
                    if (col < colId && isAisle == false) {
                        col = colId
                        driverPosition.col = (col)
                        driverPosition.row = (0)
                        driverPosition.isDriverExistInSeat = false
                    }
                } else if (col == 0 && isAisle == false) {
                    col = colId
                    driverPosition.col = (col)
                    driverPosition.row = (0)
                    driverPosition.isDriverExistInSeat = false
                }
            }
        }
        return driverPosition
    }

    // Replaces the content of layout with a new GridLayout holding one cell per entry of
    // listArray. It switches STATUS_AVAILABLE to this deck's tag and places the driver icon unless
    // a cell stands for the driver. Each cell is then sized and positioned by its own colId and
    // rowId; list order affects only ids and child order. Non-gangway cells get ids 1, 2, 3 in
    // drawing order, so ids repeat across decks and only the tag tells them apart.
    fun coachlistMake(layout: ViewGroup, listArray: ArrayList<ArrayList<SeatDetail>>, isLower: Boolean, noOfCol: Int, noOfRow: Int, fullServiceResponse: ServiceDetails) {

        layout.removeAllViews()
        layout.removeAllViewsInLayout()

        var index = 0

        val seatInfo = ArrayList<SeatDetail>()
        // This build's list from the start, so the price filter reads the cell's own fare.
        if (isLower) seatInfoL = seatInfo else seatInfoU = seatInfo
        // The grid gets noOfCol columns and noOfRow + 1 rows; seat rows are placed at rowId + 1,
        // which leaves row 0 for the driver icon.
        val gl = GridLayout(this.getApplicationContext())
        gl.setAlignmentMode(GridLayout.ALIGN_BOUNDS)
        gl.columnCount = noOfCol
        gl.rowCount = noOfRow + 1

        if (isLower) {
            STATUS_AVAILABLE = LOWER_STATUS_AVAILABLE
        } else {
            STATUS_AVAILABLE = UPPER_STATUS_AVAILABLE
        }

        val driverPos = getDriverPosition(listArray,fullServiceResponse)

        // A 100 by 100 driver icon goes into row 0 at column driverPos.col, inserted as the first
        // child.
        if (!driverPos.isDriverExistInSeat) {
            var driverNumVw = TextView(this)
            driverNumVw.setBackgroundResource(R.drawable.ic_driver)
            gl.addView(driverNumVw, 0)
            val lp = GridLayout.LayoutParams()
            lp.setGravity(Gravity.CENTER)
            lp.width = 100
            lp.height = 100
            lp.columnSpec = GridLayout.spec(driverPos.col ?: -1)
            lp.rowSpec = GridLayout.spec(driverPos.row)
            driverNumVw!!.setLayoutParams(lp)
        }

        for (kk in 0 until listArray.size) {

            for (jj in 0 until listArray[kk]!!.size) {
                val availablitity = listArray[kk]!![jj]?.available
                val isLadiesSeat = listArray[kk]!![jj]?.isLadiesSeat
                val isGentsSeat = listArray[kk]!![jj]?.isGentsSeat
                val seatNumber = listArray[kk]!![jj]?.number
                val isIsle = listArray[kk]!![jj]?.isGangway
                val isHorizontal = listArray[kk]!![jj]?.isHorizontal
                val isBerth = listArray[kk]!![jj]?.isBerth
                // isSocialDistancing must be non-null for every cell or the !! throws; rowId and
                // colId fall back to -1 when absent.
                val isSocialDistanceSeat = listArray[kk]!![jj]?.isSocialDistancing!!
                var rowId = listArray[kk]!![jj].rowId ?: -1
                val colId = listArray[kk]!![jj].colId ?: -1

                val seatAL = TextView(this)
                seatAL.setPadding(10, 10, 10, 10)
                seatAL.gravity = Gravity.CENTER
                seatAL.textSize = 10f
                if (isIsle == false) {
                    seatAL.text = (seatNumber)

                    // is used for click listener event change for lower and upper
                    seatAL.id = (++index)
                    // index was incremented first, so the seat lands at id - 1, keeping
                    // seatInfo[v.id - 1] equal to the tapped cell's seat as seatSelection()
                    // expects.
                    seatInfo.add(index - 1, listArray[kk]!![jj]!!)
                    run<Unit> {
                        if (availablitity == true) {
                            seatAL.setTextColor(Color.BLACK)
                            if (isHorizontal == true) {
                                seatAL.setBackgroundResource(R.drawable.ic_horizontal_seat)
                            } else if (isBerth == true) {
                                seatAL.setBackgroundResource(R.drawable.ic_seat)
                            } else {
                                seatAL.setBackgroundResource(R.drawable.ic_normal_seat)
                            }
                            // Colour precedence for a free seat: a social-distancing seat on a
                            // service that guarantees distancing shows "X" and tag 4. Ladies and
                            // gents seats get their colour and the deck tag. Any other seat keeps
                            // its seat drawable and the deck tag. A colour set with
                            // setBackgroundColor replaces the drawable set just before.
                            if (isSocialDistancingGuaranteed && isSocialDistanceSeat) {
                                seatAL.setBackgroundColor(this@CoachActivity.resources.getColor(R.color.colorSocialDistancing))
                                seatAL.text = "X"
                                seatAL.tag = STATUS_SOCIAL_DISTANCING
                            } else if (isLadiesSeat == true) {
                                seatAL.setBackgroundColor(this@CoachActivity.resources.getColor(R.color.colorAvailableLadies))
                                seatAL.tag = STATUS_AVAILABLE
                            } else if (isGentsSeat == true) {
                                seatAL.setBackgroundColor(this@CoachActivity.resources.getColor(R.color.colorAvailableGents))
                                seatAL.tag = STATUS_AVAILABLE
                            } else {
                                if (listArray[kk]!![jj]?.backgroundColor != null) {
                                    seatAL.setBackgroundColor(this@CoachActivity.resources.getColor(R.color.colorAvailable))
                                }
                                if (isHorizontal == true) {
                                    seatAL.setBackgroundResource(R.drawable.ic_horizontal_seat)
                                } else if (isBerth == true) {
                                    seatAL.setBackgroundResource(R.drawable.ic_seat)
                                } else {
                                    seatAL.setBackgroundResource(R.drawable.ic_normal_seat)
                                }
                                seatAL.tag = STATUS_AVAILABLE
                            }
                            // This runs for every free cell while a specific fare is chosen. It
                            // empties any selection made before the redraw, resets the summary to
                            // "No seat selected" and hides the Seats button.
                            if (selectedFilterPrice.isNotEmpty()) {
                                if (selectedFilterPrice != "All") {
                                    // Passes the seat's index in this deck's seat list.
                                    seatFilterColor(seatAL, index - 1, selectedFilterPrice, isHorizontal, isBerth)
                                    selectedSeatDetails.clear()
                                    tvSelectedSeats.text = "No seat selected"
                                    tvTotalFare.text = AppData.currencyType + "  0"
                                    visible(bottom_sheet)
                                    resetBottomMargin(false, mainParentLayout)
                                    gone(btnSeats)
                                }
                            }
                        } else {
                            // A null isHorizontal or isBerth counts as false, so the booked seat
                            // still gets its booked coloring and tag.
                            try {
                                if (isHorizontal == true) {
                                   seatAL.setBackgroundResource(R.drawable.ic_horizontal_seat)
                                } else if(isBerth == true) {
                                   seatAL.setBackgroundResource(R.drawable.ic_seat)
                                } else {
                                   seatAL.setBackgroundResource(R.drawable.ic_normal_seat)
                                }
                                // Booked cells get tag 2, or tag 4 with "X" when they are
                                // social-distancing seats on a guaranteeing service. Their ladies
                                // or plain reserved colour replaces the drawable chosen above, and
                                // any exception while styling is swallowed, leaving the cell as
                                // far as it got.
                                if (isSocialDistancingGuaranteed && isSocialDistanceSeat) {
                                    seatAL.setTextColor(Color.BLACK)
                                    seatAL.setBackgroundColor(this@CoachActivity.resources.getColor(R.color.colorSocialDistancing))
                                    seatAL.text = "X"
                                    seatAL.tag = STATUS_SOCIAL_DISTANCING
                                } else if(isLadiesSeat == true){
                                       seatAL.setTextColor(Color.BLACK)
                                       seatAL.setBackgroundColor(this@CoachActivity.resources.getColor(R.color.colorReservedLadies))
                                       seatAL.tag = STATUS_BOOKED
                                } else {
                                       seatAL.setTextColor(Color.BLACK)
                                       seatAL.setBackgroundColor(this@CoachActivity.resources.getColor(R.color.colorReserved))
                                       seatAL.tag = STATUS_BOOKED
                                }
                            } catch (e: Exception) {
                                e.message
                            }
                        }
                    }

                } else {
                    // Gangway cells show no text; the number only selects an icon. DR_IMG gives
                    // the driver, TV_IMG television, PA_IMG restaurant, WR_IMG wash room, SM_IMG
                    // smoking area and ST_IMG stair, and anything else stays blank. These cells
                    // get no id or tag, so a tap on them matches no branch of onClick(). The
                    // number must be non-null.
                    seatAL.setTextColor(Color.WHITE)
                    if (seatNumber!!.contains("DR_IMG")) {
                        seatAL.setBackgroundResource(R.drawable.ic_driver)
                    } else if (seatNumber.contains("TV_IMG")) {
                        seatAL.setBackgroundResource(R.drawable.television)
                    } else if (seatNumber.contains("PA_IMG")) {
                        seatAL.setBackgroundResource(R.drawable.restaurant)
                    } else if (seatNumber.contains("WR_IMG")) {
                        seatAL.setBackgroundResource(R.drawable.wash_room)
                    } else if (seatNumber.contains("SM_IMG")) {
                        seatAL.setBackgroundResource(R.drawable.smoking_area)
                    } else if (seatNumber.contains("ST_IMG")) {
                        seatAL.setBackgroundResource(R.drawable.stair)
                    }
                }
                // The child index only orders children; each cell's place in the grid comes from
                // the layout params set below.
                gl.addView(seatAL, kk)
                // Seat position and size in the grid
                val lp = GridLayout.LayoutParams()
                // Sizes are pixels with a 5-pixel margin on every side. A seat is 100 by 100, and
                // a berth is 210 tall to cover two rows (100 + 5 + 5 + 100). A horizontal seat is
                // 210 wide over two columns and always 100 tall, even as a berth. A gangway cell,
                // including one whose isGangway is null, is 65 wide.
                if (isBerth == true) {
                    lp.height = 210
                } else {
                    lp.height = 100
                }
                if (isHorizontal == true) {
                    lp.width = 210
                    lp.height = 100
                } else if (isIsle != false) {
                    lp.width = 65
                } else {
                    lp.width = 100
                }
                lp.rightMargin = 5
                lp.topMargin = 5
                lp.leftMargin = 5
                lp.bottomMargin = 5
                lp.setGravity(Gravity.CENTER)
                if (isHorizontal == true) {
                    lp.columnSpec = GridLayout.spec(colId, 2)
                } else {
                    lp.columnSpec = GridLayout.spec(colId)
                }
                // E.g. with rowId 3 a berth covers grid rows 4 and 5, while any other cell sits in
                // grid row 4.
                if (isBerth == true) {
                    lp.rowSpec = GridLayout.spec(rowId + 1, 2)
                } else {
                    rowId += 1
                    lp.rowSpec = GridLayout.spec(rowId)
                }
                seatAL!!.setLayoutParams(lp)
                seatAL.setOnClickListener(this)

            }//inner Loop for
        }
        // The lists were already assigned at the start; here the deck's tab label gets its
        // free-seat count, e.g. "UPPER (6)".
        if (isLower) {
            seatInfoL = seatInfo
            lowertab.text = ("LOWER (" + lowerAvailableSeat + ")")
        } else {
            seatInfoU = seatInfo
            uppertab.text = ("UPPER (" + upperAvailableSeat + ")")
        }

        layout.addView(gl)
        layout.setBackgroundResource(R.drawable.available_border)
        visible(seatlayout)
    }

    // Splits on commas and compares each part exactly, so "1,2,12" contains "2", while "1, 2" does
    // not, because that part is " 2".
    fun isSeatNumberExists(totalSeat: String, selectedSeat: String): Boolean {
        var isExists = false
        val seats = totalSeat.split(",")
        for (seat in seats) {
            if (seat == selectedSeat) {
                isExists = true
                break
            }
        }
        Log.d(TAG, "seats count => " + seats.size)
        Log.d(TAG, "seats found => " + isExists)
        return isExists
    }

    // Removes every part equal to selectedSeat and rejoins the rest with commas; e.g.
    // "A1,A2,A2,B1" without "A2" gives "A1,B1".
    fun SeatNumbersReturn(totalSeat: String, selectedSeat: String): String {
        Log.d(TAG, "seats totalSeat => " + totalSeat)
        val seats = totalSeat.split(",")
        val remainingSeats = ArrayList<String>()
        for (seat in seats) {
            if (seat != selectedSeat) {
                remainingSeats.add(seat)
            }
        }
        return remainingSeats.joinToString(",")
    }


    //    toggle seat number

    fun seatNumberAddRemove(currentseat: SeatDetail, view: View) {

        // Toggles one seat by its number, and the first seat of an empty selection is always
        // added. Otherwise an exact, case-sensitive number match removes the seat and restores its
        // drawable, plus the ladies or gents colour when flagged. With no match the seat is added,
        // unless the return-leg limit is reached. Every path ends in getSelectedSeatNumbers(),
        // which refreshes the summary.
        var isReturn = false

        Log.d(TAG, "selectedSeatDetails==> " + selectedSeatDetails.size)
        if (selectedSeatDetails.size > 0) {

            //    Seat already selected checking
            var selectedIndex = -1

            // The loop keeps the last matching index; numbers stay unique in the list because a
            // matching tap removes instead of adding.
            for (i in 0 until selectedSeatDetails.size) {
                val seatNumber = selectedSeatDetails[i]?.number
                if (currentseat.number.equals(seatNumber, ignoreCase = false)) {
                    selectedIndex = i
                }
            }

            // seat not selected yet
            if (selectedIndex == -1) {
                try {
                    val onwardSeats = getSelectedSeats()
                    // On the return leg the count may not exceed the onward one. With 2 onward
                    // seats from getSelectedSeats() and 2 already chosen here, a third tap is
                    // refused. If reading the onward seats throws, isReturn stays false and the
                    // seat is added.
                    isReturn = (AppData.isRoundTrip && returnDate.length > 0 && isRound && selectedSeatDetails.size == onwardSeats.size)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (isReturn) {
                    toast(
                        this,
                        "Return journey seats cannot be more than onward journey seats"
                    )
                } else {
                    selectedSeatDetails.add(currentseat!!)
                    view.setBackgroundColor(Color.parseColor(selectedSeatColor))
                }
            } else {
                selectedSeatDetails.removeAt(selectedIndex)
                if (currentseat!!.isHorizontal != null && currentseat!!.isHorizontal!!) {
                    view.setBackgroundResource(R.drawable.ic_horizontal_seat)
                } else {
                    if (currentseat!!.isBerth != null) {
                        if (currentseat!!.isBerth!!) {
                            view.setBackgroundResource(R.drawable.ic_seat)
                        } else {
                            view.setBackgroundResource(R.drawable.ic_normal_seat)
                        }
                    } else {
                        view.setBackgroundResource(R.drawable.ic_normal_seat)
                    }
                }
                // Clears any colour filter left on the background. The ladies branch below returns
                // early but still refreshes the summary first.
                view.background.colorFilter = null
                if (currentseat.isLadiesSeat != null) {
                    if (currentseat.isLadiesSeat!!) {
                        view.setBackgroundColor(this.resources.getColor(R.color.colorAvailableLadies))
                        getSelectedSeatNumbers()
                        return
                    }
                }
                if (currentseat.isGentsSeat != null) {
                    if (currentseat.isGentsSeat!!) {
                        view.setBackgroundColor(this.resources.getColor(R.color.colorAvailableGents))
                    }
                }


            }
        } else {
            //            seat click
            selectedSeatDetails.add(currentseat!!)
            view.setBackgroundColor(Color.parseColor(selectedSeatColor))
        }
        getSelectedSeatNumbers()
    }

    // Rebuilds the summary from selectedSeatDetails: numbers are joined by commas, and each fare
    // is added as a double after toString(). E.g. A1 at 450.0 and A2 at 500.0 show "Seats: A1,A2"
    // with a total of 950.0, and "A1,A2" is stored under "pref seats with comma". An empty
    // selection resets the texts, shows the information sheet again and hides the Seats button.
    fun getSelectedSeatNumbers() {
        var seatNumbers = ""
        if (selectedSeatDetails.size > 0) {
            var totalFareNew: Double = 0.0
            for (i in 0 until selectedSeatDetails.size) {
                val seatNumber = selectedSeatDetails[i]?.number
                val seatFare = selectedSeatDetails[i]?.fare.toString()
                Log.d(TAG, "Selected Seat $seatNumber")
                if (i == 0) {
                    seatNumbers = seatNumber + ""
                } else {
                    seatNumbers += ",$seatNumber"
                }
                totalFareNew += seatFare.toDouble()
            }
            totalFare = totalFareNew

            tvSelectedSeats.text = "Seats: $seatNumbers"
            tvTotalFare.text = AppData.currencyType + "  $totalFareNew"

            ModelPreferencesManager.putString("pref seats with comma", seatNumbers)
        } else {
            tvSelectedSeats.text = "No seat selected"
            tvTotalFare.text = AppData.currencyType + " 0"
            visible(bottom_sheet)
            resetBottomMargin(false, mainParentLayout)
            gone(btnSeats)
        }
    }

    // The cell's tag picks the deck list and its id gives the index, e.g. the fifth numbered cell
    // of the upper deck has id 5 and maps to seatInfoU[4]. Any exception, such as an index outside
    // the list, is only logged.
    fun seatSelection(context: Context, v: View) {
        try {
            if (v?.tag == LOWER_STATUS_AVAILABLE) {
                seatInfoDetails = seatInfoL!!
            } else if (v?.tag == UPPER_STATUS_AVAILABLE) {
                seatInfoDetails = seatInfoU!!
            }
            val currentseat = seatInfoDetails[(v.id - 1)]
            seatNumberAddRemove(currentseat, v)
        } catch (e: Exception) {
            Log.d(TAG, e.message)
        }
    }

    // position is the index just filled in the current build's list, the same list that seatInfoL
    // or seatInfoU already holds. A matching fare keeps the cell enabled with its seat drawable.
    // Any other fare gets the drawable at half opacity and is disabled, so taps on it no longer
    // reach onClick(). Either way the drawable replaces a ladies or gents colour set earlier.
    private fun seatFilterColor(view: TextView,
                                position: Int,selectedFilterPrice: String, isHorizontal: Boolean?, isBerth: Boolean?) {
        if (view.tag == LOWER_STATUS_AVAILABLE) {
            seatInfoDetails = seatInfoL!!
        } else if (view.tag == UPPER_STATUS_AVAILABLE) {
            seatInfoDetails = seatInfoU!!
        }
        Log.d(
            TAG, " selectedFilterPrice " + selectedFilterPrice + " seatInfoDetails " + seatInfoDetails[position].fare
                .toString() + " seatNumber " + seatInfoDetails[position].number
        )
        if (selectedFilterPrice == seatInfoDetails[position].fare.toString()) {
            if (isHorizontal == true) {
                view.setBackgroundResource(R.drawable.ic_horizontal_seat)
            }else{
                if (isBerth == true) {
                    view.setBackgroundResource(R.drawable.ic_seat)
                } else {
                    view.setBackgroundResource(R.drawable.ic_normal_seat)
                }
            }
                view.isEnabled = true
        } else {
            if (isHorizontal == true) {
                view.setBackgroundResource(R.drawable.ic_horizontal_seat)
            }else{
                if (isBerth == true) {
                    view.setBackgroundResource(R.drawable.ic_seat)
                } else {
                    view.setBackgroundResource(R.drawable.ic_normal_seat)
                }
            }

            view.alpha = .5f
            view.isEnabled = false
        }
    }

    // Tags are checked before ids. A free cell hides the information sheet, shows the Seats button
    // and toggles the seat, while booked and blocked cells only explain themselves with a toast.
    // The remaining branches match views by id.
    override fun onClick(v: View?) {
        if (v?.tag == UPPER_STATUS_AVAILABLE || v?.tag == LOWER_STATUS_AVAILABLE) {
            gone(bottom_sheet)
            resetBottomMargin(true, mainParentLayout)
            visible(btnSeats)
            seatSelection(this, v!!)
        } else if (v?.tag == STATUS_BOOKED) {
            toast(this, "This seat is booked.")
        } else if (v?.tag == STATUS_SOCIAL_DISTANCING) {
            toast(
                this,
                "To maintain social distance inside the bus this seat is blocked from booking."
            )
        } else if (v?.id == R.id.img_back) {
            onBackPressed()

        } else if (v?.id == R.id.img_info) {
            legendColorsDialog()
        } else if (v?.id == R.id.bottombar) {
            val actionBottomDialogFragment = ActionBottomDialogFragment(tabsList)
            actionBottomDialogFragment.show(supportFragmentManager, "ActionBottomDialog")
        } else if (v?.id == R.id.btnSeats) {
            // More than 10 seats are refused. On the return leg the total and seats are stored
            // first, and the count must then equal the onward count; e.g. 3 onward seats need
            // exactly 3 here. The onward leg and one-way trips store the total and seats and move
            // on without a count check.
            if (selectedSeatDetails.size > 10) {
                toast(this, "You can't select more than 10 seats")
            } else if (AppData.isRoundTrip && returnDate.length > 0) {
                if (isRound) {
                    ModelPreferencesManager.putString("pref total fare return", totalFare.toString())
                    setSelectedSeatsReturn(selectedSeatDetails)
                    val onwardSeats = getSelectedSeats()
                    if (selectedSeatDetails.size > onwardSeats.size) {
                        toast(
                            this,
                            "Return journey seats cannot be more than onward journey seats"
                        )
                    } else if(selectedSeatDetails.size < onwardSeats.size){
                        toast(
                            this,
                            "Return journey seats cannot be less than onward journey seats"
                        )
                    } else {
                        navigateBoardingDroppingActivity()
                    }
                } else {
                    ModelPreferencesManager.putString("pref total fare", totalFare.toString())
                    setSelectedSeats(selectedSeatDetails)
                    navigateBoardingDroppingActivity()
                }
            } else {
                ModelPreferencesManager.putString("pref total fare", totalFare.toString())
                setSelectedSeats(selectedSeatDetails)
                navigateBoardingDroppingActivity()
            }
        } else if (v?.id == R.id.lowertab) {
            Log.d(TAG,"selectedTabColor lower " + selectedTabColor)
            // Same styling as the upper tab branch below and the preselection in
            // serviceDetailsResponse(). The chosen tab gets selectedTabColor and buttonTextColor,
            // the other a dimmed background, tint and text, and only the chosen deck's grid stays
            // visible.
            lowertab.setBackgroundResource(0)
            changeColorCode(
                selectedTabColor,
                lowertab,
                1,
                selectedTabColor
            )
            lowertab.setTextColor(buttonTextColor)
            uppertab.setBackgroundColor(resources.getColor(R.color.colorDimShadow5))
            uppertab.backgroundTintList =
                ColorStateList.valueOf(resources.getColor(R.color.colorDimShadow5))
            uppertab.setTextColor(resources.getColor(R.color.colorDimShadow6))
            layoutSeatlower.visibility = View.VISIBLE
            layoutSeatUpper.visibility = View.GONE

        } else if (v?.id == R.id.uppertab) {
            Log.d(TAG,"selectedTabColor upper " + selectedTabColor)
            uppertab.setBackgroundResource(0)
            changeColorCode(
                selectedTabColor,
                uppertab,
                1,
                selectedTabColor
            )
            uppertab.setTextColor(buttonTextColor)
            lowertab.setBackgroundColor(resources.getColor(R.color.colorDimShadow5))
            lowertab.backgroundTintList =
                ColorStateList.valueOf(resources.getColor(R.color.colorDimShadow5))
            lowertab.setTextColor(resources.getColor(R.color.colorDimShadow6))
            layoutSeatUpper.visibility = View.VISIBLE
            layoutSeatlower.visibility = View.GONE
        }
    }

    // Without a selection it only shows a toast. On the isAllowBpDpFare path both point texts must
    // be non-empty, and the points are read from preferences with !!, which throws if a key was
    // never stored. A return leg stores return points and opens TravellersActivity. An onward leg
    // of a round trip stores onward points, the journey date and a TRUE return type, then opens
    // AvailableRoutesActivity with SCREEN_IS_ROUND to choose the return service. Without the flag,
    // BoardingDroppingActivity receives all trip extras.
    private fun navigateBoardingDroppingActivity() {
        if (selectedSeatDetails.isNotEmpty()) {
            if (AppData.isAllowBpDpFare) {
                if (tv_source.text.isEmpty()) {
                    toast(this, "Please select boarding point")
                    return
                }
                if (tv_destination.text.isEmpty()) {
                    toast(this, "Please select dropping point")
                    return
                }

                if (AppData.isRoundTrip && returnDate.isNotEmpty()) {

                    val stageOnward = Stage()
                    stageOnward.id = ModelPreferencesManager.getString("pref boarding id")!!
                    stageOnward.name = ModelPreferencesManager.getString("pref boarding")!!

                    val stageOnwardDest = Stage()
                    stageOnwardDest.id = ModelPreferencesManager.getString("pref dropping id")!!
                    stageOnwardDest.name = ModelPreferencesManager.getString("pref dropping")!!

                    if (isRound) {
                        setBoardingPointReturn(stageOnward)
                        setDroppingPointReturn(stageOnwardDest)

                        val intent = Intent(this, TravellersActivity::class.java)
                        intent.putExtra(getString(R.string.SOURCE), source)
                        intent.putExtra(getString(R.string.DESTINATION), destination)
                        startActivity(intent)
                    } else {
                        setBoardingPoint(stageOnward)
                        setDroppingPoint(stageOnwardDest)

                        ModelPreferencesManager.putString("pref journey date day", journeyDate)
                        ModelPreferencesManager.putString("pref is return type", getString(R.string.TRUE))
                        val intent = Intent(this, AvailableRoutesActivity::class.java)
                        intent.putExtra(getString(R.string.SCREEN_IS_ROUND), true)
                        startActivity(intent)
                    }

                } else {
                    // The stage objects are built from the stored ids before those same keys are
                    // overwritten with boardingAt and dropOff further down.
                    val stage = Stage()
                    stage.id = ModelPreferencesManager.getString("pref boarding id")!!
                    stage.name = ModelPreferencesManager.getString("pref boarding")!!
                    setBoardingPoint(stage)

                    val stageDest = Stage()
                    stageDest.id = ModelPreferencesManager.getString("pref dropping id")!!
                    stageDest.name = ModelPreferencesManager.getString("pref dropping")!!
                    setDroppingPoint(stageDest)

                    ModelPreferencesManager.putString("pref source id", sourceId)
                    ModelPreferencesManager.putString("pref dest id", destinationId)

                    ModelPreferencesManager.putString("pref boarding id", boardingAt)
                    ModelPreferencesManager.putString("pref dropping id", dropOff)

                    ModelPreferencesManager.putString("pref journey date day", journeyDate)

                    ModelPreferencesManager.putString("pref is return type", getString(R.string.FALSE))

                    val intent = Intent(this, TravellersActivity::class.java)
                    intent.putExtra(getString(R.string.SOURCE), source)
                    intent.putExtra(getString(R.string.DESTINATION), destination)
                    startActivity(intent)
                }
            } else {
                val intent = Intent(this, BoardingDroppingActivity::class.java)
                intent.putExtra(getString(R.string.SCREEN_IS_ROUND), isRound)
                intent.putExtra(getString(R.string.SOURCE), source)
                intent.putExtra(getString(R.string.DESTINATION), destination)
                intent.putExtra(getString(R.string.SOURCE_ID), sourceId)
                intent.putExtra(getString(R.string.DESTINATION_ID), destinationId)
                intent.putExtra(getString(R.string.JOURNEY_DATE), journeyDate)
                intent.putExtra(getString(R.string.BUS_TYPE), busType)
                intent.putExtra(getString(R.string.DEPARTURE_TIME), departureTime)
                intent.putExtra(getString(R.string.RESERVATION_ID), resId)
                startActivity(intent)
            }
        } else {
            toast(this, "Please select seat")
        }
    }

    // Any successful result is handled, whatever the request code; the returned type decides which
    // point is updated. A missing extra becomes the text "null" through toString(), which matches
    // neither type, so nothing changes.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            val cityType = data?.getStringExtra(getString(R.string.SELECTED_CITY_TYPE)).toString()
            val cityDetails =
                data?.getStringExtra(getString(R.string.SELECTED_CITY_DETAILS)).toString()
            val cityID = data?.getStringExtra(getString(R.string.SELECTED_CITY_ID)).toString()

            if (cityType == getString(R.string.selectBoarding)) {
                tv_source.text = cityDetails
                boardingAt = cityID
            } else if (cityType == getString(R.string.selectDropping)) {
                tv_destination.text = cityDetails
                dropOff = cityID
            }
        }
    }

    // Shows the legend list built by success() in a transparent, title-less dialog; before the
    // first successful load the list is empty and no adapter is attached. The close button is
    // hidden, so an outside touch or the timer dismisses it.
    private fun legendColorsDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_legend_colors)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(true)
        Log.d(TAG, "colorLegendsList " + colorLegendsList.size)
        if (colorLegendsList.isNotEmpty()) {
            setColorLegendAdapter(dialog)
        }
        gone(dialog.button_close)
        dialog.button_close.setOnClickListener { dialog.dismiss() }

        dialog.show()

        // Legend dialog closes by itself after five seconds, unless the screen is destroyed first
        legendHandler.postDelayed({ dialog.dismiss() }, 5000)
    }

    private fun setColorLegendAdapter(dialog: Dialog) {
        // Three columns, so the seven legend entries of a social-distancing service fill three
        // rows.
        layoutManagerGrid = GridLayoutManager(this, 3)
        dialog.rvLegendColors.layoutManager = layoutManagerGrid
        colorLegendsAdapter = ColorLegendsAdapter(this, colorLegendsList)
        dialog.rvLegendColors.adapter = colorLegendsAdapter
    }

    // A new horizontal adapter is made on each load. This activity is its OnItemClickListener, so
    // chip taps arrive in onClick(view, position).
    private fun setFilterAdapter() {
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvFilter.layoutManager = layoutManager
        filterPriceAdapter = FilterPriceAdapter(this, this, filterPriceList)
        rvFilter.adapter = filterPriceAdapter
    }

    // Zeroes the free-seat counters that serviceDetailsResponse() adds to, stores the chip's price
    // text and redraws both decks from the cached response, so filtering needs no network. Tapping
    // "All" redraws without dimming, while any other chip clears the selection during the redraw.
    override fun onClick(view: View, position: Int) {
        lowerAvailableSeat = 0
        upperAvailableSeat = 0
        selectedFilterPrice =
            filterPriceList[position].price.toString()

        serviceDetailsResponse(serviceDetails)
    }

}
