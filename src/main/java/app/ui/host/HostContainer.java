/*
 * Contract a hosting activity implements so its fragments can reach its action bar, tabs and
 * content view, switch tabs, and obtain a non-null FabController for each caller.
 */
package app.ui.host;

import android.view.View;

import androidx.annotation.NonNull;

import net.fenrezo.android.common.widget.XLActionbarLayout;
import net.fenrezo.android.common.widget.XLTabLayoutV2;

public interface HostContainer {
    XLActionbarLayout getActionBarLayout();

    @NonNull
    FabController getFabController(Object who);

    XLTabLayoutV2 getTabLayout();

    View getContentView();

    void selectTab(int index);
}
