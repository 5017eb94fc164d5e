/*
 * Holds one process-wide list of weak references to activities; the screens shown here add
 * themselves to it from onCreate. Each add first sweeps the list, dropping entries whose activity
 * was collected or is finishing and any earlier entry for the same activity, so an activity
 * appears at most once.
 */
package com.dalrilor.bibinotes.common;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps track of the app's open activities (weakly, so finished ones can be collected).
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    /**
     * Synchronized because the sweep changes the list through its iterator; dead entries are
     * removed only when a new activity is added.
     */
    public synchronized void addActivity(Activity activity) {
        for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
            Activity a = it.next().get();
            // Example: with A finishing and B listed, adding B again drops A as finishing and the
            // old B as a duplicate, then appends B, leaving one entry.
            if (a == null || a.isFinishing() || a == activity) {
                it.remove();
            }
        }
        activities.add(new WeakReference<>(activity));
    }
}
