/*
 * Shows a grid of media resources, optionally preceded at position 0 by a capture tile whose icon
 * depends on mediaType. Unless hideCaptureItem is set, positions are shifted by one to step past
 * that tile. Each resource cell loads its thumbnail, shows a clock-style duration for videos, and
 * keeps its select icon in step with the resource's isSelected flag, which applySelection writes
 * on the model itself. Taps reach a listener as capture, item or select events.
 */
package app.nornetra.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.api.AppResources;
import app.api.AppResources.AppDrawables;
import app.image.loader.ImageLoaderProvider;
import app.media.preview.VideoDurationLoader;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.TimeFormatter;
import net.fenrezo.android.common.tools.ViewUtils;

public class ResourceGridAdapter extends RecyclerView.Adapter<ResourceGridAdapter.GridViewHolder> {

    protected List<M_Resource> items;
    protected OnItemActionListener listener;
    protected Context context;

    /**
     * 2 means video: it picks the video capture icon and turns on the duration label. Any other
     * value is handled as photo.
     */
    protected int mediaType;

    @DrawableRes
    private int photoIconRes = AppDrawables.ic_take_photo;
    @DrawableRes
    private int videoIconRes = AppDrawables.ic_take_video;
    /**
     * This is read on every count and every bind, and the setter does not notify, so a data
     * refresh is needed before a change shows. When true, positions map straight onto items.
     */
    private boolean hideCaptureItem;

    public ResourceGridAdapter(Context context, List<M_Resource> items, int mediaType) {
        this.items = items;
        this.context = context;
        this.mediaType = mediaType;
    }

    public void setHideCaptureItem(boolean hideCaptureItem) {
        this.hideCaptureItem = hideCaptureItem;
    }

    /**
     * Delegates to the overridable applySelection, so a subclass can change how selection is shown
     * and stored.
     */
    public void selectItem(GridViewHolder holder, M_Resource model, boolean selected) {
        applySelection(holder, model, selected);
    }

    public void setPhotoIconRes(@DrawableRes int photoIconRes) {
        this.photoIconRes = photoIconRes;
    }

    public void setVideoIconRes(@DrawableRes int videoIconRes) {
        this.videoIconRes = videoIconRes;
    }

    @Override
    public int getItemCount() {
        // For example, 5 items with the tile shown give 6 rows, and a null list still shows the
        // single tile.
        int selectionPlaceHolder = this.hideCaptureItem ? 0 : 1;
        return items != null ? (items.size() + selectionPlaceHolder) : selectionPlaceHolder;
    }

    @Override
    public void onBindViewHolder(final GridViewHolder holder, int position) {

        // The capture tile hides the select icon and info area, which a recycled resource cell may
        // have left visible.
        if (!hideCaptureItem && position == 0) {
            int iconRes = mediaType != 2 ? photoIconRes : videoIconRes;
            ImageLoaderProvider.getLoader().displayDrawable(context, holder.thumbnail, iconRes);
            holder.selectIcon.setVisibility(View.GONE);
            holder.additionalInfoContainer.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCaptureClick(holder);
                    }
                }
            });
        } else {
            holder.selectIcon.setVisibility(View.VISIBLE);

            // With the tile shown, position 3 maps to items index 2.
            final M_Resource resource = items.get(hideCaptureItem ? position : position - 1);

            // Duration is loaded only for videos that have a non-empty path or URL. The label is
            // filled when the loader's callback fires; otherwise the info area is hidden.
            if (mediaType == 2 && !TextUtils.isEmpty(resource.getAvailablePathOrUrl())) {
                VideoDurationLoader.getInstance().loadDuration(resource.getAvailablePathOrUrl(), holder.itemView, new VideoDurationLoader.DurationCallback() {
                    @Override
                    public void onDurationLoaded(long duration) {
                        // Converts milliseconds to whole seconds with a floor of 1, so a 400 ms
                        // clip shows one second and 125000 ms becomes 125.
                        int seconds = (int) Math.max(duration / 1000, 1);
                        holder.additionalInfo.setText(TimeFormatter.formatSecondsClock(seconds));
                    }
                });
                holder.additionalInfoContainer.setVisibility(View.VISIBLE);
            } else {
                holder.additionalInfoContainer.setVisibility(View.GONE);
            }

            // The position sent to the listener is the live adapter position, which still counts
            // the capture tile when it is shown.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(holder, holder.getAdapterPosition(), resource);
                    }
                }
            });
            holder.selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state is the inverse of the icon's current state. It is written to
                    // the model before the listener hears of it.
                    selectItem(holder, resource, !holder.selectIcon.isSelected());

                    if (listener != null) {
                        listener.onSelectClick(holder, holder.getAdapterPosition(), resource);
                    }
                }
            });

            ViewUtils.loadResourceImage(holder.thumbnail, resource, false);
            // Restores the icon from the model flag, so recycled cells show the right state.
            applySelection(holder, resource, resource.isSelected);
        }
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(AppResources.LayoutIds.item_recourse_select_image, parent, false);
        return new GridViewHolder(view);
    }

    /**
     * Writes the flag on the model as well as on the view, so the selection survives scrolling and
     * rebinding.
     */
    protected void applySelection(GridViewHolder holder, M_Resource model, boolean selected) {
        model.isSelected = selected;
        holder.selectIcon.setSelected(selected);
    }

    public void setItems(List<M_Resource> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public static class GridViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView selectIcon;
        public View additionalInfoContainer;
        public TextView additionalInfo;

        public GridViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(AppResources.IdRes.iv_image);
            selectIcon = itemView.findViewById(AppResources.IdRes.iv_select);
            additionalInfoContainer = itemView.findViewById(AppResources.IdRes.ll_additionalInfo_container);
            additionalInfo = itemView.findViewById(AppResources.IdRes.tv_additionalInfo);
        }
    }

    public interface OnItemActionListener {
        void onCaptureClick(GridViewHolder holder);

        void onSelectClick(GridViewHolder holder, int position, M_Resource model);

        void onItemClick(GridViewHolder holder, int position, M_Resource model);
    }
}
