/*
 * Builds the add button for the main navigation bar by inflating its icon layout into this frame
 * and setting the square image on the inflated ImageView. Every constructor runs the same setup,
 * and removeAllViews runs first so the frame holds only the inflated layout.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.AppResources.DrawableRes;
import app.api.AppResources.IdRes;
import app.api.AppResources.LayoutIds;

public class MainNavigationAddView extends FrameLayout {
    public MainNavigationAddView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public MainNavigationAddView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public MainNavigationAddView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        removeAllViews();
        // Passing this as root attaches the inflated views directly to the frame.
        LayoutInflater.from(context).inflate(LayoutIds.main_navigation_icon_layout, this);
        ImageView imageView = findViewById(IdRes.iv_navigation_add);
        imageView.setImageResource(DrawableRes.ui_img_main_navigation_square);
    }
}
