/*
 * Signs up a new member from a mobile number, password, SMS code, nickname, sex and avatar. The
 * avatar comes from a camera shot or the picture chooser, arrives through onActivityResult, and is
 * uploaded first. The uploaded URL is kept in avatar, and register will not proceed without it.
 * The code label asks the server for an SMS code and, on success, starts timeCount and stops
 * taking taps. A successful register call reports the mobile number to the analytics service and
 * closes the screen.
 */
package com.vellanex.shixin.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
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
import com.vellanex.shixin.time.TimeCount;
import com.vellanex.shixin.utils.Constants;
import com.vellanex.shixin.utils.DateUtils;
import com.vellanex.shixin.utils.StringUtils;
import com.vellanex.shixin.utils.ToastUtils;
import com.vellanex.shixin.view.ActionSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {
    /**
     * 拍照
     */
    private static final int TYPE_PHONE = 1;

    /**
     * 图库
     */
    private static final int TYPE_GALLERY = 2;

    @ViewInject(R.id.image_view_avatar)
    private ImageView imageViewAvatar;

    @ViewInject(R.id.edit_mobile)
    private EditText editMobile;

    @ViewInject(R.id.edit_password)
    private EditText editPassword;

    @ViewInject(R.id.edit_validate_code)
    private EditText editValidateCode;

    @ViewInject(R.id.txt_validate_code)
    private TextView txtValidateCode;

    @ViewInject(R.id.edit_nickname)
    private EditText editNickname;

    /**
     * Countdown tied to the code label; it is started after a code is sent and cancelled in
     * onDestroy.
     */
    private TimeCount timeCount;

    private ActionSheetDialog uploadDialog;

    /**
     * Target file for the camera shot, set just before the capture intent is sent; after the
     * capture, the photo is read from this file rather than from the returned intent.
     */
    private File cameraFile;

    /**
     * URL from the last successful upload; register refuses to proceed while it is blank.
     */
    private String avatar;

    /**
     * Sent as the sex parameter and changed only by onCheckedChange.
     */
    private int sex = 1;    /* 1-男，2-女 */

    @Override
    protected void init() {
        // Duration and interval come from Constants, and the countdown is given the code label to
        // drive.
        timeCount  =new TimeCount(Constants.Time.DURATION, Constants.Time.INTERVAL, RegisterActivity.this, txtValidateCode);
        // Two sheet items, take photo and choose from album; builder() finishes the dialog that
        // the avatar panel shows.
        uploadDialog = new ActionSheetDialog(RegisterActivity.this)
                .addSheetItem(getResources().getString(R.string.take_photo), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Without external storage the tap does nothing. Otherwise the photo goes
                        // into the app's external cache directory, created if missing, named by
                        // the current time in yyyyMMddHHmmss form plus .jpg.
                        if (FileUtil.existsSdcard()) {
                            File file = x.app().getExternalCacheDir();
                            if (!file.exists()) {
                                file.mkdir();
                            }
                            cameraFile = new File(file.getAbsolutePath(),
                                    DateUtils.parseCalendar2String(Calendar.getInstance(), "yyyyMMddHHmmss") + ".jpg");
                            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                                    MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), TYPE_PHONE);
                        }
                    }
                }).addSheetItem(getResources().getString(R.string.from_album), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The chooser returns paths in the pic_list extra, and only the first one
                        // is uploaded.
                        Intent intent = new Intent(RegisterActivity.this, ChoosePictureActivity.class);
                        startActivityForResult(intent, TYPE_GALLERY);
                    }
                }).builder();
    }

    @Override
    protected void onDestroy() {
        timeCount.cancel();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TYPE_PHONE needs RESULT_OK and an existing file. TYPE_GALLERY ignores resultCode and
        // skips the upload when data is null or pic_list is empty.
        switch (requestCode) {
            case TYPE_PHONE:
                if (resultCode != RESULT_OK) {
                    break;
                }
                if (FileUtil.existsSdcard() && cameraFile != null && cameraFile.exists()) {
                    String path = cameraFile.getAbsolutePath();
                    uploadAvatar(path);
                } else {
                    ToastUtils.showShort(RegisterActivity.this, "未找到存储卡，无法存储照片！");
                }
                break;

            case TYPE_GALLERY:
                if (data != null) {
                    ArrayList<String> picList = data.getStringArrayListExtra("pic_list");
                    if (picList != null && picList.size() > 0) {
                        String path = picList.get(0);
                        uploadAvatar(path);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads the local file. On success the returned url becomes avatar and is bound to the
     * avatar view with the circular image options; otherwise the server message is shown. A failed
     * upload keeps any earlier avatar.
     */
    public void uploadAvatar(String path) {
        progressDialog.show();
        HttpUtils.upload(BaseUrl.Common.uploadFile, path, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SingleResult singleResult = JSON.parseObject(s, SingleResult.class);
                if (singleResult.getCode() == Constants.Code.SUCCESS) {
                    Map<String, Object> map = singleResult.getResult();
                    avatar = (String) map.get("url");
                    x.image().bind(imageViewAvatar, avatar, MyApplication.circleImageOptions);
                } else {
                    ToastUtils.showShort(RegisterActivity.this, singleResult.getMessage());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(RegisterActivity.this, getResources().getString(R.string.net_error));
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

    /**
     * A blank number is rejected locally. Otherwise the server's message is shown whatever the
     * code, and only a success code starts the countdown and makes the label unclickable, so no
     * repeat request can be sent from it.
     */
    private void sendCode() {
        String mobile = editMobile.getText().toString();
        if (StringUtils.isNotBlank(mobile)) {
            progressDialog.show();
            Entity entity = new Entity();
            entity.putValue("mobile", mobile);
            HttpUtils.post(BaseUrl.Personal.sendCode, entity, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    SingleResult singleResult = JSON.parseObject(s, SingleResult.class);
                    ToastUtils.showShort(RegisterActivity.this, singleResult.getMessage());
                    if (singleResult.getCode() == Constants.Code.SUCCESS) {
                        timeCount.start();
                        txtValidateCode.setClickable(false);
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    ToastUtils.showShort(RegisterActivity.this, getResources().getString(R.string.net_error));
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {
                    progressDialog.dismiss();
                }
            });
        } else {
            ToastUtils.showShort(RegisterActivity.this, "请输入手机号！");
        }
    }

    /**
     * Checks the fields in a fixed order and shows a toast for the first blank one: mobile,
     * password, code, avatar, nickname. Only when all are present is the register request posted,
     * together with sex.
     */
    private void register() {
        String mobile = editMobile.getText().toString();
        String password = editPassword.getText().toString();
        String validateCode = editValidateCode.getText().toString();
        String nickname = editNickname.getText().toString();
        if (StringUtils.isBlank(mobile)) {
            ToastUtils.showShort(RegisterActivity.this, "请输入手机号！");
        } else if (StringUtils.isBlank(password)) {
            ToastUtils.showShort(RegisterActivity.this, "请输入密码！");
        } else if (StringUtils.isBlank(validateCode)) {
            ToastUtils.showShort(RegisterActivity.this, "请输入验证码！");
        } else if (StringUtils.isBlank(avatar)) {
            ToastUtils.showShort(RegisterActivity.this, "请上传头像！");
        } else if (StringUtils.isBlank(nickname)) {
            ToastUtils.showShort(RegisterActivity.this, "请输入昵称");
        } else {
            progressDialog.show();
            Entity entity = new Entity();
            entity.putValue("mobile", mobile);
            entity.putValue("code", validateCode);
            entity.putValue("password", password);
            entity.putValue("avatar", avatar);
            entity.putValue("sex", sex);
            entity.putValue("nickname", nickname);
            HttpUtils.post(BaseUrl.Personal.register, entity, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    SingleResult singleResult = JSON.parseObject(s, SingleResult.class);
                    ToastUtils.showShort(RegisterActivity.this, singleResult.getMessage());
                    // On success the mobile number is recorded as a user registration in analytics
                    // before the screen closes; any other code leaves the screen open with only
                    // the server message shown.
                    if (singleResult.getCode() == Constants.Code.SUCCESS) {
                        //记录用户注册信息
                        MANService manService = MANServiceProvider.getService();
                        manService.getMANAnalytics().userRegister(mobile);
                        finish();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    ToastUtils.showShort(RegisterActivity.this, getResources().getString(R.string.net_error));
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

    /**
     * Routes taps from the code label, the avatar panel and the register button.
     */
    @Event({R.id.txt_validate_code, R.id.layout_avatar_upload, R.id.btn_register})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_validate_code:
                sendCode();
                break;

            case R.id.layout_avatar_upload:
                uploadDialog.show();
                break;

            case R.id.btn_register:
                register();
                break;
        }
    }

    /**
     * Keeps sex in step with the radio group; any other checked id leaves the previous value.
     */
    @Event(value = R.id.radio_group, type = RadioGroup.OnCheckedChangeListener.class)
    private void onCheckedChange(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_male:
                sex = 1;
                break;

            case R.id.radio_female:
                sex = 2;
                break;
        }
    }

}
