/*
 * Drives video publishing end to end. A recorder result is fed back to the main screen, and the
 * upload screen's toasts are checked for a missing title and for bad red-packet amounts. A valid
 * publish must start UploadVideoService, which is then built and started by hand. The published
 * title, type and price are read from the member's video list, and the stored video and cover are
 * downloaded and compared byte for byte. Discover must then show the video first with its
 * red-packet mark. The second test runs both upload services against an unanswered port and then a
 * missing cover, each time expecting an error toast and a self-stop.
 */
package com.vellanex.shixin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.vellanex.shixin.entity.RecordResult;
import com.vellanex.shixin.service.UploadVideoService;
import com.vellanex.shixin.service.VideoAuthService;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Record (recorder stand-in), then publish a red-packet video; it shows in Discover. */
public class PublishVideoTest extends MemberAppTest {

    // the start of an MP4 file: its ftyp box
    static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    @Test
    public void recordsAndPublishesARedPacketVideo() throws Exception {
        String mobile = newMobile();
        final JSONObject me = member(mobile, 0);
        Activity main = home(mobile);
        click(main, R.id.layout_play);
        // The play button must launch the capture intent for a result, so the answer below can be
        // delivered back to that same request.
        ShadowActivity.IntentForResult record = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.intent.getAction());
        // the recorder answers with its video and cover in the app's cache dir
        File video = new File(main.getCacheDir(), "record.mp4"), cover = new File(main.getCacheDir(), "record.png");
        Files.write(video.toPath(), MP4);
        Files.write(cover.toPath(), PersonalSettingTest.PNG);
        // The result bundle holds what the app reads back under RecordResult.RESULT_KEY: a path
        // string and a one-entry thumbnail array pointing at the cover.
        Bundle result = new Bundle();
        result.putString("path", video.getPath());
        result.putStringArray("thumbnail", new String[]{cover.getPath()});
        shadowOf(main).receiveResult(record.intent, Activity.RESULT_OK, new Intent().putExtra(RecordResult.RESULT_KEY, result));
        // The upload screen must open with the recorded file as its only stream URL.
        Activity upload = next(main);
        assertArrayEquals(new String[]{video.getPath()}, streamUrls(upload));

        // Publishing with no title is refused before the type or amount is looked at.
        click(upload, R.id.btn_publish);
        assertEquals("请输入标题！", ShadowToast.getTextOfLatestToast());
        click(upload, R.id.txt_video_type);
        clickText(dialog(), upload.getString(R.string.send_red_paper_look));
        // The price dialog view is captured only once. The next two rounds reopen the type dialog
        // but type into this same view, and the test relies on that view being reused.
        View price = dialog();
        ((TextView) price.findViewById(R.id.edit_price)).setText(".");
        clickText(price, "确定");
        assertEquals("请输入红包金额！", ShadowToast.getTextOfLatestToast());
        click(upload, R.id.txt_video_type);
        clickText(dialog(), upload.getString(R.string.send_red_paper_look));
        ((TextView) price.findViewById(R.id.edit_price)).setText("0.5");
        clickText(price, "确定");
        assertEquals("红包金额至少为：1.0元", ShadowToast.getTextOfLatestToast());
        click(upload, R.id.txt_video_type);
        clickText(dialog(), upload.getString(R.string.send_red_paper_look));
        ((TextView) price.findViewById(R.id.edit_price)).setText("2");
        clickText(price, "确定");
        // Once 2 is accepted, the type label reads the choice back with the amount formatted as
        // 2.0.
        assertEquals("谁可以看：发红包查看，金额：2.0元", texts(upload.findViewById(R.id.txt_video_type)).trim());
        type(upload, R.id.edit_title, "我的第一条");
        click(upload, R.id.btn_publish);
        assertEquals("视频发布成功，请等待管理员审核！", ShadowToast.getTextOfLatestToast());
        // A successful publish closes the upload screen at once; the upload itself happens in the
        // service started below.
        assertTrue(upload.isFinishing());

        Intent service = shadowOf(upload).getNextStartedService();
        assertEquals(UploadVideoService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the captured intent is replayed
        // into a service built here.
        Robolectric.buildService(UploadVideoService.class, service).create().startCommand(0, 1);
        waitForToast("发布成功");
        JSONObject published = api("personal/inner/getPersonalVideoList", token(main), "member_id", me.getLongValue("member_id"),
                "target_id", me.getLongValue("member_id"), "page_number", 1).getJSONArray("result").getJSONObject(0);
        // Title, type and price are joined into one string so that a single assertion checks all
        // three; type 2 is what the red-packet choice sends.
        assertEquals("我的第一条 2 2.0", published.getString("title") + " " + published.getIntValue("video_type") + " " + published.getDoubleValue("price"));
        assertArrayEquals(MP4, download(new URL(published.getString("video_url")).openStream()));
        assertArrayEquals(PersonalSettingTest.PNG, download(new URL(published.getString("pic_url")).openStream()));

        // Discover, pulled down, shows it first with its red-packet mark
        final long id = published.getLongValue("id");
        final PullToRefreshGridView grid = discover(main);
        pull(grid, true);
        // The wait ends when the first grid child exists, the adapter's first item carries the new
        // id, and that child's red-packet icon is visible. Testing the child for null first avoids
        // a lookup before layout.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View first = grid.getRefreshableView().getChildAt(0);
                return first != null && grid.getRefreshableView().getAdapter().getCount() > 0
                        && ((Map<?, ?>) grid.getRefreshableView().getAdapter().getItem(0)).get("id").toString().equals(String.valueOf(id))
                        && first.findViewById(R.id.txt_icon_red_paper).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** A failed upload says so and ends its service: the video with the server out of reach, then a cover that is gone. */
    @Test
    public void failedUploadsSaySoAndStop() throws Exception {
        File video = File.createTempFile("video", ".mp4");
        Files.write(video.toPath(), MP4);
        // The cover path names a .png beside the video that is never written, so the cover upload
        // has no file to send.
        Intent intent = new Intent().putExtra("video_path", video.getPath()).putExtra("thum_pic", video.getPath() + ".png");
        // The configured proxy port is saved so that the third case can restore it.
        String port = System.getProperty("https.proxyPort");
        // The first two cases point HTTPS at port 1, where nothing answers. The third restores the
        // saved port, so only the missing cover is left to make it fail.
        Object[][] cases = {{UploadVideoService.class, "1"}, {VideoAuthService.class, "1"}, {UploadVideoService.class, port}};
        for (Object[] c : cases) {
            System.setProperty("https.proxyPort", (String) c[1]);
            // Resetting the toasts keeps an earlier case's error toast from satisfying this case's
            // assertion.
            ShadowToast.reset();
            @SuppressWarnings("unchecked")
            final Service service = Robolectric.buildService((Class<Service>) c[0], intent).create().startCommand(0, 1).get();
            waitFor(() -> shadowOf(service).isStoppedBySelf());
            assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        }
    }
}
