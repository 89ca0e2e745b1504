/*
 * Holds mutable image request settings and becomes copy-on-write once locked. Each setter first
 * checks locked and, if it is set, repeats itself on a clone, so a locked instance is never
 * changed and the caller receives the modified copy. While unlocked, setters change this object
 * and return it for chaining. The getters expose the values, with UNSET and null marking values
 * that were never given.
 */
package app.image.options;

import androidx.annotation.DrawableRes;
import androidx.annotation.ColorRes;

import app.image.BitmapTransforms;
import app.image.transform.RoundTransformation;
import app.util.CommonUtils;

public class RequestOptions implements OptionsBuilder<RequestOptions>, Cloneable {
    /**
     * Marks a width, height or max size that was not set.
     */
    public static final int UNSET = -1;
    /**
     * Null means no placeholder was given.
     */
    @DrawableRes
    private Integer placeholderId = null;
    @DrawableRes
    private Integer errorId = null;

    private int width = UNSET;
    private int height = UNSET;
    private int cornerRadius = 10;
    private RoundTransformation.CornerType cornerType = RoundTransformation.CornerType.ALL;
    /**
     * roundCorners and setWatermark overwrite this, so a later call of either replaces any type
     * chosen earlier.
     */
    private TransformType transformType = TransformType.Default;
    private boolean crossFadeEnabled = true;
    @DrawableRes private Integer watermarkId = null;
    private int maxWidth = UNSET;
    private int maxHeight = UNSET;
    /**
     * Both cache flags start false.
     */
    private boolean onlyRetrieveFromCache;
    private boolean skipMemoryCache;
    private int watermarkPosition = BitmapTransforms.CENTER;
    @ColorRes private int colorFilter;
    /**
     * Set only through lock; clones start unlocked.
     */
    private boolean locked = false;

    /**
     * If this is locked, the first setter returns a clone and the second acts on that unlocked
     * clone, so one copy carries both ids.
     */
    public RequestOptions setPlaceholderAndError(int placeholderId) {
        return setPlaceholderId(placeholderId).setErrorId(placeholderId);
    }

    public RequestOptions(@DrawableRes int placeholderId) {
        this.placeholderId = placeholderId;
    }

    public RequestOptions() {
    }

    public enum TransformType {
        Round,
        Circle,
        WaterMark,
        ColorFilter,
        WaterMarkColorFilter,
        Default
    }

    /**
     * Package-private, so only code in this package, such as the registry, can freeze an instance;
     * there is no unlock.
     */
    RequestOptions lock() {
        locked = true;
        return this;
    }

    /**
     * Object.clone gives a shallow field copy, which suffices because every field is a primitive,
     * a boxed Integer or an enum. When cloning fails, dev builds throw and other builds return
     * this locked instance.
     */
    @Override
    public RequestOptions clone() {
        try {
            RequestOptions options = ((RequestOptions) super.clone());
            options.locked = false;
            return options;
        } catch (Exception e) {
            if (CommonUtils.isDevBuild()) {
                throw new RuntimeException(e);
            } else {
                return this;
            }
        }
    }

    @Override
    public RequestOptions setOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        if (locked) {
            // Recurses once: the clone is unlocked, so the call on it takes the assignment path.
            return clone().setOnlyRetrieveFromCache(onlyRetrieveFromCache);
        }
        this.onlyRetrieveFromCache = onlyRetrieveFromCache;
        return this;
    }

    @Override
    public RequestOptions setTransformType(TransformType transformType) {
        if (locked) {
            return clone().setTransformType(transformType);
        }
        this.transformType = transformType;
        return this;
    }

    @Override
    public RequestOptions roundCorners(RoundTransformation.CornerType cornerType, int cornerRadius) {
        if (locked) {
            return clone().roundCorners(cornerType, cornerRadius);
        }
        setTransformType(TransformType.Round);
        this.cornerType = cornerType;
        this.cornerRadius = cornerRadius;
        return this;
    }

    @Override
    public RequestOptions setWatermark(@DrawableRes int watermarkId, int watermarkPosition) {
        if  (locked) {
            return clone().setWatermark(watermarkId, watermarkPosition);
        }
        setTransformType(TransformType.WaterMark);
        this.watermarkId = watermarkId;
        this.watermarkPosition = watermarkPosition;
        return this;
    }

    @Override
    public RequestOptions setColorFilter(int colorFilter) {
        if (locked) {
            return clone().setColorFilter(colorFilter);
        }
        this.colorFilter = colorFilter;
        return this;
    }

    public RoundTransformation.CornerType getCornerType() {
        return cornerType;
    }

    /**
     * Null when no watermark was set.
     */
    public Integer getWatermarkId() {
        return watermarkId;
    }

    public int getWatermarkPosition() {
        return watermarkPosition;
    }

    public RequestOptions setCrossFadeEnabled(boolean crossFadeEnabled) {
        if (locked) {
            return clone().setCrossFadeEnabled(crossFadeEnabled);
        }
        this.crossFadeEnabled = crossFadeEnabled;
        return this;
    }

    public RequestOptions setSkipMemoryCache(boolean skipMemoryCache) {
        if (locked) {
            return clone().setSkipMemoryCache(skipMemoryCache);
        }
        this.skipMemoryCache = skipMemoryCache;
        return this;
    }

    public RequestOptions setWidth(int width) {
        if (locked) {
            return clone().setWidth(width);
        }
        this.width = width;
        return this;
    }

    public RequestOptions setHeight(int height) {
        if (locked) {
            return clone().setHeight(height);
        }
        this.height = height;
        return this;
    }

    public RequestOptions setMaxHeight(int maxHeight) {
        if (locked) {
            return clone().setMaxHeight(maxHeight);
        }
        this.maxHeight = maxHeight;
        return this;
    }

    public RequestOptions setMaxWidth(int maxWidth) {
        if (locked) {
            return clone().setMaxWidth(maxWidth);
        }
        this.maxWidth = maxWidth;
        return this;
    }

    public RequestOptions setPlaceholderId(int placeholderId) {
        if (locked) {
            return clone().setPlaceholderId(placeholderId);
        }
        this.placeholderId = placeholderId;
        return this;
    }

    public RequestOptions setErrorId(int errorId) {
        if (locked) {
            return clone().setErrorId(errorId);
        }
        this.errorId = errorId;
        return this;
    }

    /**
     * Null unless set by the constructor or a setter.
     */
    public Integer getPlaceholderId() {
        return placeholderId;
    }

    public Integer getErrorId() {
        return errorId;
    }

    /**
     * UNSET (-1) unless a width was given.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public boolean isOnlyRetrieveFromCache() {
        return onlyRetrieveFromCache;
    }

    public boolean isCrossFadeEnabled() {
        return crossFadeEnabled;
    }

    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    public int getColorFilter() {
        return colorFilter;
    }

    /**
     * Default unless a setter changed it.
     */
    public TransformType getTransformType() {
        return transformType;
    }
}
