/*
 * Builds the main screen. It makes one TabFragment per child of the bottom bar, labels each with
 * that child's text and adds all of them to the pager container, then builds and binds
 * MainActivityView. Each resume reads the saved reading record and passes it to that view. The
 * bar's children and the pager's pages share indexes, so tab i names page i, and onPageChanged
 * relies on this to set the title.
 */
package com.lanlatra.novel.modules.index.ui

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.lanlatra.novel.R
import com.lanlatra.novel.modules.index.bean.ReadToTalBean
import com.lanlatra.novel.widget.BottomNavBar
import com.lanlatra.novel.widget.NoScrollViewPager

/**
 * The main screen: five tab pages over a bottom bar, driven by [MainActivityView].
 */
class MainActivity : Activity() {

    private lateinit var tabFragments: TabFragments

    private lateinit var view: MainActivityView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val fragments = List(navBar().childCount) { index ->
            TabFragment().apply {
                arguments = Bundle().apply {
                    putCharSequence(TabFragment.LABEL, (navBar().getChildAt(index) as TextView).text)
                }
            }
        }
        // All pages go in one transaction, and commitNow applies it at once, before the lines
        // below use the list.
        val transaction = fragmentManager.beginTransaction()
        fragments.forEach { transaction.add(R.id.view_pager, it) }
        transaction.commitNow()
        // Assigned before the view is built, because reading tabFragments() before this would
        // throw, as the field is lateinit.
        tabFragments = TabFragments(fragments)
        view = MainActivityView(this)
        view.bindViews()
    }

    override fun onResume() {
        super.onResume()
        // The reader screen writes the record of the last chapter read.
        val record = getSharedPreferences("read_record", MODE_PRIVATE)
        val bookName = record.getString("book_name", null)
        val chapterName = record.getString("chapter_name", null)
        // hasRecord follows the book name only, so with a book but no chapter saved, the chapter
        // is passed as an empty string.
        view.showReadRecord(ReadToTalBean(bookName.orEmpty(), chapterName.orEmpty()), bookName != null)
    }

    fun viewPager(): NoScrollViewPager = findViewById(R.id.view_pager)!!

    fun navBar(): BottomNavBar = findViewById(R.id.nav_bar)!!

    fun tabFragments() = tabFragments

    fun onPageChanged() {
        title = (navBar().getChildAt(viewPager().currentItem) as TextView).text
    }
}
