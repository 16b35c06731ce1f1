/*
 * Shows the confirmation for enabling downloads over mobile data and keeps the settings screen's
 * switch in step with the answer. Accepting writes the Wi-Fi switch and CONTINUE_SWITCH to shared
 * preferences and broadcasts MY_BROADCAST with WIFISWITCH under ACTION_STATUS. Both answers then
 * send message 1 with the CHECKBOX flag to SettingActivity.handler when that handler exists.
 */
package com.jalnorio.webkit.wtymainframekit.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtymainframekit.activity.SettingActivity;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;

/**
 * Asks before downloads may use mobile data (the settings screen's Wi-Fi switch).
 */
public class DialogManager {
    /**
     * One shared instance whose context is replaced on every getInstance call.
     */
    private static DialogManager instance;
    private Context mContext;

    private DialogManager(Context context) {
        mContext = context;
    }

    /**
     * The dialog needs the screen it shows on, so each call takes the context it is given.
     */
    public static DialogManager getInstance(Context context) {
        if (instance == null) {
            instance = new DialogManager(context);
        }
        // Replaced even when the instance is reused, so the dialog and its button actions use the
        // latest caller's context.
        instance.mContext = context;
        return instance;
    }

    /**
     * 开启: saves the switch and the consent to download off Wi-Fi, tells the player kit; 取消
     * leaves the settings as they are. Either answer sets the settings switch to match.
     */
    public void showButtonDialog() {
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle("提示")
                .setMessage("使用移动网络下载会消耗流量，确定开启吗？")
                .setCancelable(false)
                .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferencesUtil.saveBooleanData(mContext, ConstantConfig.WIFISWITCH, true);
                        SharedPreferencesUtil.saveIntData(mContext, ConstantConfig.CONTINUE_SWITCH, 2);
                        Intent intent = new Intent(ConstantConfig.MY_BROADCAST);
                        intent.putExtra(ConstantConfig.ACTION_STATUS, ConstantConfig.WIFISWITCH);
                        mContext.sendBroadcast(intent);
                        setSwitch(true);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling re-reads the saved switch, defaulting to false, so the
                        // settings checkbox returns to the last saved value.
                        setSwitch(SharedPreferencesUtil.getBooleanData(mContext, ConstantConfig.WIFISWITCH, false));
                    }
                }).create();
        dialog.show();
    }

    private void setSwitch(boolean isOpen) {
        // The handler is null when the settings screen has not set it, and the update is then
        // skipped.
        if (SettingActivity.handler != null) {
            // The message uses what = 1 and carries the flag under CHECKBOX; the settings handler
            // must read both to update its switch.
            Message message = Message.obtain(SettingActivity.handler, 1);
            Bundle bundle = new Bundle();
            bundle.putBoolean("CHECKBOX", isOpen);
            message.setData(bundle);
            message.sendToTarget();
        }
    }
}
