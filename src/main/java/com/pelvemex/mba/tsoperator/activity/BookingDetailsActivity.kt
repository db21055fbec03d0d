package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel

/**
 * The booked ticket: PNR_NUMBER, BOARDING_DESTINATION ("origin - destination") and what
 * TICKET_DETAILS holds. The booking is over, so back leads to a fresh home screen.
 */
class BookingDetailsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_screen)
        findViewById<TextView>(R.id.tvScreenTitle).text = getString(R.string.scrBookingDetails)
        findViewById<ImageView>(R.id.img_back).setOnClickListener { onBackPressed() }

        val ticket = intent.getSerializableExtra(getString(R.string.TICKET_DETAILS)) as? TicketDetailsModel
        val pnrNumber = intent.getStringExtra(getString(R.string.PNR_NUMBER)) ?: ticket?.ticketNumber ?: ""
        val lines = mutableListOf(
            getString(R.string.scrPnr, pnrNumber),
            intent.getStringExtra(getString(R.string.BOARDING_DESTINATION)) ?: ""
        )
        ticket?.let {
            lines.add("${it.travelDate ?: ""} ${it.depTime ?: ""}".trim())
            it.passengerDetails?.forEach { passenger ->
                lines.add("Seat ${passenger.seatNumber ?: ""}: ${passenger.name ?: ""} (${passenger.age ?: ""})")
            }
            it.totalFare?.let { fare -> lines.add("Total fare: ${AppData.currencyType} $fare") }
        }
        findViewById<TextView>(R.id.tvScreenText).text = lines.filter { it.isNotBlank() }.joinToString("\n\n")
    }

    override fun onBackPressed() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }
}
