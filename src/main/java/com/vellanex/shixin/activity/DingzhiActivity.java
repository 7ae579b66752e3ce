/*
 * Lets the member build a custom order of one of two kinds, an appointment priced per travel day
 * or a video priced per length step, and submits it to the server. type selects the kind; select()
 * sets the unit price, hint, description and visible button group and resets the choice to that
 * group's first button, while each button click sets selectBtn and num and recomputes price as num
 * times singlePrice. selectTime() and clearSelect() together leave only selectBtn highlighted
 * among the twelve duration buttons. personalDingzhi() posts price, the chosen button's label, the
 * typed content and type, and on success subtracts price from the cached member balance before
 * closing the page.
 */
package com.vellanex.shixin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vellanex.shixin.R;
import com.vellanex.shixin.application.MyApplication;
import com.vellanex.shixin.entity.Entity;
import com.vellanex.shixin.entity.SingleResult;
import com.vellanex.shixin.http.BaseUrl;
import com.vellanex.shixin.http.HttpUtils;
import com.vellanex.shixin.utils.Constants;
import com.vellanex.shixin.utils.StringUtils;
import com.vellanex.shixin.utils.ToastUtils;
import com.vellanex.shixin.view.AlertDialog;

import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_dingzhi)
public class DingzhiActivity extends BaseActivity {
	@ViewInject(R.id.txt_appointment)
	private TextView txtAppointment;
	@ViewInject(R.id.txt_icon_apointment)
	private TextView txtIconAppointment;
	@ViewInject(R.id.txt_video)
	private TextView txtVideo;
	@ViewInject(R.id.txt_icon_video)
	private TextView txtIconVideo;
	
	@ViewInject(R.id.txt_desc)
	private TextView txtDesc;
	@ViewInject(R.id.txt_num)
	private TextView txtNum;
	@ViewInject(R.id.txt_price)
	private TextView txtPrice;
	@ViewInject(R.id.edit_content)
	private EditText editContent;
	@ViewInject(R.id.layout_chuxing)
	private LinearLayout layoutChuxing;
	@ViewInject(R.id.layout_shichang)
	private LinearLayout layoutShichang;
	@ViewInject(R.id.btn_1_day)
	private Button btn1day;
	@ViewInject(R.id.btn_2_day)
	private Button btn2day;
	@ViewInject(R.id.btn_3_day)
	private Button btn3day;
	@ViewInject(R.id.btn_4_day)
	private Button btn4day;
	@ViewInject(R.id.btn_5_day)
	private Button btn5day;
	@ViewInject(R.id.btn_6_day)
	private Button btn6day;
	@ViewInject(R.id.btn_60_s)
	private Button btn60s;
	@ViewInject(R.id.btn_120_s)
	private Button btn120s;
	@ViewInject(R.id.btn_180_s)
	private Button btn180s;
	@ViewInject(R.id.btn_240_s)
	private Button btn240s;
	@ViewInject(R.id.btn_300_s)
	private Button btn300s;
	@ViewInject(R.id.btn_360_s)
	private Button btn360s;
	
	/**
	 * Price per unit for the current type, set by select(): 4888 for appointments and 2888 for
	 * videos.
	 */
	private int singlePrice = 0;
	private int type = 1;   //1:出行天数 2：视频时常
	
	/**
	 * Button whose label is shown in txtNum and sent as description; from init() on it is always
	 * one of the twelve duration buttons.
	 */
	private Button selectBtn;
	/**
	 * Multiplier from 1 to 6 given by the selected button's position within its group.
	 */
	private int num;
	/**
	 * Total sent with the order and later subtracted from the cached balance; every selection path
	 * recomputes it as num * singlePrice before anything reads it.
	 */
	private int price;

	@Override
	protected void init() {
		setTitle("私人定制");
		
		initIconFont();
		
		// These values are overwritten by select() for the default type 1, which sets the same
		// ones and also computes price and fills the text views.
		selectBtn = btn1day;
		singlePrice = 4888;
		num = 1;
		
		select();
	}
	
