/*
 * Records the selected tab and tells two optional listeners of each selection.
 */
package com.lanlatra.novel.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import f.app.base.widget.tab.OnTabChangeListener
import f.app.base.widget.tab.TabChangeEvent

/**
 * The tab bar; its children are the tabs. It paints nothing itself: the listeners do.
 */
class BottomNavBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var selectedIndex = -1
        private set

    var onTabChangeListener: OnTabChangeListener? = null

    var onPageSelected: ((Int) -> Unit)? = null

    /**
     * The change listener fires only when the index differs, so reselecting a tab skips it, while
     * onPageSelected runs on every call; the first select(0) fires both, since selectedIndex
     * starts at -1.
     */
    fun select(index: Int) {
        if (index != selectedIndex) {
            selectedIndex = index
            onTabChangeListener?.onTabChange(TabChangeEvent(index))
        }
        onPageSelected?.invoke(index)
    }
}
