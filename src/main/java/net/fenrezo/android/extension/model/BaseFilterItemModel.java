package net.fenrezo.android.extension.model;

/**
 * One cell of a filter grid: a header (type 1) with a title, or a checkable button (type 0, or 2
 * when disabled) with an id and a name.
 */
public class BaseFilterItemModel {
    protected String id;
    protected String name;
    protected String title;
    protected int type;
    protected boolean check;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
