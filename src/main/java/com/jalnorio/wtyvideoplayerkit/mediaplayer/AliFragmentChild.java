/*
 * Specialises the Aliyun player fragment's controls. It swaps the play/pause icon by the value of
 * mPlayerState and resizes the media controller bar to one of two dimension resources, depending
 * on the full-screen handler. It also shows a bitmap in a background image view. initViews must
 * run before setBackGroupImageView, because only initViews looks that view up.
 */
package com.jalnorio.wtyvideoplayerkit.mediaplayer;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnorio.wtyvideoplayerkit.R;

public class AliFragmentChild extends AliFragment{
    private ImageView im_backGroup;
    @Override
    @SuppressLint("WrongViewCast")
    public void initViews() {

        // The base setup runs first, and then the background view is looked up in mRootView.
        super.initViews();
        im_backGroup = (ImageView) mRootView.findViewById(R.id.backgroundView);

    }


    /**
     * Does nothing while either the button or the player is missing. Otherwise it shows the pause
     * icon while playing and the play icon in every other state.
     */
    public void updatePausePlay() {
        if (mPlayPauseButton == null || mPlayer==null) return;
        // 3: playing
        if (mPlayerState == 3) {
            mPlayPauseButton.setImageResource(R.drawable.pause_new);
        } else {
            mPlayPauseButton.setImageResource(R.drawable.play_new);
        }


    }

    @Override
    public void updatePausedOrPlay(){
        if (mPlayPauseButton == null || mPlayer==null) return;
        if (mPlayerState == 3) {
            mPlayPauseButton.setImageResource(R.drawable.pause_new);
        } else {
            mPlayPauseButton.setImageResource(R.drawable.play_new);
        }

    }


    public void updateControlBeforeToggle(){
        // The bar takes player_50_dp in full screen and player_60_dp otherwise, and the icon is
        // refreshed in both cases. The edited params only take effect through the final
        // setLayoutParams.
        ViewGroup.LayoutParams params = mMediaControllerView.getLayoutParams();
        if (mFullScreenHandler.isFullScreen_()) {
            params.height = (int)getResources().getDimension(R.dimen.player_50_dp);
            if (mPlayerState == 3) {
                mPlayPauseButton.setImageResource(R.drawable.pause_new);
            } else {
                mPlayPauseButton.setImageResource(R.drawable.play_new);
            }


        } else {
            params.height = (int)getResources().getDimension(R.dimen.player_60_dp);
            if (mPlayerState == 3) {
                mPlayPauseButton.setImageResource(R.drawable.pause_new);
            } else {
                mPlayPauseButton.setImageResource(R.drawable.play_new);
            }

        }
        mMediaControllerView.setLayoutParams(params);

    }

    public void updateControlQuitFullScreen(){
        ViewGroup.LayoutParams params = mMediaControllerView.getLayoutParams();
        params.height = (int)getResources().getDimension(R.dimen.player_50_dp);
        mMediaControllerView.setLayoutParams(params);

    }
    /**
     * Overridden to do nothing, so no buffering indicator is updated here.
     */
    @Override
    public void updateBufferingUI() {

    }

    public void setBackGroupImageView(final Bitmap bm){
        // Posting puts the change on the view's message queue, so a bitmap passed in from a
        // background thread is set on the UI thread.
        im_backGroup.post(new Runnable() {
            @Override
            public void run() {
                im_backGroup.setImageBitmap(bm);
            }
        });
    }

}
