/*
 * Shows a member ranking by balance: the top three entries fill fixed slots at the top of the
 * page, and the rest fill a list below them. init sets up the list adapter and row taps, then
 * calls getRankMemberList. On a successful reply the shared list is refilled. initTop1, initTop2
 * and initTop3 then each draw the current head entry and remove it, so when the adapter is
 * notified the list holds only entries from fourth place on. Tapping a slot or a row opens that
 * member's personal home page, keyed by member_id.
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

/**
 * 彩主
 */
@ContentView(R.layout.fragment_caizhu)
public class CaizhuFragment extends BaseFragment {

    @ViewInject(R.id.txt_rank1) //名次
    private TextView txtRank1;
    @ViewInject(R.id.txt_rank2)
    private TextView txtRank2;
    @ViewInject(R.id.txt_rank3)
    private TextView txtRank3;

    @ViewInject(R.id.image_view_avatar1) //头像
    private ImageView imageViewAvatar1;
    @ViewInject(R.id.image_view_avatar2)
    private ImageView imageViewAvatar2;
    @ViewInject(R.id.image_view_avatar3)
    private ImageView imageViewAvatar3;

    @ViewInject(R.id.txt_nickname1) //昵称
    private TextView txtNickname1;
    @ViewInject(R.id.txt_nickname2)
    private TextView txtNickname2;
    @ViewInject(R.id.txt_nickname3)
    private TextView txtNickname3;

    @ViewInject(R.id.txt_sex1) //性别
    private TextView txtSex1;
    @ViewInject(R.id.txt_sex2)
    private TextView txtSex2;
    @ViewInject(R.id.txt_sex3)
    private TextView txtSex3;

    @ViewInject(R.id.txt_key1) //关键字
    private TextView txtKey1;
    @ViewInject(R.id.txt_key2)
    private TextView txtKey2;
    @ViewInject(R.id.txt_key3)
    private TextView txtKey3;

    @ViewInject(R.id.txt_value1) //值
    private TextView txtValue1;
    @ViewInject(R.id.txt_value2)
    private TextView txtValue2;
    @ViewInject(R.id.txt_value3)
    private TextView txtValue3;

    @ViewInject(R.id.layout_top1)
    private LinearLayout layoutTop1;
    @ViewInject(R.id.layout_top2)
    private LinearLayout layoutTop2;
    @ViewInject(R.id.layout_top3)
    private LinearLayout layoutTop3;

    /**
     * The three badges use the icon font set in init, so their text shows as icons.
     */
    @ViewInject(R.id.txt_icon_badge1) //底下三个图标
    private TextView txtIconBadge1;
    @ViewInject(R.id.txt_icon_badge2)
    private TextView txtIconBadge2;
    @ViewInject(R.id.txt_icon_badge3)
    private TextView txtIconBadge3;

    @ViewInject(R.id.list_view)
    private ListView listView;

    /**
     * The list is shared by the adapter and the three slot methods; after a successful load its
     * first three entries have been removed, so index 0 holds the rank-4 member.
     */
    private CommonAdapter<Map<String, Object>> adapter;
    private ArrayList<Map<String, Object>> list = new ArrayList<>();


