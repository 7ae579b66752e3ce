/*
 * Shows four ranking lists as fragments in a ViewPager and keeps a row of four radio buttons in
 * step with it. A swipe fires onPageSelected, which unchecks every button and checks the one for
 * the new page. Checking a button maps it to a page number through type and moves the pager there.
 */
package com.vellanex.shixin.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.vellanex.shixin.R;
import com.vellanex.shixin.adapter.PagerAdapter;
import com.vellanex.shixin.fragment.CaizhuFragment;
import com.vellanex.shixin.fragment.RenqiFragment;
import com.vellanex.shixin.fragment.TuhaoFragment;
import com.vellanex.shixin.fragment.ZuixinFragment;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_rank)
public class RankActivity extends BaseActivity {

	/**
	 * The radio listener sets this to 1 through 4 and then decrements it, so after a tap it holds
	 * the 0-based page index.
	 */
	private int type = 1;
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	@ViewInject(R.id.radio_group)
	private RadioGroup radioGroup;
	@ViewInject(R.id.radio_renqi)
	private RadioButton radioRenqi;
	@ViewInject(R.id.radio_zuixin)
	private RadioButton radioZuixin;
	@ViewInject(R.id.radio_tuhao)
	private RadioButton radioTuhao;
	@ViewInject(R.id.radio_caizhu)
	private RadioButton radioCaizhu;
	@ViewInject(R.id.view_pager)
	private ViewPager viewPager;

	@Override
	protected void init() {
		setTitle(R.string.rank_list);
		// 页卡视图
		fragmentList.add(new RenqiFragment());
		fragmentList.add(new ZuixinFragment());
		fragmentList.add(new TuhaoFragment());
		fragmentList.add(new CaizhuFragment());
		// A limit of size minus one, here 3, keeps pages up to three away alive, which covers all
		// four fragments.
		viewPager.setOffscreenPageLimit(fragmentList.size() - 1);
		viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), fragmentList));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Unchecking every button first leaves only the new page's button checked.
				clearPageSelect();
				switch (position) {
				case 0:
					radioRenqi.setChecked(true);
					break;
				case 1:
					radioZuixin.setChecked(true);
					break;
				case 2:
					radioTuhao.setChecked(true);
					break;
				case 3:
					radioCaizhu.setChecked(true);
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// 切换卡页视图
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_renqi:
					type = 1;
					break;
				case R.id.radio_zuixin:
					type = 2;
					break;
				case R.id.radio_tuhao:
					type = 3;
					break;
				case R.id.radio_caizhu:
					type = 4;
					break;
				}
				// The pre-decrement turns the 1-based number into the page index and stores it:
				// radio_tuhao sets 3, page 2 is shown, and type stays 2.
				viewPager.setCurrentItem(--type);
			}
		});
	}

	private void clearPageSelect() {
		radioCaizhu.setChecked(false);
		radioTuhao.setChecked(false);
		radioZuixin.setChecked(false);
		radioRenqi.setChecked(false);
	}
}
