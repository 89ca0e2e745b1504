/*
 * Plain holder for a tab's label and its two drawable ids, read by AlphaTabView.setTabData.
 */
package net.fenrezo.android.ui.widget.tab;

import androidx.annotation.DrawableRes;

public class TabDataModel {
    public String text;

    @DrawableRes
    public int normalIconRes;

    @DrawableRes
    public int selectedIconRes;
}
