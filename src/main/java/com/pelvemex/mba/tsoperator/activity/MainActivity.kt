// Stand-in for the operator's sign-in/sign-up service, which this app does not include.
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R

/**
 * Opened by the deals dialog's sign-up button (extra SCREEN_TAG) and by the home sign-in label. It
 * says that signing in is not part of this app and leads back home.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<Button>(R.id.btnBackToHome).setOnClickListener {
            val intent = Intent(this, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }
    }
}
