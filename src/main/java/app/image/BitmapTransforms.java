/*
 * Draws new ARGB_8888 bitmaps from a source: circular crops with an optional ring border, multiply
 * tints, desaturation, and overlays placed by one of nine alignment codes. Crops and overlays get
 * their canvas from obtainBitmap, which tries a Glide BitmapPool when one is given. The circle is
 * filled through the covering, centered shader from createCoverShader. computeOffset turns an
 * alignment code into the overlay's top-left corner.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import app.util.CommonUtils;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BitmapTransforms {
  /**
   * Alignment codes for computeOffset, as three rows (top, center, bottom) by three columns (left,
   * center, right).
   */
  public static final int TOP_LEFT = 0;
  public static final int TOP_CENTER = 1;
  public static final int TOP_RIGHT = 2;
  public static final int CENTER_LEFT = 3;
  public static final int CENTER = 4;
  public static final int CENTER_RIGHT = 5;
  public static final int BOTTOM_LEFT = 6;
  public static final int BOTTOM_CENTER = 7;
  public static final int BOTTOM_RIGHT = 8;

  /**
   * Has no border ring and no pool; a size of 0 means the source's own size.
   */
  public static Bitmap cropBitmap(Bitmap bitmap, int width, int height) {
    return circleCropWithBorder(bitmap, width, height, 0, 0, null);
  }

  /**
   * MULTIPLY scales each channel of the source by the matching channel of the color. The source is
   * recycled, so only the returned bitmap may be used afterwards.
   */
  public static Bitmap tintBitmap(final Bitmap bitmap, final @ColorInt int color) {
    final Bitmap base = Bitmap.createBitmap(
      bitmap.getWidth(),
      bitmap.getHeight(),
      Bitmap.Config.ARGB_8888
    );
    final Canvas canvas = new Canvas(base);
    final Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
    canvas.drawBitmap(bitmap, 0, 0, paint);
    bitmap.recycle();
    return base;
  }

  /**
   * Uses a square width by width target with a 1dp white ring.
   */
  public static Bitmap circleCrop(Bitmap bitmap, int width) {
    return circleCropWithBorder(
      bitmap,
      width,
      width,
      CommonUtils.dpToPx(1f),
      Color.WHITE, null
    );
  }

  /**
   * Returns null when raw is null or no bitmap is obtained. A full circle in borderColor is
   * covered by the image circle of radius r - borderWidth, which leaves the ring. r follows the
   * shorter side, so a 100x60 target gets r = 30 and leaves 40 pixels on the right unpainted.
   */
  public static Bitmap circleCropWithBorder(
    Bitmap raw,
    int width,
    int height,
    int borderWidth,
    int borderColor,
    @Nullable BitmapPool pool
  ) {
    if (raw == null) return null;

    if (width == 0) {
      width = raw.getWidth();
    }
    if (height == 0) {
      height = raw.getHeight();
    }
    final Bitmap base = obtainBitmap(raw, width, height, pool);
    if (base == null) return null;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Canvas canvas = new Canvas(base);
    float r = Math.min(base.getWidth(), base.getHeight()) / 2f;
    if (borderWidth > 0) {
      paint.setColor(borderColor);
      canvas.drawCircle(r, r, r, paint);
    }
    paint.setShader(createCoverShader(raw, width, height));
    canvas.drawCircle(r, r, r - borderWidth, paint);
    return base;
  }

  /**
   * Saturation 0 leaves only gray; unlike tintBitmap, the source is not recycled.
   */
  public static Bitmap toGrayscale(final Bitmap bitmap) {
    final Bitmap base = Bitmap.createBitmap(
      bitmap.getWidth(),
      bitmap.getHeight(),
      Bitmap.Config.ARGB_8888
    );
    final Canvas canvas = new Canvas(base);
    final Paint paint = new Paint();
    final ColorMatrix colorMatrix = new ColorMatrix();
    colorMatrix.setSaturation(0);
    paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    canvas.drawBitmap(bitmap, 0, 0, paint);
    return base;
  }

  public static Bitmap overlay(Bitmap bitmap, Bitmap overlay, int width, int height) {
    return overlayAligned(bitmap, overlay, width, height, CENTER, null);
  }

  /**
   * Stretches bitmap over width by height, then draws overlay unscaled at the offset computed
   * against the size of the obtained canvas.
   */
  public static Bitmap overlayAligned(
    Bitmap bitmap,
    Bitmap overlay,
    int width,
    int height,
    @Alignment int align,
    @Nullable BitmapPool pool
  ) {
    final Bitmap base = obtainBitmap(bitmap, width, height, pool);
    if (base == null) return null;
    final Canvas canvas = new Canvas(base);
    canvas.drawBitmap(
      bitmap,
      new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
      new Rect(0, 0, width, height),
      null
    );
    Point offset = computeOffset(base.getWidth(), base.getHeight(), overlay.getWidth(), overlay.getHeight(), align);
    canvas.drawBitmap(overlay, offset.x, offset.y, null);
    return base;
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface Alignment {
  }

  /**
   * The cross-multiplied aspect test picks the scale that fills both sides, and the overflowing
   * axis is shifted back by half its excess to center the crop. For example, a 100x50 source for
   * 40x40 gives 4000 > 2000, so scale is 0.8, the scaled width is 80 and dx is -20.
   */
  private static BitmapShader createCoverShader(Bitmap bitmap, int wantedWidth, int wantedHeight) {

    final int bitmapWidth = bitmap.getWidth();
    final int bitmapHeight = bitmap.getHeight();

    if (wantedWidth == 0) {
      wantedWidth = bitmapWidth;
    }
    if (wantedHeight == 0) {
      wantedHeight = bitmapHeight;
    }
    float scale;
    float dx = 0;
    float dy = 0;

    // Scale to fill the target and center the overflowing axis
    if (bitmapWidth * wantedHeight > wantedWidth * bitmapHeight) {
      scale = (float) wantedHeight / bitmapHeight;
      dx = (wantedWidth - bitmapWidth * scale) * 0.5f;
    } else {
      scale = (float) wantedWidth / bitmapWidth;
      dy = (wantedHeight - bitmapHeight * scale) * 0.5f;
    }

    final Matrix matrix = new Matrix();
    matrix.setScale(scale, scale);
    matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

    final BitmapShader shader = new BitmapShader(
      bitmap,
      BitmapShader.TileMode.CLAMP,
      BitmapShader.TileMode.CLAMP
    );
    shader.setLocalMatrix(matrix);

    return shader;
  }

  /**
   * Multiplying by gray darkens all channels by one fraction; tintBitmap recycles the source.
   */
  public static Bitmap tintGray(final Bitmap bitmap) {
    return tintBitmap(bitmap, Color.GRAY);
  }

  /**
   * A true remove sets a gray MULTIPLY filter; false clears the view's filter.
   */
  public static void applyGrayFilter(ImageView imageView, boolean remove) {
    if (remove) {
      imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
    } else {
      imageView.clearColorFilter();
    }
  }

  /**
   * On each axis, diff is base minus overlay: the near edge takes 10% of diff, center takes 50%,
   * and the far edge takes diff minus 10%. With base 100 and overlay 20, diff is 80 and x is 8, 40
   * or 72. Unknown codes leave (0, 0), and a larger overlay gives negative offsets.
   */
  public static Point computeOffset(int base_width, int base_height, int over_width, int over_height, int where) {

    final Point offset = new Point();
    int diff_x = base_width - over_width;
    int diff_y = base_height - over_height;

    switch (where) {
      case TOP_LEFT:
        offset.set((int) (diff_x * 0.1f), (int) (diff_y * 0.1f));
        break;
      case TOP_CENTER:
        offset.set((int) (diff_x * 0.5f), (int) (diff_y * 0.1f));
        break;
      case TOP_RIGHT:
        offset.set(diff_x - (int) (diff_x * 0.1f), (int) (diff_y * 0.1f));
        break;
      case CENTER_LEFT:
        offset.set((int) (diff_x * 0.1f), (int) (diff_y * 0.5f));
        break;
      case CENTER:
        offset.set((int) (diff_x * 0.5f), (int) (diff_y * 0.5f));
        break;
      case CENTER_RIGHT:
        offset.set(diff_x - (int) (diff_x * 0.1f), (int) (diff_y * 0.5f));
        break;
      case BOTTOM_LEFT:
        offset.set((int) (diff_x * 0.1f), diff_y - (int) (diff_y * 0.1f));
        break;
      case BOTTOM_CENTER:
        offset.set((int) (diff_x * 0.5f), diff_y - (int) (diff_y * 0.1f));
        break;
      case BOTTOM_RIGHT:
        offset.set(diff_x - (int) (diff_x * 0.1f), diff_y - (int) (diff_y * 0.1f));
        break;
    }
    return offset;
  }

  /**
   * Sizes of 0 or less fall back to raw's size. A pooled bitmap is tried first, and a new one is
   * created if the pool is absent or returns null.
   */
  private static Bitmap obtainBitmap(Bitmap raw, int wantedWidth, int wantedHeight, @Nullable BitmapPool pool) {
    if (raw == null) return null;
    if (wantedWidth <= 0) {
      wantedWidth = raw.getWidth();
    }
    if (wantedHeight <= 0) {
      wantedHeight = raw.getHeight();
    }
    Bitmap base = null;
    if (pool != null) {
      base = pool.get(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);
    }
    if (base == null) {
      base = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);
    }
    return base;
  }
}
