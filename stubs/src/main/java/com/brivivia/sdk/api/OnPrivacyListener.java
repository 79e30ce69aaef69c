// Stand-in for the channel SDK's OnPrivacyListener (not to be had here).
package com.brivivia.sdk.api;

public interface OnPrivacyListener {

    void onAgree();

    void onDisAgree();
}
