/*
 * Tests the follows and fans screens against the server. Members and follow links are made through
 * the API, then the app signs in and opens a screen from the drawer or by intent. Rows are read
 * two ways: through the adapter's getView with no recycled view, or as the ListView lays them out
 * after scrolling, which exercises row reuse. The glyph text and colour on each row are checked
 * against who follows whom, and taps on a glyph are checked by asking the server afterwards.
 */
package com.vellanex.shixin;

import static com.vellanex.shixin.PersonalVideoTest.waitForCount;
import static com.vellanex.shixin.VideoDetailTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellanex.shixin.activity.CollectMemberActivity;
import com.vellanex.shixin.fragment.MainLeftFragment;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The follows and fans lists, with the follow-back glyph. */
public class CollectMemberTest extends AppTest {

    @Test
    public void listsFansAndFollowsWithTheFollowBackGlyph() throws Exception {
        String mobile = newMobile();
        JSONObject me = newMember(mobile, "pw", "我");
        long myId = me.getLongValue("member_id");
        JSONObject both = newMember(newMobile(), "pw", "互关"), fan = newMember(newMobile(), "pw", "粉我");
        JSONObject followed = newMember(newMobile(), "pw", "我关注");
        follow(both, myId);
        follow(fan, myId);
        // Nine more fans make eleven, one more than the ten first shown, so the next page holds
        // exactly one row.
        for (int i = 0; i < 9; i++) follow(newMember(newMobile(), "pw", "粉" + i), myId);
        follow(me, both.getLongValue("member_id"));
        follow(me, followed.getLongValue("member_id"));
        Activity main = logIn(mobile, "pw");

        // fans: 11, page by page; the follow-back glyph where it applies
        tap(fragment(main, MainLeftFragment.class).getView().findViewById(R.id.layout_fans));
        final Activity fans = next(main);
        PullToRefreshListView pull = (PullToRefreshListView) fans.findViewById(R.id.list_view);
        final ListView list = pull.getRefreshableView();
        waitForCount(list, 10);
        assertGlyph(list, 0, "互关", R.string.icon_follow_reverse, R.color.orange);
        assertGlyph(list, 1, "粉我", R.string.icon_follow_friend, R.color.blue_icon);
        // Scrolling to the last row first puts the list at its bottom, where an upward drag loads
        // the next page (11 rows). Back at the top, a downward drag reloads from the first page,
        // returning to 10 rows.
        list.setSelection(9);
        idle();
        pull(pull, false);
        waitForCount(list, 11);
        list.setSelection(0);
        idle();
        pull(pull, true);
        waitForCount(list, 10);

        // following a fan back
        tap(row(list, 1).findViewById(R.id.txt_icon_follow));
        // Waits for row 1 to turn from the follow-friend to the follow-reverse glyph while the
        // count stays at ten.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 10 && ((TextView) row(list, 1).findViewById(R.id.txt_icon_follow)).getText()
                        .equals(fans.getString(R.string.icon_follow_reverse));
            }
        });
        assertTrue(follows(both.getString("token"), myId, fan.getLongValue("member_id")));

        // follows: the one who does not follow back has no glyph
        tap(fragment(main, MainLeftFragment.class).getView().findViewById(R.id.layout_follow));
        // The follows list now has three rows: 互关, 我关注 and 粉我, who was followed back above.
        ListView follows = ((PullToRefreshListView) next(main).findViewById(R.id.list_view)).getRefreshableView();
        waitForCount(follows, 3);
        assertGlyph(follows, 0, "互关", R.string.icon_follow_reverse, R.color.orange);
        // 我关注 does not follow me, so the row hides the glyph entirely.
        assertEquals(View.GONE, row(follows, 1).findViewById(R.id.txt_icon_follow).getVisibility());
        assertGlyph(follows, 2, "粉我", R.string.icon_follow_reverse, R.color.orange);
    }

    /**
     * Another member's fans on a screen too short for them: scrolled rows are reused, and each shows and acts
     * for its own member only (✚ follows, ⇄ does nothing, none for members I follow who don't follow me).
     */
    @Test
    @Config(qualifiers = "w320dp-h160dp")
    public void reusedRowsShowAndActForTheirOwnMember() throws Exception {
        String mobile = newMobile();
        JSONObject me = newMember(mobile, "pw", "我");
        long idol = newMember(newMobile(), "pw", "偶像").getLongValue("member_id");
        String kinds = "+-=+-+=+-+";   // ✚, none, ⇄
        long[] fans = new long[kinds.length()];
        String token = null;   // a fan's: signing in through the app replaces mine
        for (int i = 0; i < fans.length; i++) {
            JSONObject fan = newMember(newMobile(), "pw", "粉" + i);
            fans[i] = fan.getLongValue("member_id");
            token = fan.getString("token");
            follow(fan, idol);
            if (kinds.charAt(i) != '+') follow(me, fans[i]);
            if (kinds.charAt(i) == '=') follow(fan, me.getLongValue("member_id"));
        }
        Activity main = logIn(mobile, "pw");
        // Opened by intent: type 2 with a target_id lists the idol's fans rather than mine.
        Activity screen = start(new Intent(main, CollectMemberActivity.class).putExtra("type", 2).putExtra("target_id", idol));
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list_view)).getRefreshableView();
        waitForCount(list, 10);
        // Each row is checked after it has been scrolled on screen, so its visibility comes from a
        // reused row view.
        for (int i = 0; i < fans.length; i++) {
            assertEquals("row " + i, kinds.charAt(i) == '-' ? View.GONE : View.VISIBLE, shown(list, i).getVisibility());
        }
        // Row 6 is '=' and row 9 is '+'; of the two taps, only the one on row 9 should add a
        // follow.
        tap(shown(list, 6));
        tap(shown(list, 9));
        final String anyToken = token;
        final long myId = me.getLongValue("member_id"), last = fans[9];
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return follows(anyToken, myId, last);
            }
        });
        for (int i = 0; i < fans.length; i++) {
            assertEquals("fan " + i, kinds.charAt(i) != '+' || i == 9, follows(token, myId, fans[i]));
        }
    }

    /** The follow glyph of the row on screen at that position, scrolled to first. */
    private static View shown(ListView list, int position) {
        // After setSelection and idle, the list is laid out with that row visible.
        list.setSelection(position);
        idle();
        // getChildAt takes an index among visible children, hence subtracting the first visible
        // position; near the end of the list the row can't be first.
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.txt_icon_follow);
    }

    private static void follow(JSONObject member, long target) throws Exception {
        api("personal/inner/collectMember", member.getString("token"), "member_id", member.getLongValue("member_id"), "target_id", target);
    }

    /** The row as the list draws it. */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row bound to that position,
        // independent of the rows on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static void assertGlyph(ListView list, int position, String nickname, int glyph, int color) {
        View row = row(list, position);
        TextView icon = (TextView) row.findViewById(R.id.txt_icon_follow);
        assertEquals(nickname, ((TextView) row.findViewById(R.id.txt_nickname)).getText().toString());
        assertEquals(list.getContext().getString(glyph), icon.getText().toString());
        // The colour is compared as the resolved int against the colour the TextView currently
        // draws with.
        assertEquals(list.getResources().getColor(color), icon.getCurrentTextColor());
    }
}
