/*
 * Checks for a newer app version and offers to download it. checkVersion reads the installed
 * versionName and asks the listener for a Version on a worker thread. It posts the result to
 * handler, which shows the update dialog. Confirming starts DownService with the external storage
 * root and the version's URL.
 */
package com.vellanex.shixin.version;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.vellanex.shixin.R;
import com.vellanex.shixin.utils.Constants;
import com.vellanex.shixin.utils.ToastUtils;
import com.vellanex.shixin.view.AlertDialog;

import java.io.File;

public class ViewUtils {
	
	private Activity activity; 

	public ViewUtils(Activity activity) {
		this.activity = activity;
		// When the activity is embedded in a parent, dialogs are shown on the parent instead.
		if(this.activity.getParent() != null){
			this.activity = this.activity.getParent();	
		}
	}

	public static String getVersion(Activity activity) {
		try {
			PackageManager manager = activity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);		
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the package lookup fails; checkVersion passes it to the listener unchanged.
		return null;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case Constants.Version.VALIDATA:
				Version version = (Version) msg.obj;
				// A null Version means no update is offered and nothing is shown.
				if (version != null) {
					Intent inten = new Intent();
					inten.putExtra("version", version);
					Boolean isdeprecated = version.getIsDeprecated();
					// A null deprecation flag counts as an optional update.
					if (isdeprecated != null && isdeprecated) {
						showUpdateVersion(activity, inten, true);
					} else {
						showUpdateVersion(activity, inten, false);
					}
				}
				break;
			}
		}
	};

	/**
	 * 弹窗提示用户更新
	 * 
	 * @param activity 
	 * @param intent 
	 * @param isclose 是否强制更新
	 */
	public static void showUpdateVersion(final Activity activity, Intent intent, final boolean isclose) {
		final Version version = (Version) intent.getSerializableExtra("version");
		if (version != null) {
			new AlertDialog(activity).builder().setTitle("检查更新").setMsg(version.getDesc()).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In a forced update, declining closes the activity.
					if (isclose) {
						activity.finish();
					}
				}
			}).setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); //判断sd卡是否存在
					if (sdCardExist) {
						File sdDir = Environment.getExternalStorageDirectory();//获取跟目录
						Intent intent = new Intent(activity, DownService.class);
						// Only the directory is passed; DownService appends the file name.
						intent.putExtra("localUrl", sdDir.getPath());
						intent.putExtra("remoUrl", version.getUrl());
						activity.startService(intent);
					} else {
						ToastUtils.showShort(activity, activity.getResources().getString(R.string.no_sdcard));
					}
				}
			}).show();
		}
	}

	/**
	 * 检查app版本号
	 */
	public void checkVersion(final OnCheckVersionListener listener) {
		final String versionName = getVersion(activity);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Version version = listener.onCheckVersion(versionName);
				Message msg = new Message();
				msg.obj = version;
				msg.what = Constants.Version.VALIDATA;
				handler.sendMessage(msg);
			}
		}).start();
	}

}
