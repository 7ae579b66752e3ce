/*
 * Shows a paged, pull-to-refresh list of members for the follow or fan view chosen by the
 * launching intent, loading each page from the server through getCollectMemberList. Each page is
 * appended to list, which the CommonAdapter renders, deciding per row from my_collect and
 * collect_me whether to show a follow icon. Pulling down, or a successful follow through
 * collectMember, empties list, resets pageNumber to 1 and reloads, while pulling up requests the
 * next page. The progress dialog appears only for the first list load and around each follow
 * request.
 */
package com.vellanex.shixin.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

import java.util.ArrayList;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 对粉丝、关注ListView进行封装
 * 
 */
@ContentView(R.layout.activity_collect_member)
public class CollectMemberActivity extends BaseActivity{
	@ViewInject(R.id.list_view)
	private PullToRefreshListView listView;
	private CommonAdapter<Map<String,Object>> adapter;
	
	private int type = 1;  //1：关注人列表  2：粉丝列表
	/**
	 * Member whose list is being viewed; sent as target_id with every list request, and 0 when the
	 * intent carries no such extra.
	 */
	private Long targetId = 0l;
	private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Next page to request; it starts at 1 and advances only after a successful response, so a
	 * page that failed is requested again on the next pull-up.
	 */
	private int pageNumber = 1;
	private int pageSize = 10;
	/**
	 * True until the first list request finishes, so only that load shows and dismisses the
	 * progress dialog.
	 */
	private boolean first = true;
	
	protected void init() {
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 1);
		targetId = intent.getLongExtra("target_id", 0);
		if (type == 1) {
			setTitle("我的关注");
		} else {
			setTitle("我的粉丝");
		}
		// BOTH enables pull-down for a full reload and pull-up for the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new CommonAdapter<Map<String, Object>>(this, list, R.layout.cell_collect_member) {
			@Override
			public void convert(ViewHolder holder, Map<String, Object> map) {
				// Each row map must hold member_id, sex, my_collect and collect_me, because their
				// string forms are parsed here and below.
				final Long memberId = Long.parseLong(map.get("member_id").toString());
				holder.setRemoteImage(R.id.image_view_avatar, (String)map.get("avatar"))
					.setText(R.id.txt_nickname, (String)map.get("nickname"))
					.setText(R.id.txt_signature, (String)map.get("signature"));
				int sex = Integer.parseInt(map.get("sex").toString());
				TextView txtSex = holder.getView(R.id.txt_sex);
				// Any sex value other than 1 gets the female icon and red colour.
				if (sex == 1) {
					txtSex.setText(R.string.icon_male);
					txtSex.setTextColor(getResources().getColor(R.color.blue_icon));
				} else {
					txtSex.setText(R.string.icon_female);
					txtSex.setTextColor(getResources().getColor(R.color.red_icon));
				}
				txtSex.setTypeface(MyApplication.iconfont);
				
				int my_collect = Integer.parseInt(map.get("my_collect").toString());
				int collect_me = Integer.parseInt(map.get("collect_me").toString());
				TextView txtIconFollow = holder.getView(R.id.txt_icon_follow);
				// Rows are recycled, so visibility and the click listener are reset before the
				// branches below set them for this member; otherwise a hidden icon or an old
				// listener from another row would carry over.
				txtIconFollow.setVisibility(View.VISIBLE);
				txtIconFollow.setOnClickListener(null);
				if (memberId.longValue() == getMemberId().longValue()) {  //如果是自己
					txtIconFollow.setVisibility(View.GONE);
				} else if (my_collect > 0 && collect_me > 0) {  //列表看的谋人（目标人）是自己关注的人，并且又关注了自己
					holder.setIconFont(R.id.txt_icon_follow, R.string.icon_follow_reverse)
						.setTextColor(R.id.txt_icon_follow, getResources().getColor(R.color.orange));
				} else if (my_collect > 0 && collect_me <= 0) {   //列表看的谋人（目标人）是自己关注的人，但是没有关注自己
					txtIconFollow.setVisibility(View.GONE);
				} else if (my_collect <= 0) {   //列表看的谋人（目标人）不是自己关注的人
					holder.setIconFont(R.id.txt_icon_follow, R.string.icon_follow_friend)
						.setTextColor(R.id.txt_icon_follow, getResources().getColor(R.color.blue_icon));
					txtIconFollow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							collectMember(memberId);
						}
					});
				}
			}
		};
		listView.setAdapter(adapter);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing before the request leaves the list empty until page 1 returns.
				list.clear();
				adapter.notifyDataSetChanged();
				pageNumber = 1;
				getCollectMemberList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Uses the current pageNumber, which already points past the last loaded page.
				getCollectMemberList();
			}
		});

		getCollectMemberList();
	}
	
	/**
	 * Posts a follow request for the given member; on success the whole list is reloaded from page
	 * 1 so every row's icon reflects the new state.
	 */
	private void collectMember(Long targetId) {
		progressDialog.show();
		Entity entity = new Entity();
		entity.putValue("member_id", getMemberId());
		entity.putValue("target_id", targetId);
		HttpUtils.post(BaseUrl.Personal.collectMember, entity, getToken(), new org.xutils.common.Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String json) {
				SingleResult result = JSON.parseObject(json, SingleResult.class);
				int code = result.getCode();
				if (code == Constants.Code.SUCCESS) {
					list.clear();
					adapter.notifyDataSetChanged();
					pageNumber = 1;
					getCollectMemberList();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtils.showShort(CollectMemberActivity.this, getResources().getString(R.string.net_error));
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				progressDialog.dismiss();
			}
		});
	}
	
	/**
	 * 获取关注/粉丝信息
	 */
	public void getCollectMemberList() {
		if (first) {
			progressDialog.show();
		}
		Entity entity = new Entity();
		entity.putValue("member_id", getMemberId());
		entity.putValue("target_id", targetId);
		entity.putValue("type", type);
		entity.putValue("page_number", pageNumber);
		entity.putValue("page_size", pageSize);
		HttpUtils.get(BaseUrl.Personal.getCollectMemberList, entity, getToken(), new org.xutils.common.Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String json) {
				MultiResult result = JSON.parseObject(json, MultiResult.class);
				int code = result.getCode();
				if (code == Constants.Code.SUCCESS) {
					// Appends the page; with pageSize 10, after pages 1 and 2 succeed list holds
					// up to 20 rows and pageNumber is 3.
					list.addAll(result.getResult());
					pageNumber++;
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtils.showShort(CollectMemberActivity.this, getResources().getString(R.string.net_error));
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				// onFinished runs after success or error, so the first-load dialog is dismissed
				// and the pull indicator stopped in either case.
				if (first) {
					progressDialog.dismiss();
					first = false;
				}
				listView.onRefreshComplete();
			}
		});
	}
	
}
