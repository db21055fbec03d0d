package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R

/**
 * Opened when a wallet booking fails for want of money: it says the wallet must be topped up.
 */
class WalletInfoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The generic text-screen layout is shared with other screens; only its title and text are
        // filled in here.
        setContentView(R.layout.activity_text_screen)
        findViewById<TextView>(R.id.tvScreenTitle).text = getString(R.string.scrWalletTitle)
        findViewById<TextView>(R.id.tvScreenText).text = getString(R.string.scrWalletText)
        // The back arrow acts like the system back key, so it closes this screen the same way.
        findViewById<ImageView>(R.id.img_back).setOnClickListener { onBackPressed() }
    }
}
