package com.pelvemex.mba.tsoperator.util.custom_view_pager

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * The pager of the boarding and dropping pages, declared in XML. No screen locks its swiping, so
 * it behaves as a plain ViewPager.
 */
class SwipeLockableViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)
