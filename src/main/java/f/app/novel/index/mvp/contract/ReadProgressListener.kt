/*
 * Receives the reading record and whether one was saved at all.
 */
package f.app.novel.index.mvp.contract

import com.lanlatra.novel.modules.index.bean.ReadToTalBean

interface ReadProgressListener {
    fun showReadRecord(record: ReadToTalBean, hasRecord: Boolean)
}
