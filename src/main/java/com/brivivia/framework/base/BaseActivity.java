/*
 * Base class for the app's activities: onCreate reads the page name and source from the launching
 * intent, registers the activity with ActivityHolder, optionally blocks screenshots, sets the
 * content view and binds views. It also forwards lifecycle events to one static page listener.
 * Page name and source live in a BasePageNameDelegator that is given this activity, so its path
 * building calls back through any subclass overrides of getPageName or getPageSource. The work
 * done in onCreate is reversed in onDestroy, which also records how long the page was open.
 */
package com.brivivia.framework.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.brivivia.framework.helper.ActivityHolder;
import com.brivivia.framework.helper.ButterKnifeHelper;
import com.brivivia.framework.utils.MyNetBus;
import com.brivivia.framework.utils.ToastUtil;

/**
 * 所有Activity继承该类
 */

public abstract class BaseActivity extends FragmentActivity implements BasePageNameSetter
{
    /**
     * Static, so one listener is shared by every BaseActivity instance and applies to activities
     * created after it is set. It is a separate field from BaseLifeCycleFragment's listener, so
     * each must be set on its own.
     */
    private static BasePageNameLifeCycleListener mPageNameLifeCycle;

    /**
     * Holds this page's name and source, which default to empty strings until the intent or a
     * setter supplies them.
     */
    private final BasePageNameDelegator mPageNameDelegator = new BasePageNameDelegator(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (mPageNameLifeCycle != null)
        {
            // Reported before initIntentData runs, so the name and source sent here come from
            // defaults or subclass overrides, not from the launching intent's extras.
            mPageNameLifeCycle.onCreate(getPageSource(), getPageName());
        }
        BasePageNameDelegator.initIntentData(getIntent(), this);
        // Stamps the start time that onPageDestory later turns into mPageDuration.
        onPageCreate();
        // Paired with remove in onDestroy, so the holder tracks only activities that are still
        // alive.
        ActivityHolder.getInstance().add(this);
        if (secureEnable())
        {
            // 防止界面被截图
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // 设置布局
        View view = getContentView();
        // A view returned by getContentView takes precedence over getLayoutResId.
        if (view != null)
        {
            setContentView(view);
        }
        else
        {
            final int layoutResId = getLayoutResId();
            // Zero means no layout, so in that case no content view is set here and a subclass can
            // set one later.
            if (layoutResId != 0)
            {
                setContentView(layoutResId);
            }
        }
        // 绑定控件
        ButterKnifeHelper.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // This sets the whole visibility value, not just one flag, so any system UI flags set
            // earlier on the decor view are cleared.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (mPageNameLifeCycle != null)
        {
            mPageNameLifeCycle.onResume(getPageSource(), getPageName());
        }
        mPageNameDelegator.log();
    }

    @Override
    protected void onPause()
    {
        if (mPageNameLifeCycle != null)
        {
            mPageNameLifeCycle.onPause(getPageSource(), getPageName());
        }
        // Reported before super.onPause(), and onStop below does the same, so the listener sees
        // the page while it is still in that state.
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        if (mPageNameLifeCycle != null)
        {
            mPageNameLifeCycle.onStop(getPageSource(), getPageName());
        }
        super.onStop();
    }

    /**
     * Holds one callback; each call to the setter replaces the previous one, and passing null
     * stops forwarding.
     */
    private ActivityCompat.OnRequestPermissionsResultCallback mOnRequestPermissionsResultCallback;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mOnRequestPermissionsResultCallback != null)
        {
            mOnRequestPermissionsResultCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void setOnRequestPermissionsResultCallback(ActivityCompat.OnRequestPermissionsResultCallback callback)
    {
        mOnRequestPermissionsResultCallback = callback;
    }

    protected void showToast(final String msg)
    {
        ToastUtil.show(msg);
    }

    protected void showToast(final int strResId)
    {
        ToastUtil.show(getResources().getString(strResId));
    }

    protected void hideSoftInput(Context context)
    {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the IME service of the given context but this activity's focused view; it does
        // nothing when no view has focus.
        if (getCurrentFocus() != null)
        {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void hideSoftInputV2()
    {
        try
        {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the decor view's window token, so unlike hideSoftInput it works without a
            // focused view; any exception is printed and not rethrown.
            manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void showSoftInput()
    {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput switches the keyboard's state, so calling this while it is already
        // showing can hide it.
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * 子类重写，true：禁止截屏，false：允许截屏
     */
    protected boolean secureEnable()
    {
        return false;
    }

    /**
     * 子类可重写，返回contentView
     */
    protected View getContentView()
    {
        return null;
    }

    /**
     * 子类可重写，返回布局id
     */
    protected int getLayoutResId()
    {
        return 0;
    }

    /**
     * 通知当前App退出任务运行
     */
    public void notifyAppExiting()
    {

    }

    @Override
    protected void onDestroy()
    {
        MyNetBus.unregister(this);
        if (mPageNameLifeCycle != null)
        {
            mPageNameLifeCycle.onDestroy(getPageSource(), getPageName());
        }
        super.onDestroy();
        // Runs after super.onDestroy(). Example: created at 10000 ms and destroyed at 12999 ms
        // gives 2999 / 1000 = 2, so the duration is truncated to whole seconds.
        onPageDestory();
        ActivityHolder.getInstance().remove(this);
    }

    private long mPageStartTime;
    protected long mPageDuration;

    protected void onPageCreate()
    {
        mPageStartTime = System.currentTimeMillis();
    }

    protected void onPageDestory()
    {
        mPageDuration = (System.currentTimeMillis() - mPageStartTime) / 1000;
    }

    /**
     * Static setter, so it affects all activities. Passing null turns every report off.
     */
    public static void setPageNameLifeCycleListener(BasePageNameLifeCycleListener listener)
    {
        mPageNameLifeCycle = listener;
    }

    @Override
    public void setPageName(String pageName)
    {
        mPageNameDelegator.setPageName(pageName);
    }

    @Override
    public String getPageName()
    {
        return mPageNameDelegator.getPageName();
    }

    @Override
    public void setPageSource(String pageSource)
    {
        mPageNameDelegator.setPageSource(pageSource);
    }

    @Override
    public String getPageSource()
    {
        return mPageNameDelegator.getPageSource();
    }

    @Override
    public String getPageNamePath()
    {
        return mPageNameDelegator.getPageNamePath();
    }

    @Override
    public String getSubPageName()
    {
        return mPageNameDelegator.getSubPageName();
    }

    @Override
    public String getSubPageNamePath()
    {
        return mPageNameDelegator.getSubPageNamePath();
    }

    public static void setIntentByPageSource(Intent intent, String pageSourcePath)
    {
        // Passes a null page name, so only the source path is written to the intent and the page
        // name extra is left as it was.
        BasePageNameDelegator.setIntent(intent, null, pageSourcePath);
    }

}
