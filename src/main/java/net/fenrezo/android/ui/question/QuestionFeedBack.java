/*
 * Question feedback flow: it captures a screenshot of the host screen, loads the feedback types
 * and shows them in a popup. It then uploads the screenshot and hands the chosen codes to a
 * FeedBackHandler, which builds and posts the report. Callers build an instance with
 * FeedBackBuilder and a handler, then call initialize(). The positive button leads to
 * onButtonClick, which either submits directly or starts ResourceUploader, whose callbacks on this
 * object call submit once the upload ends. The handler decides the endpoints and the user answers
 * attached to each item.
 */
package net.fenrezo.android.ui.question;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import app.api.AppResources.IdRes;
import app.api.AppResources.LayoutIds;
import app.api.CommonApi;
import app.upload.ResourceUploader;
import app.upload.UploadCallback;
import app.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.functions.Action1;

import net.fenrezo.android.common.base.BaseView;
import net.fenrezo.android.common.base.MemoryStore;
import net.fenrezo.android.common.model.FeedBackDTO;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.model.RE_FeedBackTypes;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.android.common.tools.ScreenCapture;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.android.ui.report.AlertMagicQuestionReportView;

/**
 * 题目反馈公共组件
 */
public class QuestionFeedBack implements AlertPopup.ButtonClickListener, UploadCallback {
    private static final String TAG = "QuestionFeedBack";
    // 源
    @NonNull
    private final BaseView page;
    @NonNull
    private final View anchorView;

    // 题目相关
    private final int questionType;
    /**
     * answerOnly and remarkEnabled, together with questionType, choose which feedback types are
     * fetched and form the cache key for them.
     */
    private final boolean answerOnly;

    private final boolean remarkEnabled;
    public final String sourceId;
    public final String targetId;
    // 行为标识
    private final String bizType;
    private final String questionId;
    /**
     * Opaque string appended to the screenshot file key in buildKey; the builder sets it as plain
     * text or as JSON.
     */
    private final String extraData;


    // 网络
    @NonNull
    private final FeedBackHandler handler;

    /**
     * Dialog content found in onButtonClick; submit reads the selections from it, so submit must
     * not run before a positive click.
     */
    private AlertMagicQuestionReportView reportView;
    /**
     * Path of the screenshot saved in initialize; an empty or null value means the upload is
     * skipped.
     */
    private String resourcePath;
    /**
     * Last upload started; starting a new upload cancels this one first.
     */
    private ResourceUploader uploadTask;
    /**
     * File key of the uploaded screenshot. It starts empty, is cleared to null when an upload
     * starts and is set only when the upload returns resources.
     */
    private String fileKey = "";


    /**
     * Code of the option that carries extra user answers for question type 3.
     */
    private static final String CODE_SELECTED = "1";
    /**
     * Code of the free-text option: it is shown as an edit field and sent, with its remark, only
     * when text was entered.
     */
    private static final String CODE_EDITED = "9";

    public interface Model {
        String EXAM = "EXAM";//考试
        String TUTOR = "TUTOR";
        String DND = "DND";
        String STRENGTHEN = "STRENGTHEN";//巩固训练
        String MAGIC = "MAGIC";//魔题库
        String HOMEWORK = "HOMEWORK";//作业
        String COMPETITION = "COMPETITION";
        String QUIZ = "QUIZ";//课堂测验
    }

    /**
     * Network side of the feedback: which call lists the types and how the selected codes and
     * edited texts become a submission.
     */
    public interface FeedBackHandler {

        ApiCall<RE_FeedBackTypes> buildTypesCall(@NonNull QuestionFeedBack question);

        void submit(@NonNull QuestionFeedBack question,
                    @NonNull Set<String> selectedCodes,
                    @NonNull Map<String, String> requiredFeedBacks);
    }

