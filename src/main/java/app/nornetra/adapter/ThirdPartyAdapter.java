/*
 * Lists resources, each with a file name, a thumbnail and a select icon, keeping the icon and the
 * resource's isSelected flag in step. A tap on the row body reports onSelectClick without changing
 * selection. A tap on the select icon flips the selection and then reports onItemClick.
 */
package app.nornetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.api.AppResources;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.ViewUtils;

public class ThirdPartyAdapter extends RecyclerView.Adapter<ThirdPartyAdapter.ResourceViewHolder> {

    private Context context;
    private List<M_Resource> resources;
    private OnResourceClickListener listener;

    public ThirdPartyAdapter(Context context, List<M_Resource> resources) {
        this.resources = resources;
        this.context = context;
    }

    public void selectItem(ResourceViewHolder holder, M_Resource model, boolean selected) {
        applySelection(holder, model, selected);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return resources == null ? 0 : resources.size();
    }

    @Override
    public void onBindViewHolder(final ResourceViewHolder holder, int position) {

        final M_Resource resource = resources.get(position);

        // A tap on the whole row only reports onSelectClick and leaves the model's flag and the
        // icon as they are.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelectClick(holder, holder.getAdapterPosition(), resource);
                }
            }
        });
        // The icon toggles selection here, writing the model flag, and only then calls
        // onItemClick, so the listener sees the new isSelected value.
        holder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(holder, resource, !holder.selectIcon.isSelected());

                if (listener != null) {
                    listener.onItemClick(holder, holder.getAdapterPosition(), resource);
                }
            }
        });

        holder.nameView.setText(resource.getFileName());
        ViewUtils.loadResourceThumb(holder.thumbnail, resource);
        // Rebinding restores the icon from the model flag, so a recycled row does not keep another
        // resource's state.
        applySelection(holder, resource, resource.isSelected);
    }

    @Override
    public ResourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(AppResources.LayoutIds.item_third_party_select_resource, parent, false);
        return new ResourceViewHolder(view);
    }

    /**
     * Overridable. Both selectItem and the bind step go through it, so a subclass changes both at
     * once.
     */
    protected void applySelection(ResourceViewHolder holder, M_Resource model, boolean selected) {
        model.isSelected = selected;
        holder.selectIcon.setSelected(selected);
    }

    /**
     * Replaces the list and redraws every row. The selection state comes from the flags on the new
     * list's models.
     */
    public void setResources(List<M_Resource> resources) {
        this.resources = resources;
        notifyDataSetChanged();
    }

    public void setListener(OnResourceClickListener listener) {
        this.listener = listener;
    }

    public static class ResourceViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView selectIcon;
        public TextView nameView;

        public ResourceViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(AppResources.IdRes.iv_select_image);
            selectIcon = itemView.findViewById(AppResources.IdRes.iv_select);
            nameView = itemView.findViewById(AppResources.IdRes.tv_select_name);
        }
    }

    public interface OnResourceClickListener {
        void onSelectClick(ResourceViewHolder holder, int position, M_Resource model);

        void onItemClick(ResourceViewHolder holder, int position, M_Resource model);
    }
}
