/*
 * Acts as the application-level proxy for the host. Once the host forwards its create callback, it
 * reads the app id, app key and screen orientation from the shared SDK parameters and initializes
 * BTGoSDK with them. The other proxy callbacks only pass through to Application and log, and the
 * attach callback also keeps the base context.
 */
package com.selvabex.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.brivivia.sdk.api.BTGoSDK;
import com.brivivia.sdk.api.SdkParams;
import com.selvabex.sdk.extra.SDKLog;

public class KApplication extends Application implements IApplicationListener {
    private Context mContext;

    @Override
    public void onProxyCreate() {
        SDKLog.i("onProxyCreate");
        super.onCreate();
        // Without host parameters BTGoSDK is never initialized, and only a log line shows the
        // skip.
        SDKParams sdkParams = YFYSDK.getInstance().getSDKParams();
        if (sdkParams == null) {
            SDKLog.i("params is null");
            return;
        }
        long appId = sdkParams.getLong("cd_app_id");
        String appKey = sdkParams.getString("cd_app_key");
        int orientation = sdkParams.getInt("cd_screen_orientation");
        SdkParams params = new SdkParams();
        params.setAppId(appId);
        params.setAppKey(appKey);
        // 1 keeps portrait, any other value falls back to landscape
        if (orientation != 1) {
            params.setOrientation(0);
        } else {
            params.setOrientation(1);
        }
        BTGoSDK.init(this, params);
    }

    @Override
    public void onProxyAttachBaseContext(Context base) {
        super.attachBaseContext(base);
        SDKLog.i("onProxyAttachBaseContext");
        mContext = base;
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKLog.i("onConfigurationChanged");
    }

    @Override
    public void onProxyTerminate() {
        SDKLog.i("onProxyTerminate");
        super.onTerminate();
    }
}
