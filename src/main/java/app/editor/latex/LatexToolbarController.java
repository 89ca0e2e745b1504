/*
 * Shows a LaTeX input toolbar only while an edit text registered as image-capable has focus, and
 * hides it otherwise. Registration installs this controller as the edit text's focus listener and
 * saves any earlier listener so that it still gets called. Focus changes and keyboard show or hide
 * callbacks both lead to refreshToolBar, which looks up the focused view under the fragment's
 * root. The toolbar's handwriting button launches a handwriting screen, and the host must forward
 * onActivityResult so the returned image and formula are inserted into whichever edit text has
 * focus then; release() unregisters the keyboard listener.
 */
package app.editor.latex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.router.RouterUtils;
import net.fenrezo.android.common.tools.KeyboardUtils;
import net.fenrezo.android.ui.magictext.LatexInputToolBar;
import net.fenrezo.android.ui.magictext.MagicImageEditText;

/**
 * 通用控制类
 * 1 注册支持图片功能的EditTexts
 * 2 注册普通的EditTexts（焦点在其上时隐藏toolBar）
 * 3 onFocus变化 更新toolBar
 */
public class LatexToolbarController implements View.OnClickListener, KeyboardHeightListener.KeyboardCallback, View.OnFocusChangeListener {
    private KeyboardHeightListener keyboardHelper;

    /**
     * The subset of allEditTexts for which focus shows the toolbar; refreshToolBar checks
     * membership here and nowhere else.
     */
    private List<MagicImageEditText> imageEditTexts;

    private List<MagicImageEditText> allEditTexts;

    /**
     * Focus listeners that were set before registration, each paired with its edit text so that
     * onFocusChange can forward to it. unregisterEditText does not remove these entries.
     */
    private List<SavedFocusListener> focusListeners = new ArrayList<>();

    private LatexInputToolBar toolBar;
    private Activity activity;
    private Fragment fragment;

    private boolean keyboardShown;

    //手写
    public static final int REQUEST_HANDWRITE = 110;

    /**
     * The same code is used both to launch handwriting and to recognise its result.
     */
    private final int requestCode = REQUEST_HANDWRITE;

    /**
     * Makes this controller the toolbar's click listener and the keyboard callback, and starts
     * with the toolbar hidden until a focused image edit text shows it.
     */
    public LatexToolbarController(LatexInputToolBar toolBar, Activity activity, Fragment fragment) {
        this.toolBar = toolBar;
        this.activity = activity;
        this.fragment = fragment;
        this.toolBar.setOperationClickListener(this);

        imageEditTexts = new ArrayList<>();
        allEditTexts = new ArrayList<>();

        //注册监听键盘弹出
        keyboardHelper = new KeyboardHeightListener(this.activity);
        keyboardHelper.setCallback(this);
        toolBar.setVisibility(View.GONE);
    }

    /**
     * Returns the focused view under fragment.getView() only if it is a MagicImageEditText;
     * otherwise, or when that root is null, returns null.
     */
    private MagicImageEditText findFocusedEditText() {
        View listRoot = fragment.getView();
        if (listRoot != null) {
            View child = listRoot.findFocus();
            if (child != null && child instanceof MagicImageEditText) {
                return (MagicImageEditText) child;
            }
        }

        return null;
    }

    /**
     * 注册焦点监听，焦点变化时刷新toolBar
     *
     * @param supportImage 是否支持图片
     */
    public void registerEditText(MagicImageEditText editText, boolean supportImage) {
        // Registering the same edit text twice adds it to the lists twice. The check against this
        // keeps the controller from saving itself as an earlier listener, which would make
        // onFocusChange call itself.
        allEditTexts.add(editText);
        if (editText.getOnFocusChangeListener() != null && editText.getOnFocusChangeListener() != this) {
            focusListeners.add(new SavedFocusListener(editText, editText.getOnFocusChangeListener()));
        }
        editText.setOnFocusChangeListener(this);
        if (supportImage) {
            imageEditTexts.add(editText);
        }
    }

    public void unregisterEditText(MagicImageEditText editText) {
        allEditTexts.remove(editText);
        imageEditTexts.remove(editText);
    }

    /**
     * 处理手写按钮和收起键盘按钮的点击
     */
    @Override
    public void onClick(View v) {
        // The handwriting result comes back through onActivityResult with request code 110.
        if (v == toolBar.latexText) {
            RouterUtils.request("handWrite/handWrite")
                    .setRequestCode(requestCode)
                    .start(fragment);
        } else if (v == toolBar.hideKeyboardView) {
            KeyboardUtils.hideKeyboard(activity);
        }
    }

    /**
     * 焦点变化时刷新toolbar
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The toolbar is refreshed from the view tree's current focus, not from v and hasFocus,
        // and this happens before the saved listeners run.
        refreshToolBar();

        // 外部设置有监听事件要执行
        for (SavedFocusListener listener : focusListeners) {
            if (listener.editText == v) {
                listener.listener.onFocusChange(v, hasFocus);
            }
        }
    }

    private void refreshToolBar() {
        //获取当前获取焦点的editText
        MagicImageEditText focusEdit = findFocusedEditText();

        boolean isImageEdit = false;

        // *** 寻找是否是图片编辑的textView
        if (focusEdit != null) {
            isImageEdit = imageEditTexts.contains(focusEdit);
        }

        if (isImageEdit) {
            toolBar.setVisibility(View.VISIBLE);
            // isImageEdit is always true on this branch, so setNeedLatex always gets false and
            // setNeedChooseImage always gets true.
            toolBar.setNeedLatex(false);
            toolBar.setNeedChooseImage(isImageEdit);
        } else {
            toolBar.setVisibility(View.GONE);
        }
    }

    /**
     * Pairs an edit text with the focus listener it had before registration.
     */
    private class SavedFocusListener {
        SavedFocusListener(MagicImageEditText editText, View.OnFocusChangeListener listener) {
            this.editText = editText;
            this.listener = listener;
        }

        MagicImageEditText editText;
        View.OnFocusChangeListener listener;
    }

    /**
     * 注册普通的edittext
     * 获得焦点时隐藏toolBar
     */
    public void registerPlainEditText(MagicImageEditText editText) {
        // Registers without image support, so focus here hides the toolbar while focus events
        // still pass through this controller.
        registerEditText(editText, false);
    }

    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // The result goes to the edit text focused when it arrives, not the one focused when
        // handwriting started; with nothing focused, the result is dropped. data must be non-null
        // for an OK result.
        if (reqCode == requestCode && resultCode == Activity.RESULT_OK) {
            String latexImgUrl = data.getStringExtra("LATEX_IMG");
            String latexFormula = data.getStringExtra("LATEX_FORMULA");

            MagicImageEditText editText = findFocusedEditText();
            if (editText != null) {
                editText.insertLatex(latexImgUrl, latexFormula);
            }
        }
    }

    /**
     * 键盘弹出回调
     * 刷新toolBar显示
     */
    @Override
    public void onKeyboardChanged(boolean isKeyBoardShow, int height) {
        // Keyboard changes reuse the focus-based refresh.
        keyboardShown = isKeyBoardShow;
        refreshToolBar();
    }

    public void release() {
        keyboardHelper.unregisterListener();
    }

}
