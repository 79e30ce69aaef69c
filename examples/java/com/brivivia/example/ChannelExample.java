/*
 * Drives a channel session under Robolectric, with no device. It sets the game listener and
 * channel params, starts GameActivity, and answers its permission request with every permission
 * granted. It then logs in, pays, submits role data, switches account and exits. Order matters:
 * startApplication must run before the activity is built, because GameActivity.onCreate inits
 * KSDK. Login and switchLogin each leave a dialog that agree() must accept before the next call.
 * At the end, what the channel was handed is read back from ShadowLog.
 */
package com.brivivia.example;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import com.selvabex.sdk.KSDK;
import com.selvabex.sdk.PayParams;
import com.selvabex.sdk.UserExtraData;
import com.selvabex.sdk.YFYSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the aggregator around the channel plug-in: init (the permissions granted), login (the
 * privacy terms agreed), pay, role data, switch account and exit, printing what the game hears
 * and what the channel SDK was handed.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelExample {

    @Test
    public void run() {
        YFYSDK.getInstance().setListener(new YFYSDK.Listener() {
            @Override
            public void onResult(int code, String msg) {
                System.out.println("game hears result " + code + " " + msg);
            }

            @Override
            public void onLoginResult(String data) {
                System.out.println("game hears login " + data);
            }

            @Override
            public void onLogout() {
                System.out.println("game hears logout");
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("cd_app_id", "1001");
        params.put("cd_app_key", "example-key");
        params.put("cd_screen_orientation", "1");
        // Runs before the activity is built, so the params and the proxy application are in place
        // when GameActivity.onCreate calls initSDK.
        GameActivity.startApplication(RuntimeEnvironment.getApplication(), params);

        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();
        // setup() runs create, start and resume. The permission request made meanwhile is read
        // back here and answered by hand, since Robolectric shows no system prompt. The request is
        // null if none was made.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One PERMISSION_GRANTED per requested permission, so the grant array matches the names
        // array in length.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        KSDK.getInstance().login();
        agree();
        KSDK.getInstance().pay(new PayParams("{\"money\":6,\"buyNum\":60,\"orderId\":\"order-1\",\"roleId\":\"r1\",\"serverId\":\"1001\",\"ext\":\"gems\"}"));
        KSDK.getInstance().submitExtraData(new UserExtraData("r1", "Hero", "12", 1001, "Server 1"));
        KSDK.getInstance().switchLogin();
        agree();
        // GameActivity hands the back press to the callback's exit flow instead of finishing
        // itself.
        activity.onBackPressed();
        // pause, stop and destroy run the rest of the lifecycle, so the callback sees a full
        // shutdown.
        controller.pause().stop().destroy();
        // ShadowLog keeps everything android.util.Log received in the test; only the entries under
        // this tag are printed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BTGoSDK")) {
            System.out.println("channel SDK handed: " + item.msg);
        }
    }

    /**
     * Clicks the positive button of the latest dialog, then idles the main looper so the work the
     * click posted runs before the next step. A dialog must have been shown, else getLatestDialog
     * gives null.
     */
    private static void agree() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
