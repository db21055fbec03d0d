package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.CalendarView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.util.constants.DATE_FORMAT_D_M_Y
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Date picker of the home screen. It returns the day picked (or, with Done, the day shown) as
 * dd-MM-yyyy under SELECTED_DATE. A "Round" TRIP_TYPE date cannot be before ONWARDS_DATE; no date
 * can be before today.
 */
class CalendarActivity : AppCompatActivity() {

    private val dateFormat = SimpleDateFormat(DATE_FORMAT_D_M_Y, Locale.US)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar)
        findViewById<TextView>(R.id.tvScreenTitle).text = getString(R.string.scrSelectDate)
        findViewById<ImageView>(R.id.img_back).setOnClickListener { onBackPressed() }

        var minDate = System.currentTimeMillis()
        if (intent.getStringExtra(getString(R.string.TRIP_TYPE)) == "Round") {
            val onwardsDate = intent.getStringExtra(getString(R.string.ONWARDS_DATE)) ?: ""
            runCatching { dateFormat.parse(onwardsDate) }.getOrNull()?.let {
                minDate = maxOf(minDate, it.time)
            }
        }

        val calendarView = findViewById<CalendarView>(R.id.calendarView)
        calendarView.minDate = minDate
        calendarView.date = minDate
        calendarView.setOnDateChangeListener { _, year, month, dayOfMonth ->
            val calendar = Calendar.getInstance()
            calendar.set(year, month, dayOfMonth)
            returnDate(calendar.timeInMillis)
        }
        findViewById<Button>(R.id.btnDone).setOnClickListener { returnDate(calendarView.date) }
    }

    private fun returnDate(millis: Long) {
        val data = Intent()
        data.putExtra(getString(R.string.SELECTED_DATE), dateFormat.format(Date(millis)))
        setResult(RESULT_OK, data)
        finish()
    }
}
