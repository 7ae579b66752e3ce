/*
 * Lets a logged-in member change their password. The header's right button checks that both fields
 * are non-blank, then posts the member id, old password and new password along with the stored
 * token. The server's message is always shown as a toast, and the screen closes only when the
 * reply code equals the success constant.
 */
package com.vellanex.shixin.activity;

import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.vellanex.shixin.R;
import com.vellanex.shixin.entity.Entity;
import com.vellanex.shixin.entity.SingleResult;
import com.vellanex.shixin.http.BaseUrl;
import com.vellanex.shixin.http.HttpUtils;
import com.vellanex.shixin.utils.Constants;
import com.vellanex.shixin.utils.StringUtils;
import com.vellanex.shixin.utils.ToastUtils;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_account_security)
public class AccountSecurityActivity extends BaseActivity {

    @ViewInject(R.id.edit_old_pwd)
    private EditText editOldPwd;

    @ViewInject(R.id.edit_new_pwd)
    private EditText editNewPwd;

    @Override
    protected void init() {
        setTitle(R.string.account_security);
        // init is called from BaseActivity.onCreate after view injection, so the header views and
        // both EditText fields are already bound here.
        onRightClick(R.string.submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePwd();
            }
        });
    }

    /**
     * 提交修改密码
     */
    private void updatePwd() {
        String oldPwd = editOldPwd.getText().toString();
        // The old password is checked first, so when both fields are blank only the old-password
        // prompt is shown.
        if(StringUtils.isBlank(oldPwd)){
            ToastUtils.showShort(this, "请输入旧密码！");
            return;
        }
        String newPwd = editNewPwd.getText().toString();
        if(StringUtils.isBlank(newPwd)){
            ToastUtils.showShort(this, "请输入新密码！");
            return;
        }
        // The waiting dialog is shown here and dismissed only in onFinished below.
        progressDialog.show();
        Entity entity = new Entity();
        entity.putValue("member_id", getMemberId());
        entity.putValue("new_pwd", newPwd);
        entity.putValue("old_pwd", oldPwd);
        // The token goes to this HttpUtils.post overload as its own argument rather than inside
        // the entity.
        HttpUtils.post(BaseUrl.Personal.updatePwd, entity, getToken(),
                new Callback.CommonCallback<String>(){

            @Override
            public void onSuccess(String result) {
                SingleResult singleResult = JSON.parseObject(result, SingleResult.class);
                if (singleResult.getCode() == Constants.Code.SUCCESS){
                    // finish() only schedules the close, so the toast below still shows the server
                    // message on success as well as on failure.
                    finish();
                }
                ToastUtils.showShort(AccountSecurityActivity.this, singleResult.getMessage());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(AccountSecurityActivity.this, getResources().getString(R.string.net_error));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Dismissing in onFinished rather than in onSuccess or onError hides the dialog on
                // every outcome of the request.
                progressDialog.dismiss();
            }
        });
    }
}
