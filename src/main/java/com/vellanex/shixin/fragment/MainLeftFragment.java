/*
 * Drives the left-hand drawer of the main screen: a header showing the member's avatar, nickname,
 * sex icon and video, fans and follow counts, plus a fixed five-row menu. init builds the menu
 * once, and the header stays blank until a caller passes a profile map to initData. Each menu row
 * is an Entity whose "click" value is the listener run on tap, so a row's data and its action
 * travel together through the adapter and the item click handler. Header taps go by view ID
 * through one annotated handler that opens profile, video, settings or member-list screens.
 */
package com.vellanex.shixin.fragment;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellanex.shixin.R;
import com.vellanex.shixin.activity.CollectMemberActivity;
import com.vellanex.shixin.activity.MainActivity;
import com.vellanex.shixin.activity.MyWalletActivity;
import com.vellanex.shixin.activity.PersonalHomeActivity;
import com.vellanex.shixin.activity.PersonalSettingActivity;
import com.vellanex.shixin.activity.PersonalVideoActivity;
import com.vellanex.shixin.activity.RankActivity;
import com.vellanex.shixin.activity.SystemSettingActivity;
import com.vellanex.shixin.activity.VipCenterActivity;
import com.vellanex.shixin.adapter.CommonAdapter;
import com.vellanex.shixin.adapter.ViewHolder;
import com.vellanex.shixin.application.MyApplication;
import com.vellanex.shixin.entity.Entity;
import com.vellanex.shixin.utils.ToastUtils;
import com.vellanex.shixin.view.listener.OnListViewClickListener;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_main_left)
public class MainLeftFragment extends BaseFragment {

    @ViewInject(R.id.txt_setting)
    private TextView txtSetting;
    @ViewInject(R.id.image_view_avatar)
    private ImageView imageViewAvatar;
    @ViewInject(R.id.txt_nickname)
    private TextView txtNickname;
    @ViewInject(R.id.txt_edit)
    private TextView txtEdit;
    @ViewInject(R.id.txt_sex)
    private TextView txtSex;
    @ViewInject(R.id.txt_video_count)
    private TextView txtVideoCount;
    @ViewInject(R.id.txt_fans_count)
    private TextView txtFansCount;
    @ViewInject(R.id.txt_follow_count)
    private TextView txtFollowCount;
    @ViewInject(R.id.list_view)
    private ListView listView;

    /**
     * Backing list for the menu adapter; it is filled once in initListView, and the item click
     * handler indexes it by row position.
     */
    private ArrayList<Entity> list = new ArrayList<>();

    @Override
    protected void init() {
        initIconFont();
        initListView();
    }

    /**
     * Fills the header from a profile map; a null or empty map leaves the views untouched. The map
     * needs avatar, nickname, sex, video_count, collect_me_count and my_collect_count keys, and
     * the sex and count values must be non-null because toString is called on them.
     */
    public void initData(Map<String, Object> map) {
        if (map != null && map.size() > 0) {
            x.image().bind(imageViewAvatar, (String) map.get("avatar"), MyApplication.circleImageOptions);
            txtNickname.setText((String) map.get("nickname"));
            // The sex value may arrive as a number or a string, so it goes through toString and
            // parseInt; 1 shows the blue male icon, and every other value shows the red female
            // icon.
            if (Integer.parseInt(map.get("sex").toString()) == 1) {
                txtSex.setText(R.string.icon_male);
                txtSex.setTextColor(getResources().getColor(R.color.blue_icon));
            } else {
                txtSex.setText(R.string.icon_female);
                txtSex.setTextColor(getResources().getColor(R.color.red_icon));
            }
            txtVideoCount.setText(map.get("video_count").toString());
            // The fans count comes from collect_me_count and the follow count from
            // my_collect_count.
            txtFansCount.setText(map.get("collect_me_count").toString());
            txtFollowCount.setText(map.get("my_collect_count").toString());
        }
    }

