/*
 * Lets a member top up a wallet balance. Recharge packages are loaded into a grid of radio
 * buttons, and the user picks a package and a payment channel. The server is then asked to create
 * a balance record, and its reply starts one of two paths. The Alipay path builds a signed order
 * string and runs PayTask on a new thread that posts its result to mHandler. The WeChat path
 * fetches prepay fields and sends a PayReq through msgApi. The price and payType fields are set by
 * the UI and read when the order is made; on Alipay success the stored member balance is raised by
 * price and the screen closes.
 */
package com.vellanex.shixin.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.android.msp.PayResult;
import com.alipay.sdk.app.PayTask;
import com.vellanex.shixin.R;
import com.vellanex.shixin.adapter.CommonAdapter;
import com.vellanex.shixin.adapter.ViewHolder;
import com.vellanex.shixin.application.MyApplication;
import com.vellanex.shixin.entity.Entity;
import com.vellanex.shixin.entity.MultiResult;
import com.vellanex.shixin.entity.SingleResult;
import com.vellanex.shixin.http.BaseUrl;
import com.vellanex.shixin.http.HttpUtils;
import com.vellanex.shixin.utils.Constants;
import com.vellanex.shixin.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_recharge)
public class RechargeActivity extends BaseActivity {

    @ViewInject(R.id.layout_wechat)
    private RelativeLayout layoutWechat;

    @ViewInject(R.id.layout_alipay)
    private RelativeLayout layoutAlipay;

    @ViewInject(R.id.grid_view)
    private GridView gridView;

    @ViewInject(R.id.txt_balance)
    private TextView txtBalance;

    @ViewInject(R.id.txt_icon_alipay)
    private TextView txtIconAlipay;

    @ViewInject(R.id.txt_icon_wechat)
    private TextView txtIconWechat;

    /**
     * Member data from getMember(); its balance entry is shown on screen and is overwritten after
     * a successful Alipay payment.
     */
    private Map<String, Object> member;

    private CommonAdapter<Map<String, Object>> adaper;

    /**
     * Package maps from the server, each read for its price entry; the adapter renders this same
     * list, so it is filled in place rather than replaced.
     */
    private ArrayList<Map<String, Object>> list = new ArrayList<>();

    /**
     * Every RadioButton the adapter has bound, used to clear the others when one is checked so the
     * grid acts as a single-choice group.
     */
    private ArrayList<RadioButton> buttonList = new ArrayList<>();

    /**
     * 1 selects Alipay and 2 selects WeChat, matching the cases in addBalanceRecord's reply
     * handler and the pay_type sent to the server; it defaults to Alipay.
     */
    private int payType = 1;

    /**
     * Selected package amount as a whole number; 0 means nothing is chosen and blocks the recharge
     * request.
     */
    private int price = 0;

    /**
     * Message.what tag that mHandler uses to recognise the Alipay result posted from the pay
     * thread.
     */
    private static final int SDK_PAY_FLAG = 1;

