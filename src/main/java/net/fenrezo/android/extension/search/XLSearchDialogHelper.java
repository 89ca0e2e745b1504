/*
 * Runs the search input and result overlay inside a full-width dialog instead of the page layout.
 * The helper exposes the SearchContainer calls and passes them to the dialog and its content view.
 * The dialog wires its input to a separate inline container, so the cancel button closes the
 * dialog and the input's hide animation hides the content view. Showing the dialog activates the
 * input and opens the keyboard after a delay; closing it cancels that delay and deactivates the
 * input before the window closes.
 */
package net.fenrezo.android.extension.search;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.kit.android.extension.R;

import net.fenrezo.android.common.tools.XLDialog;
import net.fenrezo.android.common.tools.KeyboardUtil;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.core.concurrent.XLExecutor;

public class XLSearchDialogHelper implements SearchContainer {

    @NonNull
    private XLSearchDialog dialog;

    public XLSearchDialogHelper(@NonNull Context context) {
        dialog = createDialog(context);
    }

    @NonNull
    protected XLSearchDialog createDialog(@NonNull Context context) {
        return new XLSearchDialog(context);
    }

    @Override
    public void hide() {
        // hide and dismiss behave the same here: both close the dialog and call the onDismissed
        // hook.
        dialog.dismiss();
        onDismissed();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
        onDismissed();
    }

    @Override
    public void show() {
        dialog.show();
    }

    @Override
    public void dispatchText(@Nullable Editable text, boolean submitted) {
        dialog.contentView.dispatchText(text, submitted);
    }

    public void setSearchListener(SearchListener listener) {
        dialog.contentView.setSearchListener(listener);
    }

    protected void onDismissed() {

    }

    @Override
    @Nullable
    public View getContentView() {
        return null;
    }

    public static class XLSearchDialog extends XLDialog {

        private SearchInputView inputView;
        private SearchContentView contentView;

        private Runnable focusRunnable = new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(inputView.getEtSearchText());
            }
        };

        public XLSearchDialog(@NonNull Context context) {
            this(context, R.style.XLSearchDialog);
        }

        public XLSearchDialog(@NonNull Context context, int theme) {
            super(context, theme);
            initViews();
        }

        private void initViews() {
            setContentView(R.layout.ext_search_dialog);

            inputView = findViewById(R.id.ext_search_entry_input);
            // A duration of 0 switches the bar's states without visible animation, while the end
            // callbacks still run.
            inputView.setAnimEnabled(false);
            inputView.getViewSearchCancel().setBackgroundDrawable(null);

            contentView = findViewById(R.id.search_content_view);
            // Uses setSearchInput rather than attachInput, so the input's container is the inline
            // one below and not the content view.
            contentView.setSearchInput(inputView);
            // Removes the content view's own click handler, so a tap on the result area no longer
            // dismisses the search.
            contentView.setOnClickListener(null);

            inputView.setSearchContent(new SearchContainer() {
                @Override
                public void show() {
                    XLSearchDialog.this.show();
                }

                @Override
                public void hide() {
                    contentView.hide();
                }

                @Override
                public void dismiss() {
                    XLSearchDialog.this.dismiss();
                }

                @Override
                public void dispatchText(@Nullable Editable text, boolean submitted) {
                    contentView.dispatchText(text, submitted);
                }

                @Override
                @Nullable
                public View getContentView() {
                    // Returning null means the input sets no alpha on the result area, so the area
                    // is never faded out.
                    return null;
                }
            });

            resizeWindow();
        }

        private void resizeWindow() {
            if (getWindow() == null) {
                return;
            }

            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = ScreenAdapter.getDisplayWidth();
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(params);
        }

        @Override
        public void dismiss() {
            XLExecutor.removeCallbacks(focusRunnable);

            KeyboardUtil.hideKeyboard(inputView);
            // Deactivates the input first; its end callback clears the text and hides the content
            // view, and only then is the window dismissed.
            contentView.dismiss();
            super.dismiss();
        }

        @Override
        public void show() {
            super.show();
            contentView.show();

            // The keyboard is shown 500 ms later; dismiss removes this callback, so it cannot fire
            // after the dialog has closed.
            XLExecutor.postDelayed(focusRunnable, 500);
        }
    }

}
