/*
 * Scrollable preview of one question: stem text, type label and, for types 11 and 12, lettered
 * options. setQuestion counts the pictures in the stem and in the shown options, and each image
 * load event from the text views counts down. onPreviewLoaded fires when the count reaches zero,
 * or at once when there are no pictures. captureBitmap then snapshots the inner root layout.
 */
package net.fenrezo.android.ui.question;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.api.AppResources.IdRes;
import app.api.AppResources.LayoutIds;
import app.api.ExerciseConstants;

import java.util.ArrayList;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.ScreenCapture;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.magictext.ImageLoadListener;
import net.fenrezo.android.ui.magictext.MagicImageTextView;
import net.fenrezo.android.ui.magictext.MagicTextUtils;

public class QuestionPreviewLayout extends ScrollView implements ImageLoadListener {
    private MagicImageTextView contentView;
    private LinearLayout optionContainer;
    private PreviewCallBack previewCallBack;
    private ViewGroup rootView;
    private TextView typeLabel;

    private boolean hasPictures;
    /**
     * Picture load events still awaited; countPictures sets it and onImageLoadState decrements it.
     */
    private int pendingPictures = 0;


    public QuestionPreviewLayout(Context context) {
        super(context);
        initViews(context);
    }

    public QuestionPreviewLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public QuestionPreviewLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Every constructor inflates the layout into this view and registers this view as the stem's
     * picture callback.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(LayoutIds.question_preview_layout, this);
        contentView = findViewById(IdRes.tv_questionPreview_content);
        contentView.setPictureLoadCallBack(this);
        optionContainer = findViewById(IdRes.ll_questionPreview_option);
        rootView = findViewById(IdRes.ll_questionPreview_root);
        typeLabel = findViewById(IdRes.tv_optionPreview_type);
    }

    /**
     * The preview callback must be set before this call, because with no pictures onPreviewLoaded
     * runs synchronously here. Options count toward pictures only for types 11 and 12, the same
     * types fillOptions shows, so hidden options never hold the count up.
     */
    public void setQuestion(String content, int questionType, ArrayList<String> options) {
        countPictures(content, questionType == 11 || questionType == 12 ? options : null);
        fillOptions(questionType, options);
        contentView.setPlainText(content);
        typeLabel.setText(ExerciseConstants.getQuestionTypeLabel(questionType));

        if (!hasPictures) {
            if (previewCallBack != null) {
                previewCallBack.onPreviewLoaded();
            }
        }
    }

    private void fillOptions(int questionType, ArrayList<String> options) {
        // only question types 11 and 12 show their options
        boolean show = questionType == 11 ||
                questionType == 12;
        if (!show || CollectionUtil2.isEmpty(options)) {
            optionContainer.setVisibility(GONE);
            return;
        }
        optionContainer.setVisibility(VISIBLE);
        // Old option views are removed so that a repeated setQuestion does not stack options.
        ViewUtils.removeAllChildViews(optionContainer);

        for (int i = 0; i < options.size(); i++) {
            // Labels run upward from the character A: index 0 gives A and index 2 gives C.
            String label = String.valueOf((char) (i + 'A'));
            String option = options.get(i);
            OptionPreviewLayout optionLayout = addOptionView();
            // Each option's text view also reports image loads to this layout, so option pictures
            // count down the same counter.
            optionLayout.getTvContent().setPictureLoadCallBack(this);
            optionLayout.setOptionText(label, option);
        }
    }

    private OptionPreviewLayout addOptionView() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = lp.bottomMargin = ScreenAdapter.dpToPx(10);
        OptionPreviewLayout option = new OptionPreviewLayout(getContext());
        optionContainer.addView(option, lp);
        return option;
    }

    private void countPictures(String content, ArrayList<String> options) {
        StringBuilder sb = new StringBuilder();
        sb.append(content);
        // A null options list adds nothing, so only the stem is counted.
        for (String s : options != null ? options : new ArrayList<String>()) {
            sb.append(s);
        }
        // Example: if MagicTextUtils.countImages finds two images in the stem and one in an
        // option, the count is 3 and onPreviewLoaded fires after the third load event.
        pendingPictures = MagicTextUtils.countImages(sb.toString());
        hasPictures = pendingPictures > 0;
    }

    @Override
    public void onImageLoadState(String path, boolean loaded, int index) {
        // With no counted pictures the load events are ignored, since onPreviewLoaded already ran
        // in setQuestion.
        if (!hasPictures) {
            return;
        }
        // Every event counts, loaded or not, so an image that fails does not block the preview.
        pendingPictures--;
        if (pendingPictures <= 0 && previewCallBack != null) {
            previewCallBack.onPreviewLoaded();
        }
    }


    /**
     * Captures rootView, the layout inside this ScrollView, rather than the ScrollView itself.
     */
    public Bitmap captureBitmap() {
        return ScreenCapture.captureView(rootView);
    }

    public interface PreviewCallBack {
        void onPreviewLoaded();
    }

    public void setPreviewCallBack(PreviewCallBack previewCallBack) {
        this.previewCallBack = previewCallBack;
    }
}
