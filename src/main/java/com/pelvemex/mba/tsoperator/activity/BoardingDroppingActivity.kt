/*
 * Shows a trip's boarding and dropping points in two swipeable tabs, with a header of route, bus
 * type and date. onCreate inflates the layout, runs init, then applies the stored colour theme.
 * init reads trip details from intent extras, fills the header, attaches the pager adapter, loads
 * the origin id from preferences and stores the journey date. It then sorts every stage from
 * getStageDetails() into boardingList or droppingList by matching its cityId against an id parsed
 * from prefOriginId. The adapter receives these same list objects while they are still empty,
 * before init fills them.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BoardingDroppingPagerAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.FragmentListener
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pojo.tabs.Tabs
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getDateDMYY
import com.pelvemex.mba.tsoperator.util.common.getStageDetails
import com.pelvemex.mba.tsoperator.util.custom_view_pager.SwipeLockableViewPager
import com.google.android.material.tabs.TabLayout

/**
 * Handles clicks for the back icon and implements FragmentListener, whose sendData only logs.
 */
class BoardingDroppingActivity : AppCompatActivity(), View.OnClickListener, FragmentListener {

    private val TAG: String = BoardingDroppingActivity::class.java.simpleName
    /**
     * True when the screen is opened for the return leg; it picks which preference key supplies
     * prefOriginId and which key receives the journey date.
     */
    private var isRound: Boolean = false
    private var source: String = ""
    private var sourceId: String = ""
    private var destination: String = ""
    private var destinationId: String = ""
    private var busType: String = ""
    private var departureTime: String = ""
    /**
     * Nullable because its extra is read without "!!"; a null date leaves the header's date part
     * empty and is passed to putString as is.
     */
    private var journeyDate: String? = null
    private var resId: String = ""
    /**
     * Filled by getPrefData; a non-empty value together with AppData.isRoundTrip() marks a round
     * trip in init, getPrefData and onBackPressed.
     */
    private var returnDate: String = ""
    /**
     * Origin id from preferences, which may hold parts separated by ":" or "@"; init parses it
     * differently depending on AppData.isBimaEnabled().
     */
    private var prefOriginId: String = ""
    private var boardingList = ArrayList<Stage>()
    private var droppingList = ArrayList<Stage>()
    private var tabsList: MutableList<Tabs> = mutableListOf()

    /**
     * Does nothing when no colour response is stored; Color.parseColor throws
     * IllegalArgumentException if the placeholder colour string cannot be parsed.
     */
    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.let {
            changeColorCode(it.navBgColor, findViewById(R.id.card_view_header), 6, it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, findViewById(R.id.tabs_boarding_destination), 51, it.textTitleColor)
            changeColorCode(it.textFieldPlaceholderColor, findViewById(R.id.tvSourceDest), 0, it.textFieldPlaceholderColor)
            changeColorCode(it.textFieldPlaceholderColor, findViewById(R.id.tvBusType), 0, it.textFieldPlaceholderColor)
            changeColorCode(it.textFieldPlaceholderColor, findViewById(R.id.tvDateTime), 0, it.textFieldPlaceholderColor)
            val color = Color.parseColor(it.textFieldPlaceholderColor)
            findViewById<ImageView>(R.id.img_back).setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must precede init and setColorTheme, because both look up views with findViewById.
        setContentView(R.layout.activity_boarding_dropping)

        init()

        setColorTheme()
    }

