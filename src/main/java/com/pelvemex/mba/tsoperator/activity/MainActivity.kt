// Stand-in for the operator's sign-in/sign-up service, which this app does not include: it signs in any well-formed mobile number.
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.login.Body
import com.pelvemex.mba.tsoperator.pojo.login.Customer
import com.pelvemex.mba.tsoperator.pojo.login.LoginResponse
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.constants.PREF_LOGIN_DATA
import com.pelvemex.mba.tsoperator.util.extentions.toast

/**
 * Opened by the deals dialog's sign-up button (extra SCREEN_TAG) and by the home sign-in label.
 * Sign in takes a mobile number of AppData.phoneNumCount digits and stores the sign-in answer under
 * "pref login data", with the token the booking server knows that number by ("tok-" and the
 * number); both buttons then lead back home, a guest's without signing in.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<Button>(R.id.btnSignIn).setOnClickListener {
            val mobile = findViewById<EditText>(R.id.etMobileNumber).text.toString().trim()
            if (mobile.length != AppData.phoneNumCount || !mobile.all { it.isDigit() }) {
                toast(this, "Please enter a ${AppData.phoneNumCount} digit mobile number")
            } else {
                ModelPreferencesManager.putObject(PREF_LOGIN_DATA, LoginResponse().apply {
                    body = Body().apply {
                        customer = Customer().apply { mobileNumber = mobile; authenticationToken = "tok-$mobile" }
                    }
                })
                goHome()
            }
        }
        findViewById<Button>(R.id.btnBackToHome).setOnClickListener { goHome() }
    }

    private fun goHome() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }
}
