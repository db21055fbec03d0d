// Stand-in for com.synnapps:carouselview (not served by any registry here): the listener that fills a page's image.
package com.synnapps.carouselview

import android.widget.ImageView

/**
 * Fills the ImageView of the page at position, when the carousel creates that page.
 */
fun interface ImageListener {
    fun setImageForPosition(position: Int, imageView: ImageView)
}
