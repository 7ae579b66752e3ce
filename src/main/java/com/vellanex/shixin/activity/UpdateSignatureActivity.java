/*
 * Edits the member's personal signature. The current value comes from the "signature" intent extra
 * into the edit field, and the title-bar save action posts the edited text with member id and
 * token to the signature endpoint. A success code writes the text into the member map and saves it
 * under the "member" preference key; other codes and network errors only show a toast.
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

@ContentView(R.layout.activity_update_signature)
public class UpdateSignatureActivity extends BaseActivity {
	
	@ViewInject(R.id.edit_signature)
	private EditText editSignature;

	@Override
	protected void init() {
		setTitle(R.string.signature);
		// A missing "signature" extra yields null, which is passed straight to setText.
		String signature=getIntent().getStringExtra("signature");
		editSignature.setText(signature);
		onRightClick(R.string.save, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateSignature();
			}
		});
	}
	
	private void updateSignature(){
		// Final so the callback can use the same text when it writes the member cache later.
		final String signature=editSignature.getText().toString();
		// Blank input is rejected with a toast before any dialog or request, so an empty signature
		// is never sent.
		if(StringUtils.isBlank(signature)){
			com.vellanex.shixin.utils.ToastUtils.showShort(UpdateSignatureActivity.this, "请输入个性签名！");
		}else{
			// Shown before the request body is built; onFinished is the only place that closes it.
			progressDialog.show();
			
			Entity entity=new Entity();
			entity.putValue("member_id", getMemberId());
			entity.putValue("signature", signature);
			HttpUtils.post(BaseUrl.Personal.updateSignature, entity, getToken(), new CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					SingleResult r=JSON.parseObject(result, SingleResult.class);
					// Only on a success code does the cached member get the new signature;
					// otherwise the server's message is shown.
					if(r.getCode() == Constants.Code.SUCCESS){
						Map<String, Object> member=getMember();
						member.put("signature", signature);
						preferenceUtils.set("member", member);
					}else{
						com.vellanex.shixin.utils.ToastUtils.showShort(UpdateSignatureActivity.this, r.getMessage());
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// Network failures show the generic net_error string and leave the cache
					// untouched.
					com.vellanex.shixin.utils.ToastUtils.showShort(UpdateSignatureActivity.this, getResources().getString(R.string.net_error));
				}

				@Override
				public void onCancelled(CancelledException cex) {
					
				}

				@Override
				public void onFinished() {
					// Closes the dialog after any outcome, including cancellation.
					progressDialog.dismiss();
				}
			});
		}
	}

}
