package com.telrotro.www.home;

import android.app.Activity;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 记录正在运行的activity，退出登录时全部关闭
 */
public class ActivityManager {

    private static ActivityManager sActivityManager;

    public static ActivityManager getInstance() {
        if (sActivityManager == null) {
            synchronized (ActivityManager.class) {
                if (sActivityManager == null) {
                    sActivityManager = new ActivityManager();
                }
            }
        }
        return sActivityManager;
    }

    private Set<Activity> mActivities;

    private ActivityManager() {
        mActivities = new LinkedHashSet<Activity>();
    }

    public void push(Activity activity) {
        mActivities.add(activity);
    }

    public void pull(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * Finishes every registered activity and forgets them.
     */
    public void clear() {
        for (Activity activity : mActivities.toArray(new Activity[0])) {
            activity.finish();
        }
        mActivities.clear();
    }
}