    @Override
    protected void init() {
        // These views show their text as glyphs of the app's icon font, not as plain characters.
        txtIconBadge1.setTypeface(MyApplication.iconfont);
        txtIconBadge2.setTypeface(MyApplication.iconfont);
        txtIconBadge3.setTypeface(MyApplication.iconfont);

        // Each row shows one entry from fourth place on; it reads the keys avatar, sex, nickname
        // and balance from the ranking reply.
        adapter = new CommonAdapter<Map<String, Object>>(activity, list, R.layout.cell_rank_item) {
            @Override
            public void convert(ViewHolder holder, final Map<String, Object> map) {
                ImageView imageViewAvatar = (ImageView) holder.getView(R.id.image_view_avatar);
                TextView txtRank = (TextView) holder.getView(R.id.txt_rank);
                TextView txtNickname = (TextView) holder.getView(R.id.txt_nickname);
                TextView txtSex = (TextView) holder.getView(R.id.txt_sex);
                TextView txtKey = (TextView) holder.getView(R.id.txt_key);
                TextView txtValue = (TextView) holder.getView(R.id.txt_value);

                // the top three are shown above the list, so list entries start at No.4
                int index = CaizhuFragment.this.list.indexOf(map);
                // Example: with seven entries loaded, four remain after the slots are filled, and
                // the row at index 2 reads No.6. indexOf compares maps with equals and returns the
                // first match.
                txtRank.setText("No." + (index + 4));

                x.image().bind(imageViewAvatar, (String) map.get("avatar"), MyApplication.imageOptions);

                // A sex of 1 gets the blue male icon, and any other number, 0 included, gets the
                // red female icon. A missing key makes toString throw, and a non-numeric value
                // makes parseInt throw.
                if (Integer.parseInt(map.get("sex").toString()) == 1) {
                    txtSex.setText(R.string.icon_male);
                    txtSex.setTextColor(getResources().getColor(R.color.blue_icon));
                } else {
                    txtSex.setText(R.string.icon_female);
                    txtSex.setTextColor(getResources().getColor(R.color.red_icon));
                }

                txtNickname.setText((String) map.get("nickname"));

                // The label is always the balance caption, and the value is the entry's balance as
                // text.
                txtKey.setText("余额");
                txtValue.setText(map.get("balance").toString());

                //字体图标
                txtSex.setTypeface(MyApplication.iconfont);

                int i = index + 1;
            }
        };

        listView.setAdapter(adapter);
        // position is used directly as the index into list, which now holds only the rows on
        // screen, so row 0 is the No.4 member.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // toString followed by parseLong accepts member_id whether it arrives as a number
                // or as text; a non-numeric value throws NumberFormatException.
                Long memberId = Long.parseLong(list.get(position).get("member_id").toString());

                Intent intent = new Intent(activity, PersonalHomeActivity.class);
                intent.putExtra("target_id", memberId);

                startActivity(intent, false);
            }
        });

        // The first load starts as soon as the views and adapter are ready.
        getRankMemberList();
    }

    /**
     * Shows the progress dialog, then requests the ranking with type 4 and the session token. A
     * reply that is not SUCCESS leaves the list, the slots and the adapter as they were. xUtils
     * calls onFinished after success, error or cancel, so the dialog is always dismissed there.
     */
    public void getRankMemberList() {
        progressDialog.show();

        Entity entity = new Entity();
        entity.putValue("type", 4);

        HttpUtils.get(BaseUrl.Personal.getRankMemberList, entity, getToken(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String jsonResult) {
                if (!isAdded()) { // 答复到达时已离开本页
                    return;
                }
                MultiResult result = JSON.parseObject(jsonResult, MultiResult.class);
                if (result.getCode() == Constants.Code.SUCCESS) {
                    // Clearing first makes a repeat call replace the data instead of appending to
                    // it. The order clear, addAll, initTop1 to 3, then notify matters: the slot
                    // methods remove the first three entries before the adapter redraws. Example:
                    // 5 entries give filled ranks 1 to 3 and two list rows, No.4 and No.5.
                    CaizhuFragment.this.list.clear();
                    CaizhuFragment.this.list.addAll(result.getResult());

                    initTop1();
                    initTop2();
                    initTop3();

                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Only a toast is shown; the list and the slots keep whatever they showed before.
                ToastUtils.showShort(activity, activity.getResources().getString(R.string.net_error));
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // This also runs when onSuccess returned early because the fragment was no longer
                // added, so the dialog still closes.
                progressDialog.dismiss();
            }
        });
    }


    /**
     * Draws list.get(0) into the first slot and then removes it, so initTop2 finds the
     * second-ranked entry at index 0. With an empty list the slot is hidden instead.
     */
    private void initTop1() {
        if (list.size() > 0) {
            final Map<String, Object> map = list.get(0);

            txtRank1.setText("No." + 1);

            x.image().bind(imageViewAvatar1, (String) map.get("avatar"), MyApplication.imageOptions);

            if (Integer.parseInt(map.get("sex").toString()) == 1) {
                txtSex1.setText(R.string.icon_male);
                txtSex1.setTextColor(getResources().getColor(R.color.blue_icon));
            } else {
                txtSex1.setText(R.string.icon_female);
                txtSex1.setTextColor(getResources().getColor(R.color.red_icon));
            }

            txtNickname1.setText((String) map.get("nickname"));

            txtKey1.setText("余额");
            txtValue1.setText(map.get("balance").toString());

            txtSex1.setTypeface(MyApplication.iconfont);
            // The listener holds map itself, so it still opens the right member after the entry is
            // removed from list below.
            layoutTop1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Long memberId = Long.parseLong(map.get("member_id").toString());

                    Intent intent = new Intent(activity, PersonalHomeActivity.class);
                    intent.putExtra("target_id", memberId);

                    startActivity(intent, false);
                }
            });

            // This must stay after every use of list.get(0) above; removing the entry is what
            // makes initTop2 and the adapter start from the next one.
            list.remove(0);
        } else {
            // GONE removes the slot from the layout, so it takes no space.
            layoutTop1.setVisibility(View.GONE);
        }
    }


    /**
     * Draws rank 2 the same way; if only one entry was loaded, list is empty by now and this slot
     * is hidden.
     */
    private void initTop2() {
        // the first entry has already been taken off by initTop1
        if (list.size() > 0) {
            final Map<String, Object> map = list.get(0);

            txtRank2.setText("No." + 2);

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

            txtKey2.setText("余额");
            txtValue2.setText(map.get("balance").toString());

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

            // This leaves the third-ranked entry at index 0 for initTop3.
            list.remove(0);
        } else {
            layoutTop2.setVisibility(View.GONE);
        }
    }

    /**
     * Draws rank 3; if two or fewer entries were loaded, the slot is hidden.
     */
    private void initTop3() {
        // the first two entries have already been taken off by initTop1 and initTop2
        if (list.size() > 0) {
            final Map<String, Object> map = list.get(0);

            txtRank3.setText("No." + 3);

            x.image().bind(imageViewAvatar3, (String) map.get("avatar"), MyApplication.imageOptions);

            if (Integer.parseInt(map.get("sex").toString()) == 1) {
                txtSex3.setText(R.string.icon_male);
                txtSex3.setTextColor(getResources().getColor(R.color.blue_icon));
            } else {
                txtSex3.setText(R.string.icon_female);
                txtSex3.setTextColor(getResources().getColor(R.color.red_icon));
            }

            txtNickname3.setText((String) map.get("nickname"));

            txtKey3.setText("余额");
            txtValue3.setText(map.get("balance").toString());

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

            // After this removal list starts at rank 4, and the adapter's index + 4 numbering
            // depends on that.
            list.remove(0);
        } else {
            layoutTop3.setVisibility(View.GONE);
        }
    }

}
