/*
 * Receives update offers to show and tab selection states to display.
 */
package f.app.novel.index.mvp.contract

import com.lanlatra.novel.modules.index.bean.UpdateBean

interface ViewStateListener {
    fun showUpdateDialog(updateBean: UpdateBean, checkOnly: Boolean)

    fun setTabSelected(index: Int, selected: Boolean)
}
