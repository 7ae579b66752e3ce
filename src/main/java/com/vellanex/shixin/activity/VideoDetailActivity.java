/*
 * Shows one video's detail page: the player fragment, the poster's header, like, comment and share
 * counts, and a paged pull-to-refresh list of comments. init looks up the header widgets, wires
 * their listeners, reads video_id from the intent and loads the first comment page, while onResume
 * reloads the detail each time the page comes to the front. Paging state (pageNumber and
 * commentList) is shared by getVideoCommentList, the pull listeners and publishComment, which
 * restart at page 1 by clearing the list in place before fetching. Likes, comments and follows
 * post to the server and then update counters, colors and visibility locally instead of reloading
 * the detail.
 */
package com.vellanex.shixin.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellanex.shixin.R;
import com.vellanex.shixin.adapter.CommonAdapter;
import com.vellanex.shixin.adapter.ViewHolder;
import com.vellanex.shixin.application.MyApplication;
import com.vellanex.shixin.entity.Entity;
import com.vellanex.shixin.entity.MultiResult;
import com.vellanex.shixin.entity.SingleResult;
import com.vellanex.shixin.fragment.VideoViewFragment;
import com.vellanex.shixin.http.BaseUrl;
import com.vellanex.shixin.http.HttpUtils;
import com.vellanex.shixin.utils.Constants;
import com.vellanex.shixin.utils.DateUtils;
import com.vellanex.shixin.utils.StringUtils;
import com.vellanex.shixin.utils.ToastUtils;
import com.vellanex.shixin.view.AlertDialog;
import com.vellanex.shixin.view.CommentSendDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_video_detail)
public class VideoDetailActivity extends BaseActivity {
    @ViewInject(R.id.list_view)
    private PullToRefreshListView listView;
    @ViewInject(R.id.txt_more)
    private TextView txtMore;
    @ViewInject(R.id.txt_icon_follow)
    private TextView txtIconFollow;
    @ViewInject(R.id.image_view_avatar)
    private ImageView imageViewAvatar;
    @ViewInject(R.id.txt_nickname)
    private TextView txtNickname;
    @ViewInject(R.id.layout_header_right)
    private LinearLayout layoutHeaderRight;

    /**
     * Header widgets, assigned in init from headerView and null until then.
     */
    private TextView txtTitle;
    private TextView txtIconLoveHeart;
    private TextView txtIconComment;
    private TextView txtIconShare;
    private TextView txtZan;
    private TextView txtComment;
    private TextView txtShare;
    private LinearLayout layoutZan;
    private LinearLayout layoutComment;
    private LinearLayout layoutShare;
    private View headerView;
    private CommonAdapter<Map<String, Object>> adapter;
    private CommentSendDialog commentDialog;
    /**
     * Cached from the latest detail response and used by the share panel; they stay null until a
     * detail response carries a result map.
     */
    private String title;
    private String picUrl;

    /**
     * Id of the shown video, read from the "video_id" intent extra in init; 0 when the extra is
     * absent.
     */
    private Long videoId = 0L;
    /**
     * Next 1-based page to request. It only advances after a successful page load, so a failed
     * request is asked again at the same page on the next pull-up. Example: the first load asks
     * for page 1 and leaves pageNumber at 2, so the next pull-up asks for page 2 with pageSize 10.
     */
    private int pageNumber = 1;
    private int pageSize = 10;
    private ArrayList<Map<String, Object>> commentList = new ArrayList<Map<String, Object>>();
    /**
     * Local copies of the server counts, set by getVideoDetail and then stepped by one on each
     * successful like toggle or new comment, so the labels change without refetching the detail.
     */
    private int zanCount = 0;//赞数量
    private int commentCount = 0;//评论数量
    /**
     * Member id returned with the video detail; the header avatar and the follow request use it as
     * target_id. This differs from getMemberId(), which each request here sends as member_id. It
     * stays 0 until a detail load succeeds.
     */
    private Long memberId = 0L;

