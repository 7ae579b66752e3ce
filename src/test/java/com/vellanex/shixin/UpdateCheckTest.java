/*
 * Tests the update check against the server configuration in stubs/server/config.json. The first
 * test logs in, waits for the update dialog and accepts it. It then runs DownService from the
 * intent the main screen started and follows its notification to 100% and the install intent. The
 * second test starts its own RestServer whose version name is "1.0" and expects no dialog. The
 * third serves a download without a length. serve and button are package-visible helpers: serve
 * points the app at a handler of the test, and button finds a clickable text in a dialog.
 */
package com.vellanex.shixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.vellanex.shixin.version.DownService;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import server.RestServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The update check at start; a newer version downloads through DownService and asks to install. */
public class UpdateCheckTest extends AppTest {

    /**
     * config() parses the file again on each call, so the copy changed in
     * currentVersionShowsNothing leaves this one untouched.
     */
    private static final JSONObject CONFIG = config();

    @Test
    public void newerVersionIsDownloadedWithProgressAndOfferedForInstall() throws Exception {
        // External storage is reported as mounted before the download starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String mobile = newMobile();
        newMember(mobile, "pw", "升级");
        final Activity main = logIn(mobile, "pw");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return updateDialog() != null;
            }
        });
        String shown = texts(updateDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains(CONFIG.getJSONObject("version").getString("description")));
        // Accepting the dialog records a start of DownService on the main screen.
        button(updateDialog(), "确定").performClick();

        Intent intent = shadowOf(main).getNextStartedService();
        assertEquals(DownService.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records a service start, so the test builds and starts DownService
        // itself with the recorded intent.
        final Service service = Robolectric.buildService(DownService.class, intent).create().startCommand(0, 1).get();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download's notification, id 11, is posted once the service has started.
        Notification notification = shadowOf(manager).getNotification(11);
        assertNotNull(notification);
        // The download is treated as finished once the service starts the install activity.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(service).peekNextStartedActivity() != null;
            }
        });
        // The notification's layout is inflated from its RemoteViews to read the last text and
        // progress set on it.
        View progress = notification.contentView.apply(main, null);
        assertEquals("100%", ((TextView) progress.findViewById(R.id.down_tv)).getText().toString());
        ProgressBar bar = (ProgressBar) progress.findViewById(R.id.pgb);
        assertEquals(bar.getMax(), bar.getProgress());
        // The notification has been removed by the time the install is offered.
        assertNull(shadowOf(manager).getNotification(11));

        Intent install = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installed file's content must equal the config's version content, so the bytes went
        // through intact.
        assertEquals(CONFIG.getJSONObject("version").getString("content"),
                new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void currentVersionShowsNothing() throws Exception {
        JSONObject config = config();
        // The version name is set to "1.0", which this test expects the app to treat as its
        // current version.
        config.getJSONObject("version").put("name", "1.0");
        File file = new File("target/config-current.json");
        Files.write(file.toPath(), config.toJSONString().getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server pick a free port, which is read back for pointAt.
        RestServer current = RestServer.start(0, file.getPath());
        try {
            pointAt(current.getPort(), current.getHttpsProxyPort());
            String mobile = newMobile();
            newMember(mobile, "pw", "最新");
            final Activity main = logIn(mobile, "pw");
            // Waiting for the nickname and txt_horse fields shows that the member's data has been
            // loaded after the login.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ((TextView) main.findViewById(R.id.txt_nickname)).length() > 0
                            && ((TextView) main.findViewById(R.id.txt_horse)).length() > 0;
                }
            });
            Thread.sleep(300); // the version answer was asked for first; give it time all the same
            idle();
            assertNull(updateDialog());
        } finally {
            current.stop();
        }
    }

    /** An update sent without its length (chunked) is offered for install once read. */
    @Test
    public void updateWithoutLengthIsOfferedForInstall() throws Exception {
        HttpServer chunked = serve(ex -> {
            // Length 0 makes HttpServer send a chunked body with no Content-Length.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("apk".getBytes());
            ex.close();
        });
        try {
            // The service is given a cache directory to save into and a remote address. The
            // request is routed to the chunked server because serve has pointed the app at it.
            Intent intent = new Intent().putExtra("localUrl", RuntimeEnvironment.getApplication().getCacheDir().getPath())
                    .putExtra("remoUrl", "http://server.example/shixin.apk");
            final Service service = Robolectric.buildService(DownService.class, intent).create().startCommand(0, 1).get();
            waitFor(() -> shadowOf(service).peekNextStartedActivity() != null);
        } finally {
            chunked.stop(0);
        }
    }

    /** Points the app (the proxy settings) at a server of the test that answers each request with handler. */
    static HttpServer serve(HttpHandler handler) throws Exception {
        // Port 0 gives a free port, and backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", handler);
        server.start();
        int port = server.getAddress().getPort();
        // pointAt gets the handler's port and the local port of an HTTPS proxy made by
        // RestServer.httpsProxy for that port.
        pointAt(port, RestServer.httpsProxy(0, port).getLocalPort());
        return server;
    }

    private static Dialog updateDialog() {
        // Returns null while no dialog showing 检查更新 is open, so callers can poll for it or assert
        // that it is absent.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("检查更新")) return dialog;
        }
        return null;
    }

    /** The dialog's clickable text view with the given text. */
    static View button(Dialog dialog, String text) {
        // Only touchable views are searched, and contentEquals compares the text without
        // converting it to a String.
        for (View view : dialog.getWindow().getDecorView().getTouchables()) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        }
        throw new AssertionError("no button " + text);
    }

    private static JSONObject config() {
        try {
            // A read or parse failure is rethrown unchecked so the method can initialise the
            // static field.
            return JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/config.json")), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
