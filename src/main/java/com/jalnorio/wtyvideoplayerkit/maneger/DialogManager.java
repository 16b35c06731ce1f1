/*
 * Builds the player kit's dialogs: a blocking cellular-network prompt for the playback screen, a
 * download prompt that lets caching continue over cellular, and a homework dialog fragment. One
 * shared instance lives in a static field. getInstance and getInstance1 both overwrite its Context
 * on every call, so showDownloadDialog uses whichever Context was passed last. getInstance1 also
 * stores the video view that hideHomeworkDialog restarts. The download prompt's confirm button
 * stores the CONTINUE_SWITCH value that DownloadManager reads when it decides whether to resume or
 * pause the queue.
 */
package com.jalnorio.wtyvideoplayerkit.maneger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.wtyvideoplayerkit.activity.MediaSimpleActivity;
import com.jalnorio.wtyvideoplayerkit.fragment.HomeworkDialog;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioVideoView;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;

/**
 * Process-wide singleton. Each call hands in the Context that its dialogs are built on.
 */
public class DialogManager {
    private static         DialogManager    instance;
    private Context         mContext;
    private HomeworkDialog homeworkDialog;
    /**
     * Static, so all callers share it; only getInstance1 sets it, and hideHomeworkDialog needs it
     * set before a dialog is hidden.
     */
    private static JalnorioVideoView jalnorioVideoView1;

    private DialogManager(Context context) {
        mContext = context;
    }

    public static DialogManager getInstance(Context context) {
        if (instance == null) {
            instance = new DialogManager(context);
        }
        // Replaced on every call, not only the first, so later dialogs are built on the caller's
        // current Context rather than the one the instance was created with.
        instance.mContext = context;
        return instance;
    }
    public static DialogManager getInstance1(Context context, JalnorioVideoView jalnorioVideoView) {
        if (instance == null) {
            instance = new DialogManager(context);
        }
        instance.mContext = context;
        jalnorioVideoView1 = jalnorioVideoView;
        return instance;
    }

    /**
     * 设置非wifi状态下弹框
     * 用于正在视频播放页面时弹框
     */
    public void showNetWorkDialog(final MediaSimpleActivity mediaSimpleActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mediaSimpleActivity);
        final View customView = LayoutInflater.from(mediaSimpleActivity).inflate(R.layout.mo_wtyvideoplayerkit_network_dialog_layout, null, false);
        final AlertDialog alertDialog = builder.setView(customView).create();
        // Neither an outside touch nor the back key dismisses this dialog, so the user must pick
        // one of its two buttons.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        TextView setting = customView.findViewById(R.id.dialog_setting);
        TextView cancel = customView.findViewById(R.id.dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Declining closes the whole playback activity, not only the dialog.
                mediaSimpleActivity.finish();
            }
        });
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the WiFi-switch flag as true and reveals the activity's not-WiFi view
                // before the dialog closes.
                SharedPreferencesUtil.saveBooleanData(mediaSimpleActivity, MediaSimpleActivity.WIFISWITCH, true);
                mediaSimpleActivity.mLl_notWifiStatu.setVisibility(View.VISIBLE);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }


    /**
     * 下载时非wifi
     */
    public void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final View customView = LayoutInflater.from(mContext).inflate(R.layout.mo_wtyvideoplayerkit_download_dialog_layout, null, false);
        final AlertDialog alertDialog = builder.setView(customView).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(false);
        TextView dialog_title = customView.findViewById(R.id.dialog_title);
        TextView dialog_cancel = customView.findViewById(R.id.dialog_cancel);
        TextView dialog_confirm = customView.findViewById(R.id.dialog_confirm);
        dialog_title.setText("添加成功，为保护您的流量已为您自动暂停，是否继续缓存");
        dialog_cancel.setText("取消");
        dialog_confirm.setText("继续缓存");
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // changeDownloadStatus treats the value 2 as continue caching. adb shows this
                // dialog only while the value is 0, so once the user confirms, later calls to adb
                // skip the dialog.
                SharedPreferencesUtil.saveIntData(mContext, VideoConfig.CONTINUE_SWITCH, 2);
                Intent im = new Intent("com.jalnorio.wtyvideoplayerkit.MY_BROADCAST");
                // The extra's value is the preference key string itself, not the stored 2.
                im.putExtra("ACTION_STATUS",VideoConfig.CONTINUE_SWITCH);
                mContext.sendBroadcast(im);

                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    public void showHomeworkDialog(String msg){
        Bundle bundle = new Bundle();
        bundle.putString("INFO", msg);
        // Each call creates a new fragment and overwrites the field, so hideHomeworkDialog can
        // dismiss only the most recent one; showing it relies on VideoConfig.fragmentManager being
        // set.
        homeworkDialog = HomeworkDialog.newInstance(bundle);
        homeworkDialog.show(VideoConfig.fragmentManager, homeworkDialog.getTag());
    }

    public void hideHomeworkDialog(WebView webView){
        if(homeworkDialog != null){
            // Playback restarts before the dialog is dismissed; this requires getInstance1 to have
            // stored a view first, or the static field is null.
            jalnorioVideoView1.startPlay();
            homeworkDialog.dismiss();
        }
    }
}
