/*
 * A Robolectric test used as a printer: it asserts nothing, so a missing dialog or record only
 * shows in the output. Its idleUntil is shared with the other tests in this package, letting
 * answers from background threads reach the main looper.
 */
package com.lanlatra.novel.modules.index.ui

import android.os.Looper
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import com.lanlatra.novel.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The app's start: launches the main screen, lets the update check answer, and prints the screen.
 * With -Dclicks=1,1,3 it clicks those tabs (0-based) in turn and prints the screen after each.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityStart {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits at most three seconds; if no dialog has appeared by then, it simply goes on.
        idleUntil(3000) { ShadowAlertDialog.getLatestAlertDialog() != null }
        print(activity)
        // Blank entries are dropped, so an unset property clicks nothing; an entry that is not a
        // number throws.
        System.getProperty("clicks").orEmpty().split(",").filter { it.isNotBlank() }.forEach {
            println("> click tab ${it.trim()}")
            activity.navBar().getChildAt(it.trim().toInt()).performClick()
            // With a limit of 0 and a condition already true, this runs the queued main-looper
            // tasks exactly once.
            idleUntil(0) { true }
            print(activity)
        }
    }

    private fun print(activity: MainActivity) {
        val bar = activity.navBar()
        val tabs = (0 until bar.childCount).map { bar.getChildAt(it) as TextView }
        val page = activity.viewPager().getChildAt(activity.viewPager().currentItem) as ScrollView
        val record = activity.findViewById<TextView>(R.id.read_record)!!
        println("Title: ${activity.title}")
        // Selected tabs print in brackets.
        println("Tabs: " + tabs.joinToString(" ") { if (it.isSelected) "[${it.text}]" else it.text })
        println("Page: ${(page.getChildAt(0) as TextView).text}")
        println("Reading bar: " + if (record.visibility == View.VISIBLE) record.text else "(none)")
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let {
            println("Dialog: ${shadowOf(it).title} / ${shadowOf(it).message}")
        }
    }
}

/** Runs the main looper's tasks until [done] holds or [millis] pass, for answers from other threads. */
fun idleUntil(millis: Long, done: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    // Idles before checking, so even a zero limit runs the pending tasks once; the 20 ms sleep
    // gives other threads time to post.
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done() || System.currentTimeMillis() >= end) return
        Thread.sleep(20)
    }
}
