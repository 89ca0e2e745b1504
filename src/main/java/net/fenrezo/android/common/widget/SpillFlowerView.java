/*
 * Draws a steady fall of coloured, four-cornered petals that drift sideways and spin as they drop.
 * A timer posts an invalidate every 10 ms. Each onDraw then adds a batch of four petals if 500 ms
 * have passed, draws each petal and moves it one step, and drops petals that have fallen below the
 * view. The timer is started and stopped by lifecycle events once attachLifecycle has registered
 * the view, or by calling startTimer and stopTimer directly. Detaching the view also stops it.
 */
package net.fenrezo.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SpillFlowerView extends View implements LifecycleObserver {

    /**
     * Half the side, in pixels, of the square a petal is built around; two opposite corners are
     * pushed a further 9.6 px outward.
     */
    public static final int PETAL_OFFSET = 16;

    /**
     * Petals now on screen; spawnPetals adds to it and drawPetals removes from it, both only from
     * within onDraw.
     */
    private final List<Petal> petals = new ArrayList<>();
    private long lastSpawnTime;
    /**
     * Runs on the timer's thread, so it requests a redraw with postInvalidate; stopTimer cancels
     * and nulls it, and startTimer builds a fresh one because java.util.Timer rejects a cancelled
     * task.
     */
    private TimerTask refreshTask = new TimerTask() {
        @Override
        public void run() {
            postInvalidate();
        }
    };
    private Timer timer;

    private final int[] colors = new int[]{-8150800, -1049091, -5901064, -10949513, -161793};
    private LifecycleOwner lifecycleOwner;

    public SpillFlowerView(Context context) {
        super(context);
        initView();
    }

    public SpillFlowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void spawnPetals() {
        // onDraw runs about every 10 ms, so this limits spawning to one batch per 500 ms.
        if (System.currentTimeMillis() - lastSpawnTime < 500) {
            return;
        }
        lastSpawnTime = System.currentTimeMillis();
        // Falls back to 360 px until the view has been measured.
        int width = 360;
        if (getMeasuredWidth() > 0) {
            width = getMeasuredWidth();
        }
        // Two petals start in the left half and sway right, and two start in the right half and
        // sway left. For example, a width of 1080 gives the ranges [0,540] and [540,1080].
        int halfWidth = width / 2;
        petals.add(new Petal(0, halfWidth, false));
        petals.add(new Petal(halfWidth, width, true));
        petals.add(new Petal(0, halfWidth, false));
        petals.add(new Petal(halfWidth, width, true));
    }

    public SpillFlowerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setBackgroundColor(Color.TRANSPARENT);
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onLifeDestroy() {
        // lifecycleOwner was set in attachLifecycle, which is the only place the observer is
        // registered.
        lifecycleOwner.getLifecycle().removeObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void onLifePause() {
        stopTimer();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onLifeResume() {
        startTimer();
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    public void attachLifecycle(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTimer();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPetals(canvas);
    }

    /**
     * Delay 0 and period 10 ms give about 100 redraws a second; a second call keeps the existing
     * timer.
     */
    public void startTimer() {
        if (refreshTask == null) {
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    postInvalidate();
                }
            };
        }
        if (timer == null) {
            timer = new Timer();
            timer.schedule(refreshTask, 0, 10);
        }
    }

    private void drawPetals(Canvas canvas) {
        spawnPetals();
        int measuredHeight = getMeasuredHeight();
        Iterator<Petal> iterator = this.petals.iterator();
        while (iterator.hasNext()) {
            Petal petal = iterator.next();
            petal.draw(canvas);
            // A petal is drawn one last time after its offset passes the height; nothing is
            // removed before the view is measured.
            if (measuredHeight > 0 && petal.getFallY() > measuredHeight) {
                iterator.remove();
            }
        }
    }

    public class Petal {

        private int fallSpeed;
        private int swayStep;
        private final Random random;
        private int x;
        private int fallY;
        private int centerY;
        private int centerX;
        private Path path;
        private Paint paint;
        private int rotation;

        public Petal(int start, int end, boolean swingFromRight) {
            this.random = new Random();
            // Picks a whole x in [start, end]: (end-start+1)*random lies in [0, end-start+1), is
            // cut to an int and shifted. For example, start 0 and end 180 gives 0 to 180.
            initPetal((int) ((end - start + 1) * Math.random()) + start, 0, swingFromRight);
        }

        public int getFallY() {
            return fallY;
        }

        private void initPetal(int startX, int startY, boolean swingFromRight) {
            this.centerX = startX;
            this.centerY = startY;
            // Skewed quadrilateral around the center point
            this.path = new Path();
            float left = centerX - PETAL_OFFSET - 9.6f;
            float top = centerY - PETAL_OFFSET;
            this.path.moveTo(left, top);
            this.path.lineTo(centerX - PETAL_OFFSET, centerY + PETAL_OFFSET);
            this.path.lineTo(centerX + PETAL_OFFSET + 9.6f, centerY + PETAL_OFFSET);
            this.path.lineTo(centerX + PETAL_OFFSET, centerY - PETAL_OFFSET);
            Matrix matrix = new Matrix();
            // Tilts each petal once by a random whole angle of 1 to 90 degrees about its start
            // point.
            matrix.postRotate((int) (Math.random() * 90 + 1), startX, startY);
            this.path.transform(matrix);
            this.paint = new Paint();
            this.paint.setAntiAlias(true);
            this.paint.setColor(colors[(int) (Math.random() * 5)]);
            this.x = 0;
            // Falls 5 or 6 px per frame and sways 2 or 3 px per frame, negated for petals swaying
            // left.
            this.fallSpeed = random.nextInt(2) + 5;
            this.swayStep = random.nextInt(2) + 2;
            if (swingFromRight) {
                this.swayStep = -this.swayStep;
            }
        }

        /**
         * Draws with the current offsets and then advances them, so speed follows the redraw rate:
         * at 10 ms frames a petal falls 500 to 600 px/s and turns 1 degree per frame about its
         * original centre.
         */
        public void draw(Canvas canvas) {
            canvas.save();
            canvas.translate(x, fallY);
            canvas.rotate(rotation, centerX, centerY);
            canvas.drawPath(path, paint);
            x += swayStep;
            rotation++;
            fallY += fallSpeed;
            canvas.restore();
        }

    }
}
