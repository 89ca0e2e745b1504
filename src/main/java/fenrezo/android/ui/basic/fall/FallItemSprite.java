/*
 * One falling image: launch picks a random x in the left or right half and a start y above the top
 * edge. Each draw then moves progress forward with a stepped speed-up and draws at the matching y,
 * and once progress passes 1 the sprite goes idle for reuse.
 */
package fenrezo.android.ui.basic.fall;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class FallItemSprite {
    //起始高度（控制在不可见）
    private int startY;
    //位置
    private int positionX;
    //控件大小
    private int viewWidth;
    private int viewHeight;
    //渐变因子
    private float progress;
    //图片ID
    private int bitmapId;
    //图片大小
    private int bitmapWidth;
    //前进速度
    private float speed;
    //当前是否活动中
    private boolean active;

    public FallItemSprite(int id, int width) {
        this.bitmapId = id;
        this.bitmapWidth = width;
    }

    private void resetPosition(boolean leftSide) {
        if (leftSide) {
            // Left half is [0, w/2) raised to at least bitmapWidth; right half is [w/2, w) lowered
            // to at most w - bitmapWidth.
            positionX = (int) (Math.random() * 0.5 * viewWidth);
            positionX = Math.max(positionX, bitmapWidth);
        }
        else {
            positionX = (int) (0.5f * viewWidth + Math.random() * 0.5 * viewWidth);
            positionX = Math.min(positionX, viewWidth - bitmapWidth);
        }
        //起始Y在-1倍到0倍图片宽度之间
        startY = (int) ((Math.random() - 1) * bitmapWidth);
        progress = 0;
        speed = 0.012f;
        active = true;
    }

    public int getBitmapId() {
        return bitmapId;
    }

    public void launch(int viewWidth, int viewHeight, boolean leftSide) {
        this.viewHeight = viewHeight;
        this.viewWidth = viewWidth;
        resetPosition(leftSide);
    }

    public void draw(Canvas canvas, Bitmap bitmap) {
        if (!active) {
            return;
        }
        // The multiplier rises in steps as progress grows; reaching 0.2 takes 17 draws at 0.012
        // each, then steps are 0.0132.
        float curSpeed = progress >= 0.8f ? 1.6f : progress >= 0.6f ? 1.4f : progress >= 0.4f ? 1.2f : progress >= 0.2f ? 1.1f : 1.0f;
        progress += speed * curSpeed;

        //先慢后快
        float y = startY + (viewHeight - startY) * progress;
        canvas.drawBitmap(bitmap, positionX, y, null);
        // The frame past 1 is still drawn, and the sprite goes idle afterwards.
        if (progress > 1) {
            active = false;
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
