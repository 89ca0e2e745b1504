/*
 * Draws one answer option as a row with an icon and a content text, and restyles the icon for each
 * AnswerState. A bind or inflate method must run before setState or applyRoundRect, because it
 * replaces the child views and assigns the icon field that those methods use. The bind chooses
 * either an image icon (a check or cross picked by the correct flag) or a text icon (a label in a
 * circle), and the useTextIcon flag it sets tells setState which icon to style. Colours are read
 * once in the constructor, and bitmaps are loaded from drawable resources when a state needs them.
 */
package net.fenrezo.android.ui.question.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;

import app.api.AppResources;

import net.fenrezo.android.ui.magictext.MagicImageTextView;
import net.fenrezo.android.ui.question.QuestionStates;
import net.fenrezo.android.ui.widget.custom.CircleBackgroundImageView;
import net.fenrezo.android.ui.widget.custom.CircleTextView;

public class SelectOptionView extends LinearLayout {

    /**
     * Kept to create the LayoutInflater for each bind.
     */
    private final Context context;
    private final int grayColor;
    private final int blueColor;
    private final int greenColor;
    private final int redColor;
    private final int lightGrayColor;

    private CircleBackgroundImageView iconImage;
    private CircleTextView iconText;
    private MagicImageTextView textView;
    /**
     * In image mode this picks the check or the cross; only inflateIconOption sets it.
     */
    private boolean correct;
    /**
     * Set by the most recent bind and read by setState to choose which icon field to style.
     */
    private boolean useTextIcon;
    /**
     * The state applied last, returned by getCurrentState.
     */
    private QuestionStates.AnswerState state;

    private Bitmap whiteWrongBitmap;
    private Bitmap blueWrongBitmap;
    private Bitmap whiteCorrectBitmap;
    private Bitmap blueCorrectBitmap;

    private Bitmap grayCorrectBitmap;
    private Bitmap grayWrongBitmap;

    public SelectOptionView(Context context) {
        this(context, null);
    }

