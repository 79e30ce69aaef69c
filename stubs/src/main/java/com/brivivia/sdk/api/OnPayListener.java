// Stand-in for the channel SDK's OnPayListener (billing service, not to be had here).
package com.brivivia.sdk.api;

public interface OnPayListener {

    void onPaySuccess(String orderId);

    void onPayFailed(String errorMsg);

    void onPayCancel();
}
