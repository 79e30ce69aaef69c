/*
 * Stores a page's name and the path of pages that led to it, and moves those values through Intent
 * extras and Bundle arguments. Paths are page names joined by the 》 separator. Activities and
 * fragments each own one delegator and pass themselves in as mSetter, so getPageNamePath reads
 * values through the owner's possibly overridden getters. The static helpers write extras only
 * when they are non-empty, and read them back only when they are non-empty, so absent values leave
 * the empty-string defaults in place.
 */
package com.brivivia.framework.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * 页面名称代理类
 *
 */
@SuppressWarnings("WeakerAccess")
public class BasePageNameDelegator implements BasePageNameSetter
{

    /**
     * Both keys are built from this class's simple name, so extras written by setIntent and
     * setBundle are read back only by initIntentData and initBundleData.
     */
    private final static String PAGE_NAME_TAG = BasePageNameDelegator.class.getSimpleName() + "_PageName";
    private final static String SOURCE_TAG = BasePageNameDelegator.class.getSimpleName() + "_Source";
    /**
     * The owning page, or null; when null, getPageNamePath falls back to this object's own fields.
     */
    private final BasePageNameSetter mSetter;

    private String mPageName = "";
    private String mSource = "";

    public BasePageNameDelegator(BasePageNameSetter setter)
    {
        this.mSetter = setter;
    }

    @Override
    public void setPageName(String pageName)
    {
        this.mPageName = pageName;
    }

    @Override
    public String getPageName()
    {
        return this.mPageName;
    }

    @Override
    public void setPageSource(String pageSource)
    {
        this.mSource = pageSource;
    }

    @Override
    public String getPageSource()
    {
        return this.mSource;
    }

    @Override
    public String getPageNamePath()
    {
        String pageName;
        String pageSource;
        if (mSetter != null)
        {
            pageName = this.mSetter.getPageName();
            pageSource = this.mSetter.getPageSource();
        }
        else
        {
            pageName = this.getPageName();
            pageSource = this.getPageSource();
        }
        // Example: source "A》B》B" and name "B" contains "B》B", so the source is returned unchanged
        // and the name is not appended again.
        if (pageSource != null && !TextUtils.isEmpty(pageName) && pageSource.contains(pageName + "》" + pageName))
        {
            return pageSource;
        }
        if (TextUtils.isEmpty(pageName))
        {
            // An empty name is replaced by a placeholder, so the path never ends in an empty
            // segment.
            pageName = "未定义界面";
        }
        if (TextUtils.isEmpty(pageSource))
        {
            return pageName;
        }
        // Example: source "Home》List" and name "Detail" gives "Home》List》Detail"; an empty source
        // gives just "Detail".
        return pageSource + "》" + pageName;
    }

    @Override
    public String getSubPageName()
    {
        return "";
    }

    @Override
    public String getSubPageNamePath()
    {
        return "";
    }

    public static Bundle newBundle(String pageName, String pageSourcePath)
    {
        Bundle bundle = new Bundle();
        setBundle(bundle, pageName, pageSourcePath);
        return bundle;
    }

    /**
     * 将页面名称与来源路径存入Bundle中
     *
     * @param bundle         Fragment参数
     * @param pageName       页面名称
     * @param pageSourcePath 页面来源路径，使用 》 符号分割
     */
    public static void setBundle(Bundle bundle, String pageName, String pageSourcePath)
    {
        // A null bundle returns at once; empty values are skipped, so existing entries with the
        // same keys stay as they were.
        if (bundle == null)
        {
            return;
        }
        if (!TextUtils.isEmpty(pageName))
        {
            bundle.putString(PAGE_NAME_TAG, pageName);
        }
        if (!TextUtils.isEmpty(pageSourcePath))
        {
            bundle.putString(SOURCE_TAG, pageSourcePath);
        }
    }

    public static void initBundleData(Bundle bundle, BasePageNameSetter setter)
    {
        // The setter must be non-null whenever the bundle is non-null, because it is called
        // without a check.
        if (bundle != null)
        {
            String pageName = bundle.getString(PAGE_NAME_TAG);
            if (!TextUtils.isEmpty(pageName))
            {
                setter.setPageName(pageName);
            }
            String pageSourcePath = bundle.getString(SOURCE_TAG);
            if (!TextUtils.isEmpty(pageSourcePath))
            {
                setter.setPageSource(pageSourcePath);
            }
        }
    }

    public static Intent newIntent(Context context, Class<?> cls, String pageName, String pageSourcePath)
    {
        Intent intent = new Intent(context, cls);
        setIntent(intent, pageName, pageSourcePath);
        return intent;
    }

    /**
     * 将页面名称与来源路径存入Intent中
     *
     * @param intent         Activity参数
     * @param pageName       页面名称
     * @param pageSourcePath 页面来源路径，使用 》 符号分割
     */
    public static void setIntent(Intent intent, String pageName, String pageSourcePath)
    {
        if (intent == null)
        {
            return;
        }
        if (!TextUtils.isEmpty(pageName))
        {
            intent.putExtra(PAGE_NAME_TAG, pageName);
        }
        if (!TextUtils.isEmpty(pageSourcePath))
        {
            intent.putExtra(SOURCE_TAG, pageSourcePath);
        }
    }

    public static void initIntentData(Intent intent, BasePageNameSetter setter)
    {
        if (intent != null)
        {
            String pageName = intent.getStringExtra(PAGE_NAME_TAG);
            if (!TextUtils.isEmpty(pageName))
            {
                setter.setPageName(pageName);
            }
            String pageSourcePath = intent.getStringExtra(SOURCE_TAG);
            if (!TextUtils.isEmpty(pageSourcePath))
            {
                setter.setPageSource(pageSourcePath);
            }
        }
    }

    /**
     * Example: ("A", "B", "C") gives "A》B》C"; a single element is returned as is, and no arguments
     * give "".
     */
    public static String buildPath(String... pagePaths)
    {
        if (pagePaths == null || pagePaths.length == 0)
        {
            return "";
        }
        StringBuilder builder = new StringBuilder(pagePaths[0]);
        for (int i = 1; i < pagePaths.length; i++)
        {
            builder.append("》").append(pagePaths[i]);
        }
        return builder.toString();
    }

    public static String getPageNameBySource(String pageSource)
    {
        if (TextUtils.isEmpty(pageSource))
        {
            return "";
        }
        // Example: "A》B》C" gives "C", the segment after the last separator. A string with no
        // separator is returned whole.
        int index = pageSource.lastIndexOf("》");
        if (index < 0)
        {
            return pageSource;
        }
        return pageSource.substring(index + 1);
    }

    public static String getPageSourceBySource(String pageSource)
    {
        if (TextUtils.isEmpty(pageSource))
        {
            return "";
        }
        // Example: "A》B》C" gives "A》B". With no separator there is no parent path, so "" is
        // returned.
        int index = pageSource.lastIndexOf("》");
        if (index < 0)
        {
            return "";
        }
        return pageSource.substring(0, index);
    }

    public void log()
    {
    }
}
