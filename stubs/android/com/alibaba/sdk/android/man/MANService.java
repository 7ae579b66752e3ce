/* Stand-in for Alibaba Mobile Analytics' MANService: hands out the (recording-nothing) MANAnalytics. */
package com.alibaba.sdk.android.man;

public class MANService {
    private final MANAnalytics analytics = new MANAnalytics();

    public MANAnalytics getMANAnalytics() {
        return analytics;
    }
}
