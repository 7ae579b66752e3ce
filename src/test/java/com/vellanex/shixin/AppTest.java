package com.vellanex.shixin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import encrypt.XXTEA;

import javax.net.ssl.HttpsURLConnection;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import server.RestServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as Android does (manifest, Application, launcher activity) and follows the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Where the server stand-in serves what is uploaded to it. */
    protected static final String FILES = "http://server.example/shixin/rest/files/";

    private static final AtomicLong MOBILES = new AtomicLong(System.currentTimeMillis() % 100000000L);

    /** The server stand-in of this JVM; none when -Dshixin.port names one started by hand. */
    protected static RestServer restServer;

    /** Points the app (through the JVM's proxy settings, trusting its certificate) at the server stand-in. */
    @Before
    public void pointAtServer() throws Exception {
        String port = System.getProperty("shixin.port");
        if (port == null) {
            if (restServer == null) restServer = RestServer.start(0, null);
            pointAt(restServer.getPort(), restServer.getHttpsProxyPort());
        } else {
            pointAt(Integer.parseInt(port), Integer.parseInt(port) + 1);
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(RestServer.sslContext().getSocketFactory());
    }

    /** Sends the app's plain requests to the HTTP port and its HTTPS ones to the HTTPS proxy port. */
    protected static void pointAt(int http, int httpsProxy) {
        System.setProperty("http.proxyPort", String.valueOf(http));
        System.setProperty("https.proxyPort", String.valueOf(httpsProxy));
    }

    /** A port of this machine where nothing listens. */
    protected static String closedPort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return String.valueOf(socket.getLocalPort());
    }

    /** A mobile number no test has used yet. */
    protected static String newMobile() {
        return "13" + String.format("%09d", MOBILES.incrementAndGet());
    }

    /** Calls the server as another client would: data = XXTEA(json) as the app sends it. */
    protected static JSONObject api(String path, String token, Object... keyValues) throws Exception {
        JSONObject params = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) params.put((String) keyValues[i], keyValues[i + 1]);
        HttpURLConnection connection = (HttpURLConnection) new URL("http://server.example/shixin/rest/" + path).openConnection();
        connection.setDoOutput(true);
        if (token != null) connection.setRequestProperty("token", token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("data=" + URLEncoder.encode(XXTEA.encrypt(params.toJSONString(), "YOUR_XXTEA_KEY"), "UTF-8")).getBytes("UTF-8"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        }
        return JSON.parseObject(bytes.toString("UTF-8"));
    }

    /** Whether member follows target, as the server's personal home answers it. */
    protected static boolean follows(String token, long member, long target) throws Exception {
        return api("personal/inner/getPersonalHome", token, "member_id", member, "target_id", target)
                .getJSONObject("result").getIntValue("is_follow") == 1;
    }

    /** Registers a member through the API; answers the login result (member_id, token). */
    protected static JSONObject newMember(String mobile, String password, String nickname) throws Exception {
        api("personal/sendCode", null, "mobile", mobile);
        return api("personal/register", null, "mobile", mobile, "code", RestServer.lastCode(mobile),
                "password", password, "nickname", nickname, "sex", 1, "avatar", "").getJSONObject("result");
    }

    /** The launcher activity that the manifest names, started with its MAIN intent. */
    protected static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) fail("no launcher activity in the manifest");
        main.setClassName(context, found.get(0).activityInfo.name);
        return start(main);
    }

    /** Starts the activity the intent names, through its whole create/start/resume. */
    @SuppressWarnings("unchecked")
    protected static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen that the given one opened last, started. */
    protected static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened from " + from.getClass().getSimpleName(), intent);
        return start(intent);
    }

    /** Publishes a video of member (type 1 public, 2 red packet of 5 yuan); answers its id. */
    protected static long publish(JSONObject member, int type, String title) throws Exception {
        return api("video/inner/publishVideo", member.getString("token"), "member_id", member.getLongValue("member_id"),
                "video_type", type, "price", type == 1 ? 0 : 5, "title", title, "video_url", FILES + title + ".mp4",
                "pic_url", FILES + title + ".jpg").getJSONObject("result").getLongValue("video_id");
    }

    /** Starts the launcher and logs in through the login screen; answers the screen that opened (MainActivity). */
    protected static Activity logIn(String mobile, String password) throws Exception {
        final Activity login = launch();
        type(login, R.id.edit_mobile, mobile);
        type(login, R.id.edit_password, password);
        click(login, R.id.btn_login);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        return next(login);
    }

    /** Drags a pull-to-refresh view down (true: reload) or up (false: next page), as a finger would. */
    protected static void pull(View view, boolean down) {
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, from = down ? 100 : 600, to = down ? 600 : 100;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {from, (from + to) / 2, to, to};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now + i * 10, actions[i], x, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, where xUtils delivers its answers, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Clicks a view; xUtils drops an event click that follows the last one within 300 ms. */
    protected static void click(Activity activity, int id) throws Exception {
        Thread.sleep(350);
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The first view below root whose text is text, or null. */
    protected static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the texts below view hold text. */
    protected static void waitForText(final View view, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(view).contains(text);
            }
        });
    }

    /** Waits until the latest dialog shows text. */
    protected static void waitForDialog(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text);
            }
        });
    }

    /** A recharge order of member, marked paid by the payment provider's callback (the app never calls it). */
    protected static void recharge(String token, long member, double price) throws Exception {
        long order = api("pay/inner/addBalanceRecord", token, "member_id", member, "price", price, "pay_type", 1)
                .getJSONObject("result").getLongValue("id");
        new URL("http://server.example/shixin/rest/pay/alipay_notify?out_trade_no=" + order).openStream().close();
    }

    protected static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The texts of the visible text views below the given view, one a line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) out.append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
