/*
 * Stand-in for the Umeng social SDK's UMShareAPI (sign-in). No platform app is reached: doOauthVerify
 * completes with an empty map; getPlatformInfo answers the profile given by the system properties
 * "umeng.<PLATFORM>.<key>" (e.g. umeng.QQ.openid), every such property becoming one map entry, and
 * calls onError when none is set for that platform. Both answer on the main looper.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_AUTH = 0;
    private static final int ACTION_PROFILE = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_AUTH, new HashMap<String, String>());
            }
        });
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        String prefix = "umeng." + platform.name() + ".";
        final Map<String, String> profile = new HashMap<>();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                profile.put(name.substring(prefix.length()), System.getProperty(name));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (profile.isEmpty()) {
                    listener.onError(platform, ACTION_PROFILE, new IllegalStateException("no profile for " + platform));
                } else {
                    listener.onComplete(platform, ACTION_PROFILE, profile);
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
