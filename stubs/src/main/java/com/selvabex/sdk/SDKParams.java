// Stand-in for the aggregator host's SDKParams (outside code, not to be had here): the channel's params by key.
package com.selvabex.sdk;

import java.util.Map;

public class SDKParams {

    private final Map<String, String> params;

    public SDKParams(Map<String, String> params) {
        this.params = params;
    }

    public String getString(String key) {
        return params.get(key);
    }

    /**
     * 0 when the key is missing.
     */
    public int getInt(String key) {
        return params.containsKey(key) ? Integer.parseInt(params.get(key)) : 0;
    }

    public long getLong(String key) {
        return params.containsKey(key) ? Long.parseLong(params.get(key)) : 0;
    }
}
