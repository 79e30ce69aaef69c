/*
 * Unregisters a subscriber from the default EventBus, checking registration first so that repeated
 * or unmatched calls do nothing.
 */
package com.brivivia.framework.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络事件总线，基于EventBus的默认总线
 */
public class MyNetBus
{
    public static void unregister(Object subscriber)
    {
        if (EventBus.getDefault().isRegistered(subscriber))
        {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
