/*
 * Drives the settings screen, reached through drawer row 4, for a member made by member(mobile, 0)
 * and logged in with pw123. Each step's effect is checked on the screens and also on the server
 * through api. The first test changes the password, opens and cancels the update dialog, and logs
 * out. The second covers the security screen's own blank-field checks and the server's refusal of
 * a wrong old password.
 */
package com.vellanex.shixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.vellanex.shixin.activity.LoginActivity;
import com.vellanex.shixin.activity.SystemSettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** System settings from the drawer: account security, update check, log out. */
public class SystemSettingTest extends MemberAppTest {

    @Test
    public void changesPasswordChecksForUpdateAndLogsOut() throws Exception {
        String mobile = newMobile();
        member(mobile, 0);
        Activity main = logIn(mobile, "pw123");
        // The token from this session is kept to show later that it stops working.
        String oldToken = token(main);
        Activity settings = drawerRow(main, 4);
        assertTrue(settings instanceof SystemSettingActivity);

        click(settings, R.id.layout_account_security);
        Activity security = next(settings);
        type(security, R.id.edit_old_pwd, "pw123");
        type(security, R.id.edit_new_pwd, "newpw456");
        // The header's right button submits the change, and the security screen closes on success.
        click(security, R.id.layout_header_right);
        waitClosed(security);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // Login code 0 shows the old password no longer works.
        assertEquals(0, api("personal/login", null, "mobile", mobile, "password", "pw123").getIntValue("code"));

        click(settings, R.id.layout_check_version);
        // The dialog text is the title followed by the numbered description lines, each ending
        // with a newline.
        waitForDialog("检查更新\n1. 新增私人定制\n2. 修复已知问题\n");
        clickText(dialog(), "取消");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(settings, R.id.btn_logout);
        Activity login = next(settings);
        assertTrue(login instanceof LoginActivity);
        // Logout finishes both the main and the settings screens and clears the stored token.
        assertTrue(main.isFinishing() && settings.isFinishing());
        assertEquals("", token(login));
        // logged in again with the new password, the old token is refused
        logIn(mobile, "newpw456");
        assertEquals(4, api("personal/inner/getMemberById", oldToken, "member_id", 0).getIntValue("code"));
    }

    @Test
    public void refusesBlankFieldsAndShowsTheServersMessageForAWrongOldPassword() throws Exception {
        String mobile = newMobile();
        member(mobile, 0);
        Activity settings = drawerRow(logIn(mobile, "pw123"), 4);
        click(settings, R.id.layout_account_security);
        Activity security = next(settings);
        click(security, R.id.layout_header_right);
        // Blank fields are refused before any request, so the toast can be read at once without
        // waiting.
        assertEquals("请输入旧密码！", ShadowToast.getTextOfLatestToast());
        type(security, R.id.edit_old_pwd, "wrong");
        click(security, R.id.layout_header_right);
        assertEquals("请输入新密码！", ShadowToast.getTextOfLatestToast());
        type(security, R.id.edit_new_pwd, "newpw456");
        click(security, R.id.layout_header_right);
        // This message comes from the server's reply, so the test waits for it.
        waitForToast("原密码错误");
        assertFalse(security.isFinishing());
        // Login code 1 shows the password was left unchanged.
        assertEquals(1, api("personal/login", null, "mobile", mobile, "password", "pw123").getIntValue("code"));
    }
}
