/*
 * Starts each of the library's tool screens through its static start method from a plain or main
 * activity. open() turns the recorded intent into a running activity, and the test acts on it and
 * checks the result code, the result intent or the clipboard text read by clip(). The view tests
 * build a widget directly, lay it out or attach it to an activity, then draw it onto a bitmap
 * Canvas and read ShadowCanvas's history of arcs, circles and text. The draft test shares state
 * through the DoodleCache singleton and resets it at its end.
 */
package net.fenrezo.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

import app.ui.base.LabeledItem;
import net.fenrezo.android.common.share.ShareHelper;
import net.fenrezo.android.common.tools.MenuPopup;
import net.fenrezo.android.common.share.text.ShareTextFactory;
import net.fenrezo.android.common.share.text.XLTextCopyShareActivity;
import net.fenrezo.android.extension.barscanner.activity.BarScanActivity;
import net.fenrezo.android.extension.barscanner.activity.WebViewPromptActivity;
import net.fenrezo.android.media.image.edit.view.IMGView;
import net.fenrezo.android.ui.dialog.DialogActivity;
import net.fenrezo.android.ui.question.DoodleCache;
import net.fenrezo.android.ui.question.QuestionDraftActivity;
import net.fenrezo.android.ui.question.QuestionStates;
import net.fenrezo.android.ui.question.view.SelectOptionView;
import net.fenrezo.android.ui.widget.TranslateImageView;
import net.fenrezo.android.ui.widget.chart.BaseScrollableChartView;
import net.fenrezo.android.ui.widget.chart.HorizontalDoublePillarChart;
import net.fenrezo.android.ui.widget.chart.ScrollableBarChartView;
import net.fenrezo.android.ui.widget.chart.XLPieChartView;
import net.fenrezo.android.ui.widget.chart.model.DoublePillarChartModel;
import net.fenrezo.android.ui.widget.custom.FloatingMenu;
import net.fenrezo.android.ui.widget.tab.AlphaTabView;
import net.fenrezo.xbzc.AppLauncher;