    /**
     * Default handler: builds one FeedBackDTO per code and posts them to the general feedback
     * endpoints. Subclasses supply the user answers and may swap the endpoints.
     */
    public static abstract class BaseFeedBackHandler implements FeedBackHandler {
        @Override
        public void submit(@NonNull final QuestionFeedBack question,
                           @NonNull Set<String> selectedCodes,
                           @NonNull Map<String, String> editContent) {

            List<FeedBackDTO> feedBackDTOList = new ArrayList<>(selectedCodes.size());

            // Example: codes {1, 4, 9} with empty text for 9 give two items, one for 1 and one for
            // 4. Code 1 carries user answers only when questionType is 3.
            for (String code : selectedCodes) {
                FeedBackDTO dto = null;
                switch (code) {
                    case CODE_SELECTED:
                        dto = new FeedBackDTO();
                        // 判断题多一个参数
                        if (question.questionType == 3) {
                            dto.setUserAnswers(buildUserAnswers(true));
                        }
                        break;
                    case CODE_EDITED:
                        String edit = editContent.get(code);
                        // An empty edit field drops the 9 item entirely, so a bare 9 code sends
                        // nothing.
                        if (!TextUtils.isEmpty(edit)) {
                            dto = new FeedBackDTO();
                            dto.setRemark(edit);
                            dto.setUserAnswers(buildUserAnswers(false));
                        }
                        break;
                    default:
                        dto = new FeedBackDTO();
                        break;
                }

                if (dto == null) {
                    continue;
                }

                dto.setType(FileSizes.toFeedBackType(code));
                feedBackDTOList.add(dto);
            }

            // 最后提交反馈
            if (!CollectionUtil2.isEmpty(feedBackDTOList)) {
                // Only reached with at least one item; when every code was dropped, there is no
                // request and no loading indicator.
                postFeedBack(question, feedBackDTOList);
            }

        }

        private void postFeedBack(@NonNull final QuestionFeedBack question,
                                  @NonNull List<FeedBackDTO> feedBackDTOList) {

            question.page.showDefaultLoading();
            buildSubmitCall(question, feedBackDTOList).enqueueWithLifecycle(question.page, new DataCallback<RE_Result>() {
                @Override
                public void onSuccess(RE_Result responseData) {
                    question.page.dismissLoading();
                    ToastUtils.showToast("反馈成功");
                }

                @Override
                public void onError(String message, String errorCode) {
                    question.page.dismissLoading();
                    ToastUtils.showError(message, "题目反馈提交失败");
                }
            });
        }

        /*
         * 不同页面参数不同
         * @return userAnswer, 没有情况传null
         **/
        protected abstract List<FeedBackDTO.UserAnswer> buildUserAnswers(boolean justJudge);

        @NonNull
        protected ApiCall<RE_Result> buildSubmitCall(@NonNull QuestionFeedBack question,
                                                     @NonNull List<FeedBackDTO> feedBackDTOList) {
            // The key sent with the report combines the screenshot file key and extraData, as
            // built by buildKey.
            return CommonApi.service.submitFeedback(question.sourceId, feedBackDTOList,
                    question.bizType, question.questionId, question.targetId, question.buildKey());
        }

        @Override
        public ApiCall<RE_FeedBackTypes> buildTypesCall(@NonNull QuestionFeedBack question) {
            return CommonApi.service.getFeedbackTypes(question.remarkEnabled, question.answerOnly, question.questionType);
        }
    }

    /**
     * Same item-building logic, but the types are listed and the report submitted through the
     * exercise endpoints.
     */
    public static abstract class MagicFeedBackHandler extends BaseFeedBackHandler {
        @NonNull
        @Override
        protected ApiCall<RE_Result> buildSubmitCall(@NonNull QuestionFeedBack question, @NonNull List<FeedBackDTO> feedBackDTOList) {
            return CommonApi.service.submitExerciseFeedback(question.sourceId, feedBackDTOList,
                    question.bizType, question.questionId, question.targetId, question.buildKey());
        }

