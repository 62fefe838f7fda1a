/*
 * Keeps one app-wide stack of open activities. Activities are pushed when created and removed when
 * destroyed. AppExit finishes every activity still open and empties the stack, but leaves the
 * process running. All changes to the stack happen under its own lock.
 */
package com.mellenia.android.base;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 栈管理：记录打开的 Activity，退出应用时全部关闭
 */
public class BaseAppManager {

    private static BaseAppManager instance = null;

    private final Stack<Activity> activityStack = new Stack<Activity>();

    private BaseAppManager() {
    }

    /**
     * fn:取得管理器（单例）
     */
    public static synchronized BaseAppManager getAppManager() {
        // Created lazily under the class lock, so only one instance is made.
        if (instance == null) {
            instance = new BaseAppManager();
        }
        return instance;
    }

    /**
     * fn:Activity 创建时入栈
     * @param activity
     */
    public void addActivity(Activity activity) {
        synchronized (activityStack) {
            activityStack.add(activity);
        }
    }

    /**
     * fn:Activity 销毁时出栈
     * @param activity
     */
    public void removeActivity(Activity activity) {
        synchronized (activityStack) {
            // Removes the first equal entry. Removing an activity that is not on the stack changes
            // nothing.
            activityStack.remove(activity);
        }
    }

    /**
     * fn:退出应用：关闭栈中所有未结束的 Activity 并清空栈（结束进程由调用者决定）
     * @param context
     */
    public void AppExit(Context context) {
        synchronized (activityStack) {
            // Loops over a copy so that changes to the stack during the loop cannot break the
            // iteration.
            for (Activity activity : new ArrayList<Activity>(activityStack)) {
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
            activityStack.clear();
        }
    }
}
