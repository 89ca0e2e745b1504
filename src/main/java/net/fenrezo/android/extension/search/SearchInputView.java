/*
 * A search bar that switches between an idle state, where a tap on the entry overlay opens search,
 * and an active state with a focused text field and a cancel button. active and deactivate play a
 * SearchAnimator that slides the cancel button in or out through its right margin and fades the
 * cancel button, the search icon and the container's content view. When the animation ends, it
 * either hides the icon or clears the text and hides the container. Every text change and keyboard
 * search action is forwarded to the container, which decides what to do with the query.
 */
package net.fenrezo.android.extension.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.kit.android.extension.R;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.tools.AnimUtil;
import net.fenrezo.android.common.tools.KeyboardUtil;
import net.fenrezo.android.common.tools.ViewUtils;

/**
 * 搜索框
 */
public class SearchInputView extends RelativeLayout implements SearchInput, TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * The container's own view, faded together with the bar; when the container returns none, no
     * content fade is animated.
     */
    @Nullable
    private View contentView;

    @Nullable
    private SearchContainer container;

    private EditText searchText;
    private View searchIcon;
    private View cancelButton;

    // 点击入口，触发搜索
    private View entryAssist;

    /**
     * Each runnable plays the shared animator in one direction and is always run through
     * runWithAnimator, which creates or resets the animator first.
     */
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (animator != null) {
                animator.play(true);
            }
        }
    };
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (animator != null) {
                animator.play(false);
            }
        }
    };

    private static final int ANIM_DURATION = 250;
    /**
     * 250 ms normally and 0 when animation is disabled; play reads it at the start of each
     * animation, so a change applies to the next animation.
     */
    private int animDuration = ANIM_DURATION;

    /**
     * Created lazily on the first activation or deactivation, once the cancel button has a
     * measured width.
     */
    private SearchAnimator animator;

    public SearchInputView(Context context) {
        this(context, null);
    }

    public SearchInputView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.ext_search_input_view, this);

        searchText = findViewById(R.id.et_search_text);
        searchText.addTextChangedListener(this);
        // Editor actions are handled so that the keyboard's search key submits the query.
        searchText.setOnEditorActionListener(this);

        searchIcon = findViewById(R.id.iv_search);

        cancelButton = findViewById(R.id.bt_search_cancel);
        cancelButton.setOnClickListener(this);

        entryAssist = findViewById(R.id.view_entry_assist);
        entryAssist.setOnClickListener(this);

        ViewUtils.setTransparentCircleBackground(cancelButton);

        setOnClickListener(this);
    }

    public void setAnimEnabled(boolean animEnabled) {
        if (animEnabled) {
            animDuration = ANIM_DURATION;
        } else {
            animDuration = 0;
        }
    }

    @Override
    public void setSearchContent(@NonNull SearchContainer container) {
        this.container = container;

        this.contentView = container.getContentView();
        if (this.contentView != null) {
            // The content starts fully transparent and becomes visible only through the fade in
            // the show animation.
            this.contentView.setAlpha(0);
        }
    }

    @Override
    public void active() {
        // Hidden while search is active, so taps no longer reach the entry overlay's
        // container.show call.
        entryAssist.setVisibility(View.GONE);

        animate(showRunnable);
        // Focus and keyboard are requested at once, without waiting for the animation to finish.
        focusText();
    }

    private void runWithAnimator(@NonNull Runnable runnable) {
        if (animator == null) {
            animator = new SearchAnimator(cancelButton);
        } else {
            // Cancelling drops the running set's end listener, so a reversed animation does not
            // also fire the old hideIcon or onHidden; the new animation starts from the values the
            // cancelled one had reached.
            animator.cancel();
        }

        runnable.run();
    }

    private void focusText() {
        searchText.setFocusable(true);
        searchText.setFocusableInTouchMode(true);
        searchText.requestFocus();

        KeyboardUtil.showKeyboard(searchText);
    }

    @Override
    public void deactivate() {
        // The icon becomes visible at once, at whatever alpha it has, and fades back to full
        // during the hide animation; in the show direction it is set GONE only after its fade
        // finishes.
        searchIcon.setVisibility(View.VISIBLE);

        animate(hideRunnable);
        unfocusText();
    }

    private void hideIcon() {
        searchIcon.setVisibility(View.GONE);
    }

    private void onHidden() {
        // Clearing the text sends an empty query through afterTextChanged, so the listener sees
        // the search cleared when the bar closes.
        clear();

        entryAssist.setVisibility(View.VISIBLE);

        if (container != null) {
            container.hide();
        }
    }

    private void unfocusText() {
        searchText.setFocusable(false);
        searchText.setFocusableInTouchMode(false);

        KeyboardUtil.hideKeyboard(searchText);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    // 取消按钮未测量时，等布局完成后再创建动画
    private void animate(@NonNull Runnable runnable) {
        // Only the first creation waits for layout; once an animator exists, its fixed margins are
        // reused even if the cancel button later changes size.
        if (animator == null && this.cancelButton.getMeasuredWidth() == 0) {
            cancelButton.post(new Runnable() {
                @Override
                public void run() {
                    runWithAnimator(runnable);
                }
            });
        } else {
            runWithAnimator(runnable);
        }
    }


    private class SearchAnimator {

        private final View target;
        private final AnimUtil.ViewWrapper wrapper;

        private final float hiddenTargetAlpha;
        private final float shownTargetAlpha;
        private float targetAlpha;

        private final float hiddenContentAlpha;
        private final float shownContentAlpha;
        private float contentAlpha;

        private final float hiddenIconAlpha;
        private final float shownIconAlpha;
        private float iconAlpha;

        private final int hiddenMarginRight;
        private final int shownMarginRight;
        private int marginRight;

        private AnimatorSet animatorSet;

        private SearchAnimator(View target) {
            this.target = target;
            this.wrapper = new AnimUtil.ViewWrapper(target);

            // The button is pushed off the right edge by its own width, so for a 120 px button the
            // margin animates between -120 and 0.
            this.hiddenMarginRight = -this.target.getMeasuredWidth();
            this.shownMarginRight = 0;
            // The current values start at the hidden state and are updated by the animators, so a
            // reversed animation continues from where the cancelled one stopped, for example from
            // margin -60 back to -120 rather than jumping.
            this.marginRight = hiddenMarginRight;
            this.wrapper.setMarginRight(this.hiddenMarginRight);

            this.hiddenTargetAlpha = 0f;
            this.shownTargetAlpha = 1f;
            this.targetAlpha = hiddenTargetAlpha;

            this.hiddenContentAlpha = 0f;
            this.shownContentAlpha = 1f;
            this.contentAlpha = hiddenContentAlpha;

            // The search icon runs opposite to the others: opaque when hidden and transparent when
            // shown.
            this.hiddenIconAlpha = 1f;
            this.shownIconAlpha = 0f;
            this.iconAlpha = hiddenIconAlpha;
        }

        void cancel() {
            if (animatorSet != null) {
                // Listeners are removed before cancel so that the end event raised by cancelling
                // does not run the end callback.
                animatorSet.removeAllListeners();
                animatorSet.cancel();
                animatorSet = null;
            }
        }

        /**
         * @param show true 显示，false 隐藏
         */
        void play(final boolean show) {
            final int toMarginRight;
            final float toTargetAlpha;
            final float toContentAlpha;
            final float toIconAlpha;

            if (show) {
                toMarginRight = shownMarginRight;
                toTargetAlpha = shownTargetAlpha;
                toContentAlpha = shownContentAlpha;
                toIconAlpha = shownIconAlpha;
            } else {
                toMarginRight = hiddenMarginRight;
                toTargetAlpha = hiddenTargetAlpha;
                toContentAlpha = hiddenContentAlpha;
                toIconAlpha = hiddenIconAlpha;
            }

            int duration = animDuration;

            // Capacity 3 covers the three fixed animators; the content fade is added as a fourth
            // when a content view exists.
            List<Animator> animators = new ArrayList<>(3);

            final ObjectAnimator marginAnimator = ObjectAnimator.ofInt(wrapper, "marginRight", marginRight, toMarginRight);
            marginAnimator.setDuration(duration);
            marginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    marginRight = (int) animation.getAnimatedValue();
                }
            });
            animators.add(marginAnimator);

            final ObjectAnimator cancelAnimator = AnimUtil.animateAlpha(target, duration, targetAlpha, toTargetAlpha);
            cancelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    targetAlpha = (float) animation.getAnimatedValue();
                }
            });
            animators.add(cancelAnimator);

            final ObjectAnimator iconAnimator = AnimUtil.animateAlpha(searchIcon, duration, iconAlpha, toIconAlpha);
            iconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    iconAlpha = (float) animation.getAnimatedValue();
                }
            });
            animators.add(iconAnimator);

            // Skipped when the container has no content view, as with the inline container in the
            // search dialog.
            if (contentView != null) {
                final ObjectAnimator contentAnimator = AnimUtil.animateAlpha(contentView, duration, contentAlpha, toContentAlpha);
                contentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        contentAlpha = (float) animation.getAnimatedValue();
                    }
                });
                animators.add(contentAnimator);
            }

            animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Runs only when the set finishes on its own, because cancel removes this
                    // listener first.
                    if (show) {
                        hideIcon();
                    } else {
                        onHidden();
                    }
                }
            });

            animatorSet.start();
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit, including the clear when the bar hides, is forwarded as an unsubmitted
        // query.
        dispatchText(s, false);
    }

    private void dispatchText(@Nullable Editable text, boolean submitted) {
        if (container != null) {
            container.dispatchText(text, submitted);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.bt_search_cancel) {
            if (container != null) {
                // Cancel goes through the container, which decides whether and how the bar
                // animates out.
                container.dismiss();
            }
        } else if (id == R.id.view_entry_assist) {
            if (container != null) {
                container.show();
            }
        }
    }

    @Override
    public void clear() {
        searchText.setText("");
    }

    public EditText getEtSearchText() {
        return searchText;
    }

    public View getViewSearchCancel() {
        return cancelButton;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            submitText();
        }

        // Returning false leaves the action to default handling after the query has been
        // submitted.
        return false;
    }

    private void submitText() {
        // Sends the current text with submitted true, which BaseSearchListener runs as an
        // immediate search instead of a delayed one.
        dispatchText(searchText.getText(), true);
        KeyboardUtil.hideKeyboard(searchText);
    }

}
