// Stand-in for the aggregator host's YFYSDK (outside code, not to be had here): only what the plug-in calls.
package com.selvabex.sdk;

import com.selvabex.sdk.extra.SDKLog;

public class YFYSDK {

    /**
     * What the game hears from the plug-in.
     */
    public interface Listener {
        void onResult(int code, String msg);

        void onLoginResult(String data);

        void onLogout();
    }

    private static final YFYSDK instance = new YFYSDK();

    private SDKParams sdkParams;
    private ActivityCallbackAdapter activityCallback;
    private Listener listener;

    public static YFYSDK getInstance() {
        return instance;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public void setSDKParams(SDKParams params) {
        sdkParams = params;
    }

    /**
     * The host calls the kept callback for each lifecycle event of the game's activity.
     */
    public void setActivityCallback(ActivityCallbackAdapter callback) {
        activityCallback = callback;
    }

    public ActivityCallbackAdapter getActivityCallback() {
        return activityCallback;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void onResult(int code, String msg) {
        SDKLog.i("onResult " + code + " " + msg);
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    public void onLoginResult(String data) {
        SDKLog.i("onLoginResult " + data);
        if (listener != null) {
            listener.onLoginResult(data);
        }
    }

    public void onLogout() {
        SDKLog.i("onLogout");
        if (listener != null) {
            listener.onLogout();
        }
    }
}
