/*
 * Row data: name fills the title and array fills the column cells.
 */
package net.fenrezo.android.ui.widget.freerecyclerview;

public class FreeRecyclerBean {

    public int type;
    public String id;
    public String name;
    public String[] array;//所有内容集合

}
