/*
 * Context-receiver forms that delegate each call to ContextUtils.kt's plain functions.
 */
package com.pelvemex.mba.tsoperator.util.extentions

import android.content.Context

fun Context.toast(message: String) = toast(this, message)

fun Context.isNetworkAvailable(): Boolean = isNetworkAvailable(this)

fun Context.noNetworkToast() = noNetworkToast(this)
