/*
 * Checks the rank screen against a private server that holds only the five members made here, so
 * every expected order is fixed. Before each test that server is started and the app is pointed at
 * it, and after each test it is stopped. The main test builds follows and balances, opens
 * RankActivity from the drawer menu, and reads each tab through assertRanks. It then checks header
 * and row taps, keeps tabs and pager pages in step, and reattaches a tab to confirm its rows are
 * not doubled. The second test leaves the screen before a delayed answer arrives.
 */
package com.vellanex.shixin;

import static com.vellanex.shixin.VideoDetailTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.vellanex.shixin.activity.RankActivity;
import com.vellanex.shixin.fragment.CaizhuFragment;
import com.vellanex.shixin.fragment.MainLeftFragment;
import com.vellanex.shixin.fragment.RenqiFragment;
import com.vellanex.shixin.fragment.TuhaoFragment;
import com.vellanex.shixin.fragment.ZuixinFragment;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import server.RestServer;

/** Ranks, four tabs, top three in the header and the rest from No.4. Its own server holds just five members. */
public class RankTest extends AppTest {

    /**
     * Kept in a field so that stopServer stops the same instance that ownServer started.
     */
    private RestServer own;

    @Before
    public void ownServer() throws Exception {
        own = RestServer.start(0, null);
        // Points the app at this server's ports, so the ranks see only the members created in this
        // test.
        pointAt(own.getPort(), own.getHttpsProxyPort());
    }

    @After
    public void stopServer() {
        own.stop();
    }

    @Test
    public void ranksTopThreeInTheHeaderAndTheRestFromNo4() throws Exception {
        String[] mobiles = new String[5];
        JSONObject[] members = new JSONObject[5];
        for (int i = 0; i < 5; i++) {
            members[i] = newMember(mobiles[i] = newMobile(), "pw", "会员" + i);
            // The pause keeps the members' creation moments apart. The second tab's expected
            // order, 会员4 down to 会员0, depends on that.
            Thread.sleep(5);
        }
        // 会员i has 4 - i fans; 会员4 the most balance, 会员3 the next
        for (int i = 0; i < 5; i++) {
            // Member j follows every earlier member. For i = 0, j runs from 1 to 4, which gives
            // four collectMember calls targeting 会员0; for i = 3, only j = 4 runs.
            for (int j = i + 1; j < 5; j++) {
                api("personal/inner/collectMember", members[j].getString("token"), "member_id", members[j].get("member_id"),
                        "target_id", members[i].get("member_id"));
            }
        }
        // Both recharges use 会员0's token as the payer. The credited members are 会员4 with 50 and
        // 会员3 with 30.
        recharge(members[0].getString("token"), members[4].getLongValue("member_id"), 50);
        recharge(members[0].getString("token"), members[3].getLongValue("member_id"), 30);

        Activity main = logIn(mobiles[0], "pw");
        ListView menu = (ListView) fragment(main, MainLeftFragment.class).getView().findViewById(R.id.list_view);
        // Menu position 2 must be the rank entry, as the next assertion checks.
        menu.performItemClick(null, 2, 0);
        Activity ranks = next(main);
        assertTrue(ranks instanceof RankActivity);

        // Each expected string is the header names 1 to 3, a bar, then the list rows labelled from
        // No.4. The first and third tabs follow the follow counts. The fourth tab puts the
        // recharged 会员4 and 会员3 first, then 会员0, 会员1 and 会员2.
        assertRanks(fragment(ranks, RenqiFragment.class), "会员0 会员1 会员2 | No.4 会员3 No.5 会员4");
        assertRanks(fragment(ranks, ZuixinFragment.class), "会员4 会员3 会员2 | No.4 会员1 No.5 会员0");
        assertRanks(fragment(ranks, TuhaoFragment.class), "会员0 会员1 会员2 | No.4 会员3 No.5 会员4");
        assertRanks(fragment(ranks, CaizhuFragment.class), "会员4 会员3 会员0 | No.4 会员1 No.5 会员2");

        // tapping a header slot or a row opens that member's home
        Fragment renqi = fragment(ranks, RenqiFragment.class);
        // layout_top2 is the second header slot, which holds 会员1 in the first tab.
        tap(renqi.getView().findViewById(R.id.layout_top2));
        assertEquals(members[1].getLongValue("member_id"), shadowOf(ranks).getNextStartedActivity().getLongExtra("target_id", 0));
        ListView list = (ListView) renqi.getView().findViewById(R.id.list_view);
        // Row 1 is the second list row, No.5, which holds 会员4 in this tab.
        list.performItemClick(null, 1, 0);
        assertEquals(members[4].getLongValue("member_id"), shadowOf(ranks).getNextStartedActivity().getLongExtra("target_id", 0));

        // tabs and pages follow each other
        ViewPager pager = (ViewPager) ranks.findViewById(R.id.view_pager);
        // Tapping the third radio must move the pager to index 2. Setting page 3 must then check
        // the fourth radio in turn.
        tap(ranks.findViewById(R.id.radio_tuhao));
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        idle();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(((RadioButton) ranks.findViewById(R.id.radio_caizhu)).isChecked());

        // a tab whose view is made anew shows the same ranks, not the old rows as well
        Fragment caizhu = fragment(ranks, CaizhuFragment.class);
        FragmentManager tabs = ((FragmentActivity) ranks).getSupportFragmentManager();
        // commitNow runs the detach and attach at once, so the tab's view is destroyed and rebuilt
        // before assertRanks reads it. The rows must equal the first load, not the first load
        // twice.
        tabs.beginTransaction().detach(caizhu).commitNow();
        tabs.beginTransaction().attach(caizhu).commitNow();
        assertRanks(caizhu, "会员4 会员3 会员0 | No.4 会员1 No.5 会员2");
    }

