package com.lanlatra.novel.modules.index.ui

import android.view.View
import com.lanlatra.basic.ui.ViewAssistant
import com.lanlatra.novel.modules.index.bean.ReadToTalBean
import com.lanlatra.novel.modules.index.bean.UpdateBean
import com.lanlatra.novel.widget.BottomNavBar
import f.app.base.widget.tab.OnTabChangeListener
import f.app.base.widget.tab.TabChangeEvent
import f.app.novel.index.mvp.contract.ReadProgressListener
import f.app.novel.index.mvp.contract.ViewStateListener
import f.app.novel.index.mvp.util.update.UpdateHelper
import f.c.a.b.a
import f.c.a.d.b
import np.dcc.protect.EntryPoint
import java.io.File

class MainActivityView(
    private val activity: MainActivity,
) : ViewAssistant<MainActivity>(activity), ReadProgressListener, b,
    ViewStateListener {

    companion object {
        /**
         * The companion initializer runs when the class is loaded, so this registration happens
         * before any external method below can be called.
         */
        init {
            // Registers the native implementations of this class.
            EntryPoint.stub(17)
        }
    }

    private var updateHelper: UpdateHelper? = null

    private var hasShownUpdate = false

    private var pendingTabIndex: Int = 0

    private var lastTabIndex: Int? = null
    /**
     * Starts at -1, below every valid tab index, so it differs from any real tab.
     */
    private var currentTabIndex: Int = -1

    private val tabChangeListener: OnTabChangeListener = object : OnTabChangeListener {
        override fun onTabChange(event: TabChangeEvent) {
            O()
        }
    }

    override external fun G()

    override external fun J(updateBean: UpdateBean, checkOnly: Boolean)

    private external fun O()

    private external fun P(
        updateBean: UpdateBean,
        updateConfiguration: a
    )

    private external fun Y(): OnTabChangeListener

    override external fun a(e: Exception)

    override external fun cancel()

    external fun d0(): Int

    private external fun f0()

    override external fun j0(index: Int, selected: Boolean)

    private external fun l0()

    class FirstTabClickListener(
        private val view: MainActivityView,
        private val currentTab: Int,
        private val navBar: BottomNavBar
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            view.getHost().tabFragments().firstFragment().onTabClicked()
            // onTabClicked fires on every click. Reselect fires only when d0() already equals this
            // tab; otherwise the bar is selected before r0 is called.
            if (view.d0() != currentTab) {
                navBar.select(currentTab)
                view.r0(currentTab)
            } else {
                view.getHost().tabFragments().firstFragment().onTabReselected()
            }
        }
    }

    class SecondTabClickListener(
        private val view: MainActivityView,
        private val currentTab: Int,
        private val navBar: BottomNavBar
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            view.getHost().tabFragments().secondFragment().onTabClicked()
            if (view.d0() != currentTab) {
                navBar.select(currentTab)
                view.r0(currentTab)
            } else {
                view.getHost().tabFragments().secondFragment().onTabReselected()
            }
        }
    }

    class ThirdTabClickListener(
        private val view: MainActivityView,
        private val navBar: BottomNavBar
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Indices 2, 3 and 4 are fixed here and must match the bar's tab order. These tabs
            // have no reselect branch, so they select on every click.
            navBar.select(2)
            view.getHost().tabFragments().thirdFragment().onTabClicked()
        }
    }

    class FourthTabClickListener(
        private val view: MainActivityView,
        private val navBar: BottomNavBar
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            navBar.select(3)
            view.getHost().tabFragments().fourthFragment().onTabClicked()
        }
    }

    class FifthTabClickListener(
        private val view: MainActivityView,
        private val navBar: BottomNavBar
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            navBar.select(4)
            view.getHost().tabFragments().fifthFragment().onTabClicked()
        }
    }

    class PageSelectedListener(
        private val view: MainActivityView,
    ) : (Int) -> Unit {
        override fun invoke(position: Int) {
            // smoothScroll is false, so the pager jumps straight to the page without scrolling
            // through the pages in between. The item is set before onPageChanged runs.
            view.activity.viewPager().setCurrentItem(position, false)
            view.getHost().onPageChanged()
        }
    }

    class UpdateConfigClickListener(
        private val view: MainActivityView,
        private val bean: UpdateBean,
        private val config: a,
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Passes on the bean and config captured when this listener was built, not values read
            // at click time.
            view.P(bean, config)
        }
    }

    override external fun m(file: File)

    override external fun o(current: Int, total: Int)

    override external fun o0(record: ReadToTalBean, hasRecord: Boolean)

    external fun r0(index: Int)

    override external fun start()

    private external fun t0(index: Int)

    external fun y0(downloadedBytes: Long, totalBytes: Long)

}
