/*
 * Drives a new member with a balance of 100 through two purchases on the VIP screen. The first
 * buys three months for 80 and is checked on screen, by the button label and the expiry date, and
 * on the server, by user_type 2 and a balance of 20. The second tries one month for 30, which the
 * remaining 20 cannot cover. It must lead to the recharge screen and leave the balance unchanged.
 */
package com.vellanex.shixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.vellanex.shixin.activity.RechargeActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The VIP centre: state, benefits, months from the server, bought from the balance. */
public class VipCenterTest extends MemberAppTest {

    @Test
    public void buysThreeMonthsFromTheBalanceThenOffersRechargeWhenShort() throws Exception {
        String mobile = newMobile();
        // The member id is kept so the server's record can be read later, apart from what the
        // screen shows.
        long id = member(mobile, 100).getLongValue("member_id");
        Activity main = home(mobile);
        Activity vip = drawerRow(main, 1);
        assertEquals("升级为VIP", texts(vip.findViewById(R.id.btn_recharge)).trim());
        assertEquals(View.GONE, vip.findViewById(R.id.txt_expired).getVisibility());
        String benefits = texts(vip.findViewById(R.id.grid_view));
        for (String benefit : "红包视频 付费视频低至五折 视频特权 多套视频美化模板 私人定制 优先约会女神 会员标志 VIP会员标示身份尊贵".split(" ")) {
            assertTrue(benefit, benefits.contains(benefit));
        }

        click(vip, R.id.btn_recharge);
        RadioGroup months = (RadioGroup) dialog().findViewById(R.id.radio_group);
        // Waiting for "12", the last option, makes sure the whole month list has arrived before it
        // is compared.
        waitForText(months, "12");
        assertEquals("1\n3\n6\n12\n", texts(months));
        // With no month chosen, the price is the 1-month 30.0. Child 1 is the 3-month option at
        // 80.0, not 3 × 30 = 90.
        assertEquals("30.0", texts(dialog().findViewById(R.id.txt_price)).trim());
        months.getChildAt(1).performClick();
        assertEquals("80.0", texts(dialog().findViewById(R.id.txt_price)).trim());
        clickText(dialog(), "余额支付");
        waitForText(vip.findViewById(R.id.btn_recharge), "去续费");
        assertEquals("VIP开通成功", ShadowToast.getTextOfLatestToast());
        Calendar expiry = Calendar.getInstance();
        // The expected expiry is today plus three calendar months, in the same yyyy-MM-dd form the
        // label uses.
        expiry.add(Calendar.MONTH, 3);
        assertEquals("到期时间：" + new SimpleDateFormat("yyyy-MM-dd").format(expiry.getTime()),
                texts(vip.findViewById(R.id.txt_expired)).trim());
        JSONObject held = onServer(id, token(main));
        assertEquals(2, held.getIntValue("user_type"));
        // 100 − 80 = 20, and a delta of 0 demands an exact match.
        assertEquals(20, held.getDoubleValue("balance"), 0);

        // 20 left: one more month (30) is short, so recharge is offered
        click(vip, R.id.btn_recharge);
        months.getChildAt(0).performClick();
        clickText(dialog(), "余额支付");
        // 30 > 20, so no charge is made and the app asks for a recharge instead.
        waitForDialog("余额不足，请先充值");
        clickText(dialog(), "去充值");
        assertTrue(next(vip) instanceof RechargeActivity);
        assertEquals(20, onServer(id, token(main)).getDoubleValue("balance"), 0);
    }
}
