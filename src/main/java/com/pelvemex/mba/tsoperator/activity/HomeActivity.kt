package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.ui.home.HomeFragment
import com.pelvemex.mba.tsoperator.util.extentions.gone
import java.lang.ref.WeakReference

/**
 * The launcher. It hosts HomeFragment, which receives its own activity results, above a sign-in
 * label that HomeFragment removes for an operator without general login.
 */
class HomeActivity : AppCompatActivity() {

    companion object {
        /**
         * Weak, so a finished home screen is not kept alive through its label.
         */
        private var tvSignIn: WeakReference<TextView>? = null

        fun removeTextLabel() {
            tvSignIn?.get()?.let { gone(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        val label = findViewById<TextView>(R.id.tvSignIn)
        tvSignIn = WeakReference(label)
        label.setOnClickListener { startActivity(Intent(this, MainActivity::class.java)) }
        findViewById<TextView>(R.id.tvContactUs).setOnClickListener {
            startActivity(Intent(this, ContactUsActivity::class.java))
        }

        // A re-created activity gets its fragment back from the FragmentManager.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.home_container, HomeFragment())
                .commit()
        }
    }
}
