/*
 * Scratch-pad screen that renders a question into a preview, captures it as a bitmap and lets the
 * user draw over it in an IMGView. start() writes the intent extras, bindViews reads them, and
 * initData wires the preview, the doodle view and the toolbar items. onPreviewLoaded fills the
 * doodle view once the preview has rendered. Doodles are restored from DoodleCache by position
 * when the screen opens and saved back in onStop, so they persist only while that cache is
 * enabled.
 */
package net.fenrezo.android.ui.question;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.api.AppResources.IdRes;
import app.api.AppResources.LayoutIds;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.media.image.edit.core.EditMode;
import net.fenrezo.android.media.image.edit.view.IMGView;

public class QuestionDraftActivity extends XLBaseActivity implements QuestionPreviewLayout.PreviewCallBack {
    public static final String EXTRA_POS = "PARAM_POS";
    public static final String EXTRA_QUESTION_CONTENT = "PARAM_QUESTION_CONTENT";
    public static final String EXTRA_QUESTION_TYPE = "PARAM_QUESTION_TYPE";
    public static final String EXTRA_QUESTION_OPTIONS = "PARAM_QUESTION_OPTIONS";

    private ViewGroup operateLayout;
    private View quitView;
    private QuestionPreviewLayout previewLayout;
    private IMGView doodleView;

    private DraftOperateItem adjustItem;
    private DraftOperateItem doodleItem;
    private DraftOperateItem viewQuestionItem;

    //绑定数据
    private int position;
    private String questionContent;
    private int questionType;
    private ArrayList<String> questionOptions;
    /**
     * Capture of the rendered preview; it stays null until onPreviewLoaded runs, and the
     * view-question item checks for that.
     */
    private Bitmap questionBitmap;
    /**
     * White page the same size as questionBitmap, shown when the view-question item is deselected
     * so the user can draw on blank paper.
     */
    private Bitmap blankBitmap;

    /**
     * The adjust and doodle items act as a pair: selecting one sets the IMGView edit mode to NONE
     * or DOODLE and deselects the other. The back and reset items call undo() or reset() on the
     * doodle view on every click.
     */
    private void initOperateItems() {
        adjustItem = findView(IdRes.ll_questionOperate_adjust);
        adjustItem.setClickCallBack(selected -> {
            if (!selected) {
                return true;
            }
            doodleView.setMode(EditMode.NONE);

            doodleItem.updateState(false);
            return false;
        });

        doodleItem = findView(IdRes.ll_questionOperate_doodle);
        doodleItem.setClickCallBack(selected -> {
            if (!selected) {
                return true;
            }
            doodleView.setMode(EditMode.DOODLE);

            adjustItem.updateState(false);
            return false;
        });

        DraftOperateItem back = findView(IdRes.ll_questionOperate_back);
        back.setClickCallBack(selected -> {
            doodleView.undo();
            return true;
        });

        DraftOperateItem reset = findView(IdRes.ll_questionOperate_reset);
        reset.setClickCallBack(selected -> {
            doodleView.reset();
            return true;
        });

        viewQuestionItem = findView(IdRes.ll_questionOperate_viewQuestion);
        viewQuestionItem.setClickCallBack(selected -> {
            // Before the first capture there is no question image, so a selection is ignored here
            // and the current image stays.
            if (selected && questionBitmap == null) {
                return true;
            }
            doodleView.setImageBitMap(selected ? questionBitmap : blankBitmap);
            return false;
        });
    }

    @Override
    public void finish() {
        super.finish();
        applyTransition();
    }

    @Override
    public void onPreviewLoaded() {
        // The capture runs after the next layout pass of the preview plus a 100 ms delay. The
        // blank copy is made mutable because eraseColor needs a mutable bitmap to paint it white.
        previewLayout.post(() -> XLExecutor.postDelayed(() -> {
            questionBitmap = previewLayout.captureBitmap();
            blankBitmap = questionBitmap.copy(Bitmap.Config.RGB_565, true);
            blankBitmap.eraseColor(Color.WHITE);

            doodleView.setImageBitMap(questionBitmap);
            viewQuestionItem.updateState(true);
        }, 100));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == IdRes.iv_questionDraft_quit) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.ac_question_draft);
        StatusBarUtil.enableCutoutMode(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stores the current strokes under this question's position; DoodleCache ignores the call
        // unless it has been enabled.
        DoodleCache.getInstance().saveDoodles(position, doodleView.getDoodles());
    }

    @Override
    protected void bindViews() {
        // Reads the extras written by start(). A missing position defaults to 0 and a missing type
        // to 11, and initData relies on these fields already being set.
        position = getIntent().getIntExtra(EXTRA_POS, 0);
        questionContent = getIntent().getStringExtra(EXTRA_QUESTION_CONTENT);
        questionType = getIntent().getIntExtra(EXTRA_QUESTION_TYPE, 11);
        questionOptions = getIntent().getStringArrayListExtra(EXTRA_QUESTION_OPTIONS);
    }

    @Override
    protected void initData() {
        operateLayout = findView(IdRes.ll_questionDraft_operate);
        quitView = findClickableView(IdRes.iv_questionDraft_quit);

        previewLayout = findView(IdRes.sv_questionDraft_preview);
        previewLayout.setPreviewCallBack(this);
        // The callback is set before setQuestion because setQuestion calls onPreviewLoaded at once
        // when the content has no pictures.
        previewLayout.setQuestion(questionContent, questionType, questionOptions);

        doodleView = findView(IdRes.iv_questionDraft_doodle);
        doodleView.setMaxScaleFactor(3);
        doodleView.setPenColor(0xFFFF3333);
        doodleView.setPenStroke(4);
        // The toolbar and the quit button hide while a touch is in progress and come back when it
        // ends.
        doodleView.setActionListener(new IMGView.ActionListener() {
            @Override
            public void onTouchEnd() {
                operateLayout.setVisibility(View.VISIBLE);
                quitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTouchStart() {
                operateLayout.setVisibility(View.GONE);
                quitView.setVisibility(View.GONE);
            }

            @Override
            public void onScaleEnd() {

            }

            @Override
            public void onScaleStart() {

            }
        });
        // Restores the strokes saved for this position, or passes null when nothing is cached or
        // the cache is disabled.
        doodleView.setDoodles(DoodleCache.getInstance().getDoodles(position));

        initOperateItems();
        // Simulates a tap on the doodle item after every callback is set up, so the screen opens
        // as if the user had chosen it.
        doodleItem.performClick();
    }

    /**
     * Opens the screen for one question; position also serves as the DoodleCache key.
     */
    public static void start(Context context, int position, String content, int questionType, ArrayList<String> options) {
        Intent intent = new Intent(context, QuestionDraftActivity.class);
        intent.putExtra(EXTRA_POS, position);
        intent.putExtra(EXTRA_QUESTION_CONTENT, content);
        intent.putExtra(EXTRA_QUESTION_TYPE, questionType);
        intent.putExtra(EXTRA_QUESTION_OPTIONS, options);
        context.startActivity(intent);
    }
}
