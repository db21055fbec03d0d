package com.pelvemex.mba.tsoperator.util.extentions

import android.view.View

/**
 * Plain forms of View.visible() and View.gone(). They sit in their own file because a plain
 * function and an extension with the same name compile to the same static method.
 */
fun visible(view: View) {
    // VISIBLE undoes both GONE and INVISIBLE.
    view.visibility = View.VISIBLE
}

/**
 * Hides the view and frees its space.
 */
fun gone(view: View) {
    view.visibility = View.GONE
}
