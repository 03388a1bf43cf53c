/*
 * Wraps ViewAnimator so pager-style callers can read and set the shown child by index.
 */
package com.lanlatra.novel.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ViewAnimator

/**
 * Pages are its children, one shown at a time; the page changes in code only, never by a swipe.
 */
class NoScrollViewPager(context: Context, attrs: AttributeSet?) : ViewAnimator(context, attrs) {

    /**
     * Reads displayedChild, so it always matches the page that setCurrentItem last showed.
     */
    val currentItem: Int
        get() = displayedChild

    /** Jumps to [item]; there is no scroll to animate, whatever [smoothScroll] asks. */
    fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        displayedChild = item
    }
}
