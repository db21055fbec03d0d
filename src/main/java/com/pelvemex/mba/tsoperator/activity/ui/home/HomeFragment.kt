/*
 * Runs the home search screen of a trip-booking app. The user picks a source city, a destination
 * city, an onward date and an optional return date, then starts a route search in
 * AvailableRoutesActivity. On creation the fragment wires the views, reads the saved selection
 * from ModelPreferencesManager and requests the origin/destination pairs. That reply fills the
 * city lists saved for CityActivity and then triggers the deals request, whose first-booking
 * coupons can appear in a dialog. City and date picks come back through onActivityResult, and each
 * search is saved to preferences and moved to the front of AppData.recentSearch before the next
 * screen opens.
 */
package com.pelvemex.mba.tsoperator.activity.ui.home

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.AvailableRoutesActivity
import com.pelvemex.mba.tsoperator.activity.CalendarActivity
import com.pelvemex.mba.tsoperator.activity.CityActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.adapter.OffersAdapter
import com.pelvemex.mba.tsoperator.adapter.RecentSearchAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogListListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OfferPage
import com.pelvemex.mba.tsoperator.pojo.deals.DealsModel
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Destination
import com.pelvemex.mba.tsoperator.pojo.destination_pair.DestinationPairModel
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Origin
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Result
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.getDealsDialogVisibility
import com.pelvemex.mba.tsoperator.util.common.getTodayDate
import com.pelvemex.mba.tsoperator.util.common.getTomorrowDate
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_DATE
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_DESTINATION
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_RETURN_DATE
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_SOURCE
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import com.synnapps.carouselview.CarouselView
import com.synnapps.carouselview.ImageListener
import java.text.SimpleDateFormat

/**
 * The fragment is its own click listener for the form views and both adapters, its own ApiListener
 * for the two network calls and its own DialogListListener for the deals dialog.
 */