/** The library's tool screens and views, each from the start its callers use: copy-share, scanner, draft, dialog, charts, option row, image, menus, tab. */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts the local test server once for the whole class.
        AppLauncher.startServer();
    }

    @Test
    public void copyPutsTheRenderedTextOnTheClipboard() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The bracketed placeholder in the second text is expected to be filled with the
        // PLATFORM_WEIXIN_CIRCLE name from ShareHelper.
        XLTextCopyShareActivity.startWithType(host, "<b>分享</b>", "来自[xlFromSource]的分享", null, null, null, null, null, null,
                ShareTextFactory.FACTORY_SOURCE_ID);
        Activity share = open(host);
        share.findViewById(R.id.tv_title_share).performClick();
        // The clipboard gets the rendered second text, not the HTML first text.
        assertEquals("来自" + ShareHelper.PLATFORM_WEIXIN_CIRCLE + "的分享", clip());
    }

    @Test
    public void scanReturnsAnAddressThatThePromptShowsAndCopies() throws Exception {
        AppLauncher.signOut();
        // Signed out, the launch is cast to a FragmentActivity whose first fragment serves as the
        // scanner's starter.
        FragmentActivity main = (FragmentActivity) AppLauncher.launch();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 7; although a fragment starts the scanner, the for-result start is recorded
        // on the host activity's shadow.
        BarScanActivity.start(main.getSupportFragmentManager().getFragments().get(0), 7);
        IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        BarScanActivity scan = Robolectric.buildActivity(BarScanActivity.class, asked.intent).setup().get();
        // Text that is not an address leaves the scanner open, while the address finishes it with
        // RESULT_OK and the text as EXTRA_RESULT.
        scan.onScanQRCodeSuccess("扫到的不是地址");
        assertFalse(scan.isFinishing());
        String url = "https://www.example.com/class?id=12";
        scan.onScanQRCodeSuccess(url);
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals(url, shadowOf(scan).getResultIntent().getStringExtra(BarScanActivity.EXTRA_RESULT));

        // Drops the earlier recorded starts, so open(main) picks up the prompt and not an older
        // screen.
        shadowOf(main).clearNextStartedActivities();
        WebViewPromptActivity.start(main, url);
        TextView prompt = open(main).findViewById(R.id.tv_url_prompt);
        assertEquals(url, prompt.getText().toString());
        // Tapping the shown address copies it to the clipboard.
        prompt.performClick();
        assertEquals(url, clip());
    }

    @Test
    public void draftStrokesUndoAndResetChangeTheKeptStrokes() {
        // Caching is switched on before the screen opens, so strokes survive between openings; the
        // cache is reset at the end so later tests start empty.
        DoodleCache.getInstance().enable();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> options = new ArrayList<>(List.of("A. 1", "B. 2"));
        // The first argument, 2, is the same key later passed to getDoodles to read the kept
        // strokes.
        QuestionDraftActivity.start(host, 2, "1+1=?", 11, options);
        ActivityController<QuestionDraftActivity> draft = Robolectric.buildActivity(QuestionDraftActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        IMGView doodle = draft.get().findViewById(R.id.iv_questionDraft_doodle);
        stroke(doodle, 40);
        stroke(doodle, 120);
        assertEquals(2, doodle.getDoodles().size());
        // The back control undoes the last stroke, leaving one of the two.
        draft.get().findViewById(R.id.ll_questionOperate_back).performClick();
        assertEquals(1, doodle.getDoodles().size());
        // Pausing and stopping the screen is what puts its strokes into the cache, so the cache is
        // read only after stop.
        draft.pause().stop();
        assertEquals(1, DoodleCache.getInstance().getDoodles(2).size());

        QuestionDraftActivity.start(host, 2, "1+1=?", 11, options);
        draft = Robolectric.buildActivity(QuestionDraftActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        doodle = draft.get().findViewById(R.id.iv_questionDraft_doodle);
        // A second opening with the same key restores the one kept stroke.
        assertEquals(1, doodle.getDoodles().size());
        draft.get().findViewById(R.id.ll_questionOperate_reset).performClick();
        draft.pause().stop();
        // Reset clears the canvas, and the following stop stores an empty list under the key.
        assertEquals(0, DoodleCache.getInstance().getDoodles(2).size());
        DoodleCache.getInstance().reset();
    }

    @Test
    public void dialogReturnsThePressedButton() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DialogActivity.start(host, 5, "提示", "确定要退出吗？", "", "取消", -1, "退出", -1);
        IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        // The request code given to start comes back unchanged on the recorded start.
        assertEquals(5, asked.requestCode);
        Activity dialog = Robolectric.buildActivity(DialogActivity.class, asked.intent).setup().get();
        TextView second = dialog.findViewById(R.id.btn_2);
        assertEquals("退出", second.getText().toString());
        second.performClick();
        assertTrue(dialog.isFinishing());
        // The result code is the pressed button's number: 2 for btn_2.
        assertEquals(2, shadowOf(dialog).getResultCode());
    }

    @Test
    public void pieChartDrawsASliceAndALegendRowPerEntry() {
        XLPieChartView pie = new XLPieChartView(RuntimeEnvironment.getApplication());
        // The view is laid out at 400 by 200 before the data is set, so it has a size to draw
        // into.
        pie.layout(0, 0, 400, 200);
        LinkedHashMap<String, Integer> data = new LinkedHashMap<>();
        data.put("答对", 3);
        data.put("答错", 1);
        pie.setData(data, List.of(Color.GREEN, Color.RED));
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        pie.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        assertEquals(2, drawn.getArcPaintHistoryCount());
        assertEquals(-90f, drawn.getDrawnArc(0).startAngle, 0.01f);
        // Values 3 and 1 total 4: the first slice starts at -90 degrees and sweeps 3/4 × 360 =
        // 270; the second starts at -90 + 270 = 180 and sweeps 90.
        assertEquals(270f, drawn.getDrawnArc(0).sweepAngle, 0.01f);
        assertEquals(180f, drawn.getDrawnArc(1).startAngle, 0.01f);
        assertEquals(90f, drawn.getDrawnArc(1).sweepAngle, 0.01f);
        // Two circles are drawn, and the labels follow the LinkedHashMap's insertion order.
        assertEquals(2, drawn.getCirclePaintHistoryCount());
        assertEquals("答对", drawn.getDrawnTextEvent(0).text);
        assertEquals("答错", drawn.getDrawnTextEvent(1).text);
    }

    @Test
    public void optionRebindReplacesTheShownOption() {
        SelectOptionView option = new SelectOptionView(Robolectric.buildActivity(Activity.class).setup().get());
        option.bindText("A", "1", QuestionStates.AnswerState.Empty);
        option.bindText("B", "2", QuestionStates.AnswerState.Empty);
        // A second bind replaces the first row instead of adding another.
        assertEquals(1, option.getChildCount());
        assertEquals("B", ((TextView) option.findViewById(R.id.item_magicWork_icon_text)).getText().toString());
    }

    @Test
    public void imageShorterThanTheViewIsDrawnAtTheTop() {
        TranslateImageView image = new TranslateImageView(RuntimeEnvironment.getApplication());
        // The view is 400 by 800 and the image 200 by 100, so the image is shorter than the view.
        image.layout(0, 0, 400, 800);
        image.setDrawable(new BitmapDrawable(image.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        // The shift starts at 1 so the test fails if translate is never called; the override keeps
        // the dy of the last call, which must be 0, the top edge.
        float[] shift = {1};
        image.draw(new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void translate(float dx, float dy) {
                shift[0] = dy;
                super.translate(dx, dy);
            }
        });
        assertEquals(0f, shift[0], 0f);
    }

    @Test
    public void chartPulledAtItsLeftEdgeLoadsTheLeftSide() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollableBarChartView chart = new ScrollableBarChartView(host);
        host.setContentView(chart);
        // Idling lets the chart be measured and laid out before any touch arrives.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> loads = new ArrayList<>();
        chart.setLoadingListener(new BaseScrollableChartView.LoadingListener() {
            @Override
            public void onLoadLeft() {
                loads.add("left");
            }

            @Override
            public void onLoadRight() {
                loads.add("right");
            }
        });
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 50, 0));
        // DOWN at x = 20 near the left edge, then a move right to x = 200 after 10 ms, pulls from
        // the left edge; exactly one onLoadLeft and no onLoadRight are expected.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 50, 0));
        assertEquals(List.of("left"), loads);
    }

    @Test
    public void pillarChartGivenItsModelAfterLayoutDrawsIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HorizontalDoublePillarChart chart = new HorizontalDoublePillarChart(host);
        FrameLayout root = new FrameLayout(host);
        root.addView(chart, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        host.setContentView(root);
        // The chart is laid out first, with wrap-content height, and the model is set afterwards;
        // the second idle lets the chart act on the new model before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        DoublePillarChartModel model = new DoublePillarChartModel();
        model.setPrimaryTitle("本班");
        model.setPrimaryOptionInfo(List.of(DoublePillarChartModel.createOptionModel("A", Color.BLUE, 0.5f)));
        chart.setModel(model);
        shadowOf(Looper.getMainLooper()).idle();
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        // The first text drawn for a model with one 0.5 option is expected to be 0%.
        assertEquals("0%", shadowOf(canvas).getDrawnTextEvent(0).text);
    }

    @Test
    public void menuListenerSetAfterSetupGetsTheTappedItem() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(host);
        FloatingActionButton fab = new FloatingActionButton(host);
        root.addView(fab, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        host.setContentView(root);
        FloatingMenu menu = new FloatingMenu();
        menu.setup(fab, List.of(new FloatingMenu.FloatingMenuItem(3, "拍照", android.R.drawable.ic_menu_camera),
                new FloatingMenu.FloatingMenuItem(4, "相册", android.R.drawable.ic_menu_gallery)), null);
        List<Integer> picked = new ArrayList<>();
        // The listener is set after setup, and it must still receive the tap.
        menu.setOnMenuItemSelectedListener(picked::add);
        // setup adds an overlay after the button, making it root's second child; the overlay's
        // first child is the first menu item, id 3.
        ViewGroup overlay = (ViewGroup) root.getChildAt(1);
        overlay.getChildAt(0).performClick();
        assertEquals(List.of(3), picked);
    }

    @Test
    public void tabTextChangedAfterLayoutIsCentredAgain() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AlphaTabView tab = new AlphaTabView(host);
        host.setContentView(tab, new ViewGroup.LayoutParams(200, 100));
        shadowOf(Looper.getMainLooper()).idle();
        tab.setText("首页");
        shadowOf(Looper.getMainLooper()).idle();
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        tab.draw(canvas);
        // The text's x must be within 30 px of 100, half of the 200 px width, so text set after
        // layout is still centred.
        assertEquals(100f, shadowOf(canvas).getDrawnTextEvent(0).x, 30f);
        tab.setTextStyle(24, Color.GRAY, Color.GREEN, Color.RED);
        // Changing the text style on a laid-out tab must request a new layout.
        assertTrue(tab.isLayoutRequested()); // the new size is placed by the next layout
    }

    @Test
    public void bottomMenuHighlightsTheSelectedRow() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MenuPopup menu = new MenuPopup.MenuPopupBuilder(host, host.getWindow().getDecorView())
                .setItems(List.of(new LabeledItem("语文"), new LabeledItem("数学")))
                .setStyle(MenuPopup.MenuStyle.BOTTOM).setSelectedValue("数学").build();
        // The popup is read from the builder's private popupWindow field by reflection; the row
        // container id comes from another module's R class.
        ViewGroup rows = ((PopupWindow) ReflectionHelpers.getField(menu, "popupWindow")).getContentView()
                .findViewById(app.base.common.core.R.id.ll_option_container);
        // The first row is not selected, so its background must not be a ColorDrawable.
        assertFalse(rows.getChildAt(0).getBackground() instanceof ColorDrawable);
        assertTrue(rows.getChildAt(2).getBackground() instanceof ColorDrawable); // the second row, after a separator
    }

    /**
     * DOWN at (20, y), then MOVE and UP at (90, y + 30) at 0, 10 and 20 ms: one short diagonal
     * stroke.
     */
    private static void stroke(View view, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 90, y + 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, y + 30, 0));
    }

    private static Activity open(Activity from) throws ClassNotFoundException {
        // Takes the next plain start off the activity's queue and builds the class named in its
        // component with that same intent.
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    private static String clip() {
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // Reads the text of the first item of the primary clip; if nothing was copied, this call
        // fails with an exception and the test fails.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
