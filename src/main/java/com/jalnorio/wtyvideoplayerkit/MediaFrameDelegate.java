/*
 * Hooks the video kit into the host application's lifecycle. On app creation it stores the
 * application context and package name in VideoConfig and sets up the content provider's URI
 * matching. On each activity resume it records that activity and starts the play service. On
 * activity finish it gives the module listener a back-key callback.
 */
package com.jalnorio.wtyvideoplayerkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.MoocContentProvider;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.jalnorio.wtyvideoplayerkit.utils.Tools;

public class MediaFrameDelegate extends ApplicationDelegate {
    @Override
    public void onApplicationCreate(Context context, AppInfo appInfo) {
        super.onApplicationCreate(context, appInfo);
        VideoConfig.mContext = UZApplication.instance();
        // Fills the package name only when nothing has set it yet, so a value set earlier is kept.
        if (VideoConfig.packageName == null) {
            VideoConfig.packageName = VideoConfig.mContext.getPackageName();
            LogUtil.i("========appId====1===", VideoConfig.packageName);
        }
        MoocContentProvider.initMatchUri();
    }

    @Override
    public void onActivityResume(Activity activity, AppInfo appInfo) {
        super.onActivityResume(activity, appInfo);
        VideoConfig.mainActivity = activity;
        // The intent is made explicit with VideoConfig's component before startService is called.
        Intent mIntent = new Intent("com.jalnorio.audio.PLAY_ACTION");
        mIntent.setComponent(VideoConfig.getComponent());
        activity.startService(mIntent);
        // The one download stack is started by the main frame's delegate (MainFrameDelegate).
    }

    @Override
    public void onActivityPause(Activity activity, AppInfo appInfo) {
        super.onActivityPause(activity, appInfo);
    }

    @Override
    public void onActivityFinish(Activity activity, AppInfo appInfo) {
        // The listener, if one has been set, is called before the superclass handles the finish.
        if (Tools.getInstance().listener != null) {
            Tools.getInstance().listener.onKeyback();
        }
        super.onActivityFinish(activity, appInfo);
    }


}
