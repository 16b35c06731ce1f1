/*
 * Extends the library's segmented-video player fragment with settings and hooks the video kit
 * needs. It keeps the server list and speed choices, and sets the server list on the player when
 * it exists. A non-null NoWifiCallBack allows loading off Wi-Fi and is told when the network check
 * finds a non-Wi-Fi connection. The seek bar listener is swapped for one that seeks the same way
 * but reports every step to SaveRecordInterface. applyPlayerSettings must be called again before
 * each new source.
 */
package com.jalnorio.wtyvideoplayerkit.mediaplayer;

import android.net.ConnectivityManager;
import android.widget.SeekBar;

import com.jalnorio.mediaplayer.JalnorioMediaPlayerFragment;
import com.jalnorio.wtyvideoplayerkit.service.SaveRecordInterface;

/**
 * Segmented (json manifest) player fragment of the video kit: the library's player fragment plus
 * the server list, the speed choices, the learn-record seek hooks and the mobile-data consent.
 */
public class JalnorioJsonPlayPlayerFragment extends JalnorioMediaPlayerFragment {

    /**
     * A non-null value means the user accepted mobile data; it gates both cellular access and the
     * nowifi notice.
     */
    private NoWifiCallBack noWifiCallBack;
    private String[] doubleSpeed;
    private String[] servers;
    private SaveRecordInterface saveRecordInterface;

    public interface NoWifiCallBack {
        void nowifi();
    }

    /**
     * The array is always stored, even before mPlayer exists, so applyPlayerSettings can apply it
     * later; a null array is stored but never passed to the player.
     */
    public void setServers(String[] servers) {
        this.servers = servers;
        if (mPlayer != null && servers != null) {
            mPlayer.setServers(servers);
        }
    }

    /**
     * The player forgets its servers and network permission on stop(); this gives them back
     * before a new source is prepared.
     */
    public void applyPlayerSettings() {
        // Servers go first, then the network check, which may call nowifi.
        setServers(servers);
        updateShouldAllowNetworkLoading();
    }

    /**
     * Speeds the page offers ("1.0", "1.5", ...).
     */
    public void setDoubleSpeed(String[] speeds) {
        this.doubleSpeed = speeds;
    }

    public String[] getDoubleSpeed() {
        return doubleSpeed;
    }

    /**
     * The user accepted playing on mobile data: loading is allowed off Wi-Fi from now on, and the
     * callback is told whenever the fragment finds itself off Wi-Fi.
     */
    public void setNoWifiCallBack(NoWifiCallBack callBack) {
        // Passing null clears the callback but does not turn cellular access off again.
        this.noWifiCallBack = callBack;
        if (callBack != null) {
            setAllowsCellularAccess(true);
        }
    }

    public void setSaveRecordInterface(SaveRecordInterface recordInterface) {
        this.saveRecordInterface = recordInterface;
    }

    @Override
    protected void updateShouldAllowNetworkLoading() {
        // The library's own check runs first; a null mNetworkInfo or a Wi-Fi connection sends no
        // notice.
        super.updateShouldAllowNetworkLoading();
        if (noWifiCallBack != null && mNetworkInfo != null
                && mNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            noWifiCallBack.nowifi();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // The check guards the cast, since mProgress comes typed from the library fragment.
        if (mProgress instanceof SeekBar) {
            ((SeekBar) mProgress).setOnSeekBarChangeListener(seekListener);
        }
    }

    /**
     * Same seeking as the library's bar (0..1000, seek on release), reporting each step to the
     * learn-record listener.
     */
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            showMediaController(0);
            // mDragging is set so the library fragment can tell that a drag is in progress.
            mDragging = true;
            if (saveRecordInterface != null && mPlayer != null) {
                saveRecordInterface.trackSeekBar(bar, mPlayer.getDuration());
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (mPlayer == null) {
                return;
            }
            long duration = mPlayer.getDuration();
            if (fromUser && mCurrentTime != null) {
                // Previews the target time during a drag, e.g. duration 200000 and progress 100
                // show 20000 ms.
                mCurrentTime.setText(stringForTime(duration * progress / 1000L));
            }
            if (saveRecordInterface != null) {
                saveRecordInterface.progressChanged(bar, duration, fromUser);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (mPlayer == null) {
                return;
            }
            mDragging = false;
            long duration = mPlayer.getDuration();
            // The seek is computed in long arithmetic and handed to the player with no int cast,
            // e.g. progress 750 of 200000 seeks to 150000.
            mPlayer.seekTo(duration * bar.getProgress() / 1000L);
            if (saveRecordInterface != null) {
                saveRecordInterface.afterTrackSeekbar(bar, duration);
            }
            showMediaController();
        }
    };
}
