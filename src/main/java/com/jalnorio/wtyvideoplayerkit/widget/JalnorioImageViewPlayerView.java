/*
 * Shows a still image in an ImageView while passing playback controls on to another player view.
 * setVideoPath loads the URL into the image. Seek, pause, stop, suspend, resume, release, the
 * z-order setters, duration, position and playing state all go to the wrapped view. start does
 * nothing, isVideoType reports false, and getCurrentView returns null.
 */
package com.jalnorio.wtyvideoplayerkit.widget;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 在对应的Mp4文件前添加imageView
 */
public class JalnorioImageViewPlayerView extends JalnorioMediaPlayerView {
    private JalnorioMediaPlayerView mp4_surface_view;
    private ImageView mImageView;

    public JalnorioImageViewPlayerView(Activity activity, JalnorioMediaPlayerView mp4_surface_view, ImageView mImageView) {
        super(activity);
        this.mImageView = mImageView;
        this.mp4_surface_view = mp4_surface_view;
        initVideoViewListener();
    }

    private void initVideoViewListener() {
        // The white background shows wherever the image does not cover the view.
        mImageView.setBackgroundColor(Color.WHITE);
    }


    @Override
    public void release() {
        mp4_surface_view.release();
    }

    @Override
    public void setVideoPath(String url, String subtitleUrl) {
        // The URL string is parsed as given and shown as the image; the subtitle URL is not used.
        mImageView.setImageURI(Uri.parse(url));
    }

    @Override
    public void setType(String type) {
    }

    @Override
    public void setCurrentQuality(int quality, boolean flag) {

    }

    @Override
    public String[] getQualityLevels() {
        return new String[0];
    }

    @Override
    public void setPlayBackRate(double mSelectRate) {

    }

    @Override
    public int getCurrentQuality() {
        return 0;
    }

    @Override
    public void setSurfaceViewSize(boolean needChangeSize, int width, int height) {

    }


    @Override
    public void setServers(String[] servers) {

    }

    @Override
    public void setAliCurrentQuality(String url, int currentPosition) {

    }

    @Override
    public void setPlayState(int mPlayerState_) {

    }

    @Override
    public void setSeekTime(String seekTime) {

    }

    @Override
    public void setTV_Sub(TextView tv_sub) {

    }

    @Override
    public void seekImageTime(int seekTime) {

    }

    @Override
    public void seekTo(int msec) {
        mp4_surface_view.seekTo(msec);
    }

    @Override
    public void pause() {
        mp4_surface_view.pause();
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        // Hands the CLEAR_URL marker to the wrapped view as its new path, then releases that view.
        mp4_surface_view.setVideoPath("CLEAR_URL","");
        mp4_surface_view.release();

    }

    @Override
    public int getDuration() {
        return mp4_surface_view.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mp4_surface_view.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        // Reports the wrapped view's playing state, which says nothing about the image.
        return mp4_surface_view.isPlaying();
    }

    @Override
    public void suspend() {
        mp4_surface_view.suspend();
    }

    @Override
    public void resume() {
        mp4_surface_view.resume();

    }

    @Override
    public void setFormat(int format) {

    }

    @Override
    public void setZOrderOnTop(boolean useOverlay) {
        mp4_surface_view.setZOrderOnTop(useOverlay);
    }

    @Override
    public void setZOrderMediaOverlay(boolean useOverlay) {
        mp4_surface_view.setZOrderMediaOverlay(useOverlay);
    }

    @Override
    public boolean isVideoType() {
        return false;
    }

    @Override
    public SurfaceView getCurrentView() {
        return null;
    }
}
