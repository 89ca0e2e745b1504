/*
 * Uploads up to two lists of resources from the intent as one combined batch through
 * ResourceUploader, shows its progress, and returns the uploaded items split back into the two
 * lists as the activity result. Callers build the launch intent with Builder and read the result
 * with the static getters, which share the three key constants. bindViews merges the second list
 * onto the first and creates the uploader, initData starts it, and the UploadCallback methods
 * drive the screen: onProgress fills the texts, onFail offers a retry, onSuccess splits and
 * returns. Back press or a declined retry returns RESULT_CANCELED, and the extra string is copied
 * into a successful result.
 */
package net.fenrezo.android.common.upload.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.android.common.core.R;
import app.ui.base.ActivityIntentBuilder;
import app.upload.ResourceUploader;
import app.upload.UploadCallback;
import app.util.AppContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;

public class SimpleUploadActivity extends XLBaseActivity implements UploadCallback {

    public static final String FIRST_ATTACH_LIST_KEY = "PARAM_FIRST_ATTACH_LIST";
    public static final String SECOND_ATTACH_LIST_KEY = "PARAM_SECOND_ATTACH_LIST";
    public static final String EXTRA_KEY = "PARAM_EXTRA";

    private boolean landscape;
    /**
     * Both flags record which lists arrived before they are merged; onSuccess uses them to choose
     * the result keys.
     */
    private boolean firstEmpty;
    private boolean secondEmpty;

    /**
     * Stays null when bindViews returns early, which is why every use of it is null-checked.
     */
    private ResourceUploader uploadHelper;
    private List<M_Resource> secondAttachList;
    private String extra;