    /** Leaving the ranks before their answers come closes them quietly. */
    @Test
    public void leavesBeforeTheAnswers() throws Exception {
        // Holds the server's reply until the activity has been destroyed.
        final CountDownLatch left = new CountDownLatch(1);
        // The handler answers with a single minimal result row, but only after the latch opens.
        HttpServer late = UpdateCheckTest.serve(ex -> {
            try {
                left.await();
            } catch (InterruptedException e) {
            }
            byte[] answer = "{\"code\":1,\"result\":[{\"sex\":1}]}".getBytes();
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        try {
            // Runs the whole lifecycle from setup to destroy in one chain, so any request the
            // screen sent is still waiting for its reply.
            Robolectric.buildActivity(RankActivity.class).setup().pause().stop().destroy();
            left.countDown();
            // The sleep gives the released replies time to arrive, and idle runs their main-thread
            // callbacks against the destroyed screen. The test passes if nothing throws.
            Thread.sleep(1000);
            idle();
        } finally {
            // Stopping in finally frees the server even when the lifecycle throws.
            late.stop(0);
        }
    }

    /**
     * Waits for the third header nickname to show 会员, then builds one string. It writes the three
     * header names, each followed by a space, then a bar, then for each adapter row a space, its
     * rank, a space and its nickname, e.g. "A B C | No.4 D No.5 E". Rows come from the adapter's
     * getView with no recycled view, so rows not laid out on screen are read as well.
     */
    private static void assertRanks(Fragment tab, String expected) throws Exception {
        View view = tab.getView();
        ListView list = (ListView) view.findViewById(R.id.list_view);
        waitForText(view.findViewById(R.id.txt_nickname3), "会员");
        StringBuilder ranks = new StringBuilder();
        for (int id : new int[]{R.id.txt_nickname1, R.id.txt_nickname2, R.id.txt_nickname3}) {
            ranks.append(((TextView) view.findViewById(id)).getText()).append(' ');
        }
        ranks.append('|');
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            ranks.append(' ').append(((TextView) row.findViewById(R.id.txt_rank)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.txt_nickname)).getText());
        }
        assertEquals(expected, ranks.toString());
    }
}
