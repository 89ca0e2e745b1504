/*
 * Turns a FloatingActionButton into a speed-dial menu. setup() stores the button, the items and
 * the listener, then builds a full-screen overlay in the button's parent and inflates one row per
 * item into it. Clicking the button calls open() or close(), which fade the rows in or out with
 * staggered alpha animations while the button is hidden or restored. The last row keeps full
 * opacity and sits in the button's corner, so it takes the button's place while the menu is open.
 * isOpen and isAnimating are shared by the click handlers and the animator listeners, so clicks
 * during an animation are ignored.
 */
package net.fenrezo.android.ui.widget.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.ui.R;

public class FloatingMenu {
    private static final String TAG = "c";

    /**
     * Per-row start stagger. With four items the three animated rows start at 20, 40 and 60 ms
     * when opening, so with the 80 ms duration the whole fade ends at 140 ms.
     */
    private static final int ITEM_DELAY_MS = 20;
    private static final int ANIMATION_DURATION_MS = 80;
    private FloatingActionButton fab;
    private static final int OVERLAY_COLOR = Color.parseColor("#e6f5f5f5");
    private LinearLayout overlay;
    /**
     * Flipped at the very start of open() and close(), before any animation runs.
     */
    private boolean isOpen = false;
    private List<FloatingMenuItem> menuItems;
    private Context context;
    private FloatingMenu.OnMenuItemSelectedListener itemSelectedListener;
    /**
     * True from an animator set's start callback to its end callback; while it is true the fab
     * click handler does nothing.
     */
    private boolean isAnimating = false;

    /**
     * The overlay must exist before any rows are added, because addMenuItems() inflates into it
     * and adds to it.
     */
    private void initViews() {
        createOverlay();
        addMenuItems();
    }

