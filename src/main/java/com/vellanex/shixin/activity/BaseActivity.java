/*
 * Abstract base for the app's activities. onCreate registers the activity in
 * MyApplication.activityList, injects views with xUtils, and creates the preference helper and the
 * waiting dialog before calling the subclass's init, so init can use all of them. It then supplies
 * header helpers for the title and right button, fragment show and hide, and slide transitions on
 * open and close. It also reads member id, member and token from SharedPreferenceUtils and can
 * finish every registered activity.
 */
package com.vellanex.shixin.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellanex.shixin.R;
import com.vellanex.shixin.application.MyApplication;
import com.vellanex.shixin.utils.Constants;
import com.vellanex.shixin.utils.SharedPreferenceUtils;
import com.vellanex.shixin.view.ProgressDialog;
import com.vellanex.shixin.view.listener.OnDialogCreateListener;

import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/***
 * 父类activity
 */
public abstract class BaseActivity extends FragmentActivity {

    @ViewInject(R.id.txt_header_left)
    private TextView txtHeaderLeft;

    @ViewInject(R.id.txt_header_right)
    protected TextView txtHeaderRight;

    @ViewInject(R.id.layout_header_right)
    protected LinearLayout layoutHeaderRight;

    @ViewInject(R.id.txt_header_title)
    private TextView txtHeaderTitle;

    /**
     * Called once from onCreate after injection, preferenceUtils and progressDialog are ready.
     */
    protected abstract void init();

    public SharedPreferenceUtils preferenceUtils;

    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception thrown during setup, including one from a subclass's init, is caught and
        // ignored. The activity then stays open with the remaining steps skipped.
        try {
            MyApplication.activityList.add(this);
            // Injection must come before init because subclasses read their @ViewInject fields
            // there.
            x.view().inject(this);
            preferenceUtils = new SharedPreferenceUtils(this);
            initProgressDialog();
            init();
            // 设置字体
            if(txtHeaderLeft != null)
                txtHeaderLeft.setTypeface(MyApplication.iconfont);
        }catch (Exception e){

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.activityList.remove(this);
    }

    /**
     * 设置标题
     * @param title
     */
    protected void setTitle(String title){
        // The null checks let layouts without a header title use this method without effect.
        if(txtHeaderTitle != null)
            txtHeaderTitle.setText(title);
    }

    /**
     * Overrides Activity.setTitle(int) so resource titles go to the header text view.
     */
    @Override
    public void setTitle(int id) {
        if(txtHeaderTitle != null)
            txtHeaderTitle.setText(id);
    }

    /**
     * 显示右边按钮文本，同时设置按钮监听器
     * @param title
     * @param listener
     */
    protected void onRightClick(String title, View.OnClickListener listener){
        // Both overloads differ only in how the text is given. The click listener is set on the
        // whole right layout, not just the text view.
        if(layoutHeaderRight != null){
            layoutHeaderRight.setVisibility(View.VISIBLE);
            if(txtHeaderRight != null)
                txtHeaderRight.setText(title);
            layoutHeaderRight.setOnClickListener(listener);
        }
    }

    /**
     * 显示右边按钮文本，同时设置按钮监听器
     * @param title
     * @param listener
     */
    protected void onRightClick(int title, View.OnClickListener listener){
        if(layoutHeaderRight != null){
            layoutHeaderRight.setVisibility(View.VISIBLE);
            if(txtHeaderRight != null)
                txtHeaderRight.setText(title);
            layoutHeaderRight.setOnClickListener(listener);
        }
    }

    /***
     * 显示fragment
     * @param layoutId
     * @param fragment
     */
    protected void showFragment(int layoutId, Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added only the first time; later calls just show it. The change applies
        // when the transaction commits.
        if (!fragment.isAdded()) {
            transaction.add(layoutId, fragment);
        }
        transaction.show(fragment);
        transaction.commit();
    }

    /***
     * 隐藏fragment
     * @param fragment
     */
    protected void hideFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragment);
        transaction.commit();
    }

    /**
     * 打开界面
     * @param intent
     * @param finish
     */
    public void startActivity(Intent intent, boolean finish) {
        // The new screen slides in from the right while the current one stays in place. When
        // finish is true, the current activity is closed afterwards.
        startActivity(intent);
        overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
        if(finish){
            finish();
        }
    }

    /**
     * 裁剪图片
     * @param uri
     */
    protected void startPhotoZoom(Uri uri) {

        Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            cursor.getString(idx);
            cursor.close();
        }
        // Requests a square 1:1 crop scaled to 100 by 100 pixels with the image data returned in
        // the result. The result arrives in onActivityResult with request code ZOOM_PIC.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, Constants.ResultCode.ZOOM_PIC);
    }

    /**
     * 初始化进度条
     */
    private void initProgressDialog() {
        // The waiting dialog uses the dialog_waiting layout, which is set when the dialog is
        // created.
        progressDialog = ProgressDialog.createDialog(this, new OnDialogCreateListener() {
            @Override
            public void onDialogCreate(ProgressDialog dialog) {
                dialog.setContentView(R.layout.dialog_waiting);
            }
        });
    }

    /**
     * 关闭所有activity
     */
    public void closeAllActivity(){
        // Calls finish on every registered activity; each one is removed from the list later, in
        // its own onDestroy.
        if(MyApplication.activityList != null && MyApplication.activityList.size() > 0){
            for(Activity activity : MyApplication.activityList){
                activity.finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 获取登录用户id
     * @return
     */
    public Long getMemberId(){
        // Session values are read from preferences under the keys "member_id", "member" and
        // "token".
        return preferenceUtils.getLong("member_id");
    }

    /**
     * 获取当前登录用户
     * @return
     */
    public Map<String, Object> getMember(){

        // The stored object is cast to a map without a check.
        return (Map<String, Object>) preferenceUtils.getObject("member");
    }

    /**
     * 获取TOKEN
     * @return
     */
    public String getToken(){
        return preferenceUtils.getString("token");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out exit so back navigation matches the header back button.
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    @Event({R.id.layout_header_left})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.layout_header_left:
                // The header's left button closes the screen with the same slide-out used by the
                // back key.
                finish();
                overridePendingTransition(0, R.anim.base_slide_right_out);
                break;
            default:
                break;
        }
    }
}
