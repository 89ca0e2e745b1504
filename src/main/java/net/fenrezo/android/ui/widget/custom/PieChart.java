/*
 * Draws a static pie chart with a color legend to its right. When the values sum to zero, it
 * instead draws a configured no-data image and text, or a plain circle if neither is set. setData
 * passes the map and color list to applyData, posting the call when the view has no size yet.
 * applyData sums the values, measures the legend and computes every position, then sets ready and
 * invalidates. onDraw reads those positions, rebuilds the pie bounds and start angle each pass,
 * and draws the slices in map order with matching legend rows. The single Paint is shared by all
 * draw steps, so each step sets the color, style, shader or text size it needs.
 */
package net.fenrezo.android.ui.widget.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.api.AppResources;
import app.util.Log2;

/**
 * PieChart with specified data and no animation
 */

public class PieChart extends View {

    /**
     * Insertion order of this map fixes both the slice order around the pie and the legend row
     * order. Colors are picked by row index and reused cyclically when there are fewer colors than
     * entries.
     */
    private LinkedHashMap<String, Integer> dataMap;
    private List<Integer> colors;
    //RectF of the pie
    private RectF pieRect;
    //start angle of the next slice
    private Float startAngle;
    //position (center)
    private int centerX, centerY;
    //radius
    private float radius;
    //shade width
    private final float shadeWidth;
    //padding left of pie;-1 means centered
    private final float leftPadding;
    //padding top of pie
    private final float topPadding;
    //size of color pick box
    private final float pickSize;
    //between pie edge and pick box
    private final float pickPadding;
    //pick box round
    private final float pickRound;
    //between pick box and text
    private final float pickTextPadding;
    //text size
    private final float textSize;
    //text color for pick box
    private final int textColor;
    //paint
    private final Paint paint;
    //width of "%", used as the height of a legend line
    private final int percentWidth;
    //vertical distance between texts
    private final float textVerticalPadding;
    //color of the pie while data is empty
    private final int emptyColor;
    /**
     * When positive, each side of the pie bounds grows by this amount after every drawn slice, so
     * later slices get a larger radius. Zero draws all slices at one radius.
     */
    private final float radiusChange;

    private final Drawable noDataImage;
    private final String noDataText;
    private final float noDataTextSize;
    private final int noDataTextColor;
    private final float noDataTextPadding;

    /**
     * Set by layoutNoData. noDataTextY is the top of the text, and drawNoData adds noDataTextSize
     * to it to get the baseline.
     */
    private int noDataImgWidth, noDataImgHeight, noDataImgX, noDataImgY;
    private int noDataTextX, noDataTextY;

    /**
     * Width of the longest legend key, measured in applyData and used by layoutChart to center the
     * pie and legend as one group.
     */
    private int labelWidth;
    private int legendHeight;
    private int legendTop;
    private int emptyCenterY;
    private int pickLeft;
    private int textX;
    /**
     * Sum of all values. Each slice sweeps value * 360 / total degrees.
     */
    private int total;

    private int pieLeft;

    /**
     * Set only by applyData. onDraw draws nothing before it, and layoutChart returns early once it
     * is true, so chart positions are computed only once per applyData call.
     */
    private boolean ready = false;

    private RadialGradient shadeGradient;

