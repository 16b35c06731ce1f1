/*
 * Hooks into the host app's lifecycle to fill shared static state and start services. At
 * application creation it stores the application context and works out the package name and a
 * filter flag once. It then prepares content-provider URIs and the thread manager, and starts X5
 * web-core setup. Each activity resume records that activity, its fragment manager and its
 * inflater in BaseConstants, clears the pause flag and touches the download singletons. When the
 * feature config has an appCode, a resume also starts one upgrade check per process. Pause and
 * finish set ConstantConfig.isPause, and finish also tears down ThreadManager.
 */
package com.jalnorio.webkit.wtymainframekit;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.MoocContentProvider;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.maneger.DownloadManager;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.webkit.baselib.utils.AppUtils;
import com.jalnorio.webkit.wtymainframekit.utils.CheckedUpgrade;

public class MainFrameDelegate extends ApplicationDelegate {

    /**
     * Passed to QbSdk.initX5Environment; both methods are empty, so whether X5 loads is not acted
     * on.
     */
    QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
        @Override
        public void onViewInitFinished(boolean arg0) {
            // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
        }

        @Override
        public void onCoreInitFinished() {
        }
    };


    @Override
    public void onApplicationCreate(Context context, AppInfo appInfo) {
        super.onApplicationCreate(context, appInfo);
        ConstantConfig.mContext = UZApplication.instance();
        BaseConstants.mContext = UZApplication.instance();
        // 获取包名，并判断是否为需要过滤的包名
        if (ConstantConfig.packageName == null) {
            ConstantConfig.packageName = ConstantConfig.mContext.getPackageName();
            VideoConfig.packageName = VideoConfig.mContext.getPackageName();

            if (ConstantConfig.packageName.contains("YSXT")
                    || ConstantConfig.packageName.contains("hdsf")
                    || ConstantConfig.packageName.contains("SXZX")) {
                ConstantConfig.packageName_Fliter = true;
            } else {
                ConstantConfig.packageName_Fliter = false;
            }
        }
        MoocContentProvider.initMatchUri();
        ThreadManager.init();
        // Built with the passed context only to apply setSavePassword(false); the instance is not
        // kept.
        WebView mWebView = new WebView(context);
        if (mWebView != null) mWebView.getSettings().setSavePassword(false);
        //优化加载速度X5
        QbSdk.initX5Environment(context, cb);
    }

    @Override
    public void onActivityResume(Activity activity, AppInfo appInfo) {
        super.onActivityResume(activity, appInfo);
        ConstantConfig.mainActivity = activity;
        BaseConstants.mainActivity = activity;
        if (null != activity && activity.getPackageName().contains("qyZHKT")) {
            BaseConstants.isZHKT = true;
        }

        // Reads through BaseConstants.mainActivity, which the lines above just set to this
        // activity.
        BaseConstants.fragmentManager = BaseConstants.mainActivity.getFragmentManager();
        BaseConstants.INFLATER = BaseConstants.mainActivity.getLayoutInflater();
        //标志启动
        BaseConstants.isFirstBoot = true;
        ConstantConfig.isPause = false;
        MCDownloadHelper.getInstance();
        DownloadManager.getInstance(activity).setSDListener();
        //视频页面软键盘显示，底部导航条隐藏（通过获取屏幕高度）
        AppUtils.setGlobalLayoutListener(activity);

        if (!android.text.TextUtils.isEmpty(appInfo.getFeatureValue("WTYMainFrameKit", "appCode"))) {
            updateApk(appInfo.getFeatureValue("WTYMainFrameKit", "appCode"), activity);
        }
    }

    @Override
    public void onActivityPause(Activity activity, AppInfo appInfo) {
        super.onActivityPause(activity, appInfo);
        ConstantConfig.isPause = true;

    }

    @Override
    public void onActivityFinish(Activity activity, AppInfo appInfo) {
        super.onActivityFinish(activity, appInfo);
        ConstantConfig.isPause = true;
        ThreadManager.destroy();
    }

    private void updateApk(@NonNull String appCode, Activity activity) {
        // UPDATA_V is set only after CheckedUpgrade.getInstance returns, so later resumes skip the
        // check, while an exception there leaves the flag false and a later resume tries again.
        if (ConstantConfig.UPDATA_V) {
            return;
        }

        // downloadUrl is a format template whose first specifier receives appCode.
        ConstantConfig.DOWNURL = String.format(ConstantConfig.downloadUrl, appCode);
        //检测版本更新
        CheckedUpgrade.getInstance(activity);
        ConstantConfig.UPDATA_V = true;
    }
}
