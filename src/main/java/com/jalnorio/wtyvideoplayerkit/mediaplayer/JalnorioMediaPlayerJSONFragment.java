/*
 * Extends the JSON play fragment with a background image, play/pause icon updates, controller-bar
 * height changes and a download-speed label shown while buffering. initViews must run before
 * setBackGroupImageView, because im_backGroup is assigned only in initViews, from mRootView.
 */
package com.jalnorio.wtyvideoplayerkit.mediaplayer;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnorio.mediaplayer.JalnorioMediaPlayer;
import com.jalnorio.wtyvideoplayerkit.R;

public class JalnorioMediaPlayerJSONFragment extends JalnorioJsonPlayPlayerFragment{

    private ImageView im_backGroup;

    @Override
    @SuppressLint("WrongViewCast")
    public void initViews() {
        super.initViews();
        // Runs after super.initViews(). The cast assumes backgroundView in that layout is an
        // ImageView.
        im_backGroup = (ImageView) mRootView.findViewById(R.id.backgroundView);
    }

    @Override
    public void updatePausePlay() {
        if (mPlayPauseButton != null && mPlayer != null) {
            // Shows the pause icon while playing and the play icon otherwise. Nothing happens when
            // the button or the player is null.
            if (mPlayer.isPlaying())
                this.mPlayPauseButton.setImageResource(R.drawable.pause_new);
            else
                this.mPlayPauseButton.setImageResource(R.drawable.play_new);
        }
    }

    public void updateControlBeforeToggle() {
        ViewGroup.LayoutParams params = mMediaControllerView.getLayoutParams();
        // The height follows the state before the toggle: full screen now gives player_50_dp,
        // otherwise player_60_dp. Both branches set the icon the same way, and unlike
        // updatePausePlay nothing here checks for null.
        if (mFullScreenHandler.isFullScreen()) {
            params.height = (int) getResources().getDimension(R.dimen.player_50_dp);
            if (mPlayer.isPlaying())
                this.mPlayPauseButton.setImageResource(R.drawable.pause_new);
            else
                this.mPlayPauseButton.setImageResource(R.drawable.play_new);
        } else {
            params.height = (int) getResources().getDimension(R.dimen.player_60_dp);
            if (mPlayer.isPlaying())
                this.mPlayPauseButton.setImageResource(R.drawable.pause_new);
            else
                this.mPlayPauseButton.setImageResource(R.drawable.play_new);
        }
        mMediaControllerView.setLayoutParams(params);
    }


    public void updateControlQuitFullScreen() {
        ViewGroup.LayoutParams params = mMediaControllerView.getLayoutParams();
        params.height = (int) getResources().getDimension(R.dimen.player_50_dp);
        mMediaControllerView.setLayoutParams(params);
    }

    public void setBackGroupImageView(final Bitmap bm) {
        // post runs the update on the view's UI thread, so this method can be called from a
        // background thread.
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
            if (mPlayer != null && mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Buffering) {
                // The label updates only in the Buffering state and only on API 16 or later.
                if(Build.VERSION.SDK_INT >= 16){
                    mDownloadSpeed.setText(getSpeedStr(mPlayer.getDownloadSpeed()));
                }

            }
            if (mPlayer != null && mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Preparing) {
            }
        }
    }
}
