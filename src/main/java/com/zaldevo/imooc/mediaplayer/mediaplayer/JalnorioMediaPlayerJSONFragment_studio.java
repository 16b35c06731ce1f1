/*
 * Customizes the base player fragment's controls. It picks big or small play/pause icons from the
 * playing state and full-screen mode, resizes the controller bar, swaps in a background bitmap and
 * shows the download speed while buffering. All of its methods work on player, button, controller
 * and full-screen state inherited from the base fragment. initViews must run before
 * setBackGroupImageView, because the background ImageView is looked up there.
 */
package com.zaldevo.imooc.mediaplayer.mediaplayer;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.zaldevo.mooc.R;

import com.jalnorio.mediaplayer.JalnorioMediaPlayer;
import com.jalnorio.mediaplayer.JalnorioMediaPlayerFragment;

public class JalnorioMediaPlayerJSONFragment_studio extends JalnorioMediaPlayerFragment {

    /**
     * Background image view found in initViews; it is null until then.
     */
    private ImageView im_backGroup;

    @SuppressLint("WrongViewCast")
    @Override
    public void initViews() {
        super.initViews();
        im_backGroup = (ImageView) mRootView.findViewById(R.id.backgroundView);
    }

    private void ChangeRate() {
    }

    @Override
    public void updatePausePlay() {
        // Does nothing until both the button and the player exist; otherwise full screen gets the
        // big icons and windowed mode the normal ones.
        if (mPlayPauseButton != null && mPlayer != null){
            if(mPlayer.isPlaying()) {
                if(mFullScreenHandler.isFullScreen()){
                    mPlayPauseButton.setImageResource(R.drawable.jalnorio_mediaplayer_pause_big);
                } else {
                    mPlayPauseButton.setImageResource(R.drawable.jalnorio_mediaplayer_pause);
                }
            } else {
                if(mFullScreenHandler.isFullScreen()){
                    mPlayPauseButton.setImageResource(R.drawable.jalnorio_mediaplayer_play_big);
                } else {
                    mPlayPauseButton.setImageResource(R.drawable.jalnorio_mediaplayer_play);
                }
            }
        }
    }
    
    /**
     * Reads the mode before the toggle and applies the sizes for the mode being entered: leaving
     * full screen gets a 30dp bar and small icons, and entering it gets a 60dp bar and big icons.
     * Player, button and controller must already be set, since none is null-checked here.
     */
    public void updateControlBeforeToggle(){
        ViewGroup.LayoutParams params = mMediaControllerView.getLayoutParams();
        if(mFullScreenHandler.isFullScreen()){
            params.height = (int) getResources().getDimension(R.dimen.player_30_dp);
            if(mPlayer.isPlaying()) {
                mPlayPauseButton.setImageResource(R.drawable.jalnorio_mediaplayer_pause);
            } else {
                mPlayPauseButton.setImageResource(R.drawable.jalnorio_mediaplayer_play);
            }
        } else {
            params.height = (int) getResources().getDimension(R.dimen.player_60_dp);
            if(mPlayer.isPlaying()) {
                mPlayPauseButton.setImageResource(R.drawable.jalnorio_mediaplayer_pause_big);
            } else {
                mPlayPauseButton.setImageResource(R.drawable.jalnorio_mediaplayer_play_big);
            }
        }
        mMediaControllerView.setLayoutParams(params);
    }
    
    public void updateControlQuitFullScreen(){
        ViewGroup.LayoutParams params = mMediaControllerView.getLayoutParams();
        params.height = (int) getResources().getDimension(R.dimen.player_30_dp);
        mMediaControllerView.setLayoutParams(params);
    }
    
    // 动态设置背景 
    public void setBackGroupImageView(final Bitmap bm){
        // Posting queues the update on the view's UI thread, so callers may hand over a bitmap
        // from a background thread.
        im_backGroup.post(new Runnable() {
            @Override
            public void run() {
                im_backGroup.setImageBitmap(bm);           
            }
        });
    }
    @Override
    public void updateBufferingUI() {
        if (mDownloadSpeed != null) {
            // The speed text changes only while buffering on API 16 or later; in other states it
            // keeps its last value.
            if (mPlayer != null && mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Buffering && Build.VERSION.SDK_INT >= 16) {
                mDownloadSpeed.setText(getSpeedStr(mPlayer.getDownloadSpeed()));
            } 
            if(mPlayer != null && mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Preparing){
            } 
        }
    }
    
}
