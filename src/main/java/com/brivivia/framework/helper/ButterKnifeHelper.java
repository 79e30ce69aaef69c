/*
 * Wraps ButterKnife binding behind plain Object return types, so callers can keep the returned
 * unbinder without referring to the Unbinder type.
 */
package com.brivivia.framework.helper;

import android.app.Activity;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * ButterKnife绑定控件
 */
public class ButterKnifeHelper
{
    public static Object bind(Activity activity)
    {
        return ButterKnife.bind(activity);
    }

    public static Object bind(Object target, View source)
    {
        return ButterKnife.bind(target, source);
    }

    public static void unbind(Object unbinder)
    {
        // Anything that is not an Unbinder, null included, is ignored.
        if (unbinder instanceof Unbinder)
        {
            ((Unbinder) unbinder).unbind();
        }
    }
}
