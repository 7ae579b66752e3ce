/*
 * Drives third-party login: oauth asks the UMeng share SDK to authorise a platform, the completion
 * listener then fetches that platform's profile, maps its fields onto one form and posts it to the
 * thirdLogin endpoint. A successful reply stores the token and member id through the login
 * screen's preferences, tags the analytics session with the member id and opens MainActivity. The
 * activity passed in must be a LoginActivity, since the profile callback casts it to reach its
 * progress dialog, preferences and two-argument startActivity.
 */
package com.vellanex.shixin.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.vellanex.shixin.R;
import com.vellanex.shixin.activity.LoginActivity;
import com.vellanex.shixin.activity.MainActivity;
import com.vellanex.shixin.entity.Entity;
import com.vellanex.shixin.entity.SingleResult;
import com.vellanex.shixin.http.BaseUrl;
import com.vellanex.shixin.http.HttpUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.xutils.common.Callback;

public class LoginUtils {
    /**
     * Created from the activity in the constructor and exposed both directly and through
     * getShareAPI, so callers reach the same SDK instance.
     */
    public final UMShareAPI shareAPI;
    private Activity activity;

    public LoginUtils(Activity activity) {
        this.activity = activity;
        shareAPI = UMShareAPI.get(activity);
    }

    public UMShareAPI getShareAPI() {
        return shareAPI;
    }

    /**
     * First stage: runs after authorisation; it does not use the auth data itself but asks for the
     * profile of the same platform.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(final SHARE_MEDIA platform, int action, Map<String, String> data) {
            shareAPI.getPlatformInfo(activity, platform, new UMAuthListener() {
                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    final LoginActivity loginActivity = (LoginActivity) activity;
                    loginActivity.progressDialog.show();
                    Entity entity = new Entity();
                    // Each platform reports fields under its own names; the form's type is 1 for
                    // QQ, 2 for WEIXIN and 3 for SINA. QQ and SINA genders become 1 when they
                    // equal 男 or m and 2 for anything else, including a missing value, while
                    // WEIXIN's sex string is sent as received. Any other platform falls to default
                    // and posts an empty form.
                    switch (platform) {
                        case QQ:
                            entity.putValue("openid", map.get("openid"));
                            entity.putValue("type", 1);
                            entity.putValue("nickname", map.get("screen_name"));
                            entity.putValue("avatar", map.get("profile_image_url"));
                            String gender = map.get("gender");
                            entity.putValue("sex", "男".equals(gender) ? 1 : 2);
                            break;
                        case WEIXIN:
                            entity.putValue("openid", map.get("openid"));
                            entity.putValue("type", 2);
                            entity.putValue("nickname", map.get("nickname"));
                            entity.putValue("avatar", map.get("headimgurl"));
                            entity.putValue("sex", map.get("sex"));
                            break;
                        case SINA:
                            entity.putValue("openid", map.get("id"));
                            entity.putValue("type", 3);
                            entity.putValue("nickname", map.get("screen_name"));
                            entity.putValue("avatar", map.get("profile_image_url"));
                            String g = map.get("gender");
                            entity.putValue("sex", "m".equals(g) ? 1 : 2);
                            break;
                        default:
                            break;
                    }
                    HttpUtils.post(BaseUrl.Personal.thirdLogin, entity, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            SingleResult result = JSON.parseObject(s, SingleResult.class);
                            if (result.getCode() != Constants.Code.SUCCESS) {
                                ToastUtils.showLong(activity, result.getMessage());
                                return;
                            }
                            // member_id is read through toString so both a JSON number and a
                            // numeric string parse, e.g. 42 or "42" give 42L; a missing key throws
                            // before anything is stored.
                            Long memberId = Long.parseLong(result.getResult().get("member_id").toString());
                            Intent intent = new Intent(activity, MainActivity.class);
                            loginActivity.preferenceUtils.set(Constants.Preference.TOKEN, (String) result.getResult().get("token"));
                            loginActivity.preferenceUtils.set(Constants.Preference.MEMBER_ID, Long.parseLong(result.getResult().get("member_id").toString()));
                            MANService manService = MANServiceProvider.getService();
                            // The same member id string is given as both account name and id.
                            manService.getMANAnalytics().updateUserAccount(""+memberId,""+memberId);
                            loginActivity.startActivity(intent, true);
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            ToastUtils.showLong(activity, activity.getResources().getString(R.string.net_error));
                        }

                        @Override
                        public void onCancelled(CancelledException e) {
                        }

                        @Override
                        public void onFinished() {
                            // Runs after either outcome, so the dialog shown before the request is
                            // dismissed whether login succeeded or not.
                            loginActivity.progressDialog.dismiss();
                        }
                    });
                }

                // Failures at the profile stage are silent; the progress dialog has not been shown
                // yet, so nothing needs closing.
                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                }
            });
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(activity, "取消登录", Toast.LENGTH_SHORT).show();
        }
    };

    public void oauth(SHARE_MEDIA share_media) {
        shareAPI.doOauthVerify(activity, share_media, umAuthListener);
    }
}
