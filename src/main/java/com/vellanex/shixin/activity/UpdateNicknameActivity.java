/*
 * Edits the signed-in member's nickname. The current value arrives as the "nickname" intent extra
 * and fills the edit field, and the title-bar save action posts the edited text with the member id
 * and token to the nickname endpoint. On a success code the new value is written into the member
 * map and stored back under the "member" preference key. A progress dialog covers the request and
 * is closed in onFinished.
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

@ContentView(R.layout.activity_update_nickname)
public class UpdateNicknameActivity extends BaseActivity {
	
	@ViewInject(R.id.edit_nickname)
	private EditText editNickname;

	@Override
	protected void init() {
		setTitle(R.string.nickname);
		// A missing "nickname" extra yields null, which is passed straight to setText.
		String nickname=getIntent().getStringExtra("nickname");
		editNickname.setText(nickname);
		onRightClick(R.string.save, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateNickname();
			}
		});
	}
	
	private void updateNickname(){
		// Declared final so the anonymous callback can still read it when the response arrives,
		// after this method has returned.
		final String nickname=editNickname.getText().toString();
		// Blank or whitespace-only input stops here with a toast, so no request is sent and the
		// progress dialog never opens.
		if(StringUtils.isBlank(nickname)){
			com.vellanex.shixin.utils.ToastUtils.showShort(UpdateNicknameActivity.this, "请输入昵称！");
		}else{
			Entity entity=new Entity();
			entity.putValue("member_id", getMemberId());
			entity.putValue("nickname", nickname);
			// Opened just before the post; the matching dismiss is in onFinished.
			progressDialog.show();
			HttpUtils.post(BaseUrl.Personal.updateNickname, entity, getToken(), new CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					SingleResult r=JSON.parseObject(result, SingleResult.class);
					// Only a success code touches the cached member; any other code shows the
					// server's own message and leaves the cache unchanged.
					if(r.getCode() == Constants.Code.SUCCESS){
						Map<String, Object> member=getMember();
						member.put("nickname", nickname);
						preferenceUtils.set("member", member);
					}else{
						com.vellanex.shixin.utils.ToastUtils.showShort(UpdateNicknameActivity.this, r.getMessage());
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// A network failure shows the generic net_error text and also leaves the cache
					// as it was.
					com.vellanex.shixin.utils.ToastUtils.showShort(UpdateNicknameActivity.this, getResources().getString(R.string.net_error));
				}

				@Override
				public void onCancelled(CancelledException cex) {
					
				}

				@Override
				public void onFinished() {
					// xUtils calls onFinished after success, error or cancel, so the dialog closes
					// in every outcome.
					progressDialog.dismiss();
				}
			});
		}
	}

}
