/*
 * Runs the debounced click, then re-enables the view's click flag after an accepted click, leaving
 * only the time interval as a guard.
 */
package app.ui.base;

import android.view.View;

import net.fenrezo.android.common.tools.ClickUtils;

public abstract class LockingClickListener extends DebouncedClickListener {

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (clicked) {
            ClickUtils.setSingleClickEnabled(v, true);
        }
    }
}
