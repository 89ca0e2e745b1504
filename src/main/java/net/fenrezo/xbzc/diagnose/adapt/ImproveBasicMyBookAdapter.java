/*
 * Binds the user's book rows inside a swipe-menu layout: book name and cover from ctBookDTO,
 * finished versus total unit progress, and the last test time when one exists. Each bind enables
 * left swipe on the row's EasySwipeMenuLayout and registers the l3 and zy views for child clicks,
 * leaving their handling to whoever owns the adapter.
 */
package net.fenrezo.xbzc.diagnose.adapt;

import android.view.View;

import androidx.annotation.NonNull;

import net.fenrezo.android.common.tools.DateUtil2;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.extension.recycler.XLBaseAdapter;
import net.fenrezo.android.extension.recycler.XLBaseViewHolder;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.vip.model.RE_IndexMainSubject;

import fenrezo.android.ui.EasySwipeMenuLayout;

public class ImproveBasicMyBookAdapter extends XLBaseAdapter<RE_IndexMainSubject.IndexMainSubjectDTO, XLBaseViewHolder> {

    public ImproveBasicMyBookAdapter() {
        super(R.layout.dp);
    }

    @Override
    protected void convert(@NonNull XLBaseViewHolder helper, RE_IndexMainSubject.IndexMainSubjectDTO item) {
        bindSwipeMenu(helper);
        helper.setText(R.id.a00, item.ctBookDTO.bookName);
        // For example, 3 finished units out of 10 shows "已测评课程：3/10".
        helper.setText(R.id.a01, String.format("已测评课程：%d/%d", item.finishUnitCount, item.totalUnitCount));
        // A null lastFinishTime hides the line. Visibility is set in both branches so a reused row
        // cannot show a stale time.
        if (item.lastFinishTime != null) {
            helper.setViewVisibility(R.id.a3n, View.VISIBLE);
            helper.setText(R.id.a3n, String.format("最后测评时间：%s", DateUtil2.formatDateTime(item.lastFinishTime)));
        } else {
            helper.setViewVisibility(R.id.a3n, View.GONE);
        }
        helper.loadImage(R.id.l2, item.ctBookDTO.cover);
        helper.addOnClickListener(R.id.zy);
        ViewUtils.setTransparentCircleBackground(helper.getView(R.id.l3), helper.getView(R.id.zy));
    }

    /**
     * Runs first on every bind, turning on left swipe and registering the l3 view in the menu as a
     * click target.
     */
    private void bindSwipeMenu(XLBaseViewHolder helper) {
        EasySwipeMenuLayout menuLayout = helper.getView(R.id.vz);
        menuLayout.setCanLeftSwipe(true);
        helper.addOnClickListener(R.id.l3);
    }
}
