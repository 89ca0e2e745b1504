/*
 * Enlarges a view's touch area by forwarding touches in a parent-side rectangle to a delegate
 * view. A DOWN inside hitRect starts forwarding, and later MOVE, UP and CANCEL events are
 * forwarded until the next DOWN or a CANCEL. Forwarded events are moved to the delegate's centre
 * while they stay within hitRect grown by the touch slop. Outside that area they are moved to a
 * point outside the delegate, so the delegate sees the finger leave.
 */
package app.editor.latex;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

/**
 * 扩大控件点击区的代理类
 */
public class ExpandedTouchDelegate extends TouchDelegate {

    public static final int FLAG_1 = 0X1;
    public static final int FLAG_2 = 0X2;
    public static final int FLAG_4 = 0X4;
    public static final int FLAG_8 = 0X8;

    private final Rect hitRect;
    private final View delegateView;
    private final int touchSlop;
    /**
     * hitRect 向外扩展 touchSlop 后的区域, 后续事件落在此区域外时不再按控件中心转发
     */
    private final Rect slopRect;
    /**
     * DOWN 事件是否落在 hitRect 内, 后续的 MOVE/UP/CANCEL 据此决定是否转发给代理控件
     */
    private boolean touchInside;


    /**
     * Constructor
     *
     * @param hitRect      The rectangle that should represent the touch area of the
     *                     delegate.
     * @param delegateView The child view that should receive motion events.
     */
    public ExpandedTouchDelegate(@NonNull Rect hitRect, @NonNull View delegateView) {
        super(hitRect, delegateView);
        this.hitRect = hitRect;
        touchSlop = ViewConfiguration.get(delegateView.getContext()).getScaledTouchSlop();

        this.delegateView = delegateView;
        slopRect = new Rect(hitRect);
        // Negative insets grow the rectangle by touchSlop on every side. For example, a slop of 8
        // turns (0,0,100,100) into (-8,-8,108,108).
        slopRect.inset(-touchSlop, -touchSlop);
    }


    /**
     * 获取代理的点击区域
     *
     * @return Hit rectangle delegate.
     */
    public Rect getHitRect() {
        // The same Rect instance is returned, so a caller that changes it must then call
        // updateSlopRect to keep slopRect in step.
        return hitRect;
    }

    /**
     * 按当前 hitRect 重新计算 slopRect
     */
    public void updateSlopRect() {

        slopRect.set(hitRect);
        slopRect.inset(-touchSlop, -touchSlop);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean touchInSlopRect = true;
        boolean sendToDelegate = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                sendToDelegate = touchInside;
                // CANCEL is still forwarded so the delegate can end its press, and the reset makes
                // later events be ignored.
                touchInside = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // UP does not clear touchInside; the next DOWN resets it.
                sendToDelegate = touchInside;
                if (sendToDelegate) {
                    touchInSlopRect = slopRect.contains(x, y);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (!hitRect.contains(x, y)) {
                    touchInside = false;
                    break;
                }
                sendToDelegate = true;
                touchInside = true;
                break;
        }

        if (sendToDelegate) {
            View delegateView = this.delegateView;
            if (touchInSlopRect) {
                centerEventOn(event, delegateView);
            } else {
                // Moves the event two slops up and left of the delegate's origin, outside its
                // bounds, so the delegate treats the touch as having left it.
                event.setLocation(-(touchSlop * 2), -(touchSlop * 2));
            }
            // The delegate's dispatch result becomes this delegate's result, which tells the
            // parent whether the event was consumed.
            return delegateView.dispatchTouchEvent(event);
        } else {
            return false;
        }
    }

    protected void centerEventOn(@NonNull MotionEvent event, @NonNull View targetView) {
        float targetCenterX = targetView.getWidth() / 2;
        float targetCenterY = targetView.getHeight() / 2;
        event.setLocation(targetCenterX, targetCenterY);
    }
}
