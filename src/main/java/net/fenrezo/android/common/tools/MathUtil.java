/*
 * Static arithmetic helpers: ceiling division, clamped percentages, a random int, squared
 * distances and a division rounded to a number of decimal places.
 */
package net.fenrezo.android.common.tools;

import androidx.annotation.Size;

import java.math.BigDecimal;

/**
 * 数学计算
 */
public class MathUtil {

    public static int divideCeil( long dividend, long divisor ) {
        if (divisor == 0) {
            // A zero divisor returns the dividend unchanged; otherwise 7 / 2 = 3.5 rounds up to 4.
            return (int) dividend;
        }
        return (int) Math.ceil((double) dividend / (double) divisor);
    }

    public static @Size( max = 100L, min = 0L ) int percent( int dividend, int divisor ) {
        if (divisor == 0) {
            return 0;
        }
        // Example: 1 of 3 gives 33.33, which FileSizes.round at zero places turns into 33; 5 of 4
        // gives 125, which is clamped to 100.
        float percent = dividend * 100.0F / divisor;
        int number = (int) FileSizes.round(percent, 0);
        return Math.max(Math.min(number, 100), 0);
    }

    public static int randomInRange( int minNum, int maxNum ) {
        // Both ends are inclusive: 1 and 6 give 1 plus a value from 0 to 5.
        return minNum + (int) (Math.random() * (maxNum - minNum + 1));
    }

    /**
     * 求正数，不开方后，两点间的距离
     *
     * @return 正数 no sqrt distance
     */
    public static float distanceSquared( float x1, float y1, float x2, float y2 ) {
        float a = Math.abs(x2 - x1);
        float b = Math.abs(y2 - y1);
        return a * a + b * b;
    }

    public static double divide(int x, int y){
        return x / (double)y;
    }

    public static double divideScaled( double v1, double v2, int scale ) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        // Double.toString keeps the short decimal form, so 0.1 becomes exactly 0.1 and not its
        // binary expansion; 10 divided by 3 at scale 2 gives 3.33.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static boolean isWithinRadius( float x, float y, float radius ) {
        float a = Math.abs(x);
        float b = Math.abs(y);
        // A point exactly on the circle, measured from the origin, counts as inside.
        return (a * a + b * b) <= radius * radius;
    }

}
