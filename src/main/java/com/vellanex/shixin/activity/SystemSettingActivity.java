/*
 * Settings screen with three actions: open account security, ask the server whether a newer
 * version exists, or log out. The version check sends the current version name. When the server
 * answers with the success code, its description, name and url are wrapped in a Version and handed
 * to ViewUtils through an OnCheckVersionListener. Any other code is reported as already up to
 * date. Logout resets the token, member id and cached member in preferences, closes the open
 * activities and starts the login screen.
 */
package com.vellanex.shixin.activity;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.vellanex.shixin.R;
import com.vellanex.shixin.entity.Entity;
import com.vellanex.shixin.entity.SingleResult;
import com.vellanex.shixin.http.BaseUrl;
import com.vellanex.shixin.http.HttpUtils;
import com.vellanex.shixin.utils.Constants;
import com.vellanex.shixin.utils.ToastUtils;
import com.vellanex.shixin.version.OnCheckVersionListener;
import com.vellanex.shixin.version.Version;
import com.vellanex.shixin.version.ViewUtils;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 系统设置：账号安全、检查更新、退出登录
 */
@ContentView(R.layout.activity_system_setting)
public class SystemSettingActivity extends BaseActivity {

    @Override
    protected void init() {
        setTitle(R.string.system_setting);
    }

    @Event({R.id.layout_account_security, R.id.layout_check_version, R.id.btn_logout})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_account_security:
                startActivity(new Intent(this, AccountSecurityActivity.class), false);
                break;
            case R.id.layout_check_version:
                checkVersion();
                break;
            case R.id.btn_logout:
                logout();
                break;
        }
    }

    //检查新版本（同MainActivity）
    private void checkVersion() {
        progressDialog.show();
        Entity entity = new Entity();
        // The success branch treats the response as update info, so a success code here means the
        // server has a version to offer for this name.
        entity.putValue("name", ViewUtils.getVersion(this));
        HttpUtils.get(BaseUrl.Common.checkVersion, entity, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String json) {
                SingleResult result = JSON.parseObject(json, SingleResult.class);
                if (result.getCode() == Constants.Code.SUCCESS) {
                    ViewUtils viewUtils = new ViewUtils(SystemSettingActivity.this);
                    // Each field is cast straight to String, so the server must send these values
                    // as strings or null.
                    Map<String, Object> data = result.getResult();
                    final Version v = new Version();
                    v.setDesc((String) data.get("description"));
                    v.setName((String) data.get("name"));
                    v.setUrl((String) data.get("url"));
                    // The listener ignores the versionName it is given and always returns the
                    // Version built above.
                    viewUtils.checkVersion(new OnCheckVersionListener() {
                        @Override
                        public Version onCheckVersion(String versionName) {
                            return v;
                        }
                    });
                } else {
                    // Every non-success code, not just one specific code, is reported as being on
                    // the latest version.
                    ToastUtils.showShort(SystemSettingActivity.this, "当前已是最新版本");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                ToastUtils.showShort(SystemSettingActivity.this, getString(R.string.net_error));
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

    //退出登录
    private void logout() {
        // Token and member are reset to empty strings and the id to 0L rather than removed, so
        // later readers get these values after logout.
        preferenceUtils.set(Constants.Preference.TOKEN, "");
        preferenceUtils.set(Constants.Preference.MEMBER_ID, 0L);
        preferenceUtils.set(Constants.Preference.MEMBER, "");
        // Runs before LoginActivity is started, so the new login screen is not among the
        // activities it closes.
        closeAllActivity();
        startActivity(new Intent(this, LoginActivity.class), false);
    }
}
