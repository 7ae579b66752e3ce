/*
 * Seeds an author with twelve videos and a viewer who follows that author, logs the viewer in and
 * checks the main screen. Both grids must load a page of ten and the marquee must fill. Pulling up
 * on Discover appends page two, and pulling down reloads page one. The tab row and the ViewPager
 * stay in step, and tapping the member area opens the drawer. Finally reloads are made to fail and
 * every remaining cell of both grids is tapped; that part passes as long as no tap throws.
 */
package com.vellanex.shixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.vellanex.shixin.fragment.FindFragment;
import com.vellanex.shixin.fragment.FollowFragment;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;

/** The main screen's Discover and Follow grids, marquee, tabs and drawer. */
public class MainScreenTest extends AppTest {

    @Test
    public void showsGridsMarqueeTabsAndDrawer() throws Exception {
        JSONObject author = newMember(newMobile(), "pw", "作者");
        // Twelve videos are more than one page of ten, so paging can be exercised; 视频12 is the
        // last published.
        for (int i = 1; i <= 12; i++) publish(author, 1, "视频" + i);
        String mobile = newMobile();
        JSONObject me = newMember(mobile, "pw", "观众");
        api("personal/inner/collectMember", me.getString("token"), "member_id", me.get("member_id"), "target_id", author.get("member_id"));

        final Activity main = logIn(mobile, "pw");
        final GridView find = grid(main, FindFragment.class), follow = grid(main, FollowFragment.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both grids must hold exactly the first page of ten. The marquee must be
                // non-empty so the text assertion below doesn't race its load.
                return count(find) == 10 && count(follow) == 10
                        && ((TextView) main.findViewById(R.id.txt_horse)).getText().length() > 0;
            }
        });
        assertEquals("欢迎来到视信，记录生活，分享精彩！", ((TextView) main.findViewById(R.id.txt_horse)).getText().toString());
        // Newest first: the last of the twelve published heads the Discover grid.
        assertEquals("视频12", title(find, 0));
        // Position 9 is the last cell of the first Follow page. Both ids are compared as strings
        // so that the numeric types from the two JSON parses don't matter.
        assertEquals(author.getString("member_id"), String.valueOf(((Map<?, ?>) follow.getItemAtPosition(9)).get("member_id")));

        // pull up adds the next page, pull down reloads the first
        find.setSelection(9); // scrolled to the end
        idle();
        // The boolean picks the direction: false here, from the last cell, for the next page; true
        // below, from the top, for a reload.
        pull((View) find.getParent(), false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count(find) > 10;
            }
        });
        // The first page held 视频12 down to 视频3, so page two starts at position 10 with 视频2.
        assertEquals("视频2", title(find, 10));
        // A thirteenth video is published before the reload, so a fresh first page must start with
        // it and still hold ten.
        publish(author, 1, "新视频");
        find.setSelection(0);
        idle();
        pull((View) find.getParent(), true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count(find) == 10 && "新视频".equals(title(find, 0));
            }
        });

        // tabs and pager switch together
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        // Discover is pager item 1 and Follow is item 0, as the tab click below shows.
        assertEquals(1, pager.getCurrentItem());
        click(main, R.id.txt_follow);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_follow).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.view_find).getVisibility());
        pager.setCurrentItem(1); // swiped back to Discover
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_find).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.view_follow).getVisibility());

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        click(main, R.id.layout_member);
        // The drawer is checked only after DrawerTest.frames has run the screen's frames.
        DrawerTest.frames(main);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        // a reload that fails leaves no stale cell to tap
        System.setProperty("http.proxyPort", "1");
        // Each grid is pulled down with the failing connection and given 300 ms. Every child still
        // on screen is then tapped at its own position.
        for (GridView grid : new GridView[]{find, follow}) {
            pull((View) grid.getParent(), true);
            Thread.sleep(300);
            DrawerTest.frames(main);
            for (int i = 0; i < grid.getChildCount(); i++) grid.performItemClick(grid.getChildAt(i), i, 0);
        }
    }

    static GridView grid(Activity main, Class<? extends Fragment> type) {
        // getRefreshableView gives the inner GridView. The tests pull that view's parent.
        return ((PullToRefreshGridView) fragment(main, type).getView().findViewById(R.id.grid_view)).getRefreshableView();
    }

    static int count(GridView grid) {
        // Zero until an adapter is set, so polling conditions can call it before the first load.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
    }

    static String title(GridView grid, int position) {
        // Items are maps from the parsed reply. The title is cast to String.
        return (String) ((Map<?, ?>) grid.getItemAtPosition(position)).get("title");
    }
}
