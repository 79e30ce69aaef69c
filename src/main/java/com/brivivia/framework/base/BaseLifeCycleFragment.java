/*
 * Turns three separate signals (resumed, user-visible hint, not hidden) into one visible or
 * invisible state for a fragment. It fires onFragmentResume or onFragmentPause, and any registered
 * listeners, only when that combined state actually changes. Hint and hidden changes are passed
 * down to child fragments of this type, so a nested page follows its parent. Page create, resume,
 * pause, stop and destroy are reported to a static listener, using a name and source read from the
 * fragment's arguments.
 */
package com.brivivia.framework.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brivivia.framework.debug.LogUtil;
import com.brivivia.framework.utils.MyNetBus;

import java.util.ArrayList;
import java.util.List;

/**
 * LifeCycleFragment
 * <p>
 * 对Fragment生命周期的补充
 *
 */
@SuppressWarnings("WeakerAccess")
public class BaseLifeCycleFragment extends Fragment implements BasePageNameSetter
{
    /**
     * Extra observers of the combined visibility. They are notified after the fragment's own
     * onFragmentResume or onFragmentPause hook.
     */
    public interface OnVisibilityListener
    {
        // 已经可见
        void onFragmentResume(boolean isFirst, boolean isViewDestroyed);

        // 不可见了
        void onFragmentPause();
    }

    /**
     * Shared by all fragments of this type and separate from BaseActivity's listener; null turns
     * reporting off.
     */
    private static BasePageNameLifeCycleListener mPageNameLifeCycle;

    /**
     * Last state that was reported. It makes callbacks fire on edges only, so repeated signals in
     * the same direction are ignored.
     */
    private boolean isLastVisible = false;// 上一次的可见性
    private boolean hidden = false;
    /**
     * Starts true, so a fragment that never receives a hint counts as visible once it is resumed
     * and not hidden.
     */
    private boolean isUserVisible = true;
    /**
     * True until the first visible transition after onCreate, so listeners can tell the first
     * appearance from later ones.
     */
    private boolean isFirst = true;
    private boolean isResuming = false;
    /**
     * Set by onDestroyView and cleared only in onCreate. A resume that follows a view rebuild
     * therefore reports true.
     */
    private boolean isViewDestroyed = false;
    private List<OnVisibilityListener> onVisibilityListenerList = new ArrayList<>();

