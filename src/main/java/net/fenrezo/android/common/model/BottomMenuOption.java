/*
 * Describes one entry of a bottom menu: its text, a click callback, and whether it is the cancel
 * entry. The two-argument constructor leaves isCancel false.
 */
package net.fenrezo.android.common.model;

public class BottomMenuOption {
    public String menuText;
    public BottomMenuClickListener menuClickListener;
    public boolean isCancel = false;

    public BottomMenuOption(String menuText, BottomMenuClickListener menuClickListener) {
        this.menuText = menuText;
        this.menuClickListener = menuClickListener;
    }

    public BottomMenuOption(String menuText, boolean isCancel, BottomMenuClickListener menuClickListener) {
        this.menuText = menuText;
        this.menuClickListener = menuClickListener;
        this.isCancel = isCancel;
    }

    public interface BottomMenuClickListener {
        void onClick();
    }

}
