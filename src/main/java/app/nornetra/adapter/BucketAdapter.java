/*
 * Shows resource buckets as rows, each with a name, an item count and a thumbnail taken from the
 * bucket's first resource. mediaType is fixed at construction and picks both the count suffix and
 * whether the thumbnail loads as a full image or as a video thumb. setBuckets swaps the whole
 * list, and row taps go to one optional listener.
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
import java.util.Locale;

import app.api.AppResources;
import app.image.loader.ImageLoaderProvider;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.media.nornetra.model.ResourceBucket;

public class BucketAdapter extends RecyclerView.Adapter<BucketAdapter.BucketViewHolder> {

    private Context context;
    private List<ResourceBucket> buckets;
    private OnBucketClickListener listener;

    /**
     * 1 means images. Any other value is treated as video, both in the count label and in the
     * thumbnail call.
     */
    private int mediaType;

    public BucketAdapter(Context context, List<ResourceBucket> buckets, int mediaType) {
        this.buckets = buckets;
        this.context = context;
        this.mediaType = mediaType;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than throwing.
        return buckets == null ? 0 : buckets.size();
    }

    @Override
    public void onBindViewHolder(BucketViewHolder holder, int position) {
        final ResourceBucket bucket = buckets.get(position);
        holder.nameView.setText(bucket.bucketName);

        // With mediaType 1 and a count of 12, the label is 12 followed by the image suffix. Any
        // other mediaType gets the video suffix instead.
        String mediaString = mediaType == 1 ? "张图片" : "个视频";
        holder.countView.setText(String.format(Locale.getDefault(), "%d%s", bucket.count, mediaString));

        // The first resource stands for the whole bucket. An empty or missing list clears the
        // image, so a recycled row does not keep the last bucket's thumbnail.
        if (!CollectionUtil2.isEmpty(bucket.getResList())) {
            String thumbnail = bucket.getResList().get(0).getAvailablePathOrUrl();
            if (mediaType == 1) {
                ImageLoaderProvider.getLoader().displayImage(holder.thumbnail, thumbnail);
            } else {
                ImageLoaderProvider.getLoader().displayThumb(holder.thumbnail, thumbnail);
            }
        } else {
            holder.thumbnail.setImageDrawable(null);
        }
        // The handler is attached only if a listener is already set at bind time. A listener set
        // later reaches a row only after that row is bound again.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it follows later moves, while bucket
                    // is the object captured at bind.
                    listener.onBucketClick(holder.getAdapterPosition(), bucket);
                }
            });
        }
    }

    @Override
    public BucketAdapter.BucketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(AppResources.LayoutIds.item_resource_select_bucket, parent, false);
        return new BucketViewHolder(view);
    }


    /**
     * Replaces the list reference and redraws every row, with no diffing.
     */
    public void setBuckets(List<ResourceBucket> buckets) {
        this.buckets = buckets;
        notifyDataSetChanged();
    }

    public void setOnBucketClickListener(OnBucketClickListener listener) {
        this.listener = listener;
    }

    public static class BucketViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameView;
        TextView countView;

        public BucketViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(AppResources.IdRes.iv_bucket);
            nameView = itemView.findViewById(AppResources.IdRes.tv_bucket_name);
            countView = itemView.findViewById(AppResources.IdRes.tv_bucket_image_count);
        }
    }

    public interface OnBucketClickListener {
        void onBucketClick(int position, ResourceBucket bucket);
    }
}
