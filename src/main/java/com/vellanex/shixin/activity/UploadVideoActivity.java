/*
 * Collects a title and a viewing option for a recorded video, then hands the upload to
 * UploadVideoService so the activity can finish without waiting for the transfer. On start it
 * fetches the minimum red-packet amount, shows the video in a preview fragment, and builds an
 * action sheet for choosing public or paid viewing plus a price dialog that the paid option opens.
 * videoType and price are set only through those dialogs and read when publishing: public is type
 * 1 with price 0, paid is type 2 with the confirmed amount.
 */
package com.vellanex.shixin.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vellanex.shixin.R;
import com.vellanex.shixin.entity.Entity;
import com.vellanex.shixin.entity.SingleResult;
import com.vellanex.shixin.fragment.VideoViewFragment;
import com.vellanex.shixin.http.BaseUrl;
import com.vellanex.shixin.http.HttpUtils;
import com.vellanex.shixin.service.UploadVideoService;
import com.vellanex.shixin.utils.Constants;
import com.vellanex.shixin.utils.StringUtils;
import com.vellanex.shixin.utils.ToastUtils;
import com.vellanex.shixin.view.ActionSheetDialog;
import com.vellanex.shixin.view.ActionSheetDialog.OnSheetItemClickListener;
import com.vellanex.shixin.view.ActionSheetDialog.SheetItemColor;
import com.vellanex.shixin.view.AlertDialog;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_upload_video)
public class UploadVideoActivity extends BaseActivity {
	/**
	 * Video file path and thumbnail path, both taken from intent extras in init and forwarded
	 * unchanged to the preview and the service.
	 */
	private String videoPath;
	private String thum;
	/**
	 * 1 means public, 2 means viewers pay the red-packet price; sent to the service as
	 * "video_type".
	 */
	private int videoType = 1;
	private double price = 0;//红包金额
	/**
	 * Stays 0 until the dictionary request succeeds, so before then any non-negative amount is
	 * accepted.
	 */
	private double minPrice=0;//最低红包金额
	
	@ViewInject(R.id.layout_video)
	private LinearLayout layoutVideo;
	@ViewInject(R.id.edit_title)
	private EditText editTitle;
	@ViewInject(R.id.txt_video_type)
	private TextView txtVideoType;
	
	private ActionSheetDialog videoTypeDialog;
	private AlertDialog priceDialog;

	@Override
	protected void init() {
		setTitle(R.string.publish_video);
		// Started first; the request is asynchronous, so minPrice is filled in only when its
		// response arrives.
		getDictionaryValue();
		videoPath = getIntent().getStringExtra("video_path");
		thum = getIntent().getStringExtra("thum_pic");
		VideoViewFragment fragment = VideoViewFragment.newInstance(videoPath, thum, false, true);
		showFragment(R.id.layout_video, fragment);
		videoTypeDialog = new ActionSheetDialog(this)
				.addSheetItem(getResources().getString(R.string.publics), SheetItemColor.Blue, new OnSheetItemClickListener() {
					
					@Override
					public void onClick(int which) {
						// Choosing public resets price to 0, so an amount entered earlier is not
						// sent with a public video.
						videoType = 1;
						txtVideoType.setText("谁可以看：公开");
						price = 0;
					}
				}).addSheetItem(getResources().getString(R.string.send_red_paper_look), SheetItemColor.Blue, new OnSheetItemClickListener() {
					
					@Override
					public void onClick(int which) {
						// The paid option changes nothing by itself; only a valid amount confirmed
						// in priceDialog switches to type 2, so cancelling keeps the previous
						// choice. priceDialog is assigned further down in init, which this
						// listener can rely on because it runs only on a later tap.
						priceDialog.show();
					}
				}).builder();
		// Inflated once and kept final so the confirm listener reads the same edit_price view each
		// time the dialog opens.
		final View view=getLayoutInflater().inflate(R.layout.layout_price, null);
		priceDialog=new AlertDialog(this).builder()
				.setTitle("红包金额")
				.setView(view)
				.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				})
				.setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						EditText editPrice=(EditText) view.findViewById(R.id.edit_price);
						String str=editPrice.getText().toString();
						// Blank text is rejected with a toast and leaves type and price unchanged.
						if(StringUtils.isNotBlank(str)){
							double inputPrice;
							try {
								// Text that is not a number, such as "abc", is caught here and
								// treated like missing input.
								inputPrice=Double.parseDouble(str);
							} catch (NumberFormatException e) {
								ToastUtils.showShort(UploadVideoActivity.this, "请输入红包金额！");
								return;
							}
							// The bound is inclusive; e.g. with minPrice 5, input 3 is rejected
							// with a toast naming 5, while 5 or 8.5 becomes the price and switches
							// to type 2.
							if(inputPrice>=minPrice){
								price=inputPrice;
								videoType = 2;
								// The double is concatenated as is, so an amount of 5 shows as
								// 5.0.
								txtVideoType.setText("谁可以看：发红包查看，金额：" + price +"元");
							}else{
								ToastUtils.showShort(UploadVideoActivity.this, "红包金额至少为：" + minPrice + "元");
							}
						}else{
							ToastUtils.showShort(UploadVideoActivity.this, "请输入红包金额！");
						}
					}
				});
	}
	
	private void publishVideo() {
		String title=editTitle.getText().toString();
		// A blank title blocks publishing with a toast, so the service is never started without
		// one.
		if(StringUtils.isBlank(title)){
			com.vellanex.shixin.utils.ToastUtils.showShort(UploadVideoActivity.this, "请输入标题！");
		}else{
			// Everything the upload needs goes into extras, including the token, since the service
			// works on after this activity finishes.
			Intent intent = new Intent(this, UploadVideoService.class);
			intent.putExtra("member_id", getMemberId());
			intent.putExtra("video_path", videoPath);
			intent.putExtra("thum_pic", thum);
			intent.putExtra("video_type", videoType);
			intent.putExtra("price", price);
			intent.putExtra("title", title);
			intent.putExtra("token", getToken());
			startService(intent);
			// The toast is shown right after startService, before the upload itself has run.
			com.vellanex.shixin.utils.ToastUtils.showShort(UploadVideoActivity.this, "视频发布成功，请等待管理员审核！");
			finish();
		}
	}
	
	/**
	 * xUtils binds this private method to the viewing-option text and the publish button.
	 */
	@Event({R.id.txt_video_type,R.id.btn_publish})
	private void onClick(View v){
		switch(v.getId()){
			case R.id.txt_video_type:
				videoTypeDialog.show();
				break;
			case R.id.btn_publish:
				publishVideo();
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void getDictionaryValue(){
		// Uses the get overload with no token, since only the dictionary key is sent.
		progressDialog.show();
		Entity entity=new Entity();
		entity.putValue("key", "min_video_red_paper_price");
		HttpUtils.get(BaseUrl.Common.getDictionaryValue, entity, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				SingleResult r=JSON.parseObject(result, SingleResult.class);
				if(r.getCode() == Constants.Code.SUCCESS){
					// The "value" entry is read through toString and parsed as a double, e.g.
					// "2.5" gives 2.5; a non-success code leaves minPrice at 0.
					minPrice=Double.parseDouble(r.getResult().get("value").toString());
				}
			}

			// A failed fetch is silent and leaves minPrice at 0.
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				
			}

			@Override
			public void onCancelled(CancelledException cex) {
				
			}

			@Override
			public void onFinished() {
				// Closes the dialog opened at the start of getDictionaryValue whatever the
				// outcome.
				progressDialog.dismiss();
			}
		});
	}

}
