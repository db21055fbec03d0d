package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R

/**
 * The booking terms, opened from the payment screen.
 */
class TermsAndConditionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_screen)
        findViewById<TextView>(R.id.tvScreenTitle).text = getString(R.string.scrTermsTitle)
        findViewById<TextView>(R.id.tvScreenText).text = getString(R.string.scrTermsText)
        findViewById<ImageView>(R.id.img_back).setOnClickListener { onBackPressed() }
    }
}
