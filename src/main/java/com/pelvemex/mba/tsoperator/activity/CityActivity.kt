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

/**
 * Lists the origin or the destination cities HomeFragment stored (CITY_SELECTION_TYPE) and returns
 * the pick: SELECTED_CITY_ID, SELECTED_CITY_DETAILS (the name) and SELECTED_CITY_TYPE (selectSource
 * for a source, selectDestination otherwise). The pick is also stored, since HomeFragment reloads
 * its fields from the preferences on resume.
 */
class CityActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_screen_list)

        val isSource = intent.getStringExtra(getString(R.string.CITY_SELECTION_TYPE)) ==
                getString(R.string.SOURCE_SELECTION)
        val selectionType = getString(if (isSource) R.string.selectSource else R.string.selectDestination)
        findViewById<TextView>(R.id.tvScreenTitle).text = selectionType
        findViewById<ImageView>(R.id.img_back).setOnClickListener { onBackPressed() }

        // Ids stay as Gson read them (a number reads "12.0"); HomeFragment drops the ".0" itself.
        val cities: List<Pair<String, String>> = if (isSource)
            ModelPreferencesManager.getOriginCity().map { it.id.toString() to (it.name ?: "") }
        else
            ModelPreferencesManager.getDestinationCity().map { it.id.toString() to (it.name ?: "") }

        val lvItems = findViewById<ListView>(R.id.lvItems)
        lvItems.emptyView = findViewById(R.id.tvEmpty)
        lvItems.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, cities.map { it.second })
        lvItems.setOnItemClickListener { _, _, position, _ ->
            val (id, name) = cities[position]
            if (isSource) {
                ModelPreferencesManager.putString("pref source", name)
                ModelPreferencesManager.putString("pref source id", id)
                // The destination field is cleared on a new source, so its stored pair goes too.
                ModelPreferencesManager.putString("pref dest", "")
                ModelPreferencesManager.putString("pref dest id", "")
            } else {
                ModelPreferencesManager.putString("pref dest", name)
                ModelPreferencesManager.putString("pref dest id", id)
            }
            val data = Intent()
            data.putExtra(getString(R.string.SELECTED_CITY_ID), id)
            data.putExtra(getString(R.string.SELECTED_CITY_DETAILS), name)
            data.putExtra(getString(R.string.SELECTED_CITY_TYPE), selectionType)
            setResult(RESULT_OK, data)
            finish()
        }
    }
}
