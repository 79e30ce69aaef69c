/*
 * Acts as the aggregator's host activity. startApplication sets the channel params and runs
 * KApplication's proxy attach and create. onCreate inits KSDK with this activity, and from then on
 * every lifecycle callback, activity result, permission result and back press goes to the
 * ActivityCallbackAdapter that YFYSDK holds. Each forward comes after the super call, except the
 * back press, which skips super.
 */
package com.brivivia.example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selvabex.sdk.ActivityCallbackAdapter;
import com.selvabex.sdk.KApplication;
import com.selvabex.sdk.KSDK;
import com.selvabex.sdk.SDKParams;
import com.selvabex.sdk.YFYSDK;

import java.util.Map;

/**
 * The game's activity, doing what the aggregator does for the channel plug-in: it inits KSDK and
 * hands its lifecycle, permission results and back press to the callback KSDK registered.
 */
public class GameActivity extends Activity {

    /**
     * The aggregator's application start: the channel params, then KApplication's proxy methods.
     */
    public static KApplication startApplication(Context base, Map<String, String> params) {
        // A null map leaves YFYSDK with null params rather than an empty SDKParams.
        YFYSDK.getInstance().setSDKParams(params == null ? null : new SDKParams(params));
        KApplication application = new KApplication();
        // Attach comes before create, the same order Android uses for an Application's own
        // methods.
        application.onProxyAttachBaseContext(base);
        application.onProxyCreate();
        return application;
    }

    /**
     * Read on every call rather than cached, so a callback set later is the one used.
     */
    private static ActivityCallbackAdapter callback() {
        return YFYSDK.getInstance().getActivityCallback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init runs before callback() is first read, since KSDK registers the callback during
        // init.
        KSDK.getInstance().initSDK(this);
        callback().onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        callback().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        callback().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        callback().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        callback().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        callback().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        callback().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        callback().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callback().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The adapter's method is named onRequestPermissionResult, singular; ChannelExample
        // delivers its grants through here.
        callback().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * The channel's exit flow takes the back press.
     */
    @Override
    public void onBackPressed() {
        // super is not called, so the activity does not finish here; any finishing is left to the
        // callback.
        callback().onBackPressed();
    }
}
