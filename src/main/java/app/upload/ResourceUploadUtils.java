/*
 * Helpers for the upload pipeline: preparing resources by hashing and server-side deduplication,
 * filling cached source MD5s, copying file keys between lists, filtering already-uploaded blocks,
 * building a block JSON string and checking connectivity. prepareResources starts an Md5Task, and
 * its outcomes end in filterExistingResources calling the PreparedCallback. The singleton's only
 * state is an MD5 cache keyed by file path; cacheFileMd5 writes it and Md5Task reads it for
 * compressed images.
 */
package app.upload;

import android.text.TextUtils;
import android.util.SparseArray;

import app.api.AppResources;
import app.security.crypto.HexDigestUtils;
import app.util.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.fenrezo.android.common.base.MemoryStore;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.NetworkUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.UrlUtils;
import net.fenrezo.android.common.upload.model.BlockInfoModel;
import net.fenrezo.android.common.upload.model.RE_BatchCheckExist;
import net.fenrezo.android.common.upload.model.Re_BlockBatchCheck;

public class ResourceUploadUtils {

    private static final ResourceUploadUtils instance = new ResourceUploadUtils();
    private final HashMap<String, String> md5Cache = new HashMap<>();

    public static ResourceUploadUtils getInstance() {
        return instance;
    }

    public interface PreparedCallback {
        void onPrepared(List<M_Resource> result);
    }

    /**
     * 预处理resources: 计算MD5,获取filekey,等
     */
    public static void prepareResources(List<M_Resource> resources, PreparedCallback callback) {
        Md5Task task = new Md5Task(resources, callback);
        task.executeDefault();
    }


    /**
     * Marks each resource whose fileMd5 the server reports as existing by copying that MD5 into
     * its fileKey. It then returns, in ascending index order, the resources with an md5Array entry
     * that the server lacks. When the response is null or its data is empty, every indexed
     * resource is returned. Example: entries {0:a, 2:b} with the server holding a yield only
     * resource 2.
     */
    static void filterExistingResources(List<M_Resource> resources, SparseArray<String> md5Array, RE_BatchCheckExist response, PreparedCallback callback) {
        if (response != null && !CollectionUtil2.isEmpty(resources)) {
            for (M_Resource resource : resources) {
                if (response.checkExist(resource.getFileMd5())) {
                    resource.setFileKey(resource.getFileMd5());
                }
            }
        }

        int count = md5Array.size();
        List<M_Resource> resultList = new ArrayList<>(count);
        boolean checkFailed = response == null || CollectionUtil2.isEmpty(response.data);

        for (int i = 0; i < count; i++) {
            if (checkFailed || !response.checkExist(md5Array.valueAt(i))) {
                resultList.add(resources.get(md5Array.keyAt(i)));
            }
        }

        callback.onPrepared(resultList);
    }

    /**
     * 计算并缓存 sourceMd5
     */
    public static void fillSourceMd5(List<M_Resource> resources) {
        if (CollectionUtil2.isEmpty(resources)) {
            return;
        }
        for (int i = 0; i < resources.size(); i++) {
            M_Resource resource = resources.get(i);
            if (resource == null) {
                continue;
            }
            // 文件已上传, 跳过
            if (!TextUtils.isEmpty(resource.getFileKey())) {
                continue;
            }
            File file = new File(resource.getAvailablePathOrUrl());
            if (file.exists() && file.length() > 0) {
                // Digests are memoized in the shared MemoryStore under the path's cache key, so
                // repeat calls skip rehashing; Md5Task uses the resulting sourceMd5 for non-image
                // files.
                String fileCacheKey = UrlUtils.getFileCacheKey(file.getPath());
                String fileMd5 = (String) MemoryStore.getInstance().get(fileCacheKey);
                if (TextUtils.isEmpty(fileMd5)) {
                    fileMd5 = HexDigestUtils.fileDigest(file);
                    MemoryStore.getInstance().put(fileCacheKey, fileMd5);
                }
                resource.setSourceMd5(fileMd5);
            }
        }
    }

    /**
     * For each source, the first destination with an equal non-empty path or an equal non-empty
     * url supplies the fileKey, even an empty one. srcList must be non-null when destList is not
     * empty.
     */
    public static void copyFileKeys(List<M_Resource> srcList, List<M_Resource> destList) {
        if (CollectionUtil2.isEmpty(destList)) {
            return;
        }
        // The search stops at the first matching destination for each source; sources with no
        // match keep their own fileKey.
        for (int i = 0; i < srcList.size(); i++) {
            M_Resource srcResource = srcList.get(i);
            for (int j = 0; j < destList.size(); j++) {
                M_Resource resource = destList.get(j);
                if (!TextUtils.isEmpty(srcResource.getPath()) && CollectionUtil2.isEqual(srcResource.getPath(), resource.getPath())
                        || !TextUtils.isEmpty(srcResource.getUrl()) && CollectionUtil2.isEqual(srcResource.getUrl(), resource.getUrl())) {
                    srcResource.setFileKey(resource.getFileKey());
                    break;
                }
            }
        }
    }

    /**
     * With no check data the same list object is returned; otherwise a new list holds the blocks
     * whose md5 the server does not report.
     */
    public static List<BlockInfoModel> filterExistingBlocks(List<BlockInfoModel> blockList, Re_BlockBatchCheck checkExist) {
        if (checkExist == null || CollectionUtil2.isEmpty(checkExist.data)) {
            return blockList;
        }

        List<BlockInfoModel> resultList = new ArrayList<>(blockList.size());
        for (int i = 0; i < blockList.size(); i++) {
            BlockInfoModel blockInfoModel = blockList.get(i);
            if (!checkExist.isBlockExist(blockInfoModel.md5)) {
                resultList.add(blockInfoModel);
            }
        }

        return resultList;
    }

    public static String buildBlockJson(String saveToken, String blockHash, int blockIndex) {
        // Locale.US keeps the %d index in ASCII digits whatever the device locale; the token and
        // hash are inserted as given.
        return String.format(Locale.US, "{\"saveToken\":\"%s\",\"blockHash\":\"%s\",\"blcokIndex\":\"%d\"}", saveToken, blockHash, blockIndex);
    }

    public static boolean checkNetwork() {
        // Shows the network-error toast when offline, then reports availability.
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(AppContext.getApplication().getApplicationContext());
        if (!networkAvailable) {
            ToastUtils.show(AppResources.PermissionNames.notify_network_error);
        }
        return networkAvailable;
    }


    public void cacheFileMd5(File file) {
        if (file == null) {
            return;
        }
        String path = file.getPath();
        // Only computes a digest when the path has no non-empty cached value. The key is
        // File.getPath as given, so a different spelling of the same file is cached separately.
        if (TextUtils.isEmpty(getCachedMd5(path))) {
            md5Cache.put(path, HexDigestUtils.fileDigest(file));
        }
    }

    public String getCachedMd5(String path) {
        // Returns null for a path never cached.
        return md5Cache.get(path);
    }
}
