/*
 * Receives a page's lifecycle events, each with the page's source path and name. BaseActivity and
 * BaseLifeCycleFragment each hold one static instance of it. DefImpl gives empty bodies for all
 * five callbacks, so a subclass overrides only the ones it needs.
 */
package com.brivivia.framework.base;

/**
 * 页面名称生命周期监听
 *
 */
@SuppressWarnings("unused")
public interface BasePageNameLifeCycleListener {

    /**
     * 界面创建
     */
    void onCreate(String pageSourcePath, String pageName);

    /**
     * 界面可见
     */
    void onResume(String pageSourcePath, String pageName);

    /**
     * 界面不可见
     */
    void onPause(String pageSourcePath, String pageName);

    /**
     * 界面停止
     */
    void onStop(String pageSourcePath, String pageName);

    /**
     * 界面销毁
     */
    void onDestroy(String pageSourcePath, String pageName);

    /**
     * Every method here does nothing, so extending it and overriding one callback leaves the other
     * four events silently ignored.
     */
    class DefImpl implements BasePageNameLifeCycleListener{

        @Override
        public void onCreate(String pageSourcePath, String pageName) {

        }

        @Override
        public void onResume(String pageSourcePath, String pageName) {

        }

        @Override
        public void onPause(String pageSourcePath, String pageName) {

        }

        @Override
        public void onStop(String pageSourcePath, String pageName) {

        }

        @Override
        public void onDestroy(String pageSourcePath, String pageName) {

        }
    }
}
