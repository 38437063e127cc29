/*
 * Wraps one MediaPlayer at a time and turns its asynchronous callbacks into Handler messages.
 * playUrl releases any earlier player, prepares the new one asynchronously and starts it once it
 * is ready. The progress runnable then reposts itself on the same handler every second. pause and
 * stop both cancel that runnable, and stop also releases the player, so a later playUrl starts
 * from nothing.
 */
package com.calmevel.moreviewtype.method.media;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.IOException;

/**
 * Plays a voice message and reports to the handler: what=2 with the duration (ms) when playing
 * starts, what=1 with the position (ms) every second while playing, what=0 when it has finished,
 * what=-28 when it cannot be played.
 */
public class AudioPlayer {

    public static final int PLAY_FINISH = 0;
    public static final int PLAY_POSITION = 1;
    public static final int PLAY_START = 2;
    public static final int PLAY_ERROR = -28;

    private final Handler handler;
    private MediaPlayer mediaPlayer;

    /**
     * The isPlaying check ends the loop when the player has paused, finished or been released
     * between posts.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                handler.obtainMessage(PLAY_POSITION, mediaPlayer.getCurrentPosition()).sendToTarget();
                handler.postDelayed(this, 1000);
            }
        }
    };

    public AudioPlayer(Activity activity, Handler handler) {
        this.handler = handler;
        if (activity != null) {
            // The volume keys then change the volume of what is playing.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    public void playUrl(String path) {
        // Releasing the previous player first keeps only one playing at a time and drops its
        // pending progress updates.
        stop();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                // The duration is boxed into msg.obj, not arg1, and the position messages carry
                // their value the same way.
                handler.obtainMessage(PLAY_START, mp.getDuration()).sendToTarget();
                handler.postDelayed(progress, 1000);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progress);
                handler.sendEmptyMessage(PLAY_FINISH);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                handler.removeCallbacks(progress);
                handler.sendEmptyMessage(PLAY_ERROR);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            // prepareAsync returns at once; playback begins later in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // A bad path fails here before any callback runs, and it is reported with the same
            // message as a playback error.
            handler.sendEmptyMessage(PLAY_ERROR);
        }
    }

    public void pause() {
        // Progress updates stop with the pause, but unlike stop the player is kept.
        handler.removeCallbacks(progress);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        handler.removeCallbacks(progress);
        if (mediaPlayer != null) {
            // The field is set to null so the progress runnable, pause and a second stop all see
            // no player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
