/*
 * Shows a ranking of members fetched from the server with type 1, giving each member's
 * collect_me_count under the 粉丝 label. The first three members go into fixed podium slots and the
 * rest into a list numbered from No.4. init sets up the adapter and click handler and then starts
 * the request. On success the shared list is refilled, and initTop1, initTop2 and initTop3 each
 * take and remove its head element, so the adapter only sees members from the fourth on. Every
 * member view opens that member's personal home page with member_id as target_id.
 */
package com.vellanex.shixin.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vellanex.shixin.R;
import com.vellanex.shixin.activity.PersonalHomeActivity;
import com.vellanex.shixin.adapter.CommonAdapter;
import com.vellanex.shixin.adapter.ViewHolder;
import com.vellanex.shixin.application.MyApplication;
import com.vellanex.shixin.entity.Entity;
import com.vellanex.shixin.entity.MultiResult;
import com.vellanex.shixin.http.BaseUrl;
import com.vellanex.shixin.http.HttpUtils;
import com.vellanex.shixin.utils.Constants;
import com.vellanex.shixin.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_renqi)
public class RenqiFragment extends BaseFragment {

    @ViewInject(R.id.list_view)
    private ListView listView;
    @ViewInject(R.id.layout_top1)
    private LinearLayout layoutTop1;
    @ViewInject(R.id.layout_top2)
    private LinearLayout layoutTop2;
    @ViewInject(R.id.layout_top3)
    private LinearLayout layoutTop3;
    @ViewInject(R.id.image_view_avatar1)
    private ImageView imageViewAvatar1;
    @ViewInject(R.id.image_view_avatar2)
    private ImageView imageViewAvatar2;
    @ViewInject(R.id.image_view_avatar3)
    private ImageView imageViewAvatar3;
    @ViewInject(R.id.txt_nickname1)
    private TextView txtNickname1;
    @ViewInject(R.id.txt_nickname2)
    private TextView txtNickname2;
    @ViewInject(R.id.txt_nickname3)
    private TextView txtNickname3;
    @ViewInject(R.id.txt_sex1)
    private TextView txtSex1;
    @ViewInject(R.id.txt_sex2)
    private TextView txtSex2;
    @ViewInject(R.id.txt_sex3)
    private TextView txtSex3;
    @ViewInject(R.id.txt_value1)
    private TextView txtValue1;
    @ViewInject(R.id.txt_value2)
    private TextView txtValue2;
    @ViewInject(R.id.txt_value3)
    private TextView txtValue3;

    @ViewInject(R.id.txt_rank1)
    private TextView txtRank1;
    @ViewInject(R.id.txt_rank2)
    private TextView txtRank2;
    @ViewInject(R.id.txt_rank3)
    private TextView txtRank3;

    @ViewInject(R.id.txt_key1)
    private TextView txtKey1;
    @ViewInject(R.id.txt_key2)
    private TextView txtKey2;
    @ViewInject(R.id.txt_key3)
    private TextView txtKey3;

    @ViewInject(R.id.txt_icon_badge1)
    private TextView txtIconBadge1;
    @ViewInject(R.id.txt_icon_badge2)
    private TextView txtIconBadge2;
    @ViewInject(R.id.txt_icon_badge3)
    private TextView txtIconBadge3;

    /**
     * Shared by the adapter, the list click handler and the podium methods; after a successful
     * load it holds only the members ranked fourth and below.
     */
    private ArrayList<Map<String, Object>> list = new ArrayList<>();
    private CommonAdapter<Map<String, Object>> adapter;

