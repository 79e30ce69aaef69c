/*
 * Lets a page's name and source be set and read, with getters for the page path, a sub-page name
 * and a sub-page path.
 */
package com.brivivia.framework.base;

/**
 * 页面名称设置接口
 */
public interface BasePageNameSetter
{
    void setPageName(String pageName);

    String getPageName();

    void setPageSource(String pageSource);

    String getPageSource();

    String getPageNamePath();

    String getSubPageName();

    String getSubPageNamePath();
}
