// Stand-in for the payment gateway (billing service): it shows the gateway page the booking server sends and takes no payment itself.
package com.pelvemex.mba.tsoperator.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse

/**
 * Shows the gateway page of a held booking (HTML_BODY, an HtmlResponse) under its PNR (PNR_NUMBER).
 */
class PaymentGatewayActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_gateway)
        findViewById<TextView>(R.id.tvScreenTitle).text = getString(R.string.scrPayment)
        findViewById<ImageView>(R.id.img_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tvPnrNumber).text =
            getString(R.string.scrPnr, intent.getStringExtra(getString(R.string.PNR_NUMBER)) ?: "")

        val htmlResponse = intent.getSerializableExtra(getString(R.string.HTML_BODY)) as? HtmlResponse
        val webView = findViewById<WebView>(R.id.webViewGateway)
        // Gateway pages post their forms with scripts, and their next pages stay in this view.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.loadDataWithBaseURL(null, htmlResponse?.htmlBody ?: "", "text/html", "utf-8", null)
    }
}
