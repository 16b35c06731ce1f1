/*
 * Shows a custom-layout dialog telling the user that a newly added download was paused, and asks
 * whether to keep caching. The confirm button stores 2 under VideoConfig.CONTINUE_SWITCH and then
 * sends a broadcast whose ACTION_STATUS extra names that same key. The cancel button only closes
 * the dialog. The shared instance always uses the context from the latest getInstance call.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;

public class DialogManager {

    private static DialogManager instance;
    private Context mContext;

    private DialogManager(Context context) {
        mContext = context;
    }

    /**
     * Lazily creates one shared instance; the context given on each call replaces the one held
     * before.
     */
    public static DialogManager getInstance(Context context) {
        if (instance == null) {
            instance = new DialogManager(context);
        }
        instance.mContext = context;
        return instance;
    }

    public void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The view is inflated without a parent because builder.setView below attaches it to the
        // dialog window.
        View view = LayoutInflater.from(mContext).inflate(R.layout.mo_wtymainframekit_download_download_dialog_layout, null);//自定义布局
        final AlertDialog alertDialog = builder.setView(view).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(false);

        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        TextView dialog_cancel = (TextView) view.findViewById(R.id.dialog_cancel);
        TextView dialog_confirm = (TextView) view.findViewById(R.id.dialog_confirm);

        // These texts are set in code, so they replace any text the layout itself gives these
        // views.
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
                // The value 2 is what DownloadManager.changeDownloadStatus checks for to let
                // downloads run on a mobile network.
                SharedPreferencesUtil.saveIntData(mContext,VideoConfig.CONTINUE_SWITCH,2);
                // The preference is saved before the broadcast is sent, so a receiver that reads
                // CONTINUE_SWITCH already sees 2.
                Intent intent = new Intent("com.jalnorio.wtyvideoplayerkit.MY_BROADCAST");
                intent.putExtra("ACTION_STATUS",VideoConfig.CONTINUE_SWITCH);
                mContext.sendBroadcast(intent);
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }
}
