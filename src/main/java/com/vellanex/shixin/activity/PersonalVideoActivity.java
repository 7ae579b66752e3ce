/*
 * Shows one member's videos in a pull-to-refresh grid, loading ten at a time for the id passed as
 * "target_id". getPersonalVideoList sends pageNumber and appends each successful page to list,
 * which the adapter draws. Pull-down empties the list and restarts at page 1, while pull-up asks
 * for the next page. Tapping a cell opens VideoDetailActivity with that item's video_id.
 */
package com.vellanex.shixin.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.HeaderGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.vellanex.shixin.R;
import com.vellanex.shixin.adapter.CommonAdapter;
import com.vellanex.shixin.adapter.ViewHolder;
import com.vellanex.shixin.entity.Entity;
import com.vellanex.shixin.entity.MultiResult;
import com.vellanex.shixin.http.BaseUrl;
import com.vellanex.shixin.http.HttpUtils;
import com.vellanex.shixin.utils.Constants;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_personal_video)
public class PersonalVideoActivity extends BaseActivity {

	/**
	 * Stays 0 when the intent carries no "target_id".
	 */
	private Long targetId = 0L;
	/**
	 * Next page to request; it advances only on a SUCCESS reply, so after the first load it is 2,
	 * and a failed request is sent again with the same number on the next pull-up.
	 */
	private int pageNumber = 1;
	private int pageSize = 10;
	private CommonAdapter<Map<String, Object>> adapter;
	private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	@ViewInject(R.id.grid_view)
	private PullToRefreshGridView gridView;

	@Override
	protected void init() {
		targetId = getIntent().getLongExtra("target_id", 0L);
		setTitle("作品");
		adapter = new CommonAdapter<Map<String, Object>>(this, list, R.layout.cell_personal_video) {
			@Override
			public void convert(ViewHolder holder, Map<String, Object> map) {
				holder.setRemoteImage(R.id.image_view, (String) map.get("pic_url"));
				holder.setIconFont(R.id.txt_icon_red_paper, R.string.icon_red_paper);
				// The red-paper icon is hidden for video_type 1 and shown for any other type.
				int videoType = Integer.parseInt(map.get("video_type").toString());
				TextView txtIconRedPaper = (TextView) holder.getView(R.id.txt_icon_red_paper);
				if (videoType == 1) {
					txtIconRedPaper.setVisibility(View.GONE);
				} else {
					txtIconRedPaper.setVisibility(View.VISIBLE);
				}
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Any failure while looking up or parsing video_id is caught, and the tap then
				// does nothing.
				try {
					Long videoId = Long.parseLong(list.get(position).get("video_id").toString());
					Intent intent = new Intent(PersonalVideoActivity.this, VideoDetailActivity.class);
					intent.putExtra("video_id", videoId);
					startActivity(intent, false);
				} catch (Exception e) {
				}
			}
		});
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderGridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
				// The grid empties at once, and because pageNumber restarts at 1 the reply
				// rebuilds the list instead of extending the old data.
				list.clear();
				adapter.notifyDataSetChanged();
				pageNumber = 1;
				getPersonalVideoList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
				getPersonalVideoList();
			}
		});
		getPersonalVideoList();
	}

	private void getPersonalVideoList() {
		Entity entity = new Entity();
		entity.putValue("member_id", getMemberId());
		entity.putValue("target_id", targetId);
		entity.putValue("page_number", pageNumber);
		entity.putValue("page_size", pageSize);
		HttpUtils.get(BaseUrl.Personal.getPersonalVideoList, entity, getToken(), new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String json) {
				MultiResult result = JSON.parseObject(json, MultiResult.class);
				if (result.getCode() == Constants.Code.SUCCESS) {
					list.addAll(result.getResult());
					adapter.notifyDataSetChanged();
					pageNumber++;
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				// Runs whether the request succeeded or failed, so the pull indicator always
				// stops.
				gridView.onRefreshComplete();
			}
		});
	}
}
