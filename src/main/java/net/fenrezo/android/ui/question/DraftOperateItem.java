/*
 * An icon-and-label item that switches between a normal and a selected look when clicked. No flag
 * stores the current state; it is read back from the label's text color. An optional
 * ClickInterceptor sees each click first and can stop the switch. The icons, colors and label come
 * from styled attributes in init.
 */
package net.fenrezo.android.ui.question;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.api.AppResources;

public class DraftOperateItem extends LinearLayout implements View.OnClickListener {

    /**
     * When null, every click switches the state.
     */
    private ClickInterceptor interceptor;
    private ImageView iconView;
    private TextView textView;
    private Drawable normalIcon;
    private Drawable selectIcon;
    private int normalColor;
    private int selectColor;

    public DraftOperateItem(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Each constructor calls this. Calling it again would inflate and add a second copy of the
     * layout.
     */
    public void init(Context context, @Nullable AttributeSet attrs) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(AppResources.LayoutIds.draft_operate_item, this);

        iconView = findViewById(AppResources.IdRes.iv_draftItem_icon);
        textView = findViewById(AppResources.IdRes.tv_draftItem_txt);

        final TypedArray array = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.DraftOperateItem);
        normalIcon = array.getDrawable(AppResources.StyleableRes.DraftOperateItem_doi_normalIcon);
        selectIcon = array.getDrawable(AppResources.StyleableRes.DraftOperateItem_doi_selectIcon);
        // The defaults are white text for normal and blue text for selected when the attributes
        // are absent.
        normalColor = array.getColor(AppResources.StyleableRes.DraftOperateItem_doi_txtNormalColor, 0xFFFFFFFF);
        selectColor = array.getColor(AppResources.StyleableRes.DraftOperateItem_doi_txtSelectColor, 0xFF228AFF);
        String textStr = array.getString(AppResources.StyleableRes.DraftOperateItem_doi_txt);
        array.recycle();

        iconView.setImageDrawable(normalIcon);
        textView.setText(textStr);
        textView.setTextColor(normalColor);

        setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // A click selects when the label currently has the normal color, and deselects otherwise.
        // If both colors are equal, every click counts as a select.
        boolean willSelect = textView.getCurrentTextColor() == normalColor;
        // Returning true from the interceptor consumes the click and leaves the look unchanged.
        if (interceptor != null && interceptor.onIntercept(willSelect)) {
            return;
        }
        updateState(willSelect);
    }

    public void setClickCallBack(ClickInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public DraftOperateItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DraftOperateItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void updateState(boolean select) {
        // Without a selected icon, select requests are dropped and the item stays normal.
        // Deselecting always applies.
        if (select && selectIcon == null) {
            return;
        }
        textView.setTextColor(select ? selectColor : normalColor);
        iconView.setImageDrawable(select ? selectIcon : normalIcon);
    }

    /**
     * The interceptor receives the state the click would move to.
     */
    public interface ClickInterceptor {
        boolean onIntercept(boolean willSelect);
    }
}