    @Override
    protected void init() {
        initIconFont();
        adapter = new CommonAdapter<Map<String, Object>>(activity, list, R.layout.cell_rank_item) {
            @Override
            public void convert(ViewHolder holder, Map<String, Object> map) {
                ImageView imageViewAvatar = (ImageView) holder.getView(R.id.image_view_avatar);
                TextView txtRank = (TextView) holder.getView(R.id.txt_rank);
                TextView txtNickname = (TextView) holder.getView(R.id.txt_nickname);
                TextView txtSex = (TextView) holder.getView(R.id.txt_sex);
                TextView txtKey = (TextView) holder.getView(R.id.txt_key);
                TextView txtValue = (TextView) holder.getView(R.id.txt_value);

                // The position comes from the list itself and is then shifted by three, because
                // the podium members were removed. The first list row gives i = 1 and shows No.4.
                int i = RenqiFragment.this.list.indexOf(map) + 1;
                txtRank.setText("No." + (i + 3));
                x.image().bind(imageViewAvatar, (String) map.get("avatar"), MyApplication.imageOptions);
                if (Integer.parseInt(map.get("sex").toString()) == 1) {
                    txtSex.setText(R.string.icon_male);
                    txtSex.setTextColor(getResources().getColor(R.color.blue_icon));
                } else {
                    txtSex.setText(R.string.icon_female);
                    txtSex.setTextColor(getResources().getColor(R.color.red_icon));
                }
                txtNickname.setText((String) map.get("nickname"));
                txtKey.setText("粉丝");
                txtValue.setText(map.get("collect_me_count").toString());
                // The sex view shows icon glyphs, so the icon typeface is applied on every bind.
                txtSex.setTypeface(MyApplication.iconfont);

            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position lines up with the trimmed list, so the first row here is the
                // fourth-ranked member. member_id is parsed to a Long before it is passed as
                // target_id.
                Long target_id = Long.parseLong(list.get(position).get("member_id").toString());
                Intent intent = new Intent(RenqiFragment.this.activity, PersonalHomeActivity.class);
                intent.putExtra("target_id", target_id);
                RenqiFragment.this.startActivity(intent, false);
            }
        });
        getRankMemberList();
    }

    public void getRankMemberList() {
        progressDialog.show();
        String url = BaseUrl.Personal.getRankMemberList;
        Entity entity = new Entity();
        entity.putValue("type", 1);
        HttpUtils.get(url, entity, getToken(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!isAdded()) { // 答复到达时已离开本页
                    return;
                }
                MultiResult res = JSON.parseObject(result, MultiResult.class);
                // Any code other than SUCCESS leaves the current list and podium as they were.
                if (res.getCode() == Constants.Code.SUCCESS) {
                    // Clearing first keeps a reload from adding onto the previous ranking.
                    RenqiFragment.this.list.clear();
                    RenqiFragment.this.list.addAll(res.getResult());
                    // The order matters here. Each podium method removes the head of list, and
                    // notifyDataSetChanged runs only after all three, so the list never shows the
                    // top three. Example: with five members returned, slots 1 to 3 take the first
                    // three, and the list shows two rows, No.4 and No.5.
                    initTop1();
                    initTop2();
                    initTop3();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network failure a toast is shown, and the list and podium keep what they
                // showed before.
                ToastUtils.showShort(activity, activity.getResources().getString(R.string.net_error));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Closes the progress dialog opened at the start of getRankMemberList.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Fills the first podium slot from the head of list, then removes that member so initTop2
     * finds the runner-up at index 0; with an empty list the slot is hidden instead. Example: with
     * two members returned, slots 1 and 2 are filled and initTop3 hides slot 3.
     */
    private void initTop1() {
        if (list.size() > 0) {
            Map<String, Object> map = list.get(0);
            txtRank1.setText("No.1");
            x.image().bind(imageViewAvatar1, (String) map.get("avatar"), MyApplication.imageOptions);
            if (Integer.parseInt(map.get("sex").toString()) == 1) {
                txtSex1.setText(R.string.icon_male);
                txtSex1.setTextColor(getResources().getColor(R.color.blue_icon));
            } else {
                txtSex1.setText(R.string.icon_female);
                txtSex1.setTextColor(getResources().getColor(R.color.red_icon));
            }
            txtNickname1.setText((String) map.get("nickname"));
            txtKey1.setText("粉丝");
            txtValue1.setText(map.get("collect_me_count").toString());
            txtSex1.setTypeface(MyApplication.iconfont);
            // The listener captures this map, so it still opens the right member after the entry
            // is removed from list below; each load replaces the previous listener.
            layoutTop1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Long target_id = Long.parseLong(map.get("member_id").toString());
                    Intent intent = new Intent(activity, PersonalHomeActivity.class);
                    intent.putExtra("target_id", target_id);
                    startActivity(intent, false);
                }
            });
            // This removal hands the next member to initTop2 and keeps this member out of the
            // adapter rows.
            list.remove(0);
        } else
            layoutTop1.setVisibility(View.GONE);
    }

    // runs after initTop1 has removed the first member, so the next one is at index 0
    private void initTop2() {
        // Same steps as initTop1 for the second slot; the slot is hidden when fewer than two
        // members came back.
        if (list.size() > 0) {
            Map<String, Object> map = list.get(0);
            txtRank2.setText("No.2");
            x.image().bind(imageViewAvatar2, (String) map.get("avatar"), MyApplication.imageOptions);
            int sex = Integer.parseInt(map.get("sex").toString());
            if (sex == 1) {
                txtSex2.setText(R.string.icon_male);
                txtSex2.setTextColor(getResources().getColor(R.color.blue_icon));
            } else {
                txtSex2.setText(R.string.icon_female);
                txtSex2.setTextColor(getResources().getColor(R.color.red_icon));
            }
            txtNickname2.setText((String) map.get("nickname"));
            txtKey2.setText("粉丝");
            txtValue2.setText(map.get("collect_me_count").toString());
            txtSex2.setTypeface(MyApplication.iconfont);
            layoutTop2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Long target_id = Long.parseLong(map.get("member_id").toString());
                    Intent intent = new Intent(activity, PersonalHomeActivity.class);
                    intent.putExtra("target_id", target_id);
                    startActivity(intent, false);
                }
            });
            list.remove(0);
        } else
            layoutTop2.setVisibility(View.GONE);
    }

    // runs after the first two members have been removed, so the next one is at index 0
    private void initTop3() {
        // Same steps for the third slot; this removal leaves list holding exactly the rows the
        // adapter shows, numbered from No.4.
        if (list.size() > 0) {
            Map<String, Object> map = list.get(0);
            txtRank3.setText("No.3");
            x.image().bind(imageViewAvatar3, (String) map.get("avatar"), MyApplication.imageOptions);
            if (Integer.parseInt(map.get("sex").toString()) == 1) {
                txtSex3.setText(R.string.icon_male);
                txtSex3.setTextColor(getResources().getColor(R.color.blue_icon));
            } else {
                txtSex3.setText(R.string.icon_female);
                txtSex3.setTextColor(getResources().getColor(R.color.red_icon));
            }
            txtNickname3.setText((String) map.get("nickname"));
            txtKey3.setText("粉丝");
            txtValue3.setText(map.get("collect_me_count").toString());
            txtSex3.setTypeface(MyApplication.iconfont);
            layoutTop3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Long target_id = Long.parseLong(map.get("member_id").toString());
                    Intent intent = new Intent(activity, PersonalHomeActivity.class);
                    intent.putExtra("target_id", target_id);
                    startActivity(intent, false);
                }
            });
            list.remove(0);
        } else
            layoutTop3.setVisibility(View.GONE);
    }

    /**
     * The three badge views show icon glyphs, so they get the icon typeface once here; nothing
     * else in this fragment changes them.
     */
    private void initIconFont() {
        txtIconBadge1.setTypeface(MyApplication.iconfont);
        txtIconBadge2.setTypeface(MyApplication.iconfont);
        txtIconBadge3.setTypeface(MyApplication.iconfont);
    }
}
