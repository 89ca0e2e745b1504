/*
 * Shows one image of the preview pager in a ZoomImageView, built from a ThumbViewInfo passed in
 * the fragment arguments. onCreate reads the info and its url, and onViewCreated hands the
 * thumbnail and visible rects to the zoom view and starts loading. The loader callbacks put the
 * bitmap in place only while viewAlive is true, because onDestroyView clears the views. The enter
 * animation can be requested before the view exists; pendingActivate records that request and
 * onViewCreated replays it. A view tag flips from false to true once the bitmap is shown, and the
 * activity checks it before offering its long-press menu.
 */
package net.fenrezo.android.media.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.api.AppResources;
import app.image.ImageCallback;
import app.image.ImageLoader;

import net.fenrezo.android.common.tools.BitmapUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.concurrent.XLExecutor;

public class ImagePreviewFragment extends Fragment {

    private static final String ARG_THUMB_VIEW_INFO = "PARAM_THUMB_VIEW_INFO";

    private ZoomImageView zoomImageView;
    private View progressBar;

    private ThumbViewInfo thumbInfo;
    private String imageUrl;

    /**
     * 当前fragment是否可以查看了。
     * 方法{@link #a(View, Bundle)}和{@link #activateZoom()} 的先后顺序, <br>
     * {@link #loadImage(String)} 需要在{@link #a(View, Bundle)}之后调用
     */
    private boolean pendingActivate;

    /**
     * 保证图片加载完成后view已经存在。
     */
    private boolean viewAlive;


    private void loadImageFromUrl() {
        // 用来判断照片是否已经加载完毕
        zoomImageView.setTag(AppResources.IdRes.media_zoom_image_raw_data_state, false);
        // An empty url ends the whole preview activity after an error toast, instead of leaving a
        // blank page.
        if (TextUtils.isEmpty(imageUrl)) {
            ToastUtils.showError("预览失败，图片地址为空");
            showLoadFailed();
            getActivity().finish();
            return;
        }
        loadImage(imageUrl);

    }

    private void showLoadFailed() {
        zoomImageView.resetToNormal();
    }

    /**
     * 尝试开启动画已存在时进行动画。如果不存在成功在{@link #a(View, Bundle)}完毕后会主动调用
     */
    public void activateZoom() {
        // The activity calls this right after newInstance, before any view exists, so the pending
        // branch is the usual first path.
        if (zoomImageView != null) {
            zoomImageView.startEnterAnimation();
            pendingActivate = false;
        } else {
            pendingActivate = true;
        }
    }

    public void deactivateZoom() {
        // Returns the zoom view to its normal state, and does nothing once the view is gone.
        if (zoomImageView != null) {
            zoomImageView.resetToNormal();
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared first, so loader callbacks that arrive later return without touching the nulled
        // views.
        viewAlive = false;
        zoomImageView.setImageDrawable(null);
        zoomImageView = null;
        progressBar = null;
        super.onDestroyView();
    }

    public static ImagePreviewFragment newInstance(ThumbViewInfo thumbInfo) {
        Bundle args = new Bundle();
        // The info travels as a Parcelable argument, and onCreate reads it back under the same
        // key.
        args.putParcelable(ARG_THUMB_VIEW_INFO, thumbInfo);
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        thumbInfo = arguments.getParcelable(ARG_THUMB_VIEW_INFO);
        imageUrl = thumbInfo.getUrl();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.fragment_image_preview, container, false);
    }

    public void loadImage(String url) {
        imageUrl = url;
        // Uses progressBar directly, so this needs onViewCreated to have run first.
        progressBar.setVisibility(View.VISIBLE);
        ImageLoader.loadUrlWithCallback(getContext(), imageUrl, new ImageCallback() {
            @Override
            public void onResourceReady(Drawable glideDrawable, final Bitmap bitmap) {
                // Callbacks can arrive after the view is destroyed, so viewAlive guards every view
                // access.
                if (!viewAlive) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // The bitmap is applied 30 ms later, and viewAlive is checked again because the
                // view can be destroyed during that wait.
                XLExecutor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!viewAlive) {
                            return;
                        }

                        zoomImageView.setScaleType(ImageView.ScaleType.MATRIX);
                        zoomImageView.setImageBitmap(BitmapUtils.limitBitmapSize(bitmap));
                        zoomImageView.fitWhenReady();
                        // Marks the image as fully loaded; the activity shows its long-press menu
                        // only when this tag is true.
                        zoomImageView.setTag(AppResources.IdRes.media_zoom_image_raw_data_state, true);
                    }
                }, 30);
            }

            @Override
            public void onLoadFailed() {
                if (!viewAlive) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                showLoadFailed();
            }
        }, ImageLoader.getDefaultOptions().getNoFadeOptions());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        progressBar = view.findViewById(AppResources.IdRes.imagePreview_progressBar);
        zoomImageView = view.findViewById(AppResources.IdRes.imagePreview_image);

        zoomImageView.setThumbRect(thumbInfo.getThumbRect());
        zoomImageView.setVisibleRect(thumbInfo.getVisibleRect());

        // Set before loading starts, so callbacks that fire right away are not dropped.
        viewAlive = true;
        loadImageFromUrl();
        //用户在view创建之前滑到current item
        if (pendingActivate) {
            activateZoom();
        }

    }

    public void setZoomListener(ZoomImageView.TransformListener listener) {
        // This starts the exit transition; with no view it reports Mode.OUT at once, so the
        // activity still finishes.
        if (zoomImageView != null) {
            zoomImageView.startExitTransition(listener);
        } else if (listener != null) {
            listener.onTransformEnd(ZoomImageView.Mode.OUT);
        }
    }


}
