/*
 * Refresh indicator built on the SmoothRefreshLayout horizontal material footer, with getType
 * reporting the type chosen at creation. Each constructor recolors its progress bar white. Only
 * the constructor built from code takes a type, so views inflated from XML keep the default 0.
 */
package net.fenrezo.android.ui.widget.chart.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import me.dkzwm.widget.srl.extra.footer.HorizontalMaterialFooter;

public class ChartHorizontalMaterialHeader extends HorizontalMaterialFooter {

    /**
     * Returned by getType; stays 0 unless the type-taking constructor set it.
     */
    private int headerType = 0;

    public ChartHorizontalMaterialHeader(Context context, int headerType) {
        super(context);
        this.headerType = headerType;

        initProgressBarColors();
    }

    private void initProgressBarColors() {
        int color = Color.WHITE;
        // A one-element array keeps the bar a single solid white.
        int[] colors = {color};
        setProgressBarColors(colors);
    }


    @Override
    public int getType() {
        return headerType;
    }

    /**
     * Local constructor
     *
     * @param context The application's environment.  应用程序的环境
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */

    public ChartHorizontalMaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProgressBarColors();

    }

    public ChartHorizontalMaterialHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initProgressBarColors();

    }
}
