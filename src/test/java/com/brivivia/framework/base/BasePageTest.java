/*
 * Robolectric tests for the page base classes. BaseActivity and BaseFragment subclasses are driven
 * through real lifecycles, and one Recorder, set as the page-name lifecycle listener, captures
 * what each page reports. The activity tests check layout inflation, view binding, the secure
 * window flag, ActivityHolder tracking, EventBus cleanup, page duration, the toast and soft-input
 * helpers, and forwarding of permission results. The fragment tests check binding and unbinding,
 * visibility callbacks through hide/show, user-visible hints and detach/attach, and how those
 * reach a child fragment. The last test checks how BasePageNameDelegator builds and splits paths
 * joined by 》.
 */
package com.brivivia.framework.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.brivivia.framework.helper.ActivityHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import butterknife.BindView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BasePageTest {

    /**
     * A minimal page: a system layout whose only TextView has id text1, which ButterKnife binds,
     * plus a request for the secure flag and an empty subscriber method.
     */
    public static class PageActivity extends BaseActivity {
        @BindView(android.R.id.text1)
        TextView text;

        @Override
        protected int getLayoutResId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected boolean secureEnable() {
            return true;
        }

        @Subscribe
        public void onEvent(String event) {
        }
    }

    public static class PageFragment extends BaseFragment {
        @BindView(android.R.id.text1)
        TextView text;
        /**
         * Records every visibility callback in call order, as "resume isFirst isViewDestroyed" or
         * "pause".
         */
        final List<String> visibility = new ArrayList<>();

        @Override
        protected int getLayoutResId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void onFragmentResume(boolean isFirst, boolean isViewDestroyed) {
            // Calling super first lets the base class do its own handling before the entry is
            // recorded.
            super.onFragmentResume(isFirst, isViewDestroyed);
            visibility.add("resume " + isFirst + " " + isViewDestroyed);
        }

        @Override
        protected void onFragmentPause() {
            super.onFragmentPause();
            visibility.add("pause");
        }
    }

    /** Records "event source|name". */
    static class Recorder extends BasePageNameLifeCycleListener.DefImpl {
        /**
         * Tests compare either the whole list or its first entries, so the order of entries
         * matters.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onCreate(String pageSourcePath, String pageName) {
            events.add("create " + pageSourcePath + "|" + pageName);
        }

        @Override
        public void onResume(String pageSourcePath, String pageName) {
            events.add("resume " + pageSourcePath + "|" + pageName);
        }

        @Override
        public void onPause(String pageSourcePath, String pageName) {
            events.add("pause " + pageSourcePath + "|" + pageName);
        }

        @Override
        public void onStop(String pageSourcePath, String pageName) {
            events.add("stop " + pageSourcePath + "|" + pageName);
        }

        @Override
        public void onDestroy(String pageSourcePath, String pageName) {
            events.add("destroy " + pageSourcePath + "|" + pageName);
        }
    }

    /**
     * JUnit makes a new test instance for each test method, so every test starts with an empty
     * recorder.
     */
    private final Recorder recorder = new Recorder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The listener is set through static setters on both base classes, so it is pointed at
        // this instance's recorder before each test.
        BaseActivity.setPageNameLifeCycleListener(recorder);
        BaseLifeCycleFragment.setPageNameLifeCycleListener(recorder);
    }

    @Test
    public void activityPageSetsContentBindsAndTracks() throws Exception {
        // The start time gives an upper bound for the page duration checked at the end.
        long start = System.currentTimeMillis();
        // setup() runs the activity through create, start, resume and becoming visible.
        ActivityController<PageActivity> controller = Robolectric.buildActivity(PageActivity.class).setup();
        PageActivity activity = controller.get();
        assertNotNull(activity.text);
        // The binding must resolve to the same view instance that findViewById returns.
        assertTrue(activity.text == activity.findViewById(android.R.id.text1));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertTrue(ActivityHolder.getInstance().getTopActivity() == activity);
        EventBus.getDefault().register(activity);
        // Keeps the activity resumed for more than one second before it is paused.
        Thread.sleep(1100);
        controller.pause().stop().destroy();
        // Destroying the activity must unregister it from EventBus and drop it from
        // ActivityHolder.
        assertTrue(!EventBus.getDefault().isRegistered(activity));
        assertTrue(ActivityHolder.getInstance().getTopActivity() != activity);
        // whole seconds: at least the 1.1 s slept, at most the time the test took
        assertTrue(activity.mPageDuration >= 1 && activity.mPageDuration <= (System.currentTimeMillis() - start) / 1000);
    }

    @Test
    public void activityReportsPageEventsInOrderWithNamesFromTheIntent() {
        // The page name is "C" and the source is "A》B".
        Intent intent = BasePageNameDelegator.newIntent(context, PageActivity.class, "C", "A》B");
        ActivityController<PageActivity> controller = Robolectric.buildActivity(PageActivity.class, intent).setup();
        // The path is the source, then 》, then the page name.
        assertEquals("A》B》C", controller.get().getPageNamePath());
        controller.pause().stop().destroy();
        // create is reported before the intent's names are applied
        assertEquals(Arrays.asList("create |", "resume A》B|C", "pause A》B|C", "stop A》B|C", "destroy A》B|C"), recorder.events);

        intent = new Intent(context, PageActivity.class);
        // Here the intent carries only a source, so the page name falls back to 未定义界面.
        BaseActivity.setIntentByPageSource(intent, "A");
        PageActivity activity = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        assertEquals("A》未定义界面", activity.getPageNamePath());
    }

    @Test
    public void activityHelpersToastSoftInputAndPermissionCallback() {
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        // Both overloads are checked: a literal string and a string resource id.
        activity.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        activity.showToast(android.R.string.ok);
        assertEquals(context.getString(android.R.string.ok), ShadowToast.getTextOfLatestToast());

        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Robolectric's InputMethodManager shadow records whether the soft input is shown.
        activity.showSoftInput();
        assertTrue(shadowOf(manager).isSoftInputVisible());
        // hideSoftInput is given a focused view first; hideSoftInputV2 below is called with no
        // extra setup.
        shadowOf(activity).setCurrentFocus(activity.text);
        activity.hideSoftInput(activity);
        assertTrue(!shadowOf(manager).isSoftInputVisible());
        activity.showSoftInput();
        activity.hideSoftInputV2();
        assertTrue(!shadowOf(manager).isSoftInputVisible());

        final List<Object> answer = new ArrayList<>();
        // Arrays compare by identity inside List.equals, so the assertion below proves the very
        // same array instances are passed through.
        activity.setOnRequestPermissionsResultCallback((requestCode, permissions, grantResults) -> {
            answer.add(requestCode);
            answer.add(permissions);
            answer.add(grantResults);
        });
        String[] permissions = {"android.permission.READ_PHONE_STATE"};
        int[] results = {0};
        activity.onRequestPermissionsResult(7, permissions, results);
        assertEquals(Arrays.asList(7, permissions, results), answer);
    }

    /**
     * Names the fragment "F" with source "A", then adds it to the content container synchronously,
     * so its view exists when the method returns.
     */
    private PageFragment addFragment(PageActivity activity) {
        PageFragment fragment = new PageFragment();
        fragment.newPageSourceBundle("F", "A");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void fragmentPageBindsOnCreateAndUnbindsOnDestroyView() throws Exception {
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        PageFragment fragment = addFragment(activity);
        // The root of simple_list_item_1 is itself the TextView with id text1, so the bound field
        // is the fragment's root view.
        assertTrue(fragment.text == fragment.getView());
        fragment.showToast("from fragment");
        assertEquals("from fragment", ShadowToast.getTextOfLatestToast());
        fragment.showSoftInput();
        assertTrue(shadowOf((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        // toasts asked for from another thread still show when the fragment is removed before they run
        Thread thread = new Thread(() -> {
            fragment.showToast("late");
            fragment.showToast(android.R.string.cancel);
        });
        thread.start();
        // join makes sure both toast requests have been made before the fragment is removed.
        thread.join();
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Destroying the view unbinds ButterKnife, which sets the bound field back to null.
        assertNull(fragment.text);
        // Runs the main-looper tasks that the background thread's toasts posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("late"));
        assertEquals(context.getString(android.R.string.cancel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fragmentVisibilityFollowsResumeHintsHiddenAndReachesChildren() {
        ActivityController<PageActivity> controller = Robolectric.buildActivity(PageActivity.class).setup();
        PageActivity activity = controller.get();
        // Clears the activity's own events, so index 0 belongs to the fragment.
        recorder.events.clear();
        PageFragment fragment = addFragment(activity);
        PageFragment child = new PageFragment();
        // The child is added by tag without a container, so it only sees visibility through its
        // parent.
        fragment.getChildFragmentManager().beginTransaction().add(child, "child").commitNow();
        final List<String> heard = new ArrayList<>();
        // The listener is added after the fragment's first resume, so the first callback it hears
        // is a pause.
        fragment.addVisibilityListener(new BaseLifeCycleFragment.OnVisibilityListener() {
            @Override
            public void onFragmentResume(boolean isFirst, boolean isViewDestroyed) {
                heard.add("resume " + isFirst);
            }

            @Override
            public void onFragmentPause() {
                heard.add("pause");
            }
        });
        activity.getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().show(fragment).commitNow();
        fragment.setUserVisibleHint(false);
        // A second false hint repeats the current state and must produce no callback.
        fragment.setUserVisibleHint(false);
        fragment.setUserVisibleHint(true);
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        controller.pause();
        // Trace: add gives resume true false, hide gives pause, show gives resume false false, the
        // first false hint gives pause, the repeated false gives nothing, the true hint gives
        // resume false false, detach gives pause, attach gives resume false true because the view
        // was rebuilt, and the activity pause gives the last pause.
        assertEquals(Arrays.asList("resume true false", "pause", "resume false false", "pause", "resume false false",
                "pause", "resume false true", "pause"), fragment.visibility);
        // The same sequence as above, minus the first resume, which came before the listener was
        // added.
        assertEquals(Arrays.asList("pause", "resume false", "pause", "resume false", "pause", "resume false", "pause"), heard);
        // the child was told of hidden and hint changes, not only of its own resume and pause
        assertEquals(Arrays.asList("resume true false", "pause", "resume false false", "pause", "resume false false", "pause"),
                child.visibility.subList(0, 6));
        // Source "A" and name "F" come from the bundle set in addFragment.
        assertEquals("create A|F", recorder.events.get(0));
        assertEquals("resume A|F", recorder.events.get(1));
        assertEquals("A》F", fragment.getPageNamePath());
    }

    @Test
    public void pagePathsFollowTheJavadocRules() {
        // Segments are joined with 》, and no segments give an empty string.
        assertEquals("A》B》C", BasePageNameDelegator.buildPath("A", "B", "C"));
        assertEquals("", BasePageNameDelegator.buildPath());
        // The name is the last segment and the source is everything before it; a single segment
        // has an empty source, and null gives an empty name.
        assertEquals("C", BasePageNameDelegator.getPageNameBySource("A》B》C"));
        assertEquals("X", BasePageNameDelegator.getPageNameBySource("X"));
        assertEquals("A》B", BasePageNameDelegator.getPageSourceBySource("A》B》C"));
        assertEquals("", BasePageNameDelegator.getPageSourceBySource("X"));
        assertEquals("", BasePageNameDelegator.getPageNameBySource(null));

        BasePageNameDelegator delegator = new BasePageNameDelegator(null);
        // A delegator made without a bundle reports the default page name.
        assertEquals("未定义界面", delegator.getPageNamePath());
        // The source already ends with the page name "B", and the path stays "A》B》B" instead of
        // becoming "A》B》B》B".
        BasePageNameDelegator.initBundleData(BasePageNameDelegator.newBundle("B", "A》B》B"), delegator);
        assertEquals("A》B》B", delegator.getPageNamePath());
        Bundle bundle = BasePageNameDelegator.newBundle("C", "A");
        // Setting an empty name and a null source leaves the earlier "C" and "A" in place, and
        // reading the bundle replaces the delegator's previous path.
        BasePageNameDelegator.setBundle(bundle, "", null);
        BasePageNameDelegator.initBundleData(bundle, delegator);
        assertEquals("A》C", delegator.getPageNamePath());
    }
}
