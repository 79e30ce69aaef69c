/*
 * A BaseFragment whose content is one TextView showing its page path. It prints each
 * onFragmentResume and onFragmentPause after the base has handled it, so FrameworkExample can show
 * when the fragment counts as visible.
 */
package com.brivivia.example;

import android.view.View;
import android.widget.TextView;

import com.brivivia.framework.base.BaseFragment;

/**
 * A fragment of an app that prints when it becomes visible or invisible.
 */
public class ExampleFragment extends BaseFragment {

    @Override
    protected View getContentView() {
        TextView text = new TextView(getContext());
        text.setText(getPageNamePath());
        return text;
    }

    @Override
    protected void onFragmentResume(boolean isFirst, boolean isViewDestroyed) {
        // The base version runs first, so its page events come before this print.
        super.onFragmentResume(isFirst, isViewDestroyed);
        System.out.println("fragment visible: isFirst=" + isFirst + " isViewDestroyed=" + isViewDestroyed);
    }

    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();
        System.out.println("fragment invisible");
    }
}
