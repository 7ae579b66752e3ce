/*
 * Uploads a recorded video in the background and then submits its server address as the member's
 * video verification. The upload callback hands the returned address straight to videoAuth, so the
 * second request only starts after a successful upload; upload failures show a toast and stop the
 * service, and the second request stops it in onFinished.
 */
package com.vellanex.shixin.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.vellanex.shixin.R;
import com.vellanex.shixin.entity.Entity;
import com.vellanex.shixin.entity.SingleResult;
import com.vellanex.shixin.http.BaseUrl;
import com.vellanex.shixin.http.HttpUtils;
import com.vellanex.shixin.utils.Constants;
import com.vellanex.shixin.utils.ToastUtils;

import org.xutils.common.Callback;

public class VideoAuthService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Missing extras give member id 0; a null intent throws on the first read and is caught so the
     * service stops.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String videoPath = intent.getStringExtra(Constants.Intent.VIDEO_PATH);
            Long memberId = intent.getLongExtra(Constants.Intent.MEMBER_ID, 0);
            String token = intent.getStringExtra(Constants.Intent.TOKEN);
            uploadVideo(videoPath, memberId, token);
        } catch (Exception e) {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void uploadVideo(String videoPath, final Long memberId, final String token) {
        HttpUtils.upload(BaseUrl.Video.uploadVideo, videoPath, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                SingleResult result = JSON.parseObject(s, SingleResult.class);
                // Only code 1 (Constants.Code.SUCCESS) continues; any other code shows the
                // server's message and ends the service.
                if (result.getCode() == Constants.Code.SUCCESS) {
                    String videoUrl = (String) result.getResult().get("video_url");
                    videoAuth(memberId, videoUrl, token);
                } else {
                    ToastUtils.showShort(VideoAuthService.this, result.getMessage());
                    stopSelf();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(VideoAuthService.this, getResources().getString(R.string.net_error));
                stopSelf();
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            // Nothing is stopped here: on success the verification post has just been started and
            // still needs the service.
            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Sends the uploaded address under the key video_intro together with the member id, authorised
     * by the token; the server's message is shown for both outcomes and the service stops once the
     * request finishes either way.
     */
    private void videoAuth(Long memberId, String videoUrl, String token) {
        Entity entity = new Entity();
        entity.putValue("member_id", memberId);
        entity.putValue("video_intro", videoUrl);
        HttpUtils.post(BaseUrl.Personal.videoAuth, entity, token, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SingleResult result = JSON.parseObject(s, SingleResult.class);
                ToastUtils.showShort(VideoAuthService.this, result.getMessage());
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(VideoAuthService.this, getResources().getString(R.string.net_error));
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                stopSelf();
            }
        });
    }
}
