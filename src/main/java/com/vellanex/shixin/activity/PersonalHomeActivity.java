/*
 * Shows a member's profile header and a paged grid of that member's videos, either for the
 * logged-in member or for another member passed as "target_id". init inflates the header from its
 * own layout and wires its navigation clicks. It shows the record entry only when viewing one's
 * own profile, and the follow and customise buttons otherwise, then loads the profile and the
 * first video page. Video pages are appended to a list that backs the grid adapter: a pull-down
 * clears the list and restarts at page 1, and a pull-up asks for the next page. A follow request
 * reloads the profile afterwards, and a finished recording is handed to a background upload
 * service before the screen closes.
 */
package com.vellanex.shixin.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.handmark.pulltorefresh.library.HeaderGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.vellanex.shixin.R;
import com.vellanex.shixin.adapter.CommonAdapter;
import com.vellanex.shixin.adapter.ViewHolder;
import com.vellanex.shixin.application.MyApplication;
import com.vellanex.shixin.entity.Entity;
import com.vellanex.shixin.entity.MultiResult;
import com.vellanex.shixin.entity.RecordResult;
import com.vellanex.shixin.entity.SingleResult;
import com.vellanex.shixin.http.BaseUrl;
import com.vellanex.shixin.http.HttpUtils;
import com.vellanex.shixin.service.VideoAuthService;
import com.vellanex.shixin.utils.Constants;
import com.vellanex.shixin.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 个人影集
 */
@ContentView(R.layout.activity_personal_home)
public class PersonalHomeActivity extends BaseActivity {

    @ViewInject(R.id.layout_content)
    private LinearLayout layoutContent;

    @ViewInject(R.id.grid_view)
    private PullToRefreshGridView gridView;

    /**
     * Renders each entry of list as a video cell; it reads list directly, so list changes only
     * appear after notifyDataSetChanged.
     */
    private CommonAdapter<Map<String, Object>> adapter;

    @ViewInject(R.id.txt_tip)
    private TextView txtTip;

    /**
     * Profile block that is added to the grid as a header, so it scrolls with the videos and takes
     * up the grid's first row of positions.
     */
    private View headerView;

    private ImageView imageView;

    private LinearLayout layoutVideoAuth;

    private Button btnDingzhi, btnFollow;

    private TextView txtIconVideoAuth;

    private TextView txtNickname, txtSex;

    private TextView txtVideoCount, txtFansCount, txtFollowCount, txtSignature;

    private LinearLayout layoutVideo, layoutFans, layoutFollow;

    /**
     * memberId is the logged-in member and is sent with every request; targetId is the member
     * whose page is shown.
     */
    private Long memberId, targetId;

    /**
     * This list is shared by the adapter, the paging callbacks and the item click handler, which
     * indexes into it.
     */
    private ArrayList<Map<String, Object>> list = new ArrayList<>();

    //页码
    private int pageNumber = 1;

    //每页条数
    private int pageSize = 10;

