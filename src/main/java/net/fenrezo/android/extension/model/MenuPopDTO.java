package net.fenrezo.android.extension.model;

/**
 * One row of the arrow popup menu: an icon resource and its text.
 */
public class MenuPopDTO {
    public int icon;
    public String value;
}