        @Override
        public ApiCall<RE_FeedBackTypes> buildTypesCall(@NonNull QuestionFeedBack question) {
            return CommonApi.service.getExerciseFeedbackTypes(question.remarkEnabled, question.answerOnly, question.questionType);
        }
    }

    /**
     * Handler that attaches no user answers to any item.
     */
    public static class EmptyFeedBackHandler extends BaseFeedBackHandler {
        @Override
        protected List<FeedBackDTO.UserAnswer> buildUserAnswers(boolean justJudge) {
            return null;
        }
    }

    @Override
    public void onUploadStart() {
        page.showDefaultLoading();
    }

    @Override
    public void onProgress(float percent, int totalSize, int currentSize, boolean success, long speed, long remain) {

    }

    /**
     * Takes the key of the first returned resource; an empty result is treated as a failure.
     */
    @Override
    public void onSuccess(List<M_Resource> imageResourceList) {
        if (CollectionUtil2.isEmpty(imageResourceList)) {
            onFail();
        } else {
            fileKey = imageResourceList.get(0).getFileKey();
            page.dismissLoading();
            submit();
        }
    }

    @Override
    public void onFail() {
        // A failed upload still submits the report, only without a file key.
        page.dismissLoading();
        submit();
    }

    @Override
    public void onAlert(String message) {

    }

    /**
     * Private; instances come only from FeedBackBuilder.build.
     */
    private QuestionFeedBack(@NonNull BaseView page,
                             @NonNull View anchorView,
                             int questionType, boolean answerOnly,
                             boolean remarkEnabled,
                             String sourceId, String targetId,
                             String bizType, String questionId,
                             String extraData,
                             @NonNull FeedBackHandler handler) {
        this.page = page;
        this.anchorView = anchorView;
        this.questionType = questionType;
        this.answerOnly = answerOnly;
        this.remarkEnabled = remarkEnabled;
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.bizType = bizType;
        this.questionId = questionId;
        this.extraData = extraData;
        this.handler = handler;
    }


