/*
 * Tests the main screen's left drawer. A member with sex 2, three published videos, one fan and
 * two follows signs in, and the drawer header must show those values. The drawer is opened and
 * each menu row clicked in turn: the first only closes the drawer, and each other one starts its
 * screen. Finally each header view is clicked and the extras of the intent it sent are checked.
 * frames() steps the looper and draws, so the drawer actually moves between states.
 */
package com.vellanex.shixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.vellanex.shixin.activity.CollectMemberActivity;
import com.vellanex.shixin.activity.MyWalletActivity;
import com.vellanex.shixin.activity.PersonalHomeActivity;
import com.vellanex.shixin.activity.PersonalSettingActivity;
import com.vellanex.shixin.activity.PersonalVideoActivity;
import com.vellanex.shixin.activity.RankActivity;
import com.vellanex.shixin.activity.SystemSettingActivity;
import com.vellanex.shixin.activity.VipCenterActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;

/** The drawer shows one's own profile and opens the screens of its menu and header. */
public class DrawerTest extends AppTest {

    @Test
    public void showsProfileAndOpensEachScreen() throws Exception {
        String mobile = newMobile();
        JSONObject me = newMember(mobile, "pw", "抽屉主人"), other = newMember(newMobile(), "pw", "朋友");
        long id = me.getLongValue("member_id");
        // Sex 2 must show the female glyph asserted below.
        api("personal/inner/updateSex", me.getString("token"), "member_id", id, "sex", 2);
        for (int i = 0; i < 3; i++) publish(me, 1, "作品" + i);
        api("personal/inner/collectMember", other.getString("token"), "member_id", other.get("member_id"), "target_id", id);
        api("personal/inner/collectMember", me.getString("token"), "member_id", id, "target_id", other.get("member_id"));
        api("personal/inner/collectMember", me.getString("token"), "member_id", id, "target_id", newMember(newMobile(), "pw", "偶像").get("member_id"));

        final Activity main = logIn(mobile, "pw");
        // The header fills in once the profile answer arrives, so the nickname is awaited before
        // the counts are read.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "抽屉主人".equals(text(main, R.id.txt_nickname));
            }
        });
        assertEquals(main.getString(R.string.icon_female), text(main, R.id.txt_sex));
        assertEquals("3", text(main, R.id.txt_video_count));
        assertEquals("1", text(main, R.id.txt_fans_count));
        assertEquals("2", text(main, R.id.txt_follow_count));

        // the first row closes the drawer; the others open their screens
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Clicking the member area opens the drawer; frames() lets it reach the open state before
        // the check.
        click(main, R.id.layout_member);
        frames(main);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        ListView menu = (ListView) main.findViewById(R.id.list_view);
        // Menu rows by position; null marks the first row, which only closes the drawer.
        Class<?>[] rows = {null, VipCenterActivity.class, RankActivity.class, MyWalletActivity.class, SystemSettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // Passing the visible child with position and id both set to i reaches the menu's item
            // click listener as a real tap would.
            menu.performItemClick(menu.getChildAt(i), i, i);
            if (rows[i] == null) {
                frames(main);
                assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
                assertNull(shadowOf(main).getNextStartedActivity());
            } else {
                // next() also removes the started intent, so each later row's check sees only its
                // own.
                assertEquals(rows[i], next(main).getClass());
            }
        }

        assertEquals(id, opens(main, R.id.image_view_avatar, PersonalHomeActivity.class).getLongExtra("target_id", 0));
        assertEquals(id, opens(main, R.id.layout_video, PersonalVideoActivity.class).getLongExtra("target_id", 0));
        // Type 1 opens the follows list and type 2 the fans list.
        assertEquals(1, opens(main, R.id.layout_follow, CollectMemberActivity.class).getIntExtra("type", 0));
        Intent fans = opens(main, R.id.layout_fans, CollectMemberActivity.class);
        assertEquals(2, fans.getIntExtra("type", 0));
        assertEquals(id, fans.getLongExtra("target_id", 0));
        opens(main, R.id.txt_edit, PersonalSettingActivity.class);
        // Both the edit and the setting entries lead to the same personal setting screen.
        opens(main, R.id.txt_setting, PersonalSettingActivity.class);
    }

    /** Clicks the drawer's view and starts the screen it opened; answers that screen's intent. */
    private static Intent opens(Activity main, int id, Class<?> screen) throws Exception {
        Thread.sleep(350); // xUtils drops an event click within 300 ms of the last
        main.findViewById(R.id.fragment_main_left).findViewById(id).performClick(); // grid cells have an avatar too
        idle();
        // peek leaves the intent queued for next() to start, so it is read here before next()
        // removes it.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(screen, next(main).getClass());
        return intent;
    }

    /** The frames that move the drawer (Robolectric draws none by itself). */
    static void frames(Activity activity) {
        // 40 frames of 16 ms give about 640 ms of looper time, each followed by one draw of the
        // window.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(new Canvas());
        }
    }
}
