/*
 * Edits the member's address. The field is filled from the ADDRESS extra, or from the located
 * address in preferences when no extra was passed. The title bar's save action posts the text. On
 * the success code the cached member map gets the new address and is written back, and other codes
 * show the server message. The screen stays open after saving.
 */
package com.vellanex.shixin.activity;

import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.vellanex.shixin.R;
import com.vellanex.shixin.entity.Entity;
import com.vellanex.shixin.entity.SingleResult;
import com.vellanex.shixin.http.BaseUrl;
import com.vellanex.shixin.http.HttpUtils;
import com.vellanex.shixin.utils.Constants;
import com.vellanex.shixin.utils.StringUtils;
import com.vellanex.shixin.utils.ToastUtils;

import java.util.Map;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_update_address)
public class UpdateAddressActivity extends BaseActivity {

	@ViewInject(R.id.edit_address)
	private EditText editAddress;

	@Override
	protected void init() {
		setTitle(R.string.address);
		String address=getIntent().getStringExtra(Constants.Intent.ADDRESS);
		// Only a missing extra falls back to the stored location; an empty string passed in is
		// kept as it is.
		if(address==null){
			//默认定位地址
			address=preferenceUtils.getString(Constants.Preference.ADDRESS);
		}
		editAddress.setText(address);
		onRightClick(R.string.save, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateAddress();
			}
		});
	}

	private void updateAddress(){
		// Final so the success callback stores exactly the text that was sent.
		final String address=editAddress.getText().toString();
		// Whitespace-only input counts as blank, so "   " is refused without any request.
		if(StringUtils.isBlank(address)){
			ToastUtils.showShort(UpdateAddressActivity.this, "请输入地址！");
		}else{
			progressDialog.show();

			Entity entity=new Entity();
			entity.putValue("member_id", getMemberId());
			entity.putValue("address", address);
			HttpUtils.post(BaseUrl.Personal.updateAddress, entity, getToken(), new CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					SingleResult r=JSON.parseObject(result, SingleResult.class);
					if(r.getCode() == Constants.Code.SUCCESS){
						Map<String, Object> member=getMember();
						member.put("address", address);
						// Replaces the cached member so later reads of the "member" preference
						// carry the new address.
						preferenceUtils.set("member", member);
					}else{
						ToastUtils.showShort(UpdateAddressActivity.this, r.getMessage());
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					ToastUtils.showShort(UpdateAddressActivity.this, getString(R.string.net_error));
				}

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onFinished() {
					progressDialog.dismiss();
				}
			});
		}
	}

}
