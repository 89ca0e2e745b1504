/*
 * Plain holder with public fields: a list of text-and-integer points plus a list of integers, both
 * null until the caller assigns them.
 */
package net.fenrezo.android.ui.widget.chart.model;

import java.util.List;

public class TinyChartDataModel {

    public List<ChartDataModel> chartDataList;
    public List<Integer> verticalSymbolList;

    public static class ChartDataModel {
        public String text;
        public int value;

        public ChartDataModel(String text, int value) {
            this.text = text;
            this.value = value;
        }
    }
}
