/*
 * Global debug switch for logging: d() passes lines to android.util.Log only after setDebug(true).
 * The flag is a plain static field shared by every caller.
 */
package com.brivivia.framework.debug;

import android.util.Log;

/**
 * 调试日志，debug打开时输出到android.util.Log
 */
public class LogUtil
{
    private static boolean sDebug = false;

    public static void setDebug(boolean debug)
    {
        sDebug = debug;
    }

    public static boolean isDebug()
    {
        return sDebug;
    }

    public static void d(String tag, String msg)
    {
        if (sDebug)
        {
            Log.d(tag, msg);
        }
    }
}
