/*
 * Keeps one process-wide list of live activities in the order they were added, so code without a
 * Context can reach the newest one. Every method synchronizes on the single instance.
 */
package com.brivivia.framework.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 存活的Activity，最新的在最后
 */
public class ActivityHolder
{
    private static final ActivityHolder sInstance = new ActivityHolder();

    private final List<Activity> mActivities = new ArrayList<>();

    public static ActivityHolder getInstance()
    {
        return sInstance;
    }

    public synchronized void add(Activity activity)
    {
        // Removing first keeps each activity in the list once and moves a re-added one to the end,
        // where it becomes the top.
        mActivities.remove(activity);
        mActivities.add(activity);
    }

    public synchronized void remove(Activity activity)
    {
        mActivities.remove(activity);
    }

    /**
     * 最新的Activity，没有时为null
     */
    public synchronized Activity getTopActivity()
    {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }
}
