package com.vellanex.shixin;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.content.Intent;

import com.vellanex.shixin.activity.MediaPlayerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 23: the media player screen hands its video URL to the player. */
public class MediaPlayerTest extends MemberAppTest {

    /** The server holds no such video: the cache copy fails, and the next opening streams the URL again. */
    @Test
    public void handsItsVideoUrlToThePlayer() throws Exception {
        for (int opening = 0; opening < 2; opening++) {
            Activity player = start(new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class));
            assertArrayEquals(new String[]{"http://video.example/2016-04-01/1459492366851-export.mp4"}, streamUrls(player));
            Thread.sleep(1000);   // the cache copy's download
            idle();
        }
    }
}
