/*
 * Runs a three-step publish in the background: the video file is uploaded, then the thumbnail,
 * then a post publishes the video with both returned addresses. Each step is started from the
 * previous step's onSuccess, so the steps run strictly in order and the addresses travel through
 * method parameters rather than fields. A non-success code or network error at either upload shows
 * a toast and stops the service; the final post stops it in onFinished whatever the outcome.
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

public class UploadVideoService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Reads the publish parameters from the start intent and starts the chain; missing extras fall
     * back to video type 1, price 0.0 and member id 0. A null intent makes the first
     * getStringExtra throw, and the catch stops the service instead of crashing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String videoPath = intent.getStringExtra(Constants.Intent.VIDEO_PATH);
            String thum = intent.getStringExtra(Constants.Intent.THUM_PIC);
            int videoType = intent.getIntExtra(Constants.Intent.VIDEO_TYPE, 1);
            double price = intent.getDoubleExtra(Constants.Intent.PRICE, 0d);
            String title = intent.getStringExtra(Constants.Intent.TITLE);
            Long memberId = intent.getLongExtra(Constants.Intent.MEMBER_ID, 0);
            String token = intent.getStringExtra(Constants.Intent.TOKEN);
            uploadVideo(videoPath, thum, videoType, price, title, memberId, token);
        } catch (Exception e) {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void uploadVideo(final String videoPath, final String thum, final int videoType, final double price, final String title, final Long memberId, final String token) {
        HttpUtils.upload(BaseUrl.Video.uploadVideo, videoPath, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                // The server replies with a JSON envelope; only Constants.Code.SUCCESS (1) lets
                // the chain continue, and the uploaded video's address is read from the result map
                // under video_url.
                SingleResult result = JSON.parseObject(s, SingleResult.class);
                if (result.getCode() == Constants.Code.SUCCESS) {
                    String videoUrl = (String) result.getResult().get("video_url");
                    uploadPic(videoUrl, thum, videoType, price, title, memberId, token);
                } else {
                    ToastUtils.showShort(UploadVideoService.this, result.getMessage());
                    stopSelf();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(UploadVideoService.this, getResources().getString(R.string.net_error));
                stopSelf();
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            // Left empty because it runs after onSuccess has already started the thumbnail upload;
            // stopping the service here would end it while that request is still running.
            @Override
            public void onFinished() {
            }
        });
    }

    private void uploadPic(final String videoUrl, String pic, final int videoType, final double price, final String title, final Long memberId, final String token) {
        HttpUtils.upload(BaseUrl.Common.uploadFile, pic, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SingleResult result = JSON.parseObject(s, SingleResult.class);
                if (result.getCode() == Constants.Code.SUCCESS) {
                    // The file endpoint returns the address under url, not video_url as the video
                    // endpoint does.
                    String picUrl = (String) result.getResult().get("url");
                    publishVideo(videoType, price, title, memberId, videoUrl, picUrl, token);
                } else {
                    ToastUtils.showShort(UploadVideoService.this, result.getMessage());
                    stopSelf();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(UploadVideoService.this, getResources().getString(R.string.net_error));
                stopSelf();
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Last step: sends the form with both uploaded addresses under the user's token. The server's
     * message is shown whether publishing succeeded or failed, and onFinished, which follows
     * either onSuccess or onError, is the one place the service stops on this path.
     */
    private void publishVideo(int videoType, double price, String title, Long memberId, String videoUrl, String picUrl, String token) {
        Entity entity = new Entity();
        entity.putValue("video_type", videoType);
        entity.putValue("price", price);
        entity.putValue("title", title);
        entity.putValue("member_id", memberId);
        entity.putValue("video_url", videoUrl);
        entity.putValue("pic_url", picUrl);
        HttpUtils.post(BaseUrl.Video.publishVideo, entity, token, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SingleResult result = JSON.parseObject(s, SingleResult.class);
                ToastUtils.showShort(UploadVideoService.this, result.getMessage());
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(UploadVideoService.this, getResources().getString(R.string.net_error));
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
