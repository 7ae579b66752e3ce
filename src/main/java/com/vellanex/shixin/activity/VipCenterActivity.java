/*
 * Shows the VIP center screen: a member header filled from the stored member map, a recharge
 * button that opens a VipRechargeDialog, and a grid of four fixed benefit cells. init fills the
 * header through initMember, builds the dialog, then starts a request for recharge options. The
 * request's success callback hands its result list to that same dialog, so the dialog must exist
 * before the request starts. Each benefit cell is an Entity map holding a string resource id, a
 * color resource id and two texts, which the grid adapter reads back by key.
 */
package com.vellanex.shixin.activity;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vellanex.shixin.R;
import com.vellanex.shixin.adapter.CommonAdapter;
import com.vellanex.shixin.adapter.ViewHolder;
import com.vellanex.shixin.application.MyApplication;
import com.vellanex.shixin.entity.Entity;
import com.vellanex.shixin.entity.MultiResult;
import com.vellanex.shixin.http.BaseUrl;
import com.vellanex.shixin.http.HttpUtils;
import com.vellanex.shixin.utils.Constants;
import com.vellanex.shixin.utils.DateUtils;
import com.vellanex.shixin.utils.ToastUtils;
import com.vellanex.shixin.view.VipRechargeDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_vip_center)
public class VipCenterActivity extends BaseActivity {

    @ViewInject(R.id.image_view_avatar)
    private ImageView imageViewAvatar;
    @ViewInject(R.id.txt_nickname)
    private TextView txtNickname;
    @ViewInject(R.id.txt_sex)
    private TextView txtSex;
    @ViewInject(R.id.txt_expired)
    private TextView txtExpired;
    @ViewInject(R.id.btn_recharge)
    private Button btnRecharge;
    @ViewInject(R.id.grid_view)
    private GridView gridView;

    private Map<String, Object> member;
    private VipRechargeDialog vipDialog;
    /**
     * Backing list for the benefit grid, filled once in init before the adapter is set.
     */
    private ArrayList<Entity> list = new ArrayList<>();

    @Override
    protected void init() {
        setTitle(R.string.vip_center);
        initMember();
        // Assigned before getVipRechargeConfigList is called, because that request's success
        // callback calls initMonth on this field.
        vipDialog = new VipRechargeDialog(this).builder();
        getVipRechargeConfigList();

        // Resource ids are stored as Integer values under "iconfont" and "color". convert below
        // turns them back into ints through toString and parseInt, so both keys must be present
        // and hold numbers.
        Entity entity1 = new Entity();
        entity1.putValue("iconfont", R.string.icon_red_paper);
        entity1.putValue("color", R.color.red_btn);
        entity1.putValue("key", "红包视频");
        entity1.putValue("value", "付费视频低至五折");
        list.add(entity1);

        Entity entity2 = new Entity();
        entity2.putValue("iconfont", R.string.icon_camera);
        entity2.putValue("color", R.color.blue_icon);
        entity2.putValue("key", "视频特权");
        entity2.putValue("value", "多套视频美化模板");
        list.add(entity2);

        Entity entity3 = new Entity();
        entity3.putValue("iconfont", R.string.icon_mask);
        entity3.putValue("color", R.color.purple_icon);
        entity3.putValue("key", "私人定制");
        entity3.putValue("value", "优先约会女神");
        list.add(entity3);

        Entity entity4 = new Entity();
        entity4.putValue("iconfont", R.string.icon_vip_auth);
        entity4.putValue("color", R.color.yellow_icon);
        entity4.putValue("key", "会员标志");
        entity4.putValue("value", "VIP会员标示身份尊贵");
        list.add(entity4);

        gridView.setAdapter(new CommonAdapter<Entity>(this, list, R.layout.cell_vip_auth) {
            @Override
            public void convert(ViewHolder holder, Entity entity) {
                Map<String, Object> params = entity.get();
                // Reads the four keys stored in init. The color id is resolved to an actual color
                // through getResources before it is applied to the icon text.
                holder.setIconFont(R.id.txt_fonticon, Integer.parseInt(params.get("iconfont").toString()))
                        .setTextColor(R.id.txt_fonticon, getResources().getColor(Integer.parseInt(params.get("color").toString())))
                        .setText(R.id.txt_key, (String) params.get("key"))
                        .setText(R.id.txt_value, (String) params.get("value"));
            }
        });
    }

    public void initMember() {
        // Reassigns member from getMember() on each call, so calling this again after the stored
        // member changes redraws the header from the new values.
        member = getMember();
        x.image().bind(imageViewAvatar, (String) member.get("avatar"), MyApplication.circleImageOptions);
        txtNickname.setText((String) member.get("nickname"));
        // sex is read through toString and parseInt, so a missing key throws. A value of 1 picks
        // the male icon in blue, and any other value picks the female icon in red.
        int sex = Integer.parseInt(member.get("sex").toString());
        txtSex.setTypeface(MyApplication.iconfont);
        if (sex == 1) {
            txtSex.setText(R.string.icon_male);
            txtSex.setTextColor(getResources().getColor(R.color.blue_icon));
        } else {
            txtSex.setText(R.string.icon_female);
            txtSex.setTextColor(getResources().getColor(R.color.red_icon));
        }

        // A user_type of 1 gets the upgrade text and hides the expiry line. Any other value shows
        // the renewal text and the expiry line. In that case vip_expired must parse as a long of
        // epoch milliseconds, which is formatted with the pattern yyyy-MM-dd.
        int userType = Integer.parseInt(member.get("user_type").toString());
        if (userType == 1) {
            btnRecharge.setText("升级为VIP");
            txtExpired.setVisibility(View.GONE);
        } else {
            txtExpired.setVisibility(View.VISIBLE);
            txtExpired.setText("到期时间：" + DateUtils.parseDate2String(new Date(Long.parseLong(member.get("vip_expired").toString())), "yyyy-MM-dd"));
            btnRecharge.setText("去续费");
        }

    }

    /**
     * Bound by xUtils to the recharge button only, so the default branch is not reached through
     * this binding.
     */
    @Event(R.id.btn_recharge)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_recharge:
                vipDialog.show();
                break;

            default:
                break;
        }
    }


    private void getVipRechargeConfigList() {
        Entity entity = new Entity();
        String url = BaseUrl.Common.getVipRechargeConfigList;
        HttpUtils.get(url, entity, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String json) {
                MultiResult rs = JSON.parseObject(json, MultiResult.class);
                // A code other than SUCCESS is dropped silently and initMonth is not called. The
                // local list here shadows the benefit list field, so the grid is unaffected.
                if (rs.getCode() == Constants.Code.SUCCESS) {
                    List<Map<String, Object>> list = rs.getResult();
                    vipDialog.initMonth(list);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // A network failure only shows a short toast, and nothing is retried.
                ToastUtils.showShort(VipCenterActivity.this, getResources().getString(R.string.net_error));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }
}
