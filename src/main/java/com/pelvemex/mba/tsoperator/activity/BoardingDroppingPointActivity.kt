package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getBoarding
import com.pelvemex.mba.tsoperator.util.common.getDropping

/**
 * Boarding/dropping point picker of the seat screen in boarding/dropping-fare mode: boarding points
 * for CITY_SELECTION_TYPE SOURCE_SELECTION, dropping points otherwise, from the service CoachActivity
 * loaded. The pick comes back as SELECTED_CITY_TYPE (selectBoarding or selectDropping),
 * SELECTED_CITY_DETAILS (its name) and SELECTED_CITY_ID, and is stored with its name, as CoachActivity
 * reloads the fares from the preferences on resume.
 */
class BoardingDroppingPointActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_screen_list)

        val isBoarding = intent.getStringExtra(getString(R.string.CITY_SELECTION_TYPE)) ==
                getString(R.string.SOURCE_SELECTION)
        val selectionType = getString(if (isBoarding) R.string.selectBoarding else R.string.selectDropping)
        findViewById<TextView>(R.id.tvScreenTitle).text = selectionType
        findViewById<ImageView>(R.id.img_back).setOnClickListener { onBackPressed() }

        val stages = if (isBoarding) getBoarding() else getDropping()
        val lvItems = findViewById<ListView>(R.id.lvItems)
        lvItems.emptyView = findViewById(R.id.tvEmpty)
        lvItems.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
            stages.map { "${it.name ?: ""} - ${it.time ?: ""}" })
        lvItems.setOnItemClickListener { _, _, position, _ ->
            // A number id reads "12.0" from Gson; the ".0" goes, as in the route's stage ids.
            val id = stages[position].id.toString().removeSuffix(".0")
            val name = stages[position].name ?: ""
            ModelPreferencesManager.putString(if (isBoarding) "pref boarding id" else "pref dropping id", id)
            ModelPreferencesManager.putString(if (isBoarding) "pref boarding" else "pref dropping", name)
            val data = Intent()
            data.putExtra(getString(R.string.SELECTED_CITY_TYPE), selectionType)
            data.putExtra(getString(R.string.SELECTED_CITY_DETAILS), name)
            data.putExtra(getString(R.string.SELECTED_CITY_ID), id)
            setResult(RESULT_OK, data)
            finish()
        }
    }
}
