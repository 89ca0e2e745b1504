/*
 * Builds and shows a Material-styled AlertDialog from a custom layout. Each setter stores its
 * value in a field and returns the builder. Before the first show() nothing else happens;
 * afterwards the setter also pushes the value into the live views through DialogViews. The first
 * show() creates DialogViews, whose constructor creates and shows the dialog, inflates the layout
 * and applies every stored field; later calls only re-show the same dialog. A custom view replaces
 * title, message and content, and a button whose text is empty is hidden.
 */
package net.fenrezo.android.ui.widget.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.fenrezo.android.common.dialog.DialogUtils;
import net.fenrezo.android.ui.R;

public class MaterialDialogBuilder {

    /**
     * Used only for a positive button created in code when the layout has none.
     */
    private static final int BUTTON_PADDING_BOTTOM_DP = 9;
    private final Context context;
    private androidx.appcompat.app.AlertDialog dialog;
    private View customView;
    private CharSequence title;
    private CharSequence message;
    private String negativeText;
    private String positiveText;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    /**
     * Both buttons are assigned when the first show() builds the dialog, so the getters return
     * null before that.
     */
    private Button positiveButton;
    private Button negativeButton;
    private boolean autoCancel;
    private DialogViews views;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * contentViewResId and contentView are kept exclusive: each setter clears the other. A
     * resource id of 0 means none.
     */
    private int contentViewResId;
    private View contentView;

    private int positiveTextColor = DEFAULT_TEXT_COLOR;
    private int negativeTextColor = DEFAULT_TEXT_COLOR;

    /**
     * Legal despite being declared after its uses above, because it is a compile-time constant.
     */
    private static final int DEFAULT_TEXT_COLOR = 0xff4285f4;
    private boolean shown = false;
    /**
     * -1 marks that no background resource was set.
     */
    private int backgroundResId = -1;
    private Drawable background;


    public MaterialDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * On Lollipop and later, both buttons get a transparent background.
     */
    private static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public MaterialDialogBuilder setMessage(int resId) {
        return setMessage(context.getResources().getString(resId));
    }

    /**
     * DialogViews' constructor shows the dialog itself, so only later calls need dialog.show().
     */
    public void show() {
        // 首次调用时创建对话框，之后直接显示
        if (!shown) {
            this.views = new DialogViews();
        } else {
            dialog.show();
        }
        shown = true;
    }

    /**
     * Before show() the view is stored and takes precedence over title, message and content at
     * build time. After show() it replaces the children of the contentView container.
     */
    public MaterialDialogBuilder setCustomView(View customView) {
        this.customView = customView;
        if (views != null) {
            views.setCustomView(customView);
        }
        return this;
    }

    public Button getPositiveButton() {
        return positiveButton;
    }

    /**
     * Sets the list's height to the sum of its rows plus the dividers between them, so the whole
     * list is laid out at once.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // measure(0, 0) passes two UNSPECIFIED specs, so each row reports its natural height. For
        // example, three 48 px rows and a 2 px divider give 144 + 2*2 = 148 px.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * After show() this inflates into the content root.
     */
    public MaterialDialogBuilder setCustomViewResId(int resId) {
        contentViewResId = resId;
        contentView = null;
        if (views != null) {
            views.setCustomViewResId(contentViewResId);
        }
        return this;
    }

    public MaterialDialogBuilder setTitle(int resId) {
        return setTitle(context.getResources().getString(resId));
    }

