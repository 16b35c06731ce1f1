/*
 * Keeps the download queue in step with free storage space and network state. setSDListener starts
 * the queue and a handler loop that checks free space every 2.5 seconds. The loop stores the last
 * result in the MEMORY preference and calls changeDownloadStatus only when that result changes.
 * changeDownloadStatus combines the MEMORY flag with WiFi state and the WIFISWITCH and
 * CONTINUE_SWITCH preferences to resume or pause the queue. adb decides whether a user off WiFi
 * sees DialogManager's continue dialog or a toast. The singleton keeps the Context from its first
 * getInstance call.
 */
package com.jalnorio.wtyvideoplayerkit.maneger;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.jalnorio.wtyvideoplayerkit.download.base.MCDownloadQueue;
import com.jalnorio.wtyvideoplayerkit.download.network.MCNetwork;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.utils.FileUtil;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.baselib.utils.ToastUtils;

import java.lang.ref.WeakReference;

public class DownloadManager {
    private Context mContext;
    private static DownloadManager instance;
    private MyHandler mHandler;
    private DownloadManager(Context context) {
        mContext = context;
    }

    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /**
     * Each call posts another self-repeating what-1 message, so two calls run two polling chains;
     * removeAll clears both because removeMessages drops every pending message with that code.
     */
    public void setSDListener() {
        if (mHandler == null) {
            // Created lazily with the no-argument Handler constructor, so it binds to the calling
            // thread's Looper and the first call must come from a thread that has one, such as the
            // main thread.
            mHandler = new MyHandler(this);
        }
        //轮询存储空间
        mHandler.sendEmptyMessageDelayed(1, 2500);

        //开启下载进程
        MCDownloadQueue.getInstance().initQueue();
    }

    public void removeAll() {
        if (mHandler != null) {
            mHandler.removeMessages(1);
            mHandler.removeMessages(2);
        }

    }


    class MyHandler extends Handler {
        WeakReference<DownloadManager> mActivity;

        public MyHandler(DownloadManager activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // MEMORY defaults to true and holds the last observed space state, so the queue
            // changes only on a transition. Example: the flag is true and space runs out, so false
            // is saved and the queue pauses; a later check that finds space saves true and resumes
            // it.
            if (msg.what == 1) {
                Boolean memory = SharedPreferencesUtil.getBooleanData(mContext, VideoConfig.MEMORY, true);
                if (memory) {
                    if (!FileUtil.isAvaiableSpace()) {
                        SharedPreferencesUtil.saveBooleanData(mContext, VideoConfig.MEMORY, false);
                        changeDownloadStatus();
                    }
                } else {
                    if (FileUtil.isAvaiableSpace()) {
                        SharedPreferencesUtil.saveBooleanData(mContext, VideoConfig.MEMORY, true);
                        changeDownloadStatus();
                    }
                }
                // Re-posting here keeps the 2.5-second polling alive until removeAll removes the
                // pending what-1 messages.
                mHandler.sendEmptyMessageDelayed(1, 2500);
            } else if (msg.what == 2) {
            }
        }
    }


    /**
     * 根据wifi状态，流量额度，缓存空间的改变状态
     */
    public void changeDownloadStatus() {

        Boolean wifiSwitch = SharedPreferencesUtil.getBooleanData(mContext, VideoConfig.WIFISWITCH, false);
        // Only the value 2 counts as continue; 0 is the default read here, and it is also the
        // value adb checks for.
        Boolean continueSwitch = (SharedPreferencesUtil.getIntData(mContext,VideoConfig.CONTINUE_SWITCH,0) == 2);

        Boolean memory = SharedPreferencesUtil.getBooleanData(mContext, VideoConfig.MEMORY, true);
        // Outcome by case: without space the queue pauses. With space and WiFi connected it
        // starts. With space but no WiFi it starts only if WIFISWITCH is true and CONTINUE_SWITCH
        // is 2; otherwise it pauses.
        if (memory) {
            //有内存空间
            if(MCNetwork.isWifiContected(mContext) || wifiSwitch) {

                if(continueSwitch || MCNetwork.isWifiContected(mContext)) {
                    //wifi打开 或 继续缓存
                    MCDownloadQueue.getInstance().initQueue();
                } else {
                    //无wifi 有流量
                    MCDownloadQueue.getInstance().pauseDownLoadingTask();
                }
            } else {
                //wifi关闭
                MCDownloadQueue.getInstance().pauseDownLoadingTask();
            }
        } else {
            //无内存
            MCDownloadQueue.getInstance().pauseDownLoadingTask();
        }

        noticeIsDownloaded();
    }



    public void noticeIsDownloaded() {
    }



    /**
     * 跳转到下载弹框
     */
    public void adb() {
        // Nothing happens on WiFi. Off WiFi, the dialog appears only when WIFISWITCH is true and
        // CONTINUE_SWITCH is still 0; after the dialog's confirm stores 2, later calls show the
        // toast instead.
        if (!MCNetwork.isWifiContected(mContext)) {
            if(SharedPreferencesUtil.getBooleanData(mContext, VideoConfig.WIFISWITCH, false)
                    && SharedPreferencesUtil.getIntData(mContext,VideoConfig.CONTINUE_SWITCH,0) == 0) {
                //允许流量缓存且尚未选择继续缓存，显示流量dialog
                DialogManager.getInstance(mContext).showDownloadDialog();
            } else {
                // Gravity is set on the shared ToastUtils before showing, so this toast appears
                // centered.
                ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                ToastUtils.showShort("当前设置仅在WIFI下缓存，如需更改请至“设置”");
            }
        }
    }
}
