// Stand-in for the channel SDK's OnLoginListener (sign-in service, not to be had here).
package com.brivivia.sdk.api;

public interface OnLoginListener {

    void onLoginSuccess(String uid, String token);

    void onLogout();

    void onSwitchAccount(String uid, String token);
}
