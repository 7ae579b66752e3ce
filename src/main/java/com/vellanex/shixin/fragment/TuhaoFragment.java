/*
 * Shows a ranked member list requested with type 3. The first three entries fill three fixed
 * header blocks and the rest fill a ListView numbered from No.4. init styles the badges, attaches
 * the adapter and the row click handler, then sends the request. The response callback refills the
 * shared list and calls initTop1, initTop2 and initTop3, which read indices 0, 1 and 2. It then
 * removes those three entries so the list holds only the remainder before the adapter is notified.
 * Tapping a header block or a row opens PersonalHomeActivity with that entry's member_id as
 * "target_id".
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

@ContentView(R.layout.fragment_tuhao)
public class TuhaoFragment extends BaseFragment {

    @ViewInject(R.id.list_view)
    private ListView listView;

    @ViewInject(R.id.layout_top1)
    private LinearLayout layoutTop1;

    @ViewInject(R.id.txt_icon_badge1)
    private TextView txtIconBadge1;

    @ViewInject(R.id.image_view_avatar1)
    private ImageView imageViewAvatar1;

    @ViewInject(R.id.txt_rank1)
    private TextView txtRank1;

    @ViewInject(R.id.txt_nickname1)
    private TextView txtNickname1;

    @ViewInject(R.id.txt_sex1)
    private TextView txtSex1;

    @ViewInject(R.id.txt_key1)
    private TextView txtKey1;

    @ViewInject(R.id.txt_value1)
    private TextView txtValue1;

    @ViewInject(R.id.layout_top2)
    private LinearLayout layoutTop2;

    @ViewInject(R.id.txt_icon_badge2)
    private TextView txtIconBadge2;

    @ViewInject(R.id.image_view_avatar2)
    private ImageView imageViewAvatar2;

    @ViewInject(R.id.txt_rank2)
    private TextView txtRank2;

    @ViewInject(R.id.txt_nickname2)
    private TextView txtNickname2;

    @ViewInject(R.id.txt_sex2)
    private TextView txtSex2;

    @ViewInject(R.id.txt_key2)
    private TextView txtKey2;

    @ViewInject(R.id.txt_value2)
    private TextView txtValue2;

    @ViewInject(R.id.layout_top3)
    private LinearLayout layoutTop3;

    @ViewInject(R.id.txt_icon_badge3)
    private TextView txtIconBadge3;

    @ViewInject(R.id.image_view_avatar3)
    private ImageView imageViewAvatar3;

    @ViewInject(R.id.txt_rank3)
    private TextView txtRank3;

    @ViewInject(R.id.txt_nickname3)
    private TextView txtNickname3;

    @ViewInject(R.id.txt_sex3)
    private TextView txtSex3;

    @ViewInject(R.id.txt_key3)
    private TextView txtKey3;

    @ViewInject(R.id.txt_value3)
    private TextView txtValue3;

    /**
     * Backs the adapter and is also read by the row click listener and the initTop methods. After
     * a successful response it briefly holds the full result, then only the entries from the
     * fourth onward.
     */
    private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    private CommonAdapter<Map<String, Object>> adapter;

    @Override
    protected void init() {
        // The badge views get the icon font once here, while the sex views get it on every bind
        // further down.
        txtIconBadge1.setTypeface(MyApplication.iconfont);
        txtIconBadge2.setTypeface(MyApplication.iconfont);
        txtIconBadge3.setTypeface(MyApplication.iconfont);

        // Each row is bound from one entry map, using the keys avatar, sex, nickname and price.
        adapter = new CommonAdapter<Map<String, Object>>(activity, list, R.layout.cell_rank_item) {
            @Override
            public void convert(ViewHolder holder, Map<String, Object> posterMap) {
                ImageView imageViewAvatar = (ImageView) holder.getView(R.id.image_view_avatar);
                TextView txtRank = (TextView) holder.getView(R.id.txt_rank);
                TextView txtNickname = (TextView) holder.getView(R.id.txt_nickname);
                TextView txtSex = (TextView) holder.getView(R.id.txt_sex);
                TextView txtKey = (TextView) holder.getView(R.id.txt_key);
                TextView txtValue = (TextView) holder.getView(R.id.txt_value);

                // the first three members are shown in the top layouts, so the list starts at No.4
                int rank = list.indexOf(posterMap) + 4;
                // Worked example: with 10 entries returned, the list keeps 7, so index 0 shows
                // No.4 and index 6 shows No.10. indexOf compares with equals, so two equal maps
                // would both show the rank of the first one.
                txtRank.setText("No." + rank);

                x.image().bind(imageViewAvatar, (String) posterMap.get("avatar"), MyApplication.imageOptions);
                // The sex value is read through toString, so a number or a numeric string both
                // parse. 1 selects the male icon in blue and every other number selects the female
                // icon in red.
                int sex = Integer.parseInt(posterMap.get("sex").toString());
                if (sex == 1) {
                    txtSex.setText(R.string.icon_male);
                    txtSex.setTextColor(getResources().getColor(R.color.blue_icon));
                } else {
                    txtSex.setText(R.string.icon_female);
                    txtSex.setTextColor(getResources().getColor(R.color.red_icon));
                }
                txtNickname.setText((String) posterMap.get("nickname"));
                txtKey.setText("消费");
                // toString lets price arrive as any type and be shown as the server sent it.
                txtValue.setText(posterMap.get("price").toString());

                txtSex.setTypeface(MyApplication.iconfont);
            }
        };

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes list directly because the list holds exactly the rows the
                // adapter shows, already without the top three.
                Long memberId = Long.parseLong(list.get(position).get("member_id").toString());

                Intent intent = new Intent(activity, PersonalHomeActivity.class);
                intent.putExtra("target_id", memberId);
                startActivity(intent, false);
            }
        });

        // The request starts only after the adapter is attached, so the callback can notify it
        // right away.
        getRankMemberList();
    }

    /**
     * Shows the progress dialog and sends a GET with type=3 and the current token. onFinished
     * dismisses the dialog whatever the outcome.
     */
    public void getRankMemberList() {
        progressDialog.show();
        Entity entity = new Entity();
        entity.putValue("type", 3);
        HttpUtils.get(BaseUrl.Personal.getRankMemberList, entity, getToken(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!isAdded()) { // 答复到达时已离开本页
                    return;
                }
                MultiResult multiResult = JSON.parseObject(result, MultiResult.class);
                if (multiResult.getCode() == Constants.Code.SUCCESS) {
                    // Clearing first makes a repeated call replace the data rather than append to
                    // it.
                    list.clear();
                    list.addAll(multiResult.getResult());
                    // These calls must run before the trim below, because they read the first
                    // three entries by index.
                    initTop1();
                    initTop2();
                    initTop3();
                    // The size check is needed because subList(0, 3) throws when fewer than three
                    // entries exist. Worked example: 5 entries leave 2 rows, shown as No.4 and
                    // No.5, while 2 entries leave none.
                    if (list.size() <= 3) {
                        list.clear();
                    } else {
                        // Clearing the subList view removes the first three entries from list
                        // itself, in place.
                        list.subList(0, 3).clear();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A non-success code hides all three header blocks but leaves list and the
                    // adapter as they were.
                    layoutTop1.setVisibility(View.GONE);
                    layoutTop2.setVisibility(View.GONE);
                    layoutTop3.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error only a toast is shown, and the headers and rows keep their
                // previous state.
                ToastUtils.showShort(activity, activity.getResources().getString(R.string.net_error));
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
     * Fills the first header block from index 0 when present, otherwise hides it. Nothing in this
     * class sets a block visible again, so a block hidden by one response stays hidden after a
     * later refresh.
     */
    private void initTop1() {
        if (list.size() > 0) {
            // The captured map keeps this click listener tied to this entry even after list is
            // trimmed.
            final Map<String, Object> map = list.get(0);
            txtRank1.setText("No.1");
            x.image().bind(imageViewAvatar1, (String) map.get("avatar"), MyApplication.imageOptions);
            int sex = Integer.parseInt(map.get("sex").toString());
            if (sex == 1) {
                txtSex1.setText(R.string.icon_male);
                txtSex1.setTextColor(getResources().getColor(R.color.blue_icon));
            } else {
                txtSex1.setText(R.string.icon_female);
                txtSex1.setTextColor(getResources().getColor(R.color.red_icon));
            }
            txtNickname1.setText((String) map.get("nickname"));
            txtKey1.setText("消费");
            txtValue1.setText(map.get("price").toString());

            txtSex1.setTypeface(MyApplication.iconfont);

            // Each refresh installs a new listener that replaces the previous one.
            layoutTop1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Long memberId = Long.parseLong(map.get("member_id").toString());

                    Intent intent = new Intent(activity, PersonalHomeActivity.class);
                    intent.putExtra("target_id", memberId);
                    startActivity(intent, false);
                }
            });
        } else {
            layoutTop1.setVisibility(View.GONE);
        }
    }

    /**
     * Same as initTop1, but for index 1 and the second block. It needs at least two entries.
     */
    private void initTop2() {
        if (list.size() > 1) {
            final Map<String, Object> map = list.get(1);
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
            txtKey2.setText("消费");
            txtValue2.setText(map.get("price").toString());

            txtSex2.setTypeface(MyApplication.iconfont);

            layoutTop2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Long memberId = Long.parseLong(map.get("member_id").toString());

                    Intent intent = new Intent(activity, PersonalHomeActivity.class);
                    intent.putExtra("target_id", memberId);
                    startActivity(intent, false);
                }
            });
        } else {
            layoutTop2.setVisibility(View.GONE);
        }
    }

    /**
     * Same as initTop1, but for index 2 and the third block. It needs at least three entries.
     */
    private void initTop3() {
        if (list.size() > 2) {
            final Map<String, Object> map = list.get(2);
            txtRank3.setText("No.3");
            x.image().bind(imageViewAvatar3, (String) map.get("avatar"), MyApplication.imageOptions);
            int sex = Integer.parseInt(map.get("sex").toString());
            if (sex == 1) {
                txtSex3.setText(R.string.icon_male);
                txtSex3.setTextColor(getResources().getColor(R.color.blue_icon));
            } else {
                txtSex3.setText(R.string.icon_female);
                txtSex3.setTextColor(getResources().getColor(R.color.red_icon));
            }
            txtNickname3.setText((String) map.get("nickname"));
            txtKey3.setText("消费");
            txtValue3.setText(map.get("price").toString());

            txtSex3.setTypeface(MyApplication.iconfont);

            layoutTop3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Long memberId = Long.parseLong(map.get("member_id").toString());

                    Intent intent = new Intent(activity, PersonalHomeActivity.class);
                    intent.putExtra("target_id", memberId);
                    startActivity(intent, false);
                }
            });
        } else {
            layoutTop3.setVisibility(View.GONE);
        }
    }
}
