/*
 * Runs the main screen's five-tab bottom bar and its app-update dialog. bindViews wires a click
 * listener onto each tab child plus page-selected and tab-change callbacks, selects the starting
 * tab, and only then creates an UpdateHelper and starts an update check. selectTab keeps
 * currentTabIndex and lastTabIndex in step and repaints which tab view is selected. Once an update
 * is reported, a single dialog is shown. Download progress and failure callbacks rewrite its
 * message, and a finished file dismisses it and launches the package installer.
 */
package com.lanlatra.novel.modules.index.ui

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.lanlatra.basic.ui.ViewAssistant
import com.lanlatra.novel.R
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
        init {
            // Registers the native implementations of this class.
            EntryPoint.stub(17)
        }
    }

    /**
     * Stays null until checkUpdate runs, so startDownload and the dialog's cancel button do
     * nothing before bindViews.
     */
    private var updateHelper: UpdateHelper? = null

    /**
     * Target of every progress, failure and dismiss call; while it is null those callbacks have no
     * visible effect.
     */
    private var dialog: AlertDialog? = null

    /**
     * Limits this view to one update dialog: later reports return early even after the first
     * dialog was dismissed.
     */
    private var hasShownUpdate = false

    /**
     * Tab selected at setup; nothing in this class changes it from 0.
     */
    private var pendingTabIndex: Int = 0

    private var lastTabIndex: Int? = null
    /**
     * Starts at -1 so the first selectTab(0) is not dropped by its equality check. That call sets
     * lastTabIndex to -1, which paintSelectedTab skips as negative.
     */
    private var currentTabIndex: Int = -1

    /**
     * Ignores the event contents and re-reads the bar's selectedIndex instead.
     */
    private val tabChangeListener: OnTabChangeListener = object : OnTabChangeListener {
        override fun onTabChange(event: TabChangeEvent) {
            onTabChanged()
        }
    }

    override fun bindViews() {
        setUpTabs()
        checkUpdate()
    }

    override fun showUpdateDialog(updateBean: UpdateBean, checkOnly: Boolean) {
        if (hasShownUpdate) return
        hasShownUpdate = true
        // The positive button gets a null listener here and is given its real listener after
        // show(). The buttons only exist once the dialog is shown, and a listener set directly on
        // the button does not close the dialog, so it can go on to show progress.
        val shown = AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.update_title, updateBean.versionName))
            .setMessage(updateBean.content)
            .setPositiveButton(R.string.update, null)
            .setNegativeButton(android.R.string.cancel) { _, _ -> updateHelper?.cancel() }
            .show()
        dialog = shown
        val config = a(activity.cacheDir)
        shown.getButton(AlertDialog.BUTTON_POSITIVE)
            .setOnClickListener(UpdateConfigClickListener(this, updateBean, config))
        // With checkOnly false the download starts at once; otherwise it waits for the positive
        // button.
        if (!checkOnly) startDownload(updateBean, config)
    }

    private fun onTabChanged() {
        selectTab(getHost().navBar().selectedIndex)
    }

    private fun startDownload(
        updateBean: UpdateBean,
        updateConfiguration: a
    ) {
        updateHelper?.download(updateBean, updateConfiguration, this)
    }

    private fun getTabChangeListener(): OnTabChangeListener = tabChangeListener

    /**
     * The failure text replaces the progress text and the dialog stays open.
     */
    override fun a(e: Exception) {
        dialog?.setMessage(activity.getString(R.string.download_failed, e.message))
    }

    override fun cancel() {
        dialog?.dismiss()
    }

    fun getCurrentTabIndex(): Int = currentTabIndex

    private fun setUpTabs() {
        val bar = getHost().navBar()
        // Only the first two listeners receive their index, because they compare it with
        // currentTabIndex; the other three hard-code theirs.
        bar.getChildAt(0).setOnClickListener(FirstTabClickListener(this, 0, bar))
        bar.getChildAt(1).setOnClickListener(SecondTabClickListener(this, 1, bar))
        bar.getChildAt(2).setOnClickListener(ThirdTabClickListener(this, bar))
        bar.getChildAt(3).setOnClickListener(FourthTabClickListener(this, bar))
        bar.getChildAt(4).setOnClickListener(FifthTabClickListener(this, bar))
        bar.onPageSelected = PageSelectedListener(this)
        bar.onTabChangeListener = getTabChangeListener()
        // Runs after every listener is attached.
        bar.select(pendingTabIndex)
    }

    override fun setTabSelected(index: Int, selected: Boolean) {
        getHost().navBar().getChildAt(index).isSelected = selected
    }

    private fun checkUpdate() {
        // The helper reports back to this view, since it is passed as the listener, and the check
        // starts right after construction.
        updateHelper = UpdateHelper(activity, this).apply { check(activity.getString(R.string.update_url)) }
    }

    class FirstTabClickListener(
        private val view: MainActivityView,
        private val currentTab: Int,
        private val navBar: BottomNavBar
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            view.getHost().tabFragments().firstFragment().onTabClicked()
            // onTabClicked fires on every click. Reselect fires only when getCurrentTabIndex() already
            // equals this tab; otherwise the bar is selected before selectTab is called.
            if (view.getCurrentTabIndex() != currentTab) {
                navBar.select(currentTab)
                view.selectTab(currentTab)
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
            if (view.getCurrentTabIndex() != currentTab) {
                navBar.select(currentTab)
                view.selectTab(currentTab)
            } else {
                view.getHost().tabFragments().secondFragment().onTabReselected()
            }
        }
    }

    /**
     * Unlike the first two tabs, this listener does not call selectTab and does not handle
     * reselection. It always selects the bar, then calls onTabClicked.
     */
    class ThirdTabClickListener(
        private val view: MainActivityView,
        private val navBar: BottomNavBar
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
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
            // Passing false switches the pager page without a smooth-scroll animation.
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
            view.startDownload(bean, config)
        }
    }

    override fun m(file: File) {
        dialog?.dismiss()
        val install = Intent(Intent.ACTION_VIEW)
            .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(install)
    }

    override fun o(current: Int, total: Int) {
        // Widens the counts to Long so that showProgress's multiplication by 100 is done in Long
        // arithmetic.
        showProgress(current.toLong(), total.toLong())
    }

    override fun showReadRecord(record: ReadToTalBean, hasRecord: Boolean) {
        // The !! throws if the current layout has no read_record view.
        val bar = activity.findViewById<TextView>(R.id.read_record)!!
        bar.visibility = if (hasRecord) View.VISIBLE else View.GONE
        // Text is written only when the view is shown; hiding it leaves the old text in place.
        if (hasRecord) bar.text = activity.getString(R.string.continue_reading, record.bookName, record.chapterName)
    }

    fun selectTab(index: Int) {
        // Example: with currentTabIndex 1, selectTab(3) sets lastTabIndex to 1 and currentTabIndex
        // to 3, then unselects tab 1 and selects tab 3. Repeating selectTab(3) returns without
        // repainting.
        if (index == currentTabIndex) return
        lastTabIndex = currentTabIndex
        currentTabIndex = index
        paintSelectedTab(index)
    }

    override fun start() {
        // Shows 0 percent before any byte arrives, because total 0 takes the zero branch.
        showProgress(0, 0)
    }

    private fun paintSelectedTab(index: Int) {
        lastTabIndex?.takeIf { it >= 0 }?.let { setTabSelected(it, false) }
        setTabSelected(index, true)
    }

    fun showProgress(downloadedBytes: Long, totalBytes: Long) {
        // Multiplies before dividing so integer division keeps the percentage: 512 of 2048 gives
        // 51200 / 2048 = 25. A total of 0 or less shows 0 instead of dividing by zero.
        val percent = if (totalBytes > 0) downloadedBytes * 100 / totalBytes else 0
        dialog?.setMessage(activity.getString(R.string.downloading, percent))
    }

}
