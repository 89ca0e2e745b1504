/*
 * Builds an anchored popup that lists resource buckets in a vertical RecyclerView, with the
 * current index handed to BucketAdapter. Tapping the content root dismisses the popup. Tapping a
 * bucket row dismisses it first and then hands that bucket to the optional listener.
 */
package app.media.bucket;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shared.lib.core.R;
import app.nornetra.adapter.BucketAdapter;

import java.util.List;

import net.fenrezo.android.common.tools.AnchorPopup;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.media.nornetra.model.ResourceBucket;

public class BucketPopupHelper {
    /**
     * 显示图片集列表PopupWindow
     */
    public static AnchorPopup showBucketPopup(View anchorView, final int marginBottom,
                                              List<ResourceBucket> bucketList,
                                              int currentBucketIndex,
                                              final BucketSelectListener listener) {
        // All view setup happens in the ViewCustomizer, which receives the content view and its
        // PopupWindow. The built AnchorPopup is returned to the caller.
        return new AnchorPopup.AnchorPopupBuilder(anchorView)
                .setContentLayout(R.layout.bucket_list_popup_window)
                .setViewCustomizer(new AnchorPopup.ViewCustomizer() {
                    @Override
                    public void customize(View contentView, final PopupWindow window) {
                        Context context = ViewUtils.getActivityOrContext(contentView);
                        contentView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                window.dismiss();
                            }
                        });

                        RecyclerView rv_content = contentView.findViewById(R.id.rv_bucketPopWindow_content);

                        // Only a positive marginBottom changes the list's bottom margin; zero or
                        // less keeps the margin from the layout. The cast requires the list's
                        // layout params to be MarginLayoutParams.
                        if (marginBottom > 0) {
                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) rv_content.getLayoutParams();
                            marginLayoutParams.bottomMargin = marginBottom;
                        }

                        rv_content.setLayoutManager(new LinearLayoutManager(context));
                        BucketAdapter adapter = new BucketAdapter(context, bucketList, currentBucketIndex);
                        adapter.setOnBucketClickListener(new BucketAdapter.OnBucketClickListener() {
                            @Override
                            public void onBucketClick(int position, ResourceBucket bucket) {
                                // Dismiss runs before the listener, so the popup is already closed
                                // if the callback throws or opens other UI. A null listener just
                                // closes the popup.
                                window.dismiss();
                                if (listener != null) {
                                    listener.onBucketSelected(bucket);
                                }
                            }
                        });
                        rv_content.setAdapter(adapter);
                    }
                }).build();
    }

    /**
     * Receives the bucket the user tapped, after the popup has been dismissed.
     */
    public interface BucketSelectListener {
        void onBucketSelected(ResourceBucket selectedBucket);
    }
}
