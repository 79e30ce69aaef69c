/*
 * Shows the page-name lifecycle of the base classes under Robolectric. A Printer is installed as
 * the static listener for activities and another for fragments. ExampleActivity is then started
 * with an intent carrying the strings Home and Launcher. The fragment is hidden and shown and the
 * activity closed, and every event the listeners receive is printed. The listeners are static, so
 * they must be set before the activity is built to see its first events.
 */
package com.brivivia.example;

import android.content.Intent;

import com.brivivia.framework.base.BaseActivity;
import com.brivivia.framework.base.BaseLifeCycleFragment;
import com.brivivia.framework.base.BasePageNameDelegator;
import com.brivivia.framework.base.BasePageNameLifeCycleListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts ExampleActivity as an app would and prints its page events, its fragment's visibility
 * and its toast.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkExample {

    /**
     * Prefixes each page event with the kind given at construction, so activity and fragment
     * events can be told apart in one output.
     */
    static class Printer implements BasePageNameLifeCycleListener {
        private final String kind;

        Printer(String kind) {
            this.kind = kind;
        }

        private void print(String event, String source, String name) {
            System.out.println(kind + " " + event + ": source=\"" + source + "\" name=\"" + name + "\"");
        }

        @Override
        public void onCreate(String pageSourcePath, String pageName) {
            print("onCreate", pageSourcePath, pageName);
        }

        @Override
        public void onResume(String pageSourcePath, String pageName) {
            print("onResume", pageSourcePath, pageName);
        }

        @Override
        public void onPause(String pageSourcePath, String pageName) {
            print("onPause", pageSourcePath, pageName);
        }

        @Override
        public void onStop(String pageSourcePath, String pageName) {
            print("onStop", pageSourcePath, pageName);
        }

        @Override
        public void onDestroy(String pageSourcePath, String pageName) {
            print("onDestroy", pageSourcePath, pageName);
        }
    }

    @Test
    public void run() {
        BaseActivity.setPageNameLifeCycleListener(new Printer("activity"));
        BaseLifeCycleFragment.setPageNameLifeCycleListener(new Printer("fragment"));
        // BasePageNameDelegator builds the start intent that carries the page's name data to
        // ExampleActivity.
        Intent intent = BasePageNameDelegator.newIntent(RuntimeEnvironment.getApplication(), ExampleActivity.class, "Home", "Launcher");
        // setup() runs create, start and resume, so by the next line the title is bound, the
        // fragment added and the toast shown.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        ExampleActivity activity = controller.get();
        System.out.println("title bound with @BindView: " + activity.mTitle.getText());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("-- hide the fragment");
        // Hide and show use commitNow, so each change happens before the next print and exercises
        // the fragment's visibility callbacks.
        activity.getSupportFragmentManager().beginTransaction().hide(activity.mFragment).commitNow();
        System.out.println("-- show the fragment");
        activity.getSupportFragmentManager().beginTransaction().show(activity.mFragment).commitNow();
        System.out.println("-- close the page");
        // Closing runs pause, stop and destroy, so both listeners print their last events.
        controller.pause().stop().destroy();
    }
}
