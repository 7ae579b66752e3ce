/*
 * Drives the forgot-password flow end to end: it registers a member, opens the screen from login,
 * requests an SMS code and reads it back through RestServer.lastCode, then submits a new password.
 * It then checks the progress dialog, the success toast, that the server now refuses the old
 * password, and that the new one reaches the main screen. sendCode must return before the code is
 * read.
 */
package com.vellanex.shixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.vellanex.shixin.activity.BaseActivity;
import com.vellanex.shixin.activity.MainActivity;

import java.util.Collections;
import java.util.concurrent.Callable;

import server.RestServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Forgot password: SMS code, new password → the old one fails and the new one logs in. */
public class ForgetPwdTest extends AppTest {

    @Test
    public void setsANewPassword() throws Exception {
        String mobile = newMobile();
        newMember(mobile, "old123", "健忘");
        Activity login = launch();
        click(login, R.id.txt_forget_password);
        final BaseActivity forget = (BaseActivity) next(login);
        type(forget, R.id.edit_mobile, mobile);
        sendCode(forget);

        // The code is read only after sendCode saw the sent toast, since it is issued while that
        // request is answered.
        type(forget, R.id.edit_validate_code, RestServer.lastCode(mobile));
        type(forget, R.id.edit_password, "new456");
        // Counted before the tap so that the count after shows one new show, e.g. 1 before and 2
        // after.
        int waits = waits(forget);
        click(forget, R.id.btn_submit);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return forget.isFinishing();
            }
        });
        assertEquals(waits + 1, waits(forget)); // the waiting dialog showed while the request ran
        assertFalse(forget.progressDialog.isShowing());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("手机号或密码错误", api("personal/login", null, "mobile", mobile, "password", "old123").getString("message"));
        assertTrue(logIn(mobile, "new456") instanceof MainActivity);
    }

    /** How often the screen's waiting dialog was shown. */
    static int waits(BaseActivity activity) {
        // frequency counts the entries of the shown-dialog list that are this very dialog
        // instance.
        return Collections.frequency(ShadowDialog.getShownDialogs(), activity.progressDialog);
    }

    /** Taps "get code" and waits for the server's answer. */
    static void sendCode(Activity activity) throws Exception {
        click(activity, R.id.txt_validate_code);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polled because the reply arrives asynchronously; earlier toasts carry other
                // texts and don't match.
                return "验证码已发送".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
