/*
 * Runs as a two-button popup screen. start packs the title, the two text lines, the button labels
 * and the button backgrounds into extras and launches the screen for a result. onCreate reads them
 * back to fill or hide each view. Tapping button 1 or button 2 ends the screen with result code 1
 * or 2, a touch that no view consumes ends it with 0, and every result carries the launching
 * intent back.
 */
package net.fenrezo.android.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.AppResources;

/**
 * 自定义两个按钮的弹窗
 */

public class DialogActivity extends Activity implements View.OnClickListener {
	
	private Button button1;
	private Button button2;
	private TextView titleView;
	private TextView text1View;
	private TextView text2View;
	private String title, text1, text2, button1Text, button2Text;
	private int button1Background, button2Background;
	private LinearLayout popLayout;
	private Intent intent;
	
	/**
	 * 打开窗口
	 * @param context 上下文
	 * @param requestid 请求代码
	 * @param title 标题
	 * @param text1 内容1
	 * @param text2 内容2
	 * @param button1Text 按钮1文字
	 * @param button1Background 按钮1背景 0为隐藏 -1为默认
	 * @param button2Text 按钮2文字
	 * @param button2Background 按钮2背景 0为隐藏 -1为默认
	 */
	public static void start(Activity context, int requestid, String title,
                             String text1, String text2, String button1Text, int button1Background, String button2Text, int button2Background) {
		// These extra keys must match the ones onCreate reads. The title and both text strings
		// must be non-null, since onCreate calls equals on them; pass an empty string to hide that
		// view.
		Intent intent = new Intent();
		intent.putExtra("t0", title);
		intent.putExtra("c1", text1);
		intent.putExtra("c2", text2);
		intent.putExtra("t1", button1Text);
		intent.putExtra("b1", button1Background);
		intent.putExtra("t2", button2Text);
		intent.putExtra("b2", button2Background);
		intent.setClass(context, DialogActivity.class);
		context.startActivityForResult(intent, requestid);
	}
	
	/**
	 * Only touches that no child view consumed reach here. pop_layout and both buttons have click
	 * listeners, so in practice these are touches outside the popup body. They close the screen
	 * with result 0.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		setResult(0, intent);
		finish();
		return true;
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == AppResources.IdRes.btn_1) {
			setResult(1, intent);
			finish();
		} else if (id == AppResources.IdRes.btn_2) {
			setResult(2, intent);
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutIds.ac_dialog);
		intent = getIntent();
		title = intent.getStringExtra("t0");
		text1 = intent.getStringExtra("c1");
		text2 = intent.getStringExtra("c2");
		button1Text = intent.getStringExtra("t1");
		// A missing extra reads as 0, which hides the button, so callers must pass -1 to keep the
		// default look.
		button1Background = intent.getIntExtra("b1", 0);
		button2Text = intent.getStringExtra("t2");
		button2Background = intent.getIntExtra("b2", 0);
		button1 = findViewById(AppResources.IdRes.btn_1);
		button2 = findViewById(AppResources.IdRes.btn_2);
		titleView = findViewById(AppResources.IdRes.title);
		text1View = findViewById(AppResources.IdRes.text1);
		text2View = findViewById(AppResources.IdRes.text2);
		if (button1Background == 0) button1.setVisibility(View.GONE);
		else{
			// Any value other than 0 or -1 is used as a drawable resource id for the button
			// background.
			if (button1Background != -1) button1.setBackgroundResource(button1Background);
			button1.setText(button1Text);
		}
		if (button2Background == 0) button2.setVisibility(View.GONE);
		else{
			if (button2Background != -1) button2.setBackgroundResource(button2Background);
			button2.setText(button2Text);
		}
		if (title.equals("")) titleView.setVisibility(View.GONE);
		else titleView.setText(title);
		if (text1.equals("")) text1View.setVisibility(View.GONE);
		else text1View.setText(text1);
		if (text2.equals("")) text2View.setVisibility(View.GONE);
		else text2View.setText(text2);
		popLayout = findViewById(AppResources.IdRes.pop_layout);
		// 消费点击，避免点到弹窗内容时关闭
		popLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		
	}
	
}
