/*
 * Holds one radar chart entry. The label, description and temp text stay mutable, while the value,
 * its maximum and an extra integer are fixed at construction.
 */
package net.fenrezo.android.ui.widget.chart.model;

public class RadarChartDataModel {

    private String mText;
    private String mDescription;
    private String mTempText;

    /**
     * Only stored here; this class neither checks that the value stays within it nor derives a
     * ratio from the two.
     */
    private final float mMaxValue;
    private final float mValue;

    private final int mExtraValue;

    public RadarChartDataModel(String text, String description, float maxValue, float value, int extraValue) {
        mText = text;
        mDescription = description;
        mMaxValue = maxValue;
        mValue = value;
        mExtraValue = extraValue;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getExtraValue() {
        return mExtraValue;
    }

    public float getMaxValue() {
        return mMaxValue;
    }

    public String getTempText() {
        return mTempText;
    }

    public String getText() {
        return mText;
    }

    public float getValue() {
        return mValue;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setTempText(String tempText) {
        mTempText = tempText;
    }

    public void setText(String text) {
        mText = text;
    }
}
