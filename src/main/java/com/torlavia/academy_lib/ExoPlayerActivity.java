/*
 * One player per activity instance: it is built in onCreate, bound to the layout's surface, starts
 * as soon as it is prepared, and is released in onDestroy.
 */
package com.torlavia.academy_lib;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Plays the "url_video" extra, a local file or a stream, full screen.
 */
public class ExoPlayerActivity extends Activity {

    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exoplayer);

        player = new SimpleExoPlayer.Builder(this).build();
        player.setVideoSurfaceView(findViewById(R.id.surface_exoplayer));
        player.setMediaItem(MediaItem.fromUri(getIntent().getStringExtra("url_video")));
        player.setPlayWhenReady(true);
        player.prepare();
    }

    @Override
    protected void onDestroy() {
        // Releasing here pairs with the build in onCreate, so each activity instance frees its own
        // player.
        player.release();
        super.onDestroy();
    }
}
