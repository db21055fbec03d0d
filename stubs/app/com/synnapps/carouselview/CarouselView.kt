// Stand-in for com.synnapps:carouselview's CarouselView (not served by any registry here): a small working carousel.
package com.synnapps.carouselview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * A swipeable row of images. Each page is one ImageView that the ImageListener fills; a tap on a
 * page is reported to the ImageClickListener with its position. Only the members the app uses:
 * set the listeners, then pageCount.
 */
class CarouselView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * This stub neither slides on its own nor shows page indicators, unlike the library's
     * CarouselView, which does both by default.
     */
    private val viewPager = ViewPager(context)

    private var imageListener: ImageListener? = null

    private var imageClickListener: ImageClickListener? = null

    /**
     * Number of pages; setting it rebuilds the pages from the first one.
     */
    var pageCount: Int = 0
        set(value) {
            field = value.coerceAtLeast(0)
            viewPager.adapter = CarouselPagerAdapter()
        }

    init {
        viewPager.id = View.generateViewId()
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setImageListener(imageListener: ImageListener?) {
        this.imageListener = imageListener
    }

    fun setImageClickListener(imageClickListener: ImageClickListener?) {
        this.imageClickListener = imageClickListener
    }

    private inner class CarouselPagerAdapter : PagerAdapter() {

        override fun getCount(): Int = pageCount

        override fun isViewFromObject(view: View, item: Any): Boolean = view === item

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(context)
            imageView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            imageListener?.setImageForPosition(position, imageView)
            imageView.setOnClickListener { imageClickListener?.onClick(position) }
            container.addView(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }
    }
}
