/*
 * A page that shows its tab label, taken from the LABEL argument, in a scroll view, and returns to
 * the top when its tab is reselected.
 */
package com.lanlatra.novel.modules.index.ui

import android.app.Fragment
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView

/**
 * One page of the main screen: its tab's label, from the arguments, in a ScrollView.
 */
class TabFragment : Fragment() {

    companion object {
        const val LABEL = "label"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ScrollView(inflater.context).apply {
            addView(TextView(context).apply { text = arguments.getCharSequence(LABEL) })
        }

    fun onTabClicked() {
        Log.i("TabFragment", "Tab clicked: " + arguments.getCharSequence(LABEL))
    }

    fun onTabReselected() {
        // view is null before onCreateView and after the view is destroyed, so the call then does
        // nothing.
        view?.scrollTo(0, 0)
    }
}
