// Stand-in for the aggregator host's SDKLog (outside code, not to be had here).
package com.selvabex.sdk.extra;

import android.util.Log;

public class SDKLog {

    public static void i(String msg) {
        Log.i("SDKLog", msg);
    }
}