    private final BasePageNameDelegator mPageNameDelegator = new BasePageNameDelegator(this);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Reads the page name and source written into the arguments by newPageSourceBundle or
        // setBundle; a null bundle is skipped.
        BasePageNameDelegator.initBundleData(bundle, this);
        isLastVisible = false;
        hidden = false;
        isFirst = true;
        isViewDestroyed = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Must be set before tryToChangeVisibility, because isFragmentVisible reads it.
        isResuming = true;
        tryToChangeVisibility(true);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Cleared first so that isFragmentVisible returns false and the visible-to-invisible
        // transition goes through.
        isResuming = false;
        tryToChangeVisibility(false);
    }

    @Override
    public void onStop()
    {
        if (mPageNameLifeCycle != null)
        {
            mPageNameLifeCycle.onStop(getPageSource(), getPageName());
        }
        super.onStop();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        isViewDestroyed = true;
    }

    @Override
    public void onDestroy()
    {
        MyNetBus.unregister(this);

        if (mPageNameLifeCycle != null)
        {
            mPageNameLifeCycle.onDestroy(getPageSource(), getPageName());
        }
        super.onDestroy();
    }

    /**
     * 旧的回调，设置内部变量值
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        setUserVisibleHintClient(isVisibleToUser);
    }

    /**
     * 客户端通知设置内部变量的值
     */
    public void setUserVisibleHintClient(boolean isVisibleToUser)
    {
        // The log tag is the runtime class's simple name with "test" appended.
        LogUtil.d(getClass().getSimpleName() + "test", this + ",isVisibleToUser=" + isVisibleToUser);
        isUserVisible = isVisibleToUser;
        tryToChangeVisibility(isVisibleToUser);
        // getChildFragmentManager throws if the fragment is not attached, so children are only
        // reached once it is added; any exception is printed.
        if (isAdded())
        {
            try
            {
                List<Fragment> fragmentList = getChildFragmentManager().getFragments();
                if (fragmentList != null)
                {
                    for (Fragment fragment : fragmentList)
                    {
                        if (fragment instanceof BaseLifeCycleFragment)
                        {
                            ((BaseLifeCycleFragment) fragment).setUserVisibleHintClient(isVisibleToUser);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 旧的回调，设置内部变量的值
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        onHiddenChangedClient(hidden);
    }

    /**
     * 客户端通知设置内部变量的值
     */
    public void onHiddenChangedClient(boolean hidden)
    {
        // The parameter shadows the field, so this.hidden is needed to store it.
        this.hidden = hidden;
        tryToChangeVisibility(!hidden);
        if (isAdded())
        {
            try
            {
                List<Fragment> fragmentList = getChildFragmentManager().getFragments();
                if (fragmentList != null)
                {
                    for (Fragment fragment : fragmentList)
                    {
                        if (fragment instanceof BaseLifeCycleFragment)
                        {
                            ((BaseLifeCycleFragment) fragment).onHiddenChangedClient(hidden);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example for a ViewPager page: onResume leads to visible, so onFragmentResume(true, false)
     * runs. setUserVisibleHint(false) then gives visible to invisible, so onFragmentPause runs.
     * setUserVisibleHint(true) gives onFragmentResume(false, false). A second true in a row
     * returns early.
     */
    private void tryToChangeVisibility(boolean newVisibility)
    {
        if (isLastVisible)
        {
            if (newVisibility)
            {
                return;
            }
            // An incoming false is ignored while the other signals still combine to visible.
            if (isFragmentVisible())
            {
                return;
            }
            //可见 -> 不可见
            onFragmentPause();
            if (onVisibilityListenerList != null && onVisibilityListenerList.size() != 0)
            {
                for (OnVisibilityListener listener : onVisibilityListenerList)
                {
                    listener.onFragmentPause();
                }
            }
            isLastVisible = false;
        }
        else
        {
            if (!newVisibility)
            {
                return;
            }
            // An incoming true is not enough by itself; all three signals must agree before the
            // resume is reported.
            if (!isFragmentVisible())
            {
                return;
            }
            //不可见 -> 可见
            onFragmentResume(isFirst, isViewDestroyed);
            if (onVisibilityListenerList != null && onVisibilityListenerList.size() != 0)
            {
                for (OnVisibilityListener listener : onVisibilityListenerList)
                {
                    listener.onFragmentResume(isFirst, isViewDestroyed);
                }
            }
            isLastVisible = true;
            // Cleared only after listeners have run, so they all see the same isFirst value.
            isFirst = false;
        }
    }

    public boolean isFragmentVisible()
    {
        // Visible only when resumed, the hint is true and the fragment is not hidden. Each call
        // writes a log line.
        if (isResuming() && isUserVisible && !hidden)
        {
            LogUtil.d(getClass().getSimpleName() + "test", this + "visible");
            return true;
        }
        else
        {
            LogUtil.d(getClass().getSimpleName() + "test", this + "invisible");
            return false;
        }
    }

    private boolean isResuming()
    {
        return isResuming;
    }

    public void addVisibilityListener(OnVisibilityListener listener)
    {
        // No duplicate check, so a listener added twice is notified twice per transition.
        onVisibilityListenerList.add(listener);
    }

    public void removeVisibilityListener(OnVisibilityListener listener)
    {
        onVisibilityListenerList.remove(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (mPageNameLifeCycle != null)
        {
            // Reported from onCreateView, not onCreate, so each rebuild of the view reports a
            // create again.
            mPageNameLifeCycle.onCreate(getPageSource(), getPageName());
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * 已经可见
     */
    protected void onFragmentResume(boolean isFirst, boolean isViewDestroyed)
    {
        if (mPageNameLifeCycle != null)
        {
            mPageNameLifeCycle.onResume(getPageSource(), getPageName());
        }
        mPageNameDelegator.log();
    }

    /**
     * 不可见了
     */
    protected void onFragmentPause()
    {
        if (mPageNameLifeCycle != null)
        {
            mPageNameLifeCycle.onPause(getPageSource(), getPageName());
        }
    }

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

    public Bundle newPageSourceBundle(String pageName, String sourcePath)
    {
        // Sets the arguments on this fragment. Call it before the fragment is added, since
        // onCreate reads the name and source from them.
        Bundle bundle = BasePageNameDelegator.newBundle(pageName, sourcePath);
        setArguments(bundle);
        return bundle;
    }
}
