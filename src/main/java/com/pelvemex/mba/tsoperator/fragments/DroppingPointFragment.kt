/*
 * Shows the dropping-point stages passed in through the fragment's arguments, and when one is
 * tapped it stores that stage and opens the next screen. onCreateView reads the arguments, then
 * init reads the saved return date, wires the pick-a-place row and builds the adapter along with a
 * parallel list of "lat#lon" strings. A tap reads the "pref is return type" preference to choose
 * between storing the stage as the return leg's point or the outward one, then updates that
 * preference before starting either the travellers screen or the available-routes screen. A place
 * picked in SearchNearPlaces re-orders the shown stages by their distance from it, using
 * calculateDistance.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.AvailableRoutesActivity
import com.pelvemex.mba.tsoperator.activity.SearchNearPlaces
import com.pelvemex.mba.tsoperator.activity.TravellersActivity
import com.pelvemex.mba.tsoperator.adapter.BoardingPointsAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.setDroppingPoint
import com.pelvemex.mba.tsoperator.util.common.setDroppingPointReturn
import java.util.ArrayList
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin

class DroppingPointFragment : Fragment(), OnItemClickListener, View.OnClickListener {
    /**
     * Holds the last value read from "pref is return type"; onClick compares it with R.string.TRUE
     * to tell a return-leg pick from an outward one.
     */
    private var isReturnType: String = ""
    /**
     * Stays empty unless "pref return date" is set; a non-empty value together with
     * AppData.isRoundTrip() sends an outward pick on to route search.
     */
    private var returnDate: String = ""
    private lateinit var boardingPointsAdapter: BoardingPointsAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var rvDroppingPoint: RecyclerView
    private lateinit var layout_select_drop_point: LinearLayout
    /**
     * Filled by setCityAdapter with one string per stage; onActivityResult measures distances from
     * these strings rather than from the stages themselves.
     */
    private var latLangList: ArrayList<String> = ArrayList()
    // Each page keeps its own values, read from its arguments, so a page that the system
    // re-creates shows its own points.
    private var isRound: Boolean = false
    private var droppingPointsList = arrayListOf<Stage>()
    private var source = ""
    private var destination = ""

    companion object {
        /**
         * Used both as the log tag and as the tag passed to BoardingPointsAdapter.
         */
        val TAG: String = DroppingPointFragment::class.java.simpleName

        /**
         * The bundle must hold "source" and "destination" strings and a serializable
         * "droppingPointsList"; onCreateView asserts the strings are non-null and casts the list,
         * so a missing key throws there.
         */
        fun newInstance(bundle: Bundle): DroppingPointFragment {
            val fragment = DroppingPointFragment()
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Throws if the fragment has no arguments, so it must be created through newInstance.
        val bundle = requireArguments()
        isRound = bundle.getBoolean("isRound")
        source = bundle.getString("source")!!
        destination = bundle.getString("destination")!!
        droppingPointsList =
            bundle.getSerializable("droppingPointsList") as ArrayList<Stage>
        val view =
            inflater.inflate(R.layout.fragment_boarding_dropping_point, container, false)
        // init must run after droppingPointsList is set, because setCityAdapter builds both the
        // adapter and latLangList from it.
        init(view)
        return view
    }


    private fun init(root: View) {
        getPrefData()
        rvDroppingPoint = root.findViewById(R.id.rvBoardingDroppingPoints)
        layout_select_drop_point = root.findViewById(R.id.layout_select_drop_point)
        // The fragment handles this click itself, through onClick(View?).
        layout_select_drop_point.setOnClickListener(this)

        setCityAdapter()
    }




    private fun getPrefData() {
        if (ModelPreferencesManager.getString("pref return date") != null)
            returnDate = ModelPreferencesManager.getString("pref return date")!!
    }

    private fun setCityAdapter() {
        try {
            // Any exception while building the list is only logged, so the RecyclerView may be
            // left without an adapter.
            layoutManager = LinearLayoutManager(activity)
            rvDroppingPoint.layoutManager = layoutManager
            boardingPointsAdapter =
                BoardingPointsAdapter(
                    activity!!.applicationContext,
                    this,
                    droppingPointsList, TAG
                )

            latLangList.clear()
            if (droppingPointsList.size > 0) {
                for (stage: Stage in droppingPointsList) {
                    // Coordinates are joined with "#", which onActivityResult splits on. The list
                    // is built anew on each call to init, in the order of droppingPointsList.
                    val latLang = "${stage.latitude}" + "#" + "${stage.longitude}"
                    latLangList.add(latLang)
                }
            }

            rvDroppingPoint.adapter = boardingPointsAdapter
        } catch (exceptionMsg: Exception) {
            Log.d(TAG, "exceptionMsg " + exceptionMsg.message)
        }
    }

    override fun onClick(view: View, position: Int) {
        // A Stage in the view's tag is used first; otherwise position indexes droppingPointsList,
        // which matches the shown order only while the unsorted adapter is in place.
        val stage: Stage = view.tag as? Stage ?: droppingPointsList[position]
        if (ModelPreferencesManager.getString("pref is return type")!! != null) {
            isReturnType = ModelPreferencesManager.getString("pref is return type")!!
        }

        Log.d(TAG, "isReturnType $isReturnType")

        // Return-leg pick: the stage is stored with setDroppingPointReturn and the flag is reset
        // to FALSE, so the next pick counts as outward again; the travellers screen receives
        // source and destination.
        if (isReturnType == context!!.getString(R.string.TRUE)) {
            setDroppingPointReturn(stage)
            ModelPreferencesManager.putString("pref is return type", getString(R.string.FALSE))

            val intent = Intent(activity, TravellersActivity::class.java)
            intent.putExtra(getString(R.string.SOURCE), source)
            intent.putExtra(getString(R.string.DESTINATION), destination)
            startActivity(intent)
        } else {
            Log.d(
                TAG,
                "isRoundTrip " + AppData.isRoundTrip() + " returnDate " + returnDate
            )
            // Outward pick on a round trip with a return date: the flag is set to TRUE, so the
            // next pick handled by onClick is stored as the return leg's point.
            if (AppData.isRoundTrip() && returnDate.length > 0) {
                setDroppingPoint(stage)
                ModelPreferencesManager.putString("pref is return type", getString(R.string.TRUE))
                val intent = Intent(activity, AvailableRoutesActivity::class.java)
                intent.putExtra(getString(R.string.SCREEN_IS_ROUND), true)
                startActivity(intent)
            } else {
                // One-way trip, or no return date: the flag stays FALSE and the flow goes straight
                // to the travellers screen.
                setDroppingPoint(stage)
                ModelPreferencesManager.putString("pref is return type", getString(R.string.FALSE))
                val intent = Intent(activity, TravellersActivity::class.java)
                intent.putExtra(getString(R.string.SOURCE), source)
                intent.putExtra(getString(R.string.DESTINATION), destination)
                startActivity(intent)
            }
        }

    }

    override fun onClick(view: View?) {
        if (view != null) {
            when (view.id) {
                com.pelvemex.mba.intercitytravels.R.id.layout_select_drop_point->{

                    val intent = Intent(activity, SearchNearPlaces::class.java)
                    // Uses request code 1, but onActivityResult tests the result code and never
                    // looks at the request code.
                    startActivityForResult(intent, 1)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a result code of 1 is handled. Null data throws, and a "DATA" extra equal to "" or
        // "00" leaves the list as it is.
        if (resultCode == 1) {
            if (data == null) {
                throw NullPointerException()
            } else if (data.getStringExtra("DATA")!! == "" || data.getStringExtra("DATA")!! == "00") {

            } else {
                val latLang: String = data.getStringExtra("DATA")!!
                if (latLang.isNotEmpty()) {
                    // Each entry has the form "distance#lat#lon", for example "12.5#19.07#72.87".
                    // substringBefore("#") gives the distance and substringAfter("#") gives the
                    // stage's coordinate key.
                    val distanceList = ArrayList<String>()
                    for (item in latLangList) {
                        val currentLatLang = latLang.split("#")
                        val itemLatLang = item.split("#")
                        val distance = calculateDistance(
                            currentLatLang[0].toDouble(),
                            currentLatLang[1].toDouble(),
                            itemLatLang[0].toDouble(),
                            itemLatLang[1].toDouble()
                        )
                        distanceList.add("$distance#$item")
                    }
                    // Sorted by the distance as a number, so a point 9 units away comes before
                    // one 10 away.
                    distanceList.sortBy { it.substringBefore("#").toDouble() }
                    Log.d(TAG, distanceList.toString())
                    // The stage loop runs inside the distance loop, so stages are added in
                    // ascending distance order, at a cost that grows with the square of the list
                    // size.
                    val sortedDroppingList = ArrayList<Stage>()
                    for (distanceItem in distanceList) {
                        for (droppingItem in droppingPointsList) {
                            // An entry matches the stages whose printed coordinates are exactly
                            // its own; stages that share coordinates are added once, at the first.
                            if (distanceItem.substringAfter("#") == "${droppingItem.latitude}#${droppingItem.longitude}" &&
                                !sortedDroppingList.contains(droppingItem)
                            ) {
                                sortedDroppingList.add(droppingItem)
                            }
                        }
                    }
                    // If no stage matched, the original order is shown again. droppingPointsList
                    // itself is never reordered, so the position fallback in onClick keeps
                    // indexing the original order.
                    if (sortedDroppingList.size > 0) {
                        boardingPointsAdapter =
                            BoardingPointsAdapter(
                                activity!!.applicationContext,
                                this,
                                sortedDroppingList,
                                TAG
                            )
                        rvDroppingPoint.adapter = boardingPointsAdapter

                    } else {
                        boardingPointsAdapter =
                            BoardingPointsAdapter(
                                activity!!.applicationContext,
                                this,
                                droppingPointsList, TAG
                            )
                        rvDroppingPoint.adapter = boardingPointsAdapter
                    }
                }

            }
        }

    }

    /**
     * Example: (0,0) to (0,1) gives theta = -1, a cosine value of cos(1°) ≈ 0.99985, acos ≈
     * 0.017453 rad, which is 1.0°, and a result of 69.09.
     */
    fun calculateDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val theta = lon1 - lon2
        // This is the spherical law of cosines. Rounding can push the value slightly above 1 for
        // points that are the same or very close, so it is kept within acos's range.
        var dist = sin(deg2rad(lat1)) * sin(deg2rad(lat2)) + cos(deg2rad(lat1)) * cos(
            deg2rad(lat2)
        ) * cos(
            deg2rad(theta)
        )
        dist = acos(dist.coerceIn(-1.0, 1.0))
        dist = rad2deg(dist)
        // 60 * 1.1515 = 69.09, so each degree of arc adds 69.09 to the result.
        dist *= 60 * 1.1515
        return (dist)
    }

    private fun deg2rad(deg: Double): Double {
        // For example, 180.0 becomes π.
        return deg * Math.PI / 180.0
    }

    // This function converts radians to decimal degrees
    private fun rad2deg(rad: Double): Double {
        // The inverse of deg2rad; it turns acos's radians back into degrees of arc before the
        // scaling.
        return rad * 180.0 / Math.PI
    }


}
