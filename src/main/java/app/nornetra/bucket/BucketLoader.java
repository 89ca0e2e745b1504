/*
 * Reads image or video rows from the MediaStore external content table and groups them into
 * buckets keyed by bucket id, plus one combined bucket that also receives every kept item.
 * queryBuckets makes a single cursor pass and filters the rows. loadBuckets then sorts each bucket
 * and flattens the map into a list whose first entry is the combined bucket. The content query
 * blocks, and the fragment calls getBuckets from a background task.
 */
package app.nornetra.bucket;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.file.FileUtils;
import app.upload.FileTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.media.nornetra.model.ResourceBucket;

public class BucketLoader {

    /**
     * typeParam 1 selects the image table and 2 the video table; any other value returns null
     * without querying. The projection order matters because column indexes are looked up below by
     * positions 0 to 5.
     */
    private HashMap<String, ResourceBucket> queryBuckets(Context context, int typeParam) {
        String[] projection;
        Uri uri;

        if (typeParam == 1) {
            projection = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME
            };
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (typeParam == 2) {
            projection = new String[]{
                    MediaStore.Video.VideoColumns._ID,
                    MediaStore.Video.VideoColumns.DATA,
                    MediaStore.Video.VideoColumns.DATE_MODIFIED,
                    MediaStore.Video.VideoColumns.SIZE,
                    MediaStore.Video.VideoColumns.BUCKET_ID,
                    MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME
            };
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            return null;
        }

        Cursor cursor = null;

        // Insertion order is kept so the combined bucket under key "-1" always comes first.
        // NorneTraFragment shows buckets.get(0) by default.
        HashMap<String, ResourceBucket> bucketMap = new LinkedHashMap<>();

        // 汇总全部资源的桶
        ResourceBucket allBucket = new ResourceBucket();
        allBucket.bucketName = (typeParam == 1) ? "所有图片" : "所有视频";
        bucketMap.put("-1", allBucket);

        try {
            // No selection or sort order is passed, so every row of the table is read; item order
            // is settled later by sortList.
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // An empty or failed query still returns the map holding only the empty combined
            // bucket, so the caller gets one bucket rather than none.
            if (cursor == null || !cursor.moveToFirst()) {
                return bucketMap;
            }

            int idIndex = cursor.getColumnIndexOrThrow(projection[0]);
            int pathIndex = cursor.getColumnIndexOrThrow(projection[1]);
            int dateIndex = cursor.getColumnIndexOrThrow(projection[2]);
            int sizeIndex = cursor.getColumnIndexOrThrow(projection[3]);
            int bucketIdIndex = cursor.getColumnIndexOrThrow(projection[4]);
            int bucketNameIndex = cursor.getColumnIndexOrThrow(projection[5]);

            do {
                long size = cursor.getLong(sizeIndex);

                // Rows with zero or negative size are skipped. Inside a do-while, continue jumps
                // to the moveToNext() condition, so the cursor still advances.
                if (size <= 0) {
                    continue;
                }
                String resId = cursor.getString(idIndex);
                String resPath = cursor.getString(pathIndex);
                long resDateModified = cursor.getLong(dateIndex);
                String resBucketName = cursor.getString(bucketNameIndex);
                String resBucketId = cursor.getString(bucketIdIndex);

                // The bucket is created before the file checks below, so a folder whose rows all
                // fail them still appears, with count 0.
                ResourceBucket bucket = bucketMap.get(resBucketId);
                if (bucket == null) {
                    bucket = new ResourceBucket();
                    bucketMap.put(resBucketId, bucket);
                    bucket.bucketName = resBucketName;
                }

                // A row is kept only if the file exists on disk, its path is not already in this
                // bucket, and the path passes the image or video check that matches typeParam.
                // Each kept row is counted once in its own bucket and once in the combined bucket.
                if (FileUtils.fileExists(resPath) && !bucket.contains(resPath) &&
                        (typeParam != 1 || FileTypes.isImageFile(resPath)) &&
                        (typeParam != 2 || FileTypes.isVideoFile(resPath))
                ) {
                    // The value addItem returns is also appended to the combined bucket's list.
                    allBucket.getResList().add(bucket.addItem(resId, resPath, resDateModified, typeParam));
                    bucket.count++;
                    allBucket.count++;
                }

            } while (cursor.moveToNext());
        } finally {
            // Closing in finally releases the cursor on the early return and on any exception from
            // getColumnIndexOrThrow.
            if (cursor != null) {
                cursor.close();
            }
        }
        return bucketMap;
    }

    public static List<ResourceBucket> getBuckets(Context context, int typeParam) {
        return new BucketLoader().loadBuckets(context, typeParam);
    }

    public List<ResourceBucket> loadBuckets(Context context, int typeParam) {

        HashMap<String, ResourceBucket> resourceBucketHashMap = queryBuckets(context, typeParam);

        List<ResourceBucket> list = new ArrayList<>();
        if (CollectionUtil2.isEmpty((Map) resourceBucketHashMap)) {
            return list;
        }
        // Iteration follows the LinkedHashMap insertion order, so the combined bucket is index 0
        // and each folder follows in the order its first row was read. sortList reorders the items
        // inside each bucket, the combined one included, but not the buckets themselves.
        for (Map.Entry<String, ResourceBucket> entry : resourceBucketHashMap.entrySet()) {
            ResourceBucket value = entry.getValue();
            value.sortList();
            list.add(value);
        }
        return list;
    }
}
