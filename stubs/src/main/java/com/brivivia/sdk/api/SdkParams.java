// Stand-in for the channel SDK's SdkParams (not to be had here).
package com.brivivia.sdk.api;

public class SdkParams {

    private long appId;
    private String appKey;
    private int orientation;

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
