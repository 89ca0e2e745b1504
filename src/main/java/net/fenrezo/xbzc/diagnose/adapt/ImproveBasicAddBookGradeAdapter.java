/*
 * Binds one grade row: the grade name, plus a checkmark view a4_ and a light grey (0xFFF4F4F4)
 * name background shown only when isChecked. Unchecked rows hide the mark and reset the background
 * to transparent. Both are set on every bind, so a reused row never keeps a previous grade's
 * checked look.
 */
package net.fenrezo.xbzc.diagnose.adapt;

import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;

import net.fenrezo.android.extension.recycler.XLBaseAdapter;
import net.fenrezo.android.extension.recycler.XLBaseViewHolder;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.diagnose.model.RE_ImproveBasicGradeList;

public class ImproveBasicAddBookGradeAdapter extends XLBaseAdapter<RE_ImproveBasicGradeList.WrapperBean, XLBaseViewHolder> {

    public ImproveBasicAddBookGradeAdapter() {
        super(R.layout.dn);
    }

    @Override
    protected void convert(@NonNull XLBaseViewHolder helper, RE_ImproveBasicGradeList.WrapperBean item) {
        helper.setText(R.id.zz, item.gradeName);
        helper.setViewVisibility(R.id.a4_, item.isChecked ? View.VISIBLE : View.GONE);
        helper.setBackgroundColor(R.id.zz, item.isChecked ?
                0xFFF4F4F4 : Color.TRANSPARENT);
    }
}
