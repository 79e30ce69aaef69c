/*
 * Robolectric tests that drive GameActivity and KSDK through their public calls and check two
 * outputs: the messages the YFYSDK listener hears, collected in heard, and the lines the BTGoSDK
 * class logs under its own tag, read back through ShadowLog. setUp clears the shared static state
 * before each test. start builds the activity, click presses a dialog button and runs the main
 * looper, and startApplication feeds the application-level params. Each test compares whole
 * ordered lists, so one extra, missing or reordered call fails it.
 */
package com.selvabex.sdk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.brivivia.example.GameActivity;
import com.brivivia.sdk.api.BTGoSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KSDKTest {

    /**
     * The test expects the activity to request exactly these three permissions in this order; the
     * init test compares this array with assertArrayEquals.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The JSON expected for UserExtraData("r1","Hero","3",1001,"S1"). The int server id 1001 shows
     * up as the string "1001", and the key order must match what Gson writes for RoleInfo.
     */
    private static final String ROLE = "{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"3\",\"serverId\":\"1001\",\"serverName\":\"S1\"}";

    /**
     * Holds each listener callback in arrival order, as "code msg", "login data" or "logout".
     * JUnit makes a new test object for each test, so the list starts empty.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clears KSDK's static instance field through reflection, so no test sees the object an
        // earlier test left behind.
        Field instance = KSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // BTGoSDK keeps the pay answer in a static field. Without this reset, a test that set
        // PAY_SUCCESS or PAY_CANCEL would change the pay results of later tests.
        BTGoSDK.setPayAnswer(BTGoSDK.PAY_FAILED);
        // YFYSDK's instance is a static singleton, so the listener is replaced in every test to
        // point at this test's heard list.
        YFYSDK.getInstance().setListener(new YFYSDK.Listener() {
            @Override
            public void onResult(int code, String msg) {
                heard.add(code + " " + msg);
            }

            @Override
            public void onLoginResult(String data) {
                heard.add("login " + data);
            }

            @Override
            public void onLogout() {
                heard.add("logout");
            }
        });
    }

    /**
     * Keeps only the message texts logged under the tag, in order. Earlier lines stay until
     * ShadowLog.clear is called.
     */
    private static List<String> logs(String tag) {
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            logs.add(item.msg);
        }
        return logs;
    }

    /**
     * Granting happens before setup, so the activity's create already sees the permissions.
     * Passing false grants nothing here, which is only a denial if nothing granted them before;
     * that is why the init test calls denyPermissions first.
     */
    private static ActivityController<GameActivity> start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        return Robolectric.buildActivity(GameActivity.class).setup();
    }

    /**
     * Clicking alone is not enough; idling the main looper runs the button's handler and anything
     * it posts before the test asserts.
     */
    private static void click(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With a null orientation the whole map is replaced by null, which tests the missing-params
     * path. Otherwise every value, numbers included, is passed as a string.
     */
    private static void startApplication(String orientation) {
        ShadowLog.clear();
        Map<String, String> params = new HashMap<>();
        params.put("cd_app_id", "7");
        params.put("cd_app_key", "k");
        params.put("cd_screen_orientation", orientation);
        GameActivity.startApplication(RuntimeEnvironment.getApplication(), orientation == null ? null : params);
    }

    @Test
    public void applicationInitsTheChannelFromTheParams() {
        // The test expects "1" to become orientation 1, "2" to become 0, and the string "7" to
        // become the number 7.
        startApplication("1");
        assertEquals(Arrays.asList("init {\"appId\":7,\"appKey\":\"k\",\"orientation\":1}"), logs("BTGoSDK"));
        startApplication("2");
        assertEquals(Arrays.asList("init {\"appId\":7,\"appKey\":\"k\",\"orientation\":0}"), logs("BTGoSDK"));
        startApplication(null);
        assertTrue(logs("BTGoSDK").isEmpty());
        assertTrue(logs("SDKLog").contains("params is null"));
    }

    @Test
    public void initGives53WhenGrantedElseAsksAndTheAnswerGives53Or54() {
        start(true);
        assertEquals(Arrays.asList("53 初始化成功"), heard);
        heard.clear();
        // Undoes the grant made by the first start, so the second activity has to ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        GameActivity activity = start(false).get();
        assertTrue(heard.isEmpty());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // The four answers are all granted (0), which gives 53; one -1, which gives 54; two
        // results for three permissions, which also gives 54; and request code 1, which is
        // expected to add nothing.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{0, 0, 0});
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{0, -1, 0});
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{0, 0});
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{0, 0, 0});
        assertEquals(Arrays.asList("53 初始化成功", "54 权限未获取", "54 权限未获取"), heard);
    }

    @Test
    public void lifecycleReachesTheChannelAndBackPressExits() {
        ActivityController<GameActivity> controller = start(true);
        // Expects one log line per callback in call order, including the create, start and resume
        // from setup. The back press logs "exitSdk {}", which is a RoleInfo with no field set,
        // because Gson leaves out null fields.
        controller.pause().stop().restart().resume().newIntent(new Intent("again"));
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart", "onResume",
                "onNewIntent Intent { act=again }", "onBackPressed", "exitSdk {}", "onPause", "onStop", "onDestroy"),
                logs("BTGoSDK"));
    }

    @Test
    public void loginGoesThroughThePrivacyDialog() {
        GameActivity activity = start(true).get();
        heard.clear();
        // Each of login, switchLogin and logout opens the privacy dialog; agreeing logs in a
        // guest. Traced, heard gets login, logout, login, logout, login from these calls;
        // BTGoSDK.logout adds a logout and switchAccount adds a login, for seven entries.
        KSDK.getInstance().login();
        click(DialogInterface.BUTTON_POSITIVE);
        KSDK.getInstance().switchLogin();
        click(DialogInterface.BUTTON_POSITIVE);
        KSDK.getInstance().logout();
        click(DialogInterface.BUTTON_POSITIVE);
        BTGoSDK.logout();
        BTGoSDK.switchAccount();
        assertEquals(7, heard.size());
        for (int i : new int[]{0, 2, 4, 6}) {
            // The uid and token are random UUIDs, so only their shape is checked.
            assertTrue(heard.get(i).matches("login \\{\"userId\":\"guest-[-0-9a-f]+\",\"token\":\"[-0-9a-f]+\"}"));
        }
        assertEquals(Arrays.asList("logout", "logout", "logout"), Arrays.asList(heard.get(1), heard.get(3), heard.get(5)));
        // showFloatView is expected once for each of the three logins made through the dialog, and
        // not for the switchAccount login.
        assertEquals(3, logs("BTGoSDK").stream().filter("showFloatView"::equals).count());

        KSDK.getInstance().login();
        // Refusing the dialog is expected to finish the activity and kill the process.
        // ShadowProcess only records the kill, so the test goes on to check it.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void payAnswersGive10AndRefusalsGive11() {
        // Nothing from this call before start is checked, because heard is cleared after start;
        // the call only must not throw.
        KSDK.getInstance().pay(new PayParams("{}"));
        start(true);
        heard.clear();
        KSDK.getInstance().pay(new PayParams("{\"money\":6,\"orderId\":\"o1\",\"serverId\":\"1001\"}"));
        BTGoSDK.setPayAnswer(BTGoSDK.PAY_SUCCESS);
        KSDK.getInstance().pay(new PayParams("{}"));
        BTGoSDK.setPayAnswer(BTGoSDK.PAY_CANCEL);
        KSDK.getInstance().pay(new PayParams("{}"));
        // Both malformed JSON and a null PayParams are expected to give code 11 with an empty
        // message, and no pay answer.
        KSDK.getInstance().pay(new PayParams("not json"));
        KSDK.getInstance().pay(null);
        assertEquals(Arrays.asList("10 支付失败", "10 支付成功", "10 支付取消", "11 ", "11 "), heard);
        // Money, orderId and serverId come from the order, and the missing buyNum is 0. The other
        // keys are expected as "" rather than left out, as Gson would leave out nulls.
        assertTrue(logs("BTGoSDK").contains("pay {\"money\":6,\"buyNum\":0,\"orderId\":\"o1\",\"roleId\":\"\",\"roleName\":\"\","
                + "\"roleLevel\":\"\",\"serverId\":\"1001\",\"serverName\":\"\",\"ext\":\"\"}"));
    }

    @Test
    public void roleDataReachesTheChannelAndExitHandsTheLastRole() {
        start(true);
        ShadowLog.clear();
        KSDK.getInstance().exit();
        // The first exit carries an empty role. A null role is expected only to log on SDKLog; the
        // real role is then reported and carried by the next exit.
        KSDK.getInstance().submitExtraData(null);
        KSDK.getInstance().submitExtraData(new UserExtraData("r1", "Hero", "3", 1001, "S1"));
        KSDK.getInstance().exit();
        assertEquals(Arrays.asList("exitSdk {}", "reportRoleInfo " + ROLE, "exitSdk " + ROLE), logs("BTGoSDK"));
        assertTrue(logs("SDKLog").contains("SDK submitExtraData extraData is null"));
    }

    @Test
    public void realNameAndAntiAddictionAreLeftToTheAggregatorsAdapter() {
        start(true);
        heard.clear();
        ShadowLog.clear();
        // Both calls are expected to produce no listener message and no channel log line.
        KSDK.getInstance().realNameRegister();
        KSDK.getInstance().queryAntiAddiction();
        assertTrue(heard.isEmpty());
        assertTrue(logs("BTGoSDK").isEmpty());
    }
}
