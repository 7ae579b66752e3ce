/*
 * Checks that recharging creates orders but never credits the balance by itself. The wallet's
 * recharge screen must list six server packages and refuse to recharge when none is ticked. It
 * must then create one order for each way to pay. The orders are read straight from the test
 * server, formatted and sorted so that their arrival order does not matter. The balance must stay
 * at zero both on screen and on the server.
 */
package com.vellanex.shixin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Recharge packages from the server; Alipay and WeChat each create an order; nothing is paid. */
public class RechargeTest extends MemberAppTest {

    @Test
    public void createsAnOrderForEachWayToPayAndKeepsTheBalance() throws Exception {
        String mobile = newMobile();
        final long id = member(mobile, 0).getLongValue("member_id");
        Activity main = home(mobile);
        Activity wallet = wallet(main);
        click(wallet, R.id.btn_chongzhi);
        Activity recharge = next(wallet);
        GridView packages = (GridView) recharge.findViewById(R.id.grid_view);
        waitForText(packages, "500");
        // texts joins each package label with a trailing newline, in grid order.
        assertEquals("10\n30\n50\n100\n200\n500\n", texts(packages));

        click(recharge, R.id.btn_recharge);
        assertEquals("请选择您要充值的套餐！", ShadowToast.getTextOfLatestToast());
        // Position 1 is the 30 package, paid the default way; the expected order records that way
        // as pay_type 1.
        pick(packages, 1);
        click(recharge, R.id.btn_recharge);
        waitForToast("支付未完成");
        // Position 3 is the 100 package. Tapping layout_wechat before recharging switches the way
        // to pay, which the expected order records as pay_type 2.
        pick(packages, 3);
        click(recharge, R.id.layout_wechat);
        click(recharge, R.id.btn_recharge);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the server holds exactly two orders for this member.
                return restServer.orders(id).size() == 2;
            }
        });
        List<String> orders = new ArrayList<>();
        for (JSONObject order : restServer.orders(id)) {
            orders.add(order.getIntValue("price") + " by " + order.getIntValue("pay_type") + ", status " + order.getIntValue("status"));
        }
        // Sorting compares the orders as strings, so "100 ..." comes before "30 ..." whatever
        // order the server stored them in.
        Collections.sort(orders);
        assertEquals("[100 by 2, status 0, 30 by 1, status 0]", orders.toString());
        assertEquals("您的钱包余额：￥0.0", texts(recharge.findViewById(R.id.txt_balance)).trim());
        assertEquals(0, onServer(id, token(main)).getDoubleValue("balance"), 0);
    }

    /** Ticks the package at position. */
    private static void pick(GridView packages, int position) {
        ((View) packages.getChildAt(position).findViewById(R.id.radio_button)).performClick();
    }
}
