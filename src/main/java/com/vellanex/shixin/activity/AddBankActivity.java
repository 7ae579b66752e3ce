/*
 * Runs a three-step wizard for adding a withdrawal bank card. Step one takes the holder name and
 * card number and asks the server which bank the number belongs to. Step two shows that bank, lets
 * the user pick another bank from a wheel dialog, and takes the reserved mobile number. Step three
 * sends and takes an SMS code, then submits everything. The three step layouts are switched by
 * visibility. selectBank is shared state: it is filled by the lookup or the wheel and supplies
 * bank_id at submit. The wheel is fed by bankList, which is loaded once in init.
 */
package com.vellanex.shixin.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vellanex.shixin.R;
import com.vellanex.shixin.entity.Entity;
import com.vellanex.shixin.entity.MultiResult;
import com.vellanex.shixin.entity.SingleResult;
import com.vellanex.shixin.http.BaseUrl;
import com.vellanex.shixin.http.HttpUtils;
import com.vellanex.shixin.time.TimeCount;
import com.vellanex.shixin.utils.Constants;
import com.vellanex.shixin.utils.StringUtils;
import com.vellanex.shixin.utils.ToastUtils;
import com.vellanex.shixin.view.ActionSheetDialog;
import com.vellanex.shixin.view.listener.OnDialogClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_bank)
public class AddBankActivity extends BaseActivity {

    @ViewInject(R.id.layout_step1)
    private LinearLayout layoutStep1;

    @ViewInject(R.id.edit_name)
    private EditText editName;

    @ViewInject(R.id.edit_account)
    private EditText editAccount;

    @ViewInject(R.id.layout_step2)
    private LinearLayout layoutStep2;

    @ViewInject(R.id.txt_bank)
    private TextView txtBank;

    @ViewInject(R.id.edit_mobile)
    private EditText editMobile;

    @ViewInject(R.id.layout_step3)
    private LinearLayout layoutStep3;

    @ViewInject(R.id.txt_code_desc)
    private TextView txtCodeDesc;

    @ViewInject(R.id.edit_validate_code)
    private EditText editValidateCode;

    @ViewInject(R.id.txt_validate_code)
    private TextView txtValidateCode;

    /**
     * Created when step two is passed, and started by each successful sendCode. It must exist
     * before any sendCode reply arrives.
     */
    private TimeCount timeCount;

    private View bankView;

    private ActionSheetDialog bankDialog;
    private WheelView wheelView;

    /**
     * Holds the current bank as a map with "id" and "name" keys. It is replaced by the step-one
     * lookup result or by the wheel choice, and its "id" is submitted as bank_id.
     */
    private Map<String, Object> selectBank = new HashMap<String, Object>();

    /**
     * Backs the wheel adapter, so a wheel position is also an index into this list.
     */
    private List<Map<String, Object>> bankList = new ArrayList<>();

