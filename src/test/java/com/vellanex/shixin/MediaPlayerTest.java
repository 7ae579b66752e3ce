package com.vellanex.shixin;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.vellanex.shixin.activity.MediaPlayerActivity;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The media player screen hands its video URL to the player. */
public class MediaPlayerTest extends MemberAppTest {

    private static final String[] URL = {"http://video.example/2016-04-01/1459492366851-export.mp4"};

    /** The server holds no such video: the cache copy fails, and the next opening streams the URL again. */
    @Test
    public void handsItsVideoUrlToThePlayer() throws Exception {
        for (int opening = 0; opening < 2; opening++) {
            Activity player = start(new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class));
            assertArrayEquals(URL, streamUrls(player));
            Thread.sleep(1000);   // the cache copy's download
            idle();
        }
    }

    /** A cache copy cut off halfway (the app left meanwhile) is not played at the next opening. */
    @Test
    public void aCopyCutOffIsNotPlayed() throws Exception {
        final CountDownLatch left = new CountDownLatch(1);
        HttpServer half = UpdateCheckTest.serve(ex -> {
            ex.sendResponseHeaders(200, 100);
            ex.getResponseBody().write(new byte[50]);
            ex.getResponseBody().flush();
            try {
                left.await();
            } catch (InterruptedException e) {
            }
            ex.close();
        });
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class);
            start(intent);
            final File cache = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "video_cache");
            waitFor(() -> cache.list().length > 0);
            assertArrayEquals(URL, streamUrls(start(intent)));
        } finally {
            left.countDown();
            half.stop(0);
        }
    }
}
