/*
 * GradientDrawable with a fill color, a stroke and separately set corner radii.
 * RoundedDrawableBuilder keeps all sizes in dp, and build() converts each one with
 * ScreenAdapter.dpToPx before calling the private constructor, which applies color, stroke and
 * radii.
 */
package net.fenrezo.android.common.tools;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class RoundedGradientDrawable extends GradientDrawable {


    public static RoundedDrawableBuilder builder(int color) {
        return new RoundedDrawableBuilder(color);
    }

    /**
     * setCornerRadii takes x/y pairs in the order top-left, top-right, bottom-right, bottom-left,
     * which differs from this parameter order, so each radius is placed by name.
     */
    private RoundedGradientDrawable(float leftTopRadius, float rightTopRadius, float leftBottomRadius, float rightBottomRadius, int color, int strokeColor, int strokeWidth) {
        setColor(color);
        setStroke(strokeWidth, strokeColor);
        setCornerRadii(new float[]{
                leftTopRadius, leftTopRadius,
                rightTopRadius, rightTopRadius,
                rightBottomRadius, rightBottomRadius,
                leftBottomRadius, leftBottomRadius
        });

    }

    /**
     * Defaults to white fill, white stroke, zero stroke width and square corners; the fill color
     * is fixed when the builder is created.
     */
    public static class RoundedDrawableBuilder {
        private int color = Color.WHITE;
        private int strokeColor = Color.WHITE;

        private float strokeWidth = 0f;
        private float topLeftRadius = 0f;
        private float topRightRadius = 0f;
        private float bottomLeftRadius = 0f;
        private float bottomRightRadius = 0f;

        private RoundedDrawableBuilder(int color) {
            this.color = color;
        }

        public RoundedDrawableBuilder setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public RoundedDrawableBuilder setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public RoundedDrawableBuilder setBottomLeftRadius(float bottomLeftRadius) {
            this.bottomLeftRadius = bottomLeftRadius;
            return this;
        }

        public RoundedDrawableBuilder setTopLeftRadius(float topLeftRadius) {
            this.topLeftRadius = topLeftRadius;
            return this;
        }

        /**
         * Overwrites all four corners, so call it before any single-corner setter that should win.
         */
        public RoundedDrawableBuilder setCornerRadius(float radius) {
            this.bottomRightRadius = radius;
            this.topRightRadius = radius;
            this.topLeftRadius = radius;
            this.bottomLeftRadius = radius;
            return this;
        }

        /**
         * Getters return the stored dp values, not the pixel values used in the drawable.
         */
        public float getBottomLeftRadius() {
            return bottomLeftRadius;
        }

        public float getTopLeftRadius() {
            return topLeftRadius;
        }

        public float getBottomRightRadius() {
            return bottomRightRadius;
        }

        public float getTopRightRadius() {
            return topRightRadius;
        }

        public float getStrokeWidth() {
            return strokeWidth;
        }

        public int getColor() {
            return color;
        }

        public int getStrokeColor() {
            return strokeColor;
        }

        public RoundedDrawableBuilder setBottomRightRadius(float bottomRightRadius) {
            this.bottomRightRadius = bottomRightRadius;
            return this;
        }

        public RoundedDrawableBuilder setTopRightRadius(float topRightRadius) {
            this.topRightRadius = topRightRadius;
            return this;
        }


        /**
         * The values are converted to pixels only here, so the builder can be reused for another
         * build with the same dp values.
         */
        public RoundedGradientDrawable build() {
            return new RoundedGradientDrawable(
                    ScreenAdapter.dpToPx(topLeftRadius),
                    ScreenAdapter.dpToPx(topRightRadius),
                    ScreenAdapter.dpToPx(bottomLeftRadius),
                    ScreenAdapter.dpToPx(bottomRightRadius),
                    color,
                    strokeColor,
                    ScreenAdapter.dpToPx(strokeWidth));
        }

    }
}