    @Override
    protected void init() {
        // Inflated with no parent because it is attached later as a list header, not to the
        // activity layout.
        headerView = getLayoutInflater().inflate(R.layout.layout_video_detail, null);
        txtTitle = (TextView) headerView.findViewById(R.id.txt_title);
        txtIconLoveHeart = (TextView) headerView.findViewById(R.id.txt_icon_love_heart);
        txtIconComment = (TextView) headerView.findViewById(R.id.txt_icon_comment);
        txtIconShare = (TextView) headerView.findViewById(R.id.txt_icon_share);
        txtZan = (TextView) headerView.findViewById(R.id.txt_zan);
        txtComment = (TextView) headerView.findViewById(R.id.txt_comment);
        txtShare = (TextView) headerView.findViewById(R.id.txt_share);
        layoutZan = (LinearLayout) headerView.findViewById(R.id.layout_zan);
        layoutComment = (LinearLayout) headerView.findViewById(R.id.layout_comment);
        layoutShare = (LinearLayout) headerView.findViewById(R.id.layout_share);

        layoutZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zanVideo();
            }
        });

        // commentDialog is only built at the end of init, but clicks arrive after init returns, so
        // it is set by then. The send listener is set again on every open and points at
        // publishComment.
        layoutComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentDialog.show();
                commentDialog.txtSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        publishComment();
                    }
                });
            }
        });

        layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Platforms offered in the share panel; onResult below maps each of them to a
                // share_type code.
                SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
                        {
                                SHARE_MEDIA.WEIXIN,
                                SHARE_MEDIA.WEIXIN_CIRCLE,
                                SHARE_MEDIA.SINA,
                                SHARE_MEDIA.QQ,
                                SHARE_MEDIA.QZONE
                        };
                new ShareAction(VideoDetailActivity.this).setDisplayList(displaylist)
                        .withText("呵呵")
                        .withTitle(title)
                        .withTargetUrl("http://api.example/shixin/rest/share/video?videoId=" + videoId)
                        .withMedia(new UMImage(VideoDetailActivity.this, picUrl))
                        .setListenerList(new UMShareListener() {
                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                // Reports a completed share to the server with the platform as
                                // share_type. The reply and any error are ignored, so the share
                                // label only changes on the next detail load.
                                Entity entity = new Entity();
                                entity.putValue("member_id", getMemberId());
                                entity.putValue("video_id", videoId);
                                // share_type codes: WEIXIN 1, QQ 2, QZONE 3, SINA 4, WEIXIN_CIRCLE
                                // 5; any other platform keeps the default 1.
                                int type = 1;
                                switch (share_media) {
                                    case WEIXIN:
                                        type = 1;
                                        break;
                                    case QQ:
                                        type = 2;
                                        break;
                                    case QZONE:
                                        type = 3;
                                        break;
                                    case SINA:
                                        type = 4;
                                        break;
                                    case WEIXIN_CIRCLE:
                                        type = 5;
                                        break;
                                }
                                entity.putValue("share_type", type);

                                HttpUtils.post(BaseUrl.Video.shareVideo, entity, getToken(), new Callback.CommonCallback<String>() {
                                    @Override
                                    public void onSuccess(String s) {

                                    }

                                    @Override
                                    public void onError(Throwable throwable, boolean b) {

                                    }

                                    @Override
                                    public void onCancelled(Callback.CancelledException e) {

                                    }

                                    @Override
                                    public void onFinished() {

                                    }
                                });
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                Toast.makeText(VideoDetailActivity.this, share_media + " 分享失败啦", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                Toast.makeText(VideoDetailActivity.this, share_media + " 分享取消了", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .open();
            }
        });

        initIconFont();
        // Read before the first getVideoCommentList call below, which sends it as video_id.
        videoId = getIntent().getLongExtra("video_id", 0L);

        // BOTH enables the pull-down handler (restart at page 1) and the pull-up handler (append
        // the next page).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new CommonAdapter<Map<String, Object>>(VideoDetailActivity.this, commentList, R.layout.cell_video_comment_item) {
            @Override
            public void convert(ViewHolder helper, final Map<String, Object> item) {
                // Each item is one map from the comment-list response. "created" must parse as a
                // long of epoch milliseconds, or Long.parseLong throws while the row is drawn.
                helper.setCircleImage(R.id.image_view_avatar, (String) item.get("avatar"))
                        .setText(R.id.txt_nickname, (String) item.get("nickname"))
                        .setText(R.id.txt_content, (String) item.get("content"))
                        .setText(R.id.txt_created, DateUtils.parseDate2String(new Date(Long.parseLong(item.get("created").toString())), "yyyy-MM-dd HH:mm:ss"));
                helper.setOnClickListener(R.id.image_view_avatar, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(VideoDetailActivity.this, PersonalHomeActivity.class);
                        // Opens the commenter's profile from the item's own member_id, not the
                        // poster's memberId field.
                        intent.putExtra("target_id", Long.parseLong(item.get("member_id").toString()));
                        startActivity(intent, false);
                    }
                });
            }
        };

        // ListView needs header views added before setAdapter on older Android versions, so this
        // order must stay.
        listView.getRefreshableView().addHeaderView(headerView);
        listView.setAdapter(adapter);

        // Loads the first comment page; the video detail itself is loaded from onResume.
        getVideoCommentList();

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNumber = 1;
                // the adapter keeps a reference to this list, so empty it in place
                commentList.clear();
                adapter.notifyDataSetChanged();
                getVideoCommentList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Fetches the page at pageNumber and appends it to what is already shown.
                getVideoCommentList();
            }
        });

        // The comment click handlers above read this field when clicked.
        commentDialog = new CommentSendDialog(this).builder();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the front. Counts, like color, follow state and the player are
        // therefore reloaded, for instance after coming back from the red-packet page.
        getVideoDetail();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Applies the shared iconfont typeface to the icon text views. Three of them live in the
     * header, so this must run after the header lookups in init.
     */
    private void initIconFont() {
        txtMore.setTypeface(MyApplication.iconfont);
        txtIconComment.setTypeface(MyApplication.iconfont);
        txtIconLoveHeart.setTypeface(MyApplication.iconfont);
        txtIconShare.setTypeface(MyApplication.iconfont);
        txtIconFollow.setTypeface(MyApplication.iconfont);
    }

    /**
     * Loads the detail of videoId as seen by the current member and shows the progress dialog
     * until onFinished.
     */
    private void getVideoDetail() {
        progressDialog.show();
        Entity entity = new Entity();
        entity.putValue("video_id", videoId);
        entity.putValue("member_id", getMemberId());
        HttpUtils.get(BaseUrl.Video.getVideoDetail, entity, getToken(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SingleResult result = JSON.parseObject(s, SingleResult.class);
                int code = result.getCode();
                Map<String, Object> map = result.getResult();
                // title and picUrl are taken whenever a result map is present, even when the code
                // is not SUCCESS, so sharing can still use them.
                if (map != null && map.size() > 0) {
                    picUrl = (String) result.getResult().get("pic_url");
                    title = (String) result.getResult().get("title");
                }

                if (code == Constants.Code.SUCCESS) {
                    txtTitle.setText((String) map.get("title"));
                    // Here is_zan and follow are numeric flags, and any value above 0 means liked
                    // or already following. The follow button is hidden when the member already
                    // follows.
                    int isZan = Integer.parseInt(map.get("is_zan").toString());
                    if (isZan > 0) {
                        txtZan.setTextColor(getResources().getColor(R.color.blue_icon));
                        txtIconLoveHeart.setTextColor(getResources().getColor(R.color.blue_icon));
                    } else {
                        txtZan.setTextColor(getResources().getColor(R.color.gray_arrow));
                        txtIconLoveHeart.setTextColor(getResources().getColor(R.color.gray_arrow));
                    }

                    int follow = Integer.parseInt(map.get("follow").toString());
                    if (follow > 0) {
                        layoutHeaderRight.setVisibility(View.GONE);
                    } else {
                        layoutHeaderRight.setVisibility(View.VISIBLE);
                    }

                    // Kept for the header avatar click and for collectMember.
                    memberId = Long.parseLong(map.get("member_id").toString());

                    // The like and comment counts are copied into fields so later toggles and new
                    // comments can step them; the share count is only displayed.
                    zanCount = Integer.parseInt(map.get("zan_count").toString());
                    commentCount = Integer.parseInt(map.get("comment_count").toString());
                    txtZan.setText("" + zanCount);
                    txtComment.setText("" + commentCount);
                    txtShare.setText(map.get("share_count").toString());

                    x.image().bind(imageViewAvatar, (String) map.get("avatar"), MyApplication.circleImageOptions);
                    txtNickname.setText((String) map.get("nickname"));

                    String videoUrl = (String) map.get("video_url");
                    VideoViewFragment videoViewFragment = VideoViewFragment.newInstance(videoUrl, (String) map.get("pic_url"));
                    // replaces the player of an earlier load, so a return to the page keeps one
                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, videoViewFragment).commit();
                } else if (code == Constants.Code.NO_VIDEO_AUTH) {
                    // When the server answers NO_VIDEO_AUTH, no player is created. The server's
                    // message is shown with a button that opens SendRedPaperActivity for this
                    // video, and cancel only closes the dialog.
                    new AlertDialog(VideoDetailActivity.this)
                            .builder()
                            .setMsg(result.getMessage())
                            .setTitle(getResources().getString(R.string.tips))
                            .setPositiveButton("去发红包", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(VideoDetailActivity.this, SendRedPaperActivity.class);
                                    intent.putExtra("video_id", videoId);
                                    startActivity(intent, false);
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(VideoDetailActivity.this, getResources().getString(R.string.net_error));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error and cancel alike, so the dialog never stays up.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Follows the poster by sending memberId as target_id and hides the follow button on success.
     * Errors are silent, and memberId is 0 if no detail has loaded yet.
     */
    private void collectMember() {
        progressDialog.show();
        Entity entity = new Entity();
        entity.putValue("member_id", getMemberId());
        entity.putValue("target_id", memberId);

        HttpUtils.post(BaseUrl.Personal.collectMember, entity, getToken(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SingleResult result = JSON.parseObject(s, SingleResult.class);
                if (result.getCode() == Constants.Code.SUCCESS) {
                    layoutHeaderRight.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Requests the page at pageNumber and appends it to commentList. Callers that want a fresh
     * list must set pageNumber to 1 and clear the list first, as the pull-down handler and
     * publishComment do.
     */
    private void getVideoCommentList() {
        Entity entity = new Entity();
        entity.putValue("page_number", pageNumber);
        entity.putValue("page_size", pageSize);
        entity.putValue("video_id", videoId);
        entity.putValue("member_id", getMemberId());

        HttpUtils.get(BaseUrl.Video.getVideoCommentList, entity, getToken(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                MultiResult result = JSON.parseObject(s, MultiResult.class);
                if (result.getCode() == Constants.Code.SUCCESS) {
                    // Rows are appended, never replaced, so a page that comes back empty leaves
                    // the list unchanged but still advances pageNumber.
                    commentList.addAll(result.getResult());

                    ++pageNumber;

                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Ends the pull-to-refresh state whatever the outcome; without it the list would
                // keep showing its refresh indicator.
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Toggles the current member's like on the video; the server's reply says which state now
     * holds.
     */
    private void zanVideo() {
        Entity entity = new Entity();
        entity.putValue("video_id", videoId);
        entity.putValue("member_id", getMemberId());

        progressDialog.show();

        HttpUtils.post(BaseUrl.Video.zanVideo, entity, getToken(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SingleResult result = JSON.parseObject(s, SingleResult.class);
                if (result.getCode() == Constants.Code.SUCCESS) {
                    // Unlike the numeric flag in the detail response, is_zan here is read as a
                    // boolean string. Example: with zanCount 5, a reply of true shows 6, and a
                    // later reply of false shows 5 again.
                    boolean isZan = Boolean.parseBoolean(result.getResult().get("is_zan").toString());
                    if (isZan) {
                        txtZan.setTextColor(getResources().getColor(R.color.blue_icon));
                        txtIconLoveHeart.setTextColor(getResources().getColor(R.color.blue_icon));
                        txtZan.setText("" + ++zanCount);
                    } else {
                        txtZan.setTextColor(getResources().getColor(R.color.gray_arrow));
                        txtIconLoveHeart.setTextColor(getResources().getColor(R.color.gray_arrow));
                        txtZan.setText("" + --zanCount);
                    }
                } else {
                    // A non-success code shows the server's message and leaves the count and
                    // colors unchanged.
                    ToastUtils.showShort(VideoDetailActivity.this, result.getMessage());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(VideoDetailActivity.this, getResources().getString(R.string.net_error));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * xUtils routes clicks on the listed ids in the content view here, and the switch picks the
     * action by view id.
     */
    @Event({R.id.image_view_avatar, R.id.layout_header_right, R.id.layout_zan})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view_avatar:
                Intent intent = new Intent(this, PersonalHomeActivity.class);
                // memberId is the poster's id from the last successful detail load.
                intent.putExtra("target_id", memberId);
                startActivity(intent, false);
                break;
            case R.id.layout_header_right:
                collectMember();
                break;
            case R.id.layout_zan:
                zanVideo();
                break;
            case R.id.layout_comment:
                commentDialog.show();
                commentDialog.txtSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        publishComment();
                    }
                });
                break;
        }
    }

    /**
     * Sends the dialog's text as a new comment on videoId. Blank input only shows a toast and
     * leaves the dialog open.
     */
    private void publishComment() {
        String content = commentDialog.editCommentContent.getText().toString();

        if (StringUtils.isBlank(content)) {
            ToastUtils.showShort(VideoDetailActivity.this, "请输入评论内容！");
        } else {
            progressDialog.show();
            Entity entity = new Entity();
            entity.putValue("video_id", videoId);
            entity.putValue("member_id", getMemberId());
            entity.putValue("content", content);

            HttpUtils.post(BaseUrl.Video.publishComment, entity, getToken(), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    SingleResult result = JSON.parseObject(s, SingleResult.class);
                    if (result.getCode() == Constants.Code.SUCCESS) {
                        // On success the count goes up by one and the comments reload from page 1
                        // so the new one appears. The input is then cleared before the dialog
                        // closes, so the next open starts empty.
                        txtComment.setText("" + ++commentCount);

                        pageNumber = 1;
                        commentList.clear();
                        adapter.notifyDataSetChanged();
                        getVideoCommentList();
                        commentDialog.editCommentContent.setText("");
                        commentDialog.dismiss();
                    } else {
                        // On failure the dialog stays open with its text, so the member can send
                        // again.
                        ToastUtils.showShort(VideoDetailActivity.this, result.getMessage());
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    ToastUtils.showShort(VideoDetailActivity.this, getResources().getString(R.string.net_error));
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {
                    progressDialog.dismiss();
                }
            });
        }
    }
}
