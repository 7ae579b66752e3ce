/*
 * Checks login against the test server. A valid pair reaches the main screen and stores the member
 * id and a non-empty token in shared preferences. A blank password is refused at once. A wrong
 * password shows the server's message and starts no other screen.
 */
package com.vellanex.shixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.vellanex.shixin.activity.MainActivity;
import com.vellanex.shixin.utils.SharedPreferenceUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Log in with mobile and password. */
public class LoginTest extends AppTest {

    @Test
    public void logsInAndSavesTokenAndMember() throws Exception {
        String mobile = newMobile();
        // The id from the registration reply, compared later with the stored member_id.
        long id = newMember(mobile, "pw123", "小明").getLongValue("member_id");
        // mobile, password and token go over TLS only: plain HTTP has no server meanwhile
        System.setProperty("http.proxyPort", closedPort());
        Activity main = logIn(mobile, "pw123");
        assertTrue(main instanceof MainActivity);
        SharedPreferenceUtils prefs = new SharedPreferenceUtils(main);
        assertEquals(id, prefs.getLong("member_id"));
        assertTrue(prefs.getString("token").length() > 0);
    }

    @Test
    public void refusesBlankPasswordAndShowsTheServersMessageForAWrongOne() throws Exception {
        String mobile = newMobile();
        newMember(mobile, "pw123", "小红");
        final Activity login = launch();
        type(login, R.id.edit_mobile, mobile);
        click(login, R.id.btn_login);
        // Asserted with no wait: the blank-password check happens before any request is made.
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edit_password, "wrong");
        click(login, R.id.btn_login);
        // This message comes from the server's reply, so it is polled rather than read once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Null means the failed attempt started no activity from the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
