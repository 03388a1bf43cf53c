/*
 * Checks the reading bar on the main screen: it is hidden with no saved record, and shows the book
 * and chapter once one is saved.
 */
package com.lanlatra.novel.modules.index.ui

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lanlatra.novel.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReadRecordTest {

    /**
     * Builds a new activity on each call, so onResume reads the record as it stands at that
     * moment.
     */
    private fun readingBar(): TextView =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById(R.id.read_record)!!

    @Test
    fun barShowsTheLastRecordOrIsGone() {
        assertEquals(View.GONE, readingBar().visibility)

        // commit writes synchronously, so the next launch already sees both names.
        RuntimeEnvironment.getApplication().getSharedPreferences("read_record", Context.MODE_PRIVATE)
            .edit().putString("book_name", "The Long Road").putString("chapter_name", "Chapter 7").commit()
        val bar = readingBar()
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals("Continue reading: The Long Road · Chapter 7", bar.text.toString())
    }
}
