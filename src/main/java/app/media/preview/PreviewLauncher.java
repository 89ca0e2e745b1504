/*
 * Opens a preview for a resource. When the resource passes isPreviewable and a non-empty list is
 * given, an image gallery starts over every previewable entry of that list, beginning at the
 * chosen resource. In every other case, PreviewBuilder shows the single resource from startView.
 */
package app.media.preview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.file.FileTypeUtils;
import app.preview.PreviewBuilder;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.android.media.image.ImagePreviewBuilder;
import net.fenrezo.android.media.image.ThumbViewInfo;
import net.fenrezo.android.media.image.ThumbViewProviders;
import net.fenrezo.android.media.image.ThumbViewUtils;

public final class PreviewLauncher {
    private PreviewLauncher() {
    }

    public static void openPreview(@Nullable M_Resource pathResource,
                                   @Nullable List<M_Resource> resourceList,
                                   @Nullable Context context,
                                   @Nullable ThumbViewProviders.ThumbViewProviderFactory providerFactory,
                                   View startView) {
        // Without a context nothing is shown, not even the fallback preview.
        if (context == null) {
            return;
        }
        if (isPreviewable(pathResource)) {
            if (showPreviewGallery(pathResource, resourceList, context, providerFactory)) {
                return;
            }
        }

        PreviewBuilder.fromView(startView)
                .setResource(pathResource)
                .show();
    }


    /**
     * Returns false only for a null or empty list. Otherwise the gallery is started and true is
     * returned.
     */
    private static boolean showPreviewGallery(@NonNull M_Resource pathResource,
                                              @Nullable List<M_Resource> resourceList,
                                              @NonNull Context context,
                                              @Nullable ThumbViewProviders.ThumbViewProviderFactory providerFactory) {
        if (CollectionUtil2.isEmpty(resourceList)) {
            return false;
        }
        int startIndex = -1;

        final int resSize = resourceList.size();
        final List<ThumbViewInfo> thumbInfoList = new ArrayList<>(resSize);
        ThumbViewProviders.ThumbViewProvider thumbProvider = null;
        for (int i = 0; i < resSize; i++) {
            final M_Resource resource = resourceList.get(i);
            if (isPreviewable(resource)) {
                // The chosen resource is found by identity, not equals. startIndex is its position
                // among previewable entries only: for [doc, imgA, imgB] with pathResource imgB, it
                // is 1.
                if (resource == pathResource) {
                    startIndex = thumbInfoList.size();
                }
                if (thumbProvider == null) {
                    // The provider is built once, at the first previewable entry. Each entry gets
                    // its index in the original list, not in the filtered one.
                    thumbProvider = ThumbViewProviders.providerOf(providerFactory);
                }

                thumbInfoList.add(thumbProvider
                        .provide(resource, i));
            }
        }

        // When the chosen resource is not in the list by identity, it is put first with no source
        // view, and the gallery opens at it.
        if (startIndex < 0) {
            // 当前资源不在列表中时放到首位
            thumbInfoList.add(0, ThumbViewUtils.resourceThumbInfo(pathResource, (View) null));
            startIndex = 0;
        }

        if (!thumbInfoList.isEmpty()) {
            new ImagePreviewBuilder(context).setStartIndex(startIndex)
                    .setThumbInfos(thumbInfoList)
                    .start();
            return true;
        }

        return false;
    }

    /**
     * Gives false for null or for a resource with neither URL nor path. Otherwise the type code
     * comes from the path, or from the URL when the path is empty, and must normalize to 6.
     */
    public static boolean isPreviewable(@Nullable M_Resource resource) {
        if (resource == null) {
            return false;
        }
        final String url = resource.getUrl();
        final String path = resource.getPath();
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(path)) {
            return false;
        }
        return 6 == FileSizes.normalizeType(FileTypeUtils.getFileTypeCode(
                TextUtils.isEmpty(path) ? url : path));
    }
}
