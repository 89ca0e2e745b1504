/*
 * Holds one chart label together with an ordered list of ChartModel entries. Each entry carries a
 * main color, two further colors, a value, a temp value and optional text. The list constructor
 * and setList store the caller's list, getList hands it back, and addChildModel appends into it,
 * so changes show up on both sides.
 */
package net.fenrezo.android.ui.widget.chart.model;

import androidx.annotation.ColorInt;

import java.util.ArrayList;
import java.util.List;

public class ArrayChartDataModel {

    private String mText;
    /**
     * May be null after the list constructor or setList(null); addChildModel is the only method
     * here that copes with that.
     */
    private List<ChartModel> mList;

    public ArrayChartDataModel(String text, List<ChartModel> list) {
        mText = text;
        mList = list;
    }

    public ArrayChartDataModel(String text, @ColorInt int color, float value) {
        mText = text;
        mList = new ArrayList<>();
        mList.add(new ChartModel(color, value));
    }

    public ArrayChartDataModel(int size) {
        mText = "";
        mList = generateEmptyData(size);
    }

    /**
     * Returns size placeholder entries with color 0x0 and value 0, so size 3 gives three zero
     * entries. Size 0 gives an empty list, and a negative size makes the ArrayList constructor
     * throw IllegalArgumentException.
     */
    public static List<ChartModel> generateEmptyData(int size) {
        List<ChartModel> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(new ChartModel(0x0, 0));
        }
        return list;
    }

    public void addChildModel(ChartModel childModel) {
        // Creates the list on demand so entries can be added to a model built with a null list.
        if (mList == null) {
            mList = new ArrayList<>();
        }

        mList.add(childModel);
    }

    public List<ChartModel> getList() {
        return mList;
    }

    public String getText() {
        return mText;
    }

    public void setList(List<ChartModel> list) {
        mList = list;
    }

    public void setText(String text) {
        mText = text;
    }

    public static class ChartModel {

        @ColorInt
        private int mColor;
        /**
         * Package-private, so code in this package can read it directly as well as through
         * getStartColor.
         */
        @ColorInt
        int mStartColor;
        @ColorInt
        int mEndColor;
        private float mValue;

        /**
         * No constructor sets it, so it reads 0 until setTempValue is called.
         */
        private float mTempValue;
        private String mText;

        public ChartModel(@ColorInt int color, float value) {
            // A single color fills the main, start and end colors alike.
            this(color, color, color, value);
        }

        public ChartModel(String text, int color, float value) {
            this(color, value);
            mText = text;
        }

        public ChartModel(@ColorInt int color, @ColorInt int startColor, @ColorInt int endColor, float value) {
            mColor = color;
            mStartColor = startColor;
            mEndColor = endColor;
            mValue = value;
        }

        @ColorInt
        public int getColor() {
            return mColor;
        }

        public int getEndColor() {
            return mEndColor;
        }

        public int getStartColor() {
            return mStartColor;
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

        public void setEndColor(int endColor) {
            mEndColor = endColor;
        }

        public void setStartColor(int startColor) {
            mStartColor = startColor;
        }

        public void setTempValue(float tempValue) {
            mTempValue = tempValue;
        }

        public void setValue(float value) {
            mValue = value;
        }
    }
}
