package com.pelvemex.mba.tsoperator.api

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.listener.ApiListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Runs the screens' requests. Every answer comes back to the listener on the main thread (posted
 * through the activity, as Retrofit does so only on a device), with the url string the caller passed in.
 */
object ApiRepo {

    private val TAG: String = ApiRepo::class.java.simpleName

    /**
     * Shows progressBar while the request runs. A 2xx answer with a body goes to success; any
     * other answer to error, with the server's error text (or the HTTP status when it sent none);
     * a network or parse failure to failure. Answers that arrive after the activity has finished
     * are dropped. context is the caller's (a Fragment passes the application context); the answer
     * needs only the activity.
     */
    @Suppress("UNUSED_PARAMETER")
    fun <T> callRetrofit(
        call: Call<T>,
        listener: ApiListener,
        url: String,
        context: Context,
        progressBar: ProgressBar?,
        activity: AppCompatActivity
    ) {
        progressBar?.visibility = View.VISIBLE
        Log.d(TAG, "request $url")
        call.enqueue(object : Callback<T> {
            // runOnUiThread runs at once on the main thread and posts otherwise. Either way the
            // listener sees the main thread.
            override fun onResponse(call: Call<T>, response: Response<T>) = activity.runOnUiThread {
                progressBar?.visibility = View.GONE
                // The bar is hidden before this check, so it is cleared even when the answer is
                // dropped.
                if (activity.isFinishing) return@runOnUiThread
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    listener.success(url, body)
                } else {
                    // string() consumes the error stream, so it can be read only once.
                    val errorText = response.errorBody()?.string()
                    // A 2xx answer with no body, such as 204, gives the fixed text. A 404 with an
                    // empty error body gives "404 Not Found", or just "404" when the status
                    // message is empty.
                    val message = if (!errorText.isNullOrBlank()) errorText
                    else if (response.isSuccessful) "Empty response from the server"
                    else "${response.code()} ${response.message()}".trim()
                    Log.d(TAG, "error $url: $message")
                    listener.error(message)
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) = activity.runOnUiThread {
                progressBar?.visibility = View.GONE
                if (activity.isFinishing) return@runOnUiThread
                Log.d(TAG, "failure $url: ${t.message}")
                // Some throwables carry no message. toString() then gives at least the class name.
                listener.failure(t.message ?: t.toString())
            }
        })
    }
}
