/*
 * Lets a user reset a password by mobile number in two server round-trips. sendCode posts the
 * mobile to request a verification code and, on success, starts timeCount and disables the code
 * label. forgetPwd then posts the mobile, code and new password, and closes the screen on success.
 * Both requests show progressDialog before posting and dismiss it in onFinished, and both show the
 * server's message on every parsed reply. timeCount is created in init against txtValidateCode and
 * cancelled in onDestroy.
 */
package com.vellanex.shixin.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vellanex.shixin.R;
import com.vellanex.shixin.entity.Entity;
import com.vellanex.shixin.entity.SingleResult;
import com.vellanex.shixin.http.BaseUrl;
import com.vellanex.shixin.http.HttpUtils;
import com.vellanex.shixin.time.TimeCount;
import com.vellanex.shixin.utils.Constants;
import com.vellanex.shixin.utils.StringUtils;
import com.vellanex.shixin.utils.ToastUtils;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_forget_pwd)
public class ForgetPwdActivity extends BaseActivity {

    @ViewInject(R.id.edit_mobile)
    private EditText editMobile;
    @ViewInject(R.id.edit_password)
    private EditText editPassword;
    @ViewInject(R.id.edit_validate_code)
    private EditText editValidateCode;
    @ViewInject(R.id.txt_validate_code)
    private TextView txtValidateCode;

    private TimeCount timeCount;

    @Override
    protected void init() {
        // Created once with the duration and interval from Constants.Time and the label it works
        // on; sendCode starts it and onDestroy cancels it.
        this.timeCount = new TimeCount(Constants.Time.DURATION, Constants.Time.INTERVAL, this, txtValidateCode);
        this.setTitle(R.string.forget_password);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer started by sendCode so it does not outlive the activity.
        timeCount.cancel();
        super.onDestroy();
    }

    @Event(value = {R.id.txt_validate_code, R.id.btn_submit})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                forgetPwd();
                break;
            case R.id.txt_validate_code:
                sendCode();
                break;
        }
    }

    private void sendCode(){
        String mobile = editMobile.getText().toString();
        // With a blank mobile no request is sent and only the prompt toast appears.
        if(StringUtils.isNotBlank(mobile)){
            progressDialog.show();
            Entity entity = new Entity();
            entity.putValue("mobile", mobile);
            String url = BaseUrl.Personal.sendCode;
            HttpUtils.post(url, entity, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String json) {
                    SingleResult result = JSON.parseObject(json, SingleResult.class);
                    // The server's message is shown whatever the code, so failures are reported
                    // the same way as success.
                    ToastUtils.showShort(ForgetPwdActivity.this, result.getMessage());
                    if(result.getCode() == Constants.Code.SUCCESS){
                        timeCount.start();
                        // Blocks further taps on the label once the server has accepted a code
                        // request.
                        txtValidateCode.setClickable(false);
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    ToastUtils.showShort(ForgetPwdActivity.this, getResources().getString(R.string.net_error));
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {
                    // xUtils calls onFinished after success, error or cancel, so the dialog shown
                    // before the post is closed on every outcome.
                    progressDialog.dismiss();
                }
            });
        }else {
            ToastUtils.showShort(this, "请输入手机号！");
        }

    }

    private void forgetPwd() {
        String mobile = editMobile.getText().toString();
        String password = editPassword.getText().toString();
        String validateCode = editValidateCode.getText().toString();
        // Fields are checked in the order mobile, password, code, and only the first blank one is
        // reported; e.g. a filled mobile with a blank password gives the password prompt and sends
        // no request.
        if(StringUtils.isBlank(mobile)){
            ToastUtils.showShort(this, "请输入手机号！");
        }else if(StringUtils.isBlank(password)){
            ToastUtils.showShort(this, "请输入密码！");
        }else if(StringUtils.isBlank(validateCode)){
            ToastUtils.showShort(this, "请输入验证码！");
        } else {
            progressDialog.show();
            Entity entity = new Entity();
            entity.putValue("mobile", mobile);
            entity.putValue("code", validateCode);
            entity.putValue("password", password);
            String url = BaseUrl.Personal.forgetPwd;
            HttpUtils.post(url, entity, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String json) {
                    SingleResult result = JSON.parseObject(json, SingleResult.class);
                    ToastUtils.showShort(ForgetPwdActivity.this, result.getMessage());
                    // Only a success code closes the screen; otherwise the user stays, after
                    // reading the toast, to correct the input.
                    if(result.getCode() == Constants.Code.SUCCESS){
                        finish();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    ToastUtils.showShort(ForgetPwdActivity.this, getResources().getString(R.string.net_error));
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {
                    progressDialog.dismiss();
                }
            });
        }
    }


}
