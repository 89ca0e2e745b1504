/*
 * Launches a system file chooser for one MIME type or a list of them, and turns the returned Uri
 * back into a filesystem path. The openFilePicker overloads build a chooser with
 * createPickerIntent and start it from an Activity or a Fragment; any failure to start shows
 * NO_FILE_PICKER_MSG instead of throwing. createPickerIntent puts a vendor file-manager pick
 * action first when one resolves, and offers the standard ACTION_GET_CONTENT alongside it.
 * getFilePath tries document-provider Uris first, then a _data query, then a file Uri's path; null
 * means no path was found.
 */
package net.fenrezo.android.common.tools;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

/**
 * 调用文件管理器选择文件、统计路径相关工具类
 * <p>
 * 1、调用系统文件选择
 * <p>
 * 2、根据uri获取路径的工具类
 */
public class FilePickerUtils {

    public static final String NO_FILE_PICKER_MSG = "您的手机不支持选择文件";

    public static final String CHOOSE_FILE_TITLE = "选择文件";

    private static final String ANY_MIME_TYPE = "*/*";

    public static void openFilePicker(Activity activity, int requestCode) {
        openFilePicker(activity, ANY_MIME_TYPE, CHOOSE_FILE_TITLE, requestCode);
    }

    /**
     * Handles external-storage, downloads and media document providers and returns null for
     * anything else. If getDocumentId throws for a Uri that is not a document Uri, the catch also
     * yields null.
     */
    private static String getDocumentPath(Context context, Uri uri) {
        try {
            String docId = DocumentsContract.getDocumentId(uri);
            if (DocumentsContract.isDocumentUri(context, uri)) {
                if (isExternalStorageDocument(uri)) {
                    // Ids here have the form volume:relativePath; "primary:Download/a.pdf" gives
                    // the external storage directory plus "/Download/a.pdf". Other volumes fall
                    // through to null.
                    String[] split = docId.split(":");
                    if ("primary".equalsIgnoreCase(split[0])) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];

                    }
                } else if (isDownloadsDocument(uri)) {
                    // The document id is parsed as a numeric row id; a non-numeric id throws
                    // NumberFormatException, which the catch below turns into null.
                    Uri downContentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    return getDataColumn(context, downContentUri, null, null);
                } else if (isMediaDocument(uri)) {
                    // Media ids have the form type:rowId; for example, "image:42" queries the
                    // images table with _id = 42.
                    String[] split = docId.split(":");

                    String type = split[0];
                    Uri mediaUri = null;

                    if ("image".equals(type)) {
                        mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    String selection = "_id=?";
                    String[] selectArgs = {split[1]};
                    return getDataColumn(context, mediaUri, selection, selectArgs);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static void openFilePicker(Fragment fragment, int requestCode) {
        openFilePicker(fragment, ANY_MIME_TYPE, CHOOSE_FILE_TITLE, requestCode);
    }

    public static void openFilePicker(Activity activity, String mineType, String title, int requestCode) {
        try {
            // Any exception while building or starting the intent, such as no activity handling
            // it, ends in the toast instead of propagating.
            activity.startActivityForResult(createPickerIntent(activity, mineType, title), requestCode);
        } catch (Exception e) {
            ToastUtils.show(NO_FILE_PICKER_MSG);
        }
    }

    public static void openFilePicker(Fragment fragment, String mineType, String title, int requestCode) {
        try {
            fragment.startActivityForResult(createPickerIntent(fragment.getContext(), mineType, title), requestCode);
        } catch (Exception e) {
            ToastUtils.show(NO_FILE_PICKER_MSG);
        }
    }

    public static void openFilePicker(Activity activity, String[] mimeTypeArr, int requestCode) {
        try {
            // An empty mimeTypeArr also ends in the toast, because createPickerIntent throws for
            // it.
            activity.startActivityForResult(createPickerIntent(activity, mimeTypeArr, CHOOSE_FILE_TITLE), requestCode);
        } catch (Exception e) {
            ToastUtils.show(NO_FILE_PICKER_MSG);
        }
    }

    private static Intent createPickerIntent(Context context, String mineType, String title) {
        MediaSaveUtils.notifyMediaScannerRoot(context);
        Intent normalIntent = new Intent(Intent.ACTION_GET_CONTENT);
        normalIntent.setType(mineType);
        // CATEGORY_OPENABLE limits results to Uris that can be opened as a stream.
        normalIntent.addCategory(Intent.CATEGORY_OPENABLE);

        // 三星文件管理器
        Intent samsungIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
        samsungIntent.putExtra("CONTENT_TYPE", mineType);
        samsungIntent.addCategory(Intent.CATEGORY_DEFAULT);

        Intent result;
        // If an app handles the vendor action, that action leads the chooser and the standard
        // intent is added through EXTRA_INITIAL_INTENTS so both are offered; otherwise only the
        // standard intent appears.
        if (context.getPackageManager().resolveActivity(samsungIntent, 0) != null) {
            result = Intent.createChooser(samsungIntent, title);
            result.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{normalIntent});
        } else {
            result = Intent.createChooser(normalIntent, title);
        }
        return result;
    }

    /**
     * 将输入数组mimeTypes转化为竖线分隔的形式传递给mime_type
     *
     * @param context    context
     * @param mimeTypes  mimeType数组集合
     * @param pickerText 选择器上显示的文字
     * @return Intent
     */
    public static Intent createPickerIntent(Context context, @androidx.annotation.NonNull String[] mimeTypes, String pickerText) {
        MediaSaveUtils.notifyMediaScannerRoot(context);
        Intent normalIntent = new Intent(Intent.ACTION_GET_CONTENT);
        normalIntent.addCategory(Intent.CATEGORY_OPENABLE);
        StringBuilder mimeTypeBuilder = new StringBuilder();
        for (String mimeType : mimeTypes) {
            mimeTypeBuilder.append(mimeType).append("|");
        }
        String mimeType = mimeTypeBuilder.substring(0, mimeTypeBuilder.length() - 1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            normalIntent.setType(ANY_MIME_TYPE);
            // 添加多Mime类型的过滤
            normalIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        } else {
            normalIntent.setType(mimeType);
        }


        // 三星文件管理器
        Intent samsungIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
        // The vendor action always receives the bar-joined string in CONTENT_TYPE.
        samsungIntent.putExtra("CONTENT_TYPE", mimeType);
        samsungIntent.addCategory(Intent.CATEGORY_DEFAULT);

        Intent result;
        if (context.getPackageManager().resolveActivity(samsungIntent, 0) != null) {
            result = Intent.createChooser(samsungIntent, pickerText);
            result.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{normalIntent});
        } else {
            result = Intent.createChooser(normalIntent, pickerText);
        }
        return result;
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * A non-empty document path wins. Otherwise a content Uri is queried for _data, a file Uri
     * returns its path directly, and any other scheme shows NO_FILE_PICKER_MSG and returns null.
     */
    public static String getFilePath(Context context, Uri uri) {
        String result = getDocumentPath(context, uri);

        if (!TextUtils.isEmpty(result)) {
            return result;
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            result = getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            result = uri.getPath();
        } else {
            ToastUtils.show(FilePickerUtils.NO_FILE_PICKER_MSG);
            result = null;
        }
        return result;
    }

    /**
     * Reads the _data column of the first matching row. It returns null when the cursor is null or
     * empty, or when the query or column lookup throws. The cursor is closed in finally on every
     * path.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};
        String result = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                result = cursor.getString(columnIndex);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
}
