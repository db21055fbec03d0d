package com.pelvemex.mba.tsoperator.activity

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.TravellersAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.FeedbackType
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.SeatDetail
import com.pelvemex.mba.tsoperator.pojo.travellers.Travellers
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getSelectedSeats
import com.pelvemex.mba.tsoperator.util.common.getSelectedSeatsReturn
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.constants.MANDATORY
import com.pelvemex.mba.tsoperator.util.extentions.toast
import java.util.Calendar
import java.util.Locale

/**
 * The traveller form: a TravellersAdapter row per onward seat, then the contact details. On a round
 * trip the same travellers take the return seats, in order. A valid form goes to
 * PaymentDetailsActivity as SEAT_DETAILS, with SOURCE and DESTINATION passed on.
 */
class TravellersActivity : AppCompatActivity(), OnItemClickListener {

    private var source = ""
    private var destination = ""
    private var selectedSeats: List<SeatDetail> = listOf()
    private val travellersList: MutableList<Travellers> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_travellers)

        source = intent.getStringExtra(getString(R.string.SOURCE)) ?: ""
        destination = intent.getStringExtra(getString(R.string.DESTINATION)) ?: ""
        findViewById<TextView>(R.id.tvScreenTitle).text = getString(R.string.scrTravellers)
        findViewById<ImageView>(R.id.img_back).setOnClickListener { onBackPressed() }
        findViewById<Button>(R.id.btnContinue).setOnClickListener {
            if (isFormValid()) navigateToPayment()
        }
        setTravellersAdapter()
    }

    private fun setTravellersAdapter() {
        selectedSeats = getSelectedSeats()
        for (seat in selectedSeats) {
            val traveller = Travellers()
            traveller.seatNumber = seat.number
            traveller.isLadiesSeat = seat.isLadiesSeat
            traveller.journeyType = "onward"
            travellersList.add(traveller)
        }
        // Entry 0 is the spinner's header; an entry's index is its id (3 = passport).
        val idCardNames = resources.getStringArray(R.array.scrIdCardTypes).toList()
        val idCardList = idCardNames.mapIndexed { index, name ->
            FeedbackType().apply { id = index; this.name = name }
        }
        val rvTravellers = findViewById<RecyclerView>(R.id.rvTravellers)
        rvTravellers.layoutManager = LinearLayoutManager(this)
        rvTravellers.adapter = TravellersAdapter(this, this, travellersList, idCardList, idCardNames)
    }

    /**
     * Shows a toast naming the first missing or wrong field.
     */
    private fun isFormValid(): Boolean {
        val config = AppData.passengerDetailsConfig
        for ((i, traveller) in travellersList.withIndex()) {
            val passenger = "passenger ${i + 1}"
            val age = traveller.age?.toIntOrNull()
            val isPassport = AppData.isPassportDetailEnabled() && traveller.idCardType == 3
            val message = when {
                traveller.firstName.isNullOrBlank() -> "Please enter the name of $passenger"
                age == null || age !in 1..120 -> "Please enter a valid age for $passenger"
                traveller.gender.isNullOrEmpty() -> "Please select the gender of $passenger"
                config?.idType == MANDATORY && (traveller.idCardType ?: 0) == 0 ->
                    "Please select the id card type of $passenger"
                config?.idNo == MANDATORY && traveller.idCardNumber.isNullOrBlank() ->
                    "Please enter the id card number of $passenger"
                isPassport && traveller.passportIssueDate.isNullOrEmpty() ->
                    "Please select the passport issue date of $passenger"
                isPassport && traveller.passportExpiryDate.isNullOrEmpty() ->
                    "Please select the passport expiry date of $passenger"
                isPassport && traveller.place.isNullOrBlank() ->
                    "Please enter the passport's place of issue for $passenger"
                else -> null
            }
            if (message != null) {
                toast(this, message)
                return false
            }
        }
        val mobile = findViewById<EditText>(R.id.etMobileNumber).text.toString().trim()
        val message = when {
            !findViewById<EditText>(R.id.etEmail).text.toString().isEmailValid() ->
                "Please enter a valid email"
            mobile.length != AppData.phoneNumCount || !mobile.all { it.isDigit() } ->
                "Please enter a ${AppData.phoneNumCount} digit mobile number"
            else -> null
        }
        message?.let { toast(this, it) }
        return message == null
    }

    private fun navigateToPayment() {
        val seatDetails = SeatDetails()
        seatDetails.seats = travellersList.zip(selectedSeats) { traveller, seat -> toSeats(traveller, seat) }
        if (AppData.isRoundTrip && ModelPreferencesManager.getString("pref return date")!!.isNotEmpty()) {
            seatDetails.seatsReturn =
                travellersList.zip(getSelectedSeatsReturn()) { traveller, seat -> toSeats(traveller, seat) }
        }
        val contacts = Contacts()
        contacts.email = findViewById<EditText>(R.id.etEmail).text.toString().trim()
        contacts.mobileNumber = findViewById<EditText>(R.id.etMobileNumber).text.toString().trim()
        contacts.emergencyName = findViewById<EditText>(R.id.etEmergencyName).text.toString().trim()
        seatDetails.contacts = contacts

        val intent = Intent(this, PaymentDetailsActivity::class.java)
        intent.putExtra(getString(R.string.SOURCE), source)
        intent.putExtra(getString(R.string.DESTINATION), destination)
        intent.putExtra(getString(R.string.SEAT_DETAILS), seatDetails)
        startActivity(intent)
    }

    private fun toSeats(traveller: Travellers, seat: SeatDetail): Seats {
        val seats = Seats()
        seats.seatNumber = seat.number
        seats.fare = seat.fare
        seats.name = "${traveller.firstName ?: ""} ${traveller.lastName ?: ""}".trim()
        seats.age = traveller.age
        seats.sex = traveller.gender
        seats.idCardNumber = traveller.idCardNumber
        // 0 is the spinner's header, not a type.
        seats.idCardType = traveller.idCardType?.takeIf { it > 0 }?.toString()
        seats.passportIssueDate = traveller.passportIssueDate
        seats.passportExpiryDate = traveller.passportExpiryDate
        seats.placeOfIssue = traveller.place
        return seats
    }

    /**
     * A passport date field was tapped; its tag is "<passportIssueDate|passportExpiryDate> <journey
     * type>". The picked date (dd-MM-yyyy) goes into the traveller and the field.
     */
    override fun onClick(view: View, position: Int) {
        val traveller = travellersList[position]
        val isIssueDate = view.tag.toString().startsWith(getString(R.string.passportIssueDate))
        val today = Calendar.getInstance()
        val dialog = DatePickerDialog(this, { _, year, month, dayOfMonth ->
            val date = String.format(Locale.US, "%02d-%02d-%04d", dayOfMonth, month + 1, year)
            if (isIssueDate) traveller.passportIssueDate = date else traveller.passportExpiryDate = date
            (view as TextView).text = date
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
        // A passport is issued by today and must not have expired.
        if (isIssueDate) dialog.datePicker.maxDate = today.timeInMillis
        else dialog.datePicker.minDate = today.timeInMillis
        dialog.show()
    }
}
