package net.fenrezo.android.extension.adapter;

/**
 * Supplies the view type and layout for each item of a MultiTypeListAdapter.
 */
public interface ItemTypeProvider<T> {

    /**
     * @param position 数据位置
     * @param item     数据
     * @return 数据类别
     */
    int getItemType(int position, T item);

    /**
     * @param position 数据位置
     * @param item     数据
     * @return 布局Id
     */
    int getItemLayout(int position, T item);

    /**
     * @return 类别数量
     */
    int getViewTypeCount();
}
