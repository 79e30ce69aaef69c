/*
 * Base class for the app's fragments: it builds the view from getContentView or a layout id, binds
 * views through ButterKnifeHelper, and releases that binding in onDestroyView. Visibility tracking
 * and page reporting come from BaseLifeCycleFragment. Toast helpers post to the activity's UI
 * thread, so callers on any thread can use them.
 */
package com.brivivia.framework.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.brivivia.framework.helper.ButterKnifeHelper;

/**
 * 所有Fragment继承该类
 */

@SuppressWarnings("WeakerAccess")
public abstract class BaseFragment extends BaseLifeCycleFragment
{

    /**
     * Opaque handle returned by ButterKnifeHelper.bind, kept only so that onDestroyView can pass
     * it back to unbind.
     */
    private Object mUnbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reports the page create; BaseFragment's own view is returned below.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = getContentView();
        if (view == null)
        {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            view = inflater.inflate(getLayoutResId(), container, false);
        }
        // Bound on every view creation; the handle from the previous view was released in
        // onDestroyView.
        mUnbinder = ButterKnifeHelper.bind(this, view);
        return view;
    }

    public void showToast(final String msg)
    {
        // Skipped when detached. Posting to the UI thread lets callers use it from background
        // threads; the activity is kept, as the fragment may be detached before the toast runs.
        final Activity activity = getActivity();
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void showToast(final int strResId)
    {
        final Activity activity = getActivity();
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The string is looked up inside the posted runnable using the activity's
                    // resources, so it does not need the fragment to be attached when the toast
                    // runs.
                    Toast.makeText(activity, activity.getResources().getString(strResId), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * A null context returns at once; otherwise the keyboard is hidden only if the host activity
     * has a focused view.
     */
    protected void hideSoftInput(Context context)
    {
        if (context == null)
        {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null)
        {
            manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void showSoftInput()
    {
        InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Null when no view was ever created, so unbind is skipped in that case.
        if (mUnbinder != null)
        {
            ButterKnifeHelper.unbind(mUnbinder);
        }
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
}