    private TextView percentText;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_simple_upload);
        StatusBarUtil.setTranslucent(this);
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void bindViews() {

        if (getIntent() == null) {
            return;
        }
        List<M_Resource> firstAttachList = (List<M_Resource>) getIntent().getSerializableExtra(FIRST_ATTACH_LIST_KEY);
        secondAttachList = (List<M_Resource>) getIntent().getSerializableExtra(SECOND_ATTACH_LIST_KEY);
        extra = getIntent().getStringExtra(EXTRA_KEY);
        landscape = getIntent().getBooleanExtra("PARAM_IS_LANDSCAPE", false);

        firstEmpty = CollectionUtil2.isEmpty(firstAttachList);
        secondEmpty = CollectionUtil2.isEmpty(secondAttachList);
        // Nothing to upload: the activity closes cancelled and uploadHelper stays null, so
        // initData starts nothing.
        if (firstEmpty && secondEmpty) {
            setResult(RESULT_CANCELED);
            finishWithFade();
            return;
        }

        // When only the second list was given, a fresh list sized for it becomes the merge target.
        if (firstEmpty) {
            firstAttachList = new ArrayList<>(secondAttachList.size());
        }
        // The merged order is first items, then second items: first [A,B] and second [C] give
        // [A,B,C]. When the first list is non-empty, the items are added to the list read from the
        // intent.
        if (!secondEmpty) {
            firstAttachList.addAll(secondAttachList);
        }

        uploadHelper = new ResourceUploader(firstAttachList, this);
    }

    @Override
    protected void initData() {
        percentText = findView(R.id.tv_simpleUpload_percent);
        statusText = findView(R.id.tv_simpleUpload_text);

        if (uploadHelper != null) {
            uploadHelper.startUpload();
        }
    }

    public static Builder builderFromActivity(Activity context) {
        return new SimpleUploadActivity.Builder(context);
    }

    public static Builder builderFromFragment(Fragment fragment) {
        return new SimpleUploadActivity.Builder(fragment);
    }

    public static List<M_Resource> getFirstAttachList(Intent data) {
        if (data == null) {
            return null;
        }
        return (List<M_Resource>) data.getSerializableExtra(SimpleUploadActivity.FIRST_ATTACH_LIST_KEY);
    }

    public static List<M_Resource> getSecondAttachList(Intent data) {
        if (data == null) {
            return null;
        }
        return (List<M_Resource>) data.getSerializableExtra(SimpleUploadActivity.SECOND_ATTACH_LIST_KEY);
    }

    public static String getExtra(Intent data) {
        if (data == null) {
            return null;
        }
        return data.getStringExtra(SimpleUploadActivity.EXTRA_KEY);
    }

    @Override
    public void onFail() {
        // A popup can't be shown on a dead activity, so only a toast through the application
        // context is given and the upload is not retried.
        if (!isActivityAlive()) {
            ToastUtils.showToast(AppContext.getApplication(), "上传失败");
            return;
        }
        new AlertPopup.AlertPopupBuilder(this, rootView)
                .setTitle("提醒")
                .setMessage("上传失败，是否重试")
                .setPositiveText("确认")
                .setNegativeText("取消")
                .setButtonListener(new AlertPopup.ButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, boolean positive) {
                        // Retry restarts the same uploader with its same list; declining closes
                        // the screen cancelled.
                        if (positive) {
                            if (uploadHelper != null) {
                                uploadHelper.startUpload();
                            }
                        } else {
                            setResult(RESULT_CANCELED);
                            finishWithFade();
                        }
                    }
                }).build().show();
    }

    @Override
    public void onProgress(float percent, int current, int total,
                           boolean lastComplete, long currentTotalPro, long currentTotal) {
        // percent is used as a fraction: 0.4 shows "40%".
        percentText.setText(String.format("%d%%", (int) (percent * 100)));
        statusText.setText(String.format("正在上传中... %d/%d", current, total));
    }

    @Override
    public void onSuccess(List<M_Resource> uploadedList) {
        Intent data = new Intent();
        if (secondEmpty) {
            // only the first list was passed in
            data.putExtra(FIRST_ATTACH_LIST_KEY, (Serializable) uploadedList);
        } else if (firstEmpty) {
            // only the second list was passed in
            data.putExtra(SECOND_ATTACH_LIST_KEY, (Serializable) uploadedList);
        } else {
            // both lists were passed in: uploaded items matching the second list go back as the second list, the rest as the first
            List<M_Resource> secondUploadedList = new ArrayList<>(secondAttachList.size());
            for (int i = 0; i < secondAttachList.size(); i++) {
                M_Resource secondItem = secondAttachList.get(i);
                for (int j = 0; j < uploadedList.size(); j++) {
                    // a match by path or url is moved out of the uploaded list
                    M_Resource resource = uploadedList.get(j);
                    // A second item with a null path never matches by path, so two null paths
                    // don't pair items; the url comparison applies either way.
                    boolean pathMatches = secondItem.getPath() != null
                            && CollectionUtil2.isEqual(secondItem.getPath(), resource.getPath());
                    boolean urlMatches = CollectionUtil2.isEqual(secondItem.getUrl(), resource.getUrl());
                    if (pathMatches || urlMatches) {
                        secondUploadedList.add(resource);
                        // Removing the match lets each uploaded item be claimed at most once and
                        // leaves the remainder as the first list; the break stops the scan before
                        // j would skip the shifted element.
                        uploadedList.remove(j);
                        break;
                    }
                }
            }
            data.putExtra(FIRST_ATTACH_LIST_KEY, (Serializable) uploadedList);
            data.putExtra(SECOND_ATTACH_LIST_KEY, (Serializable) secondUploadedList);
        }

        // The extra is put on every successful result, even when it is null.
        data.putExtra(EXTRA_KEY, extra);

        setResult(RESULT_OK, data);
        finishWithFade();
    }

    @Override
    public void onUploadStart() {
        percentText.setText("0%");
        statusText.setText("上传准备中...");
    }

    @Override
    public void onAlert(String msg) {
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void onBackPressed() {

        // Back press alone never closes the screen; only confirming cancels the uploader and
        // returns RESULT_CANCELED, while declining just dismisses the popup and the upload
        // continues.
        new AlertPopup.AlertPopupBuilder(this, rootView)
                .setTitle("提醒")
                .setMessage("正在上传中，确定离开吗")
                .setPositiveText("确认")
                .setNegativeText("取消")
                .setButtonListener(new AlertPopup.ButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, boolean positive) {
                        if (positive) {
                            if (uploadHelper != null) {
                                uploadHelper.cancel();
                            }
                            setResult(RESULT_CANCELED);
                            finishWithFade();
                        }
                    }
                }).build().show();
    }

    /**
     * The transition is overridden after finish so the closing animation is the fade pair rather
     * than the default.
     */
    private void finishWithFade() {
        finish();
        overridePendingTransition(R.anim.view_alpha_in, R.anim.view_alpha_out);
    }

    /**
     * Collects the two lists and the extra for the launch intent; defaultActivityClass points the
     * base builder at this activity.
     */
    public static class Builder extends ActivityIntentBuilder {

        private List<M_Resource> firstAttachList;
        private List<M_Resource> secondAttachList;
        private String extra;

        public Builder(Activity context) {
            super(context);
        }

        public Builder(Fragment fragment) {
            super(fragment);
        }

        @Override
        protected Class<? extends Activity> defaultActivityClass() {
            return SimpleUploadActivity.class;
        }

        /**
         * Wraps a single resource in a one-element list, and null clears the list;
         * setSecondResource does the same for the second list.
         */
        public Builder setFirstResource(M_Resource resource) {
            if (resource == null) {
                firstAttachList = null;
            } else {
                firstAttachList = new ArrayList<>(1);
                firstAttachList.add(resource);
            }
            return this;
        }

        public Builder setFirstAttachList(List<M_Resource> firstAttachList) {
            this.firstAttachList = firstAttachList;
            return this;
        }

        public Builder setSecondResource(M_Resource resource) {
            if (resource == null) {
                secondAttachList = null;
            } else {
                secondAttachList = new ArrayList<>(1);
                secondAttachList.add(resource);
            }
            return this;
        }

        public Builder setSecondAttachList(List<M_Resource> secondAttachList) {
            this.secondAttachList = secondAttachList;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        /**
         * After the base extras, a list that CollectionUtil2.isEmpty rejects is left out, so the
         * activity sees it as empty; the ArrayList cast makes putExtra take the Serializable
         * overload.
         */
        @Override
        protected void putLandscapeExtra(@NonNull Intent intent) {
            super.putLandscapeExtra(intent);
            if (!CollectionUtil2.isEmpty(firstAttachList)) {
                intent.putExtra(FIRST_ATTACH_LIST_KEY, (ArrayList) firstAttachList);
            }
            if (!CollectionUtil2.isEmpty(secondAttachList)) {
                intent.putExtra(SECOND_ATTACH_LIST_KEY, (ArrayList) secondAttachList);
            }
            intent.putExtra(EXTRA_KEY, extra);
        }
    }
}
