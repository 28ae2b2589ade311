/*
 * Plays the video whose path comes from the videoUrl extra, handing it to MyVideoView and
 * switching that view to full screen; the path is passed on unchecked and may be null.
 */
package com.wellavan.dhcloud.module.main;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.module.main.view.MyVideoView;

/**
 * Video Play
 */
public class VideoPlayActivity extends BaseActivity {

    private String videoUrl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    public void initData() {
        videoUrl = getIntent().getStringExtra("videoUrl");
    }

    @Override
    public void initView() {
        MyVideoView videoView = (MyVideoView) findViewById(R.id.video_view);
        videoView.setVideoPath(videoUrl);
        videoView.setFullScreen();
    }
}
