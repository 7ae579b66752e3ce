/*
 * Shows the member's cached profile as a five-row list of avatar, nickname, sex, address and
 * signature, where each row opens its own editor. The avatar row opens an action sheet that either
 * starts the camera, writing into a file in the external cache directory, or opens
 * ChoosePictureActivity. onActivityResult passes the resulting path to uploadAvatar, whose
 * returned URL updateAvatar then sends to the server. Only after that second request succeeds is
 * the cached member rewritten and the list rebuilt. onResume also rebuilds the list each time the
 * screen comes to the front.
 */
package com.vellanex.shixin.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.vellanex.shixin.R;
import com.vellanex.shixin.adapter.PersonalSettingAdapter;
import com.vellanex.shixin.entity.Entity;
import com.vellanex.shixin.entity.SingleResult;
import com.vellanex.shixin.http.BaseUrl;
import com.vellanex.shixin.http.HttpUtils;
import com.vellanex.shixin.utils.Constants;
import com.vellanex.shixin.utils.DateUtils;
import com.vellanex.shixin.utils.ToastUtils;
import com.vellanex.shixin.view.ActionSheetDialog;
import com.vellanex.shixin.view.listener.OnListViewClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_personal_setting)
public class PersonalSettingActivity extends BaseActivity {

	/**
	 * URL returned by the file upload; set in uploadAvatar's success callback before updateAvatar
	 * reads it.
	 */
	private String avatar;
	/**
	 * Held in a field because the path is needed again only in onActivityResult, after the camera
	 * app returns; null until the camera item is first chosen.
	 */
	private File cameraFile;
	/**
	 * Row models; each Entity holds a "key" string resource, a display value and a "click"
	 * listener that the item click handler calls.
	 */
	private ArrayList<Entity> list = new ArrayList<Entity>();
	@ViewInject(R.id.list_view)
	private ListView listView;
	private ActionSheetDialog uploadDialog;

