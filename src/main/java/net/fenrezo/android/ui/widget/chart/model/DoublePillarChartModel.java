/*
 * Describes two groups of bars, each with a title and a list of OptionModel entries, plus a list
 * of DataCategoryInfo name-and-color pairs. Every OptionModel has a name and a list of
 * OptionChartModel items, each a color and a percent. All fields start null and are filled through
 * setters, which store the given lists by reference. createOptionModel is the one helper that
 * builds a complete option in a single call.
 */
package net.fenrezo.android.ui.widget.chart.model;

import java.util.ArrayList;
import java.util.List;

public class DoublePillarChartModel {

    private String mPrimaryTitle;
    private String mSecondTitle;
    private List<OptionModel> mPrimaryOptionInfo;
    private List<OptionModel> mSecondOptionInfo;

    private List<DataCategoryInfo> mDataCategoryInfo;

    public static class DataCategoryInfo {
        private String mName;
        private int mColor;

        public int getColor() {
            return mColor;
        }

        public String getName() {
            return mName;
        }

        public void setColor(int color) {
            mColor = color;
        }

        public void setName(String name) {
            mName = name;
        }
    }

    public static class OptionModel {
        private String mName;
        private List<OptionChartModel> mOptionChartList;

        public String getName() {
            return mName;
        }

        public List<OptionChartModel> getOptionChartList() {
            return mOptionChartList;
        }

        public void setName(String name) {
            mName = name;
        }

        public void setOptionChartList(List<OptionChartModel> list) {
            mOptionChartList = list;
        }
    }

    public static class OptionChartModel {
        private int mColor;
        private float mPercent;

        public int getColor() {
            return mColor;
        }

        public float getPercent() {
            return mPercent;
        }

        public void setColor(int color) {
            mColor = color;
        }

        public void setPercent(float percent) {
            mPercent = percent;
        }
    }

    /**
     * Builds one OptionChartModel per percent, in argument order, all sharing the same color. For
     * example, createOptionModel("A", color, 0.2f, 0.5f) gives an option named A with two items,
     * 0.2 and 0.5. With no percents the option gets an empty list, and a null array makes
     * percents.length throw NullPointerException.
     */
    public static OptionModel createOptionModel(String name, int color, float... percents) {
        OptionModel optionModel = new OptionModel();
        optionModel.setName(name);
        // Sized to the number of percents, since exactly one item is added per percent.
        List<OptionChartModel> optionChartModels = new ArrayList<>(percents.length);
        OptionChartModel optionChartModel;
        for (int i = 0; i < percents.length; i++) {
            optionChartModel = new OptionChartModel();
            optionChartModel.setColor(color);
            optionChartModel.setPercent(percents[i]);
            optionChartModels.add(optionChartModel);
        }

        optionModel.setOptionChartList(optionChartModels);
        return optionModel;
    }

    public List<DataCategoryInfo> getDataCategoryInfo() {
        return mDataCategoryInfo;
    }

    public List<OptionModel> getPrimaryOptionInfo() {
        return mPrimaryOptionInfo;
    }

    public String getPrimaryTitle() {
        return mPrimaryTitle;
    }

    public List<OptionModel> getSecondOptionInfo() {
        return mSecondOptionInfo;
    }

    public String getSecondTitle() {
        return mSecondTitle;
    }

    public void setDataCategoryInfo(List<DataCategoryInfo> dataCategoryInfo) {
        mDataCategoryInfo = dataCategoryInfo;
    }

    public void setPrimaryOptionInfo(List<OptionModel> primaryOptionInfo) {
        mPrimaryOptionInfo = primaryOptionInfo;
    }

    public void setPrimaryTitle(String primaryTitle) {
        mPrimaryTitle = primaryTitle;
    }

    public void setSecondOptionInfo(List<OptionModel> secondOptionInfo) {
        mSecondOptionInfo = secondOptionInfo;
    }

    public void setSecondTitle(String secondTitle) {
        mSecondTitle = secondTitle;
    }
}