    @Override
    protected void init() {
        setTitle("添加银行卡信息");
        // Inflated without a parent because it is handed to the dialog as its child view.
        bankView = getLayoutInflater().inflate(R.layout.layout_bank_list, null);
        wheelView = (WheelView) bankView.findViewById(R.id.wheel_bank);
        // The listener does nothing, so the choice is read only when the dialog's complete button
        // calls selectBank().
        wheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

            }
        });
        bankDialog = new ActionSheetDialog(this).builder().setTitle("选择银行卡")
                .setChildView(bankView)
        .setBtnText(getResources().getString(R.string.complete), new OnDialogClickListener() {
            @Override
            public void onClick(View v) {
                selectBank();
            }
        });
        // The bank list is requested once at start, so the wheel can be filled before the user
        // first opens the dialog.
        getBankList();
    }

    @Event({R.id.btn_next_step1, R.id.txt_bank, R.id.btn_next_step2, R.id.txt_validate_code, R.id.btn_next_step3})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.btn_next_step1:
                getBankByAccount();
                break;
            case R.id.txt_bank:
                // Moves the wheel to the currently selected bank before the dialog opens, so it
                // does not start at a stale position.
                wheelView.setCurrentItem(getCurrentItem());
                bankDialog.show();
                break;
            case R.id.btn_next_step2:
                String mobile = editMobile.getText().toString();
                if(StringUtils.isBlank(mobile)){
                    ToastUtils.showShort(this, "请输入银行预留手机号！");
                    return;
                }
                // Masks the middle of the number, e.g. "13812345678" becomes "1381" + "****" +
                // "5678". A number shorter than four characters makes substring throw, and the
                // catch then leaves it unmasked.
                try {
                    mobile = mobile.substring(0, 4) + "****" + mobile.substring(mobile.length() - 4);
                }catch (Exception e){ }
                txtCodeDesc.setText(mobile + "，请按提示操作。");
                // Step three is shown before the code is requested, so the user sees the code
                // entry while the request is in flight.
                layoutStep2.setVisibility(View.GONE);
                layoutStep3.setVisibility(View.VISIBLE);
                // Built before sendCode because sendCode's success handler calls start() on it.
                // Passing step two again builds a fresh instance.
                timeCount = new TimeCount(Constants.Time.DURATION, Constants.Time.INTERVAL, this, txtValidateCode);
                sendCode();
                break;
            case R.id.txt_validate_code:
                // A resend reuses the TimeCount built when step two was passed.
                sendCode();
                break;
            case R.id.btn_next_step3:
                addCashAccount();
                break;
            default:
                break;
        }
    }

    /**
     * 提交添加提现账户
     */
    private void addCashAccount() {
        String code = editValidateCode.getText().toString();
        if(StringUtils.isBlank(code)){
            ToastUtils.showShort(this, "请输入验证码！");
            return;
        }
        progressDialog.show();
        Entity entity = new Entity();
        // The bank id comes from whichever source last set selectBank: the step-one lookup or the
        // wheel.
        entity.putValue("bank_id", selectBank.get("id"));
        entity.putValue("mobile", editMobile.getText().toString());
        entity.putValue("code", code);
        entity.putValue("account", editAccount.getText().toString());
        entity.putValue("name", editName.getText().toString());
        entity.putValue("member_id", getMemberId());
        HttpUtils.post(BaseUrl.Personal.addCashAccount, entity, getToken(),
                new Callback.CommonCallback<String>(){

            @Override
            public void onSuccess(String result) {
                SingleResult singleResult = JSON.parseObject(result, SingleResult.class);
                // Success closes the screen without a toast; the server message is shown only on
                // failure.
                if(singleResult.getCode() == Constants.Code.SUCCESS){
                    finish();
                }else{
                    ToastUtils.showShort(AddBankActivity.this, singleResult.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                ToastUtils.showShort(AddBankActivity.this, getResources().getString(R.string.net_error));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        String mobile = editMobile.getText().toString();
        progressDialog.show();
        Entity entity = new Entity();
        entity.putValue("mobile", mobile);
        // The code request uses the HttpUtils.post overload without a token and sends only the
        // mobile number.
        HttpUtils.post(BaseUrl.Personal.sendCode, entity,
                new Callback.CommonCallback<String>(){

            @Override
            public void onSuccess(String result) {
                SingleResult singleResult = JSON.parseObject(result, SingleResult.class);
                if(singleResult.getCode() == Constants.Code.SUCCESS){
                    // The timer starts only when the server accepts the request, so a rejected
                    // send leaves the resend control as it was.
                    timeCount.start();
                }else{
                    ToastUtils.showShort(AddBankActivity.this, singleResult.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(AddBankActivity.this, getResources().getString(R.string.net_error));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * 选择银行卡
     */
    private void selectBank() {
        // If the list has not loaded or is empty, pressing complete does nothing and the previous
        // selection stays.
        if(bankList == null || bankList.size() <= 0){
            return;
        }
        // The wheel index can be used directly on bankList because the adapter was built from this
        // same list.
        int index = wheelView.getCurrentItem();
        selectBank = bankList.get(index);
        txtBank.setText((String) selectBank.get("name"));
    }

    /**
     * 获取银行列表
     */
    private void getBankList() {
        progressDialog.dismiss();
        Entity entity = new Entity();
        HttpUtils.get(BaseUrl.Common.getBankList, entity, new Callback.CommonCallback<String>(){

            @Override
            public void onSuccess(String result) {
                MultiResult multiResult = JSON.parseObject(result, MultiResult.class);
                if(multiResult.getCode() == Constants.Code.SUCCESS){

                    // The list and the adapter are replaced together so wheel positions keep
                    // matching bankList indices.
                    bankList = multiResult.getResult();
                    wheelView.setViewAdapter(new ArrayWheelAdapter(AddBankActivity.this, bankList));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(AddBankActivity.this, getResources().getString(R.string.net_error));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });
    }


    /***
     * 获取当前银行卡选择的位置
     * @return
     */
    private int getCurrentItem() {
        // Returns the position of the selected bank by comparing ids as strings, so a numeric 5
        // matches "5". For ids [1, 5, 9] with 5 selected, it returns 1. An empty list or no match
        // gives 0.
        if(bankList == null || bankList.size() <= 0){
            return 0;
        }
        int i = 0;
        for(Map<String, Object> bank : bankList){
            if(bank.get("id").toString().equals(selectBank.get("id").toString())){
                return i;
            }
            i++;
        }
        return 0;
    }

    /**
     * 第一步，根据卡号获取银行卡信息
     */
    private void getBankByAccount() {
        // The name is only checked here and is sent later with the final submit; the lookup itself
        // sends just the account.
        String name = editName.getText().toString();
        if(StringUtils.isBlank(name)){
            ToastUtils.showShort(this, "请输入持卡人姓名！");
            return;
        }
        String account = editAccount.getText().toString();
        if(StringUtils.isBlank(account)){
            ToastUtils.showShort(this, "请输入银行卡号！");
            return;
        }
        progressDialog.show();
        Entity entity = new Entity();
        entity.putValue("account", account);
        HttpUtils.get(BaseUrl.Personal.getBankByAccount, entity, new Callback.CommonCallback<String>(){

            @Override
            public void onSuccess(String result) {
                SingleResult singleResult = JSON.parseObject(result, SingleResult.class);
                if(singleResult.getCode() == Constants.Code.SUCCESS){
                    // The wizard advances to step two only on a successful lookup. A failed lookup
                    // stays on step one and shows the server message.
                    layoutStep1.setVisibility(View.GONE);
                    layoutStep2.setVisibility(View.VISIBLE);
                    // The looked-up bank becomes the default selection; the user can still change
                    // it through the wheel.
                    selectBank = singleResult.getResult();
                    txtBank.setText((String) selectBank.get("name"));
                }else{
                    ToastUtils.showShort(AddBankActivity.this, singleResult.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(AddBankActivity.this, getResources().getString(R.string.net_error));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });
    }
}