    private final int sdkVersion;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Missing attributes fall back to app dimension and color resources. leftPadding defaults
        // to -1, which layoutChart treats as "center the chart", and a radius of 0 means the
        // radius is derived from the view height.
        TypedArray arr = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.PieChart);
        leftPadding = arr.getDimension(AppResources.StyleableRes.PieChart_pieLeftPadding, -1);
        topPadding = arr.getDimension(AppResources.StyleableRes.PieChart_pieTopPadding, getResources().getDimensionPixelSize(AppResources.DimenRes.chart_vertical_margin));
        radius = arr.getDimension(AppResources.StyleableRes.PieChart_pieRadius, 0);
        shadeWidth = arr.getDimension(AppResources.StyleableRes.PieChart_shadeWidth, 20);

        pickSize = arr.getDimension(AppResources.StyleableRes.PieChart_piePickSize, getResources().getDimensionPixelSize(AppResources.DimenRes.chart_pie_color_pick_size));
        pickPadding = arr.getDimension(AppResources.StyleableRes.PieChart_piePickPadding, getResources().getDimensionPixelSize(AppResources.DimenRes.chart_pie_rect_padding));
        pickRound = arr.getDimension(AppResources.StyleableRes.PieChart_piePickRound, getResources().getDimensionPixelSize(AppResources.DimenRes.chart_pie_color_pick_round));
        pickTextPadding = arr.getDimension(AppResources.StyleableRes.PieChart_piePickTextPadding, getResources().getDimensionPixelSize(AppResources.DimenRes.chart_pie_rect_text_padding));
        textSize = arr.getDimension(AppResources.StyleableRes.PieChart_pieTextSize, getResources().getDimensionPixelSize(AppResources.DimenRes.chart_pie_text_size));
        textVerticalPadding = arr.getDimension(AppResources.StyleableRes.PieChart_pieTextVerticalPadding, getResources().getDimensionPixelSize(AppResources.DimenRes.chart_pie_text_vertical_padding));
        textColor = arr.getColor(AppResources.StyleableRes.PieChart_pieTextColor, getResources().getColor(AppResources.ColorRes.gray_dark));

        emptyColor = arr.getColor(AppResources.StyleableRes.PieChart_pieEmptyColor, getResources().getColor(AppResources.ColorRes.gray_bg));

        radiusChange = arr.getDimension(AppResources.StyleableRes.PieChart_raduisChange, 0);


        noDataImage = arr.getDrawable(AppResources.StyleableRes.PieChart_pieNoDataImg);
        noDataText = arr.getString(AppResources.StyleableRes.PieChart_pieNoDataText);
        noDataTextSize = arr.getDimension(AppResources.StyleableRes.PieChart_pieNoDataTextSize,
                getResources().getDimensionPixelSize(AppResources.DimenRes.chart_pie_text_size));
        noDataTextColor = arr.getColor(AppResources.StyleableRes.PieChart_pieNoDataTextColor,
                getResources().getColor(AppResources.ColorRes.color757575));
        noDataTextPadding = arr.getDimension(AppResources.StyleableRes.PieChart_pieNoDataTextTopBottomPadding,
                getResources().getDimensionPixelSize(AppResources.DimenRes.chart_pie_no_data_text_padding));

        arr.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        // Measured once at textSize. Used as the row height of each legend line and as the
        // baseline offset within a row.
        percentWidth = (int) paint.measureText("%");

        dataMap = new LinkedHashMap<>();

        sdkVersion= Build.VERSION.SDK_INT;
    }


    //layout for no data
    private void layoutNoData() {
        if (noDataImage != null) {
            noDataImgWidth = noDataImage.getIntrinsicWidth();
            noDataImgHeight = noDataImage.getIntrinsicHeight();
        }

        if (!TextUtils.isEmpty(noDataText)) {
            paint.setTextSize(noDataTextSize);
            // Centers the text horizontally, but a text wider than the view is pinned at
            // noDataTextPadding from the left edge instead of getting a negative x.
            noDataTextX = (getWidth() - (int) paint.measureText(noDataText)) / 2;
            if (noDataTextX < this.noDataTextPadding) {
                noDataTextX = (int) this.noDataTextPadding;
            }
            // Puts the top of the text one text height plus padding above the bottom edge. Without
            // text, only the padding is reserved.
            noDataTextY = (int) (getHeight() - (noDataTextSize + this.noDataTextPadding));
        } else {
            noDataTextY = (int) (getHeight() - this.noDataTextPadding);
        }

        // An image wider than the view is shrunk to the view width minus padding on both sides;
        // otherwise it is centered.
        if (noDataImgWidth > getWidth()) {
            noDataImgWidth = (int) (getWidth() - this.noDataTextPadding * 2);
            noDataImgX = (int) this.noDataTextPadding;
        } else {
            noDataImgX = (getWidth() - noDataImgWidth) / 2;
        }

        // The image must fit between the top padding and a padding above the text. A taller image
        // is squeezed into that height and drawn from the top padding.
        if (noDataImgHeight > noDataTextY - this.noDataTextPadding * 2) {
            noDataImgHeight = (int) (noDataTextY - this.noDataTextPadding * 2);
            noDataImgY = (int) this.noDataTextPadding;
        } else {
            // With no image the text is centered vertically. With one, the image is centered in
            // the space above the text position, and the text moves to one padding below the
            // image. Example: height 400, text size 30 and padding 20 give a text top of 350; a
            // 100px image then gets y 125 and the text moves to 245.
            if (noDataImgHeight <= 0) {
                noDataTextY = (int) ((getHeight() - noDataTextSize) / 2f);
            } else {
                noDataImgY = (noDataTextY - noDataImgHeight) / 2;
                noDataTextY = (int) (noDataImgY + noDataImgHeight + this.noDataTextPadding);
            }
        }
    }

    private void drawNoData(Canvas canvas) {
        if (!TextUtils.isEmpty(noDataText)) {
            paint.setColor(noDataTextColor);
            canvas.drawText(noDataText, noDataTextX, noDataTextY + noDataTextSize, paint);
        }

        if (noDataImage != null) {
            // Clips to the image rectangle and translates so the bounds can start at 0,0.
            // Restoring to the saved count undoes both before any later drawing.
            int count = canvas.getSaveCount();
            canvas.save();
            canvas.clipRect(noDataImgX, noDataImgY, getWidth() - noDataImgX, noDataImgY + noDataImgHeight);
            canvas.translate(noDataImgX, noDataImgY);
            noDataImage.setBounds(0, 0, noDataImgWidth, noDataImgHeight);
            noDataImage.draw(canvas);
            canvas.restoreToCount(count);
        }
    }


    private void layoutChart(int width, int height) {
        if (ready) {
            return;
        }

        centerY = height / 2;
        //whether a fixed radius
        if (radius == 0) {
            // The derived radius spans from topPadding to the vertical center. It is stored in the
            // field, so a later call finds it nonzero and keeps it.
            radius = centerY - topPadding;
            emptyCenterY = (int) (topPadding + radius);
        } else {
            emptyCenterY = centerY;
        }

        // left is the width left over after the pie diameter, pick box, paddings and longest
        // label; halving it centers the whole group. Example: width 600, radius 100, pickPadding
        // 20, pickSize 16, pickTextPadding 8 and labelWidth 60 leave 296, so pieLeft is 148,
        // centerX 248, pickLeft 368 and textX 392.
        int left = width - (int) (radius * 2 + pickPadding + pickSize + pickTextPadding + labelWidth);

        pieLeft = left / 2;

        //set left padding
        if (leftPadding != -1) {
            pieLeft = (int) leftPadding;
        }

        centerX = (int) (pieLeft + radius);
        pickLeft = (int) (centerX + radius + pickPadding);
        textX = (int) (pickLeft + pickSize + pickTextPadding);
        // Centers the legend block vertically in the view.
        legendTop = (height - legendHeight) / 2;

        // The gradient runs from opaque black at the pie center to transparent at the outer edge
        // of the shade ring, so the ring drawn by drawShade fades out toward its outer edge.
        shadeGradient = new RadialGradient(centerX, centerY, radius + shadeWidth, 0xFF000000, 0x00000000, Shader.TileMode.CLAMP);
    }

    private void applyData(LinkedHashMap<String, Integer> data, List<Integer> colors) {
        // Clearing ready first lets layoutChart get past its early return on every call.
        ready = false;
        this.dataMap = data;
        this.colors = colors;

        String longestLegend = "";
        int total = 0;
        for (Map.Entry<String, Integer> legend : data.entrySet()) {
            // The longest key is chosen by character count, not by measured width. Its measured
            // width then becomes labelWidth.
            if (legend.getKey().length() > longestLegend.length()) {
                longestLegend = legend.getKey();
            }
            total += legend.getValue();
        }
        this.total = total;


        // A zero or negative total uses the no-data layout only when a no-data text or image
        // exists. Otherwise the chart layout runs, and for a zero total onDraw draws the empty
        // circle.
        if (total <= 0 && (!TextUtils.isEmpty(noDataText) || noDataImage != null)) {
            layoutNoData();
        } else {
            int size = data.size();
            // The text size is reset here because layoutNoData may have left the paint at
            // noDataTextSize.
            paint.setTextSize(textSize);
            this.labelWidth = (int) paint.measureText(longestLegend);
            // n rows of percentWidth height with textVerticalPadding between them. For example, 3
            // rows at 20px with 10px padding give 80px.
            this.legendHeight = (int) (percentWidth * size + textVerticalPadding * (size - 1));
            layoutChart(getWidth(), getHeight());
        }
        ready = true;
        invalidate();
    }


    public void setData(final LinkedHashMap<String, Integer> data, final List<Integer> colors) {
        // With a zero size the work is posted to the view's message queue, so it runs on a later
        // pass instead of computing layout from a zero size.
        if (getWidth() == 0 || getHeight() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    applyData(data, colors);
                }
            });
        } else {
            applyData(data, colors);
        }
    }

    private void drawLegendItem(Canvas canvas, int color, int top, String key) {
        paint.setColor(color);
        RectF rectF = new RectF(pickLeft, top, pickLeft + pickSize, top + pickSize);

        // Rounded pick boxes are used on Lollipop and later; older versions get square boxes.
        if(sdkVersion>=Build.VERSION_CODES.LOLLIPOP){
            canvas.drawRoundRect(rectF, pickRound, pickRound, paint);
        }else {
            canvas.drawRect(rectF,paint);
        }

        paint.setColor(textColor);
        // The baseline sits percentWidth below the row top, which is the row height reserved in
        // legendHeight.
        canvas.drawText(key, textX, top + percentWidth, paint);
    }


    private void drawEmptyPie(Canvas canvas) {
        paint.setColor(emptyColor);
        canvas.drawCircle(centerX, emptyCenterY, radius, paint);
    }

    private void drawAnimatedSlice(Canvas c, int color, int value) {
        paint.setColor(color);

        // The sweep is the value's share of 360 degrees; values 1 and 3 give 90 and 270 degrees.
        // Advancing startAngle makes the next slice begin where this one ends.
        float angle = value * 360f / total;
        c.drawArc(pieRect, startAngle, angle, true, paint);

        startAngle += angle;

        Log2.error(pieRect.toString() + "*********************mStartAngle" + startAngle);


        //grow the rect so the next slice is drawn with a larger radius
        this.pieRect.top -= radiusChange;
        // Grows the bounds by radiusChange on each side, so every later slice is drawn with a
        // radius radiusChange larger than the one before.
        this.pieRect.left -= radiusChange;
        this.pieRect.right += radiusChange;
        this.pieRect.bottom += radiusChange;

        Log2.error(pieRect.toString() + "*********************mStartAngle" + startAngle);

    }

    private void drawSlice(Canvas c, int color, int value) {
        paint.setColor(color);

        float angle = value * 360f / total;
        c.drawArc(pieRect, startAngle, angle, true, paint);

        startAngle += angle;

    }

    private void drawShade(Canvas c) {
        this.paint.setShader(shadeGradient);
        paint.setStrokeWidth(shadeWidth);
        // A stroke centered at radius + shadeWidth / 2 with width shadeWidth covers exactly the
        // band from the pie edge out to radius + shadeWidth.
        c.drawCircle(centerX, centerY, radius + shadeWidth / 2, paint);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!ready) {
            return;
        }

        // Rebuilt on every draw because drawAnimatedSlice enlarges it. Its width is 2 * radius,
        // since centerX is pieLeft + radius.
        this.pieRect = new RectF(pieLeft, (centerY - radius), (centerX + radius), (centerY + radius));
        // -90 degrees is the top of the circle, so the first slice starts at twelve o'clock and
        // the slices proceed clockwise.
        this.startAngle = -90f;

        int index = 0;
        // drawShade leaves a shader and the stroke style on the shared paint, so both are reset
        // before the slices are filled.
        this.paint.setShader(null);
        this.paint.setStyle(Paint.Style.FILL);

        //no data
        if (total == 0) {
            // With a zero total and no-data content, nothing else is drawn. Without such content,
            // the empty circle is drawn and the legend rows still follow.
            if (!TextUtils.isEmpty(this.noDataText) || this.noDataImage != null) {
                drawNoData(canvas);
                return;
            } else {
                drawEmptyPie(canvas);
            }
        }
        //pie section
        for (Map.Entry<String, Integer> legend : dataMap.entrySet()) {
            int color = colors.get(index % colors.size());
            int top = legendTop + percentWidth * index;
            if (index > 0) {
                // Row i starts at legendTop + i * (percentWidth + textVerticalPadding).
                top += textVerticalPadding * index;
            }

            // Entries with zero or negative values get no slice but still get a legend row, and
            // they still use up their color index.
            if (legend.getValue() > 0) {
                if (radiusChange > 0) {
                    drawAnimatedSlice(canvas, color, legend.getValue());
                } else {
                    drawSlice(canvas, color, legend.getValue());
                }
            }
            drawLegendItem(canvas, color, top, legend.getKey());
            index++;
        }

        if (shadeWidth > 0) {
            this.paint.setStyle(Paint.Style.STROKE);
            drawShade(canvas);
        }
    }
}
