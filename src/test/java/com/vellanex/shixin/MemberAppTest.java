package com.vellanex.shixin;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.vellanex.shixin.activity.BaseActivity;
import com.vellanex.shixin.fragment.FindFragment;
import com.vellanex.shixin.utils.SharedPreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the settings, money and publishing job tests share. */
public abstract class MemberAppTest extends AppTest {

    /** A new member (password pw123); with a balance when price > 0: an order the provider's callback marks paid. */
    protected static JSONObject member(String mobile, double price) throws Exception {
        JSONObject member = newMember(mobile, "pw123", "阿" + mobile.substring(7));
        if (price > 0) {
            recharge(member.getString("token"), member.getLongValue("member_id"), price);
        }
        return member;
    }

    /** Logs in through the login screen; answers the main screen once it holds the member. */
    protected static Activity home(String mobile) throws Exception {
        final Activity main = logIn(mobile, "pw123");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new SharedPreferenceUtils(main).getObject("member") != null;
            }
        });
        return main;
    }

    /** The member as the server holds it now (token: a current one). */
    protected static JSONObject onServer(long id, String token) throws Exception {
        return api("personal/inner/getMemberById", token, "member_id", id).getJSONObject("result");
    }

    protected static String token(Activity activity) {
        return new SharedPreferenceUtils(activity).getString("token");
    }

    /** Taps row position of the drawer's menu; answers the screen it opened. */
    protected static Activity drawerRow(Activity main, int position) throws Exception {
        clickRow((ListView) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_main_left).getView().findViewById(R.id.list_view), position);
        return next(main);
    }

    /** The wallet, from the drawer, once it has the minimum withdrawal from the server. */
    protected static Activity wallet(Activity main) throws Exception {
        final BaseActivity wallet = (BaseActivity) drawerRow(main, 3);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !wallet.progressDialog.isShowing();
            }
        });
        return wallet;
    }

    /** The main screen's Discover grid. */
    protected static PullToRefreshGridView discover(Activity main) {
        return (PullToRefreshGridView) fragment(main, FindFragment.class).getView().findViewById(R.id.grid_view);
    }

    protected static void clickRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The view below root whose text is text, clicked. */
    protected static void clickText(View root, String text) throws Exception {
        View view = find(root, text);
        assertNotNull("no \"" + text + "\" on screen", view);
        Thread.sleep(350);
        view.performClick();
        idle();
    }

    protected static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The screen shown again after the one above it closed. */
    protected static void resume(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        idle();
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void waitClosed(final Activity screen) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    /** Waits until the screen's request is answered (its progress dialog gone). */
    protected static void answered(final Activity screen) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !((BaseActivity) screen).progressDialog.isShowing();
            }
        });
    }

    /** The stream URLs handed to the player stand-in of a screen (its private videoInfo). */
    protected static String[] streamUrls(Activity activity) throws Exception {
        return (String[]) field(field(activity.findViewById(R.id.qcloud_video_view), "videoInfo"), "streamUrls");
    }

    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    protected static byte[] download(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        in.close();
        return bytes.toByteArray();
    }
}