    PayReq req;
    /**
     * Created during field initialisation with this activity as context; init registers the app id
     * on it before any sendReq call.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(RechargeActivity.this, null);


    @Override
    protected void init() {
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        member = getMember();
        adaper = new CommonAdapter<Map<String, Object>>(RechargeActivity.this, list, R.layout.layout_recharge_balance) {
            @Override
            public void convert(ViewHolder holder, final Map<String, Object> map) {
                // The listener enforces one selection: it unchecks every known button, re-applies
                // this button's state, then stores its price or resets price to 0. Example:
                // checking a package whose price is 50 sets price to 50, and unchecking it sets
                // price back to 0.
                final RadioButton button = (RadioButton) holder.getView(R.id.radio_button);
                button.setText(map.get("price").toString());
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        for(RadioButton rb : buttonList) {
                            rb.setChecked(false);
                        }
                        button.setChecked(isChecked);
                        if (isChecked) {
                            // The price entry must be an integer string, because it is read with
                            // parseInt.
                            price = Integer.parseInt(map.get("price").toString());
                        } else {
                            price = 0;
                        }
                    }
                });
                buttonList.add(button);
            }
        };
        gridView.setAdapter(adaper);
        // Packages load asynchronously, so the grid stays empty until the response arrives.
        getBalanceConfigList();
        // Shows the balance as it was when the screen opened; the recharge flow does not update
        // this label before finishing.
        txtBalance.setText("您的钱包余额：￥" + member.get("balance"));
        setTitle(R.string.recharge);
        initIconFont();
    }

    /**
     * Fetches the package list. On a success code the packages are appended to list and the grid
     * is redrawn, a network error shows a toast, and onFinished hides the progress dialog.
     */
    private void getBalanceConfigList() {
        progressDialog.show();
        Entity entity = new Entity();
        HttpUtils.get(BaseUrl.Personal.getBalanceConfigList, entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                MultiResult multiResult = JSON.parseObject(s, MultiResult.class);
                if (multiResult.getCode() == Constants.Code.SUCCESS) {
                    list.addAll(multiResult.getResult());
                    adaper.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(RechargeActivity.this, getResources().getString(R.string.net_error));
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
     * Handles taps on the two channel panels and the recharge button; the tapped panel gets the
     * blue background, the other gets gray, and payType records the choice.
     */
    @Event({R.id.layout_wechat, R.id.layout_alipay, R.id.btn_recharge})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_wechat:
                layoutWechat.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_corner_transparent_blue));
                layoutAlipay.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_corner_transparent_gray));
                payType = 2;
                break;

            case R.id.layout_alipay:
                layoutAlipay.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_corner_transparent_blue));
                layoutWechat.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_corner_transparent_gray));
                payType = 1;
                break;

            case R.id.btn_recharge:
                addBalanceRecord();
                break;
        }
    }

    /**
     * Requires a chosen package, then posts the member id, price and pay type with the token to
     * create a balance record. The reply's id, plus its sign for Alipay, starts the payment.
     * Example: price 100 with payType 2 posts pay_type 2 and then calls weixin_pay with the
     * returned id.
     */
    private void addBalanceRecord() {
        if (price == 0) {
            ToastUtils.showShort(this, "请选择您要充值的套餐！");
        } else {
            progressDialog.show();
            Entity entity = new Entity();
            entity.putValue("member_id", getMemberId());
            entity.putValue("price", price);
            entity.putValue("pay_type", payType);
            HttpUtils.post(BaseUrl.Pay.addBalanceRecord, entity, getToken(), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    SingleResult singleResult = JSON.parseObject(s, SingleResult.class);
                    if (singleResult.getCode() == Constants.Code.SUCCESS) {
                        Map<String, Object> result = singleResult.getResult();
                        // payType is read when the reply arrives, not when the request was sent.
                        switch (payType) {
                            case 1:
                                aliPay(result.get("id").toString(), result.get("sign").toString());
                                break;

                            case 2:
                                weixin_pay(result.get("id").toString());
                                break;
                        }
                    } else {
                        ToastUtils.showShort(RechargeActivity.this, singleResult.getMessage());
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    ToastUtils.showShort(RechargeActivity.this, getResources().getString(R.string.net_error));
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
     * Builds the Alipay order string and runs PayTask.pay on a new thread; the result string
     * returns to the UI side as an SDK_PAY_FLAG message for mHandler.
     */
    private void aliPay(String outTratoNo, String sign) {
        try {
            // The server-provided signature is URL-encoded before it goes inside the quoted sign
            // parameter; if UTF-8 encoding threw, the raw value would be used.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The result is the order fields, then the quoted sign, then sign_type, joined with &;
        // subject and body get the same recharge label and total_fee comes from price.
        final String payInfo = getOrderInfo(outTratoNo, "余额充值", "余额充值", price)
                + "&sign=\"" + sign + "\"&" + getSignType();

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeActivity.this);
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * create the order info. 创建订单信息
     *
     */
    public String getOrderInfo(String outTradeNo, String subject, String body, int price) {
        // Each field is written as key="value" and joined with & in the fixed order below; price
        // is an int, so 30 becomes total_fee="30".
        String orderInfo = "";

        // 签约合作者身份ID
        orderInfo += "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + "seller@mail.example" + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";

        // 商品标题
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品内容
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + BaseUrl.Pay.alipay_notify + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        return orderInfo;
    }

    /**
     * get the sign type we use. 获取签名方式
     *
     */
    public String getSignType() {
        String getSignType = "sign_type=\"RSA\"";
        return getSignType;
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the
     * activity; that is the thread where handleMessage shows toasts and finishes the screen.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // PayResult parses the raw result string; only its status and memo are used
                    // here.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();

                    // Status 9000 is handled as success: the balance is parsed as a double,
                    // increased by price, saved back under the member key, and the screen closes.
                    // Example: balance 12.5 and price 50 store 62.5.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showShort(RechargeActivity.this, "充值成功！");
                        double balance = Double.parseDouble(member.get("balance").toString());
                        balance += price;
                        member.put("balance", balance);
                        preferenceUtils.set("member", member);
                        finish();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtils.showShort(RechargeActivity.this, "支付结果确认中");
                        } else {
                            ToastUtils.showShort(RechargeActivity.this, payResult.getMemo());
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Asks the server for the WeChat prepay fields of the order, copies them into the shared req,
     * and hands req to sendPayReq; a non-success code shows the server message instead.
     */
    private void weixin_pay(String orderId) {
        progressDialog.show();
        req = new PayReq();
        Entity entity = new Entity();
        entity.putValue("orderId", orderId);
        entity.putValue("userId", getMemberId());
        HttpUtils.get(BaseUrl.Pay.weixin_notify, entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SingleResult singleResult = JSON.parseObject(s, SingleResult.class);
                if (singleResult.getCode() == Constants.Code.SUCCESS) {
                    Map<String, Object> map = singleResult.getResult();
                    // Each value is cast to String, so the server must send every field, timestamp
                    // included, as a JSON string.
                    req.appId = (String) map.get("appid");
                    req.partnerId = (String) map.get("partnerid");
                    req.prepayId = (String) map.get("prepayid");
                    req.packageValue = (String) map.get("package");
                    req.nonceStr = (String) map.get("noncestr");
                    req.timeStamp = (String) map.get("timestamp");
                    req.sign = (String) map.get("sign");
                    sendPayReq(req.appId);

                } else {
                    ToastUtils.showShort(RechargeActivity.this, singleResult.getMessage());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(RechargeActivity.this, getResources().getString(R.string.net_error));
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

    private void sendPayReq(String appid) {
        // Sends the shared req that weixin_pay filled in through msgApi, which init registered.
        msgApi.sendReq(req);
    }


    /**
     * Both channel labels are icon-font glyphs drawn with the app-wide typeface.
     */
    private void initIconFont() {
        txtIconAlipay.setTypeface(MyApplication.iconfont);
        txtIconWechat.setTypeface(MyApplication.iconfont);
    }

}
