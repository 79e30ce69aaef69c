// Stand-in for the outside log library's LOG (not to be had here).
package com.utils.android.library.log;

import android.util.Log;

public class LOG {

    public static void i(String msg) {
        Log.i("LOG", msg);
    }
}
