/*
 * A bottom bar with previous, page-counter and next buttons that forwards clicks to a
 * ProgressListener. The instance initializer inflates the layout and wires the clicks before the
 * constructor body runs, so the constructor can apply the button texts from attributes.
 * setPageCounts and setCurrentPage show "current/total", hide the previous button on page 1, and
 * switch the next label to the complete text on the last page. They also draw the page arrow on
 * the side chosen by direction while the page is clickable. setShowText(false) blanks both button
 * labels and stops later calls from changing text.
 */
package net.fenrezo.android.ui.question;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.AppResources;

import net.fenrezo.android.common.tools.ViewUtils;

public class NumberProgressLayout extends RelativeLayout {
    private TextView prevButton;
    private TextView nextButton;
    private TextView pageView;
    private int currentPage;
    private int totalPages;
    /**
     * Default labels. Constructor attributes or setCompleteText can replace them, and the next
     * label is taken from nextText or completeText in setCurrentPage and setNextEnable.
     */
    private String completeText = "完成";
    private String nextText = "下一题";
    private boolean pageClickable = true;
    /**
     * setPageImage and setPageImageDirection both set this. It is only drawn at the next
     * setCurrentPage or setPageClickable call.
     */
    private int pageImageRes = AppResources.AppDrawables.ic_arrow_top_black;
    private Direction direction = Direction.TOP;
    private boolean showText = true;

    public enum Direction {
        TOP, BOTTOM
    }

    {
        // Instance initializers run after super() and before the constructor body, so getContext()
        // is already valid here and the views exist when the constructor reads attributes.
        LayoutInflater.from(getContext()).inflate(AppResources.LayoutIds.view_number_progress_layout, this, true);
        prevButton = findViewById(AppResources.IdRes.tv_prev_number_progress);
        nextButton = findViewById(AppResources.IdRes.tv_next_number_progress);
        pageView = findViewById(AppResources.IdRes.tv_page_number_progress);
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While no listener is set, the button clicks do nothing.
                if (progressListener != null) {
                    progressListener.onPrevClick();
                }
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressListener != null) {
                    progressListener.onNextClick();
                }
            }
        });
        pageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A page click reaches the listener only while pageClickable is true.
                if (progressListener != null && pageClickable) {
                    progressListener.onPageClick();
                }
            }
        });

        ViewUtils.setTransparentCircleBackground(prevButton);
        ViewUtils.setTransparentCircleBackground(pageView);
        ViewUtils.setTransparentCircleBackground(nextButton);
    }

    public TextView getTvPage() {
        return pageView;
    }

    public void setCompleteText(String completeText) {
        this.completeText = completeText;
    }

    public boolean isFirstPage() {
        // Before any page is set, both counts are 0, so isFirstPage is false and isLastPage is
        // true.
        return currentPage == 1;
    }

    public boolean isLastPage() {
        return currentPage == totalPages;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        // Example: with totalPages 10, setCurrentPage(3) shows "3/10", shows the previous button
        // and labels next with nextText. setCurrentPage(10) labels next with completeText.
        pageView.setText(String.format("%d/%d", currentPage, totalPages));
        prevButton.setVisibility(isFirstPage() ? View.GONE : View.VISIBLE);

        if (showText) {
            nextButton.setText(isLastPage() ? completeText : nextText);
        }

        if (pageClickable) {
            switch (direction) {
                case BOTTOM:
                    pageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, pageImageRes);
                    break;
                case TOP:
                default:
                    pageView.setCompoundDrawablesWithIntrinsicBounds(0, pageImageRes, 0, 0);
                    break;
            }
        } else {
            pageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public void setPageCounts(int currentPage, int totalPages) {
        // totalPages is stored first because setCurrentPage uses it for the counter text and for
        // isLastPage.
        this.totalPages = totalPages;
        setCurrentPage(currentPage);
    }

    public void setPreEnable(boolean enable) {
        // This always shows the previous button, even on page 1, undoing the hide done by
        // setCurrentPage. The enable flag only changes color and arrow, and clicks still reach
        // onPrevClick.
        prevButton.setVisibility(View.VISIBLE);
        if (showText) {
            prevButton.setTextColor(Color.parseColor(enable ? "#5a626b" : "#cccccc"));
            prevButton.setCompoundDrawablesWithIntrinsicBounds(enable ? AppResources.AppDrawables.ic_arrow_left : AppResources.AppDrawables.ic_arrow_left_gray, 0, 0, 0);
        }
    }

    public void setNextEnable(boolean enable) {
        nextButton.setVisibility(View.VISIBLE);
        if (showText) {
            // Disabling next also switches its label to the complete text.
            nextButton.setText(enable ? nextText : completeText);
            nextButton.setTextColor(Color.parseColor(enable ? "#5a626b" : "#cccccc"));
            nextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, enable ? AppResources.AppDrawables.ic_arrow_right : AppResources.AppDrawables.ui_ic_arrow_right_gray, 0);
        }
    }

    public void setPageClickable(boolean clickable) {
        this.pageClickable = clickable;
        if (pageView == null) {
            return;
        }
        // A disabled view does not fire its click listener, so this blocks page clicks along with
        // the pageClickable flag.
        pageView.setEnabled(clickable);
        if (clickable) {
            switch (direction) {
                case BOTTOM:
                    pageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, pageImageRes);
                    break;
                case TOP:
                default:
                    pageView.setCompoundDrawablesWithIntrinsicBounds(0, pageImageRes, 0, 0);
                    break;
            }
        } else {
            pageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public void setPageImage(int resId) {
        this.pageImageRes = resId;
    }

    public void setPageImageDirection(int topResId) {
        this.pageImageRes = topResId;
    }

    /**
     * Field initializers run in source order, so this null is written after the initializer block.
     * Nothing assigned before that point would survive it.
     */
    private ProgressListener progressListener = null;

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public interface ProgressListener {
        void onPrevClick();

        void onNextClick();

        void onPageClick();
    }


    public NumberProgressLayout(Context context) {
        this(context, null);
    }

    public NumberProgressLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // prevButton and nextButton already exist here, because the initializer block ran before
        // this body.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.NumberProgressLayout, 0, 0);
        String prev = typedArray.getString(AppResources.StyleableRes.NumberProgressLayout_prevBtnText);
        String next = typedArray.getString(AppResources.StyleableRes.NumberProgressLayout_nextBtnText);
        String completeText = typedArray.getString(AppResources.StyleableRes.NumberProgressLayout_nextBtnCompleteText);
        if (!TextUtils.isEmpty(prev)) {
            prevButton.setText(prev);
        }
        if (!TextUtils.isEmpty(next)) {
            nextText = next;
            nextButton.setText(next);
        }
        if (!TextUtils.isEmpty(completeText)) {
            this.completeText = completeText;
        }

        typedArray.recycle();

    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        // Both buttons are made visible with empty labels. Turning text back on restores the next
        // label at the next setCurrentPage, but the previous label stays empty because only the
        // constructor sets it.
        if (!showText) {
            nextButton.setText("");
            prevButton.setText("");
            prevButton.setVisibility(VISIBLE);
            nextButton.setVisibility(VISIBLE);
        }
    }
}
