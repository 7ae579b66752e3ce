/*
 * Tests ordering a custom video from another member's home page. An author publishes one video so
 * the discover grid has a cell, and a buyer with 6000 opens the author's page and then the order
 * screen. The count and total are checked for each option. Then four submits follow: one without
 * content, one that is paid, one the balance can't cover, and one the server refuses after the
 * buyer signs in elsewhere.
 */
package com.vellanex.shixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.vellanex.shixin.activity.PersonalHomeActivity;
import com.vellanex.shixin.activity.RechargeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A private order from another member's home page, paid from the balance. */
public class DingzhiTest extends MemberAppTest {

    @Test
    public void ordersAVideoFromAnotherMembersPageAndOffersRechargeWhenShort() throws Exception {
        JSONObject author = member(newMobile(), 0);
        api("video/inner/publishVideo", author.getString("token"), "video_type", 1, "price", 0, "title", "海边",
                "member_id", author.getLongValue("member_id"), "video_url", "", "pic_url", "");
        String mobile = newMobile();
        long id = member(mobile, 6000).getLongValue("member_id");
        Activity main = home(mobile);
        PullToRefreshGridView grid = discover(main);
        // Waits for the grid to show the text "0", so its cells are loaded before the first cell's
        // avatar is clicked.
        waitForText(grid, "0");
        grid.getRefreshableView().getChildAt(0).findViewById(R.id.image_view_avatar).performClick();
        Activity page = next(main);
        assertTrue(page instanceof PersonalHomeActivity);
        click(page, R.id.btn_dingzhi);
        Activity dingzhi = next(page);
        assertEquals("出行天数：1天\n共计：￥4888\n", shown(dingzhi));
        click(dingzhi, R.id.btn_3_day);
        // Three days cost 3 × 4888 = 14664.
        assertEquals("出行天数：3天\n共计：￥14664\n", shown(dingzhi));
        click(dingzhi, R.id.layout_video);
        // The video option starts at 60 s for 2888; 120 s doubles that to 5776.
        assertEquals("数量：60s\n共计：￥2888\n", shown(dingzhi));
        click(dingzhi, R.id.btn_120_s);
        assertEquals("数量：120s\n共计：￥5776\n", shown(dingzhi));

        // Empty content is refused with a toast and the screen stays open.
        click(dingzhi, R.id.btn_submit);
        assertEquals("请输入定制内容！", ShadowToast.getTextOfLatestToast());
        type(dingzhi, R.id.edit_content, "穿汉服唱一首歌");
        click(dingzhi, R.id.btn_submit);
        waitClosed(dingzhi);
        assertEquals("定制成功", ShadowToast.getTextOfLatestToast());
        // 6000 − 5776 = 224, as recorded on the server.
        assertEquals(224, onServer(id, token(main)).getDoubleValue("balance"), 0);

        // 224 left: a day's appointment (4888) is short, so recharge is offered
        click(page, R.id.btn_dingzhi);
        Activity again = next(page);
        type(again, R.id.edit_content, "杭州");
        click(again, R.id.btn_submit);
        waitForDialog("余额不足，请先充值");
        clickText(dialog(), "去充值");
        assertTrue(next(again) instanceof RechargeActivity);
        assertEquals(224, onServer(id, token(main)).getDoubleValue("balance"), 0);

        // any other refusal (here: signed in elsewhere) is shown as the screen closes
        api("personal/login", null, "mobile", mobile, "password", "pw123");
        click(again, R.id.btn_submit);
        waitClosed(again);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    private static String shown(Activity dingzhi) {
        // Joins the visible texts of the count and total views, each ending with a newline, as the
        // assertions above expect.
        return texts(dingzhi.findViewById(R.id.txt_num)) + texts(dingzhi.findViewById(R.id.txt_price));
    }
}
