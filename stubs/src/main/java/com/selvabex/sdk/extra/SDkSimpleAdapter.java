// Stand-in for the aggregator host's SDkSimpleAdapter (outside code, not to be had here): the base a channel plug-in extends.
package com.selvabex.sdk.extra;

import android.app.Activity;

import com.selvabex.sdk.PayParams;
import com.selvabex.sdk.UserExtraData;

public class SDkSimpleAdapter {

    protected Activity mContext;

    public void initSDK(Activity activity) {
        mContext = activity;
    }

    public void initLifeCycle() {
    }

    public void login() {
    }

    public void switchLogin() {
    }

    public void logout() {
    }

    public void exit() {
    }

    /**
     * False for a null PayParams or a call before initSDK.
     */
    public boolean pay(PayParams payParams) {
        return payParams != null && mContext != null;
    }

    public void submitExtraData(UserExtraData extraData) {
    }

    public void realNameRegister() {
    }

    public void queryAntiAddiction() {
    }
}
