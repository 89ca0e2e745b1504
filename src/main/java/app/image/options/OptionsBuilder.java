/*
 * Fluent setter contract for image request settings, where R is the implementing type so each
 * setter returns that type for chaining. RequestOptions returns itself, or a modified copy when
 * locked.
 */
package app.image.options;

import androidx.annotation.DrawableRes;

import app.image.transform.RoundTransformation;

public interface OptionsBuilder<R extends OptionsBuilder> {
  R setWidth(int width);
  R setTransformType(RequestOptions.TransformType type);
  R setHeight(int height);
  R setMaxHeight(int height);
  R setMaxWidth(int width);
  R setPlaceholderId(int placeholderId);
  R setErrorId(int errorId);
  R setCrossFadeEnabled(boolean crossFadeEnabled);
  R setOnlyRetrieveFromCache(boolean onlyRetrieveFromCache);
  R roundCorners(RoundTransformation.CornerType cornerType, int cornerRadius);
  R setWatermark(@DrawableRes int watermarkId, int watermarkPosition);
  R setColorFilter(int colorFilter);
  R setSkipMemoryCache(boolean skipMemoryCache);
}
