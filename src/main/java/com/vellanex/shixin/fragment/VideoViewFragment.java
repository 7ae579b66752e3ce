/*
 * Plays one video in a QCloudVideoView, configured by the arguments that newInstance stores: path,
 * whether tapping shows controls, and whether to loop. init reads those arguments. For an http or
 * https path it either switches to a cached copy under the external cache's video_cache directory
 * or starts a download into that cache, then builds a single-stream VideoInfo and wires the player
 * listeners. onPause pauses a playing video and clears first, so a later onResume calls
 * togglePlay. Key listeners map play/pause and D-pad seeking onto the player.
 */
package com.vellanex.shixin.fragment;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.vellanex.shixin.R;
import com.vellanex.shixin.utils.ToastUtils;
import com.qcloud.player.VideoInfo;
import com.qcloud.player.ui.QCloudVideoView;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_video_view)
public class VideoViewFragment extends BaseFragment {
    /**
     * Bundle keys shared by the newInstance methods and init.
     */
    private static final String VIDEO_PATH = "video_path";
    private static final String PIC_URL = "pic_url";
    private static final String SHOW_BTN = "show_btn";
    private static final String LOOP = "loop";

    @ViewInject(R.id.qcloud_video_view)
    private QCloudVideoView videoView;
    /**
     * Amount passed to backward and forward on D-pad left and right. CONTROLLER_TIMEOUT is what
     * showController receives after each seek.
     */
    private static final int SEEK_OFFSET = 10000;
    /**
     * The single stream name lines up with the single URL in STREAM_URLS at index 0.
     */
    private static final String[] STREAM_NAMES = {"高清"};
    private static final int CONTROLLER_TIMEOUT = 10000;
    private VideoInfo videoInfo;

    private String videoPath;
    private boolean showBtn = true;
    private boolean loop = false;
    /**
     * Stays true until onPause pauses a playing video, so the first onResume does not call
     * togglePlay.
     */
    private boolean first = true;

