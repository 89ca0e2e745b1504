package app.ui.host;

import androidx.annotation.IntRange;

/**
 * Every call passes the caller as "who" so an implementation can tell which page is asking.
 */
public interface FabController {

    /**
     * 更新角标状态
     * <p>
     * update not clickable
     */
    void update(Object who);

    /**
     * 更新角标数字表示
     *
     * @param count the number of badge text
     * @param who   who
     */
    void setBadgeCountFor(int count, Object who);

    /**
     * 显示fab
     */
    void show(Object who);

    void setBadgeCount(@IntRange(from = 0) int count);

    void setClickable(boolean clickable);
}
