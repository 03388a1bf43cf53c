/*
 * Carries the index of the tab that has just become selected.
 */
package f.app.base.widget.tab

class TabChangeEvent(val index: Int)
