/*
 * Shows a paged grid of videos that can be pulled down to reload or pulled up to load more. init
 * builds the cell adapter over the shared list, sets taps that open video details or a member's
 * home page, and loads page 1. getVideoList sends pageNumber, pageSize and the member id, and
 * appends each successful page to list. pageNumber advances only after a successful page, and a
 * pull-down resets it to 1 and empties the list. The first flag limits the blocking progress
 * dialog to the first load.
 */
package com.vellanex.shixin.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.HeaderGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.vellanex.shixin.R;
import com.vellanex.shixin.activity.PersonalHomeActivity;
import com.vellanex.shixin.activity.VideoDetailActivity;
import com.vellanex.shixin.adapter.CommonAdapter;
import com.vellanex.shixin.adapter.ViewHolder;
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

/**
 * 发现
 */
@ContentView(R.layout.fragment_find)
public class FindFragment extends BaseFragment {

    @ViewInject(R.id.grid_view)
    private PullToRefreshGridView gridView;

    private CommonAdapter<Map<String, Object>> adapter;
    private ArrayList<Map<String, Object>> list = new ArrayList<>();

    /**
     * This is the next page to request, starting at 1. A failed request leaves it unchanged, so
     * the next pull-up asks for the same page again.
     */
    private int pageNumber = 1;
    private int pageSize = 10;
    /**
     * Stays true until the first request has finished, whether it succeeded or not.
     */
    private boolean first = true;

    @Override
    protected void init() {
        adapter = new CommonAdapter<Map<String, Object>>(activity, list, R.layout.cell_main_video_item) {
            @Override
            public void convert(ViewHolder holder, final Map<String, Object> map) {
                // Each cell shows the cover image, a round avatar and the like count. zan_count,
                // is_zan, red_paper_count and video_type must all be present, since toString on a
                // missing key throws.
                holder.setRemoteImage1(R.id.image_view, (String) map.get("pic_url"))
                        .setCircleImage(R.id.image_view_avatar, (String) map.get("avatar"))
                        .setText(R.id.txt_zan_count, map.get("zan_count").toString());

                int isZan = Integer.parseInt(map.get("is_zan").toString());
                holder.setIconFont(R.id.txt_icon_love_heart, R.string.icon_love_heart_select)
                        .setIconFont(R.id.txt_icon_red_paper, R.string.icon_red_paper);
                holder.setIconFont(R.id.txt_icon_red_paper_count, R.string.icon_red_paper)
                        .setText(R.id.txt_red_paper_count, map.get("red_paper_count").toString());

                TextView txtIconLoveHeart = (TextView) holder.getView(R.id.txt_icon_love_heart);
                // An is_zan of 0 or less gives a gray heart, and any positive value a blue one.
                if (isZan <= 0) {
                    txtIconLoveHeart.setTextColor(getResources().getColor(R.color.gray_arrow));
                } else {
                    txtIconLoveHeart.setTextColor(getResources().getColor(R.color.blue_icon));
                }

                // A video_type of 1 hides the red-paper icon, and every other value shows it.
                int videoType = Integer.parseInt(map.get("video_type").toString());
                TextView txtIconRedPaper = (TextView) holder.getView(R.id.txt_icon_red_paper);
                if (videoType == 1) { //去掉红包图标
                    txtIconRedPaper.setVisibility(View.GONE);
                } else { //还有红包图标
                    txtIconRedPaper.setVisibility(View.VISIBLE);
                }

                // A tap on the avatar opens the member's home page; a tap elsewhere on the cell
                // goes to the video detail handler below.
                holder.setOnClickListener(R.id.image_view_avatar, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, PersonalHomeActivity.class);
                        intent.putExtra("target_id", Long.parseLong(map.get("member_id").toString()));
                        startActivity(intent, false);
                    }
                });
            }
        };

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as the index into list.
                Long videoId = Long.parseLong(list.get(position).get("video_id").toString());

                Intent intent = new Intent(activity, VideoDetailActivity.class);
                intent.putExtra("video_id", videoId);
                startActivity(intent, false);
            }
        });

        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderGridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                // The grid is cleared and redrawn before the request, so it stays empty until page
                // 1 arrives and refills it.
                pageNumber = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                getVideoList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                // pageNumber already points to the page after the last one loaded.
                getVideoList();
            }
        });

        getVideoList();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void getVideoList() {
        if (first) {
            // Later loads show only the pull-to-refresh indicator, not the dialog.
            progressDialog.show();
        }

        Entity entity = new Entity();
        entity.putValue("page_number", pageNumber);
        entity.putValue("page_size", pageSize);
        entity.putValue("member_id", getMemberId());

        HttpUtils.get(BaseUrl.Video.getVideoList, entity, getToken(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String jsonResult) {
                MultiResult result = JSON.parseObject(jsonResult, MultiResult.class);
                if (result.getCode() == Constants.Code.SUCCESS) {
                    FindFragment.this.list.addAll(result.getResult());
                    adapter.notifyDataSetChanged();

                    // Example: after pages 1 and 2 succeed, pageNumber is 3, so the next pull-up
                    // asks for page 3.
                    pageNumber += 1;
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On failure the list and pageNumber stay as they were.
                ToastUtils.showShort(activity, activity.getString(R.string.net_error));
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                if (first) {
                    progressDialog.dismiss();
                }
                // Stops the refresh indicator for both pull directions, on success and on failure.
                gridView.onRefreshComplete();

                // This is cleared only after the check above, so the dialog from the first load is
                // still dismissed.
                first = false;
            }
        });
    }

}
