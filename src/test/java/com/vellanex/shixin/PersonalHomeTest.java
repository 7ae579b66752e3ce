/*
 * Covers another member's home page and one's own. The first test seeds an author with a signature
 * and two videos, a fan following the author, and a visitor. It opens the older video from
 * Discover, then the author's home through the avatar, and checks the header, the video grid,
 * follow and unfollow against the server, and the intents for the list screens. The second test
 * opens one's own home from the drawer and answers the video-capture request with a temp file. It
 * then runs the started upload service by hand and waits until the server's member carries a
 * video_intro URL serving those bytes.
 */
package com.vellanex.shixin;

import static com.vellanex.shixin.VideoDetailTest.openFromDiscover;
import static com.vellanex.shixin.VideoDetailTest.publish;
import static com.vellanex.shixin.VideoDetailTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.vellanex.shixin.activity.CollectMemberActivity;
import com.vellanex.shixin.activity.DingzhiActivity;
import com.vellanex.shixin.activity.PersonalHomeActivity;
import com.vellanex.shixin.entity.RecordResult;
import com.vellanex.shixin.fragment.MainLeftFragment;
import com.vellanex.shixin.service.VideoAuthService;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A member's home page. */
public class PersonalHomeTest extends AppTest {

    @Test
    public void showsAnothersHomeTheirVideosFollowAndLists() throws Exception {
        JSONObject author = newMember(newMobile(), "pw", "摄影师");
        final String token = author.getString("token");
        final long authorId = author.getLongValue("member_id");
        api("personal/inner/updateSignature", token, "member_id", authorId, "signature", "记录光影");
        // Only the first video's id is kept: it is opened from Discover, and it is expected when
        // the grid's last cell is tapped.
        long older = publish(author, 1, "晨雾");
        publish(author, 2, "夜市");
        JSONObject fan = newMember(newMobile(), "pw", "粉丝");
        api("personal/inner/collectMember", fan.getString("token"), "member_id", fan.getLongValue("member_id"), "target_id", authorId);
        String mobile = newMobile();
        final long me = newMember(mobile, "pw", "访客").getLongValue("member_id");

        Activity page = openFromDiscover(logIn(mobile, "pw"), older);
        waitForText(page.findViewById(R.id.txt_nickname), "摄影师");
        click(page, R.id.image_view_avatar);
        final Activity home = next(page);
        assertTrue(home instanceof PersonalHomeActivity);
        waitForText(home.findViewById(R.id.txt_signature), "记录光影");
        // Expected: two videos, one fan (the member who followed), zero follows, and the follow
        // label, since the visitor doesn't follow yet. One string shows all five values on a
        // mismatch.
        assertEquals("摄影师 2 1 0 关注TA", text(home, R.id.txt_nickname) + " " + text(home, R.id.txt_video_count) + " "
                + text(home, R.id.txt_fans_count) + " " + text(home, R.id.txt_follow_count) + " " + text(home, R.id.btn_follow));
        // The video authentication row is hidden on another member's home.
        assertEquals(View.GONE, home.findViewById(R.id.layout_video_auth).getVisibility());

        // their videos below the header row, newest first; tapping one opens it
        final GridView grid = ((PullToRefreshGridView) home.findViewById(R.id.grid_view)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The grid's first getNumColumns items form the header row, so two videos give
                // numColumns + 2 items, e.g. 3 columns give 5.
                return grid.getCount() == grid.getNumColumns() + 2;
            }
        });
        // Position numColumns is the first video cell, the newer video, and its txt_icon_red_paper
        // view must be visible.
        assertEquals(View.VISIBLE, grid.getChildAt(grid.getNumColumns()).findViewById(R.id.txt_icon_red_paper).getVisibility());
        // The last item is the older video. A null view is enough for performItemClick to start
        // the detail screen.
        grid.performItemClick(null, grid.getNumColumns() + 1, 0);
        assertEquals(older, shadowOf(home).getNextStartedActivity().getLongExtra("video_id", 0));

        // follow, then unfollow
        tap(home.findViewById(R.id.btn_follow));
        // The label changes only after the server answers. The fans count must then rise from 1 to
        // 2, and the server must list the follow.
        waitForText(home.findViewById(R.id.btn_follow), "取消关注");
        assertEquals("2", text(home, R.id.txt_fans_count));
        assertTrue(follows(token, me, authorId));
        tap(home.findViewById(R.id.btn_follow));
        waitForText(home.findViewById(R.id.btn_follow), "关注TA");
        assertEquals("1", text(home, R.id.txt_fans_count));

        // fans, follows and the private order
        tap(home.findViewById(R.id.layout_fans));
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(CollectMemberActivity.class.getName(), list.getComponent().getClassName());
        // The fans list is started with type 2 and the follows list with type 1, both for the
        // author's id.
        assertEquals("2 " + authorId, list.getIntExtra("type", 0) + " " + list.getLongExtra("target_id", 0));
        tap(home.findViewById(R.id.layout_follow));
        list = shadowOf(home).getNextStartedActivity();
        assertEquals("1 " + authorId, list.getIntExtra("type", 0) + " " + list.getLongExtra("target_id", 0));
        tap(home.findViewById(R.id.btn_dingzhi));
        assertEquals(DingzhiActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordsAnAuthenticationVideoOnOnesOwnHome() throws Exception {
        String mobile = newMobile();
        final long me = newMember(mobile, "pw", "本人").getLongValue("member_id");
        final String token = newMember(newMobile(), "pw", "旁人").getString("token");
        Activity main = logIn(mobile, "pw");
        // One's own home is opened from the drawer's avatar rather than from a video.
        tap(fragment(main, MainLeftFragment.class).getView().findViewById(R.id.image_view_avatar));
        Activity home = next(main);
        waitForText(home.findViewById(R.id.txt_nickname), "本人");
        // No follow button on one's own home.
        assertEquals(View.GONE, home.findViewById(R.id.btn_follow).getVisibility());

        tap(home.findViewById(R.id.layout_video_auth));
        // Robolectric records the capture request instead of running a camera; its result is
        // delivered by receiveResult below.
        ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        File video = File.createTempFile("auth", ".mp4");
        Files.write(video.toPath(), "auth video".getBytes("UTF-8"));
        Bundle result = new Bundle();
        // The reply Bundle carries the recorded file's path and an array of thumbnail paths. The
        // thumbnail file itself is never created.
        result.putString("path", video.getPath());
        result.putStringArray("thumbnail", new String[]{video.getPath() + ".jpg"});
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra(RecordResult.RESULT_KEY, result));

        Intent service = shadowOf(home).getNextStartedService();
        // Robolectric doesn't run a started service by itself, so the recorded intent is used to
        // create and start it here.
        Robolectric.buildService(VideoAuthService.class, service).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Polled until the upload has set video_intro on the server; the profile is read
                // with the other member's token.
                return api("personal/inner/getMemberById", token, "member_id", me).getJSONObject("result").containsKey("video_intro");
            }
        });
        String url = api("personal/inner/getMemberById", token, "member_id", me).getJSONObject("result").getString("video_intro");
        // The served file's first line must equal the text written into the temp file.
        assertEquals("auth video", new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").nextLine());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "认证视频已提交".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
