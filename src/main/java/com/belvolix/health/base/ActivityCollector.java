/*
 * Tracks running screens through weak references, so the list never keeps a closed screen in
 * memory. The add and remove methods lock on the class. finishAllActivities copies and clears the
 * list under that lock, then calls finish() outside it, so the screens' own onDestroy removals do
 * not contend for it.
 */
package com.belvolix.health.base;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 活动管理器：BaseActivity 和 MyAppCompatActivity 在 onCreate 中登记自己，
 * finishAllActivities() 一次关闭所有仍在运行的界面（退出应用、重新登录时使用）。
 */
public class ActivityCollector {

    /**
     * Holds weak references only; an entry whose screen has been garbage-collected reads as null
     * and is dropped on the next removal pass.
     */
    private static final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        // Dropping the old entry first means a screen registered twice still has only one entry.
        removeActivity(activity);
        activities.add(new WeakReference<>(activity));
    }

    //移除指定界面，同时清理已回收或已销毁的界面
    public static synchronized void removeActivity(Activity activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            // Walking from the end keeps indexes valid while entries are removed.
            if (a == null || a == activity || a.isDestroyed()) {
                activities.remove(i);
            }
        }
    }

    public static void finishAllActivities() {
        List<WeakReference<Activity>> list;
        synchronized (ActivityCollector.class) {
            // The copy is taken and the list cleared in one locked step, so screens registered
            // afterwards are not finished by this call.
            list = new ArrayList<>(activities);
            activities.clear();
        }
        for (WeakReference<Activity> ref : list) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
    }
}
