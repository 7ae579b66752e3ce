/*
 * Plays a fixed remote video by placing a VideoViewFragment, built from the hard-coded path and an
 * empty second argument, into layout_video during init.
 */
package com.vellanex.shixin.activity;

import com.vellanex.shixin.R;
import com.vellanex.shixin.fragment.VideoViewFragment;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_media_player)
public class MediaPlayerActivity extends BaseActivity{

    private String path = "http://video.example/2016-04-01/1459492366851-export.mp4";

    @Override
    protected void init() {
        VideoViewFragment frament = VideoViewFragment.newInstance(this.path, "");
        this.showFragment(R.id.layout_video, frament);
    }

}