    /**
     * Builds the five menu rows in display order. Each row stores an icon string ID, a title
     * string ID and its click listener under the keys that convert and the item click handler read
     * back.
     */
    private void initListView() {
        ///////  item 1
        Entity entity = new Entity();
        entity.putValue("iconfont", R.string.icon_toggle);
        entity.putValue("title", R.string.to_home);
        entity.putValue("click", new OnListViewClickListener() {
            @Override
            public void onClick(Entity entity) {
                // Assumes the hosting activity is MainActivity, since the cast needs it; this
                // first row closes the drawer instead of opening a screen.
                MainActivity activity = (MainActivity) MainLeftFragment.this.activity;
                activity.drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });
        list.add(entity);
        //////////   item 2
        entity = new Entity();
        entity.putValue("iconfont", R.string.icon_vip_auth);
        entity.putValue("title", R.string.vip_center);
        entity.putValue("click", new OnListViewClickListener() {
            @Override
            public void onClick(Entity entity) {
                Intent intent = new Intent(activity, VipCenterActivity.class);
                MainLeftFragment.this.startActivity(intent, false);
            }
        });
        list.add(entity);
        //////  item 3
        entity = new Entity();
        entity.putValue("iconfont", R.string.icon_rank_list);
        entity.putValue("title", R.string.rank_list);
        entity.putValue("click", new OnListViewClickListener() {
            @Override
            public void onClick(Entity entity) {
                Intent intent = new Intent(activity, RankActivity.class);
                MainLeftFragment.this.startActivity(intent, false);
            }
        });
        list.add(entity);
        //////// item 4
        entity = new Entity();
        entity.putValue("iconfont", R.string.icon_wallet);
        entity.putValue("title", R.string.my_wallet);
        entity.putValue("click", new OnListViewClickListener() {
            @Override
            public void onClick(Entity entity) {
                Intent intent = new Intent(activity, MyWalletActivity.class);
                MainLeftFragment.this.startActivity(intent, false);
            }
        });
        list.add(entity);
        ////////  item 5
        entity = new Entity();
        entity.putValue("iconfont", R.string.icon_system);
        entity.putValue("title", R.string.system_setting);
        entity.putValue("click", new OnListViewClickListener() {
            @Override
            public void onClick(Entity entity) {
                Intent intent = new Intent(activity, SystemSettingActivity.class);
                MainLeftFragment.this.startActivity(intent, false);
            }
        });
        list.add(entity);

        CommonAdapter<Entity> adapter = new CommonAdapter<Entity>(activity, list, R.layout.cell_personal_main) {
            @Override
            public void convert(ViewHolder holder, Entity entity) {
                Map<String, Object> map = entity.get();
                // The resource IDs were stored as Integer objects, so they are read back through
                // toString and parseInt.
                int iconfont = Integer.parseInt(map.get("iconfont").toString());
                int title = Integer.parseInt(map.get("title").toString());
                holder.setIconFont(R.id.txt_iconfont, iconfont).setText(R.id.txt_title, title);
                // A row may carry an optional "color" resource ID, but none of these five does.
                // For them map.get returns null, toString throws, and the catch keeps the layout's
                // default icon color.
                try {
                    int color = Integer.parseInt(map.get("color").toString());
                    holder.setTextColorRes(R.id.txt_iconfont, color);
                } catch (Exception e) {
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position maps directly onto list because the adapter was built over the
                    // same list.
                    Entity entity = list.get(position);
                    OnListViewClickListener listener = (OnListViewClickListener) entity.get().get("click");
                    listener.onClick(entity);
                } catch (Exception e) {
                    // Any failure in a row's action is shown as a short toast with the exception
                    // message and goes no further.
                    ToastUtils.showShort(activity, e.getMessage());
                }
            }
        });
    }

    /**
     * xUtils wires this method as the click handler for every ID listed, so a new clickable header
     * view needs its ID added here as well as a case below.
     */
    @Event(value = {R.id.image_view_avatar, R.id.txt_edit, R.id.txt_setting,
            R.id.layout_follow, R.id.layout_fans, R.id.layout_video})
    private void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.image_view_avatar:
                intent = new Intent(activity, PersonalHomeActivity.class);
                intent.putExtra("target_id", MainLeftFragment.this.getMemberId());
                startActivity(intent, false);
                break;
            case R.id.layout_video:
                intent = new Intent(activity, PersonalVideoActivity.class);
                intent.putExtra("target_id", MainLeftFragment.this.getMemberId());
                startActivity(intent, false);
                break;
            case R.id.txt_setting:
            // The settings icon and the edit label fall through to the same personal settings
            // screen, and no target_id is passed.
            case R.id.txt_edit:
                intent = new Intent(activity, PersonalSettingActivity.class);
                startActivity(intent, false);
                break;
            case R.id.layout_follow:
                intent = new Intent(activity, CollectMemberActivity.class);
                // Type 1 is sent from the follow block and type 2 from the fans block below, each
                // with the current member's ID as target_id.
                intent.putExtra("type", 1);
                intent.putExtra("target_id", MainLeftFragment.this.getMemberId());
                startActivity(intent, false);
                break;
            case R.id.layout_fans:
                intent = new Intent(activity, CollectMemberActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("target_id", MainLeftFragment.this.getMemberId());
                startActivity(intent, false);
                break;
        }
    }

    /**
     * These three views show icon glyphs from string resources, so they need the app's icon
     * typeface to render.
     */
    private void initIconFont() {
        txtSetting.setTypeface(MyApplication.iconfont);
        txtEdit.setTypeface(MyApplication.iconfont);
        txtSex.setTypeface(MyApplication.iconfont);
    }
}
