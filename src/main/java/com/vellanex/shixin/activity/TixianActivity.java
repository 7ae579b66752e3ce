/*
 * Withdrawal screen: it shows the cached balance, lists the user's cash accounts for single
 * selection and submits an amount against the chosen one. init reads the minimum amount from the
 * Intent and the balance from the cached member, then binds list to the adapter. onResume reloads
 * the accounts each time the screen comes back. cashApply checks the selection, blank or
 * non-numeric input, the minimum and the balance locally before posting. On success it stores
 * balance minus price as the new cached balance and closes.
 */
package com.vellanex.shixin.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vellanex.shixin.R;
import com.vellanex.shixin.adapter.CommonAdapter;
import com.vellanex.shixin.adapter.ViewHolder;
import com.vellanex.shixin.entity.Entity;
import com.vellanex.shixin.entity.MultiResult;
import com.vellanex.shixin.entity.SingleResult;
import com.vellanex.shixin.http.BaseUrl;
import com.vellanex.shixin.http.HttpUtils;
import com.vellanex.shixin.utils.Constants;
import com.vellanex.shixin.utils.StringUtils;
import com.vellanex.shixin.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 提现
 */
@ContentView(R.layout.activity_tixian)
public class TixianActivity extends BaseActivity {

    @ViewInject(R.id.txt_balance)
    private TextView txtBalance;

    @ViewInject(R.id.list_view)
    private ListView listView;

    @ViewInject(R.id.edit_price)
    private EditText editPrice;

    /**
     * Binds each account map to one row, reading from list by reference.
     */
    private CommonAdapter<Map<String, Object>> adapter;

    /**
     * Shared with the adapter; getCashAccountList refills this same object in place and then
     * notifies the adapter.
     */
    private ArrayList<Map<String, Object>> list = new ArrayList<>();

    //最小可提金额
    private double minPrice = 0;

    //账户金额
    private double balance = 0;

    @Override
    protected void init() {
        setTitle("提现");
        // Defaults to 0 when no PRICE extra is given, so any non-negative amount passes the
        // minimum check.
        minPrice = getIntent().getDoubleExtra(Constants.Intent.PRICE, 0);
        // Parsed from the string form of the cached value, so a number or a numeric string both
        // work.
        balance = Double.parseDouble(getMember().get("balance").toString());
        // Uses Java's default double text: a balance of 12.5 shows as ￥12.5, not ￥12.50.
        txtBalance.setText("￥" + balance);
        // %.2f rounds to two decimals, so a minimum of 10 shows as 10.00 in the hint.
        editPrice.setHint(String.format("最低提现%.2f元", minPrice));

        adapter = new CommonAdapter<Map<String, Object>>(this, list, R.layout.cell_cash_account) {
            @Override
            public void convert(ViewHolder holder, Map<String, Object> map) {
                // Bank name and account are joined by two spaces; a missing key prints as the text
                // null.
                holder.setText(R.id.txt_account, map.get("bank_name") + "  " + map.get("account"));
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, not only in init, so an account added in AddBankActivity shows
        // up on return.
        getCashAccountList();
    }

    @Event({R.id.txt_add_bank, R.id.btn_submit})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_add_bank:
                startActivity(new Intent(this, AddBankActivity.class), false);
                break;
            case R.id.btn_submit:
                cashApply();
                break;
        }
    }

    //获取提现账号列表
    private void getCashAccountList() {
        progressDialog.show();
        Entity entity = new Entity();
        entity.putValue("member_id", getMemberId());
        HttpUtils.get(BaseUrl.Personal.getCashAccountList, entity, getToken(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                MultiResult result = JSON.parseObject(json, MultiResult.class);
                if (result.getCode() == Constants.Code.SUCCESS) {
                    list.clear();
                    list.addAll(result.getResult());
                    adapter.notifyDataSetChanged();
                    // The first account is selected only when nothing is checked yet, so a choice
                    // the user already made survives a reload.
                    if (list.size() > 0 && listView.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                        listView.setItemChecked(0, true);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(TixianActivity.this, getString(R.string.net_error));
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

    //提现申请
    private void cashApply() {
        int position = listView.getCheckedItemPosition();
        // Also checked against list.size(), because a reload may have shortened the list below a
        // previous selection.
        if (position == ListView.INVALID_POSITION || position >= list.size()) {
            ToastUtils.showShort(this, "请选择提现账号！");
            return;
        }
        String value = editPrice.getText().toString();
        if (StringUtils.isBlank(value)) {
            ToastUtils.showShort(this, "请输入提现金额！");
            return;
        }
        final double price;
        try {
            // Text such as "abc" or "1.2.3" gets the same prompt as empty input.
            price = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            ToastUtils.showShort(this, "请输入提现金额！");
            return;
        }
        // Example: with minPrice 10, an input of 9.99 is rejected and 10 is accepted.
        if (price < minPrice) {
            ToastUtils.showShort(this, String.format("最低提现%.2f元！", minPrice));
            return;
        }
        // Compared with the balance read in init, so an amount equal to the whole balance is
        // allowed.
        if (price > balance) {
            ToastUtils.showShort(this, "余额不足！");
            return;
        }

        progressDialog.show();
        Entity entity = new Entity();
        entity.putValue("member_id", getMemberId());
        // Sends the id of the selected account, taken from the same map the adapter displays.
        entity.putValue("account_id", list.get(position).get("id"));
        entity.putValue("price", price);
        HttpUtils.post(BaseUrl.Personal.cashApply, entity, getToken(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                SingleResult result = JSON.parseObject(json, SingleResult.class);
                // The server message is shown for every code, success or not.
                ToastUtils.showShort(TixianActivity.this, result.getMessage());
                if (result.getCode() == Constants.Code.SUCCESS) {
                    Map<String, Object> member = getMember();
                    // The new balance is computed locally, not read from the response: 100 minus
                    // 30 stores 70.0.
                    member.put("balance", balance - price);
                    preferenceUtils.set("member", member);
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(TixianActivity.this, getString(R.string.net_error));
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
