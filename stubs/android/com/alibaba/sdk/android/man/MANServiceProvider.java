/* Stand-in for Alibaba Mobile Analytics' MANServiceProvider: one MANService for the app. */
package com.alibaba.sdk.android.man;

public class MANServiceProvider {
    private static final MANService SERVICE = new MANService();

    public static MANService getService() {
        return SERVICE;
    }
}
