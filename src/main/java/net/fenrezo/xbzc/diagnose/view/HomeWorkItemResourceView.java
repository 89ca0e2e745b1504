/*
 * Tile for one attached resource. It shows the resource's name and formatted size, then either a
 * thumbnail preview or a file-type icon, and opens a preview of the resource on tap. All three
 * constructors run initViews, so the child views exist before bindResource. bindResource can be
 * called again to rebind, because it sets the preview container's visibility on every path and
 * replaces the click listener.
 */
package net.fenrezo.xbzc.diagnose.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.file.FileTypeIcons;
import app.file.FileTypeUtils;
import app.file.FileUtils;
import app.image.ImageLoader;
import app.media.resource.MediaResourceUtils;
import app.preview.PreviewBuilder;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.xbzc.R;

public class HomeWorkItemResourceView extends FrameLayout {

    private FrameLayout previewContainer;
    private ImageView thumbView;
    private TextView sizeView;
    private TextView nameView;
    private ImageView previewView;
    private ImageView playIcon;

    public HomeWorkItemResourceView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.bg, this);
        previewContainer = findViewById(R.id.ha);
        thumbView = findViewById(R.id.kv);
        // Lets the icon keep its aspect ratio when the view is resized.
        thumbView.setAdjustViewBounds(true);
        sizeView = findViewById(R.id.zj);
        nameView = findViewById(R.id.zi);
        previewView = findViewById(R.id.ku);
        playIcon = findViewById(R.id.kt);
    }

    public HomeWorkItemResourceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HomeWorkItemResourceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void bindResource(M_Resource resource) {
        String pathOrUrl = MediaResourceUtils.getPathOrUrl(resource);

        nameView.setText(resource.getDecodedFileName());
        // The size arrives as a string and is parsed to a number before formatting.
        sizeView.setText(FileUtils.formatSize(FileSizes.parseNumber(resource.getFileSize())));

        // The type code is taken from the local path or URL, and the branches below compare it as
        // a string.
        String type = FileTypeUtils.getFileTypeCode(pathOrUrl);
        // A preview appears only with a small URL and code "6" (no play icon) or "4" (with play
        // icon). For code "4" with a small URL, the container and play icon show and the small URL
        // loads into previewView. Every other case shows the small type icon.
        if (!TextUtils.isEmpty(resource.getSmallUrl())) {
            if (type.equals("6")) {
                previewContainer.setVisibility(VISIBLE);
                playIcon.setVisibility(GONE);
                ImageLoader.loadUrl(previewView, resource.getSmallUrl());
            } else if (type.equals("4")) {
                previewContainer.setVisibility(VISIBLE);
                playIcon.setVisibility(VISIBLE);
                ImageLoader.loadUrl(previewView, resource.getSmallUrl());
            } else {
                previewContainer.setVisibility(GONE);
                thumbView.setImageResource(FileTypeIcons.getSmallIcon(type));
            }
        } else {
            previewContainer.setVisibility(GONE);
            thumbView.setImageResource(FileTypeIcons.getSmallIcon(type));
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener holds the resource passed to this call, so a tap previews whatever
                // was bound last.
                PreviewBuilder
                        .fromView(v)
                        .setResource(resource)
                        .show();
            }
        });
    }
}
