// Stand-in for the aggregator host's PayParams (outside code, not to be had here).
package com.selvabex.sdk;

public class PayParams {

    private final String yfyResult;

    /**
     * @param yfyResult the order as JSON
     */
    public PayParams(String yfyResult) {
        this.yfyResult = yfyResult;
    }

    public String getYfyResult() {
        return yfyResult;
    }
}
