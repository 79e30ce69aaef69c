// Stand-in for the channel SDK (sign-in and billing services, not to be had here): it logs what it
// is handed under the tag BTGoSDK, signs in a local guest, and answers every payment unpaid unless
// a test's own call to setPayAnswer says otherwise.
package com.brivivia.sdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.util.UUID;

public class BTGoSDK {

    public static final int PAY_FAILED = 0;
    public static final int PAY_SUCCESS = 1;
    public static final int PAY_CANCEL = 2;

    private static final String TAG = "BTGoSDK";

    private static SdkParams sParams;
    private static int sPayAnswer = PAY_FAILED;
    private static OnLoginListener sLoginListener;

    private static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void init(Context context, SdkParams params) {
        sParams = params;
        log("init " + new Gson().toJson(params));
    }

    public static void onCreate(Activity activity) {
        log("onCreate");
    }

    public static void onStart(Activity activity) {
        log("onStart");
    }

    public static void onRestart(Activity activity) {
        log("onRestart");
    }

    public static void onResume(Activity activity) {
        log("onResume");
    }

    public static void onPause(Activity activity) {
        log("onPause");
    }

    public static void onStop(Activity activity) {
        log("onStop");
    }

    public static void onDestroy(Activity activity) {
        log("onDestroy");
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        log("onNewIntent " + intent);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode + " " + resultCode);
    }

    public static void onBackPressed(Activity activity) {
        log("onBackPressed");
    }

    public static void showPrivacyDialog(Activity activity, final OnPrivacyListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("隐私政策")
                .setPositiveButton("同意", (dialog, which) -> listener.onAgree())
                .setNegativeButton("不同意", (dialog, which) -> listener.onDisAgree())
                .setCancelable(false)
                .show();
    }

    /**
     * Signs in this install's guest account with a fresh token.
     */
    public static void login(Activity activity, OnLoginListener listener) {
        sLoginListener = listener;
        SharedPreferences preferences = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String uid = preferences.getString("uid", null);
        if (uid == null) {
            uid = "guest-" + UUID.randomUUID();
            preferences.edit().putString("uid", uid).apply();
        }
        log("login " + uid);
        listener.onLoginSuccess(uid, UUID.randomUUID().toString());
    }

    /**
     * The player signs out from the channel's own float view.
     */
    public static void logout() {
        log("logout");
        if (sLoginListener != null) {
            sLoginListener.onLogout();
        }
    }

    /**
     * The player switches to a new guest account from the channel's own float view.
     */
    public static void switchAccount() {
        log("switchAccount");
        if (sLoginListener != null) {
            sLoginListener.onSwitchAccount("guest-" + UUID.randomUUID(), UUID.randomUUID().toString());
        }
    }

    public static void showFloatView(Activity activity) {
        log("showFloatView");
    }

    /**
     * Only a test's own call sets this; the answer is PAY_FAILED otherwise.
     */
    public static void setPayAnswer(int answer) {
        sPayAnswer = answer;
    }

    public static void pay(Activity activity, PayInfo payInfo, OnPayListener listener) {
        log("pay " + new Gson().toJson(payInfo));
        if (sPayAnswer == PAY_SUCCESS) {
            listener.onPaySuccess(payInfo.getOrderId());
        } else if (sPayAnswer == PAY_CANCEL) {
            listener.onPayCancel();
        } else {
            listener.onPayFailed("unpaid");
        }
    }

    public static void reportRoleInfo(RoleInfo roleInfo) {
        log("reportRoleInfo " + new Gson().toJson(roleInfo));
    }

    public static void exitSdk(Activity activity, RoleInfo roleInfo) {
        log("exitSdk " + new Gson().toJson(roleInfo));
    }
}
