/*
 * Shows a grid of legend rows, each a small colored dot followed by a label and its value, for a
 * list of chart data models. Styling comes from XML attributes read once at construction.
 * setLegendData then installs a new adapter whose rows read the current text size, color, dot size
 * and formatter each time a row is built. Scrolling is off unless the legendScrollable attribute
 * or setScrollable turns it on.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import app.api.AppResources;

import java.util.List;

import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.ui.widget.chart.model.BaseChartDataModel;
import net.fenrezo.android.ui.widget.custom.ScrollableNestedGridView;

public class ChartLegend extends ScrollableNestedGridView {
    /**
     * Gap in pixels between the dot and the text of each row; it is fixed and no attribute changes
     * it.
     */
    private static final int drawablePadding = ScreenAdapter.dpToPx(6.0F);

    private int pointSize = ScreenAdapter.dpToPx(6.0F);
    private float textSize = ScreenAdapter.spToPx(12.0F);
    private int textColor = Color.parseColor("#999999");
    /**
     * Three columns unless legendNumOfColumns overrides it.
     */
    private int numColumns = 3;
    private int horizontalSpacing = ScreenAdapter.dpToPx(15.0F);
    private int verticalSpacing = ScreenAdapter.dpToPx(6.0F);

    private LabelFormatter valueFormatter;

    public ChartLegend(Context context) {
        this(context, null);
    }

    public ChartLegend(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartLegend(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);

        setOverScrollMode(OVER_SCROLL_NEVER);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.ChartLegend);
        // Scrolling defaults to off and stays off when no typed array is available.
        boolean scrollable = false;
        if (typedArray != null) {
            pointSize = (int) typedArray.getDimension(AppResources.StyleableRes.ChartLegend_legendPointSize, pointSize);
            textSize = typedArray.getDimension(AppResources.StyleableRes.ChartLegend_legendTextSize, textSize);
            textColor = typedArray.getColor(AppResources.StyleableRes.ChartLegend_legendTextColor, textColor);
            horizontalSpacing = (int) typedArray.getDimension(AppResources.StyleableRes.ChartLegend_legendHorizontalSpacing, horizontalSpacing);
            verticalSpacing = (int) typedArray.getDimension(AppResources.StyleableRes.ChartLegend_legendVerticalSpacing, verticalSpacing);
            numColumns = typedArray.getInt(AppResources.StyleableRes.ChartLegend_legendNumOfColumns, numColumns);
            scrollable = typedArray.getBoolean(AppResources.StyleableRes.ChartLegend_legendScrollable, false);
            typedArray.recycle();
        }
        // Applied after the attribute block, so the grid gets either the defaults or the XML
        // values.
        setScrollable(scrollable);
        setNumColumns(numColumns);
        setHorizontalSpacing(horizontalSpacing);
        setVerticalSpacing(verticalSpacing);
    }

    /**
     * Toggles scrolling and the vertical scrollbar together, so a legend that does not scroll
     * shows no bar.
     */
    public void setScrollable(boolean scrollable) {
        super.setScrollEnabled(scrollable);
        super.setVerticalScrollBarEnabled(scrollable);
    }

    public void setLegendData(List<BaseChartDataModel> data) {
        // A fresh adapter is installed on every call. The list is captured by reference, not
        // copied, so later edits to it show the next time the grid asks for counts or rows.
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // A null list yields an empty legend, so getItem and getView are never reached
                // with it.
                return data == null ? 0 : data.size();
            }

            @Override
            public Object getItem(int position) {
                return data.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is not reused: each call builds a new TextView and a new marker
                // bitmap.
                TextView textView = new TextView(getContext());
                textView.setTextColor(textColor);
                // textSize is already in pixels, from spToPx or getDimension, hence the pixel
                // unit.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                textView.setCompoundDrawablePadding(drawablePadding);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);
                BaseChartDataModel item = data.get(position);
                // Row text is the label, a space, then the value, passed through valueFormatter
                // when one is set. The formatter is read here, so setting it later affects only
                // rows built afterwards.
                String text = String.format("%s %s", item.getText(), valueFormatter == null ? item.getValue() : valueFormatter.format(item.getValue()));
                textView.setText(text);
                // A pointSize square filled with the item's color becomes a circle through
                // setCircular, giving the legend dot.
                Bitmap bitmap = Bitmap.createBitmap(pointSize, pointSize, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(item.getColor());
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                drawable.setCircular(true);
                // Intrinsic bounds put the dot to the left of the text at its bitmap size.
                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                return textView;
            }
        });
    }

    /**
     * The formatter is set before the adapter is installed, so the first rows already use it.
     */
    public void setLegendData(List<BaseChartDataModel> data, LabelFormatter labelFormatter) {
        this.valueFormatter = labelFormatter;
        setLegendData(data);
    }

    /**
     * Does not rebuild the adapter or redraw; existing rows keep their old text until they are
     * rebuilt.
     */
    public void setValueFormatter(LabelFormatter labelFormatter) {
        this.valueFormatter = labelFormatter;
    }
}