    private void createOverlay() {
        // The first call builds and attaches the overlay. Later setup() calls reuse it and only
        // empty it, so it is never added to the parent twice.
        if (overlay == null) {
            overlay = new LinearLayout(context);
            overlay.setLayoutParams(new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            overlay.setOrientation(LinearLayout.VERTICAL);
            overlay.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            overlay.setBackgroundColor(OVERLAY_COLOR);
            overlay.setClipToPadding(false);
            overlay.setClipChildren(false);
            overlay.setWillNotDraw(true);
            // The overlay starts hidden. open() shows it, and close() hides it again when its fade
            // ends.
            overlay.setVisibility(View.GONE);
            // A tap on the overlay outside the rows closes the menu. Each row has its own handler.
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });

            // The fab must be non-null here, because its parent and layout params are read.
            ViewParent fabParent = fab.getParent();
            // The overlay is attached only when the parent is one of these three types. With any
            // other parent only a log line is written, and the rows are built into a detached
            // overlay.
            if (fabParent instanceof FrameLayout || fabParent instanceof RelativeLayout ||
                    fabParent instanceof CoordinatorLayout) {
                ViewGroup parent = (ViewGroup) fabParent;
                parent.addView(overlay);
                // The fab's layout params must be MarginLayoutParams. Its right and bottom margins
                // become the overlay padding, so the bottom-right row lands in the fab's corner.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) fab.getLayoutParams();
                //设置 fl的padding
                overlay.setPadding(0, 0, lp.rightMargin, lp.bottomMargin);
                // Moves the overlay above its siblings in drawing and touch order.
                overlay.bringToFront();

            } else {
                Log.i(TAG, "MenuItemParent requires that the parent must be a FrameLayout or "
                        + "RelativeLayout or CoordinatorLayout");
            }
        } else {
            overlay.removeAllViews();
        }
    }

    /**
     * Reverses hideFab(). A CustomVisibilityFab is told through setFromFabMenuVisible, and any
     * other fab is made VISIBLE directly.
     */
    private void restoreFab() {
        if (fab instanceof CustomVisibilityFab) {
            ((CustomVisibilityFab) fab).setFromFabMenuVisible(true);
        } else {
            fab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rows are added in list order to a bottom-aligned vertical layout. List index 0 is therefore
     * the highest row, and the last item sits beside the fab.
     */
    private void addMenuItems() {
        // When CollectionUtil2 reports the list empty, or no context was taken from the fab, no
        // rows are built, and open() and close() have nothing to fade.
        if (CollectionUtil2.isEmpty(menuItems) || context == null) {
            return;
        }
        Resources res = context.getResources();
        // For example, if normal is 56 px and mini is 40 px, topOffset is 16 and sideOffset is 8.
        // That 8 px becomes the right margin of each mini row.
        int topOffset = res.getDimensionPixelOffset(R.dimen.fab_size_normal) -
                res.getDimensionPixelOffset(R.dimen.fab_size_mini);
        int sideOffset = topOffset / 2;

        // This bottom margin goes on every row except the last. With compat padding the buttons
        // already carry extra padding, so the gap is -12 dp; otherwise it is 24 dp.
        int bottomMargin = ScreenAdapter.dpToPx(fab.getUseCompatPadding() ? -12f : 24f);

        LayoutInflater inflater = LayoutInflater.from(context);
        List<FloatingMenuItem> menuItems = this.menuItems;
        int length = menuItems.size();

        for (int i = 0; i < length; i++) {
            View item = inflater.inflate(R.layout.fab_menu_item, overlay, false);
            TextView menuTitleView = item.findViewById(R.id.tv_fab_title);
            final FloatingActionButton menuFab = item.findViewById(R.id.fab_menu_item);
            final FloatingMenuItem floatingMenuItem = menuItems.get(i);
            menuTitleView.setText(floatingMenuItem.title);
            menuFab.setImageResource(floatingMenuItem.iconResId);
            int tintColor = floatingMenuItem.tintColor;
            // A tintColor of 0 means the row has no colour of its own and copies the fab's
            // background tint.
            ColorStateList tint = tintColor != 0 ? ColorStateList.valueOf(tintColor) : fab.getBackgroundTintList();
            menuFab.setBackgroundTintList(tint);
            menuFab.setUseCompatPadding(fab.getUseCompatPadding());
            // The last row keeps normal size, default alpha and no extra margin, so it shows as
            // soon as the overlay does. Every other row starts transparent and is faded in by
            // open().
            if (i == length - 1) {
                menuFab.setSize(FloatingActionButton.SIZE_NORMAL);
            } else {
                item.setAlpha(0f);
                menuFab.setSize(floatingMenuItem.size);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) item.getLayoutParams();
                params.bottomMargin = bottomMargin;
                //小号 fab 右侧留出间距，与主 fab 居中对齐
                if (floatingMenuItem.size == FloatingActionButton.SIZE_MINI) {
                    ((ViewGroup.MarginLayoutParams) menuFab.getLayoutParams()).rightMargin = sideOffset;
                }
            }

            overlay.addView(item);
            // The handler reads the field on each click, so a listener set or replaced after
            // setup() is used.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener the click only closes the menu.
                    if (itemSelectedListener != null) {
                        itemSelectedListener.onItemSelected(floatingMenuItem.id);
                    }
                    close();
                }
            });
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the fab's layout space in its parent.
     */
    private void hideFab() {
        if (fab instanceof CustomVisibilityFab) {
            ((CustomVisibilityFab) fab).setFromFabMenuVisible(false);
        } else {
            fab.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Also stores the fab's context, which createOverlay() and addMenuItems() need. That is why
     * setup() calls this before initViews().
     */
    private void setupFabClickListener() {
        if (fab != null) {
            context = fab.getContext();

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click during either animation matches neither branch and is dropped.
                    if (isOpen && !isAnimating) {
                        close();
                    } else if (!isOpen && !isAnimating) {
                        open();
                    }
                }
            });
        }
    }

    /**
     * setup() must have run first, because the overlay is used directly. The overlay appears at
     * once, the rows fade in from the bottom up, and the fab is hidden when the set starts.
     */
    public void open() {
        isOpen = true;
        overlay.setVisibility(View.VISIBLE);
        Animator animator;
        List<Animator> animatorList = new ArrayList<>();
        AnimatorSet set = new AnimatorSet();

        // Starts at the second-to-last child, skipping the always-visible last row. The delay is
        // (count-1-i)*20: with 4 children, i=2 starts at 20 ms, i=1 at 40 and i=0 at 60, so the
        // lowest row appears first.
        for (int i = overlay.getChildCount() - 2; i >= 0; i--) {
            animator = ObjectAnimator.ofFloat(overlay.getChildAt(i), "Alpha", new float[]{0, 1});
            animator.setDuration(ANIMATION_DURATION_MS);
            animator.setStartDelay((overlay.getChildCount() - 1 - i) * ITEM_DELAY_MS);
            animator.setInterpolator(new LinearInterpolator());
            animatorList.add(animator);
        }

        set.playTogether(animatorList);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
                hideFab();
            }
        });

        set.start();
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Entry point. It replaces the fab, items and listener, installs the fab click handler, then
     * builds or rebuilds the rows.
     */
    public void setup(FloatingActionButton floatingActionButton, List<FloatingMenuItem> menuItems,
                      FloatingMenu.OnMenuItemSelectedListener onMenuItemSelectedListener) {
        this.fab = floatingActionButton;
        this.menuItems = menuItems;
        this.itemSelectedListener = onMenuItemSelectedListener;
        setupFabClickListener();
        initViews();
    }

    /**
     * Mirrors open(): rows fade out from the top down with delay i*20, which is 0, 20 and 40 ms
     * for three animated rows. isOpen is already false while the fade runs.
     */
    public void close() {
        isOpen = false;
        Animator animator;
        List<Animator> animatorList = new ArrayList<>();
        AnimatorSet set = new AnimatorSet();

        for (int i = 0; i < overlay.getChildCount() - 1; i++) {
            animator = ObjectAnimator.ofFloat(overlay.getChildAt(i), "Alpha", new float[]{1, 0});
            animator.setDuration(ANIMATION_DURATION_MS);
            animator.setStartDelay(i * ITEM_DELAY_MS);
            animatorList.add(animator);
        }

        set.playTogether(animatorList);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The overlay is hidden and the fab restored only after every row has faded, so
                // the last row covers the fab's spot until then.
                overlay.setVisibility(View.GONE);
                restoreFab();
                isAnimating = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }
        });

        set.start();
    }

    public void setOnMenuItemSelectedListener(FloatingMenu.OnMenuItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    public interface OnMenuItemSelectedListener {
        //Called whenever an item from the floating menu is clicked
        void onItemSelected(int itemId);
    }

    /**
     * Plain data for one row: the id passed to the listener, title text, icon resource, optional
     * tint (0 uses the fab's tint) and button size. The size is ignored for the last row, which is
     * always normal.
     */
    public static class FloatingMenuItem {
        public int id;
        public String title;
        public int iconResId;
        public int tintColor;
        /**
         * Defaults to mini. Only the five-argument constructor sets another size.
         */
        public int size = FloatingActionButton.SIZE_MINI;

        /**
         * An icon-only row with an empty title and the fab's tint.
         */
        public FloatingMenuItem(Integer id, int iconResId) {
            this(id, "", iconResId, 0);
        }

        public FloatingMenuItem(int id, String title, int iconResId) {
            this(id, title, iconResId, 0);
        }

        public FloatingMenuItem(int id, String title, int iconResId, int tintColor) {
            this.id = id;
            this.title = title;
            this.iconResId = iconResId;
            this.tintColor = tintColor;
        }

        public FloatingMenuItem(int id, String title, int iconResId, int tintColor, int size) {
            this.id = id;
            this.title = title;
            this.iconResId = iconResId;
            this.tintColor = tintColor;
            this.size = size;
        }
    }
}