    @Override
    protected void init() {
        memberId = getMemberId();
        // With no "target_id" extra the target falls back to the logged-in member, so the page
        // shows the viewer's own profile.
        targetId = getIntent().getLongExtra("target_id", memberId);

        // Inflated without a parent because it is attached later as the grid header.
        headerView = getLayoutInflater().inflate(R.layout.layout_personal_home, null);
        imageView = (ImageView) headerView.findViewById(R.id.image_view_avatar);
        layoutVideoAuth = (LinearLayout) headerView.findViewById(R.id.layout_video_auth);
        txtIconVideoAuth = (TextView) headerView.findViewById(R.id.txt_icon_video_auth);
        txtNickname = (TextView) headerView.findViewById(R.id.txt_nickname);
        txtSex = (TextView) headerView.findViewById(R.id.txt_sex);

        txtVideoCount = (TextView) headerView.findViewById(R.id.txt_video_count);
        txtFansCount = (TextView) headerView.findViewById(R.id.txt_fans_count);
        txtFollowCount = (TextView) headerView.findViewById(R.id.txt_follow_count);
        btnDingzhi = (Button) headerView.findViewById(R.id.btn_dingzhi);
        btnFollow = (Button) headerView.findViewById(R.id.btn_follow);
        txtSignature = (TextView) headerView.findViewById(R.id.txt_signature);

        layoutVideo = (LinearLayout) headerView.findViewById(R.id.layout_video);
        layoutFans = (LinearLayout) headerView.findViewById(R.id.layout_fans);
        layoutFollow = (LinearLayout) headerView.findViewById(R.id.layout_follow);

        btnDingzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //定制
                Intent intent = new Intent(PersonalHomeActivity.this, DingzhiActivity.class);
                startActivity(intent, false);
            }
        });

        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关注他
                collectMember();
            }
        });

        layoutVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //视频
                Intent intent = new Intent(PersonalHomeActivity.this, PersonalVideoActivity.class);
                // Passes targetId so that the video screen lists the shown member's videos rather
                // than the viewer's.
                intent.putExtra("target_id", targetId);
                startActivity(intent, false);
            }
        });

        layoutFans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //粉丝
                Intent intent = new Intent(PersonalHomeActivity.this, CollectMemberActivity.class);
                intent.putExtra("type", 2); //关注我的
                intent.putExtra("target_id", targetId);
                startActivity(intent, false);
            }
        });

        layoutFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关注
                Intent intent = new Intent(PersonalHomeActivity.this, CollectMemberActivity.class);
                intent.putExtra("type", 1); //我收藏的
                intent.putExtra("target_id", targetId);
                startActivity(intent, false);
            }
        });

        setTitle(R.string.personal_home);
        initIconFont();

        // Compares primitive values because == on two Long objects compares identity, which fails
        // for equal ids outside the small boxed-value cache.
        if (memberId.longValue() == targetId.longValue()) {
            layoutVideoAuth.setVisibility(View.VISIBLE);
            btnFollow.setVisibility(View.GONE);
            btnDingzhi.setVisibility(View.GONE);
            layoutVideoAuth.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startRecordActivity();
                }
            });
        } else {
            layoutVideoAuth.setVisibility(View.GONE);
            btnFollow.setVisibility(View.VISIBLE);
            btnDingzhi.setVisibility(View.VISIBLE);
        }

        adapter = new CommonAdapter<Map<String, Object>>(this, list, R.layout.cell_personal_video) {
            @Override
            public void convert(ViewHolder helper, Map<String, Object> item) {
                helper.setRemoteImage(R.id.image_view, (String) item.get("pic_url"));

                helper.setIconFont(R.id.txt_icon_red_paper, R.string.icon_red_paper);

                // A video_type of 1 hides the red-paper icon and any other value shows it. Both
                // branches set the visibility, so a reused cell view does not keep the state of an
                // earlier item.
                int videoType = Integer.parseInt(item.get("video_type").toString());
                TextView txtIconRedPaper = (TextView) helper.getView(R.id.txt_icon_red_paper);
                if (videoType == 1) {
                    txtIconRedPaper.setVisibility(View.GONE);
                } else {
                    txtIconRedPaper.setVisibility(View.VISIBLE);
                }
            }
        };

        // The header fills the first row of grid positions, which is why clicked positions are
        // shifted by the column count below.
        gridView.getRefreshableView().addHeaderView(headerView);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // With 3 columns the header occupies positions 0–2, so tapping position 4
                    // opens list index 1. A tap on the header gives a negative index, and the
                    // exception this throws is caught below, so the tap does nothing.
                    Long videoId = Long.parseLong(list.get(position - gridView.getRefreshableView().getNumColumns()).get("video_id").toString());
                    Intent intent = new Intent(PersonalHomeActivity.this, VideoDetailActivity.class);
                    intent.putExtra("video_id", videoId);
                    startActivity(intent, false);
                } catch (Exception e) {
                }
            }
        });

        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderGridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                // Clearing the list and notifying the adapter first makes the old cells disappear
                // at once. Resetting the page number makes the next request start again at page 1.
                list.clear();
                adapter.notifyDataSetChanged();
                pageNumber = 1;

                getPersonalVideoList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                // Uses the current pageNumber, which was already advanced after the last
                // successful page, so this asks for the following page.
                getPersonalVideoList();
            }
        });

        // The profile and the first video page are requested independently; only the profile
        // request shows the progress dialog.
        getPersonalHome();
        getPersonalVideoList();

    }

    /**
     * @title: 获取个人影集
     */
    private void getPersonalHome() {
        progressDialog.show();

        Entity entity = new Entity();
        entity.putValue("member_id", memberId);
        entity.putValue("target_id", targetId);

        HttpUtils.get(BaseUrl.Personal.getPersonalHome, entity, getToken(),
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        SingleResult result = JSON.parseObject(s, SingleResult.class);

                        if (result.getCode() == Constants.Code.SUCCESS) {
                            Map<String, Object> map = result.getResult();
                            // Loads the avatar asynchronously into the header with the app's
                            // circular image options.
                            x.image().bind(imageView, (String) map.get("avatar"), MyApplication.circleImageOptions);

                            int sex = Integer.parseInt(map.get("sex").toString());
                            // A sex of 1 shows the blue male glyph; any other value shows the red
                            // female glyph.
                            if (sex == 1) {
                                txtSex.setText(R.string.icon_male);
                                txtSex.setTextColor(getResources().getColor(R.color.blue_icon));
                            } else {
                                txtSex.setText(R.string.icon_female);
                                txtSex.setTextColor(getResources().getColor(R.color.red_icon));
                            }

                            txtNickname.setText((String) map.get("nickname"));
                            txtVideoCount.setText(map.get("video_count").toString());
                            txtFansCount.setText(map.get("collect_me_count").toString());
                            txtFollowCount.setText(map.get("my_collect_count").toString());

                            int isFollow = Integer.parseInt(map.get("is_follow").toString());

                            txtSignature.setText((String) map.get("signature"));

                            // Any positive is_follow means the viewer already follows this member,
                            // so the button offers to cancel the follow.
                            if (isFollow > 0) {
                                btnFollow.setText(R.string.cancel_follow);
                            } else {
                                btnFollow.setText(R.string.follow_TA);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        ToastUtils.showShort(PersonalHomeActivity.this, getResources().getString(R.string.net_error));
                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {
                        progressDialog.dismiss();
                    }
                });

    }

    /**
     * @title: 获取个人官视频列表
     */
    private void getPersonalVideoList() {
        Entity entity = new Entity();
        entity.putValue("member_id", memberId);
        entity.putValue("target_id", targetId);
        entity.putValue("page_number", pageNumber);
        entity.putValue("page_size", pageSize);

        HttpUtils.get(BaseUrl.Personal.getPersonalVideoList, entity, getToken(),
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        MultiResult result = JSON.parseObject(s, MultiResult.class);

                        if (result.getCode() == Constants.Code.SUCCESS) {
                            // Pages are appended, and pageNumber advances only here. A failed or
                            // non-success response leaves the number unchanged, so the next
                            // pull-up retries the same page.
                            list.addAll(result.getResult());
                            adapter.notifyDataSetChanged();
                            pageNumber++;
                            // The content background turns white once at least one page has loaded
                            // successfully.
                            layoutContent.setBackgroundColor(0xffffffff);

                        } else {
                            // The empty tip appears only when the first page returns a non-success
                            // code; failures on later pages show nothing.
                            if (pageNumber == 1) {
                                txtTip.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                    }

                    @Override
                    public void onFinished() {
                        // Ending the refresh here stops the pull indicator whatever the outcome,
                        // including after the initial load started from init.
                        gridView.onRefreshComplete();
                    }
                });

    }

    /**
     * @title: 收藏用户
     */
    private void collectMember() {
        // The same request is posted whatever the current follow state. The button text comes only
        // from the is_follow value returned by the profile reload after success.
        progressDialog.show();

        Entity entity = new Entity();
        entity.putValue("member_id", memberId);
        entity.putValue("target_id", targetId);

        HttpUtils.post(BaseUrl.Personal.collectMember, entity, getToken(),
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        SingleResult result = JSON.parseObject(s, SingleResult.class);

                        if (result.getCode() == Constants.Code.SUCCESS) {
                            // Reloads the profile so that the follow button text and the counts
                            // match the server's state.
                            getPersonalHome();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        ToastUtils.showShort(PersonalHomeActivity.this, getResources().getString(R.string.net_error));
                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {
                        progressDialog.dismiss();
                    }
                });

    }

    /**
     * @title: 录视频
     */
    private void startRecordActivity() {
        QupaiService qupaiService = AlibabaSDK.getService(QupaiService.class);

        // The recorder reports back through onActivityResult using this request code.
        qupaiService.showRecordPage(this, Constants.ResultCode.QUPAI_RECORD_REQUEST, true, new FailureCallback() {
            @Override
            public void onFailure(int i, String s) {

            }
        });

    }

    /**
     * @param requestCode
     * @param resultCode
     * @param data
     * @title: 回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK, RecordResult reads the recorded video path and thumbnail paths from the
        // returned intent.
        if (resultCode == Activity.RESULT_OK) {
            RecordResult result = new RecordResult(data);

            String videoPath = result.getPath();
            String[] thum = result.getThumbnail();

            Intent intent = new Intent(this, VideoAuthService.class);
            intent.putExtra("member_id", getMemberId());
            intent.putExtra("video_path", videoPath);
            intent.putExtra("thum_pic", thum);
            intent.putExtra("token", getToken());
            // The upload runs in a service with the member id and token passed as extras, so it
            // continues after this activity finishes below.
            startService(intent);

            ToastUtils.showShort(this, "视频已进入后台上传，请稍后...");
            // Closes the profile screen right after handing off the upload, so this activity shows
            // no further progress.
            finish();
        }

    }

    /**
     * @title: 初始化字体图标
     */
    private void initIconFont() {
        // Both views show icon-font glyphs; txtSex receives its male or female glyph text later,
        // when the profile loads.
        txtIconVideoAuth.setTypeface(MyApplication.iconfont);
        txtSex.setTypeface(MyApplication.iconfont);
    }

}
