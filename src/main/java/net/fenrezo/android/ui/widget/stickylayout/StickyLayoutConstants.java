/*
 * Holds one shared height, computed by ScreenAdapter.dpToPx from 30 dp once when the class loads.
 */
package net.fenrezo.android.ui.widget.stickylayout;

import net.fenrezo.android.common.tools.ScreenAdapter;

/**
 * 通用常量
 */

public class StickyLayoutConstants {

    public static final int REFRESH_HEIGHT = ScreenAdapter.dpToPx(30F);
}
