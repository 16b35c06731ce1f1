/*
 * Holds process-wide settings for the main frame kit. It has fixed keys and broadcast actions, and
 * public mutable static fields that other code reads and writes as shared state. Its storage paths
 * and update address are computed once, when the class is first loaded. Those initialisers read
 * UZApplication.instance(), and updateUrl lets the app's feature config replace the default update
 * address.
 */
package com.jalnorio.webkit.wtymainframekit.config;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.os.Environment;
import android.view.LayoutInflater;

import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.jalnorio.webkit.baselib.fragment.BaseFragment;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil;

public class ConstantConfig {

    public static final String SFP_SUFFIX = "SFP";// H5方法命名前缀
    public static final boolean WEBVIEW_DEBUG = true;// WebView审视元素，
                                                        // debug模式true

    public static Activity mainActivity = null;
    public static BaseFragment currentScreen = null;
    public static FragmentManager fragmentManager = null;
    public static boolean isFirstBoot = false;
    public static boolean isStop = false;
    public static boolean isPause = false;
    public static boolean packageName_Fliter = false;
    public static String packageName = null;

    public static final String currentScreen_Name = "com.jalnorio.wtyvideoplayerkit.fragment.MediaSimpleFragment";

    //控制权限
    public static String isSystemRefresh = null;
    public static String isSystemNavBar = null;

    public static boolean UPDATA_V = false;

    public static String AUDIO_CONTENT;
    public static String PROJECT_NAME = null;

    public static String isWebElasticity = null;
    /**
     * This is resolved once during class initialisation, so a later change to the app config is
     * not seen here. The result still holds its "%s", which callers must fill with the app code.
     */
    public static String downloadUrl = updateUrl("http://updates.example/cms/%sAndroid/index.htm");
    public static String DOWNURL = null;

    public static String THEMECOLOR_STRING = "";
    public static String APPCODE_STRING = "";
    public static String STATUSBAR_STYLE_STRING = "";
    public static String NAVBARTINTCOLOR_STRING = "";
    public static String NAVATTRIBUTE_COLOR_STRING = "";
    /**
     * This starts equal to LOGIN_INFO but is not final, so other code can reassign it.
     */
    public static String LoginId = "login_id";


    public static String Setting_color = "";

    /**
     * This and the path fields below call UZApplication.instance() directly, so the class must
     * first be loaded after the application instance exists.
     */
    public static Application mContext = UZApplication.instance();
    public static LayoutInflater INFLATER = null;
    public static String CurrentRootScreenName = "";

    public static String WIFISWITCH = "wifiswitch";
    public static String CONTINUE_SWITCH = "continue_switch";
    /**
     * For a package named com.x.app this gives "/Android/data/com.x.app".
     */
    public static String BASE_FOLDER_PATH = "/Android/data/" + UZApplication.instance().getPackageName();
    /**
     * The result is the root returned by FileUtil, followed by BASE_FOLDER_PATH and "/files". With
     * a root R it is R + "/Android/data/com.x.app/files".
     */
    public static String BASE_DOWNLOAD_PATH = FileUtil.getDownloadSDcardPath(UZApplication.instance()) + BASE_FOLDER_PATH + "/files";
    /**
     * For com.x.app this gives "/data/data/com.x.app/cache".
     */
    public static String BASE_CACHE_PATH = "/data/data/" + UZApplication.instance().getPackageName() + "/cache";
    /**
     * Static initialisers run in textual order, so BASE_FOLDER_PATH must stay declared above this
     * line. If it came below, it would still be null here and the path would end in "null".
     */
    public static String BASE_PATH = Environment.getExternalStorageDirectory() + ConstantConfig.BASE_FOLDER_PATH;
    public static String LEARNSPACEADRESS = null;

    public static String SPACENOP = "";

    public static final String APPCODE = "appCode";
    public static final String APPNAME = "appName";
    public static final String THEMECOLOR = "themeColor";
    public static final String STATUSBAR_STYLE = "statusBarStyle";
    public static final String NAVBARTINTCOLOR = "navBarTintColor";
    public static final String NAVATTRIBUTE_COLOR = "navAttributeClolor";

    public static final String CONFIGURATION_KEY = "data";
    public static final String URL_KEY = "url_key";

    public static final String LOGIN_COOKIE = "cookie";
    public static final String LOGIN_INFO = "login_id";

    public static final String WTYMAINFRAMEKIT = "WTYMainFrameKit.json";
    /**
     * This evaluates to "widget/WTYMainFrameKit.json".
     */
    public static final String WTYMAINFRAMEKIT_PATH = "widget/" + WTYMAINFRAMEKIT;

    public final static String GET_DOWNLOADSTATUS_BROADCAST = "com.jalnorio.wtyvideoplayerkit.DOWNLOADSTATUS_BroadcastReceiver"; // 下载状态监听
    public final static String UPDATA_DOWNLOADSTATUS_BROADCAST = "updata_downloadstatus_broadcast"; // 更新下载状态
    public final static String MY_BROADCAST = "com.jalnorio.wtyvideoplayerkit.MY_BROADCAST";

    /**
     * The update-check address: the app config's feature WTYMainFrameKit "updateUrl" (a "%s" for
     * the app code) when it sets one, else the given one.
     */
    private static String updateUrl(String defaultUrl) {
        // Both the application instance and its AppInfo are checked, so a missing one falls
        // through to the default rather than failing class loading here.
        AppInfo appInfo = UZApplication.instance() == null ? null : UZApplication.instance().getAppInfo();
        String url = appInfo == null ? null : appInfo.getFeatureValue("WTYMainFrameKit", "updateUrl");
        // An empty feature value counts as unset, so "" yields defaultUrl just as null does.
        return url == null || url.isEmpty() ? defaultUrl : url;
    }

    public static final String REFRESH_WEB_BROADCAST = "refresh_web_broadcast";// 刷新广播

    public static final String LOGIN_BROADCAST = "login_broadcast";
    public static final String ACTION_STATUS = "ACTION_STATUS";

}
