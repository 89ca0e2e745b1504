/*
 * Draws bitmaps that fly out from the view's center to random points on its four edges and then
 * start over. The infinite ValueAnimator serves only as a clock: each update invalidates the view,
 * and each onDraw moves every particle forward one step and paints it. setParticleDensity must be
 * called before setParticleResList, because buildParticles reads the density only at that moment.
 * Nothing is drawn until onLayout has supplied the size and center.
 */
package net.fenrezo.android.ui.widget.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ParticleExpandView extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * The travel length in elapsed units. A particle with step 4 and startPercent 0 needs 250
     * frames to reach its target.
     */
    private static final int DURATION = 1000;

    private int viewWidth;
    private int viewHeight;
    private int centerX;
    private int centerY;

    private boolean laidOut;

    /**
     * The number of particles created per bitmap. For example, 2 resources with density 3 give 6
     * particles.
     */
    private int particleDensity = 3;//密度
    private ValueAnimator animator;

    public ParticleExpandView(Context context) {
        super(context);
        initAnimator(context, null);
    }


    public void setParticleDensity(int particleDensity) {
        this.particleDensity = particleDensity;
    }

    /**
     * Appends to the bitmaps already present and rebuilds all particles. Each resource must be a
     * BitmapDrawable, or the cast throws.
     */
    public void setParticleResList(int... drawableRes) {
        for (int i = 0; i < drawableRes.length; i++) {
            bitmaps.add(((BitmapDrawable) getResources().getDrawable(drawableRes[i])).getBitmap());
        }
        buildParticles();
    }

    /**
     * The minimum step per frame, since resetParticle picks the step as speed plus a random value
     * in [0, 3).
     */
    public void setParticleSpeed(float particleSpeed) {
        this.speed = particleSpeed;
    }

    /**
     * The fraction of the path a particle skips when it restarts. 0.2 sets elapsed to 200, so the
     * particle appears 20% of the way out.
     */
    public void setParticleStartPercent(float particleStartPercent) {
        this.startPercent = particleStartPercent;
    }

    private float startPercent = 0f;
    private float speed = 2f;
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final List<Particle> particles = new ArrayList<>();

    private void initAnimator(Context context, @Nullable AttributeSet attrs) {
        // The animated values are never read. The infinite repeat keeps frames coming until
        // stopAnimation cancels the animator.
        animator = ValueAnimator.ofInt(0, 1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(this);


    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }

    /**
     * Creates particleDensity particles for each bitmap index. Each particle keeps only the index
     * and looks up its bitmap when drawing.
     */
    private void buildParticles() {
        particles.clear();
        for (int i = 0; i < bitmaps.size(); i++) {
            for (int j = 0; j < particleDensity; j++) {
                particles.add(new Particle(i));
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the animator on detach, so it does not keep invalidating a view that is no
        // longer shown.
        stopAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes are zero before the first layout, so drawing is skipped until then.
        if (!laidOut) {
            return;
        }

        for (Particle particle : particles) {
            particle.update(canvas);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The center is updated on every layout. Particles keep their old targets until their next
        // reset.
        viewWidth = (right - left);
        viewHeight = (bottom - top);
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        if (!laidOut) {
            laidOut = true;
        }
    }

    public void stopAnimation() {
        animator.cancel();
    }

    public void startAnimation() {
        animator.start();
    }

    public class Particle {

        float step;
        float elapsed;

        int targetX;
        int targetY;

        int bitmapIndex;

        public Particle(int bitmapIndex) {
            this.bitmapIndex = bitmapIndex;
        }

        /**
         * Restarts the particle at the center, picks a new step and chooses an edge. A roll of
         * 0.75 or more gives the top edge at a random x. From 0.5 to 0.75 gives the bottom edge,
         * from 0.25 to 0.5 the right edge at a random y, and 0.25 or less the left edge.
         */
        private void resetParticle() {
            elapsed = startPercent * DURATION;
            step = (float) (Math.random() * 3 + speed);
            targetX = viewWidth;
            targetY = viewHeight;

            double value = Math.random();
            if (value >= 0.5) {
                targetX *= Math.random();
                if (value >= 0.75) {
                    targetY = 0;
                }
            } else {
                targetY *= Math.random();
                if (value <= 0.25) {
                    targetX = 0;
                }
            }

        }

        private void drawParticle(Canvas canvas) {
            // Interpolates linearly from the center toward the target. With centerX 100, targetX
            // 200 and elapsed 500, percent is 0.5 and posX is 150. The position is the bitmap's
            // top-left corner.
            float percent = elapsed / DURATION;
            float offsetX = Math.abs(targetX - centerX) * percent;
            float offsetY = Math.abs(targetY - centerY) * percent;
            float posX;
            float posY;

            if (targetX > centerX) {
                posX = centerX + offsetX;
            } else {
                posX = centerX - offsetX;
            }

            if (targetY > centerY) {
                posY = centerY + offsetY;
            } else {
                posY = centerY - offsetY;
            }

            canvas.drawBitmap(bitmaps.get(bitmapIndex), posX, posY, paint);
        }

        public void update(Canvas canvas) {

            // A new particle has both targets at 0, so its first update resets it before drawing.
            if (targetX <= 0 && targetY <= 0) {
                resetParticle();
            }

            elapsed += step;

            // Once a particle passes the full distance, it restarts from the center in the same
            // frame.
            if (elapsed > DURATION) {
                resetParticle();
            }

            drawParticle(canvas);
        }
    }

    public ParticleExpandView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAnimator(context, attrs);
    }

    public ParticleExpandView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAnimator(context, attrs);
    }

}
