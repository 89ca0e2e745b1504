/*
 * A FrameLayout that shows a cover image over a display area and starts playback when the cover
 * area is tapped. Playback is not started here. startPlayback passes the display container, url
 * and title to ActivityVideoPlayHelper.startVideo, which hands them to the hosting activity. The
 * cover comes from the cvl_coverImg_res XML attribute or later from loadCoverImage.
 */
package net.fenrezo.android.media.play2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.base.res.R;
import app.image.ImageLoader;
import app.util.CommonUtils;

/**
 * 默认展示封面图片效果，点击封面区域触发播放
 * <p>
 * 封面图片通过{@link #loadCoverImage(String)}传入，由调用者自己调用
 * <p>
 * 播放逻辑为拦截点击事件->用对应参数调用{@link #startPlayback()}
 */

public class CoverVideoLayout extends FrameLayout implements View.OnClickListener {
    private String videoUrl;
    private String videoTitle;

    private FrameLayout displayContainer;
    private ImageView coverImage;

    public CoverVideoLayout(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public CoverVideoLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CoverVideoLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        // Inflating with this view as root attaches the layout's children directly, so the ids
        // below are found inside this view.
        LayoutInflater.from(context).inflate(R.layout.cover_video_layout, this);
        displayContainer = findViewById(R.id.iv_coverVideo_display);
        coverImage = findViewById(R.id.iv_coverVideo_cover);
        View coverContainer = findViewById(R.id.fl_coverVideo_coverContainer);
        // Only the cover container takes clicks; the display container is left for the player.
        coverContainer.setOnClickListener(this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverVideoLayout);
        // Read before recycle; with no attribute set it is null and the layout's own image is
        // kept.
        Drawable coverImg = a.getDrawable(R.styleable.CoverVideoLayout_cvl_coverImg_res);
        a.recycle();
        if (coverImg != null) {
            coverImage.setImageDrawable(coverImg);
        }
    }

    public void setVideo(String videoUrl, String videoTitle) {
        this.videoTitle = videoTitle;
        setVideoUrl(videoUrl);
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void showIdleText(String idleText) {
        ActivityVideoPlayHelper.showIdleText(displayContainer, idleText);
    }

    public ImageView getVideoCover() {
        return coverImage;
    }

    public void loadCoverImage(String coverUrl) {
        ImageLoader.loadUrl(coverImage, coverUrl);
    }

    public void playIfConnected() {
        // Does nothing without a wifi connection, leaving playback to a tap.
        if (!CommonUtils.isWifiConnected(getContext())) return;
        startPlayback();
    }

    public void startPlayback() {
        // Url and title are still null if no setter was called, and are passed on as they are.
        ActivityVideoPlayHelper.startVideo(displayContainer, videoUrl, videoTitle);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fl_coverVideo_coverContainer) {
            startPlayback();
        }
    }
}
