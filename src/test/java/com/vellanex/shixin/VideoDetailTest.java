package com.vellanex.shixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellanex.shixin.fragment.FindFragment;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The video page, reached by tapping a video in the Discover grid. */
public class VideoDetailTest extends AppTest {


    @Test
    public void showsTheVideoPagesCommentsLikesFollowsTheAuthorAndShares() throws Exception {
        JSONObject author = newMember(newMobile(), "pw", "阿杰");
        long author_id = author.getLongValue("member_id");
        final String token = author.getString("token");
        final long video = publish(author, 1, "海边日落");
        for (int i = 1; i <= 11; i++) {
            api("video/inner/publishComment", token, "video_id", video, "member_id", author_id, "content", "评论" + i);
        }
        String mobile = newMobile();
        long me = newMember(mobile, "pw", "看客").getLongValue("member_id");
        final Activity page = openFromDiscover(logIn(mobile, "pw"), video);

        View screen = page.getWindow().getDecorView();
        waitForText(screen, "海边日落");
        assertEquals("阿杰", text(page, R.id.txt_nickname));
        assertEquals("0 11 0", text(page, R.id.txt_zan) + " " + text(page, R.id.txt_comment) + " " + text(page, R.id.txt_share));
        Fragment player = ((FragmentActivity) page).getSupportFragmentManager().findFragmentById(R.id.layout_video);
        assertEquals(FILES + "海边日落.mp4", player.getArguments().getString("video_path"));

        // comments page by page, newest first
        PullToRefreshListView comments = (PullToRefreshListView) page.findViewById(R.id.list_view);
        final ListView list = comments.getRefreshableView();
        assertEquals(1 + 10, list.getCount());
        list.setSelection(10);
        idle();
        pull(comments, false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 1 + 11;
            }
        });
        assertEquals("评论1", ((Map) list.getItemAtPosition(11)).get("content"));

        // posting: blank refused, then added with the count
        tap(page.findViewById(R.id.layout_comment));
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.txt_send));
        assertEquals("请输入评论内容！", ShadowToast.getTextOfLatestToast());
        final TextView content = (TextView) dialog.findViewById(R.id.edit_content);
        content.setText("拍得真好");
        // the box is emptied after the list, before the reload answers: the list knows its rows are gone
        final boolean[] inStep = new boolean[1];
        content.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                inStep[0] = list.getCount() == list.getAdapter().getCount();
                content.removeTextChangedListener(this);
            }
        });
        tap(dialog.findViewById(R.id.txt_send));
        waitForText(page.findViewById(R.id.txt_comment), "12");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 1 + 10 && "拍得真好".equals(((Map) list.getItemAtPosition(1)).get("content"));
            }
        });
        JSONObject first = api("video/inner/getVideoCommentList", token, "video_id", video).getJSONArray("result").getJSONObject(0);
        assertEquals(me, first.getLongValue("member_id"));
        assertTrue(inStep[0]);

        // like and unlike
        TextView zan = (TextView) page.findViewById(R.id.txt_zan);
        tap(page.findViewById(R.id.layout_zan));
        waitForText(zan, "1");
        assertEquals(page.getResources().getColor(R.color.blue_icon), zan.getCurrentTextColor());
        assertEquals(1, detail(token, video).getIntValue("zan_count"));
        tap(page.findViewById(R.id.layout_zan));
        waitForText(zan, "0");
        assertEquals(page.getResources().getColor(R.color.gray_arrow), zan.getCurrentTextColor());

        // following the author hides the button
        tap(page.findViewById(R.id.layout_header_right));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.findViewById(R.id.layout_header_right).getVisibility() == View.GONE;
            }
        });
        assertTrue(follows(token, me, author_id));

        // sharing (the share stand-in reports it done) is recorded
        tap(page.findViewById(R.id.layout_share));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return detail(token, video).getIntValue("share_count") == 1;
            }
        });

        // coming back to the page reloads it into the one player
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
        waitForText(page.findViewById(R.id.txt_share), "1");
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.layout_video)).getChildCount());

        // a second page of the video has a comment box of its own; this page still opens its own
        waitForText(start(page.getIntent()).getWindow().getDecorView(), "海边日落");
        tap(page.findViewById(R.id.layout_comment));
        assertSame(page, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());

        // a pull-down whose reload fails (signed in elsewhere) leaves the list knowing its rows are gone
        api("personal/login", null, "mobile", mobile, "password", "pw");
        list.setSelection(0);
        idle();
        pull(comments, true);
        assertEquals(1, list.getCount());
    }

    /** The video as the server holds it. */
    static JSONObject detail(String token, long video) throws Exception {
        return api("video/inner/getVideoDetail", token, "video_id", video).getJSONObject("result");
    }

    /** Taps the video in main's Discover grid; answers the video page that opened. */
    static Activity openFromDiscover(Activity main, long video) throws Exception {
        final AdapterView<?> grid = ((PullToRefreshGridView) fragment(main, FindFragment.class).getView()
                .findViewById(R.id.grid_view)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getCount() > 0;
            }
        });
        for (int i = 0; i < grid.getCount(); i++) {
            if (String.valueOf(video).equals(((Map) grid.getItemAtPosition(i)).get("video_id").toString())) {
                grid.performItemClick(null, i, 0);
            }
        }
        return next(main);
    }

    /** Clicks a view as a finger would; xUtils drops an event click within 300 ms of the last. */
    static void tap(View view) throws Exception {
        Thread.sleep(350);
        view.performClick();
        idle();
    }

    /** Presses the button showing text in the latest dialog. */
    static void press(String text) throws Exception {
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }
}
