/*
 * Keeps one process-wide stack of live activities. BaseActivity pushes each screen on create and
 * removes it on destroy, and finishAllActivity closes whatever is still open.
 */
package com.lanriren.android.xwatch.api;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open activities, so the crash handler can close them all.
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    /**
     * Lazily creates the single instance; synchronized so two first callers cannot create two
     * stacks.
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void finishActivity(Activity activity) {
        activityStack.remove(activity);
        activity.finish();
    }

    public void finishAllActivity() {
        // Pops the newest first, so screens finish in the reverse order from how they opened.
        while (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }
}
