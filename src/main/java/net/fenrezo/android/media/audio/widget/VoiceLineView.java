/*
 * Animates a voice level display in one of two modes chosen by the viewMode attribute: a
 * horizontal middle bar under twenty phase-shifted sine curves, or a row of outlined bars
 * scrolling to the right. setVolume sets a target height, and each animation tick grows waveHeight
 * toward it before letting it fall back to a resting floor of 10. onDraw draws the current frame
 * and calls refresh, which schedules the next one, so the view keeps redrawing itself for as long
 * as it is drawn. Line ticks are throttled by lineSpeed, while bar ticks advance on every frame.
 */
package net.fenrezo.android.media.audio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.media.lib.core.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * description: 语音麦克风
 */
public class VoiceLineView extends View {

    //波纹颜色
    private int lineColor = Color.BLACK;
    //中间线颜色
    private int middleLineColor = Color.BLACK;
    //中间线高度
    private float middleLineHeight = 4;
    //振幅
    private float amplitudeFactor = 1F;
    //波纹
    private List<Path> pathList = null;
    //波纹画笔
    private Paint linePaint;
    //中间线画笔
    private Paint middlePaint;
    //外部可调整的平缓度
    private int sensibility = 4;
    //外部可调整的收音最大值
    private float maxVolume = 100f;
    private float phase = 0;
    private boolean volumeActive = false;
    private float targetHeight = 1;
    private float waveHeight = 10f;
    //波动显示的精细程度
    private int fineness = 1;
    //位移速度
    private int lineSpeed = 90;
    private long lastTickTime = 0L;

    private int viewMode;
    private final int modeLine = 0, modeRect = 1;

    private List<Rect> rectList;
    //矩形宽度、间距
    private float rectWidth = 25f;
    private float rectSpace = 5f;
    private float rectInitHeight = 4f;
    /**
     * Horizontal canvas shift for bar mode, grown by 6 per frame; it also decides when a new bar
     * is spawned.
     */
    private long moveOffset = 50;

