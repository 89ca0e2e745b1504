/*
 * Background task that hashes the local files of a resource list and then asks the server which
 * hashes it already holds. doInBackground fills a SparseArray from list index to MD5, setting each
 * resource's thumb path, size and MD5 as it goes. onSuccess sends the hashes to checkExistFiles
 * with a BatchCheckCallback. Every outcome ends in ResourceUploadUtils.filterExistingResources,
 * except an empty array, which reports null straight to the callback.
 */
package app.upload;

import android.text.TextUtils;
import android.util.SparseArray;

import app.api.CommonApi;
import app.file.FileTypeUtils;
import app.security.crypto.HexDigestUtils;
import video.compress.ThumbCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.BitmapUtils;
import net.fenrezo.android.core.concurrent.XLTask;

final class Md5Task extends XLTask<SparseArray<String>> {
    final List resources;
    final ResourceUploadUtils.PreparedCallback callback;

    Md5Task(List resources, ResourceUploadUtils.PreparedCallback callback) {
        this.resources = resources;
        this.callback = callback;
    }

    @Override
    protected SparseArray<String> doInBackground() {
        SparseArray<String> md5Array = new SparseArray<>(resources.size());
        for (int i = 0; i < resources.size(); i++) {
            M_Resource resource = (M_Resource) resources.get(i);
            // Resources that already carry a fileKey or diskId, or whose path is empty or names no
            // file, get no entry, so on the normal path they are left out of the returned list.
            if (!TextUtils.isEmpty(resource.getFileKey()) || !TextUtils.isEmpty(resource.getDiskId())) {
                continue;
            }
            String path = resource.getPath();

            if (TextUtils.isEmpty(path)) {
                continue;
            }
            File file = new File(path);
            if (!file.exists()) {
                continue;
            }
            boolean image = FileTypeUtils.isImage(path);
            String fileMd5 = null;
            boolean compressed = false;
            // Images are hashed through a cached compressed copy. If compression yields no
            // non-empty file, the original is kept but still counts as compressed, so sourceMd5 is
            // not used for it.
            if (image) {
                String cachedThumbPath = ThumbCache.getThumbPath(path);
                File cachedThumb = new File(cachedThumbPath);
                if (!cachedThumb.exists()) {
                    cachedThumb = BitmapUtils.compressImage(path, cachedThumbPath);
                }
                if (cachedThumb != null && cachedThumb.exists() && cachedThumb.length() != 0) {
                    file = cachedThumb;
                }
                path = file.getPath();
                // Looks up the in-memory MD5 cache by the final path; a miss falls through to a
                // fresh digest below.
                fileMd5 = ResourceUploadUtils.getInstance().getCachedMd5(path);
                compressed = true;
            }

            resource.setLocalThumbPath(path);
            resource.setFileSize("" + file.length());

            if (!compressed) {
                fileMd5 = resource.getSourceMd5();
                file = new File(path);
            }

            if (TextUtils.isEmpty(fileMd5)) {
                fileMd5 = HexDigestUtils.fileDigest(file);
            }

            resource.setFileMd5(fileMd5);
            md5Array.put(i, fileMd5);
        }

        return md5Array;
    }

    @Override
    protected void onError(Throwable e) {
        // On failure every index maps to an empty string and no server answer is passed, so all
        // resources, including those skipped above, come back for upload.
        SparseArray<String> md5Array = new SparseArray<>(resources.size());
        for (int i = 0; i < resources.size(); i++) {
            md5Array.put(i, "");
        }
        ResourceUploadUtils.filterExistingResources(resources, md5Array, null, callback);
    }

    @Override
    protected void onSuccess(SparseArray<String> md5Array) {
        int count = md5Array.size();
        if (count == 0) {
            // Nothing to check reports null, not an empty list.
            callback.onPrepared(null);
            return;
        } else {
            List all = new ArrayList(count);
            for (int i = 0; i < md5Array.size(); i++) {
                String md5 = md5Array.valueAt(i);
                all.add(md5);
            }
            CommonApi.service.checkExistFiles(all).enqueue(new BatchCheckCallback(Md5Task.this, md5Array));
        }
    }
}