    public MaterialDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        if (views != null) {
            views.setTitle(title);
        }
        return this;
    }

    /**
     * After show() this replaces the view inside message_content_view.
     */
    public MaterialDialogBuilder setContentView(View contentView) {
        this.contentView = contentView;
        contentViewResId = 0;
        if (views != null) {
            views.setContentView(contentView);
        }
        return this;
    }

    public Button getNegativeButton() {
        return negativeButton;
    }

    /**
     * Uses DEFAULT_TEXT_COLOR for the text.
     */
    public MaterialDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        return setPositiveButton(text, DEFAULT_TEXT_COLOR, listener);
    }

    public MaterialDialogBuilder setPositiveButton(int textId, View.OnClickListener listener) {
        return setPositiveButton(context.getResources().getString(textId), listener);
    }

    public MaterialDialogBuilder setPositiveButton(int textId, int color, View.OnClickListener listener) {
        return setPositiveButton(context.getResources().getString(textId), color, listener);
    }

    public MaterialDialogBuilder setBackground(Drawable background) {
        this.background = background;
        if (views != null) {
            views.setBackground(background);
        }
        return this;
    }

    /**
     * All positive-button overloads end here. The stored values are applied at the first show(),
     * or immediately afterwards.
     */
    public MaterialDialogBuilder setPositiveButton(String text, int color, View.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        this.positiveTextColor = color;
        if (views != null) {
            views.configurePositiveButton(text, color, listener);
        }

        return this;
    }

    public MaterialDialogBuilder setBackgroundResource(int resId) {
        backgroundResId = resId;
        if (views != null) {
            views.setBackgroundResource(backgroundResId);
        }
        return this;
    }

    /**
     * dialog is null until the first show().
     */
    public void dismiss() {
        DialogUtils.dismissQuietly(dialog);
    }

    /**
     * Rounds to the nearest pixel. At density 2.75, 9 dp gives 24.75 + 0.5 = 25.25, which becomes
     * 25 px.
     */
    private int dpToPx(float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public MaterialDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        if (views != null) {
            views.setMessage(message);
        }
        return this;
    }

    public MaterialDialogBuilder setNegativeButton(int resId, View.OnClickListener listener) {
        return setNegativeButton(context.getResources().getString(resId), DEFAULT_TEXT_COLOR, listener);
    }

    public MaterialDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        return setNegativeButton(text, DEFAULT_TEXT_COLOR, listener);
    }

    public MaterialDialogBuilder setNegativeButton(int textId, int color, View.OnClickListener listener) {
        return setNegativeButton(context.getResources().getString(textId), color, listener);
    }

    public MaterialDialogBuilder setNegativeButton(String text, int color, View.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        this.negativeTextColor = color;
        if (views != null) {
            views.configureNegativeButton(text, color, listener);
        }
        return this;
    }

    /**
     * Defaults to false, the boolean field default, when never called.
     */
    public MaterialDialogBuilder setCanceledOnTouchOutside(boolean autoCancel) {
        this.autoCancel = autoCancel;
        if (views != null) {
            views.setCanceledOnTouchOutside(autoCancel);
        }
        return this;
    }

    /**
     * Only stored. It reaches the dialog when the first show() builds it.
     */
    public MaterialDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * Holds lookups into the dialog window and is created once per builder, by the first show().
     * Its constructor also fills the outer dialog, positiveButton and negativeButton fields.
     */
    private class DialogViews {
        private final TextView titleView;
        private final TextView messageView;
        private final Window window;
        private final LinearLayout buttonLayout;
        private final ViewGroup contentRoot;

        public void setTitle(CharSequence title) {
            this.titleView.setText(title);
        }

        public void setMessage(int resId) {
            if (messageView != null) {
                messageView.setText(resId);
            }

        }

        public void setTitle(int resId) {
            this.titleView.setText(resId);
        }

        /**
         * The dialog is shown first, and then its window receives the inflated layout, so every
         * window lookup below finds views of custom_material_dialog.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        private DialogViews() {
            // Instantiate a Dialog itself.
            MaterialDialogBuilder.this.dialog = DialogUtils.createDialog(context);
            MaterialDialogBuilder.this.dialog.show();
            // Clearing these flags lets the window take focus and work with the input method,
            // which edit fields in custom or content views need.
            MaterialDialogBuilder.this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            MaterialDialogBuilder.this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
            window = MaterialDialogBuilder.this.dialog.getWindow();

            LayoutInflater li = LayoutInflater.from(context);
            View layout = li.inflate(
                    R.layout.custom_material_dialog, null);
            layout.setFocusable(true);
            layout.setFocusableInTouchMode(true);
            window.setBackgroundDrawableResource(
                    R.drawable.material_dialog_window);
            window.setContentView(layout);
            titleView = window.findViewById(R.id.title);
            messageView = window.findViewById(R.id.message);

            buttonLayout = window.findViewById(R.id.buttonLayout);
            positiveButton = buttonLayout.findViewById(R.id.btn_p);
            negativeButton = buttonLayout.findViewById(R.id.btn_n);
            contentRoot = window.findViewById(R.id.message_content_root);
            // A custom view takes precedence. Title, message and content are then skipped, even
            // when they were set.
            if (customView != null) {
                LinearLayout dialogContent = window.findViewById(R.id.contentView);
                dialogContent.removeAllViews();
                dialogContent.addView(customView);
            } else {
                if (title != null) {
                    setTitle(title);
                } else {
                    // With no title the title view is hidden. A null message leaves the message
                    // view as inflated.
                    titleView.setVisibility(View.GONE);
                }
                if (message != null) {
                    setMessage(message);
                }
                // contentView wins over contentViewResId, though the setters already keep the two
                // exclusive.
                if (contentView != null) {
                    setContentView(contentView);
                } else if (contentViewResId != 0) {
                    setCustomViewResId(contentViewResId);
                }
            }
            // Empty or null text hides a button, and when both texts are empty the whole button
            // row rl_btns is hidden.
            if (!TextUtils.isEmpty(positiveText)) {
                configurePositiveButton(positiveText, positiveTextColor, positiveListener);
            } else {
                positiveButton.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(negativeText)) {
                configureNegativeButton(negativeText, negativeTextColor, negativeListener);
            } else {
                negativeButton.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(negativeText) && TextUtils.isEmpty(positiveText)) {
                window.findViewById(R.id.rl_btns).setVisibility(View.GONE);
            }
            // The resource is applied first and the drawable second, so a drawable from
            // setBackground wins when both are set.
            if (backgroundResId != -1) {
                ((RelativeLayout) window.findViewById(R.id.material_background)).setBackgroundResource(backgroundResId);
            }
            if (background != null) {
                ((RelativeLayout) window.findViewById(R.id.material_background)).setBackground(background);
            }
            dialog.setCanceledOnTouchOutside(autoCancel);
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
        }

        public void setMessage(CharSequence message) {
            if (messageView != null) {
                messageView.setText(message);
            }
        }

        public void configurePositiveButton(String positiveText, int color, View.OnClickListener listener) {
            // If the layout has no btn_p, a button is built in code with 12/0/32/9 dp padding and
            // appended to buttonLayout. It is stored in the outer field, so later calls reuse it.
            if (positiveButton == null) {
                positiveButton = new Button(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                positiveButton.setLayoutParams(lp);
                positiveButton.setGravity(Gravity.CENTER);
                positiveButton.setTextSize(14);
                positiveButton.setBackgroundResource(R.drawable.material_card);
                positiveButton.setPadding(dpToPx(12), 0, dpToPx(32), dpToPx(BUTTON_PADDING_BOTTOM_DP));
                buttonLayout.addView(positiveButton);
            }
            positiveButton.setTextColor(color);
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(listener);
            positiveButton.setVisibility(View.VISIBLE);
            // On Lollipop and later the transparent background replaces material_card or the
            // layout's own background.
            if (isLollipop()) {
                positiveButton.setBackgroundResource(android.R.color.transparent);
            }

        }

        public void configureNegativeButton(String negativeText,
                                            View.OnClickListener listener) {
            // Black text with alpha 222.
            configureNegativeButton(negativeText, Color.argb(222, 0, 0, 0), listener);
        }

        public void configureNegativeButton(String negativeText, int color, View.OnClickListener clickListener) {
            // Does nothing when the layout has no btn_n. Unlike the positive button, none is
            // created.
            if (negativeButton != null) {
                negativeButton.setText(negativeText);
                negativeButton.setTextColor(color);
                negativeButton.setOnClickListener(clickListener);
                negativeButton.setVisibility(View.VISIBLE);
                if (isLollipop()) {
                    negativeButton.setBackgroundResource(android.R.color.transparent);
                }
            }
        }

        public void setContentView(View contentView) {
            contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.MarginLayoutParams.FILL_PARENT, ViewGroup.MarginLayoutParams.FILL_PARENT));
            // A ListView is first sized to all of its rows.
            if (contentView instanceof ListView) {
                setListViewHeightBasedOnChildren(((ListView) contentView));
            }
            LinearLayout content = window.findViewById(R.id.message_content_view);
            if (content != null) {
                content.removeAllViews();
                content.addView(contentView);
            }
            // After removeAllViews the container holds only contentView, so focus is requested
            // only when that view itself is an AutoCompleteTextView. A missing container gives len
            // 0.
            for (int i = 0, len = content != null ? content.getChildCount() : 0; i < len; i++) {
                if (content.getChildAt(i) instanceof AutoCompleteTextView) {
                    AutoCompleteTextView editText = (AutoCompleteTextView) content.getChildAt(i);
                    editText.setFocusable(true);
                    editText.requestFocus();
                    editText.setFocusableInTouchMode(true);
                }
            }
        }

        public void setCustomView(View view) {
            LinearLayout contentView = window.findViewById(R.id.contentView);
            contentView.removeAllViews();
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.MarginLayoutParams.FILL_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT));
            // On any focus change of the custom view, gained or lost, the window is set to always
            // show the soft keyboard and the keyboard is toggled with SHOW_FORCED.
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                            InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            });
            contentView.addView(view);
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                // Only direct children are searched. AutoCompleteTextView extends EditText, so
                // such children are handled in both loops, and their focus requests come last.
                for (int i = 0, len = vg.getChildCount(); i < len; i++) {
                    if (vg.getChildAt(i) instanceof EditText) {
                        EditText editText = (EditText) vg.getChildAt(i);
                        editText.setFocusable(true);
                        editText.requestFocus();
                        editText.setFocusableInTouchMode(true);
                    }
                }
                for (int i = 0, len = vg.getChildCount(); i < len; i++) {
                    if (vg.getChildAt(i) instanceof AutoCompleteTextView) {
                        AutoCompleteTextView editText = (AutoCompleteTextView) vg.getChildAt(i);
                        editText.setFocusable(true);
                        editText.requestFocus();
                        editText.setFocusableInTouchMode(true);
                    }
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void setBackground(Drawable background) {
            ((RelativeLayout) window.findViewById(R.id.material_background)).setBackground(background);
        }

        public void setBackgroundResource(int backgroundResource) {
            ((RelativeLayout) window.findViewById(R.id.material_background)).setBackgroundResource(backgroundResource);
        }

        public void setCanceledOnTouchOutside(boolean autoCancel) {
            dialog.setCanceledOnTouchOutside(autoCancel);
        }

        /**
         * Inflates into message_content_root after clearing it. This is a different container from
         * message_content_view, which setContentView uses.
         */
        public void setCustomViewResId(int contentViewResId) {
            contentRoot.removeAllViews();
            LayoutInflater.from(contentRoot.getContext()).inflate(contentViewResId, contentRoot);
        }
    }
}
