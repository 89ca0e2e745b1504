/*
 * Shows one bitmap and keeps every edit in that bitmap's own pixel coordinates, with one Matrix
 * mapping image to view. Each touch event goes to the ScaleGestureDetector first, and the switch
 * in onTouchEvent then sends a one-finger gesture to a sticker drag, a stroke or a pan, depending
 * on what is under the finger and on the mode. A second finger ends those and hands over to zoom.
 * onDraw concatenates the matrix and calls drawContent, which getBitmap() reuses on an unscaled
 * canvas, so the saved result matches the screen without the selection frames. When the gesture
 * ends, finishTouch commits the stroke, removes a sticker dropped on the trash and pulls the image
 * back into place.
 */
package net.fenrezo.android.media.image.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.bus.EventBusHelper;
import net.fenrezo.android.media.image.edit.core.DoodlePath;
import net.fenrezo.android.media.image.edit.core.EditMode;
import net.fenrezo.android.media.image.edit.core.TextItem;
import net.fenrezo.android.media.image.edit.event.ImageTextOpEvent;

/**
 * The image editor's canvas. It shows one image fitted to the view, lets two fingers zoom (up to
 * maxScaleFactor times the fitted size) and move it, and in DOODLE mode one finger draws strokes;
 * in NONE mode one finger moves the image. Text stickers can be dragged, and dropping one on the
 * trash strip at the top removes it. Strokes and stickers are kept in image coordinates, and
 * getBitmap() renders them into a copy of the image at its own size. Without an image the view's
 * own area stands for it.
 */
public class IMGView extends View {

    /**
     * Every callback has an empty default, so each screen overrides only the ones it needs.
     */
    public interface ActionListener {
        default void onCancel() {
        }

        default void onClose() {
        }

        default void onShowPanels() {
        }

        default void onHidePanels() {
        }

        /**
         * This view calls onTouchStart with onHidePanels on every first finger down, and
         * onTouchEnd with onShowPanels on every lift or cancel.
         */
        default void onTouchStart() {
        }

        default void onTouchEnd() {
        }

        /**
         * onScaleStart is called once per pinch, at the first extra finger, and onScaleEnd when
         * that gesture ends.
         */
        default void onScaleStart() {
        }

        default void onScaleEnd() {
        }
    }

    /**
     * Screen size of a new sticker's text; addText divides it by the current zoom, so the text
     * appears at this size when placed and then zooms with the image.
     */
    private static final float TEXT_SIZE_SP = 24F;
    /**
     * Height of the trash strip from the top of the view, in view pixels, so it stays fixed on
     * screen at any zoom.
     */
    private static final float TRASH_HEIGHT_DP = 80F;

    private Bitmap image;
    /**
     * Maps image coordinates to view coordinates using only postScale with equal x and y factors
     * and postTranslate, so MSCALE_X alone gives the zoom.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Scratch matrix, refilled from matrix on each toImage call.
     */
    private final Matrix inverse = new Matrix();
    /**
     * Zoom at which the whole image fits the view, and the lower bound of pinch zoom; it stays 1
     * with no image or no size yet.
     */
    private float fitScale = 1F;
    private float maxScaleFactor = 4F;

    private EditMode mode = EditMode.NONE;
    private int penColor = 0xFFFF3333;
    /**
     * Pen width in view pixels; it is divided by the zoom when a stroke is stored, so 8 px drawn
     * at zoom 2 is kept as 4 image pixels.
     */
    private float penStrokePx;
    private final List<DoodlePath> doodles = new ArrayList<>();
    /**
     * Stroke in progress in image coordinates, or null; it becomes a DoodlePath only on ACTION_UP.
     */
    private Path drawingPath;

    private final List<TextSticker> stickers = new ArrayList<>();
    /**
     * Sticker grabbed at ACTION_DOWN; null when the gesture started elsewhere or after a second
     * finger came down.
     */
    private TextSticker draggedSticker;

    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final ScaleGestureDetector scaleDetector;
    /**
     * Set from the second finger down until the gesture ends; while set, ACTION_MOVE neither
     * draws, drags nor pans.
     */
    private boolean scaling;
    /**
     * Previous pointer position in view coordinates; drags and pans use the difference from it.
     */
    private float lastX;
    private float lastY;
    /**
     * Focus of the previous scale step, so the image pans along when both fingers move together.
     */
    private float lastFocusX;
    private float lastFocusY;
    private ActionListener actionListener;

    public IMGView(Context context) {
        this(context, null);
    }

