/*
 * Keeps one static, process-wide stack of Activity instances in push order, with the newest entry
 * at the top. Callers push and remove entries themselves. The lookups match on exact runtime class
 * or full class name and return the oldest match. The finish helpers call finish() on the matching
 * entries.
 */
package net.fenrezo.android.common.tools;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Stack;

/**
 * Activity栈
 */
public class ActivityStack {

    /**
     * Shared by every method here; index 0 is the oldest entry and lastElement() is the newest.
     */
    private static final Stack<Activity> activities = new Stack<>();


    /**
     * push the activity into the stack
     *
     * @param activity the Activity.
     */
    public static void push(Activity activity) {
        activities.add(activity);
    }

    /**
     * 从栈中移除Activity
     *
     * @param activity 移除的Activity
     */
    public static void removeActivity(Activity activity) {
        // A null activity, or one that was never pushed, is ignored; remove(Object) drops only the
        // first equal entry when the same activity was pushed twice.
        if (activity != null && activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    /**
     * 销毁Activity
     *
     * @param activityClass activity的具体类
     */
    public static void finishActivity(Class activityClass) {
        if (activityClass == null) {
            return;
        }
        // Every entry of exactly this class is finished, not only the first. Subclasses do not
        // match because equals compares Class objects. Entries stay in the stack here.
        for (Activity activity : activities) {
            if (activity != null && activity.getClass().equals(activityClass)) {
                activity.finish();
            }
        }
    }

    /**
     * get the top Activity in the stack.
     *
     * @return the current topest Activity
     */
    public static Activity getTopActivity() {
        // Returns null for an empty stack, because lastElement() would throw.
        return !activities.empty() ? activities.lastElement() : null;
    }

    /**
     * 获取顶部Activity的类
     */
    public static Class getTopActivityClass() {
        Activity activity = getTopActivity();
        if (activity == null) {
            return null;
        }
        return activity.getClass();
    }

    /**
     * 销毁栈中所有Activity并清空栈
     */
    public static void finishAll() {
        // Finishes entries from oldest to newest, then clear() empties the stack.
        for (int i = 0; i < activities.size(); i++) {
            Activity activity = activities.get(i);
            if (activity != null) {
                activity.finish();
            }
        }
        activities.clear();
    }


    /**
     * 根据Activity类查找Activity
     */
    public static Activity findActivity(Class clazz) {
        if (clazz == null) {
            return null;
        }
        for (Activity activity : activities) {
            if (activity != null && activity.getClass().equals(clazz)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * 从当前activity，打开另外一个activity
     */
    public static void startActivity(Class<?> clazz) {
        Activity activity = getTopActivity();
        Intent intent = new Intent(activity, clazz);
        activity.startActivity(intent);
    }

    /**
     * 获取上一个Activity（如果找不到上一个则返回null）
     */
    public static Activity getPreviousActivity() {
        if (activities.size() < 2) {
            return null;
        }
        // size - 2 is the entry just under the top; with [A, B, C] this returns B.
        return activities.get(activities.size() - 2);
    }

    public static Stack<Activity> getStack() {
        // Returns the live stack, so changes made through it are seen by every method here.
        return activities;
    }

    public static Activity findActivityByName(String activityName) {
        if (TextUtils.isEmpty(activityName)) {
            return null;
        }
        for (Activity activity : activities) {
            // Compares getName(), the fully qualified name, so a simple class name never matches.
            if (activity != null && activity.getClass().getName().equals(activityName)) {
                return activity;
            }
        }
        return null;
    }

    public static boolean hasActivity(Class clazz) {
        return findActivity(clazz) != null;
    }
}
