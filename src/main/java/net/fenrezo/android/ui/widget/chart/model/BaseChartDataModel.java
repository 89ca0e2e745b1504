/*
 * A single chart value with a color and optional text. It also has a temp value that can be set
 * outright or shifted by deltas.
 */
package net.fenrezo.android.ui.widget.chart.model;

import androidx.annotation.ColorInt;

public class BaseChartDataModel {

    @ColorInt
    private int mColor;
    private float mValue;
    private float mTempValue;
    private String mText;

    public BaseChartDataModel(@ColorInt int color, float value) {
        mColor = color;
        mValue = value;
    }

    public BaseChartDataModel(String text, @ColorInt int color, float value) {
        mColor = color;
        mText = text;
        mValue = value;
    }

    /**
     * Leaves the color at 0 and the text null.
     */
    public BaseChartDataModel(float value) {
        mValue = value;
    }

    /**
     * Adds to the current temp value: starting from 0, shifts of 2.5 and -1 leave it at 1.5, and
     * mValue is untouched.
     */
    public void addTempValueShift(float value) {
        mTempValue += value;
    }

    public int getColor() {
        return mColor;
    }

    public float getTempValue() {
        return mTempValue;
    }

    public String getText() {
        return mText;
    }

    public float getValue() {
        return mValue;
    }

    public void setColor(@ColorInt int color) {
        mColor = color;
    }

    public void setTempValue(float tempValue) {
        mTempValue = tempValue;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setValue(float value) {
        mValue = value;
    }
}
