/*
 * Fills one subject row on the index. The subject name is always set; after that the row shows
 * either the a3m panel, when the subject has no textbook, or the textbook name, the evaluated-unit
 * count and an optional last evaluation time. VisibilityToggle keeps a3m and og in opposite
 * visibility states.
 */
package net.fenrezo.xbzc.user.adapt

import android.view.View

import net.fenrezo.android.common.tools.DateUtil2
import net.fenrezo.android.extension.recycler.XLBaseAdapter
import net.fenrezo.android.extension.recycler.XLBaseViewHolder
import net.fenrezo.xbzc.R
import net.fenrezo.xbzc.vip.model.RE_IndexMainSubject

class ZhiCeIndexAdapter : XLBaseAdapter<RE_IndexMainSubject.IndexMainSubjectDTO, XLBaseViewHolder>(R.layout.ij) {
    override fun convert(holder: XLBaseViewHolder, data: RE_IndexMainSubject.IndexMainSubjectDTO) {
        val toggle = VisibilityToggle(holder)

        // 学科名称
        holder.setText(R.id.a3p, data.subjectName)
        // panel区域
        val isEmpty = data.ctBookDTO == null
        toggle.setPanelVisible(isEmpty)

        if (isEmpty) {
            return
        }

        holder.setText(R.id.a3l, data.ctBookDTO.bookName) // 教材名称
        // If 3 of 10 units are finished, this reads 已测评课程：3/10.
        holder.setText(R.id.a3o, "已测评课程：" + data.finishUnitCount + "/" + data.totalUnitCount) // 已测课程

        // 最后测评显示
        val lastFinishTime = data.lastFinishTime
        if (lastFinishTime != null) {
            holder.setViewVisibility(R.id.a3n, View.VISIBLE)
            holder.setText(R.id.a3n, "最后测评时间：" + DateUtil2.formatTime(lastFinishTime))
        } else {
            // Hiding the view when there is no time keeps a reused row from showing an old value.
            holder.setViewVisibility(R.id.a3n, View.GONE)
        }
    }

    private class VisibilityToggle(private val holder: XLBaseViewHolder) {

        fun setPanelVisible(visible: Boolean) {
            holder.setViewVisibility(R.id.a3m, if (visible) View.VISIBLE else View.GONE)
            holder.setViewVisibility(R.id.og, if (visible) View.GONE else View.VISIBLE)
        }
    }

}
