/*
 * Static helpers that turn a duration, given in milliseconds or whole seconds, into display
 * strings, either zero-padded clock forms or Chinese unit forms. Each method first truncates to
 * whole seconds or minutes, then splits the value with division and remainder. The methods differ
 * in which unit triggers the larger form and in whether a threshold is strict, which changes the
 * output at exactly one hour or one day.
 */
package net.fenrezo.android.common.tools;

public class TimeFormatter {
    public static String formatHmsFromMillis(long ms) {
        // Fractions of a second are dropped and hours are not capped: 3725000 ms gives 01:02:05,
        // and 100 hours gives 100:00:00.
        int duration = (int) (ms / 1000);
        int h, m, s;
        h = duration / 3600;
        m = duration % 3600 / 60;
        s = duration % 3600 % 60;
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    public static String formatMsFromMillis(long ms) {
        int duration = (int) (ms / 1000);
        int m, s;
        // Minutes are not wrapped into hours, so 3725000 ms gives 62:05.
        m = duration / 60;
        s = duration % 60;
        return String.format("%02d:%02d", m, s);
    }

    /*
    格式化中文的持续时间，如 2天4小时、3小时20分钟
     */
    public static String formatDurationCn(long ms) {
        long minute = ms / 1000 / 60;
        if (minute < 1) {
            return "不到1分钟";
        }
        if (minute < 60) {
            return minute + "分钟";
        }
        long h = minute / 60;
        if (h < 24) {
            long min = minute % 60;
            return String.format("%d小时%s", h, min + "分钟");
        } else {
            // Past one day the minutes are dropped: 3000 minutes is 50 hours, which gives 2天2小时.
            long hour = h % 24;
            long d = h / 24;
            return String.format("%d天%s", d, hour + "小时");
        }
    }

    public static String formatDurationCnShort(long ms) {
        long minute = ms / 1000 / 60;
        if (minute < 1) {
            return "不到1分钟";
        }
        if (minute < 60) {
            return minute + "分钟";
        }
        long h = minute / 60;
        if (h < 24) {
            return String.format("%d小时", h);
        } else {
            // Each step truncates, so 90 minutes gives 1小时 and 47 hours gives 1天.
            long d = h / 24;
            return String.format("%d天", d);
        }
    }

    /**
     * 格式化简洁的计时式秒数  03:05  11:03:05
     *
     * @param totalSecond 总秒数
     */
    public static String formatSecondsClock(int totalSecond) {
        if (totalSecond < 0) {
            totalSecond = 0;
        }
        // The test is strict, so exactly 3600 seconds prints 60:00, while 3601 prints 01:00:01.
        if (totalSecond > 3600) {
            int h, m, s;
            h = totalSecond / 3600;
            m = totalSecond % 3600 / 60;
            s = totalSecond % 3600 % 60;
            return String.format("%02d:%02d:%02d", h, m, s);
        } else {
            int m, s;
            m = totalSecond / 60;
            s = totalSecond % 60;
            return String.format("%02d:%02d", m, s);
        }

    }

    public static String formatHmsCn(long ms) {
        int totalSecond = (int) (ms / 1000);

        // Example: 3661 becomes 01时01分01秒, while 3600 becomes 60分00秒.
        if (totalSecond > 3600) {
            int h, m, s;
            h = totalSecond / 3600;
            m = totalSecond % 3600 / 60;
            s = totalSecond % 3600 % 60;
            return String.format("%02d时%02d分%02d秒", h, m, s);

        } else {
            int m, s;
            m = totalSecond / 60;
            s = totalSecond % 60;
            return String.format("%02d分%02d秒", m, s);

        }
    }

    /**
     * 格式化中文秒数  5分钟  1小时10分钟  4天17小时3分钟
     *
     * @param allSecond 总秒数
     */
    public static String formatSecondsWithDays(int allSecond) {
        // Seconds are always dropped, so anything under 60 gives 0分钟, and 90061 seconds gives
        // 1天1小时1分钟.
        if (allSecond >= 24 * 3600) {
            int d, h, m;
            d = allSecond / (24 * 3600);
            h = allSecond % (24 * 3600) / 3600;
            m = allSecond % (24 * 3600) % 3600 / 60;

            return String.format("%d天%d小时%d分钟", d, h, m);
        } else {
            if (allSecond >= 3600) {
                int h, m;
                h = allSecond / 3600;
                m = allSecond % 3600 / 60;

                return String.format("%d小时%d分钟", h, m);
            } else {
                return String.format("%d分钟", allSecond / 60);
            }

        }
    }

    //格式化 时，分 XX小时XX分钟
    public static String formatSecondsHoursMinutes(int allSecond) {
        int hours = allSecond / 3600;
        int minutes = (allSecond % 3600) / 60;
        StringBuilder stepTime = new StringBuilder();
        // Zero parts are left out: 3600 gives 1小时, 3660 gives 1小时1分钟, and anything under 60
        // seconds gives an empty string.
        if (hours > 0) {
            stepTime.append(hours).append("小时");
        }
        if (minutes > 0) {
            stepTime.append(minutes).append("分钟");
        }
        return stepTime.toString();
    }

    public static String formatSecondsFull(int allSecond) {
        // Both thresholds are strict, unlike in formatSecondsWithDays: exactly 86400 gives
        // 24小时0分钟, and exactly 3600 gives 60分钟0秒.
        if (allSecond > 24 * 3600) {
            int d, h, m;
            d = allSecond / (24 * 3600);
            h = allSecond % (24 * 3600) / 3600;
            m = allSecond % (24 * 3600) % 3600 / 60;
            return String.format("%d天%d小时%d分钟", d, h, m);
        } else {
            if (allSecond > 3600) {
                int h, m;
                h = allSecond / 3600;
                m = allSecond % 3600 / 60;
                return String.format("%d小时%d分钟", h, m);
            } else {
                if (allSecond >= 60) {
                    int m, s;
                    m = allSecond / 60;
                    s = allSecond % 60;
                    return String.format("%d分钟%d秒", m, s);
                } else {
                    return String.format("%d秒", allSecond);
                }
            }

        }
    }

    /**
     * 格式化中文秒数  45秒  1分10秒  4小时17分
     *
     * @param allSecond 总秒数
     */
    public static String formatSecondsShortCn(int allSecond) {
        // The threshold is strict, so 3600 gives 60分0秒, while 3700 gives 1小时1分.
        if (allSecond > 3600) {
            int h, m;
            h = allSecond / 3600;
            m = allSecond % 3600 / 60;

            return String.format("%d小时%d分", h, m);
        } else {
            if (allSecond >= 60) {
                int m, s;
                m = allSecond / 60;
                s = allSecond % 60;
                return String.format("%d分%d秒", m, s);
            } else {
                return String.format("%d秒", allSecond);
            }
        }
    }

    /**
     * 格式化为 分'秒" 形式
     */
    public static String formatMinutesSeconds(long ms) {
        long totalSecond = ms / 1000;
        // Neither part is zero-padded, so 125000 ms gives 2'5".
        return String.format("%d'%d\"", totalSecond / 60, totalSecond % 60);
    }

}
