// Stand-in for com.synnapps:carouselview (not served by any registry here): the listener told of taps on a page.
package com.synnapps.carouselview

/**
 * Told the position of the page the user tapped.
 */
fun interface ImageClickListener {
    fun onClick(position: Int)
}
