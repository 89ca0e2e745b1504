/*
 * Builds one preset RequestOptions per option type in the constructor, locks each and stores it in
 * a SparseArray keyed by the type constant. The public getters hand out these shared instances. A
 * locked preset answers every setter with a changed copy, so callers can adjust a preset without
 * touching the stored one but must use the returned object.
 */
package app.image.options;

import android.graphics.Color;
import android.util.SparseArray;

import androidx.annotation.IntDef;

import app.R;
import app.image.BitmapTransforms;
import app.image.transform.RoundTransformation;
import app.util.CommonUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OptionsRegistry {
  @Retention(RetentionPolicy.SOURCE)
  @IntDef({
    ROUND,
    ROUND_TOP,
    NO_TRANSFORM,
    VIDEO,
    CACHE_ONLY,
    GRAYSCALE,
    WATERMARK_GRAY,
    AVATAR,
    DEFAULT,
  })
  public @interface OptionType {}

  /**
   * These values serve only as distinct SparseArray keys; no code here reads them as flags.
   */
  public static final int ROUND = 1;
  public static final int ROUND_TOP = 2;
  public static final int NO_TRANSFORM = 4;
  public static final int VIDEO = 5;
  public static final int CACHE_ONLY = 6;
  public static final int GRAYSCALE = 7;
  public static final int WATERMARK_GRAY = 8;
  public static final int AVATAR = 9;
  public static final int DEFAULT = 3300;

  /**
   * Sized for the nine presets registered below.
   */
  private SparseArray<RequestOptions> options = new SparseArray<>(9);

  /**
   * Each block sets up an unlocked builder, so setters change it in place and their return values
   * can be ignored until register locks it.
   */
  public OptionsRegistry() {
    {
      RequestOptions options = new RequestOptions();
      options.roundCorners(RoundTransformation.CornerType.ALL, CommonUtils.dpToPx(5f));
      register(ROUND, options);
    }
    {
      RequestOptions options = new RequestOptions();
      options.roundCorners(RoundTransformation.CornerType.TOP, CommonUtils.dpToPx(8f));
      options.setTransformType(RequestOptions.TransformType.Round);
      register(ROUND_TOP, options);
    }
    {
      RequestOptions options = new RequestOptions();
      options.setTransformType(RequestOptions.TransformType.Circle);
      options.setMaxWidth(RequestOptions.UNSET);
      options.setMaxHeight(CommonUtils.dpToPx(1f));
      options.setPlaceholderId(R.drawable.avatar_circle_orange);
      register(AVATAR, options);
    }
    {
      RequestOptions options = new RequestOptions();
      options.setCrossFadeEnabled(false);
      register(NO_TRANSFORM, options);
    }
    {
      // The same drawable serves as placeholder and error image. setWatermark also switches the
      // transform type to WaterMark.
      RequestOptions options = new RequestOptions(R.drawable.gray_xl_video_background);
      options.setErrorId(R.drawable.gray_xl_video_background);
      options.setWatermark(R.drawable.gray_video_icon, BitmapTransforms.CENTER);
      register(VIDEO, options);
    }
    {
      RequestOptions options = new RequestOptions();
      options.setOnlyRetrieveFromCache(true);
      register(CACHE_ONLY, options);
    }
    {
      RequestOptions options = new RequestOptions();
      options.setTransformType(RequestOptions.TransformType.ColorFilter);
      options.setColorFilter(Color.GRAY);
      register(GRAYSCALE, options);
    }
    {
      // setWatermark sets the type to WaterMark, so setTransformType must come after it for the
      // preset to end up as WaterMarkColorFilter.
      RequestOptions options = new RequestOptions();
      options.setWatermark(R.drawable.gray_video_icon, BitmapTransforms.CENTER);
      options.setTransformType(RequestOptions.TransformType.WaterMarkColorFilter);
      options.setColorFilter(Color.GRAY);
      register(WATERMARK_GRAY, options);
    }
    {
      register(DEFAULT, new RequestOptions());
    }
  }

  /**
   * lock returns the same instance, so the stored preset is the builder itself, now frozen.
   */
  private void register(@OptionType int type, RequestOptions options) {
    this.options.append(type, options.lock());
  }

  public RequestOptions getAvatarOptions() {
    return getOptions(AVATAR);
  }

  public RequestOptions getDefaultOptions() {
    return getOptions(DEFAULT);
  }

  public RequestOptions getGrayscaleOptions() {
    return getOptions(GRAYSCALE);
  }

  /**
   * Returns the same AVATAR instance as getAvatarOptions.
   */
  public RequestOptions getCircleAvatarOptions() {
    return getOptions(AVATAR);
  }

  public RequestOptions getNoFadeOptions() {
    return getOptions(NO_TRANSFORM);
  }

  public RequestOptions getRoundOptions() {
    return getOptions(ROUND);
  }

  public RequestOptions getRoundTopOptions() {
    return getOptions(ROUND_TOP);
  }

  public RequestOptions getWatermarkGrayOptions() {
    return getOptions(WATERMARK_GRAY);
  }

  public RequestOptions getVideoOptions() {
    return getOptions(VIDEO);
  }

  private RequestOptions getOptions(@OptionType int type) {
    return options.get(type);
  }

  public RequestOptions getCacheOnlyOptions() {
    return getOptions(CACHE_ONLY);
  }
}
