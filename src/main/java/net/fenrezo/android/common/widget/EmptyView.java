/*
 * Plain View that adds no drawing or behavior beyond the base class.
 */
package net.fenrezo.android.common.widget;

import android.content.Context;
import android.view.View;

public class EmptyView extends View {
    public EmptyView(Context context) {
        super(context);
    }
}
