/*
 * Tests withdrawing from a balance of 300 set by member(mobile, 300). A bank card is added in
 * three steps: name and number, then bank and mobile, then the SMS code. The first test adds a
 * card, tries amounts the app refuses, and withdraws 120, checking the balance on the server and
 * in the wallet. The second covers the refusals: no account chosen, bank list unreachable, an
 * unrecognised card number and a wrong code.
 */
package com.vellanex.shixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.RestServer;

/** Withdraw to a bank card added in three steps; the amount is checked against the minimum and the balance. */
public class TixianTest extends MemberAppTest {

    @Test
    public void addsABankCardAndWithdrawsFromTheBalance() throws Exception {
        String mobile = newMobile();
        long id = member(mobile, 300).getLongValue("member_id");
        Activity main = home(mobile);
        Activity wallet = wallet(main);
        click(wallet, R.id.btn_tixian);
        Activity tixian = next(wallet);
        // The hint shows the minimum before anything is typed.
        assertEquals("最低提现100.00元", ((TextView) tixian.findViewById(R.id.edit_price)).getHint());

        click(tixian, R.id.txt_add_bank);
        Activity bank = next(tixian);
        type(bank, R.id.edit_name, "张三");
        type(bank, R.id.edit_account, "6222021234567890");
        // Step one names the bank from the card number, and this number's bank appears in step
        // two.
        click(bank, R.id.btn_next_step1);
        waitForText(bank.findViewById(R.id.layout_step2), "中国工商银行");
        // the wheel, dragged up to its last bank
        click(bank, R.id.txt_bank);
        pull(dialog().findViewById(R.id.wheel_bank), false);
        clickText(dialog(), "完成");
        // The bank picked on the wheel replaces the one derived from the card number.
        assertEquals("招商银行", texts(bank.findViewById(R.id.txt_bank)).trim());
        String bankMobile = newMobile();
        type(bank, R.id.edit_mobile, bankMobile);
        click(bank, R.id.btn_next_step2);
        answered(bank);
        assertEquals(View.VISIBLE, bank.findViewById(R.id.layout_step3).getVisibility());
        // The code description masks the bank mobile, starting with its first four digits followed
        // by ****.
        assertTrue(texts(bank.findViewById(R.id.txt_code_desc)).startsWith(bankMobile.substring(0, 4) + "****"));
        // This is the code the server sent to the bank mobile.
        type(bank, R.id.edit_validate_code, RestServer.lastCode(bankMobile));
        click(bank, R.id.btn_next_step3);
        waitClosed(bank);

        // Resuming the withdraw screen reloads its card list, which now shows the new card.
        resume(tixian);
        waitForText(tixian.findViewById(R.id.list_view), "招商银行  6222021234567890");
        // Each pair is an amount and the toast it draws. "." gives no amount, 99 is under the 100
        // minimum, and 300.01 exceeds the balance of 300. The toasts are read at once, so these
        // checks need no reply.
        for (String[] refused : new String[][]{{".", "请输入提现金额！"}, {"99", "最低提现100.00元！"}, {"300.01", "余额不足！"}}) {
            type(tixian, R.id.edit_price, refused[0]);
            click(tixian, R.id.btn_submit);
            assertEquals(refused[1], ShadowToast.getTextOfLatestToast());
        }
        type(tixian, R.id.edit_price, "120");
        click(tixian, R.id.btn_submit);
        waitClosed(tixian);
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        // The server balance is 300 − 120 = 180.
        assertEquals(180, onServer(id, token(main)).getDoubleValue("balance"), 0);
        resume(wallet);
        // The wallet shows the new balance only after it is resumed.
        assertEquals("￥180.0", texts(wallet.findViewById(R.id.txt_balance)).trim());
    }

    @Test
    public void refusesAWithdrawalWithoutAccountAnUnknownCardAndAWrongCode() throws Exception {
        String mobile = newMobile();
        member(mobile, 300);
        Activity wallet = wallet(home(mobile));
        click(wallet, R.id.btn_tixian);
        Activity tixian = next(wallet);
        type(tixian, R.id.edit_price, "120");
        click(tixian, R.id.btn_submit);
        // A valid amount is still refused while no card is chosen.
        assertEquals("请选择提现账号！", ShadowToast.getTextOfLatestToast());

        // the bank list can't be had (nothing answers): the picker then keeps the card's own bank
        String port = System.getProperty("https.proxyPort");
        // Sending HTTPS requests to a closed port makes loading the bank list fail; the saved port
        // is restored once the error shows.
        System.setProperty("https.proxyPort", closedPort());
        click(tixian, R.id.txt_add_bank);
        Activity bank = next(tixian);
        waitForToast(bank.getString(R.string.net_error));
        System.setProperty("https.proxyPort", port);
        type(bank, R.id.edit_name, "李四");
        type(bank, R.id.edit_account, "9999001234567890");
        click(bank, R.id.btn_next_step1);
        // A card number the server cannot match is refused, and step two stays hidden.
        waitForToast("无法识别该银行卡，请核对卡号");
        assertEquals(View.GONE, bank.findViewById(R.id.layout_step2).getVisibility());
        type(bank, R.id.edit_account, "6227001234567890");
        click(bank, R.id.btn_next_step1);
        waitForText(bank.findViewById(R.id.layout_step2), "中国建设银行");
        click(bank, R.id.txt_bank);
        // With no bank list loaded, pressing the picker's button without moving the wheel keeps
        // the bank derived from the card.
        clickText(dialog(), "完成");
        assertEquals("中国建设银行", texts(bank.findViewById(R.id.txt_bank)).trim());
        type(bank, R.id.edit_mobile, newMobile());
        click(bank, R.id.btn_next_step2);
        type(bank, R.id.edit_validate_code, "000000");
        click(bank, R.id.btn_next_step3);
        waitForToast("验证码错误");
        // A wrong code keeps the bank screen open.
        assertTrue(!bank.isFinishing());
    }
}