    /**
     * SHOW_BTN and LOOP are left unset here, so init falls back to showing controls and not
     * looping.
     */
    public static VideoViewFragment newInstance(String videoPath, String picUrl) {
        VideoViewFragment fragment = new VideoViewFragment();
        Bundle args = new Bundle();
        args.putString(VIDEO_PATH, videoPath);
        args.putString(PIC_URL, picUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds the two flags to the bundle already created by the two-argument overload.
     */
    public static VideoViewFragment newInstance(String videoPath, String picUrl, boolean showBtn, boolean loop) {
        VideoViewFragment fragment = newInstance(videoPath, picUrl);
        Bundle args = fragment.getArguments();
        args.putBoolean(SHOW_BTN, showBtn);
        args.putBoolean(LOOP, loop);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void init() {
        // This class only adds the keep-screen-on flag to the host window and never clears it.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            videoPath = bundle.getString(VIDEO_PATH);
            showBtn = bundle.getBoolean(SHOW_BTN, true);
            loop = bundle.getBoolean(LOOP, false);
        }

        progressDialog.show();

        try {
            // The cache name is the last path segment: a path ending in "/v/clip.mp4" gives
            // "clip.mp4". URLs ending in the same name therefore share one cached file.
            if (videoPath.startsWith("http://") || videoPath.startsWith("https://")) {
                //网络视频缓存
                final String filename = videoPath.substring(videoPath.lastIndexOf('/') + 1);
                final String dirStr = x.app().getExternalCacheDir().getAbsolutePath() + "/video_cache";
                File dir = new File(dirStr);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                final File file = new File(dirStr + "/" + filename);
                // Only an existing cached file replaces videoPath. Otherwise this run streams the
                // URL while the download fills a side file, named the cached file once complete.
                if (file.exists()) {
                    videoPath = file.getAbsolutePath();
                } else {
                    FinalHttp filehttp = new FinalHttp();
                    // Writing to the ".tmp" name means the cached name only ever appears once a
                    // download has completed. A failed download leaves just the ".tmp" file
                    // behind.
                    filehttp.download(videoPath, file.getAbsolutePath() + ".tmp", new AjaxCallBack<File>() {
                        @Override
                        public void onSuccess(File tmp) {
                            super.onSuccess(tmp);
                            tmp.renameTo(file);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any failure while caching falls through, and playback uses whatever videoPath holds
            // at that point.
            e.printStackTrace();
            ToastUtils.showShort(activity, "缓存视频失败！");
        }

        // Built after the cache step, so this holds the local file path when a cached copy was
        // found.
        String[] STREAM_URLS = {videoPath};

        //获取视频控件
        final SurfaceView sv = (SurfaceView) videoView.findViewById(R.id.qcloud_player_video_surface);

        videoInfo = new VideoInfo("654321", STREAM_NAMES, STREAM_URLS, 0, -1);
        videoView.setEnableBrightnessControll(activity, false);
        videoView.setOnToggleFullscreenListener(onToggleFullscreenListener);

        // The progress dialog shown in init stays up until the player is prepared.
        // updateVideoView(false) leaves the layout unchanged, because only the fullscreen branch
        // resizes.
        videoView.setOnPreparedListener(new QCloudVideoView.OnPreparedListener() {
            public void onPrepared(MediaPlayer player) {
                if (showBtn) {
                    videoView.toggleController();
                    updateVideoView(false);
                }

                progressDialog.dismiss();
            }
        });

        // When loop is set, finishing playback calls togglePlay again. Otherwise the player stays
        // stopped.
        videoView.setOnCompletionListener(new QCloudVideoView.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                if (loop) {
                    videoView.togglePlay();
                }
            }
        });

        videoView.setOnKeyDownListener(onKeyDownListener);
        videoView.setOnKeyUpListener(onKeyUpListener);
        videoView.setOnKeyLongPressListener(onKeyLongPressListener);
        videoView.setOnKeyMultipleListener(onKeyMultipleListener);

        //设置手势操作
        videoView.setEnableGesture(false);

        //设置是否显示视频顶部栏
        videoView.setEnableTopBar(false);

        //设置是否显示返回按钮
        videoView.setEnableBackButton(activity, false);

        // All listeners are registered before the video info is handed to the player.
        videoView.setVideoInfo(videoInfo,true);

        // With controls enabled, a tap toggles the controller. Without them, the touch listener
        // returns true for every event, so the surface consumes all touches and the empty switch
        // has no effect.
        if (showBtn) {
            sv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoView.toggleController();
                    updateVideoView(false);
                }
            });
        } else {
            sv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once first is false it stays false, so every later resume calls togglePlay, including a
        // resume after a pause that found the video already stopped.
        if (!first) {
            try {
                videoView.togglePlay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView.isPlaying()) {
            videoView.puase();
            first = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoView != null) {
            final boolean fullscreen = videoView.isFullscreen();
            updateVideoView(fullscreen);
        }
    }

    /**
     * Only fullscreen == true changes anything: the view's layout params are set to the display's
     * pixel width and height.
     */
    private void updateVideoView(final boolean fullscreen) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (fullscreen) {
            ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
            layoutParams.width = dm.widthPixels;
            layoutParams.height = dm.heightPixels;
            videoView.setLayoutParams(layoutParams);
        }
    }

    /**
     * D-pad center, Enter and the media play/pause key toggle playback. Left and right seek and
     * show the controller. It returns true only for these keys.
     */
    private QCloudVideoView.OnKeyDownListener onKeyDownListener = new QCloudVideoView.OnKeyDownListener() {
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            boolean processed = false;
            if (null != videoView) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        videoView.togglePlay();
                        processed = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        videoView.backward(SEEK_OFFSET);
                        videoView.showController(CONTROLLER_TIMEOUT);
                        processed = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        videoView.forward(SEEK_OFFSET);
                        videoView.showController(CONTROLLER_TIMEOUT);
                        processed = true;
                        break;
                    default:
                        break;
                }
            }
            return processed;
        }
    };

    /**
     * Key-up events are always reported as handled. The long-press and multiple-key listeners
     * below report none as handled.
     */
    private QCloudVideoView.OnKeyUpListener onKeyUpListener = new QCloudVideoView.OnKeyUpListener() {
        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return true;
        }
    };

    private QCloudVideoView.OnKeyLongPressListener onKeyLongPressListener = new QCloudVideoView.OnKeyLongPressListener() {
        @Override
        public boolean onKeyLongPress(int keyCode, KeyEvent event) {
            return false;
        }
    };

    private QCloudVideoView.OnKeyMultipleListener onKeyMultipleListener = new QCloudVideoView.OnKeyMultipleListener() {
        @Override
        public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
            return false;
        }
    };

    /**
     * Left empty. Resizing for fullscreen happens in onConfigurationChanged instead.
     */
    private QCloudVideoView.OnToggleFullscreenListener onToggleFullscreenListener = new QCloudVideoView.OnToggleFullscreenListener() {
        @Override
        public void onToggleFullscreen(boolean fullscreen) {
        }
    };
}
