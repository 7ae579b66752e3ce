/*
 * Checks that a member's own video grid loads page by page. Twelve videos are published for a new
 * member, and the drawer's video entry must open PersonalVideoActivity. Its grid must hold 10
 * items, then 12 after a pull with false, then 10 again after a pull with true. Tapping the last
 * item must start the video page for the first video published.
 */
package com.vellanex.shixin;

import static com.vellanex.shixin.VideoDetailTest.publish;
import static com.vellanex.shixin.VideoDetailTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.vellanex.shixin.activity.PersonalVideoActivity;
import com.vellanex.shixin.fragment.MainLeftFragment;

import java.util.concurrent.Callable;

import org.junit.Test;

/** A member's video list, page by page. */
public class PersonalVideoTest extends AppTest {

    @Test
    public void listsTheMembersVideosPageByPage() throws Exception {
        String mobile = newMobile();
        JSONObject me = newMember(mobile, "pw", "多产");
        long oldest = publish(me, 1, "第1部");
        // i % 2 + 1 alternates the second argument between 1 and 2: i = 2 gives 1, and i = 3 gives
        // 2.
        for (int i = 2; i <= 12; i++) publish(me, i % 2 + 1, "第" + i + "部");
        Activity main = logIn(mobile, "pw");
        tap(fragment(main, MainLeftFragment.class).getView().findViewById(R.id.layout_video));
        Activity videos = next(main);
        assertEquals(PersonalVideoActivity.class, videos.getClass());

        PullToRefreshGridView pull = (PullToRefreshGridView) videos.findViewById(R.id.grid_view);
        GridView grid = pull.getRefreshableView();
        waitForCount(grid, 10);
        // Selecting the tenth item and idling brings the end of the grid into view before the pull
        // that loads the next page.
        grid.setSelection(9);
        idle();
        pull(pull, false);
        waitForCount(grid, 12);
        // Position 11 is the twelfth item. For it to be the video published first, the grid must
        // list the newest video first.
        grid.performItemClick(null, 11, 0);
        assertEquals(oldest, shadowOf(videos).getNextStartedActivity().getLongExtra("video_id", 0));

        grid.setSelection(0);
        idle();
        pull(pull, true);
        waitForCount(grid, 10);
    }

    /**
     * Ends only when the count equals count exactly; a count that goes past it keeps waiting.
     */
    static void waitForCount(final android.widget.AdapterView<?> view, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.getCount() == count;
            }
        });
    }
}
