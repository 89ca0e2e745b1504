/*
 * Splits emojis into pages of a ViewPager, one grid per page with a page indicator, and types the
 * chosen emoji into an attached EditText. setEmojiList cuts a flat list into pages that each end
 * with a backspace cell, while setEmojiPages takes ready-made pages; both install a fresh adapter
 * and rebind the indicator. The adapter builds one grid per page and keeps each grid's saved state
 * across destroy and recreate. It routes clicks either to a delete key event or to
 * EmojiconHelper.insertEmojicon, and clicks have effect only after setEditText.
 */
package net.fenrezo.android.ui.emojicon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.api.AppResources;

import net.fenrezo.android.common.base.XLBaseSwipeBackActivity;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.ui.emojicon.emoji.Emojicon;
import net.fenrezo.android.ui.emojicon.util.IdGenerator;
import net.fenrezo.android.ui.widget.imageSwitch.PageIndicator;

public class EmojiPageView extends LinearLayout {
    /**
     * Marks the delete cell: setEmojiList adds an Emojicon with this value as the last cell of
     * each page, and the click handler compares an emoji's unicode against it.
     */
    public static final String BACKSPACE_KEY = "BACKSPACE";
    private static final int DEFAULT_ROWS = 3;
    private static final int DEFAULT_COLUMNS = 8;
    private ViewPager viewPager;
    private PageIndicator indicator;
    private EditText editText;
    /**
     * Registered in onAttachedToWindow and removed in onDetachedFromWindow, so the pager holds it
     * only while this view is attached.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {


        }

        @Override
        public void onPageScrollStateChanged(int state) {


        }
    };

    public EmojiPageView(Context context) {
        super(context);
        initView(context);
    }

    public EmojiPageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmojiPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        viewPager.addOnPageChangeListener(pageListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        viewPager.removeOnPageChangeListener(pageListener);
    }

    public void setEmojiList(@NonNull List<Emojicon> emojiconList) {
        setEmojiList(emojiconList, DEFAULT_ROWS, DEFAULT_COLUMNS);
    }

    public void setEmojiList(@NonNull List<Emojicon> emojiconList, int rows, int columns) {
        int totalCount = emojiconList.size();
        // One cell per page is reserved for backspace, so the default 3 by 8 grid holds 23 emojis.
        // rows times columns must be at least 2, or the modulo below divides by zero.
        int countPerPage = rows * columns - 1;
        // Rounds up. 50 emojis give 50 / 23 = 2 with remainder 4, so 3 pages; an empty list gives
        // 0 pages and an empty pager.
        int pageCount = totalCount % countPerPage == 0 ? totalCount / countPerPage : totalCount / countPerPage + 1;
        List<EmojiPage> emojiPages = new ArrayList<>(pageCount);
        //分页
        for (int i = 0; i < pageCount; i++) {
            List<Emojicon> currentEmoji = new ArrayList<>();
            int startIndex = i * countPerPage;
            int endIndex = startIndex + countPerPage;
            if (endIndex > totalCount) {
                endIndex = totalCount;
            }
            currentEmoji.addAll(emojiconList.subList(startIndex, endIndex));
            //补空位
            if (currentEmoji.size() < countPerPage) {
                for (int j = currentEmoji.size(); j < countPerPage; j++) {
                    currentEmoji.add(null);
                }
            }
            //补删除键
            currentEmoji.add(new Emojicon(BACKSPACE_KEY));
            Emojicon[] emojis = new Emojicon[currentEmoji.size()];
            emojiPages.add(new EmojiPage(currentEmoji.toArray(emojis)));
        }
        viewPager.setAdapter(new EmojiPagerAdapter(getContext(), emojiPages, columns));
        indicator.setViewPager(viewPager);
    }

    /**
     * Pages are used as given, with no padding or backspace added. The two-argument adapter leaves
     * columns at 0, so each grid keeps its own column count.
     */
    public void setEmojiPages(@NonNull List<EmojiPage> emojiPages) {
        viewPager.setAdapter(new EmojiPagerAdapter(getContext(), emojiPages));
        indicator.setViewPager(viewPager);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.parseColor("#f7f7f9"));
        // Inflates view_emoji_page as children of this layout, and the pager and indicator are
        // looked up in it. The pager is also added to a hosting swipe-back activity's ignored
        // views.
        LayoutInflater.from(context).inflate(AppResources.LayoutIds.view_emoji_page, this);
        viewPager = findViewById(AppResources.IdRes.vp_emoji_page);
        if (getContext() instanceof XLBaseSwipeBackActivity) {
            ((XLBaseSwipeBackActivity) getContext()).addIgnoredViews(viewPager);
        }
        indicator = findViewById(AppResources.IdRes.view_indicator);
    }

    /**
     * Replaces the target for inserts and deletes, and adds a watcher that renders emojis on every
     * text change. Each call adds another watcher, even for the same EditText.
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
        EmojiconHelper.watchEmojis(editText);
    }

    class EmojiPagerAdapter extends PagerAdapter {
        private int columns;
        @NonNull
        private final List<EmojiPage> pages;
        /**
         * One slot per page, written in destroyItem and read in instantiateItem and saveState.
         */
        @NonNull
        private final EmojiconGridView.SavedState[] savedStates;
        private final Context context;

        public EmojiPagerAdapter(Context context, @NonNull List<EmojiPage> pages) {
            this.context = context;
            this.pages = pages;
            savedStates = new EmojiconGridView.SavedState[pages.size()];
        }

        public EmojiPagerAdapter(Context context, @NonNull List<EmojiPage> pages, int columns) {
            this.context = context;
            this.pages = pages;
            savedStates = new EmojiconGridView.SavedState[pages.size()];
            this.columns = columns;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the grid view itself as the page key, so an identity check
            // is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            EmojiconGridView view = (EmojiconGridView) object;
            // Keeps the grid's state before removal so the page is restored when it is created
            // again.
            savedStates[position] = (EmojiconGridView.SavedState) view.onSaveInstanceState();
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            EmojiPage page = pages.get(position);
            final EmojiconGridView view = new EmojiconGridView(context);
            // generateViewId exists from API 17, so older releases use IdGenerator instead. A
            // unique id is needed because saved state is restored by view id below.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                view.setId(View.generateViewId());
            } else {
                view.setId(IdGenerator.nextId());
            }

            // A transparent selector means pressed cells show no highlight.
            view.setSelector(new ColorDrawable(0));
            container.addView(view);
            // columns is 0 only with the two-argument constructor, which leaves the grid's own
            // column setting alone.
            if (columns != 0) {
                view.setNumColumns(columns);
            }
            view.setPadding(0, ScreenAdapter.dpToPx(12), 0, 0);
            view.setEmojiData(page.getEmojicons(), false);
            if (savedStates[position] != null) {
                // The saved state is keyed under the new view's id, since restoreHierarchyState
                // matches entries by id.
                SparseArray<Parcelable> sp = new SparseArray<>(1);
                sp.put(view.getId(), savedStates[position]);
                view.restoreHierarchyState(sp);
            }

            view.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
                @Override
                public void onEmojiconClicked(Emojicon emojicon) {
                    // Null padding cells and clicks made before setEditText do nothing.
                    if (editText != null && emojicon != null) {
                        if (emojicon.getUnicode().equals(BACKSPACE_KEY)) {
                            // Backspace is sent as a KEYCODE_DEL down and up pair straight to the
                            // EditText, so it deletes as the keyboard's delete key would.
                            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                            KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP
                                    , KeyEvent.KEYCODE_DEL);
                            editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                            editText.onKeyUp(KeyEvent.KEYCODE_DEL, upEvent);
                        } else {
                            EmojiconHelper.insertEmojicon(editText, emojicon);
                        }
                    }
                }
            });
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Keeps the page indicator in step with the pager's page count.
            if (indicator != null) {
                indicator.notifyDataSetChanged();
            }
        }

        @Override
        public Parcelable saveState() {
            Bundle bundle = new Bundle();
            bundle.putParcelableArray("states", savedStates);
            return bundle;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            if (state != null) {
                Bundle bundle = (Bundle) state;
                bundle.setClassLoader(loader);
                Parcelable[] states = bundle.getParcelableArray("states");
                // The saved array is used only when its length matches the current page count;
                // otherwise the pages start without saved state.
                if (states != null && states.length == savedStates.length) {
                    for (int i = 0; i < states.length; i++) {
                        savedStates[i] = (EmojiconGridView.SavedState) states[i];
                    }
                }
            }
            super.restoreState(state, loader);
        }
    }
}
