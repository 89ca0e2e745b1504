/*
 * Animates bitmaps falling from just above the top edge to the bottom of the view.
 * setImageResources loads each bitmap into a map keyed by resource id and builds a pool of idle
 * sprites, and start records the view size and runs a ValueAnimator that serves only as a frame
 * clock. On each frame it may launch a pair of idle sprites, then redraws, and each sprite moves
 * itself forward when drawn. setImageResources must run before start, because refilling reads the
 * last sprite in the list.
 */
package fenrezo.android.ui.basic.fall;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FallItemLayout extends View implements ValueAnimator.AnimatorUpdateListener {

    //最后1.2秒不再放飞图案
    private static final int SPAWN_CUTOFF_MILLIS = 1200;

    //动画时长
    public long animDuration = 3000;

    /**
     * The animated value 0..1 is never read; only the update callbacks matter.
     */
    private ValueAnimator animator = new ValueAnimator();
    private SparseArray<Bitmap> bitmaps = new SparseArray<>();
    private List<FallItemSprite> sprites = new ArrayList<>();

    private int viewWidth;
    private int viewHeight;
    private int defaultRate = 5;
    private int pickDurationMs = 140;

    private long lastPickTime;
    private long startTime;


    public FallItemLayout(Context context) {
        super(context);
        initAnimator();
    }

    public FallItemLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAnimator();
    }

    public FallItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimator();
    }

    private void initAnimator() {
        animator.setDuration(animDuration);
        animator.addUpdateListener(this);
        animator.setFloatValues(0, 1);
    }

    //两个一组的选取
    private void activateSprites() {
        // Launches at most two idle sprites per call: the first (count 1) goes to the right half,
        // the second (count 2) to the left.
        int count = 0;
        for (FallItemSprite sprite : sprites) {
            if (sprite.isActive()) {
                continue;
            }
            ++count;
            sprite.launch(viewWidth, viewHeight, count % 2 == 0);
            if (count >= 2) {
                break;
            }
        }

        //如果数量不够，则用bitmap补满
        if (count < 2) {
            Log.d("测试", "缺了" + (2 - count) + "个，总数" + sprites.size());

            int index = bitmaps.indexOfKey(sprites.get(sprites.size() - 1).getBitmapId());
            for (; count < 2; ++count) {
                index = (index + 1) % bitmaps.size();
                int resId = bitmaps.keyAt(index);
                FallItemSprite sprite = new FallItemSprite(resId, bitmaps.get(resId).getWidth());
                // Uses count+1 so a refill gets the same side the loop would have given it.
                sprite.launch(viewWidth, viewHeight, (count + 1) % 2 == 0);
                sprites.add(sprite);
            }
        }
    }


    private void startAnimation() {
        // Sprites need the laid-out size to pick positions, so it is captured here rather than in
        // the constructor.
        viewWidth = getWidth();
        viewHeight = getHeight();
        startTime = new Date().getTime();
        for (FallItemSprite sprite : sprites) {
            sprite.setActive(false);
        }
        // Zero makes the first frame launch a pair at once.
        lastPickTime = 0;
        animator.start();
    }

    public void start() {
        if (getWidth() > 0) {
            startAnimation();
        }
        else {
            // Before layout the width is 0, so starting waits until after the next layout pass.
            post(new Runnable() {
                @Override
                public void run() {
                    startAnimation();
                }
            });
        }
    }

    //默认每张图取5组
    public void setImageResources(@DrawableRes int... resources) {
        bitmaps.clear();
        for (int resource : resources) {
            // The drawable must be a BitmapDrawable; a repeated id overwrites the same map entry.
            bitmaps.put(resource, ((BitmapDrawable) getResources().getDrawable(resource)).getBitmap());
        }
        sprites.clear();
        // Round-robin over the ids, e.g. 3 images at rate 5 gives 15 sprites.
        for (int i = 0; i < resources.length * defaultRate; ++i) {
            int resId = resources[i % resources.length];
            sprites.add(new FallItemSprite(resId, bitmaps.get(resId).getWidth()));
        }
    }

    public void stop() {
        animator.cancel();
        for (FallItemSprite sprite : sprites) {
            sprite.setActive(false);
        }
        // Redraws so sprites that were on screen disappear.
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Nothing is drawn until startAnimation has recorded a size.
        if (viewWidth <= 0) {
            return;
        }
        for (FallItemSprite sprite : sprites) {
            // Drawing also advances each sprite, so fall speed follows the frame rate.
            sprite.draw(canvas, bitmaps.get(sprite.getBitmapId()));
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {

        long now = new Date().getTime();
        //末尾1.2秒不再飞出来了
        if (now - startTime <= animDuration - SPAWN_CUTOFF_MILLIS) {
            //每隔pickDurationMs放出一组
            if (now - lastPickTime > pickDurationMs) {
                activateSprites();
                lastPickTime = now;
            }
        }
        // Redraws every frame, even after the cutoff, so sprites already falling keep moving.
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator so its callbacks end once the view leaves the window.
        stop();
    }

    public void setAnimDuration(long animDuration) {
        this.animDuration = animDuration;
    }

    public void setDefaultRate(int defaultRate) {
        this.defaultRate = defaultRate;
    }

    public void setPickDurationMs(int durationMs) {
        this.pickDurationMs = durationMs;
    }
}
