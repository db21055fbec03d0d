package com.pelvemex.mba.tsoperator.util.extentions

import android.view.View

/**
 * Shows the view by calling the plain visible(view) in ViewUtils.kt.
 */
fun View.visible() = visible(this)

/**
 * Hides the view and frees its space.
 */
fun View.gone() = gone(this)
