/*
 * Binds one row per book in the add-book list: name, publisher, cover, and an l1 icon whose image
 * depends on the book's status flag. The l1 icon gets a transparent circular background and is
 * registered with addOnClickListener, so the owner of the adapter, not this class, reacts to taps
 * on it.
 */
package net.fenrezo.xbzc.diagnose.adapt;

import android.view.View;

import androidx.annotation.NonNull;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.extension.recycler.XLBaseAdapter;
import net.fenrezo.android.extension.recycler.XLBaseViewHolder;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.diagnose.model.ImproveBasicBookDTO;

public class ImproveBasicAddBookAdapter extends XLBaseAdapter<ImproveBasicBookDTO, XLBaseViewHolder> {

    public ImproveBasicAddBookAdapter() {
        super(R.layout.dm);
    }

    @Override
    protected void convert(@NonNull XLBaseViewHolder helper, ImproveBasicBookDTO item) {
        helper.setText(R.id.zw, item.bookName);
        helper.setText(R.id.zx, item.pressName);
        helper.loadImage(R.id.l0, item.cover);
        // gv is used when CollectionUtil2.isTrue(item.status) holds, gw otherwise.
        helper.setImageResource(R.id.l1, CollectionUtil2.isTrue(item.status)
                ? R.mipmap.gv : R.mipmap.gw);
        ViewUtils.setTransparentCircleBackground(new View[]{helper.getView(R.id.l1)});
        helper.addOnClickListener(R.id.l1);
    }
}
