/*
 * Keeps the tasks in MCDownloadQueue running or paused according to free storage, Wi-Fi state and
 * two stored switches, then tells any open download screens to refresh. setSDListener starts a
 * loop that repeats every 2.5 s. On each tick, the loop compares FileUtil.isAvaiableSpace() with
 * the stored MEMORY flag. Only when the two differ does it flip the flag and call
 * changeDownloadStatus. removeAll stops the loop. adb checks the connection and then shows a
 * prompt dialog or a toast.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.DownLoadCenterActivity;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.DownloadDetailActivity;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.DownloadingActivity;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadQueue;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network.MCNetwork;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil;
import com.jalnorio.wtyvideoplayerkit.maneger.DialogManager;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.baselib.utils.ToastUtils;

import java.lang.ref.WeakReference;

public class DownloadManager {
    private static DownloadManager instance;
    private Context mContext;
    private MyHandler mHandler;

    private DownloadManager(Context context) {
        mContext = context;
    }

    /**
     * Unlike the dialog manager, this keeps only the context given on the first call and ignores
     * later ones.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /**
     * 开一个定时器，监听空间可用情况
     */
    public void setSDListener() {
        if (mHandler == null) {
            mHandler = new MyHandler(this);
        }
        // Message 1 is the storage check. It runs first after 2.5 s, while initQueue starts the
        // queue right away.
        mHandler.sendEmptyMessageDelayed(1, 2500);//开启定时器，监听sd卡空间是否可用
        MCDownloadQueue.getInstance().initQueue();
    }

    public void removeAll() {
        if (mHandler != null) {
            // Each tick posts the next message 1 itself, so removing the pending one stops the
            // loop.
            mHandler.removeMessages(1);
            mHandler.removeMessages(2);
        }
    }

    /**
     * Handler's no-argument constructor binds to the Looper of the thread that calls setSDListener
     * first, and handleMessage runs on that thread.
     */
    class MyHandler extends Handler {

        WeakReference<DownloadManager> mActivity;

        public MyHandler(DownloadManager activity) {
            mActivity = new WeakReference<DownloadManager>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // For example, MEMORY is true and space runs out: MEMORY is set to false and
            // changeDownloadStatus pauses the tasks. When space returns, the flag goes back to
            // true and the queue restarts.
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
                // The next tick is posted whether or not anything changed.
                mHandler.sendEmptyMessageDelayed(1, 2500);
            } else if (msg.what == 2) {

            }
        }
    }

    public void changeDownloadStatus() {
        Boolean wifiSwitch = SharedPreferencesUtil.getBooleanData(mContext, VideoConfig.WIFISWITCH, false);
        Boolean continueSwitch = SharedPreferencesUtil.getIntData(mContext, VideoConfig.CONTINUE_SWITCH, 0) == 2;
        Boolean memory = SharedPreferencesUtil.getBooleanData(mContext, VideoConfig.MEMORY, true);
        //存储空间正常，不处于移动网络下载任务暂停but处于wifi网络状态或用户允许移动网络下载
        if ((memory) && (MCNetwork.isWifiContected(mContext) || wifiSwitch)) {
            if (!continueSwitch && !MCNetwork.isWifiContected(mContext)) {//移动网络下载任务暂停
                MCDownloadQueue.getInstance().pauseDownLoadingTask();
            } else {//wifi网络下载任务开启
                MCDownloadQueue.getInstance().initQueue();
            }
        } else {//暂停下载任务
            MCDownloadQueue.getInstance().pauseDownLoadingTask();
        }
        // Screens are told to refresh after either outcome.
        noticeIsDownloaded();
    }

    /**
     * 通知页面更新
     */
    public void noticeIsDownloaded() {
        // A null handler means that screen is not showing, so it is skipped. The center screen
        // gets message 1 and then message 0.
        if (DownLoadCenterActivity.mHandler != null) {
            DownLoadCenterActivity.mHandler.sendEmptyMessage(1);
            DownLoadCenterActivity.mHandler.sendEmptyMessage(0);
        }
        if (DownloadingActivity.mHandler != null) {
            DownloadingActivity.mHandler.sendEmptyMessage(0);
        }
        if (DownloadDetailActivity.mHandler != null) {
            DownloadDetailActivity.mHandler.sendEmptyMessage(0);
        }
    }

    public void adb() {
        if (!MCNetwork.isWifiContected(mContext)) {
            // The dialog appears only when mobile downloads are allowed (WIFISWITCH true) but
            // CONTINUE_SWITCH is still 0. In every other off-Wi-Fi case, a toast is shown instead.
            if (SharedPreferencesUtil.getBooleanData(mContext, VideoConfig.WIFISWITCH, false) && SharedPreferencesUtil.getIntData(mContext, VideoConfig.CONTINUE_SWITCH, 0) == 0) {
                DialogManager.getInstance(mContext).showDownloadDialog();
            } else {
                // 17 is the value of Gravity.CENTER, so the toast appears in the middle of the
                // screen.
                ToastUtils.setGravity(17, 0, 0);
                ToastUtils.showShort("当前设置仅在WIFI下缓存，如需更改请至“设置”");
            }
        }
    }
}
