/*
 * Shows a short toast from any thread: it takes the newest activity from ActivityHolder as the
 * context and posts the toast to that activity's UI thread.
 */
package com.brivivia.framework.utils;

import android.app.Activity;
import android.widget.Toast;

import com.brivivia.framework.helper.ActivityHolder;

/**
 * 在最新的Activity上显示短Toast
 */
public class ToastUtil
{
    public static void show(final String msg)
    {
        final Activity activity = ActivityHolder.getInstance().getTopActivity();
        // With no live activity, the message is dropped silently.
        if (activity == null)
        {
            return;
        }
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
