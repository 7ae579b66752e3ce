/*
 * Checks three server rules: which token an inner path accepts, which SMS code a password reset
 * accepts, and how a list is split into pages. The first and last tests call the server directly
 * through api. The middle test drives the login and forget-password screens. Each test makes its
 * own member from newMobile, so no test depends on another's accounts.
 */
package com.vellanex.shixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.Callable;

import server.RestServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The rules the sign-in, register, password and list jobs rest on: tokens, SMS codes, paging. */
public class ServerRulesTest extends AppTest {

    @Test
    public void innerPathsTakeOnlyTheNewestToken() throws Exception {
        String mobile = newMobile();
        JSONObject first = newMember(mobile, "pw", "令牌");
        String path = "personal/inner/getMemberById";
        Object id = first.get("member_id");
        // Without a token, the inner path answers code 4, the same code the superseded token gets
        // below.
        assertEquals(4, api(path, null, "member_id", id).getIntValue("code"));
        // Logging in again issues a new token, and from then on the token newMember returned is
        // refused.
        String second = api("personal/login", null, "mobile", mobile, "password", "pw").getJSONObject("result").getString("token");
        assertEquals(4, api(path, first.getString("token"), "member_id", id).getIntValue("code"));
        assertEquals("令牌", api(path, second, "member_id", id).getJSONObject("result").getString("nickname"));
    }

    @Test
    public void smsCodeMustBeTheLastOneSentToThatMobile() throws Exception {
        String mobile = newMobile();
        newMember(mobile, "pw", "验证");
        // This is the code the server last sent to this mobile, the one used to register it.
        String old = RestServer.lastCode(mobile);
        // A registered mobile is refused by message even when the code sent to it is given.
        assertEquals("该手机号已注册", api("personal/register", null, "mobile", mobile, "code", old, "password", "x").getString("message"));

        Activity login = launch();
        click(login, R.id.txt_forget_password);
        Activity forget = next(login);
        type(forget, R.id.edit_mobile, mobile);
        ForgetPwdTest.sendCode(forget);
        type(forget, R.id.edit_password, "new");
        submit(forget, "请输入验证码！");
        // sendCode has just sent a new code, so old is normally stale. If the new code happens to
        // equal it, a different value is typed, so either way the code is wrong.
        type(forget, R.id.edit_validate_code, old.equals(RestServer.lastCode(mobile)) ? "000000" : old);
        submit(forget, "验证码错误");
        // The stale code stays in the box, and the reply expected is the one for an unregistered
        // mobile.
        type(forget, R.id.edit_mobile, newMobile());
        submit(forget, "该手机号未注册");
        assertFalse(forget.isFinishing());
        // Login code 1 shows that none of the refused submits changed the password.
        assertEquals(1, api("personal/login", null, "mobile", mobile, "password", "pw").getIntValue("code"));
    }

    @Test
    public void pagesAreNewestFirstAndEndWithNoData() throws Exception {
        JSONObject member = newMember(newMobile(), "pw", "分页");
        for (int i = 1; i <= 3; i++) publish(member, 1, "第" + i + "个");
        // Expected titles per page with page_size 2, newest first: page 1 holds 3 and 2, page 2
        // holds 1, and page 3 is empty.
        String[][] pages = {{"第3个", "第2个"}, {"第1个"}, {}};
        for (int page = 0; page < pages.length; page++) {
            JSONObject answer = api("personal/inner/getPersonalVideoList", member.getString("token"), "member_id", member.get("member_id"),
                    "target_id", member.get("member_id"), "page_number", page + 1, "page_size", 2);
            JSONArray rows = answer.getJSONArray("result");
            // A page with rows answers code 1; the empty page past the end answers code 2.
            assertEquals(pages[page].length == 0 ? 2 : 1, answer.getIntValue("code"));
            assertEquals(pages[page].length, rows.size());
            for (int i = 0; i < rows.size(); i++) assertEquals(pages[page][i], rows.getJSONObject(i).getString("title"));
        }
    }

    private static void submit(Activity forget, final String message) throws Exception {
        // The toast record is cleared first so an earlier toast with the same text cannot end the
        // wait at once.
        ShadowToast.reset();
        click(forget, R.id.btn_submit);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return message.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
