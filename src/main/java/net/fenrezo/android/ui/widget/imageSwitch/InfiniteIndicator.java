/*
 * Stacks a ViewPager and a PageIndicator in a FrameLayout and drives both from one shared list of
 * banners. A Builder collects the list and a click listener; its start call copies them in,
 * installs a fresh adapter, places the pager among the repeated pages and schedules turnPage. The
 * running flag and the posted turnPage runnable control the automatic turning. Touches, attaching
 * and detaching cancel or repost the runnable, and turnPage reposts itself only while running with
 * more than one banner.
 */
package net.fenrezo.android.ui.widget.imageSwitch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner carousel: one image page per banner, looping and turning by itself every few seconds
 * (not while touched), with page dots at the bottom. A click on a page reports its banner.
 */
public class InfiniteIndicator extends FrameLayout {

    /**
     * Delay between turns, also used after a touch ends or the view is reattached.
     */
    private static final long INTERVAL_MS = 3000;
    /**
     * The pages repeat this many times each way, so the pager can be scrolled on "for ever".
     */
    private static final int LOOPS = 500;
    /**
     * Height to width when the layout leaves the height open.
     */
    private static final float ASPECT = 0.4f;

    /**
     * The pager is given a generated id because the framework saves and restores view state by id.
     */
    private final ViewPager viewPager;
    private final PageIndicator pageIndicator;
    /**
     * The live list that the adapter, turnPage and the click reports read; start replaces its
     * contents in place.
     */
    private final List<M_LinkImage> images = new ArrayList<>();
    private BannerClickListener clickListener;
    /**
     * True from start until stop; the touch and attach handlers check it before reposting the
     * turn.
     */
    private boolean running;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            // With one banner or none, the runnable ends without reposting itself.
            if (running && images.size() > 1) {
                // Moves one page on with a smooth scroll; the repeated pages keep the end far
                // away, for example 1500 turns from the start position with 3 banners.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public InfiniteIndicator(Context context) {
        this(context, null);
    }

    public InfiniteIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfiniteIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        // The pager fills the frame and is added first, so the dots added next are drawn over it.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pageIndicator = new PageIndicator(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 8dp above the bottom edge, for example 16px at density 2.
        params.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(pageIndicator, params);
    }

    public Builder builder() {
        // Each call returns a new, empty builder, and the view changes only when start runs.
        return new Builder();
    }

    public class Builder {
        private final List<M_LinkImage> newImages = new ArrayList<>();
        private BannerClickListener newListener;

        public Builder setImages(List<M_LinkImage> images) {
            // The caller's list is copied, so later edits to it do not reach the carousel; null
            // means no banners.
            newImages.clear();
            if (images != null) {
                newImages.addAll(images);
            }
            return this;
        }

        public Builder setOnBannerClickListener(BannerClickListener listener) {
            newListener = listener;
            return this;
        }

        /**
         * Shows the banners from the first one and starts turning them.
         */
        public void start() {
            // Cancels any pending turn first, so a restart never leaves two turns queued.
            stop();
            images.clear();
            images.addAll(newImages);
            clickListener = newListener;
            // A new adapter makes the pager rebuild every page from the new list.
            viewPager.setAdapter(new BannerAdapter());
            pageIndicator.setViewPager(viewPager);
            pageIndicator.setLoopCount(images.size());
            if (images.size() > 1) {
                // count * LOOPS is a multiple of the count, so it shows the first banner; with 3
                // banners that is page 1500 of 3000, with 1500 pages on each side.
                viewPager.setCurrentItem(images.size() * LOOPS, false);
            }
            pageIndicator.notifyDataSetChanged();
            running = true;
            // The first turn comes one interval after start.
            postDelayed(turnPage, INTERVAL_MS);
        }
    }

    private void stop() {
        running = false;
        removeCallbacks(turnPage);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A finger going down cancels the pending turn so the page does not move under it;
            // running stays true.
            removeCallbacks(turnPage);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // On release or cancel, turning resumes a full interval later, but only if it has been
            // started.
            if (running) {
                removeCallbacks(turnPage);
                postDelayed(turnPage, INTERVAL_MS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reposts the turn that detaching removed, but only when turning was started.
        if (running) {
            removeCallbacks(turnPage);
            postDelayed(turnPage, INTERVAL_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Keeps the turn from running while the view is off the window; running is left set for
        // the next attach.
        removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the height is not exact, it becomes width * ASPECT, for example 432 for a width of
        // 1080.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = (int) (MeasureSpec.getSize(widthMeasureSpec) * ASPECT);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // With one banner or none, the real count is used and the pages do not loop; with 3
            // banners there are 3 * 500 * 2 = 3000 pages.
            return images.size() > 1 ? images.size() * LOOPS * 2 : images.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Maps a repeated position back to its banner, for example position 1501 to index 1
            // with 3 banners.
            final int index = position % images.size();
            final M_LinkImage link = images.get(index);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(v -> {
                if (clickListener != null) {
                    // Reports the banner's index in the list, not the pager position.
                    clickListener.onBannerClick(index, link);
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Each new page is a fresh ImageView, so the image is loaded again every time a page
            // is created.
            ImageLoader.loadUrl(imageView, link.getImgUrl());
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The page object is the ImageView itself, which isViewFromObject also relies on by
            // identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
