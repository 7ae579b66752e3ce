/*
 * Settings list adapter with two row layouts. An item with a non-null "avatar" gets the avatar
 * layout and view type 0; any other item gets the plain layout and type 1. convert then branches
 * on the layout the holder was built with, so both callbacks must test the same key.
 */
package com.vellanex.shixin.adapter;

import android.content.Context;

import com.vellanex.shixin.R;
import com.vellanex.shixin.entity.Entity;
import com.vellanex.shixin.utils.StringUtils;

import java.util.ArrayList;
import java.util.Map;

public class PersonalSettingAdapter extends MultiItemCommonAdapter<Entity> {
	public PersonalSettingAdapter(Context context, ArrayList<Entity> datas) {
		super(context, datas, new MultiItemTypeSupport<Entity>() {

			@Override
			public int getLayoutId(int position, Entity t) {
				if(t.get().get("avatar") != null){
					return R.layout.cell_personal_setting_avatar;
				}
				return R.layout.cell_personal_setting;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public int getItemViewType(int postion, Entity t) {
				if(t.get().get("avatar") != null){
					return 0;
				}
				return 1;
			}
		});
	}

	@Override
	public void convert(ViewHolder holder, Entity entity) {
		Map<String, Object> params = entity.get();
		// "key" must hold a number, which is parsed to an int and passed to the int form of
		// setText.
		int key = Integer.parseInt(params.get("key").toString());
		holder.setText(R.id.txt_key, key);
		holder.setIconFont(R.id.txt_arrow_r, R.string.icon_arrow_r);
		switch (holder.getLayoutId()) {
			case R.layout.cell_personal_setting:
				String value = (String) params.get("value");
				// Values that pass isNotBlank and exceed ten characters are cut. For example, a
				// 14-character value shows its first 10 characters followed by "...".
				if (StringUtils.isNotBlank(value) && value.length() > 10) {
					value = value.substring(0, 10) + "...";
				}
				holder.setText(R.id.txt_value, value);
				break;
			case R.layout.cell_personal_setting_avatar:
				String avatar = (String) params.get("avatar");
				holder.setRemoteImage(R.id.image_view_avatar, avatar);
				break;
		}

	}

}
