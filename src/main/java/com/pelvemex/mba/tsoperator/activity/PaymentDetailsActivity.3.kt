package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getBoardingPoint
import com.pelvemex.mba.tsoperator.util.common.getBoardingPointReturn
import com.pelvemex.mba.tsoperator.util.common.getDroppingPoint
import com.pelvemex.mba.tsoperator.util.common.getDroppingPointReturn
import com.pelvemex.mba.tsoperator.util.common.getSchedule
import com.pelvemex.mba.tsoperator.util.common.getScheduleReturn
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText

/**
 * Reads the trip, stop, seat and contact selections passed in or stored earlier and shows them
 * with the payment choices. When round trip applies and a return date is set, the return leg is
 * shown as well.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener,
    AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener {
    private lateinit var schedules: Result
    private lateinit var schedulesReturn: Result
    private lateinit var boardingPoint: Stage
    private lateinit var boardingPointReturn: Stage
    private lateinit var dropOffPoint: Stage
    private lateinit var dropOffPointReturn: Stage
    private var seatDetails: SeatDetails? = null
    private var contactDetails: Contacts? = null
    private val TAG: String = PaymentDetailsActivity::class.java.getSimpleName()
    private var gstId: String? = null
    private var gstName: String? = null
    private var isWhatsappEnabled: Boolean = false
    private var boardingAt: String? = null
    private var boardingAtReturn: String? = null
    private var dropOff: String? = null
    private var dropOffReturn: String? = null
    private var seats: String? = null
    private var seatsReturn: String? = null
    private var isRoundTrip: String? = null
    private var returnResId: String? = null
    private var authToken: String? = null
    private var phoneNumber: String = ""
    private var returnDate : String = ""
    private var journeyDate: String = ""
    private var journeyDateReturn: String = ""
    private var isWalletBooking: String = ""
    private var isBima: String? = ""
    private var source: String? = ""
    private var destination: String? = ""

    private fun init() {

        if (intent.hasExtra(getString(R.string.SOURCE))) {
            source = intent.getStringExtra(getString(R.string.SOURCE))
        }
        if (intent.hasExtra(getString(R.string.DESTINATION))) {
            destination = intent.getStringExtra(getString(R.string.DESTINATION))
        }

        if (intent.hasExtra(getString(R.string.SEAT_DETAILS))) {
            seatDetails = intent.getSerializableExtra(getString(R.string.SEAT_DETAILS)) as SeatDetails
            seatDetails?.let {
                // Every SeatDetails passed in must carry contacts, or this throws.
                contactDetails = it.contacts!!

                // seats and seatsReturn keep the number of selected seats as text. For example,
                // three seats give "3". An empty or null list leaves the value null.
                if (seatDetails!!.seats != null && seatDetails!!.seats!!.isNotEmpty()) {
                    seats = seatDetails!!.seats!!.size.toString()
                }
                if (seatDetails!!.seatsReturn != null && seatDetails!!.seatsReturn!!.isNotEmpty()) {
                    seatsReturn = seatDetails!!.seatsReturn!!.size.toString()
                }
            }
        }
        // Only a non-null extra is taken, so a missing GST value leaves the field null.
        if (intent.hasExtra("gst_id") && intent.getStringExtra("gst_id") != null)
            gstId = intent.getStringExtra("gst_id")
        if (intent.hasExtra("gst_name") && intent.getStringExtra("gst_name") != null)
            gstName = intent.getStringExtra("gst_name")
        if (intent.hasExtra(getString((R.string.IS_WHATSAPP_ENABLED))))
            isWhatsappEnabled = intent.getBooleanExtra(getString(R.string.IS_WHATSAPP_ENABLED), false)

        schedules = getSchedule()
        boardingPoint = getBoardingPoint()
        dropOffPoint = getDroppingPoint()

        // Stop ids are read inside a try so a failure here is only logged and the ids stay null.
        try {
            if (boardingPoint != null && boardingPoint?.id != null)
                boardingAt = boardingPoint.id!!
            if (dropOffPoint != null && dropOffPoint?.id != null)
                dropOff = dropOffPoint.id!!
        }catch (e: Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }

        // With boarding/dropping point fares the stored selections take precedence
        if (AppData.isAllowBpDpFare()) {
            // Both preference values must be present because of !!. They replace any ids read
            // above.
            boardingAt = ModelPreferencesManager.getString("pref boarding")!!
            dropOff = ModelPreferencesManager.getString("pref dropping")!!
        }

        AppData.isBimaEnabled()
        // Kept as the text "true" or "false", and checkBimaEnableCase() compares against that
        // text.
        isBima = AppData.isBimaEnabled().toString()
        // Must run before the views are filled, because phoneNumber, journeyDate, returnDate and
        // authToken are read below.
        getPrefData()

        findViewById<TextView>(R.id.tv_back).text = getString(R.string.paymentOptions)

        // A null origin or destination on the schedule falls back to the extras passed in.
        findViewById<TextView>(R.id.tvSourceDest).text =
            "${schedules.origin ?: source} - ${schedules.destination ?: destination}"
        findViewById<TextView>(R.id.tvDeptTime).text = schedules.depTime
        findViewById<TextView>(R.id.tvArrivalTime).text = schedules.arrTime
        findViewById<TextView>(R.id.tvDateTime).text = journeyDate
        findViewById<TextInputEditText>(R.id.etMobileNumber).setText(phoneNumber)
        clickListener()
        setPaymentAdapter()
        setPassengerAdapter()

        // Unchecking hides the applied-coupon layout too, so no applied coupon stays on screen
        // after the box is cleared.
        findViewById<CheckBox>(R.id.chkCoupon).setOnCheckedChangeListener { _, b ->
            if (b) {
                findViewById<LinearLayout>(R.id.layout_cash_coupon).visible()
            } else {
                findViewById<LinearLayout>(R.id.layout_cash_coupon).gone()
                findViewById<LinearLayout>(R.id.layout_applied_coupon).gone()
            }
        }
        // Unchecking hides the applied-PNR layout together with its input layout.
        findViewById<CheckBox>(R.id.chkPnr).setOnCheckedChangeListener { _, b ->
            if (b) {
                findViewById<LinearLayout>(R.id.layout_chk_pnr).visible()
            } else {
                findViewById<LinearLayout>(R.id.layout_chk_pnr).gone()
                findViewById<LinearLayout>(R.id.layout_applied_pnr).gone()
            }
        }

        // authToken is read with !!, so getPrefData() must leave it non-null. An empty token shows
        // the coupon and payment option layouts instead of the payment method list.
        if (authToken!!.isEmpty()) {
            findViewById<LinearLayout>(R.id.layout_coupon).visible()
            findViewById<LinearLayout>(R.id.layout_payment_method).gone()
            findViewById<LinearLayout>(R.id.layout_payment_option).visible()
        } else {
            findViewById<LinearLayout>(R.id.layout_payment_method).visible()
            setPaymentMethodAdapter()
            checkBimaEnableCase()
        }

        // Runs after the branch above and settles which payment layout is shown. A non-empty token
        // without wallet booking hides the payment method list even when the branch above made it
        // visible.
        if (authToken!!.isNotEmpty() && AppData.isWalletBooking()) {
            findViewById<LinearLayout>(R.id.layout_payment_method).visible()
            setPaymentMethodAdapter()
        } else {
            findViewById<LinearLayout>(R.id.layout_payment_method).gone()
            findViewById<LinearLayout>(R.id.layout_payment_option).visible()
        }

        // The return leg is used only when the app allows round trips and a return date was
        // stored. Otherwise isRoundTrip is "false" and the return lateinit fields stay unset, so
        // nothing may read them.
        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
            isRoundTrip = "true"
            findViewById<LinearLayout>(R.id.layout_trip_details_return).visible()

            schedulesReturn = getScheduleReturn()
            findViewById<TextView>(R.id.tvSourceDestReturn).text =
                "${schedulesReturn.origin ?: destination} - ${schedulesReturn.destination ?: source}"
            findViewById<TextView>(R.id.tvDeptTimeReturn).text = schedulesReturn.depTime
            findViewById<TextView>(R.id.tvArrivalTimeReturn).text = schedulesReturn.arrTime
            findViewById<TextView>(R.id.tvDateTimeReturn).text = journeyDateReturn

            boardingPointReturn = getBoardingPointReturn()
            dropOffPointReturn = getDroppingPointReturn()

            // A stop with a null id throws here through !!. This is not guarded by the try above.
            if (boardingPointReturn != null)
                boardingAtReturn = boardingPointReturn?.id!!
            if (dropOffPointReturn != null)
                dropOffReturn = dropOffPointReturn?.id!!

            setPassengerAdapterReturn()
            Log.d(TAG, "returnResId $returnResId boardingAtReturn $boardingAtReturn")
        } else {
            isRoundTrip = "false"
            findViewById<LinearLayout>(R.id.layout_trip_details_return).gone()
        }
    }

    /**
     * With bima enabled the payment method list is hidden and only the payment options are shown.
     * Otherwise the method list is shown and filled.
     */
    private fun checkBimaEnableCase() {
        if (isBima == "true") {
            findViewById<LinearLayout>(R.id.layout_payment_method).gone()
            findViewById<LinearLayout>(R.id.layout_payment_option).visible()
        } else {
            findViewById<LinearLayout>(R.id.layout_payment_method).visible()
            setPaymentMethodAdapter()
        }
    }


}
