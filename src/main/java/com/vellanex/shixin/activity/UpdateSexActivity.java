/*
 * Lets the member switch sex between two coded values, 1 and 2, posting each change to the server
 * as soon as it is tapped. The starting value comes from the "sex" intent extra, defaulting to 1,
 * and decides which of the two icon-font check marks is visible. The sex field is shared state:
 * init sets it, the click handler flips it, updateSex sends it and the success callback writes it
 * into the stored member map.
 */
package com.vellanex.shixin.activity;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vellanex.shixin.R;
import com.vellanex.shixin.application.MyApplication;
import com.vellanex.shixin.entity.Entity;
import com.vellanex.shixin.entity.SingleResult;
import com.vellanex.shixin.http.BaseUrl;
import com.vellanex.shixin.http.HttpUtils;
import com.vellanex.shixin.utils.Constants;
import com.vellanex.shixin.utils.ToastUtils;

import java.util.Map;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_update_sex)
public class UpdateSexActivity extends BaseActivity {
	
	@ViewInject(R.id.txt_iconfont_male)
	private TextView txtIconFontMale;
	@ViewInject(R.id.txt_iconfont_female)
	private TextView txtIconFontFemale;
	
	/**
	 * Holds 1 or 2 as sent to the server; it changes before each request is made.
	 */
	private int sex;

	@Override
	protected void init() {
		setTitle(R.string.sex);
		initIconFont();
		sex=getIntent().getIntExtra("sex", 1);
		// A value other than 1 or 2 matches neither case and leaves both marks at their layout
		// visibility.
		switch(sex){
			case 1:
				txtIconFontMale.setVisibility(View.VISIBLE);
				txtIconFontFemale.setVisibility(View.GONE);
				break;
			case 2:
				txtIconFontMale.setVisibility(View.GONE);
				txtIconFontFemale.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	/**
	 * xUtils binds this private method to clicks on both row layouts.
	 */
	@Event({R.id.layout_male,R.id.layout_female})
	private void onClick(View v){
		switch(v.getId()){
			case R.id.layout_male:
				// Tapping the option already selected does nothing, so an unchanged value is never
				// posted; e.g. with sex 2, a tap on male shows the male mark, sets 1 and posts.
				if(sex==2){
					txtIconFontMale.setVisibility(View.VISIBLE);
					txtIconFontFemale.setVisibility(View.GONE);
					// The mark and the field change before the server answers, and neither is
					// reverted if the request fails.
					sex=1;
					updateSex();
				}
				break;
			case R.id.layout_female:
				if(sex==1){
					txtIconFontMale.setVisibility(View.GONE);
					txtIconFontFemale.setVisibility(View.VISIBLE);
					sex=2;
					updateSex();
				}
				break;
		}
	}
	
	private void updateSex(){
		progressDialog.show();
		Entity entity=new Entity();
		entity.putValue("member_id", getMemberId());
		// The value sent is the field as it stands at this call.
		entity.putValue("sex", sex);
		HttpUtils.post(BaseUrl.Personal.updateSex, entity, getToken(), new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				SingleResult r=JSON.parseObject(result, SingleResult.class);
				if(r.getCode() == Constants.Code.SUCCESS){
					Map<String, Object> member=getMember();
					// Reads the field when the response arrives, so the stored value is whatever
					// sex holds at that moment.
					member.put("sex", sex);
					preferenceUtils.set("member", member);
				}else{
					com.vellanex.shixin.utils.ToastUtils.showShort(UpdateSexActivity.this, r.getMessage());
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				com.vellanex.shixin.utils.ToastUtils.showShort(UpdateSexActivity.this, getResources().getString(R.string.net_error));
			}

			@Override
			public void onCancelled(CancelledException cex) {
				
			}

			@Override
			public void onFinished() {
				// Runs after success, error or cancel, so the dialog opened in updateSex always
				// closes.
				progressDialog.dismiss();
			}
		});
	}
	
	private void initIconFont(){
		// Both marks are drawn as glyphs, so they need the shared icon typeface held by
		// MyApplication, set here before init picks which one to show.
		txtIconFontFemale.setTypeface(MyApplication.iconfont);
		txtIconFontMale.setTypeface(MyApplication.iconfont);
	}

}
