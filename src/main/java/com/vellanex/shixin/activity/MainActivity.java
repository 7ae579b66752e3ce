/*
 * Hosts the home screen: a two-page ViewPager of FollowFragment and FindFragment with highlighted
 * tab labels, and a left drawer holding MainLeftFragment that scales in alongside the content. A
 * record button opens the Qupai recording page and hands the result to UploadVideoActivity. On
 * init the activity starts continuous AMap location updates, which write "province city" to
 * preferenceUtils. It also fires three independent GET requests: a version check, a dictionary
 * value for txtHorse, and the member profile. The profile request reads the member_id and token
 * saved by LoginActivity, repeats on every onResume, and feeds both the cached "member" preference
 * and the drawer fragment. Network failures in these requests give no feedback.
 */
package com.vellanex.shixin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.vellanex.shixin.R;
import com.vellanex.shixin.adapter.PagerAdapter;
import com.vellanex.shixin.application.MyApplication;
import com.vellanex.shixin.entity.Entity;
import com.vellanex.shixin.entity.RecordResult;
import com.vellanex.shixin.entity.SingleResult;
import com.vellanex.shixin.fragment.FindFragment;
import com.vellanex.shixin.fragment.FollowFragment;
import com.vellanex.shixin.fragment.MainLeftFragment;
import com.vellanex.shixin.http.BaseUrl;
import com.vellanex.shixin.http.HttpUtils;
import com.vellanex.shixin.utils.Constants;
import com.vellanex.shixin.utils.ToastUtils;
import com.vellanex.shixin.version.OnCheckVersionListener;
import com.vellanex.shixin.version.Version;
import com.vellanex.shixin.version.ViewUtils;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements AMapLocationListener {

    @ViewInject(R.id.txt_follow)
    private TextView txtFollow;
    @ViewInject(R.id.txt_find)
    private TextView txtFind;
    @ViewInject(R.id.txt_member)
    private TextView txtMember;
    @ViewInject(R.id.txt_play)
    private TextView txtPlay;
    @ViewInject(R.id.txt_horse)
    private TextView txtHorse;

    @ViewInject(R.id.view_follow)
    private View viewFollow;
    @ViewInject(R.id.view_find)
    private View viewFind;

    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    /**
     * List order is the pager index: 0 is FollowFragment and 1 is FindFragment, matching the cases
     * in onPageSelected.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<>();

    @ViewInject(R.id.drawer_layout)
    public DrawerLayout drawerLayout;
    /**
     * Looked up from the layout in init; getMemberById's callback pushes profile data into it.
     */
    private MainLeftFragment fragment;
    /**
     * Created in init and released in onDestroy; it delivers fixes to onLocationChanged.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    private String videoUrl;
    private String videoPath;

    @Override
    protected void init() {

        mLocationClient = new AMapLocationClient(this);
        mLocationClient.setLocationListener(this);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
        // Address lookup is needed because onLocationChanged stores province and city names.
        mLocationOption.setNeedAddress(true);
        // Continuous mode with a 5000 ms interval means a new fix, and a preference write, can
        // arrive about every five seconds while the client runs.
        mLocationOption.setOnceLocation(false);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(5000);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();

        checkVersion();
        this.initIconFont();

        getDictionaryValue();

        // Called before fragment is looked up below, but xUtils runs the callback later on the UI
        // thread after init returns, so fragment is set by then.
        this.getMemberById();

        fragment = (MainLeftFragment) getSupportFragmentManager().findFragmentById(
                R.id.fragment_main_left);

        // Only the left drawer can be opened; the right one is locked closed here and locked again
        // each time a drawer closes.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Child 0 of a DrawerLayout is the main content view, which is moved and shrunk
                // while the left drawer slides.
                View mContent = drawerLayout.getChildAt(0);
                // scale runs from 1 when closed to 0 when fully open; e.g. slideOffset 0.5 gives
                // scale 0.5 and rightScale 0.9, so the content shrinks from 1.0 to 0.8 as the
                // drawer opens.
                float scale = 1 - slideOffset;
                float rightScale = 0.8f + scale * 0.2f;

                // Only a drawer view tagged "LEFT" gets these effects; any other drawer slides
                // without them.
                if ("LEFT".equals(drawerView.getTag())) {
                    // The drawer grows from 0.7 to 1.0 while its alpha goes from 0.6 to 1.0; at
                    // slideOffset 0.5 they are 0.85 and 0.8.
                    float leftScale = 1 - 0.3f * scale;

                    ViewHelper.setScaleX(drawerView, leftScale);
                    ViewHelper.setScaleY(drawerView, leftScale);
                    ViewHelper.setAlpha(drawerView, 0.6f + 0.4f * (1 - scale));
                    // The content shifts right by the drawer's measured width times slideOffset,
                    // so when fully open it sits right beside the drawer.
                    ViewHelper.setTranslationX(mContent,
                            drawerView.getMeasuredWidth() * (1 - scale));
                    // The pivot is set at the left edge and vertical centre, so scaling keeps the
                    // content's left side against the drawer instead of shrinking toward the
                    // middle.
                    ViewHelper.setPivotX(mContent, 0);
                    ViewHelper.setPivotY(mContent,
                            mContent.getMeasuredHeight() / 2);
                    mContent.invalidate();
                    ViewHelper.setScaleX(mContent, rightScale);
                    ViewHelper.setScaleY(mContent, rightScale);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                        Gravity.RIGHT);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        fragmentList.add(new FollowFragment());
        fragmentList.add(new FindFragment());
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), fragmentList));
        // Find is the starting page; this call comes before the change listener is attached, so it
        // does not go through onPageSelected.
        viewPager.setCurrentItem(1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Both labels are reset first, so exactly one tab ends up highlighted: white text,
                // size 20, with its indicator shown.
                clearPageSelect();
                switch (position) {
                    case 0:
                        txtFollow.setTextColor(Color.WHITE);
                        txtFollow.setTextSize(20);
                        viewFollow.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        txtFind.setTextColor(Color.WHITE);
                        txtFind.setTextSize(20);
                        viewFind.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //获取字典值 horse 并显示
    private void getDictionaryValue() {
        Entity entity = new Entity();
        entity.putValue("key", "horse");
        String url = BaseUrl.Common.getDictionaryValue;
        // This GET carries no token, unlike getMemberById; on success the result's "value" field
        // becomes txtHorse's text, and on failure the text is left unchanged.
        HttpUtils.get(url, entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                SingleResult result = JSON.parseObject(json, SingleResult.class);
                if (result.getCode() == Constants.Code.SUCCESS) {
                    String value = (String) result.getResult().get("value");
                    txtHorse.setText(value);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Returns both tabs to their unselected look (gray_arrow colour, size 18, hidden indicator);
     * every selection path calls it before highlighting.
     */
    private void clearPageSelect() {
        txtFind.setTextColor(getResources().getColor(R.color.gray_arrow));
        txtFind.setTextSize(18);
        viewFind.setVisibility(View.GONE);

        txtFollow.setTextColor(getResources().getColor(R.color.gray_arrow));
        txtFollow.setTextSize(18);
        viewFollow.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the profile each time the activity resumes, so the drawer and the cached
        // "member" entry are refreshed.
        this.getMemberById();
    }

    private void getMemberById() {
        // member_id and token come from the preferences LoginActivity writes after a successful
        // login.
        Long memberId = preferenceUtils.getLong("member_id");
        Entity entity = new Entity();
        entity.putValue("member_id", memberId);
        String url = BaseUrl.Personal.getMemberById;
        HttpUtils.get(url, entity, preferenceUtils.getString("token"), new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String json) {
                SingleResult result = JSON.parseObject(json, SingleResult.class);
                if (result.getCode() == Constants.Code.SUCCESS) {
                    Map<String, Object> data = result.getResult();
                    // The whole result map is cached under "member" before the drawer fragment is
                    // filled from the same map.
                    preferenceUtils.set("member", data);
                    fragment.initData(data);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Event(value = {R.id.layout_member, R.id.image_view_personal,
            R.id.txt_follow, R.id.txt_find, R.id.layout_play, R.id.txt_radio_station})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_member:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;

            case R.id.image_view_personal:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;

            case R.id.txt_follow:
                clearPageSelect();
                txtFollow.setTextColor(Color.WHITE);
                txtFollow.setTextSize(20);
                // This also triggers onPageSelected when the page actually changes, which
                // reapplies the same highlight.
                viewPager.setCurrentItem(0);
                viewFollow.setVisibility(View.VISIBLE);
                break;

            case R.id.txt_find:
                clearPageSelect();
                txtFind.setTextColor(Color.WHITE);
                txtFind.setTextSize(20);
                viewPager.setCurrentItem(1);
                viewFind.setVisibility(View.VISIBLE);
                break;

            case R.id.txt_radio_station:
                ToastUtils.showShort(this, "开发中，敬请期待...");
                break;

            case R.id.layout_play:
                startRecordActivity();
                break;

            default:
                break;
        }
    }

    private void startRecordActivity() {
        QupaiService qupaiService = AlibabaSDK.getService(QupaiService.class);
        // Opens the recording page with request code QUPAI_RECORD_REQUEST; a finished recording
        // returns through onActivityResult, and failures reported to the callback are ignored.
        qupaiService.showRecordPage(this, Constants.ResultCode.QUPAI_RECORD_REQUEST, true, new FailureCallback() {
            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only resultCode is checked, so every RESULT_OK result reaching this activity is read as
        // a recording: its path, first thumbnail and data URI are passed to UploadVideoActivity.
        if (resultCode == RESULT_OK) {
            RecordResult result = new RecordResult(intent);
            String path = result.getPath();
            String[] thum = result.getThumbnail();
            Intent intent2 = new Intent(this, UploadVideoActivity.class);
            intent2.putExtra("video_path", path);
            intent2.putExtra("thum_pic", thum[0]);
            intent2.setData(intent.getData());
            this.startActivity(intent2, false);
        }
    }


    //检查新版本
    private void checkVersion() {
        // Sends the version name from ViewUtils.getVersion as the "name" parameter.
        String name = ViewUtils.getVersion(this);
        Entity entity = new Entity();
        entity.putValue("name", name);
        String url = BaseUrl.Common.checkVersion;
        HttpUtils.get(url, entity, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String json) {
                SingleResult result = JSON.parseObject(json, SingleResult.class);
                if (result.getCode() == Constants.Code.SUCCESS) {
                    ViewUtils viewUtils = new ViewUtils(MainActivity.this);
                    Map<String, Object> data = result.getResult();
                    // Built from the reply's description, name and url; the listener below returns
                    // this same object whatever versionName viewUtils passes in.
                    final Version v = new Version();
                    v.setDesc((String) data.get("description"));
                    v.setName((String) data.get("name"));
                    v.setUrl((String) data.get("url"));
                    viewUtils.checkVersion(new OnCheckVersionListener() {
                        @Override
                        public Version onCheckVersion(String versionName) {
                            return v;
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    private void initIconFont() {
        txtMember.setTypeface(MyApplication.iconfont);
        txtPlay.setTypeface(MyApplication.iconfont);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Only fixes with error code 0 are saved; e.g. province "P" and city "C" are stored as "P
        // C" under "address", replacing the previous value.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                preferenceUtils.set("address",
                        amapLocation.getProvince() + " " + amapLocation.getCity());
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client after the superclass teardown, so the periodic updates
        // started in init stop with the activity.
        mLocationClient.onDestroy();
    }
}
