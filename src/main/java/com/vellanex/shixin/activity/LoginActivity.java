/*
 * Signs a user in with mobile and password, or starts third-party OAuth through LoginUtils for
 * WeChat, Weibo or QQ, and links to the forgot-password and registration screens. A successful
 * password login stores the server's token and member_id in preferenceUtils, reports the account
 * to the MAN analytics service and opens MainActivity; any other reply shows the server's message.
 * initIconFont styles the three third-party buttons. onActivityResult passes returned results on
 * to the share API held by loginUtils so the OAuth flow can finish.
 */
package com.vellanex.shixin.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.vellanex.shixin.R;
import com.vellanex.shixin.application.MyApplication;
import com.vellanex.shixin.entity.Entity;
import com.vellanex.shixin.entity.SingleResult;
import com.vellanex.shixin.http.BaseUrl;
import com.vellanex.shixin.http.HttpUtils;
import com.vellanex.shixin.utils.Constants;
import com.vellanex.shixin.utils.LoginUtils;
import com.vellanex.shixin.utils.StringUtils;
import com.vellanex.shixin.utils.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.edit_mobile)
    private EditText editMobile;
    @ViewInject(R.id.edit_password)
    private EditText editPassword;

    @ViewInject(R.id.layout_wechat)
    private LinearLayout layoutWechat;
    @ViewInject(R.id.layout_weibo)
    private LinearLayout layoutWeibo;
    @ViewInject(R.id.layout_qq)
    private LinearLayout layoutQQ;

    /**
     * Created in init with this activity; onClick uses it to start OAuth and onActivityResult
     * relays results to it, so it must exist before any click or result arrives.
     */
    private LoginUtils loginUtils;

    @Override
    protected void init() {
        this.initIconFont();
        this.loginUtils = new LoginUtils(this);
    }

    /**
     * One xUtils-bound handler for all six clickable views, dispatching on the view id.
     */
    @Event(value = {R.id.btn_login, R.id.txt_forget_password, R.id.txt_register_account,
            R.id.layout_wechat, R.id.layout_weibo, R.id.layout_qq})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;

            case R.id.txt_forget_password:
                Intent forgetIntent = new Intent(this, ForgetPwdActivity.class);
                this.startActivity(forgetIntent, false);
                break;

            case R.id.txt_register_account:
                Intent registerIntent = new Intent(this, RegisterActivity.class);
                this.startActivity(registerIntent, false);
                break;

            case R.id.layout_wechat:
                // Each third-party button passes its SHARE_MEDIA platform to the same oauth call;
                // the outcome comes back through onActivityResult.
                loginUtils.oauth(SHARE_MEDIA.WEIXIN);
                break;

            case R.id.layout_weibo:
                loginUtils.oauth(SHARE_MEDIA.SINA);
                break;

            case R.id.layout_qq:
                loginUtils.oauth(SHARE_MEDIA.QQ);
                break;
        }
    }


    private void login() {
        final String mobile = editMobile.getText().toString();
        final String password = editPassword.getText().toString();
        // A blank mobile is reported before a blank password, and neither case sends a request.
        if (StringUtils.isBlank(mobile)) {
            ToastUtils.showShort(this, "请输入手机号！");
        } else if (StringUtils.isBlank(password)) {
            ToastUtils.showShort(this, "请输入密码！");
        } else {
            progressDialog.show();
            Entity entity = new Entity();
            entity.putValue("mobile", mobile);
            entity.putValue("password", password);
            String url = BaseUrl.Personal.login;
            HttpUtils.post(url, entity, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String json) {
                    SingleResult result = JSON.parseObject(json, SingleResult.class);
                    // Unlike the failure branch, success shows no toast and goes straight to
                    // saving the session.
                    if (result.getCode() == Constants.Code.SUCCESS) {
                        // member_id is read with toString and then parseLong, so it works whether
                        // the JSON parser produced a number or a numeric string; e.g. 42 and "42"
                        // both become 42L.
                        Long memberId = Long.parseLong(result.getResult().get("member_id").toString());
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        // These two keys are what MainActivity.getMemberById later reads to
                        // authenticate its profile request.
                        preferenceUtils.set("token", (String) result.getResult().get("token"));
                        preferenceUtils.set("member_id", Long.parseLong(result.getResult().get("member_id").toString()));

                        MANService manService = MANServiceProvider.getService();
                        // The analytics account is keyed by the typed mobile, with the member id
                        // turned into a string by concatenation.
                        manService.getMANAnalytics().updateUserAccount(mobile, "" + memberId);

                        LoginActivity.this.startActivity(intent, true);
                    } else {
                        ToastUtils.showShort(LoginActivity.this, result.getMessage());
                    }

                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    ToastUtils.showShort(LoginActivity.this, getResources().getString(R.string.net_error));
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancel, so the dialog closes on every outcome.
                    progressDialog.dismiss();
                }
            });
        }

    }

    /**
     * Each of the three layouts holds its own txt_iconfont and txt_title children; the same
     * iconView variable is reused for each button to set its glyph text, the icon typeface and its
     * label.
     */
    private void initIconFont() {
        TextView iconView = (TextView) layoutWechat.findViewById(R.id.txt_iconfont);
        iconView.setText(R.string.icon_wechat);
        iconView.setTypeface(MyApplication.iconfont);
        ((TextView) layoutWechat.findViewById(R.id.txt_title)).setText(R.string.wechat);

        iconView = (TextView) layoutWeibo.findViewById(R.id.txt_iconfont);
        iconView.setText(R.string.icon_weibo);
        iconView.setTypeface(MyApplication.iconfont);
        ((TextView) layoutWeibo.findViewById(R.id.txt_title)).setText(R.string.weibo);

        iconView = (TextView) layoutQQ.findViewById(R.id.txt_iconfont);
        iconView.setText(R.string.icon_qq);
        iconView.setTypeface(MyApplication.iconfont);
        ((TextView) layoutQQ.findViewById(R.id.txt_title)).setText(R.string.qq);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is forwarded after the superclass has handled it, so the flow begun by
        // loginUtils.oauth can receive the returned intent.
        super.onActivityResult(requestCode, resultCode, data);
        loginUtils.getShareAPI().onActivityResult(requestCode, resultCode, data);
    }
}
