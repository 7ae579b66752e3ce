/*
 * A bottom sheet for buying a VIP period. builder inflates the views, initMonth adds one radio
 * button per plan, and the pay button sends the chosen plan's id to the server. The selection
 * lives in month, price and configId: it is set for the first plan, then updated by each button's
 * listener. The dialog must be built with a VipCenterActivity, because the purchase uses and
 * refreshes that activity's progress dialog, member data, token and preferences.
 */
package com.vellanex.shixin.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vellanex.shixin.R;
import com.vellanex.shixin.activity.RechargeActivity;
import com.vellanex.shixin.activity.VipCenterActivity;
import com.vellanex.shixin.entity.Entity;
import com.vellanex.shixin.entity.SingleResult;
import com.vellanex.shixin.http.BaseUrl;
import com.vellanex.shixin.http.HttpUtils;
import com.vellanex.shixin.utils.Constants;
import com.vellanex.shixin.utils.ToastUtils;

import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;

public class VipRechargeDialog {

    private Context context;
    private Display display;
    private Dialog dialog;
    private LayoutInflater inflater;
    private RadioGroup radioGroup;
    private LinearLayout layoutContainer;
    private TextView txtPrice;
    private Button btnPay;

    private double price;
    private int month;

    /**
     * Id of the selected plan, and the only selection value sent with the purchase.
     */
    private Long configId;

    public VipRechargeDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        inflater = LayoutInflater.from(context);
    }

    public VipRechargeDialog builder() {
        View view = inflater.inflate(R.layout.dialog_vip_recharge, null);
        view.setMinimumWidth(display.getWidth());
        layoutContainer = (LinearLayout) view.findViewById(R.id.layout_container);
        radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        btnPay = (Button) view.findViewById(R.id.btn_pay);
        txtPrice = (TextView) view.findViewById(R.id.txt_price);
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        btnPay.setClickable(false);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipRecharge();
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Each map needs month, price and id entries whose text parses as int, double and long; a
     * missing key or bad value throws. Null or empty data adds nothing and leaves configId null.
     */
    public void initMonth(List<Map<String, Object>> data) {
        if (data != null && data.size() > 0) {
            int index = 0;
            for (final Map<String, Object> map : data) {
                RadioButton view = (RadioButton) inflater.inflate(R.layout.layout_month, null);
                // Splits the display width, less 120dp, evenly. E.g. 1080 px at density 3 leaves
                // 1080 - 360 = 720 px, so three plans get 240 px each.
                int width = (display.getWidth() - DensityUtil.dip2px(120)) / data.size();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(params);
                view.setText(map.get("month").toString());
                radioGroup.addView(view);
                // The first plan is checked before its listener is attached, so its values are
                // stored here directly and the pay button is made clickable.
                if (index == 0) {
                    view.setChecked(true);
                    month = Integer.parseInt(map.get("month").toString());
                    price = Double.parseDouble(map.get("price").toString());
                    configId = Long.parseLong(map.get("id").toString());
                    txtPrice.setText("" + price);
                    btnPay.setClickable(true);
                }
                // When the group unchecks the previous button, this fires with isChecked false and
                // is ignored, so only the newly chosen plan writes the fields.
                view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            month = Integer.parseInt(map.get("month").toString());
                            price = Double.parseDouble(map.get("price").toString());
                            configId = Long.parseLong(map.get("id").toString());
                            txtPrice.setText("" + price);
                        }

                    }
                });
                index++;
            }
        }
    }

    private void vipRecharge() {
        // Throws ClassCastException unless the dialog was built with a VipCenterActivity.
        final VipCenterActivity vipCenterActivity = (VipCenterActivity) context;
        vipCenterActivity.progressDialog.show();
        Entity entity = new Entity();
        entity.putValue("member_id", vipCenterActivity.getMemberId());
        entity.putValue("config_id", configId);
        HttpUtils.post(BaseUrl.Personal.vipRecharge, entity, vipCenterActivity.getToken(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                SingleResult result = JSON.parseObject(json, SingleResult.class);
                // On success the server returns the new user_type and vip_expired. They are merged
                // into the cached member map, saved under "member" and shown through initMember
                // before the dialog closes.
                if (result.getCode() == Constants.Code.SUCCESS) {
                    ToastUtils.showShort(context, result.getMessage());
                    Map<String, Object> data = result.getResult();
                    int userType = Integer.parseInt(data.get("user_type").toString());
                    long expired = Long.parseLong(data.get("vip_expired").toString());
                    Map<String, Object> member = vipCenterActivity.getMember();
                    member.put("user_type", userType);
                    member.put("vip_expired", expired);
                    vipCenterActivity.preferenceUtils.set("member", member);
                    vipCenterActivity.initMember();
                    VipRechargeDialog.this.dismiss();
                } else {
                    // 余额不足时提示去充值
                    if (result.getCode() == Constants.Code.NO_BALANCE) {
                        // The positive button opens RechargeActivity and leaves this purchase
                        // dialog open.
                        new AlertDialog(context).builder().setMsg(result.getMessage()).setTitle(context.getResources().getString(R.string.tips)).setPositiveButton("去充值", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, RechargeActivity.class);
                                context.startActivity(intent);
                            }
                        }).setNegativeButton(context.getResources().getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    } else {
                        ToastUtils.showShort(context, result.getMessage());
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure only shows a toast, and the purchase dialog stays open for
                // another try.
                ToastUtils.showLong(context, context.getResources().getString(R.string.net_error));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation, so the progress dialog shown at the
                // start is hidden in every outcome.
                vipCenterActivity.progressDialog.dismiss();
            }
        });
    }
}
