/*
 * Shows the logged-in member's wallet balance and enables withdrawal only when that balance
 * reaches a minimum amount fetched from the server. Each resume reads the balance from the member
 * map and then requests the "min_cash_price" dictionary value. The request's callback compares the
 * two values and restyles the withdraw button. The fetched minimum is kept in a field and passed
 * to the withdraw screen as the "price" extra, so it stays 0 until a fetch succeeds.
 */
package com.vellanex.shixin.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vellanex.shixin.R;
import com.vellanex.shixin.application.MyApplication;
import com.vellanex.shixin.entity.Entity;
import com.vellanex.shixin.entity.SingleResult;
import com.vellanex.shixin.http.BaseUrl;
import com.vellanex.shixin.http.HttpUtils;
import com.vellanex.shixin.utils.Constants;
import com.vellanex.shixin.utils.ToastUtils;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 钱包
 *
 */
@ContentView(R.layout.activity_my_wallet)
public class MyWalletActivity extends BaseActivity {

    @ViewInject(R.id.txt_icon_wallet)
    private TextView txtIconWallet;

    @ViewInject(R.id.txt_balance)
    private TextView txtBalance;

    @ViewInject(R.id.btn_tixian)
    private Button btnTixian;

    //账户金额
    private double balance = 0;

    //最小可提金额
    private double value = 0;

    @Override
    protected void init() {
        setTitle(R.string.my_wallet);

        // The wallet label's text is a glyph from the app's icon font, so it needs that typeface
        // to render as an icon.
        txtIconWallet.setTypeface(MyApplication.iconfont);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // This is re-read on every resume, so coming back from another screen shows the balance
        // currently held in the member map.
        balance = Double.parseDouble(getMember().get("balance").toString());
        txtBalance.setText("￥" + balance);

        // This runs after balance is set, because the callback compares the fetched minimum
        // against it.
        getDictionaryValue();

    }

    @Event({R.id.btn_chongzhi, R.id.btn_tixian})
    private void onClick(View view){
        Intent intent = null;

        switch (view.getId()){
            case R.id.btn_chongzhi:
                intent = new Intent(this, RechargeActivity.class);
                startActivity(intent, false);
                break;
            case R.id.btn_tixian:
                intent = new Intent(this, TixianActivity.class);
                // Forwards the last fetched minimum, which is still 0 if no dictionary request has
                // succeeded yet.
                intent.putExtra("price", value);
                startActivity(intent, false);
                break;
        }
    }

    //获取最小提现金额
    private void getDictionaryValue() {
        progressDialog.show();

        Entity entity = new Entity();
        entity.putValue("key", "min_cash_price");

        HttpUtils.get(BaseUrl.Common.getDictionaryValue, entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SingleResult result = JSON.parseObject(s, SingleResult.class);
                if(result.getCode() == Constants.Code.SUCCESS){
                    value = Double.parseDouble(result.getResult().get("value").toString());

                    // For example, a balance of 30 and a minimum of 50 turns the button gray and
                    // sets its text to "提现(满50.00可提现)". A balance of 50 or more restores the blue
                    // style.
                    if(balance < value){
                        btnTixian.setText(String.format("提现(满%.2f可提现)", value));
                        btnTixian.setClickable(false);
                        btnTixian.setBackground(getResources().getDrawable(R.drawable.rect_corner_gray1));
                    }else{
                        btnTixian.setText(String.format("提现", value));
                        btnTixian.setClickable(true);
                        btnTixian.setBackground(getResources().getDrawable(R.drawable.rect_corner_blue1));
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(MyWalletActivity.this, getResources().getString(R.string.net_error));
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so the dialog shown at the start
                // of the request is always dismissed.
                progressDialog.dismiss();
            }
        });

    }

}