    /*
     * 重要方法:初始化数据
     * */
    public void initialize() {

        // The screenshot is taken on the main thread. resourcePath is read only later, in
        // onButtonClick, where an empty path skips the upload.
        XLExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                resourcePath = ScreenCapture.saveActivityScreenshot(page.getHostActivity());
            }
        });
        // 先从服务器拿listData类型, 再构造dialog
        fetchFeedBackTypes(this, new Action1<List<RE_FeedBackTypes.FeedBackTypeDTO>>() {
            @Override
            public void call(List<RE_FeedBackTypes.FeedBackTypeDTO> list) {
                showReportDialog(list);
            }
        });

    }

    private void showReportDialog(@NonNull final List<RE_FeedBackTypes.FeedBackTypeDTO> list) {

        // Returns without a dialog when the page has no host context.
        final Context context = page.getHostContext();
        if (context == null) {
            return;
        }
        new AlertPopup.AlertPopupBuilder(context, anchorView)
                .setTitle("报告问题")
                .setContentLayout(LayoutIds.ui_view_home_work_question_report,
                        new AlertPopup.ViewInflateListener() {
                            @Override
                            public void onViewInflated(View inflatedView) {
                                // Types are added in list order: code 9 becomes an empty edit
                                // field and every other code a check option.
                                AlertMagicQuestionReportView reportContent = inflatedView.findViewById(IdRes.magic_question_report_content);

                                for (RE_FeedBackTypes.FeedBackTypeDTO feedBackTypeDTO : list) {
                                    if (CollectionUtil2.isEqual(feedBackTypeDTO.code, CODE_EDITED)) {
                                        reportContent.addEmptyEditOption(feedBackTypeDTO.code, feedBackTypeDTO.name);
                                    } else {
                                        reportContent.addCheckOption(feedBackTypeDTO.code, feedBackTypeDTO.name);
                                    }
                                }
                            }
                        })
                .setButtonListener(this)
                .setNegativeText("取消")
                .build()
                .show();
    }

    private static void fetchFeedBackTypes(@NonNull final QuestionFeedBack question,
                                           @NonNull final Action1<List<RE_FeedBackTypes.FeedBackTypeDTO>> callback) {

        // Example: questionType 3, remarkEnabled true and answerOnly false give the key
        // QuestionFeedBack3truefalse, so each combination keeps its own cached list.
        final String cacheKey = "QuestionFeedBack" + question.questionType + question.remarkEnabled + question.answerOnly;
        final RE_FeedBackTypes restore = (RE_FeedBackTypes) MemoryStore.getInstance().get(cacheKey);
        // A cached response is used only if its list is non-empty; in that case no loading is
        // shown and the callback runs at once.
        if (restore != null && !CollectionUtil2.isEmpty(restore.wrapper)) {
            callback.call(restore.wrapper);
            return;
        }

        question.page.showDefaultLoading();

        question.handler.buildTypesCall(question).enqueueWithLifecycle(question.page, new DataCallback<RE_FeedBackTypes>() {
            @Override
            public void onSuccess(RE_FeedBackTypes responseData) {
                // An empty type list takes the error path with no message: loading is dismissed,
                // the default error text is shown, and nothing is cached or displayed.
                if (CollectionUtil2.isEmpty(responseData.wrapper)) {
                    onError(null, null);
                    return;
                }

                question.page.dismissLoading();
                MemoryStore.getInstance().put(cacheKey, responseData);
                callback.call(responseData.wrapper);
            }

            @Override
            public void onError(String message, String errorCode) {
                question.page.dismissLoading();
                ToastUtils.showError(message, "获取反馈类型失败");
            }
        });
    }

    /**
     * True when at least one option is selected or the edit map has at least one entry.
     */
    private boolean hasUserInput() {
        HashMap<String, String> editInfos = reportView.getEditStringList();
        List<String> selectedCodes = reportView.getSelectedOption();
        if (CollectionUtil2.isEmpty(selectedCodes)
                && CollectionUtil2.isEmpty(editInfos)) {
            return false;
        }
        return true;
    }

    @Override
    public void onButtonClick(View contentView, boolean positive) {
        if (!positive) {
            return;
        }

        // 1. 校验弹框信息
        reportView = contentView.findViewById(IdRes.magic_question_report_content);
        // The content view is looked up on each click; a missing view or no input makes the button
        // do nothing.
        if (reportView == null || !hasUserInput()) {
            return;
        }
        // 2. 上传图片
        if (TextUtils.isEmpty(resourcePath)) {
            submit();
        } else {
            uploadResource();
        }
    }

    /**
     * Uploads the single screenshot. fileKey is nulled first so that a key from an earlier upload
     * is never reused.
     */
    private void uploadResource() {
        if (uploadTask != null) {
            uploadTask.cancel();
        }

        fileKey = null;
        List<M_Resource> resources = new ArrayList<>(1);
        M_Resource resource = new M_Resource();
        resource.setPath(resourcePath);
        resources.add(resource);
        uploadTask = new ResourceUploader(resources, this);
        uploadTask.startUpload();
    }

    /**
     * Re-reads the dialog because upload callbacks also call this after the click. Edit-field
     * codes join the selected set, so the handler gets one set of codes plus a read-only map of
     * texts. Example: selection [1] and edits {9: text} give codes {1, 9}.
     */
    private void submit() {
        HashMap<String, String> editInfos = reportView.getEditStringList();
        List<String> selectedCodes = reportView.getSelectedOption();
        if (CollectionUtil2.isEmpty(selectedCodes)
                && CollectionUtil2.isEmpty(editInfos)) {
            return;
        }

        Set<String> retSelected = new HashSet<>();
        if (!CollectionUtil2.isEmpty(selectedCodes)) {
            retSelected.addAll(selectedCodes);
        }

        Map<String, String> retEdit = Collections.emptyMap();
        if (!CollectionUtil2.isEmpty(editInfos)) {
            retSelected.addAll(editInfos.keySet());
            retEdit = Collections.unmodifiableMap(editInfos);
        }

        // 选中的条目,编辑的条目
        handler.submit(this, Collections.unmodifiableSet(retSelected),
                retEdit);
    }

    /**
     * Joins fileKey and extraData with an underscore: key k1 and data d give k1_d, and
     * String.format prints a null part as null.
     */
    private String buildKey() {
        return String.format("%s_%s", fileKey, this.extraData);
    }

    /**
     * Collects the constructor arguments; questionType starts at 0 and both flags at false until
     * they are set.
     */
    public static class FeedBackBuilder {
        @NonNull
        private final BaseView page;
        @NonNull
        private final View anchorView;

        private int questionType;
        private String questionId;
        private boolean answerOnly;
        private boolean remarkEnabled;
        private String sourceId;
        private String targetId;
        private String bizType;
        private String extraData;

        private FeedBackBuilder(@NonNull BaseView page,
                                @NonNull View anchorView) {
            this.page = page;
            this.anchorView = anchorView;
            questionType = 0;
        }

        /**
         * isSourceId decides whether id is stored as sourceId or as targetId; the other field
         * stays null.
         */
        public static FeedBackBuilder create(@NonNull BaseView page,
                                             @NonNull View anchorView,
                                             int questionType,
                                             String bizType,
                                             String questionId,
                                             String id,
                                             boolean isSourceId) {

            FeedBackBuilder builder = new FeedBackBuilder(page, anchorView)
                    .setQuestionType(questionType)
                    .setBizType(bizType)
                    .setQuestionId(questionId);
            if (isSourceId) {
                builder.setSourceId(id);
            } else {
                builder.setTargetId(id);
            }
            return builder;
        }

        public static FeedBackBuilder create(@NonNull BaseView page,
                                             @NonNull View anchorView,
                                             int questionType,
                                             String bizType,
                                             String questionId,
                                             String sourceId,
                                             String targetId) {
            return new FeedBackBuilder(page, anchorView)
                    .setQuestionType(questionType)
                    .setBizType(bizType)
                    .setQuestionId(questionId)
                    .setSourceId(sourceId)
                    .setTargetId(targetId);
        }

        public FeedBackBuilder setQuestionType(int questionType) {
            this.questionType = questionType;
            return this;
        }

        public FeedBackBuilder setAnswerOnly(boolean answerOnly) {
            this.answerOnly = answerOnly;
            return this;
        }

        public FeedBackBuilder setSourceId(String sourceId) {
            this.sourceId = sourceId;
            return this;
        }

        public FeedBackBuilder setTargetId(String targetId) {
            this.targetId = targetId;
            return this;
        }

        public FeedBackBuilder setBizType(String bizType) {
            this.bizType = bizType;
            return this;
        }

        public FeedBackBuilder setQuestionId(String questionId) {
            this.questionId = questionId;
            return this;
        }

        public FeedBackBuilder setRemarkEnabled(boolean remarkEnabled) {
            this.remarkEnabled = remarkEnabled;
            return this;

        }

        public FeedBackBuilder setExtraData(String extraData) {
            this.extraData = extraData;
            return this;
        }

        /**
         * Stores extraObject as JSON; if the conversion throws, extraData becomes null instead of
         * keeping an earlier value.
         */
        public FeedBackBuilder setExtraObject(Object extraObject) {
            try {
                this.extraData = JsonUtils.toJson(extraObject);
            } catch (Exception e) {
                this.extraData = null;
            }
            return this;
        }

        /**
         * Each call creates a new QuestionFeedBack from the builder's current values.
         */
        public QuestionFeedBack build(@NonNull FeedBackHandler handler) {
            return new QuestionFeedBack(page, anchorView, questionType, answerOnly, remarkEnabled, sourceId, targetId, bizType, questionId, extraData, handler);
        }
    }
}
