/*
 * Stand-in for the Tencent Cloud player's QCloudVideoView: a FrameLayout holding the SurfaceView its
 * layout gives it (id qcloud_player_video_surface). It decodes nothing: it keeps the video info and the
 * play/pause state, reports onPrepared(null) on the main looper once a video is set, and hands key
 * events to the key listeners. It has no controller, brightness, gesture, top bar or back button;
 * fullscreen means landscape.
 */
package com.qcloud.player.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.qcloud.player.VideoInfo;

public class QCloudVideoView extends FrameLayout {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnKeyDownListener {
        boolean onKeyDown(int keyCode, KeyEvent e);
    }

    public interface OnKeyUpListener {
        boolean onKeyUp(int keyCode, KeyEvent e);
    }

    public interface OnKeyLongPressListener {
        boolean onKeyLongPress(int keyCode, KeyEvent e);
    }

    public interface OnKeyMultipleListener {
        boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent e);
    }

    public interface OnToggleFullscreenListener {
        void onToggleFullscreen(boolean fullscreen);
    }

    private VideoInfo videoInfo;
    private boolean playing;
    private OnPreparedListener onPreparedListener;
    private OnKeyDownListener onKeyDownListener;
    private OnKeyUpListener onKeyUpListener;
    private OnKeyLongPressListener onKeyLongPressListener;
    private OnKeyMultipleListener onKeyMultipleListener;

    public QCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoInfo(VideoInfo info, final boolean autoPlay) {
        videoInfo = info;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(null);
                }
                if (autoPlay) {
                    playing = true;
                }
            }
        });
    }

    public void togglePlay() {
        playing = !playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void puase() {
        playing = false;
    }

    public boolean isFullscreen() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    /** Nothing plays to its end here. */
    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    /** There is no fullscreen button to toggle. */
    public void setOnToggleFullscreenListener(OnToggleFullscreenListener listener) {
    }

    public void setOnKeyDownListener(OnKeyDownListener listener) {
        onKeyDownListener = listener;
    }

    public void setOnKeyUpListener(OnKeyUpListener listener) {
        onKeyUpListener = listener;
    }

    public void setOnKeyLongPressListener(OnKeyLongPressListener listener) {
        onKeyLongPressListener = listener;
    }

    public void setOnKeyMultipleListener(OnKeyMultipleListener listener) {
        onKeyMultipleListener = listener;
    }

    public void setEnableBrightnessControll(Activity activity, boolean enable) {
    }

    public void setEnableGesture(boolean enable) {
    }

    public void setEnableTopBar(boolean enable) {
    }

    public void setEnableBackButton(Activity activity, boolean enable) {
    }

    public void toggleController() {
    }

    public void showController(int timeoutMs) {
    }

    /** No position to move: nothing is decoded. */
    public void backward(int ms) {
    }

    public void forward(int ms) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return onKeyDownListener != null ? onKeyDownListener.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return onKeyUpListener != null ? onKeyUpListener.onKeyUp(keyCode, event) : super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return onKeyLongPressListener != null
                ? onKeyLongPressListener.onKeyLongPress(keyCode, event) : super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return onKeyMultipleListener != null
                ? onKeyMultipleListener.onKeyMultiple(keyCode, repeatCount, event)
                : super.onKeyMultiple(keyCode, repeatCount, event);
    }
}
