package f.app.novel.index.mvp.contract

import com.lanlatra.novel.modules.index.bean.UpdateBean

interface ViewStateListener {
    fun J(updateBean: UpdateBean, checkOnly: Boolean)

    fun j0(index: Int, selected: Boolean)
}