    public IMGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setColor(0xFFFFFFFF);
        // Done here because the pixel width depends on the display density.
        setPenStroke(4);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                // Clamps the new zoom to fitScale up to fitScale times maxScaleFactor; with
                // fitScale 0.5, factor 4, zoom 1.8 and a gesture factor of 1.5, the 2.7 is cut to
                // 2.0.
                float target = Math.max(fitScale, Math.min(fitScale * maxScaleFactor, scale * detector.getScaleFactor()));
                // Scales by the ratio to the current zoom, about the focus, so the image point
                // under the fingers stays in place.
                matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                // Then follows the focus point's movement, so a pinch can also drag.
                matrix.postTranslate(detector.getFocusX() - lastFocusX, detector.getFocusY() - lastFocusY);
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                invalidate();
                return true;
            }
        });
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public EditMode getMode() {
        return mode;
    }

    public void setMode(EditMode mode) {
        this.mode = mode;
        refreshMode();
    }

    /**
     * Drops a stroke that is still being drawn, so the new mode starts clean, and redraws.
     */
    public void refreshMode() {
        drawingPath = null;
        invalidate();
    }

    public void setPenColor(int color) {
        // Applies to the stroke in progress and to later ones; stored strokes keep the color in
        // their DoodlePath.
        this.penColor = color;
    }

    /**
     * @param strokeDp pen width in dp on screen; a stroke keeps its width relative to the image
     */
    public void setPenStroke(int strokeDp) {
        penStrokePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeDp, getResources().getDisplayMetrics());
    }

    public void setMaxScaleFactor(float maxScaleFactor) {
        this.maxScaleFactor = Math.max(1F, maxScaleFactor);
    }

    /**
     * Replaces the image and keeps strokes and stickers; the zoom is kept when the size is the
     * same, so strokes stay over the same spot.
     */
    public void setImageBitMap(Bitmap bitmap) {
        // A null on either side counts as a size change, so the view is fitted again.
        boolean sameSize = image != null && bitmap != null
                && image.getWidth() == bitmap.getWidth() && image.getHeight() == bitmap.getHeight();
        image = bitmap;
        if (!sameSize) {
            // Only a size change resets zoom and pan to the fitted view.
            fitImage();
        }
        invalidate();
    }

    /**
     * Replaces the image and drops all strokes and stickers; null empties the canvas.
     */
    public void setImageBitmapAndClear(Bitmap bitmap) {
        image = bitmap;
        clearEdits();
        fitImage();
        invalidate();
    }

    /**
     * Drops all strokes and stickers and fits the image to the view again.
     */
    public void reset() {
        clearEdits();
        fitImage();
        invalidate();
    }

    public void undo() {
        // Removes only the latest stroke and leaves stickers alone; with no strokes it does
        // nothing.
        if (!doodles.isEmpty()) {
            doodles.remove(doodles.size() - 1);
            invalidate();
        }
    }

    public List<DoodlePath> getDoodles() {
        // Returns a new list, so later strokes don't show up in it, but the DoodlePath objects are
        // the same ones the view draws.
        return new ArrayList<>(doodles);
    }

    /**
     * Copies the entries into the view's own list; null clears all strokes.
     */
    public void setDoodles(List<DoodlePath> list) {
        doodles.clear();
        if (list != null) {
            doodles.addAll(list);
        }
        invalidate();
    }

    /**
     * Places the text in the middle of what is on screen, selected so that its frame shows.
     */
    public void addText(TextItem textItem) {
        // The view's center mapped through the inverse matrix, so the sticker lands in the middle
        // of the visible part of the image.
        float[] center = toImage(getWidth() / 2F, getHeight() / 2F);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, getResources().getDisplayMetrics());
        // Text size in image pixels: 24 sp at zoom 2 is stored as half of that, so it shows at 24
        // sp now.
        TextSticker sticker = new TextSticker(textItem, center[0], center[1], textSize / currentScale());
        // Only the new sticker stays selected.
        hideHandles();
        sticker.selected = true;
        stickers.add(sticker);
        invalidate();
    }

    public void hideHandles() {
        for (TextSticker sticker : stickers) {
            sticker.selected = false;
        }
        invalidate();
    }

    /**
     * The image with its strokes and stickers, at the image's own size; null without an image.
     */
    public Bitmap getBitmap() {
        if (image == null) {
            return null;
        }
        // Drawn on a canvas with no matrix, so drawContent's image coordinates map one to one onto
        // the result's pixels.
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // false leaves the dashed selection frames out of the saved result.
        drawContent(canvas, false);
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // fitScale depends on the view size, so every layout change refits and drops any zoom.
        fitImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas, true);
        canvas.restore();
    }

    /**
     * Draws in image coordinates in this order: image, stored strokes, the stroke in progress,
     * then stickers, so stickers always lie above strokes.
     */
    private void drawContent(Canvas canvas, boolean withHandles) {
        if (image != null) {
            canvas.drawBitmap(image, 0, 0, imagePaint);
        }
        for (DoodlePath doodle : doodles) {
            // applyTo sets only color and width; style, cap and join were set once in the
            // constructor.
            doodle.applyTo(strokePaint);
            canvas.drawPath(doodle.getPath(), strokePaint);
        }
        if (drawingPath != null) {
            strokePaint.setColor(penColor);
            // Uses the same width that finishTouch will store, so the stroke doesn't change width
            // when the finger lifts at the same zoom.
            strokePaint.setStrokeWidth(penStrokePx / currentScale());
            canvas.drawPath(drawingPath, strokePaint);
        }
        for (TextSticker sticker : stickers) {
            sticker.draw(canvas);
            if (withHandles && sticker.selected) {
                float scale = currentScale();
                // Width and dash lengths are divided by the zoom, so the frame stays 2 px wide
                // with 8 px dashes on screen at any zoom.
                handlePaint.setStrokeWidth(2F / scale);
                handlePaint.setPathEffect(new DashPathEffect(new float[]{8F / scale, 6F / scale}, 0));
                canvas.drawRect(sticker.bounds(), handlePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, including the ones that start and end a pinch, before the
        // one-finger handling below.
        scaleDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (actionListener != null) {
                    actionListener.onTouchStart();
                    actionListener.onHidePanels();
                }
                // A sticker under the finger takes precedence over drawing or panning, in either
                // mode.
                draggedSticker = findSticker(x, y);
                if (draggedSticker != null) {
                    hideHandles();
                    draggedSticker.selected = true;
                } else if (mode == EditMode.DOODLE) {
                    float[] p = toImage(x, y);
                    drawingPath = new Path();
                    drawingPath.moveTo(p[0], p[1]);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns the touch into zoom: the stroke just begun is dropped.
                drawingPath = null;
                // A drag cut short by a second finger is reported as a release off the trash, and
                // the sticker stays where it is.
                if (draggedSticker != null) {
                    EventBusHelper.post(new ImageTextOpEvent(ImageTextOpEvent.OP_RELEASE, false));
                    draggedSticker = null;
                }
                // A third finger doesn't fire onScaleStart again.
                if (!scaling) {
                    scaling = true;
                    if (actionListener != null) {
                        actionListener.onScaleStart();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a pinch has begun, moves are left to the detector until every finger lifts.
                if (scaling) {
                    break;
                }
                if (draggedSticker != null) {
                    float scale = currentScale();
                    // The view delta divided by the zoom gives the image delta: 30 px at zoom 2
                    // moves the sticker 15 image pixels.
                    draggedSticker.x += (x - lastX) / scale;
                    draggedSticker.y += (y - lastY) / scale;
                    // The trash test uses the finger's y on screen, not the sticker's bounds.
                    EventBusHelper.post(new ImageTextOpEvent(ImageTextOpEvent.OP_DRAG, isOverTrash(y)));
                } else if (drawingPath != null) {
                    float[] p = toImage(x, y);
                    drawingPath.lineTo(p[0], p[1]);
                } else if (mode == EditMode.NONE) {
                    // The pan isn't limited while moving; keepInBounds corrects it when the
                    // gesture ends.
                    matrix.postTranslate(x - lastX, y - lastY);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only ACTION_UP counts as completed; a cancel keeps the sticker and drops the
                // stroke.
                finishTouch(event.getActionMasked() == MotionEvent.ACTION_UP, y);
                break;
            default:
                break;
        }
        // Updated after every event so the next move measures from here.
        lastX = x;
        lastY = y;
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // The finger left on screen continues from where it is, without a jump.
            int remaining = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(remaining);
            lastY = event.getY(remaining);
        }
        return true;
    }

    /**
     * Ends any gesture, one finger or pinch, and always finishes by keeping the image in bounds
     * and notifying the listener.
     */
    private void finishTouch(boolean completed, float y) {
        if (draggedSticker != null) {
            // Only a completed lift over the trash removes the sticker, and the release event
            // reports whether it was removed.
            boolean overTrash = completed && isOverTrash(y);
            if (overTrash) {
                stickers.remove(draggedSticker);
            }
            draggedSticker = null;
            EventBusHelper.post(new ImageTextOpEvent(ImageTextOpEvent.OP_RELEASE, overTrash));
        }
        if (drawingPath != null && completed) {
            // Width is stored in image pixels, so the stroke scales with later zoom.
            doodles.add(new DoodlePath(drawingPath, penColor, penStrokePx / currentScale()));
        }
        drawingPath = null;
        if (scaling) {
            scaling = false;
            if (actionListener != null) {
                actionListener.onScaleEnd();
            }
        }
        // Runs after every gesture, including drawing and drags, since pans and pinches may have
        // left gaps.
        keepInBounds();
        invalidate();
        if (actionListener != null) {
            actionListener.onTouchEnd();
            actionListener.onShowPanels();
        }
    }

    private boolean isOverTrash(float viewY) {
        // At density 2 the strip is 160 px, so a finger at y 150 is over the trash and one at 170
        // is not.
        return viewY < TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TRASH_HEIGHT_DP, getResources().getDisplayMetrics());
    }

    private TextSticker findSticker(float viewX, float viewY) {
        float[] p = toImage(viewX, viewY);
        // Searches from the last sticker added, which is drawn on top, so the topmost one is
        // picked where stickers overlap.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).bounds().contains(p[0], p[1])) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private void clearEdits() {
        doodles.clear();
        stickers.clear();
        drawingPath = null;
        draggedSticker = null;
    }

    private float contentWidth() {
        // With no image the view's own size stands in, so keepInBounds still has a content rect.
        return image != null ? image.getWidth() : getWidth();
    }

    private float contentHeight() {
        return image != null ? image.getHeight() : getHeight();
    }

    private void fitImage() {
        matrix.reset();
        fitScale = 1F;
        // Without an image or before layout the matrix stays identity with fitScale 1.
        if (image == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // A 2000x1000 image in a 1000x1000 view gives min(0.5, 1.0) = 0.5, drawn 1000x500 and
        // moved down 250 to center it.
        fitScale = Math.min(getWidth() / contentWidth(), getHeight() / contentHeight());
        matrix.postScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - contentWidth() * fitScale) / 2F, (getHeight() - contentHeight() * fitScale) / 2F);
    }

    /**
     * Centers the content along an axis where it is smaller than the view, and leaves no gap at
     * the edges along an axis where it is larger.
     */
    private void keepInBounds() {
        RectF content = new RectF(0, 0, contentWidth(), contentHeight());
        matrix.mapRect(content);
        float dx;
        float dy;
        if (content.width() <= getWidth()) {
            dx = (getWidth() - content.width()) / 2F - content.left;
        } else {
            // Pulls an edge that has come inside the view back to the view's edge: content from
            // -700 to 800 in a 1000 px view gives dx = max(0, 200) = 200, ending at -500 to 1000.
            dx = content.left > 0 ? -content.left : Math.max(0, getWidth() - content.right);
        }
        if (content.height() <= getHeight()) {
            dy = (getHeight() - content.height()) / 2F - content.top;
        } else {
            dy = content.top > 0 ? -content.top : Math.max(0, getHeight() - content.bottom);
        }
        matrix.postTranslate(dx, dy);
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Valid only because the matrix never holds rotation or skew.
        return values[Matrix.MSCALE_X];
    }

    private float[] toImage(float viewX, float viewY) {
        float[] point = {viewX, viewY};
        // Inverted on each call because the matrix changes with every gesture.
        matrix.invert(inverse);
        inverse.mapPoints(point);
        return point;
    }

    /**
     * A text placed on the image: (x, y) is its center in image coordinates.
     */
    private static class TextSticker {
        /**
         * The text is split on newlines and each line is drawn centered on its own row.
         */
        final String[] lines;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float x;
        float y;
        boolean selected;

        TextSticker(TextItem item, float x, float y, float textSize) {
            this.lines = item.getText().split("\n");
            this.x = x;
            this.y = y;
            paint.setColor(item.getColor());
            paint.setTextSize(textSize);
            // Centered alignment makes x the horizontal middle of each line.
            paint.setTextAlign(Paint.Align.CENTER);
        }

        RectF bounds() {
            float width = 0;
            for (String line : lines) {
                width = Math.max(width, paint.measureText(line));
            }
            float lineHeight = paint.getFontSpacing();
            float height = lineHeight * lines.length;
            float pad = paint.getTextSize() / 3;
            return new RectF(x - width / 2 - pad, y - height / 2 - pad, x + width / 2 + pad, y + height / 2 + pad);
        }

        void draw(Canvas canvas) {
            float lineHeight = paint.getFontSpacing();
            // The top of the block is half its height above the center y.
            float top = y - lineHeight * lines.length / 2;
            for (int i = 0; i < lines.length; i++) {
                // ascent() is negative, so subtracting it moves from the top of the row down to
                // the baseline.
                canvas.drawText(lines[i], x, top + lineHeight * i - paint.ascent(), paint);
            }
        }
    }
}
