package com.pelvemex.mba.tsoperator.util.extentions

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast

/**
 * Plain forms of the Context extensions in ContextExtensions.kt (kept apart because each pair
 * compiles to the same static method).
 */
fun toast(context: Context, message: String) {
    // Toast needs a thread with a Looper, such as the main thread.
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

/**
 * True when the device has a connected network; it does not check that the server is reachable.
 */
@Suppress("DEPRECATION")
fun isNetworkAvailable(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    // activeNetworkInfo is null with no network. The == true turns that, and a missing service,
    // into false.
    return connectivityManager?.activeNetworkInfo?.isConnected == true
}

/**
 * Tells the user that the request was not sent for want of a network.
 */
fun noNetworkToast(context: Context) {
    toast(context, "No internet connection. Please check your network and try again.")
}
