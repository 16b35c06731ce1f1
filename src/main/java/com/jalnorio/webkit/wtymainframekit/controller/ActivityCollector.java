/*
 * Keeps a static, ordered list of live activities with no duplicates, so that finishAll can finish
 * every one still registered and then empty the list.
 */
package com.jalnorio.webkit.wtymainframekit.controller;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities of the kit so that the exit of the app can finish them all.
 */
public class ActivityCollector {
    private static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        // Adding the same activity twice leaves only one entry.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // Loops over a copy, so a removeActivity call made while an activity finishes cannot
        // disturb the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
