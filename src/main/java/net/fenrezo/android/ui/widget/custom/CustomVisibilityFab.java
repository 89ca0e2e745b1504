package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Floating button that a FloatingMenu hides while it is open. Visibility set on the button while
 * hidden by the menu is kept and applied when the menu gives the button back.
 */
public class CustomVisibilityFab extends FloatingActionButton {

    private boolean hiddenByMenu;
    private int ownVisibility = VISIBLE;

    public CustomVisibilityFab(Context context) {
        this(context, null);
    }

    public CustomVisibilityFab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomVisibilityFab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ownVisibility = getVisibility();
    }

    public void setFromFabMenuVisible(boolean visible) {
        hiddenByMenu = !visible;
        super.setVisibility(visible ? ownVisibility : INVISIBLE);
    }

    @Override
    public void setVisibility(int visibility) {
        ownVisibility = visibility;
        if (!hiddenByMenu) {
            super.setVisibility(visibility);
        }
    }
}