    private fun init() {

        if (intent.hasExtra(getString(R.string.SCREEN_IS_ROUND))) {
            isRound = intent.getBooleanExtra(getString(R.string.SCREEN_IS_ROUND), false)
        }

        if (intent.hasExtra(getString(R.string.SOURCE)))
            // getStringExtra returns null when the value is not a String, so "!!" throws if the
            // key exists with a non-string value.
            source = intent.getStringExtra(getString(R.string.SOURCE))!!

        if (intent.hasExtra(getString(R.string.DESTINATION)))
            destination = intent.getStringExtra(getString(R.string.DESTINATION))!!

        if (intent.hasExtra(getString(R.string.SOURCE_ID)))
            sourceId = intent.getStringExtra(getString(R.string.SOURCE_ID))!!

        if (intent.hasExtra(getString(R.string.DESTINATION_ID)))
            destinationId = intent.getStringExtra(getString(R.string.DESTINATION_ID))!!

        if (intent.hasExtra(getString(R.string.JOURNEY_DATE)))
            journeyDate = intent.getStringExtra(getString(R.string.JOURNEY_DATE))

        if (intent.hasExtra(getString(R.string.BUS_TYPE)))
            busType = intent.getStringExtra(getString(R.string.BUS_TYPE))!!

        if (intent.hasExtra(getString(R.string.DEPARTURE_TIME)))
            departureTime = intent.getStringExtra(getString(R.string.DEPARTURE_TIME))!!

        if (intent.hasExtra(getString(R.string.RESERVATION_ID)))
            resId = intent.getStringExtra(getString(R.string.RESERVATION_ID))!!

        // With source "A" and destination "B" this shows "A - B"; missing extras leave " - ".
        findViewById<TextView>(R.id.tvSourceDest).text = "$source - $destination"

        findViewById<TextView>(R.id.tvBusType).text = busType

        // If no journey date was passed, the date part is left empty.
        findViewById<TextView>(R.id.tvDateTime).text = "${journeyDate?.let { getDateDMYY(it) } ?: ""} | $departureTime"

        // The adapter is built here while boardingList and droppingList are still empty; the loop
        // below fills them afterwards.
        setTabAdapter()

        clickListener()
        // Must run before the branch and loop below, which read returnDate and prefOriginId.
        getPrefData()

        // Only a round trip with a stored return date and isRound true writes the return-day key;
        // every other case writes the outward-day key.
        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
            if (isRound) {
                ModelPreferencesManager.putString(
                    "pref journey date day return",
                    journeyDate
                )
            } else {
                ModelPreferencesManager.putString("pref journey date day", journeyDate)
            }
        } else {
            ModelPreferencesManager.putString("pref journey date day", journeyDate)
        }
        // Each stage goes into exactly one of the two lists; with no stages the range is empty and
        // both lists stay empty.
        for (i in 0..getStageDetails().size - 1) {
            Log.d(TAG,"getStageDetailsId "+getStageDetails()[i].cityId +" == prefOriginId "+prefOriginId+" isBimaEnabled "+AppData.isBimaEnabled())
            if(!AppData.isBimaEnabled()) {
                // Example: prefOriginId "12:34" gives list[1] "34", so stages with cityId 34
                // become boarding points and all others dropping points.
                if (AppData.isAllowBpDpFare() && prefOriginId.contains(":")) {
                    val list = prefOriginId.split(":")

                    if (getStageDetails()[i].cityId.toString() == list[1]) {
                        generateBoardingList(i)
                    } else {
                        generateDroppingList(i)
                    }
                } else {
                    if (prefOriginId.contains("@"))
                        // This overwrites the field, so "7@9" becomes "7" on the first pass and
                        // later passes compare against "7".
                        prefOriginId = prefOriginId.split("@")[0]
                    if (getStageDetails()[i].cityId.toString() == prefOriginId) {
                        generateBoardingList(i)
                    } else {
                        generateDroppingList(i)
                    }
                }
            } else {
                // If prefOriginId matches neither format below, fromCityId stays empty and every
                // stage whose cityId text is non-empty lands in droppingList.
                var fromCityId = ""
                //dp trip
                if (AppData.isAllowBpDpFare() && prefOriginId.contains(":")) {
                    val list = prefOriginId.split(":")
                    // Example: "12:34@" gives "34" after removing every "@" and trimming.
                    if(list[1].contains("@")){
                        fromCityId = list[1].replace("@","").trim();
                    }else{
                        fromCityId = list[1];
                    }
                }

                //bima trip
                if(prefOriginId.contains("@") && !prefOriginId.contains(":")) {
                    // Example: "5@8" gives "8". The non-Bima branch keeps the part before "@"
                    // instead.
                    fromCityId = prefOriginId.split("@")[1]
                }

                if (getStageDetails()[i].cityId.toString() == fromCityId) {
                    generateBoardingList(i)
                } else {
                    generateDroppingList(i)
                }
            }
        }
    }

    /**
     * Copies the id (as text), name, landmark, time and coordinates of stage i into a new Stage;
     * the only difference from generateBoardingList is the list it appends to.
     */
    private fun generateDroppingList(i: Int) {
        val stage = Stage()
        stage.id = getStageDetails()[i].id.toString()
        stage.name = getStageDetails()[i].name
        stage.landMark = getStageDetails()[i].landmark
        stage.time = getStageDetails()[i].time
        stage.latitude = getStageDetails()[i].latitude
        stage.longitude = getStageDetails()[i].longitude
        droppingList.add(stage)
    }

    private fun generateBoardingList(i: Int) {
        val stage = Stage()
        stage.id = getStageDetails()[i].id.toString()
        stage.name = getStageDetails()[i].name
        stage.latitude = getStageDetails()[i].latitude
        stage.longitude = getStageDetails()[i].longitude
        stage.landMark = getStageDetails()[i].landmark
        stage.time = getStageDetails()[i].time
        boardingList.add(stage)
    }

    /**
     * A missing key leaves the field unchanged, so it keeps the empty string it started with;
     * returnDate is read first because it decides which origin key is used.
     */
    private fun getPrefData() {
        if (ModelPreferencesManager.getString("pref return date") != null)
            returnDate = ModelPreferencesManager.getString("pref return date")!!

        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
            if (isRound) {
                //for second trip get dest id
                if (ModelPreferencesManager.getString("pref dest id") != null)
                    prefOriginId = ModelPreferencesManager.getString("pref dest id")!!
            } else {
                //for first trip get source id
                if (ModelPreferencesManager.getString("pref source id") != null)
                    prefOriginId = ModelPreferencesManager.getString("pref source id")!!
            }
        } else {
            //get source id for one way trip
            if (ModelPreferencesManager.getString("pref source id") != null)
                prefOriginId = ModelPreferencesManager.getString("pref source id")!!
        }
    }


    private fun setTabAdapter() {

        // Boarding is tab 0 and dropping is tab 1; this order in tabsList is what the adapter
        // receives.
        var tabs = Tabs()
        tabs.title = "BOARDING POINT"
        tabs.icon = R.drawable.ic_source
        tabsList.add(tabs)

        tabs = Tabs()
        tabs.title = "DROPPING POINT"
        tabs.icon = R.drawable.ic_destination
        tabsList.add(tabs)

        val adapter = BoardingDroppingPagerAdapter(
            this, supportFragmentManager, findViewById(R.id.viewpager_boarding_destination),
            boardingList, droppingList, isRound, tabsList, source, destination
        )
        findViewById<SwipeLockableViewPager>(R.id.viewpager_boarding_destination).adapter = adapter
        // setupWithViewPager creates the tabs from the adapter; the loop then clears each tab's
        // custom view and installs the one from adapter.getTabView(i).
        findViewById<TabLayout>(R.id.tabs_boarding_destination).setupWithViewPager(
            findViewById<SwipeLockableViewPager>(R.id.viewpager_boarding_destination)
        )



        for (i in 0 until findViewById<TabLayout>(R.id.tabs_boarding_destination).tabCount) {

            findViewById<TabLayout>(R.id.tabs_boarding_destination).getTabAt(i)!!.customView = null
            findViewById<TabLayout>(R.id.tabs_boarding_destination).getTabAt(i)!!.customView =
                adapter.getTabView(i)

        }

    }


    private fun clickListener() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener(this)
    }

    /**
     * A click on the back icon is routed to onBackPressed, so it follows the same round-trip
     * reset.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.pelvemex.mba.intercitytravels.R.id.img_back -> {
                onBackPressed()
            }
        }
    }

    //Disable a tab for given index
    private fun disableTab(tabLayout: TabLayout, index: Int) {
        // Takes the TabLayout's first child as the strip that holds the tab views; an index
        // outside the strip makes getChildAt return null.
        val tabStrip = tabLayout.getChildAt(0) as ViewGroup
        val tab = tabStrip.getChildAt(index)
        tab.isEnabled = false
    }

    /**
     * Only logs the position it receives.
     */
    override fun sendData(position: Int) {
        Log.d(TAG, "sendData $position")
    }

    override fun onBackPressed() {
        // The default back handling runs first; on a round trip with a stored return date, the
        // block below also sets "pref is return type" to the FALSE string, then starts
        // HomeActivity in a new, cleared task and finishes this screen.
        super.onBackPressed()
        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
            ModelPreferencesManager.putString("pref is return type", getString(R.string.FALSE))
            val mainIntent = Intent(this, HomeActivity::class.java)
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(mainIntent)
            finish()
        }
    }
}