	@Override
	protected void init() {
		setTitle(R.string.personal_setting);
		// Both sheet items start an activity for a result, so the outcome comes back in
		// onActivityResult under the matching request code.
		uploadDialog = new ActionSheetDialog(this).addSheetItem(getResources().getString(R.string.take_photo), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				if (FileUtil.existsSdcard()) {
					File dir = x.app().getExternalCacheDir();
					if (!dir.exists()) {
						dir.mkdir();
					}
					// Names the file by the current time to the second, a 14-digit stamp plus
					// ".jpg", so two captures within the same second share one file.
					cameraFile = new File(dir.getAbsolutePath(), DateUtils.parseCalendar2String(Calendar.getInstance(), "yyyyMMddHHmmss") + ".jpg");
					// EXTRA_OUTPUT has the camera write the image to cameraFile, which is why
					// onActivityResult reads the file rather than the result intent.
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), Constants.ResultCode.TAKE_PHOTO);
				}
			}
		}).addSheetItem(getResources().getString(R.string.from_album), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				Intent intent = new Intent(PersonalSettingActivity.this, ChoosePictureActivity.class);
				startActivityForResult(intent, Constants.ResultCode.FROM_ALBUM);
			}
		}).builder();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Constants.ResultCode.TAKE_PHOTO:
			if (resultCode != RESULT_OK) {
				break;
			}
			// The file is checked again because the capture may not have written it; any failed
			// check shows the no-storage toast.
			if (FileUtil.existsSdcard() && cameraFile != null && cameraFile.exists()) {
				String path = cameraFile.getAbsolutePath();
				uploadAvatar(path);
			} else {
				ToastUtils.showShort(this, "未找到存储卡，无法存储照片！");
			}
			break;
		case Constants.ResultCode.FROM_ALBUM:
			if (data != null) {
				// Only the first path in "pic_list" is used; a missing or empty list leaves the
				// avatar unchanged.
				ArrayList<String> picList = data.getStringArrayListExtra("pic_list");
				if (picList != null && picList.size() > 0) {
					String path = picList.get(0);
					uploadAvatar(path);
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * First of two requests: only a SUCCESS reply stores the returned "url" in avatar and starts
	 * updateAvatar.
	 */
	public void uploadAvatar(String path) {
		progressDialog.show();
		HttpUtils.upload(BaseUrl.Common.uploadFile, path, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String json) {
				SingleResult result = JSON.parseObject(json, SingleResult.class);
				if (result.getCode() == Constants.Code.SUCCESS) {
					avatar = (String) result.getResult().get("url");
					updateAvatar();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtils.showShort(PersonalSettingActivity.this, getResources().getString(R.string.net_error));
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				// Runs after success, error or cancel alike, so the dialog closes before
				// updateAvatar's request finishes.
				progressDialog.dismiss();
			}
		});
	}

	private void updateAvatar() {
		Entity entity = new Entity();
		entity.putValue("member_id", getMemberId());
		entity.putValue("avatar", avatar);
		HttpUtils.post(BaseUrl.Personal.updateAvatar, entity, getToken(), new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String json) {
				SingleResult result = JSON.parseObject(json, SingleResult.class);
				if (result.getCode() == Constants.Code.SUCCESS) {
					// Saving the changed map under "member" is what lets getMember, and so the
					// rebuilt list, show the new avatar.
					Map<String, Object> member = getMember();
					member.put("avatar", avatar);
					preferenceUtils.set("member", member);
					initListView();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtils.showShort(PersonalSettingActivity.this, getResources().getString(R.string.net_error));
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		initListView();
	}

	private void initListView() {
		// Clearing first keeps repeated calls from onResume and updateAvatar from appending a
		// second set of rows.
		list.clear();
		Map<String, Object> member = getMember();
		Entity entity;

		// 头像
		entity = new Entity();
		entity.putValue("key", R.string.avatar);
		// The avatar row keeps its URL under "avatar", not "value" like the other rows.
		entity.putValue("avatar", (String) member.get("avatar"));
		entity.putValue("click", new OnListViewClickListener() {
			@Override
			public void onClick(Entity entity) {
				uploadDialog.show();
			}
		});
		list.add(entity);

		// 昵称
		entity = new Entity();
		entity.putValue("key", R.string.nickname);
		entity.putValue("value", (String) member.get("nickname"));
		entity.putValue("click", new OnListViewClickListener() {
			@Override
			public void onClick(Entity entity) {
				Intent intent = new Intent(PersonalSettingActivity.this, UpdateNicknameActivity.class);
				// Reads from the clicked entity, which is the one built here, so the editor opens
				// with the value the row shows.
				intent.putExtra("nickname", (String) entity.get().get("value"));
				startActivity(intent, false);
			}
		});
		list.add(entity);

		// 性别
		entity = new Entity();
		// Requires "sex" to be present and numeric; 1 gets the first label and any other number,
		// e.g. 0 or 2, the second.
		int sex = Integer.parseInt(member.get("sex").toString());
		entity.putValue("key", R.string.sex);
		entity.putValue("value", sex == 1 ? "男" : "女");
		// The raw number is kept beside the label so the sex editor receives the code, not the
		// text.
		entity.putValue("sex", sex);
		entity.putValue("click", new OnListViewClickListener() {
			@Override
			public void onClick(Entity entity) {
				Intent intent = new Intent(PersonalSettingActivity.this, UpdateSexActivity.class);
				intent.putExtra("sex", Integer.parseInt(entity.get().get("sex").toString()));
				startActivity(intent, false);
			}
		});
		list.add(entity);

		// 地址
		entity = new Entity();
		entity.putValue("key", R.string.address);
		entity.putValue("value", (String) member.get("address"));
		entity.putValue("click", new OnListViewClickListener() {
			@Override
			public void onClick(Entity entity) {
				Intent intent = new Intent(PersonalSettingActivity.this, UpdateAddressActivity.class);
				intent.putExtra("address", (String) entity.get().get("value"));
				startActivity(intent, false);
			}
		});
		list.add(entity);

		// 签名
		entity = new Entity();
		entity.putValue("key", R.string.signature);
		entity.putValue("value", (String) member.get("signature"));
		entity.putValue("click", new OnListViewClickListener() {
			@Override
			public void onClick(Entity entity) {
				Intent intent = new Intent(PersonalSettingActivity.this, UpdateSignatureActivity.class);
				intent.putExtra("signature", (String) entity.get().get("value"));
				startActivity(intent, false);
			}
		});
		list.add(entity);

		// 列表视图
		listView.setAdapter(new PersonalSettingAdapter(this, list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Each row carries its own behaviour, so this handler needs no per-row branch.
				Entity entity = list.get(position);
				((OnListViewClickListener) entity.get().get("click")).onClick(entity);
			}
		});
	}
}
