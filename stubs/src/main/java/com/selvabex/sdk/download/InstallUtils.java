// Stand-in for the aggregator host's InstallUtils (outside code, not to be had here).
package com.selvabex.sdk.download;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public class InstallUtils {

    /**
     * Finishes the activity and ends the app's process.
     */
    public static void appExit(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        Process.killProcess(Process.myPid());
    }
}
