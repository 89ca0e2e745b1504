/*
 * Adds a full-screen translucent black mask window behind the popup whenever it is shown with
 * showAsDropDown. The mask is added using the anchor's window token just before the popup appears,
 * and dismiss removes it before the popup closes.
 */
package net.fenrezo.android.extension.tools;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class OverlayPopupWindow extends PopupWindow {

	private WindowManager windowManager;
	private Context context;
	private View maskView;

	public OverlayPopupWindow(Context context, View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	public void dismiss() {
		hideMask();
		super.dismiss();
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		// Only this show method is overridden, so the other PopupWindow show paths appear without
		// a mask.
		showMask(anchor.getWindowToken());
		super.showAsDropDown(anchor, xoff, yoff);
	}

	private void showMask(IBinder token) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		params.format = PixelFormat.TRANSLUCENT;
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		params.token = token;

		maskView = new View(context);
		maskView.setBackgroundColor(0x7f000000);
		maskView.setFitsSystemWindows(false);
		maskView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int key, KeyEvent keyEvent) {
				// Back on the mask removes only the mask and leaves the popup open.
				if (key == KeyEvent.KEYCODE_BACK) {
					hideMask();
					return true;
				}
				return false;
			}
		});
		windowManager.addView(maskView, params);
	}

	private void hideMask() {
		// The null check makes repeated dismiss calls harmless, and clearing the field lets the
		// next show add a fresh mask.
		if (maskView != null) {
			windowManager.removeViewImmediate(maskView);
			maskView = null;
		}
	}
}
