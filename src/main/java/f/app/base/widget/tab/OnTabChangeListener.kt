/*
 * Callback that a tab bar invokes with the index of a newly selected tab.
 */
package f.app.base.widget.tab

interface OnTabChangeListener {
    fun onTabChange(event: TabChangeEvent)
}
