/*
 * Vertical item showing an icon above a label, inflated into itself from share_enter_item_view.
 * The icon and text come from the siv_icon_src_res and siv_text XML attributes. Every constructor
 * goes through initView, which reads the attributes once at construction; nothing updates them
 * afterward.
 */
package net.fenrezo.android.common.share;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lib.app.base.core.R;

public class ShareEnterItemView extends LinearLayout {
    public ShareEnterItemView(@NonNull Context context) {
        super(context);
        // Passing null attributes means neither value comes from layout XML, so the icon falls
        // back to ic_share_circle.
        initView(context, null);
    }

    private void initView(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.share_enter_item_view, this, true);

        // With null attrs this still returns an array, only without values from XML, so the reads
        // below are valid.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShareEnterItemView);
        Drawable drawable = typedArray.getDrawable(R.styleable.ShareEnterItemView_siv_icon_src_res);
        String text = typedArray.getString(R.styleable.ShareEnterItemView_siv_text);
        // Both values are read before recycle because the array returns to a shared pool and must
        // not be touched afterward.
        typedArray.recycle();

        ImageView imageView = view.findViewById(R.id.iv_enterItem_icon);
        // A missing or unresolved icon attribute yields null, which selects the default
        // ic_share_circle drawable.
        imageView.setImageDrawable(drawable == null ? getResources().getDrawable(R.mipmap.ic_share_circle) : drawable);

        TextView textView = view.findViewById(R.id.iv_enterItem_text);
        // A missing siv_text gives null, leaving the label empty.
        textView.setText(text);

    }

    public ShareEnterItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ShareEnterItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }
}