    public SelectOptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectOptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        grayColor = getResources().getColor(AppResources.ColorRes.md_gray);
        blueColor = getResources().getColor(AppResources.ColorRes.blue);
        greenColor = getResources().getColor(AppResources.ColorRes.color_answer_right);
        redColor = getResources().getColor(AppResources.ColorRes.color_answer_wrong);
        lightGrayColor=getResources().getColor(AppResources.ColorRes.color_gray_light);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        this.context = context;
    }

    /**
     * The two icon binds differ only in which layout resource they inflate.
     */
    public void bindIconOption(boolean isCorrect, String content, QuestionStates.AnswerState
            state) {
        inflateIconOption(isCorrect, content, state, AppResources.LayoutIds.item_magicwork_option_icon);
    }

    public void bindIconOptionNoMargin(boolean isCorrect, String content, QuestionStates.AnswerState
            state) {
        inflateIconOption(isCorrect, content, state, AppResources.LayoutIds.item_magicwork_option_icon_no_margin);
    }

    /**
     * The flags are set before bindContent because bindContent calls setState, which reads them.
     */
    public void inflateIconOption(boolean isCorrect, String content, QuestionStates.AnswerState
            state, @LayoutRes int layoutId) {
        useTextIcon = false;
        this.correct = isCorrect;
        // The layout is attached to this view, so the option of an earlier bind is removed first.
        removeAllViews();
        View view = LayoutInflater.from(context).inflate(layoutId, this, true);
        iconImage = view.findViewById(AppResources.IdRes.item_magicWork_icon_img);
        textView = view.findViewById(AppResources.IdRes.item_magicWork_text);

        bindContent(content, state);
    }


    public void bindText(String icon, String content, QuestionStates.AnswerState state) {
        inflateTextOption(icon, content, state, AppResources.LayoutIds.item_magicwork_option_text);
    }

    public void bindTextNoMargin(String icon, String content, QuestionStates.AnswerState state) {
        inflateTextOption(icon, content, state, AppResources.LayoutIds.item_magicwork_option_text_no_margin);
    }

    /**
     * Text-mode bind: the icon string is shown inside the circle. The correct flag is left
     * unchanged here because text mode does not use it.
     */
    public void inflateTextOption(String icon, String content, QuestionStates.AnswerState
            state, @LayoutRes int layoutId) {
        useTextIcon = true;

        removeAllViews();
        View view = LayoutInflater.from(context).inflate(layoutId, this, true);
        iconText = view.findViewById(AppResources.IdRes.item_magicWork_icon_text);
        iconText.setText(icon);
        textView = view.findViewById(AppResources.IdRes.item_magicWork_text);
        bindContent(content, state);

    }

    /**
     * Needs an earlier text bind, since iconText is only assigned there.
     */
    public void applyRoundRect() {
        iconText.setShapeRoundRect(true);
    }

    public void bindTextAndRound(String icon, String content, QuestionStates.AnswerState state) {
        // The round shape is applied after binding so it reaches the newly inflated iconText.
        bindTextNoMargin(icon, content, state);
        applyRoundRect();
    }

    private void bindContent(String content, QuestionStates.AnswerState state) {
        textView.setPlainText(content);
        setState(state);
    }

    public QuestionStates.AnswerState getCurrentState() {
        return state;
    }

    /**
     * The state must be non-null, since a Java switch on a null enum throws. In text mode Empty
     * draws a blue outline with blue text. Selected fills blue and Selected_Gray fills light gray,
     * both with white text. Correct and Wrong fill green or red, and Disable draws a light-gray
     * outline with gray text.
     */
    public void setState(QuestionStates.AnswerState state) {
        this.state = state;
        if (useTextIcon) {
            switch (state) {
                case Empty:
                    iconText.setCircleColor(Color.TRANSPARENT);
                    iconText.setHasFrame(true);
                    iconText.setTextColor(blueColor);
                    iconText.setFrameColor(blueColor);
                    break;
                case Selected_Gray:
                    iconText.setCircleColor(lightGrayColor);
                    iconText.setHasFrame(false);
                    iconText.setTextColor(Color.WHITE);
                    break;
                case Selected:
                    iconText.setCircleColor(blueColor);
                    iconText.setHasFrame(false);
                    iconText.setTextColor(Color.WHITE);
                    break;
                case Correct:
                case Wrong:
                    iconText.setCircleColor(state == QuestionStates.AnswerState.Correct ? greenColor : redColor);
                    iconText.setHasFrame(false);
                    iconText.setTextColor(Color.WHITE);
                    break;
                case Disable:
                    iconText.setCircleColor(Color.TRANSPARENT);
                    iconText.setHasFrame(true);
                    iconText.setTextColor(grayColor);
                    iconText.setFrameColor(lightGrayColor);
                    break;
            }
        } else {
            // In image mode the tint depends on the state: blue glyphs on an outline for Empty,
            // white glyphs on a filled circle for Selected, Correct and Wrong, and gray glyphs for
            // Disable.
            switch (state) {
                case Empty:
                    iconImage.setCircleColor(Color.TRANSPARENT);
                    iconImage.setHasFrame(true);
                    iconImage.setFrameColor(blueColor);
                    iconImage.setImageBitmap(correct ? getBlueCorrectImage() : getBlueWrongImage());
                    break;
                case Selected_Gray:
                case Selected:
                    // Selected fills blue and Selected_Gray fills light gray; both draw white
                    // glyphs without a frame.
                    iconImage.setCircleColor(state == QuestionStates.AnswerState.Selected?blueColor:lightGrayColor);
                    iconImage.setHasFrame(false);
                    iconImage.setImageBitmap(correct ? getWhiteCorrectImage() : getWhiteWrongImage());
                    break;
                case Correct:
                case Wrong:
                    iconImage.setCircleColor(state == QuestionStates.AnswerState.Correct ? greenColor : redColor);
                    iconImage.setHasFrame(false);
                    iconImage.setImageBitmap(correct ? getWhiteCorrectImage() : getWhiteWrongImage());
                    break;
                case Disable:
                    iconImage.setCircleColor(Color.TRANSPARENT);
                    iconImage.setHasFrame(true);
                    iconImage.setFrameColor(lightGrayColor);
                    iconImage.setImageBitmap(correct ? getGrayCorrectImage() : getGrayWrongImage());
                    break;
            }
        }
    }

    private Bitmap getWhiteWrongImage() {
        return resolveBitmap(whiteWrongBitmap, AppResources.AppDrawables.white_wrong);
    }

    private Bitmap getBlueWrongImage() {
        return resolveBitmap(blueWrongBitmap, AppResources.AppDrawables.blue_wrong);
    }

    private Bitmap getWhiteCorrectImage() {
        return resolveBitmap(whiteCorrectBitmap, AppResources.AppDrawables.white_correct);
    }

    private Bitmap getBlueCorrectImage() {
        return resolveBitmap(blueCorrectBitmap, AppResources.AppDrawables.blue_correct);
    }

    private Bitmap getGrayWrongImage() {
        return resolveBitmap(grayWrongBitmap, AppResources.AppDrawables.gray_wrong);
    }

    private Bitmap getGrayCorrectImage() {
        return resolveBitmap(grayCorrectBitmap, AppResources.AppDrawables.gray_correct);
    }

    /**
     * Returns the given bitmap when it is non-null; otherwise it loads the drawable resource and
     * casts it to BitmapDrawable, so resId must name a bitmap drawable.
     */
    private Bitmap resolveBitmap(Bitmap bitmap, int resId) {
        return bitmap == null ? ((BitmapDrawable) (getResources().getDrawable(resId))).getBitmap() : bitmap;
    }

}
