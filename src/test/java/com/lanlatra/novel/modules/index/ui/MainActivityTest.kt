/*
 * Checks that tab clicks show the matching page, title and selection, that reselecting a tab
 * scrolls its page to the top while switching away keeps the scroll, and which string ids resolve.
 */
package com.lanlatra.novel.modules.index.ui

import android.content.res.Resources
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import com.bytedance.gromore.`R$string`
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * JUnit builds a new instance for each test, so every test gets a fresh activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun click(tab: Int) {
        activity.navBar().getChildAt(tab).performClick()
    }

    /**
     * Assumes five tabs, and that page i holds tab i's label.
     */
    private fun assertShown(tab: Int) {
        val label = (activity.navBar().getChildAt(tab) as TextView).text
        val page = activity.viewPager().getChildAt(tab) as ScrollView
        assertEquals(View.VISIBLE, page.visibility)
        assertEquals(label, (page.getChildAt(0) as TextView).text)
        assertEquals(label, activity.title)
        (0 until 5).forEach { assertEquals(it == tab, activity.navBar().getChildAt(it).isSelected) }
    }

    @Test
    fun tabsSwitchPagesAndReselectScrollsToTop() {
        assertShown(0)
        click(1)
        assertShown(1)

        val page = activity.viewPager().getChildAt(1) as ScrollView
        (page.getChildAt(0) as TextView).minHeight = 5000
        // A 5000 px child inside a 400 px viewport allows up to 4600 px of scroll; without measure
        // and layout the child has no height, and scrollTo(0, 300) would stay at 0.
        page.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        page.layout(0, 0, 320, 400)
        page.scrollTo(0, 300)
        assertEquals(300, page.scrollY)
        click(1)
        assertEquals(0, page.scrollY)
        assertShown(1)

        click(3)
        assertShown(3)
        // Scrolls page 1 while tab 3 is shown, so returning to it must keep 300 and not reset it.
        page.scrollTo(0, 300)
        click(1)
        assertShown(1)
        assertEquals(300, page.scrollY)
    }

    @Test
    fun onlyTheAppsOwnStringIdsResolve() {
        assertEquals(activity.applicationInfo.loadLabel(activity.packageManager), activity.getString(`R$string`.app_name))
        // Each field's static value is read with getInt(null), and every id except app_name must
        // fail to resolve.
        `R$string`::class.java.fields.filter { it.name != "app_name" }.forEach {
            assertThrows(it.name, Resources.NotFoundException::class.java) { activity.getString(it.getInt(null)) }
        }
    }
}