	/**
	 * One handler serves both kind layouts, the submit button and all twelve duration buttons,
	 * dispatching on the clicked view's id.
	 */
	@Event({R.id.layout_appointment, R.id.layout_video,R.id.btn_submit, R.id.btn_1_day, 
		R.id.btn_2_day, R.id.btn_3_day, R.id.btn_4_day, R.id.btn_5_day, R.id.btn_6_day,
		R.id.btn_60_s, R.id.btn_120_s, R.id.btn_180_s, R.id.btn_240_s, R.id.btn_300_s, 
		R.id.btn_360_s})
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_appointment: //个人约会
			type = 1;
			select();
			break;
		case R.id.layout_video:  //代拍视频
			type = 2;
			select();
			break;
		// Each day button sets num to its position; with the appointment unit price, 3 days gives
		// 3 * 4888 = 14664 as the total.
		case R.id.btn_1_day:
			selectBtn = btn1day;
			num = 1;
			txtNum.setText("出行天数：" + selectBtn.getText().toString());  //修改文本提示框的提示文本
			price = num * singlePrice;  //计算价格
			txtPrice.setText("共计：￥" + price);  //修改文本提示框的提示文本
			selectTime();  //修改选中按钮的样式
			break;
		case R.id.btn_2_day:
			selectBtn = btn2day;
			num = 2;
			txtNum.setText("出行天数：" + selectBtn.getText().toString());
			price = num * singlePrice;
			txtPrice.setText("共计：￥" + price);
			selectTime();
			break;
		case R.id.btn_3_day:
			selectBtn = btn3day;
			num = 3;
			txtNum.setText("出行天数：" + selectBtn.getText().toString());
			price = num * singlePrice;
			txtPrice.setText("共计：￥" + price);
			selectTime();
			break;
		case R.id.btn_4_day:
			selectBtn = btn4day;
			num = 4;
			txtNum.setText("出行天数：" + selectBtn.getText().toString());
			price = num * singlePrice;
			txtPrice.setText("共计：￥" + price);
			selectTime();
			break;
		case R.id.btn_5_day:
			selectBtn = btn5day;
			num = 5;
			txtNum.setText("出行天数：" + selectBtn.getText().toString());
			price = num * singlePrice;
			txtPrice.setText("共计：￥" + price);
			selectTime();
			break;
		case R.id.btn_6_day:
			selectBtn = btn6day;
			num = 6;
			txtNum.setText("出行天数：" + selectBtn.getText().toString());
			price = num * singlePrice;
			txtPrice.setText("共计：￥" + price);
			selectTime();
			break;
		// Video buttons count 60-second steps: 180 s is num 3, so the total is 3 * 2888 = 8664.
		case R.id.btn_60_s:
			selectBtn = btn60s;
			num = 1;
			price = num * singlePrice;
			txtPrice.setText("共计：￥" + price);
			txtNum.setText("数量：" + selectBtn.getText().toString());
			selectTime();
			break;
		case R.id.btn_120_s:
			selectBtn = btn120s;
			num = 2;
			price = num * singlePrice;
			txtPrice.setText("共计：￥" + price);
			txtNum.setText("数量：" + selectBtn.getText().toString());
			selectTime();
			break;
		case R.id.btn_180_s:
			selectBtn = btn180s;
			num = 3;
			price = num * singlePrice;
			txtPrice.setText("共计：￥" + price);
			txtNum.setText("数量：" + selectBtn.getText().toString());
			selectTime();
			break;
		case R.id.btn_240_s:
			selectBtn = btn240s;
			num = 4;
			price = num * singlePrice;
			txtPrice.setText("共计：￥" + price);
			txtNum.setText("数量：" + selectBtn.getText().toString());
			selectTime();
			break;
		case R.id.btn_300_s:
			selectBtn = btn300s;
			num = 5;
			price = num * singlePrice;
			txtPrice.setText("共计：￥" + price);
			txtNum.setText("数量：" + selectBtn.getText().toString());
			selectTime();
			break;
		case R.id.btn_360_s:
			selectBtn = btn360s;
			num = 6;
			price = num * singlePrice;
			txtPrice.setText("共计：￥" + price);
			txtNum.setText("数量：" + selectBtn.getText().toString());
			selectTime();
			break;
		case R.id.btn_submit:
			personalDingzhi();
			break;
		default:
			break;
		}
	}
	
	private void initIconFont() {
		txtIconAppointment.setTypeface(MyApplication.iconfont);
		txtIconVideo.setTypeface(MyApplication.iconfont);
	}
	
	/**
	 * Switching kind always resets the choice to the first button of the newly shown group, so a
	 * duration chosen under the other kind is never priced with the wrong unit price.
	 */
	private void select() {
		if (type == 1) { //个人约会
			singlePrice = 4888;
			txtIconAppointment.setTextColor(getResources().getColor(R.color.blue_icon));
			txtAppointment.setTextColor(getResources().getColor(R.color.blue_icon));
			txtVideo.setTextColor(getResources().getColor(R.color.gray_text));
			txtIconVideo.setTextColor(getResources().getColor(R.color.gray_text));
			
			editContent.setHint("约会：其他城市包来回机票、入住五星级以上酒店，请在此处写下您的约会城市。并支付约会担保金。");
			layoutChuxing.setVisibility(View.VISIBLE);  //出行
			layoutShichang.setVisibility(View.GONE);   //视频时长
			
			txtDesc.setText("备注：如约会未成功，系统将自动在3个工作日返还预约约会定金。");  //设置描述信息
			selectBtn = btn1day;    //选中按钮变为第一个按钮 
			num = 1;  //出行天数
			txtNum.setText("出行天数：" + selectBtn.getText().toString());
			price = num * singlePrice;  //计算价格
			txtPrice.setText("共计：￥" + price);
			selectTime();  //选中按钮变换样式 ，其余按钮恢复原样
		} else if (type == 2) {  //代拍视频
			// Appointment and video colours are swapped here, so the selected kind shows in blue
			// and the other in gray.
			singlePrice = 2888;
			txtIconAppointment.setTextColor(getResources().getColor(R.color.gray_text));
			txtAppointment.setTextColor(getResources().getColor(R.color.gray_text));
			txtVideo.setTextColor(getResources().getColor(R.color.blue_icon));
			txtIconVideo.setTextColor(getResources().getColor(R.color.blue_icon));
			
			editContent.setHint("要求表现形式：如空姐服，摆出的姿势，唱一首什么歌曲");
			layoutShichang.setVisibility(View.VISIBLE);
			layoutChuxing.setVisibility(View.GONE);
			
			//时长  视频
			num = 1;   //时长
			txtDesc.setText("备注：写真视频60s起订，如未预定成功系统将在3个工作日自动返还预付定金");
			selectBtn = btn60s;
			price = num * singlePrice;
			txtPrice.setText("共计：￥" + price);
			txtNum.setText("数量：" + selectBtn.getText().toString());
			selectTime();
		}
	}
	
	/**
	 * 选中按钮变换样式
	 */
	private void selectTime() {
		// Clearing first is what leaves only selectBtn highlighted; without it the previously
		// chosen button would stay filled.
		clearSelect();
		selectBtn.setBackground(getResources().getDrawable(R.drawable.rect_corner_blue1));
		selectBtn.setTextColor(Color.WHITE);
	}
	
	/**
	 * 恢复所有按钮样式
	 */
	private void clearSelect() {
		// Buttons in the hidden group are reset as well, so switching type never leaves one of
		// them highlighted.
		btn1day.setBackground(getResources().getDrawable(R.drawable.rect_corner_transparent_blue));
		btn1day.setTextColor(getResources().getColor(R.color.blue_icon));
		
		btn2day.setBackground(getResources().getDrawable(R.drawable.rect_corner_transparent_blue));
		btn2day.setTextColor(getResources().getColor(R.color.blue_icon));
		
		btn3day.setBackground(getResources().getDrawable(R.drawable.rect_corner_transparent_blue));
		btn3day.setTextColor(getResources().getColor(R.color.blue_icon));
		
		btn4day.setBackground(getResources().getDrawable(R.drawable.rect_corner_transparent_blue));
		btn4day.setTextColor(getResources().getColor(R.color.blue_icon));
		
		btn5day.setBackground(getResources().getDrawable(R.drawable.rect_corner_transparent_blue));
		btn5day.setTextColor(getResources().getColor(R.color.blue_icon));
		
		btn6day.setBackground(getResources().getDrawable(R.drawable.rect_corner_transparent_blue));
		btn6day.setTextColor(getResources().getColor(R.color.blue_icon));
		
		btn60s.setBackground(getResources().getDrawable(R.drawable.rect_corner_transparent_blue));
		btn60s.setTextColor(getResources().getColor(R.color.blue_icon));
		
		btn120s.setBackground(getResources().getDrawable(R.drawable.rect_corner_transparent_blue));
		btn120s.setTextColor(getResources().getColor(R.color.blue_icon));
		
		btn180s.setBackground(getResources().getDrawable(R.drawable.rect_corner_transparent_blue));
		btn180s.setTextColor(getResources().getColor(R.color.blue_icon));
		
		btn240s.setBackground(getResources().getDrawable(R.drawable.rect_corner_transparent_blue));
		btn240s.setTextColor(getResources().getColor(R.color.blue_icon));
		
		btn300s.setBackground(getResources().getDrawable(R.drawable.rect_corner_transparent_blue));
		btn300s.setTextColor(getResources().getColor(R.color.blue_icon));
		
		btn360s.setBackground(getResources().getDrawable(R.drawable.rect_corner_transparent_blue));
		btn360s.setTextColor(getResources().getColor(R.color.blue_icon));
	}
	
	/**
	 * 提交个人定制
	 */
	public void personalDingzhi() {
		// Only blank content blocks submission; price and description always come from the current
		// selection, which init() and select() establish.
		String content = editContent.getText().toString();
		if (StringUtils.isBlank(content)) {
			ToastUtils.showShort(this, "请输入定制内容！");
			return;
		}
		
		Entity entity = new Entity();
		entity.putValue("member_id", getMemberId());
		entity.putValue("price", price);   //价格
		// The chosen button's visible label is sent rather than num, so the server receives the
		// same text the member saw.
		entity.putValue("description", selectBtn.getText().toString());  //天数或时间
		entity.putValue("content", content);   //要求表现形式
		entity.putValue("type", type);
		
		// The dialog is shown only after validation, so the blank-content toast never leaves it
		// open.
		progressDialog.show();
		HttpUtils.post(BaseUrl.Personal.personalDingzhi, entity, getToken(), new org.xutils.common.Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String json) {
				SingleResult result = JSON.parseObject(json, SingleResult.class);
				int code = result.getCode();
				if (code == Constants.Code.SUCCESS) {
					ToastUtils.showShort(DingzhiActivity.this, result.getMessage());
					
					// The locally cached member's balance is reduced by price and stored back; for
					// example a balance of 20000 after a 14664 order becomes 5336.0, which
					// requires balance to be present and numeric.
					Map<String, Object> member = getMember();
					member.put("balance", Double.parseDouble(member.get("balance").toString()) - price);
					preferenceUtils.set("member", member);
					
					finish();
				} else if (code == Constants.Code.NO_BALANCE)  {  //如果余额不足
					new AlertDialog(DingzhiActivity.this).builder()
							.setMsg(result.getMessage())
							.setTitle(getResources().getString(R.string.tips))
							.setPositiveButton("去充值", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(DingzhiActivity.this, RechargeActivity.class);
									startActivity(intent, false);
								}
							})
							.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}).show();
				} else {
					ToastUtils.showShort(DingzhiActivity.this, result.getMessage());
					finish();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A network error only shows a toast and keeps the page open with its inputs
				// intact.
				ToastUtils.showShort(DingzhiActivity.this, getResources().getString(R.string.net_error));
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				// Runs after success or error, so the dialog opened before the request is
				// dismissed in every outcome.
				progressDialog.dismiss();
			}
		});
	}
}
