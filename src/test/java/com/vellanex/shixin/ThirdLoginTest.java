/*
 * Tests sign-in through WeChat, Weibo and QQ. Each platform's profile is set as system properties
 * named umeng.<platform>.<key>, and after signing in, the member the server holds is compared with
 * that profile. signIn taps a platform, waits for the main screen and returns its preferences for
 * the token and member id. clearProfiles removes every umeng. property after each test, so
 * profiles do not carry over to other tests.
 */
package com.vellanex.shixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.vellanex.shixin.activity.MainActivity;
import com.vellanex.shixin.utils.SharedPreferenceUtils;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Log in through WeChat, Weibo and QQ (sign-in stand-in) → thirdLogin → main screen. */
public class ThirdLoginTest extends AppTest {

    @After
    public void clearProfiles() {
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("umeng.")) System.clearProperty(name);
        }
    }

    @Test
    public void createsTheMemberOnceAndLogsIn() throws Exception {
        // The new mobile serves only as a unique suffix for the platform ids, so the first sign-in
        // of each platform creates a new member.
        String id = newMobile();
        // The platforms name their fields differently (openid or id, nickname or screen_name) and
        // give gender in different forms: "2", "m" and "女".
        profile("WEIXIN", "openid", "wx" + id, "nickname", "微信用户", "headimgurl", "http://server.example/wx.png", "sex", "2");
        profile("SINA", "id", "wb" + id, "screen_name", "微博用户", "profile_image_url", "http://server.example/wb.png", "gender", "m");
        profile("QQ", "openid", "qq" + id, "screen_name", "QQ用户", "profile_image_url", "http://server.example/qq.png", "gender", "女");
        // Each row holds the button, the expected nickname, the stored sex and the avatar's file
        // prefix; for example, Weibo's "m" is stored as 1 and QQ's "女" as 2.
        Object[][] cases = {{R.id.layout_wechat, "微信用户", 2, "wx"},
                {R.id.layout_weibo, "微博用户", 1, "wb"}, {R.id.layout_qq, "QQ用户", 2, "qq"}};
        for (Object[] c : cases) {
            SharedPreferenceUtils prefs = signIn((Integer) c[0]);
            long memberId = prefs.getLong("member_id");
            JSONObject member = api("personal/inner/getMemberById", prefs.getString("token"), "member_id", memberId).getJSONObject("result");
            assertEquals(c[1], member.getString("nickname"));
            assertEquals(c[2], member.getIntValue("sex"));
            assertEquals("http://server.example/" + c[3] + ".png", member.getString("avatar"));
            // the same account again finds that member
            assertEquals(memberId, signIn((Integer) c[0]).getLong("member_id"));
        }
    }

    /** The server refusing the sign-in (an error code, no result) keeps the login screen and says why. */
    @Test
    public void refusedSignInStaysOnTheLoginScreen() throws Exception {
        profile("WEIXIN", "openid", "wx" + newMobile(), "nickname", "微信用户", "sex", "1");
        // serve points the app at a local server that answers every request with code 0 and a
        // message but no result.
        HttpServer refusing = UpdateCheckTest.serve(ex -> {
            byte[] answer = "{\"code\":0,\"message\":\"该账号已停用\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        try {
            Activity login = launch();
            click(login, R.id.layout_wechat);
            waitFor(() -> "该账号已停用".equals(ShadowToast.getTextOfLatestToast()));
            // No activity was started, so the app stayed on the login screen.
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            // The server is stopped even when an assertion fails.
            refusing.stop(0);
        }
    }

    /** Taps a platform on the login screen; answers the preferences once the main screen opened. */
    private static SharedPreferenceUtils signIn(int platform) throws Exception {
        final Activity login = launch();
        click(login, platform);
        // peekNextStartedActivity does not consume the recorded start, so next can still take it
        // afterwards.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        Activity main = next(login);
        assertTrue(main instanceof MainActivity);
        // A successful sign-in finishes the login screen.
        assertTrue(login.isFinishing());
        return new SharedPreferenceUtils(main);
    }

    private static void profile(String platform, String... keyValues) {
        // The arguments alternate key and value, so an odd count throws when reading keyValues[i +
        // 1].
        for (int i = 0; i < keyValues.length; i += 2) System.setProperty("umeng." + platform + "." + keyValues[i], keyValues[i + 1]);
    }
}
