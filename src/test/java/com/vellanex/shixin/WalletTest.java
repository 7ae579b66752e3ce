/*
 * Checks both sides of the withdraw minimum with two new members. With 150, the withdraw button is
 * enabled and opens TixianActivity with 100 as its price extra, and recharge opens
 * RechargeActivity. With 99, the button is not clickable and its label names the 100.00 minimum.
 */
package com.vellanex.shixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.vellanex.shixin.activity.RechargeActivity;
import com.vellanex.shixin.activity.TixianActivity;

import org.junit.Test;

/** The wallet: balance, withdraw only from the dictionary's minimum (100), recharge. */
public class WalletTest extends MemberAppTest {

    @Test
    public void showsTheBalanceAndEnablesWithdrawOnlyFromTheMinimum() throws Exception {
        String rich = newMobile();
        member(rich, 150);
        Activity wallet = wallet(home(rich));
        assertEquals("￥150.0", texts(wallet.findViewById(R.id.txt_balance)).trim());
        assertTrue(wallet.findViewById(R.id.btn_tixian).isClickable());
        assertEquals("提现\n", texts(wallet.findViewById(R.id.btn_tixian)));
        click(wallet, R.id.btn_tixian);
        // The intent is read from Robolectric's shadow, so its class and price extra can be
        // checked without starting the withdraw screen.
        Intent tixian = org.robolectric.Shadows.shadowOf(wallet).getNextStartedActivity();
        assertEquals(TixianActivity.class.getName(), tixian.getComponent().getClassName());
        assertEquals(100, tixian.getDoubleExtra("price", 0), 0);
        click(wallet, R.id.btn_chongzhi);
        assertTrue(next(wallet) instanceof RechargeActivity);

        String poor = newMobile();
        member(poor, 99);
        wallet = wallet(home(poor));
        assertEquals("￥99.0", texts(wallet.findViewById(R.id.txt_balance)).trim());
        // 99 < 100, so withdrawing stays disabled.
        assertFalse(wallet.findViewById(R.id.btn_tixian).isClickable());
        assertEquals("提现(满100.00可提现)\n", texts(wallet.findViewById(R.id.btn_tixian)));
    }
}
