/*
 * Lets one ListView-style adapter show several row layouts by asking an ItemTypeProvider, per
 * position and item, for the view type, the layout id and the number of types. getView gets a
 * ViewHolder from ViewHolder.get for the chosen layout and hands it to bindView. Without a
 * provider, each method falls back to SimpleListAdapter.
 */
package net.fenrezo.android.extension.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class MultiTypeListAdapter<T> extends SimpleListAdapter<T> {


    protected ItemTypeProvider<T> typeProvider;

    public MultiTypeListAdapter(Context context, List<T> datas, ItemTypeProvider<T> provider) {
        super(context,datas, -1);
        typeProvider = provider;
    }

    @Override
    public int getItemViewType(int position) {
        if (typeProvider != null) {
            // Android requires each returned type to lie between 0 and getViewTypeCount() - 1.
            return typeProvider.getItemType(position, data.get(position));
        }
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(typeProvider == null){
            return super.getView(position, convertView, parent);
        }

        ViewHolder viewHolder = ViewHolder.get(context,
                convertView,
                parent,
                typeProvider.getItemLayout(position, getItem(position)),
                position);
        bindView(viewHolder, getItem(position));
        return viewHolder.getConvertView();
    }

    @Override
    public int getViewTypeCount() {

        if (typeProvider != null) {
            return typeProvider.getViewTypeCount();
        }

        return super.getViewTypeCount();
    }
}
