/*
 * Adapts a JalnorioMediaPlayer to the player-view interface. The two-argument constructor creates
 * the player, registers this object as its listener and sends its video output to the given
 * surface. Playback methods pass straight through to the player, while onPlaybackStateChange turns
 * player states into callbacks on the inherited view listener. With the no-argument constructor no
 * player exists, and the delegating methods need one.
 */
package com.zaldevo.imooc.mediaplayer.view;

import android.app.Activity;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.jalnorio.mediaplayer.JalnorioMediaPlayer;

/**
 * Player view that drives a JalnorioMediaPlayer drawing onto a given SurfaceView and maps its state
 * changes to the view listener callbacks.
 */
public class JalnorioJSONPlayerView_studio_studio extends JalnorioMediaPlayerView_studio implements JalnorioMediaPlayer.Listener {

    private static final String TAG = "JalnorioJSONPlayerView_studio_studio";

    private SurfaceView json_surface_view;

    private JalnorioMediaPlayer mPlayer;

    public JalnorioJSONPlayerView_studio_studio(){
    }

    public JalnorioJSONPlayerView_studio_studio(Activity activity, SurfaceView json_surface_view) {
        this.json_surface_view = json_surface_view;
        mPlayer = JalnorioMediaPlayer.Factory.newInstance(activity);
        // Registering before any data source is set means every later state change, including
        // Prepared, reaches onPlaybackStateChange.
        mPlayer.addListener(this);
        if (mPlayer != null)
            mPlayer.setDisplay(this.json_surface_view.getHolder());
    }

    @Override
    public void release() {
        mPlayer.release();
    }

    @Override
    public void setVideoPath(String videoPath) {
        if (mPlayer != null) {
            mPlayer.setDataSource(videoPath);
            // Preparation is asynchronous, so this returns at once. Readiness is reported later
            // through the Prepared state, which becomes onPrepared.
            mPlayer.prepareAsync();
        }

    }

    @Override
    public void seekTo(int time) {
        mPlayer.seekTo(time);
    }

    @Override
    public void pause() {
        mPlayer.pause();
    }

    @Override
    public void start() {
        mPlayer.start();
    }

    @Override
    public void stop() {
        mPlayer.stop();
    }

    @Override
    public View getCurrentView() {
        return json_surface_view;
    }

    /**
     * Suspend, resume and the Z-order setting have no effect in this view.
     */
    @Override
    public void suspend() {
    }

    @Override
    public void resume() {
    }

    @Override
    public int getDuration() {
        return (int) mPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return (int) mPlayer.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public void setZOrderMediaOverlay(boolean flag) {
    }

    /**
     * Reads the state from the held player rather than the argument, checks each case on its own,
     * and does nothing when there is no listener. Buffering and Preparing both map to onBuffering,
     * and PLAYING maps to onBufferComplete, so a loading indicator started for either state ends
     * once playback runs. Other states send no callback.
     */
    @Override
    public void onPlaybackStateChange(JalnorioMediaPlayer jalnorioMediaPlayer) {
        Log.d(TAG, mPlayer.getPlaybackState().toString());
        if (mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Prepared && mPlayerViewListener != null) {
            mPlayerViewListener.onPrepared();
        }

        if ((mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Buffering || mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Preparing) && mPlayerViewListener != null) {
            mPlayerViewListener.onBuffering();
        }

        if (mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PlaybackCompleted && mPlayerViewListener != null) {
            mPlayerViewListener.onCompletion();
        }

        if (mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PLAYING && mPlayerViewListener != null) {
            mPlayerViewListener.onBufferComplete();
        }
    }

    @Override
    public void onVideoSizeChanged(JalnorioMediaPlayer jalnorioMediaPlayer) {
    }

    @Override
    public void onSubtitle(JalnorioMediaPlayer jalnorioMediaPlayer, String s) {

    }

}