class HomeFragment : Fragment(), OnItemClickListener, View.OnClickListener, ApiListener,
    DialogListListener {

    /**
     * The onward date label. Its text is where the onward date lives, in the dd-MM-yyyy form that
     * getCalenderDate and setDate parse.
     */
    private lateinit var tvCurrentDate: TextView
    private lateinit var tvSrc: TextView
    private lateinit var tvDest: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var tvRecentSearchTitle: TextView
    private lateinit var tvOptional: TextView

    companion object {
        val TAG: String = HomeFragment::class.java.simpleName
    }

    private lateinit var root: View

    /**
     * The last list handed to the recent-search adapter. onResume compares it by reference with
     * AppData.recentSearch to decide whether to rebuild the row.
     */
    private var recentSearchList: List<RecentSearch> = listOf()
    private var layoutManagerOffers: RecyclerView.LayoutManager? = null
    private var layoutManagerRecentSearch: RecyclerView.LayoutManager? = null

    private var recentSearchAdapter: RecentSearchAdapter? = null
    private var offersAdapter: OffersAdapter? = null
    /**
     * The selected cities and ids mirror the preference keys "pref source", "pref source id",
     * "pref dest" and "pref dest id". getPrefData reloads them; navigateToAvailableRoute and the
     * rotate button write them back.
     */
    private var source = ""
    private var authToken = ""
    private var sourceId = ""
    private var destination = ""
    private var destinationId = ""
    /**
     * Holds "Single" or "Round", set just before the calendar opens, so getCalenderDate knows
     * whether the date that comes back is the onward or the return date.
     */
    private var selectedDateType = ""
    /**
     * The return date in the form getDateYMD produces. It is written to "pref return date" on
     * every search, and an empty value means one-way.
     */
    private var returnDate = ""
    /**
     * Set after a source pick so that init does not refill the destination label from the saved
     * destination, which may not match the new source. A destination pick resets it.
     */
    private var clear = false

    /**
     * Built from resultList by createSourceList and createDestinationList and saved for the city
     * picker. Both are lateinit, so they must be built before anything reads them.
     */
    private lateinit var originList: MutableList<Origin>
    private lateinit var destinationList: MutableList<Destination>

    /**
     * The request URLs of the two calls. Each is recorded before its call so that success can tell
     * which reply arrived.
     */
    private lateinit var destinationPairUrl: String
    private lateinit var dealsUrl: String

    /**
     * Sent as the first argument of the destination-pair request. init refreshes it from
     * AppData.isBimaEnabled before the request goes out.
     */
    private var appBimaEnabled = "false"
    private var responseFormat = "true"
    private var deviceId = ""

    private lateinit var offersList: List<OfferPage>
    /**
     * The origin/destination pairs from the last successful destination-pair reply. It is empty
     * until then, so the list builders produce empty lists.
     */
    private var resultList: List<Result> = listOf()
    /**
     * Applies the saved colour scheme to the search button, the header and the title, and does
     * nothing when no colour response is stored. It needs root, so it can run only after
     * onCreateView has inflated the layout.
     */
    fun setColorTheme() {
        val appColorResponse = ModelPreferencesManager.appColorResponse
        appColorResponse?.let { colorResponse ->
            val btnSearch = root.findViewById<Button>(R.id.btnSearch)
            changeColorCode(colorResponse.iconsAndButtonsColor, btnSearch, 11, colorResponse.textTitleColor)

            val layoutHomeHeader = root.findViewById<LinearLayout>(R.id.layout_home_header)
            changeColorCode(colorResponse.navBgColor, layoutHomeHeader, 4, colorResponse.textTitleColor)

            val tvTitle = root.findViewById<TextView>(R.id.tvTitle)
            changeColorCode(colorResponse.textFieldPlaceholderColor, tvTitle, 0, colorResponse.textFieldPlaceholderColor)
        }
    }
    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is inflated without attaching it, because the fragment manager attaches the
        // returned view.
        root = inflater.inflate(R.layout.fragment_home, container, false)

        tvCurrentDate = root.findViewById(R.id.tvSelectDate)
        tvSrc = root.findViewById(R.id.tvSource)
        tvDest = root.findViewById(R.id.tvDestination)
        progressBar = root.findViewById(R.id.progress_bar)
        tvRecentSearchTitle = root.findViewById(R.id.tvRecentSearchTitle)
        tvOptional = root.findViewById(R.id.tvOptional)

        // The onward date starts at today, so a search can run without opening the calendar.
        root.findViewById<TextView>(R.id.tvSelectDate).text = getTodayDate()

        updateFirebase("home", "home", context?.applicationContext!!)

        // init reads preferences and fills the city labels. It runs again in onResume to pick up
        // selections other screens saved.
        init()

        if (!AppData.isGeneralLogin) {
            HomeActivity.removeTextLabel()
        }
        setColorTheme()

        getPrefData()

        // The recent-search row and the click listeners are set up before the network call, so the
        // form works while the request is pending.
        setRecentSearchAdapter(root)
        clickListener(root)

        // The destination-pair reply, handled in success, fills the city lists and then chains the
        // deals request.
        if (activity?.isNetworkAvailable()!!) destinationPairApi() else activity?.noNetworkToast()

        // The carousel shows only when offers exist. Any exception while setting it up hides the
        // carousel instead of failing view creation.
        if (AppData.offerPages.isNotEmpty()) {
            root.findViewById<CarouselView>(R.id.carouselView).visible()
            try {
                offersList = AppData.offerPages

                // Render the offer image for each carousel position
                val imageListener =
                    ImageListener { position, imageView ->
                        imageView.scaleType = ImageView.ScaleType.FIT_XY
                        Glide.with(activity!!)
                            .load(offersList[position].bigImageUrl)
                            .into(imageView)
                    }

                // Load image into Carousel view
                root.findViewById<CarouselView>(R.id.carouselView).setImageListener(imageListener)

                // Tapping a slide opens the same enlarged-image dialog as tapping an offer in
                // onClick(View, Int), and only when the offer has a bigImageUrl.
                root.findViewById<CarouselView>(R.id.carouselView).setImageClickListener { position ->
                    val bigImageUrl = offersList[position].bigImageUrl
                    bigImageUrl?.let { imageUrl ->
                        activity?.let {
                            DialogUtils.imageDialog(
                                it,
                                imageUrl
                            )
                        }
                    }
                }

                // The page count equals the number of offers, so every position the image listener
                // receives is a valid index into offersList.
                root.findViewById<CarouselView>(R.id.carouselView).pageCount =
                    AppData.offerPages.size
            } catch (exceptionMsg: Exception) {
                Log.d(TAG, "exceptionMsg ${exceptionMsg.message}")
                root.findViewById<CarouselView>(R.id.carouselView).gone()
            }
        } else {
            root.findViewById<CarouselView>(R.id.carouselView).gone()
        }

        return root
    }

    override fun onResume() {
        super.onResume()
        // On return from another screen, init reloads the saved cities, for example after a search
        // or a rotate has written new ones.
        Log.d(TAG, "recentSearchList ${recentSearchList.size}")
        init()
        // A search made since the row was last shown put a new list in AppData.
        if (recentSearchList !== AppData.recentSearch) setRecentSearchAdapter(root)
    }

    /**
     * Builds the destination-pair call, records its URL and hands it to ApiRepo with this fragment
     * as listener and the progress bar to show. The reply comes back through success, error or
     * failure.
     */
    private fun destinationPairApi() {
        val client = APIClient.getClient()!!
        val call =
            client.create(ApiInterface::class.java)
                .destinationPair(appBimaEnabled, responseFormat, deviceId)
        destinationPairUrl = call.request().toString()
        Log.d(TAG, "destinationPairCall: destinationPairUrl $destinationPairUrl")
        ApiRepo.callRetrofit(
            call, this, destinationPairUrl,
            this.activity?.applicationContext!!, progressBar,
            activity as AppCompatActivity
        )
    }

    /**
     * Follows the same flow for deals. It is called only from success, after a destination-pair
     * reply with code 200.
     */
    private fun dealsApi() {
        val client = APIClient.getClient()!!
        val call = client.create(ApiInterface::class.java).deals()
        dealsUrl = call.request().toString()
        Log.d(TAG, "dealsCall: dealsUrl $dealsUrl")
        ApiRepo.callRetrofit(
            call, this, dealsUrl,
            this.activity?.applicationContext!!, progressBar,
            activity as AppCompatActivity
        )
    }

    @SuppressLint("SetTextI18n")
    private fun init() {
        getPrefData()
        root.findViewById<TextView>(R.id.tvSource).text = source
        // While clear is set, the destination label keeps the empty text a source pick gave it.
        if (clear.not()) root.findViewById<TextView>(R.id.tvDestination).text = destination

        if (AppData.bigLogo != null)
            activity?.let { Glide.with(it).load(AppData.bigLogo).into(root.findViewById(R.id.img_logo)) }

        if (AppData.isRoundTrip) {
            root.findViewById<LinearLayout>(R.id.layout_return).visible()
        } else {
            root.findViewById<LinearLayout>(R.id.layout_return).gone()
        }

        appBimaEnabled = AppData.isBimaEnabled.toString()

        Log.d(TAG, "appBimaEnabled $appBimaEnabled")
    }

    /**
     * Reloads the four city values and the login token. authToken changes only when the saved
     * login response carries a token, so otherwise it keeps its last value, initially empty.
     */
    private fun getPrefData() {
        source = ModelPreferencesManager.getString("pref source")!!
        sourceId = ModelPreferencesManager.getString("pref source id")!!
        destination = ModelPreferencesManager.getString("pref dest")!!
        destinationId = ModelPreferencesManager.getString("pref dest id")!!
        val loginResponse = ModelPreferencesManager.loginResponse
        loginResponse?.let { response ->
            response.body?.customer?.authenticationToken?.let {
                authToken = it
            }
        }
    }

    /**
     * Every form view routes to onClick(View?), which switches on the view id.
     */
    private fun clickListener(root: View) {
        root.findViewById<FrameLayout>(R.id.btnRotate).setOnClickListener(this)
        root.findViewById<Button>(R.id.btnSearch).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvSource).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvDestination).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvTodayDate).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvTomorrowDate).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvSelectDate).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvSelectReturnDate).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.img_clear).setOnClickListener(this)
    }

    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnRotate -> {
                // The swap reads the labels rather than the fields, so it uses what is on screen.
                source = requireView().findViewById<TextView>(R.id.tvSource).text.toString()
                destination =
                    requireView().findViewById<TextView>(R.id.tvDestination).text.toString()

                // The swap happens only when both cities are filled; otherwise nothing changes and
                // no animation plays.
                if (source.isNotEmpty() && destination.isNotEmpty()) {
                    // Names and ids are swapped together so each id stays with its city. For
                    // example, A(3) → B(7) becomes B(7) → A(3).
                    var temp: String
                    temp = destination
                    destination = source
                    source = temp

                    temp = destinationId
                    destinationId = sourceId
                    sourceId = temp

                    requireView().findViewById<TextView>(R.id.tvSource).text = source
                    requireView().findViewById<TextView>(R.id.tvDestination).text =
                        destination

                    // The pair is saved so that init, which runs on resume, shows the swapped pair
                    // instead of restoring the old one.
                    ModelPreferencesManager.putString("pref source", source)
                    ModelPreferencesManager.putString("pref source id", sourceId)
                    ModelPreferencesManager.putString("pref dest", destination)
                    ModelPreferencesManager.putString("pref dest id", destinationId)
                    val animation =
                        AnimationUtils.loadAnimation(
                            requireActivity(),
                            R.anim.rotate_clockwise
                        )
                    requireView().findViewById<ImageView>(R.id.imgRotate)
                        .startAnimation(animation)

                    // Both lists are rebuilt because the destination list is filtered by the
                    // source id, which has just changed.
                    createSourceList()
                    createDestinationList()
                }
            }
            R.id.tvSource -> {
                val intent = Intent(requireActivity(), CityActivity::class.java)
                intent.putExtra(getString(R.string.CITY_SELECTION_TYPE), getString(R.string.SOURCE_SELECTION))
                // The request codes tell the results apart: source, destination, onward date and
                // return date.
                startActivityForResult(intent, RESULT_CODE_SOURCE)
            }
            R.id.tvDestination -> {
                // A destination needs a source first, since the destination list depends on the
                // chosen source.
                if (requireView().findViewById<TextView>(R.id.tvSource).text.isEmpty()) {
                    activity?.let { toast(context = it, message = "Please select Source first") }
                } else {
                    val intent = Intent(requireActivity(), CityActivity::class.java)
                    intent.putExtra(
                        getString(R.string.CITY_SELECTION_TYPE),
                        getString(R.string.DESTINATION_SELECTION)
                    )
                    startActivityForResult(intent, RESULT_CODE_DESTINATION)
                }
            }
            R.id.btnSearch -> {
                // The checks run in order: source, destination, date. Only the first missing value
                // is reported.
                when {
                    requireView().findViewById<TextView>(R.id.tvSource).text.isEmpty() -> {
                        activity?.let { toast(context = it, message = "Please select source city") }
                    }
                    requireView().findViewById<TextView>(R.id.tvDestination).text.isEmpty() -> {
                        activity?.let {
                            toast(
                                context = it,
                                message = "Please select destination city"
                            )
                        }
                    }
                    tvCurrentDate.text.isEmpty() -> {
                        activity?.let { toast(context = it, message = "Please select date") }
                    }
                    else -> {
                        // getDateYMD converts the displayed onward date into the form passed on as
                        // the journey date.
                        val date = getDateYMD(tvCurrentDate.text.toString())
                        // An empty return label leaves returnDate unchanged. Only img_clear and
                        // the Today/Tomorrow buttons reset it to empty.
                        if (requireView().findViewById<TextView>(R.id.tvSelectReturnDate).text.isNotEmpty()) {
                            returnDate =
                                getDateYMD(requireView().findViewById<TextView>(R.id.tvSelectReturnDate).text.toString())
                        }
                        navigateToAvailableRoute(date)
                    }
                }
            }
            // Today and Tomorrow set the onward date and, when both cities are set, start a
            // one-way search at once.
            R.id.tvTodayDate -> {
                setTodayDate()
            }
            R.id.tvTomorrowDate -> {
                setTomorrowDate()
            }
            R.id.tvSelectDate -> {
                selectedDateType = "Single"
                val intent = Intent(requireActivity(), CalendarActivity::class.java)
                intent.putExtra(getString(R.string.TRIP_TYPE), selectedDateType)
                startActivityForResult(intent, RESULT_CODE_DATE)
            }

            R.id.tvSelectReturnDate -> {
                selectedDateType = "Round"
                val intent = Intent(requireActivity(), CalendarActivity::class.java)
                intent.putExtra(getString(R.string.TRIP_TYPE), selectedDateType)
                // The shown onward date is passed to the calendar under ONWARDS_DATE along with
                // the trip type.
                intent.putExtra(
                    getString(R.string.ONWARDS_DATE), tvCurrentDate.text.toString()
                )
                startActivityForResult(intent, RESULT_CODE_RETURN_DATE)
            }

            // Clearing the return date puts the form back to one-way: the label and field are
            // emptied, the clear icon is hidden and the "optional" hint shows again.
            R.id.img_clear -> {
                requireView().findViewById<TextView>(R.id.tvSelectReturnDate).text = getString(R.string.empty)
                returnDate = ""
                requireView().findViewById<ImageView>(R.id.img_clear).gone()
                tvOptional.visible()
            }
        }
    }

    /**
     * Routes each reply by comparing its URL, ignoring case, with the two recorded request URLs.
     * Any exception, such as a failed cast or a null result, is logged and dropped, so the screen
     * stays as it was.
     */
    override fun success(url: String, response: Any) {
        try {
            when {
                url.equals(destinationPairUrl, ignoreCase = true) -> {
                    val destinationPairResponse = response as DestinationPairModel
                    // Only code 200 counts. An empty result keeps the previous lists but still
                    // requests deals.
                    if (destinationPairResponse.code == 200) {
                        if (destinationPairResponse.result!!.isNotEmpty()) {
                            resultList = destinationPairResponse.result!!
                            createSourceList()
                            createDestinationList()
                        }
                        if (activity?.isNetworkAvailable()!!) dealsApi() else activity?.noNetworkToast()

                    }
                }
                // Collects the descriptions of coupons whose applicableBookings contains "1st
                // booking". For example, three coupons with one match give a one-line list.
                url.equals(dealsUrl, ignoreCase = true) -> {
                    val dealsDatalist: MutableList<String> = arrayListOf()
                    val dealsResponse = response as DealsModel
                    if (dealsResponse.promotionCoupons != null) {
                        dealsResponse.promotionCoupons?.let {
                            if (it.isNotEmpty()) {
                                for (i in it.indices) {
                                    if (it[i]!!.applicableBookings?.contains("1st booking") == true) {
                                        it[i]!!.description?.let { description ->
                                            dealsDatalist.add(
                                                description
                                            )
                                        }
                                    }
                                }
                                // The dialog opens only when getDealsDialogVisibility allows it
                                // and at least one description was found. Its buttons call back
                                // into the DialogListListener methods at the end of this class.
                                if (getDealsDialogVisibility()) {
                                    if (dealsDatalist.isNotEmpty()) {
                                        activity?.let { DialogUtils.customListDialog(
                                            authToken,
                                            it,
                                            dealsDatalist,
                                            this
                                        ) }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        } catch (exceptionMsg: Exception) {
            Log.d(TAG, "exceptionMsg ${exceptionMsg.message}")
        }
    }

    /**
     * With a source chosen, keeps the destinations of pairs whose origin id equals sourceId and
     * saves them only when at least one matched. Without a source, keeps each destination id once,
     * in first-seen order, and always saves the list, even when it is empty.
     */
    private fun createDestinationList() {

        if (source.isNotEmpty()) {
            destinationList = arrayListOf()
            for (i in resultList.indices) {
                // Ids may come as decimals, so the ".0" suffix is dropped before comparing
                val resultSourceId = resultList[i].origin?.id.toString().replace(".0", "")
                // For example, an origin id of 12.0 becomes "12", which matches a sourceId of "12"
                // or "12.0".
                if (resultSourceId == sourceId.replace(".0", "")) {
                    destinationList.add(resultList[i].destination!!)
                }
            }
            if (destinationList.size > 0) {
                ModelPreferencesManager.putDestinationCity(destinationList)
            }
        } else {

            destinationList = arrayListOf()
            val tempList: MutableList<String> = arrayListOf()

            for (i in resultList.indices) {
                // Duplicates are detected by the id's string form, so the first pair seen for each
                // destination supplies the stored object.
                if (!tempList.contains(resultList[i].destination?.id.toString())) {
                    tempList.add(resultList[i].destination?.id.toString())
                    destinationList.add(resultList[i].destination!!)
                }
            }

            ModelPreferencesManager.putDestinationCity(destinationList)

        }

    }

    /**
     * Keeps the first origin for each distinct id, in reply order, and always saves the list, so
     * the source picker lists each city once. For example, pairs A→B, A→C and D→B give origins A
     * and D.
     */
    private fun createSourceList() {
        originList = arrayListOf()

        val tempList: MutableList<String?> = arrayListOf()

        for (i in resultList.indices) {
            if (!tempList.contains(resultList[i].origin?.id?.toString())) {
                tempList.add(resultList[i].origin?.id.toString())
                originList.add(resultList[i].origin!!)
            }
        }

        ModelPreferencesManager.putOriginCity(originList)
    }

    /**
     * Error and failure both just show the message as a toast; the request is not retried.
     */
    override fun error(error: String) {
        activity?.let { toast(it, error) }
    }

    override fun failure(message: String) {
        activity?.let { toast(it, message) }
    }

    /**
     * Tomorrow's date replaces the onward date before the checks, so it stays even when a city is
     * missing. A search from here clears any return date, making the trip one-way.
     */
    private fun setTomorrowDate() {
        tvCurrentDate.text = getTomorrowDate()

        when {
            requireView().findViewById<TextView>(R.id.tvSource).text.isEmpty() -> {
                activity?.let { toast(context = it, message = "Please select source city") }
            }
            requireView().findViewById<TextView>(R.id.tvDestination).text.isEmpty() -> {
                activity?.let {
                    toast(
                        context = it,
                        message = "Please select destination city"
                    )
                }
            }
            tvCurrentDate.text.isEmpty() -> {
                activity?.let { toast(context = it, message = "Please select date") }
            }
            else -> {
                val date = getDateYMD(tvCurrentDate.text.toString())
                requireView().findViewById<TextView>(R.id.tvSelectReturnDate).text = getString(R.string.empty)
                returnDate = getString(R.string.empty)
                navigateToAvailableRoute(date)
            }
        }
    }

    private fun setTodayDate() {
        // Works like setTomorrowDate but uses today's date, which also clears any return date
        // before searching.
        tvCurrentDate.text = getTodayDate()

        when {
            requireView().findViewById<TextView>(R.id.tvSource).text.isEmpty() -> {
                activity?.let { toast(context = it, message = "Please select source city") }
            }
            requireView().findViewById<TextView>(R.id.tvDestination).text.isEmpty() -> {
                activity?.let {
                    toast(
                        context = it,
                        message = "Please select destination city"
                    )
                }
            }
            tvCurrentDate.text.isEmpty() -> {
                activity?.let { toast(context = it, message = "Please select date") }
            }
            else -> {
                val date = getDateYMD(tvCurrentDate.text.toString())
                returnDate = getString(R.string.empty)
                requireView().findViewById<TextView>(R.id.tvSelectReturnDate).text = getString(R.string.empty)
                navigateToAvailableRoute(date)
            }
        }
    }

    /**
     * Fills the horizontal offers list from AppData.offerPages. onClick(View, Int) tells offer
     * taps from recent-search taps by the view tag.
     */
    private fun setOfferAdapter(root: View) {
        offersList = AppData.offerPages
        layoutManagerOffers = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        root.findViewById<RecyclerView>(R.id.rvOffers).layoutManager = layoutManagerOffers
        offersAdapter = OffersAdapter.newInstance(context?.applicationContext!!, this, offersList)
        root.findViewById<RecyclerView>(R.id.rvOffers).adapter = offersAdapter
    }

    /**
     * Takes the current AppData list by reference, shows the title only when the list has entries,
     * and builds a new adapter on each call.
     */
    private fun setRecentSearchAdapter(root: View) {
        recentSearchList = AppData.recentSearch
        if (recentSearchList.isNotEmpty()) {
             tvRecentSearchTitle.visible()
        } else {
            tvRecentSearchTitle.gone()
        }
        layoutManagerRecentSearch = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        root.findViewById<RecyclerView>(R.id.rvRecentSearch).layoutManager =
            layoutManagerRecentSearch
        recentSearchAdapter = RecentSearchAdapter.newInstance(
                    context?.applicationContext!!, this, recentSearchList
                )
        root.findViewById<RecyclerView>(R.id.rvRecentSearch).adapter = recentSearchAdapter
    }

    /**
     * Takes the id, the name and the selection type, in the order onActivityResult passes them. A
     * type equal to the selectSource string sets the source, empties the destination label, sets
     * clear and rebuilds the destinations for that source. Any other type sets the destination and
     * rebuilds the source list.
     */
    fun getDataFromActivity(vararg input: String) {
        for (i in input.indices) {
            if (input[2] == getString(R.string.selectSource)) {
                sourceId = input[0]
                source = input[1]
                tvSrc.text = source
                tvDest.text = ""
                clear = true
                createDestinationList()
            } else {
                destinationId = input[0]
                destination = input[1]
                tvDest.text = destination
                clear = false
                createSourceList()
            }
        }
    }

    /**
     * Places a date returned by the calendar, in dd-MM-yyyy form. For an onward pick, if a return
     * date is shown and the new onward date is later, setDate moves the return to the next day;
     * otherwise only the onward label changes. A return pick earlier than the onward date becomes
     * the onward date, with the next day as the return; otherwise it becomes the return date.
     */
    fun getCalenderDate(date: String) {
        if (selectedDateType == "Single") {
            val returncheckDate = requireView().findViewById<TextView>(R.id.tvSelectReturnDate).text.toString()
            var dateFormat = SimpleDateFormat("dd-MM-yyyy")
            val onwardDate = dateFormat.parse(date)
            if (returncheckDate.isNotEmpty()) {
                val returnDate = dateFormat.parse(returncheckDate)
                // Equal dates do not count as after, so a return on the same day is kept.
                if (onwardDate.after(returnDate)) {
                    setDate(date)
                } else {
                    tvCurrentDate.text = date
                }
            } else {
                tvCurrentDate.text = date
            }
        } else {
            val oneway = tvCurrentDate.text.toString()
            val dateFormat = SimpleDateFormat("dd-MM-yyyy")
            val onwardDate = dateFormat.parse(oneway)
            val returnDate = dateFormat.parse(date)
            // For example, with the onward date on the 10th and a return pick on the 8th of the
            // same month, the onward date becomes the 8th and the return the 9th.
            if (onwardDate.after(returnDate)) {
                setDate(date)
            } else {
                requireView().findViewById<TextView>(R.id.tvSelectReturnDate).text = date
            }
            requireView().findViewById<ImageView>(R.id.img_clear).visible()
            tvOptional.gone()
        }
    }

    /** Picks from CityActivity and CalendarActivity come back to this fragment. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and results without data change nothing. Missing extras reach
        // getDataFromActivity as empty strings.
        if (resultCode != android.app.Activity.RESULT_OK || data == null) return
        when (requestCode) {
            RESULT_CODE_SOURCE, RESULT_CODE_DESTINATION -> getDataFromActivity(data.getStringExtra(getString(R.string.SELECTED_CITY_ID)).orEmpty(),
                data.getStringExtra(getString(R.string.SELECTED_CITY_DETAILS)).orEmpty(), data.getStringExtra(getString(R.string.SELECTED_CITY_TYPE)).orEmpty())
            RESULT_CODE_DATE, RESULT_CODE_RETURN_DATE -> data.getStringExtra(getString(R.string.SELECTED_DATE))?.let { getCalenderDate(it) }
        }
    }

    /**
     * Shows date as the onward date and the following day as the return, then switches the form to
     * its round-trip look. The Date day setter is lenient, so day 31 plus one rolls into the first
     * of the next month.
     */
    private fun setDate(date: String) {
        val dateFormat = SimpleDateFormat("dd-MM-yyyy")
        val onwardDate = dateFormat.parse(date)
        onwardDate.date = onwardDate.date + 1
        val returnDate = dateFormat.format(onwardDate)
        tvCurrentDate.text = date
        requireView().findViewById<TextView>(R.id.tvSelectReturnDate).text = returnDate
        requireView().findViewById<ImageView>(R.id.img_clear).visible()
        tvOptional.gone()
    }

    /**
     * An offer tap opens its image. A recent-search tap restores that pair and searches with
     * today's date, whatever the date label shows.
     */
    override fun onClick(view: View, position: Int) {
        if (view.tag == OffersAdapter.TAG) {
            val bigImageUrl = offersList[position].bigImageUrl
            bigImageUrl?.let { activity?.let { it1 -> DialogUtils.imageDialog(it1, bigImageUrl) } }
        } else {
            if (recentSearchList.isNotEmpty()) {
                updateFirebase("tripSearch", "recentSearchSelection", context?.applicationContext!!)
                source = recentSearchList[position].originName ?: getString(R.string.empty)
                sourceId = recentSearchList[position].originId.toString()
                destination = recentSearchList[position].destName ?: getString(R.string.empty)
                destinationId = recentSearchList[position].destId.toString()
                navigateToAvailableRoute(getDateYMD(getTodayDate()))
            }
        }
    }

    /**
     * Saves the whole search to preferences, records it in the recent searches and opens the
     * results screen.
     */
    private fun navigateToAvailableRoute(journeyDate: String) {
        ModelPreferencesManager.putString("pref return date", returnDate)
        ModelPreferencesManager.putString("pref source", source)

        // The ".0" suffix is stripped so that the saved and sent ids are whole-number strings; for
        // example, "15.0" becomes "15".
        sourceId = sourceId.replace(".0", "")
        destinationId = destinationId.replace(".0", "")
        ModelPreferencesManager.putString("pref source id", sourceId)
        ModelPreferencesManager.putString("pref dest id", destinationId)

        ModelPreferencesManager.putString("pref dest", destination)
        ModelPreferencesManager.putString("pref journey date", journeyDate)
        // The search goes to the front of the recent searches, which keep each pair once.
        AppData.recentSearch = (listOf(RecentSearch().apply {
            // An id that does not parse as an Int is stored as null.
            originId = sourceId.toIntOrNull(); destId = destinationId.toIntOrNull(); originName = source; destName = destination
        }) + AppData.recentSearch.filterNot { it.originId.toString() == sourceId && it.destId.toString() == destinationId }).toMutableList()

        val intent = Intent(requireActivity(), AvailableRoutesActivity::class.java)
        // The results screen is always opened as one-way. The return date reaches later screens
        // only through "pref return date".
        intent.putExtra(getString(R.string.SCREEN_IS_ROUND), false)
        intent.putExtra(getString(R.string.SOURCE), source)
        intent.putExtra(getString(R.string.DESTINATION), destination)
        intent.putExtra(getString(R.string.SOURCE_ID), sourceId)
        intent.putExtra(getString(R.string.DESTINATION_ID), destinationId)
        intent.putExtra(getString(R.string.JOURNEY_DATE), journeyDate)
        startActivity(intent)
    }

    /**
     * The OK and cancel buttons of the deals dialog need no action here.
     */
    override fun onOkayButtonClick() {}

    /**
     * Restarts MainActivity as the only task, passing this screen's tag, and finishes the host
     * activity.
     */
    override fun onSignupButtonClick() {
        val intent = Intent(requireActivity(), MainActivity::class.java)
        intent.putExtra(getString(R.string.SCREEN_TAG), TAG)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        activity?.finish()
    }

    override fun onCancelButtonClick() {}

}
