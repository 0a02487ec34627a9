package com.meizu.router.lib.widget;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities of the process in creation order; the base activities report their
 * create, resume and destroy steps here.
 */
public class ActivityWatcher {

    private static ActivityWatcher instance;

    private final List<Activity> activities = new ArrayList<>();
    private Activity resumedActivity;

    private ActivityWatcher() {
    }

    /** The context is not kept; one watcher serves the whole process. */
    public static synchronized ActivityWatcher getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityWatcher();
        }
        return instance;
    }

    public void onActivityCreated(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void onActivityResumed(Activity activity) {
        resumedActivity = activity;
    }

    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    /** Finishes every live activity, newest first. */
    public void finishAll() {
        List<Activity> live = new ArrayList<>(activities);
        for (int i = live.size() - 1; i >= 0; i--) {
            Activity activity = live.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
