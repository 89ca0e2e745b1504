/*
 * Fills one lesson-unit row with the optional outer name, the unit name, the evaluation time, and
 * an action label whose text and icon depend on whether finishTime is set.
 */
package net.fenrezo.xbzc.diagnose.adapt

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import net.fenrezo.android.common.tools.DateUtil2
import net.fenrezo.android.extension.recycler.XLBaseAdapter
import net.fenrezo.android.extension.recycler.XLBaseViewHolder
import net.fenrezo.xbzc.R
import net.fenrezo.xbzc.diagnose.model.RE_ListUnits

class DiagnoseUnitListAdapter : XLBaseAdapter<RE_ListUnits.LessonDTO, XLBaseViewHolder>(R.layout.c6) {

    override fun convert(helper: XLBaseViewHolder, item: RE_ListUnits.LessonDTO) {
        // A null or empty outer name hides the view rather than showing blank text.
        if (TextUtils.isEmpty(item.outerName)) {
            helper.setViewVisibility(R.id.a30, View.GONE)
        } else {
            helper.setViewVisibility(R.id.a30, View.VISIBLE)
            helper.setText(R.id.a30, item.outerName)
        }
        // Taps on a2y go to the adapter's child-click callback.
        helper.addOnClickListener(R.id.a2y)
        helper.setText(R.id.a2z, item.unitName)
        val textView = helper.getView<TextView>(R.id.a2y)
        val timeText = if (item.finishTime == null) "未测评" else String.format("测评时间:%s", DateUtil2.formatTime(item.finishTime))
        helper.setText(R.id.a2x, timeText)
        if (item.finishTime != null) {
            textView.setText("测评结果")
            // Rows are reused, so the icon set for an unevaluated unit has to be cleared here.
            textView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
        } else {
            textView.setText("开始测评")
            textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.iq, 0, 0, 0)
        }
    }
}
