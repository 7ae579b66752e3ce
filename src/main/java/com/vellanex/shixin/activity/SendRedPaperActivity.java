/*
 * Sends a red packet for one video, with the amount set by the server and taken from the balance.
 * init reads the video id from the launching Intent. The pay button posts member_id and video_id
 * with the token, and the callback branches on the response code. On success, a balance sent back
 * by the server is copied into the cached member map in preferences and the screen closes. On
 * NO_BALANCE a dialog offers a jump to recharging, and any other code just shows the server
 * message.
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
import com.vellanex.shixin.view.AlertDialog;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 发红包看视频（金额由服务器决定，从余额扣除）
 */
@ContentView(R.layout.activity_send_red_paper)
public class SendRedPaperActivity extends BaseActivity {

    private long videoId;

    @Override
    protected void init() {
        setTitle(R.string.send_red_paper_look);
        // Defaults to 0 when the extra is absent, so the request is still sent, with video_id 0.
        videoId = getIntent().getLongExtra(Constants.Intent.VIDEO_ID, 0);
    }

    @Event({R.id.btn_pay})
    private void onClick(View v) {
        sendRedPaper();
    }

    private void sendRedPaper() {
        // Shown before the request and dismissed only in onFinished, which xUtils calls after
        // success, error or cancellation, so every outcome closes it.
        progressDialog.show();
        Entity entity = new Entity();
        entity.putValue("member_id", getMemberId());
        entity.putValue("video_id", videoId);
        HttpUtils.post(BaseUrl.Video.sendRedPaperForVideo, entity, getToken(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                SingleResult result = JSON.parseObject(json, SingleResult.class);
                int code = result.getCode();
                if (code == Constants.Code.SUCCESS) {
                    ToastUtils.showShort(SendRedPaperActivity.this, result.getMessage());
                    // The cached balance changes only when the response carries one. Otherwise the
                    // stored member keeps its old balance, but the screen still closes.
                    if (result.getResult() != null && result.getResult().get("balance") != null) {
                        Map<String, Object> member = getMember();
                        member.put("balance", result.getResult().get("balance"));
                        // Writes the changed map back under the "member" key so later reads of
                        // that preference see the new balance.
                        preferenceUtils.set("member", member);
                    }
                    finish();
                } else if (code == Constants.Code.NO_BALANCE) {  //如果余额不足
                    // The screen stays open here. The recharge button opens RechargeActivity, and
                    // the cancel listener does nothing of its own.
                    new AlertDialog(SendRedPaperActivity.this).builder()
                            .setMsg(result.getMessage())
                            .setTitle(getResources().getString(R.string.tips))
                            .setPositiveButton("去充值", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(SendRedPaperActivity.this, RechargeActivity.class);
                                    startActivity(intent, false);
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                } else {
                    ToastUtils.showShort(SendRedPaperActivity.this, result.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(SendRedPaperActivity.this, getString(R.string.net_error));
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