    public VoiceLineView(Context context) {
        super(context);
        pathList = new ArrayList<>(20);
        for (int i = 0; i < 20; i++) {
            pathList.add(new Path());
        }
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public VoiceLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.voiceView);
        viewMode = array.getInt(R.styleable.voiceView_viewMode, modeLine);
        lineColor = array.getColor(R.styleable.voiceView_voiceLine, Color.BLACK);
        maxVolume = array.getFloat(R.styleable.voiceView_maxVolume, 100f);
        sensibility = array.getInt(R.styleable.voiceView_sensibility, 4);
        // Only the attributes of the chosen mode are read, and the wave paths are allocated only
        // in line mode, the one mode that draws them.
        if (viewMode == modeRect) {
            rectWidth = array.getDimension(R.styleable.voiceView_rectWidth, 25f);
            rectSpace = array.getDimension(R.styleable.voiceView_rectSpace, 5f);
            rectInitHeight = array.getDimension(R.styleable.voiceView_rectInitHeight, 4f);
        } else {
            middleLineColor = array.getColor(R.styleable.voiceView_middleLine, Color.BLACK);
            middleLineHeight = array.getDimension(R.styleable.voiceView_middleLineHeight, 4);
            lineSpeed = array.getInt(R.styleable.voiceView_lineSpeed, 90);
            fineness = array.getInt(R.styleable.voiceView_fineness, 1);
            pathList = new ArrayList<>(20);
            for (int i = 0; i < 20; i++) {
                Path path = new Path();
                pathList.add(path);
            }
        }
        array.recycle();
    }

    private void drawWaves(Canvas canvas) {
        advancePhase();
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(lineColor);
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE); //设置填充样式
            linePaint.setStrokeWidth(2.0f); //设置画笔宽度
        }

        canvas.save();
        int mid = getHeight() / 2;

        float maxX = getWidth();
        for (int i = 0; i < pathList.size(); i++) {
            pathList.get(i).reset();
            pathList.get(i).moveTo(getWidth(), getHeight() / 2);
        }

        for (float i = maxX - 1; i >= 0; i -= fineness) {
            // A parabola that is zero at both edges and peaks at waveHeight in the middle,
            // 4h(x/w)(1-x/w): with w 400 and h 10, x 200 gives 10.
            amplitudeFactor = waveHeight * 4 * i / (getWidth()) - waveHeight * 4 * i * i / getWidth() / getWidth();
            for (int j = 1; j <= pathList.size(); j++) {
                //波动幅度
                float wave = amplitudeFactor * (float) Math.sin(Math.PI * (i - Math.pow(1.22, j)) / 180.0 - phase);

                // Each curve j is offset by 1.22^j in the sine argument and scaled by (2j - 15) /
                // 20 of the wave around the center line, so curve 1 moves -0.65 times and curve 20
                // moves 1.25 times the wave.
                float ry = 2 * wave * j / pathList.size() - (15 * wave) / pathList.size() + mid;

                pathList.get(j - 1).lineTo(i, ry);
            }
        }
        for (int i = 0; i < pathList.size(); i++) {
            if (i == pathList.size() - 1) {
                linePaint.setAlpha(255);
            } else {
                // Earlier curves fade in alpha from 0 up to 123 (19 * 130 / 20); curve 0 gets 0
                // and is skipped, and the last curve is drawn fully opaque.
                linePaint.setAlpha(i * 130 / pathList.size());
            }
            if (linePaint.getAlpha() > 0) {
                canvas.drawPath(pathList.get(i), linePaint);
            }
        }
        canvas.restore();
    }

    /**
     * 绘制矩形
     *
     * @param canvas
     */
    private void drawRects(Canvas canvas) {
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(lineColor);
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE); //设置填充样式
            linePaint.setStrokeWidth(2.0f); //设置画笔宽度
        }

        if (rectList == null) {
            rectList = new LinkedList<>();
        }
        // 绘制左边的新一个矩形
        int offset = (int) (rectSpace + rectWidth);
        // Bar spacing defaults to 25 + 5 = 30 px; because moveOffset grows by 6 from 50 (50, 56,
        // 62...), the remainder falls below 6 once every five frames, for example at 62, spawning
        // one bar per spacing step.
        if (moveOffset % offset < 6) {
            // Coordinates subtract moveOffset to undo the translate below: at moveOffset 62 the
            // bar spans -95 to -70 and is drawn at -33 to -8, just off the left edge, then drifts
            // right 6 px per frame.
            int left = (int) (-rectWidth - 10 - moveOffset + moveOffset % offset);
            // A waveHeight of exactly 10 is the resting floor and adds nothing, so quiet bars are
            // only rectInitHeight tall.
            int top = (int) (getHeight() / 2 - rectInitHeight / 2 - (waveHeight == 10 ? 0 : waveHeight / 2));
            int right = (int) (-10 - moveOffset + moveOffset % offset);
            int bottom = (int) (getHeight() / 2 + rectInitHeight / 2 + (waveHeight == 10 ? 0 : waveHeight / 2));
            Rect rect = new Rect(left, top, right, bottom);
            // Once the list holds more bars than fit across the width plus two, the oldest one,
            // now furthest right, is dropped.
            if (rectList.size() > getWidth() / (rectSpace + rectWidth) + 2) {
                rectList.remove(0);
            }
            rectList.add(rect);
        }
        canvas.translate(moveOffset, 0);
        // 逐个矩形绘制
        for (int i = rectList.size() - 1; i >= 0; i--) {
            canvas.drawRect(rectList.get(i), linePaint);
        }
        advanceRects();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewMode == modeRect) {
            drawRects(canvas);
        } else {
            drawMiddleLine(canvas);
            drawWaves(canvas);
        }
        refresh();
    }

    public void setVolume(int volume) {
        // With defaults the threshold is 100 * 4 / 25 = 16; a volume of 50 on a 300 px tall view
        // sets the target to 300 * 50 / 2 / 100 = 75.
        if (volume > maxVolume * sensibility / 25) {
            volumeActive = true;
            targetHeight = getHeight() * volume / 2 / maxVolume;
        }
    }

    public void refresh() {
        if (viewMode == modeRect) {
            // Bar frames are spaced 30 ms apart, while line mode invalidates at once and relies on
            // the lineSpeed throttle in advancePhase to set the pace.
            postInvalidateDelayed(30);
        } else {
            invalidate();
        }
    }

    /**
     * 更新位移相位
     */
    private void advancePhase() {
        if (lastTickTime == 0) {
            lastTickTime = System.currentTimeMillis();
            phase += 1.5;
        } else {
            // Ticks closer than lineSpeed ms (90 by default) to the previous one are skipped,
            // leaving both phase and height unchanged.
            if (System.currentTimeMillis() - lastTickTime <= lineSpeed) {
                return;
            }
            lastTickTime = System.currentTimeMillis();
            phase += 1.5;
        }
        // On a 300 px view the height climbs 10 px per tick toward the target, then drops 10 px
        // per tick until it is clamped to 10; the step uses integer division of the height.
        if (waveHeight < targetHeight && volumeActive) {
            waveHeight += getHeight() / 30;
        } else {
            volumeActive = false;
            if (waveHeight <= 10) {
                waveHeight = 10f;
            } else if (waveHeight < getHeight() / 30) {
                waveHeight -= getHeight() / 60;
            } else {
                waveHeight -= getHeight() / 30;
            }
        }
    }

    /**
     * 更新矩形位移
     */
    private void advanceRects() {
        moveOffset += 6;
        if (waveHeight < targetHeight && volumeActive) {
            waveHeight += getHeight() / 30;
        } else {
            volumeActive = false;
            if (waveHeight <= 10) {
                waveHeight = 10f;
            } else if (waveHeight < getHeight() / 30) {
                waveHeight -= getHeight() / 60;
            } else {
                waveHeight -= getHeight() / 30;
            }
        }
    }

    /**
     * 绘制中间线
     *
     * @param canvas 画布
     */
    private void drawMiddleLine(Canvas canvas) {
        if (middlePaint == null) {
            middlePaint = new Paint();
            middlePaint.setColor(middleLineColor);
            middlePaint.setAntiAlias(true);
        }
        canvas.save();
        canvas.drawRect(0, getHeight() / 2 - middleLineHeight / 2, getWidth(), getHeight() / 2 + middleLineHeight / 2, middlePaint);
        canvas.restore();
    }
}
