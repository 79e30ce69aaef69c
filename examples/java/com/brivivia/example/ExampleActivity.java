/*
 * A BaseActivity page built in code rather than from a layout. getContentView supplies a title and
 * a container, found by fixed ids. onCreate relies on super.onCreate having bound mTitle. It
 * writes the page path into the title and adds ExampleFragment to the container, with this page's
 * path as the fragment's source.
 */
package com.brivivia.example;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivia.framework.base.BaseActivity;

import butterknife.BindView;

/**
 * A page of an app: a title bound with @BindView over a container that shows ExampleFragment.
 */
public class ExampleActivity extends BaseActivity {

    static final int TITLE_ID = 1;
    static final int CONTAINER_ID = 2;

    @BindView(TITLE_ID)
    TextView mTitle;

    ExampleFragment mFragment;

    @Override
    protected View getContentView() {
        LinearLayout layout = new LinearLayout(this);
        TextView title = new TextView(this);
        title.setId(TITLE_ID);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        layout.addView(title);
        layout.addView(container);
        return layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle.setText(getPageNamePath());
        mFragment = new ExampleFragment();
        mFragment.newPageSourceBundle("Detail", getPageNamePath());
        // commitNow attaches the fragment synchronously, before onCreate returns.
        getSupportFragmentManager().beginTransaction().add(CONTAINER_ID, mFragment).commitNow();
        showToast("Welcome to " + getPageName());
    }
}
