/*
 * Lists GradeDTO items with row layout R.layout.dx, putting each item's gradeName into the row's
 * R.id.a0v text view, and binding nothing else.
 */
package net.fenrezo.xbzc.user.adapt;

import androidx.annotation.NonNull;

import net.fenrezo.android.extension.recycler.XLBaseAdapter;
import net.fenrezo.android.extension.recycler.XLBaseViewHolder;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.user.model.GradeDTO;

public class PersonDataAddGradeAdapter extends XLBaseAdapter<GradeDTO, XLBaseViewHolder> {


    public PersonDataAddGradeAdapter() {
        super(R.layout.dx);
    }

    @Override
    protected void convert(@NonNull XLBaseViewHolder holder, GradeDTO gradeDTO) {
        holder.setText(R.id.a0v, gradeDTO.gradeName);
    }

}
