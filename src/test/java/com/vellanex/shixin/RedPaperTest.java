/*
 * Covers videos that are gated by a red packet, both through the app and through the API. The
 * first test opens another member's red-packet video and expects the prompt instead of the player.
 * It is offered recharge while its balance is short, then pays after a server-side recharge and
 * checks both balances and the stored member. The second test asks the API for the codes a
 * non-author gets before and after paying, and checks that the author's own video plays at once.
 * waitForPlayer, balance and code are its lookups.
 */
package com.vellanex.shixin;

import static com.vellanex.shixin.VideoDetailTest.openFromDiscover;
import static com.vellanex.shixin.VideoDetailTest.press;
import static com.vellanex.shixin.VideoDetailTest.publish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.vellanex.shixin.activity.RechargeActivity;
import com.vellanex.shixin.activity.SendRedPaperActivity;
import com.vellanex.shixin.utils.SharedPreferenceUtils;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A red-packet video asks for a red packet, paid from the balance; a short balance offers recharge. */
public class RedPaperTest extends AppTest {

    @Test
    public void sendsTheRedPacketFromTheBalanceThenShowsTheVideo() throws Exception {
        JSONObject author = newMember(newMobile(), "pw", "红包主");
        String token = author.getString("token");
        // Publishing with 2 gives the video that prompts for a red packet below.
        long video = publish(author, 2, "红包视频");
        String mobile = newMobile();
        long me = newMember(mobile, "pw", "观众").getLongValue("member_id");
        Activity page = openFromDiscover(logIn(mobile, "pw"), video);

        waitForDialog("去发红包");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发5元红包即可观看"));
        // An empty layout_video container means the player has not been added while the prompt is
        // up.
        assertNull(((FragmentActivity) page).getSupportFragmentManager().findFragmentById(R.id.layout_video));
        press("去发红包");
        final Activity pay = next(page);
        assertTrue(pay instanceof SendRedPaperActivity);

        // the balance is short: recharge is offered
        click(pay, R.id.btn_pay);
        waitForDialog("去充值");
        press("去充值");
        assertEquals(RechargeActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        // Credits 20 on the server, so the next payment goes through.
        recharge(token, me, 20);
        click(pay, R.id.btn_pay);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pay.isFinishing();
            }
        });
        // The 20 recharged minus the 5 packet leaves 15. The author goes from 0 to 5, so the whole
        // packet is credited to them.
        assertEquals(15.0, balance(token, me), 0);
        assertEquals(5.0, balance(token, author.getLongValue("member_id")), 0);
        // The member stored in the app's preferences must carry the new balance too, read back as
        // the string 15.0.
        assertEquals("15.0", ((Map) new SharedPreferenceUtils(pay).getObject("member")).get("balance").toString());

        // back on the video page, the video opens
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
        waitForPlayer(page);
    }

    @Test
    public void asksForARedPacketOnlyForAnUnpaidRedPacketVideoOfAnother() throws Exception {
        String mobile = newMobile();
        JSONObject author = newMember(mobile, "pw", "作者");
        String token = author.getString("token");
        long red = publish(author, 2, "自己的红包视频");
        long open = publish(author, 1, "公开视频");
        JSONObject other = newMember(newMobile(), "pw", "别人");
        String otherToken = other.getString("token");
        long otherId = other.getLongValue("member_id");

        // The non-author gets 1 for the open video and 5 for the unpaid red-packet one. Sending
        // the packet while the balance is still zero returns 6.
        assertEquals(1, code("video/inner/getVideoDetail", otherToken, "video_id", open, "member_id", otherId));
        assertEquals(5, code("video/inner/getVideoDetail", otherToken, "video_id", red, "member_id", otherId));
        assertEquals(6, code("video/inner/sendRedPaperForVideo", otherToken, "video_id", red, "member_id", otherId));
        // an order the payment provider has not called back for adds nothing
        api("pay/inner/addBalanceRecord", otherToken, "member_id", otherId, "price", 50);
        assertEquals(0.0, balance(otherToken, otherId), 0);
        // A recharge of exactly 5 is enough: the send then returns 1, and the detail opens with 1.
        recharge(otherToken, otherId, 5);
        assertEquals(1, code("video/inner/sendRedPaperForVideo", otherToken, "video_id", red, "member_id", otherId));
        assertEquals(1, code("video/inner/getVideoDetail", otherToken, "video_id", red, "member_id", otherId));

        // the author watches their own red-packet video without a prompt
        waitForPlayer(openFromDiscover(logIn(mobile, "pw"), red));
    }

    /**
     * Polls until a fragment fills layout_video, the container that the first test found empty
     * while the prompt showed.
     */
    private static void waitForPlayer(final Activity page) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((FragmentActivity) page).getSupportFragmentManager().findFragmentById(R.id.layout_video) != null;
            }
        });
    }

    /**
     * Reads the balance from the member record on the server, not from the copy stored in the app.
     */
    static double balance(String token, long member) throws Exception {
        return api("personal/inner/getMemberById", token, "member_id", member).getJSONObject("result").getDoubleValue("balance");
    }

    /**
     * Returns only the response's code field, so callers can compare statuses without reading any
     * result.
     */
    private static int code(String path, String token, Object... keyValues) throws Exception {
        return api(path, token, keyValues).getIntValue("code");
    }
}
