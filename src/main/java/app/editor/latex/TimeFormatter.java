/*
 * Converts a time value to display text. MinuteSecondFormatter renders milliseconds as zero-padded
 * minutes and seconds.
 */
package app.editor.latex;

/**
 * 时间格式化类
 */
public interface TimeFormatter {
    String format(long time);

    class MinuteSecondFormatter implements TimeFormatter {
        private static final int MILLIS_PER_SECOND = 1000;

        @Override
        public String format(long time) {
            long second = time / MILLIS_PER_SECOND;
            long minute = second / 60;
            long seconds = second % 60;
            // For example, 125000 ms gives 125 s, which is 2 minutes and 5 seconds, shown as
            // "02:05". Minutes above 99 use more digits, as in "100:00".
            return String.format("%02d:%02d", minute, seconds);
        }
    }
}
