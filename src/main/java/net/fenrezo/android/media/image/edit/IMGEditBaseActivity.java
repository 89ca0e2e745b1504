/*
 * Shared base for image editor screens: it sets the layout, finds the canvas and panels in
 * initData, and routes button clicks and color changes to abstract hooks that subclasses
 * implement. It keeps one text dialog and hides the op panel while that dialog is showing. Canvas
 * callbacks either toggle the op panel or finish the activity, depending on keepOpenOnAction. Mode
 * changes update the doodle button and the sub op panel through updateModeButtons.
 */
package net.fenrezo.android.media.image.edit;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.media.lib.common.R;

import net.fenrezo.android.common.base.XLBaseEventBusActivity;
import net.fenrezo.android.common.tools.BitmapUtils;
import net.fenrezo.android.common.widget.LoadingIndicatorView;
import net.fenrezo.android.media.image.edit.core.EditMode;
import net.fenrezo.android.media.image.edit.core.TextItem;
import net.fenrezo.android.media.image.edit.view.IMGColorGroup;
import net.fenrezo.android.media.image.edit.view.IMGView;

abstract class IMGEditBaseActivity extends XLBaseEventBusActivity implements View.OnClickListener, IMGTextEditDialog.OnTextEditListener, RadioGroup.OnCheckedChangeListener, DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

    /**
     * Assigned in initData and shared with subclasses, which call it for mode, color, undo and
     * bitmap access.
     */
    protected IMGView canvas;
    private ImageButton doodleButton;
    protected IMGColorGroup colorGroup;

    protected FrameLayout textTrashLayout;
    protected FrameLayout deleteTrashLayout;
    protected LoadingIndicatorView loadingView;
    protected TextView dragHintView;
    protected View opPanel;
    private View subOpPanel;
    /**
     * Nothing here reassigns it; it decides whether the canvas callbacks in initData finish the
     * activity or only show and hide opPanel.
     */
    protected boolean keepOpenOnAction = true;

    /**
     * Only the sign matters to setSubOpVisible: NO_VALUE hides the sub panel and DEFAULT_VALUE
     * shows it.
     */
    public static final int NO_VALUE = -1;
    public static final int DEFAULT_VALUE = 0;

    /**
     * Created on first use and reused afterwards, so its listeners are attached only once.
     */
    private IMGTextEditDialog textDialog;


    public abstract void cancelEdit();

    public abstract void saveAndExit();

    public abstract void undo();

    public abstract void setMode(EditMode mode);

    public abstract void setPenColor(int color);

    /**
     * Leaves the edit mode first, then turns the current canvas bitmap 90 degrees clockwise, puts
     * it back and resets the canvas; each press adds another quarter turn.
     */
    void rotateImage() {
        setMode(EditMode.NONE);
        Bitmap bitmap = canvas.getBitmap();
        Bitmap rotated = BitmapUtils.rotateBitmap(bitmap, 90.0F);

        canvas.setImageBitmapAndClear(rotated);
        canvas.reset();
    }

    @Override
    public abstract void onTextEdited(TextItem textItem);

    public void showTextDialog() {
        if (textDialog == null) {
            textDialog = new IMGTextEditDialog(this, this);
            textDialog.setOnShowListener(this);
            textDialog.setOnDismissListener(this);
        }
        textDialog.show();
    }


    /**
     * Only DOODLE and NONE change the buttons; any other mode leaves the doodle button and sub
     * panel as they were.
     */
    public void updateModeButtons() {
        EditMode mode = canvas.getMode();

        switch (mode) {
            case DOODLE:
                doodleButton.setSelected(true);
                setSubOpVisible(DEFAULT_VALUE);
                break;
            case NONE:
                doodleButton.setSelected(false);
                setSubOpVisible(NO_VALUE);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        applyTransition();
    }

    /**
     * Any negative value hides the sub panel; zero or more shows it, for example 0 shows and -1
     * hides.
     */
    public void setSubOpVisible(int position) {
        if (position < 0) {
            subOpPanel.setVisibility(View.GONE);
        } else {
            subOpPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The pen color follows whichever color radio is checked.
        setPenColor(colorGroup.getCheckColor());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Each button maps to one hook, so subclasses decide what doodle, undo, done and cancel
        // do.
        if (id == R.id.btn_doodle) {
            setMode(EditMode.DOODLE);
        } else if (id == R.id.btn_text) {
            showTextDialog();
        } else if (id == R.id.btn_undo) {
            undo();
        } else if (id == R.id.tv_done) {
            saveAndExit();
        } else if (id == R.id.tv_cancel) {
            cancelEdit();
        } else if (id == R.id.btn_rotate) {
            rotateImage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_edit_activity);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // opPanel comes back when the text dialog closes, whether by done or by cancel.
        opPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // opPanel is hidden while the text dialog is on screen.
        opPanel.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        canvas = findViewById(R.id.image_canvas);
        doodleButton = findClickableView(R.id.btn_doodle);
        // These buttons are only registered as clickable; their clicks reach onClick by id.
        for (int id : new int[]{R.id.btn_text, R.id.btn_undo, R.id.btn_rotate, R.id.tv_cancel, R.id.tv_done}) {
            findClickableView(id);
        }


        opPanel = findViewById(R.id.vs_op);
        colorGroup = findViewById(R.id.cg_colors);
        colorGroup.setOnCheckedChangeListener(this);
        subOpPanel = findViewById(R.id.layout_op_sub);

        textTrashLayout = findViewById(R.id.fl_image_text_trash);
        deleteTrashLayout = findViewById(R.id.fl_trash_delete);
        loadingView = findViewById(R.id.loading_image);
        dragHintView = findViewById(R.id.tv_trash_drag);

        // The loading container is stretched to fill both width and height.
        LinearLayout loadingLayout = findViewById(R.id.loadingIndicator_loadingContainer);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        loadingLayout.setLayoutParams(params);

        // Canvas callbacks close the screen or toggle opPanel, depending on keepOpenOnAction.
        canvas.setActionListener(new IMGView.ActionListener() {
            @Override
            public void onCancel() {
                // With keepOpenOnAction true, its default here, cancel and close from the canvas do
                // not finish the activity, and only panel show and hide take effect.
                if (!keepOpenOnAction) {
                    finish();
                }
            }

            @Override
            public void onClose() {
                if (!keepOpenOnAction) {
                    finish();
                }
            }

            @Override
            public void onShowPanels() {
                if (keepOpenOnAction) {
                    opPanel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onHidePanels() {
                if (keepOpenOnAction) {
                    opPanel.setVisibility(View.GONE);
                }
            }
        });
    }

}
