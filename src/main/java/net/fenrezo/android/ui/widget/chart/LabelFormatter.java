/*
 * Formats chart values as text; the default implementation truncates the float to an int and
 * passes its decimal string to FileSizes.format.
 */
package net.fenrezo.android.ui.widget.chart;

import net.fenrezo.android.common.tools.FileSizes;

public interface LabelFormatter {
    String format(float value);

    class DefaultLabelFormatter implements LabelFormatter {
        @Override
        public String format(float value) {
            String intValue = String.valueOf((int) value);
            return FileSizes.format(intValue);
        }
    }
}
