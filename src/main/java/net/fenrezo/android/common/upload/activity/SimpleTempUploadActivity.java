/*
 * Uploads a list of resources handed in through the intent one at a time to a temporary-file
 * endpoint, then returns the same list, with a file key set on each item, as the activity result.
 * bindViews reads the list and resets currentIndex, initData finds the two text views and starts
 * item 0, and the shared uploadCallback either stores the key and starts the next item or, after
 * the last one, sets RESULT_OK and finishes. currentIndex is the single cursor shared by the
 * progress text, the key assignment and the failure toast. A failed request, or a response whose
 * status is false, shows a toast naming the item and finishes without setting a result.
 */
package net.fenrezo.android.common.upload.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.api.CommonApi;
import app.android.common.core.R;
import video.compress.ThumbCache;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.BitmapUtils;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.upload.model.Re_FileUpload;
import net.fenrezo.android.core.http.callback.ProgressCallback;

public class SimpleTempUploadActivity extends XLBaseActivity {

    /**
     * Index of the item currently being uploaded; it only moves forward in onSuccess, so the text
     * and the failure toast always refer to the item in flight.
     */
    private int currentIndex;
    List<M_Resource> resources;

    private TextView percentText;
    private TextView statusText;

    private void uploadItem(int index) {
        M_Resource resource = resources.get(index);
        String compressPath = ThumbCache.getThumbPath(resource.getPath());
        File compressFile = new File(compressPath);
        // A file already at the cache path is reused as it is, so an image compressed earlier is
        // not compressed again.
        if (!compressFile.exists()) {
            compressFile = BitmapUtils.compressImage(resource.getPath(), compressPath);
        }

        // fall back to the original file when no usable compressed copy exists
        if (compressFile == null || !compressFile.exists() || compressFile.length() == 0) {
            compressFile = new File(resource.getPath());
        }

        // Only one request runs at a time; the next item is started from uploadCallback.onSuccess,
        // never from here.
        CommonApi.service.uploadTempFile(compressFile).enqueue(uploadCallback);
    }

    private ProgressCallback<Re_FileUpload> uploadCallback = new ProgressCallback<Re_FileUpload>() {
        @Override
        public void onProgress(long total, long progress) {
            // Worked example: progress 512 of total 2048 gives 0.25 and shows "25%"; with
            // currentIndex 0 of 3 items the status shows 1/3.
            float percent = progress * 1.0f / total;
            percentText.setText(String.format("%d%%", (int) (percent * 100)));
            statusText.setText(String.format("正在上传中... %d/%d", currentIndex + 1, resources.size()));
        }

        @Override
        public void onSuccess(Re_FileUpload response) {
            // A response with status false is handled as a failure, so it gets the same toast and
            // finish as a network error.
            if (!response.status) {
                onError(null);
                return;
            }
            resources.get(currentIndex).setFileKey(response.fileKey);
            currentIndex++;
            // With 3 items, the third success raises currentIndex to 3 and the whole list, keys
            // filled in, goes back under the key that start used.
            if (currentIndex >= resources.size()) {
                Intent data = new Intent();
                data.putExtra("PARAM_FIRST_ATTACH_LIST", (Serializable) resources);
                setResult(RESULT_OK, data);
                finish();
            } else {
                uploadItem(currentIndex);
            }
        }

        @Override
        public void onError(String errorStr) {
            ToastUtils.showText(String.format("第%d个上传失败，请检查网络重试", currentIndex + 1));
            finish();
        }
    };

    /**
     * Dismisses the loading view before the base finish, so success and failure exits both clear
     * it.
     */
    @Override
    public void finish() {
        dismissLoading();
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_upload);
        StatusBarUtil.setTranslucent(this);
    }

    @Override
    protected void bindViews() {
        // initData calls uploadItem(0), which needs at least one item here; start returns without
        // launching when the list is empty.
        resources = (List<M_Resource>) getIntent().getSerializableExtra("PARAM_FIRST_ATTACH_LIST");
        currentIndex = 0;
    }


    @Override
    protected void initData() {
        percentText = findView(R.id.tv_simpleUpload_percent);
        statusText = findView(R.id.tv_simpleUpload_text);

        uploadItem(0);
    }

    public static void start(Activity context, ArrayList<M_Resource> resources, int code) {
        if (CollectionUtil2.isEmpty(resources)) {
            return;
        }
        Intent intent = new Intent(context, SimpleTempUploadActivity.class);
        intent.putExtra("PARAM_FIRST_ATTACH_LIST", resources);
        context.startActivityForResult(intent, code);
    }
}
