/*
 * Downloads an APK as a started service and shows its progress in an ongoing notification.
 * onCreate posts the notification, and onStartCommand builds the target path from the intent
 * extras and runs NetDownUtil on a new thread. That thread reports back through handler. On the
 * main thread, handler updates the progress bar. When bytes read equal the total, it opens the
 * package installer on the file and stops the service. On failure it deletes the partial file and
 * stops the service instead.
 */
package com.vellanex.shixin.version;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.vellanex.shixin.R;
import com.vellanex.shixin.utils.ToastUtils;

import java.io.File;
import java.text.DecimalFormat;

public class DownService extends Service {

	protected static final String TYPE = "application/vnd.android.package-archive";
	private static final int NOTIID = 11;
	private static final String FILENAME = "/ris_tmp.apk";
	private static final int FAIL = 22;
	String localUrl;
	String remoUrl;
	RemoteViews remoteViews = null;
	NotificationManager manager;
	Notification notifi;

	Double d_total = 0.0;
	Double d_progress = 0.0;
	DecimalFormat decimalFormat = new DecimalFormat("0");

	// 通知消息
	public void sendNotification() {
		CharSequence tickerText = getResources().getString(R.string.checked_new);
		long when = System.currentTimeMillis();
		manager =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// handler reads manager and notifi, so both must exist before any progress message
		// arrives. onCreate calls this method before onStartCommand starts the download.
		notifi = new Notification(R.mipmap.ic_launcher , tickerText, when);

		// 给Notification设置内容
		RemoteViews contentView = new RemoteViews(this.getPackageName(), R.layout.sun_version_notification);
		notifi.contentView = contentView;
		notifi.contentView.setProgressBar(R.id.pgb, 100, 0, false);
		notifi.contentView.setTextViewText(R.id.down_tv, getResources().getString(R.string.down_now));
		
		// FLAG_ONGOING_EVENT keeps the user from swiping the notification away during the
		// download.
		notifi.flags = Notification.FLAG_ONGOING_EVENT;
		manager.notify(NOTIID, notifi);

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOTIID:
				int total = msg.arg1;
				int progress = msg.arg2;
				int count = (Integer) msg.obj;
				if (remoteViews == null) {
					remoteViews = notifi.contentView;
				}
				remoteViews.setProgressBar(R.id.pgb, total, progress, false);
				notifi.contentView.setTextViewText(R.id.down_tv, count + "%");
				manager.notify(NOTIID, notifi);
				// Bytes read reaching the total is the only completion signal. When the length is
				// unknown, NetDownUtil sends the final byte count as both values.
				if (total == progress) {
					manager.cancel(NOTIID);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(new File(localUrl)), TYPE);
					startActivity(intent);
					stopSelf();
				}

				break;
			case FAIL:
				manager.cancel(NOTIID);
				ToastUtils.showShort(getApplicationContext(), getResources().getString(R.string.down_error));
				// Removes the partly written file so a failed download leaves nothing behind.
				new File(localUrl).delete();
				stopSelf();
				break;
			default:
				break;
			}

		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sendNotification();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(manager!=null){
			manager.cancel(NOTIID);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		localUrl = intent.getStringExtra("localUrl");
		// The extra holds only a directory, so the file name is appended, e.g. /sdcard becomes
		// /sdcard/ris_tmp.apk.
		localUrl = localUrl + FILENAME;
		 remoUrl = intent.getStringExtra("remoUrl");

		new Thread() {
			public void run() {
				try {
					NetDownUtil.ApkDown(remoUrl, localUrl, handler);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FAIL);
				}
			}
		}.start();
		// Asks the system to restart the service with the same intent if it is killed, so the
		// extras can be read again.
		return START_REDELIVER_INTENT;
	}

}
