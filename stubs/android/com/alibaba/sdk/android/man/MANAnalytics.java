/* Stand-in for Alibaba Mobile Analytics' MANAnalytics: records nothing. */
package com.alibaba.sdk.android.man;

public class MANAnalytics {

    public void updateUserAccount(String nick, String userId) {
    }

    public void userRegister(String nick) {
    }
}
