/*
 * Persists the block list of a file as JSON in GreenDaoStorage, keyed by the file's md5 and size,
 * which loadBlocks reads back for the same pair.
 */
package app.upload;

import android.text.TextUtils;

import java.util.List;

import app.util.JsonUtils;
import app.core.storage.GreenDaoStorage;
import app.video.storage.entity.FileBlockInfo;
import net.fenrezo.android.common.upload.model.BlockInfoModel;

public class UploadCache {

    public static void saveBlocks(String md5, long fileSize, List<BlockInfoModel> list) {
        FileBlockInfo info = new FileBlockInfo();
        info.key = buildKey(md5, fileSize);
        info.json = JsonUtils.toJson(list);
        GreenDaoStorage.getInstance().saveOrUpdate(info);
    }

    private static String buildKey(String md5, long fileSize) {
        // Example: md5 ab12 and size 2048 give the key ab12_2048.
        return String.format("%s_%d", md5, fileSize);
    }

    public static List<BlockInfoModel> loadBlocks(String md5, long fileSize) {
        FileBlockInfo info = GreenDaoStorage.getInstance().findById(FileBlockInfo.class, buildKey(md5, fileSize));
        // A missing record and an empty json both mean no cached blocks.
        if (info == null || TextUtils.isEmpty(info.json)) {
            return null;
        }
        return JsonUtils.fromJsonList(info.json, BlockInfoModel.class);
    }

    public static void removeBlocks(String md5, long fileSize) {
        // Removal saves a record carrying only the key instead of deleting it; loadBlocks treats a
        // record with empty json as absent.
        FileBlockInfo info = new FileBlockInfo();
        info.key = buildKey(md5, fileSize);
        GreenDaoStorage.getInstance().saveOrUpdate(info);
    }
}
