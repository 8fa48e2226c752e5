/*
 * Plays the videoUrl extra in a VideoView with a MediaController anchored to it, starting playback
 * as soon as the layout is set.
 */
package rtsf.root.com.rtmaster.updateapp.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;

/**
 * 播放视频：videoUrl。
 */
public class PlayVideoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        VideoView videoView = (VideoView) findViewById(R.id.play_video_view);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
        // start may be called before the stream is prepared; VideoView then begins playing once
        // preparation completes.
        videoView.start();
    }
}
