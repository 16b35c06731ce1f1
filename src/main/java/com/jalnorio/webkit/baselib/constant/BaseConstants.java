/*
 * Holds process-wide state in public static fields that any component reads and writes directly:
 * configuration strings, screen and playback flags, and references to the main activity,
 * application, fragment manager and current fragment. ScreenManager depends on fragmentManager,
 * currentScreen, CurrentRootScreenName, audioFragmentIsHidden and isPause from here, and
 * SwipeBackFragment depends on mainActivity. The final fields are constants, and every other field
 * keeps the value shown until other code assigns it.
 */
package com.jalnorio.webkit.baselib.constant;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.view.LayoutInflater;

import com.jalnorio.download.DownloadTask;
import com.jalnorio.webkit.baselib.fragment.BaseFragment;

/**
 * Class: BaseConstants</br>
 * Description: 基础设置类
 */
public class  BaseConstants {
    /**
     * 开启WebView调试
     */
    public static final boolean WEBVIEW_DEBUG = false;
    /**
     * 是否第一次启动(安装次数)
     */
    public static boolean isFirstBoot;
    /**
     * 是否从离开app后进入
     */
    public static boolean isStop = false;
    public static boolean IS_Start;
    public static boolean is;
    public static long currentTime;
    public static String THEMECOLOR_STRING = "";
    /**
     * Fallback theme color as an #RRGGBB hex string, kept next to THEMECOLOR_STRING, which starts
     * empty.
     */
    public static String THEMECOLOR_STRING_Default = "#45c01a";
    /**
     * 从配置文件来的识别码
     */
    public static String APPCODE_STRING = "";
    /**
     * 设置导航栏文字颜色和字体颜色
     */
    public static String STATUSBAR_STYLE_STRING = "1";
    /**
     * 设置导航栏文字字体颜色，颜色自定义
     */
    public static String NAVBARTINTCOLOR_STRING = "";
    /**
     *  导航栏功能kits字体颜色，颜色自定义
     */
    public static String NAVATTRIBUTE_COLOR_STRING = "";
    /**
     * 自定义登录Id
     */
    public static String LoginId = "";
    public static String learnspaceAddress = "";
    /**
     * 模块下载地址
     */
    public static String DOWNURL = "http://software.example/cms//APICloudAndroid/index.htm";
    /**
     * 是否点击继续学习/ 清晰度
     */
    public static boolean isUserClick = false;
    /**
     * 是否ZHKT app
     */
    public static boolean isZHKT = false;
    /**
     * 正在下载的进度条
     */
    public static DownloadTask downloadTask;
    /**
     * 界面切成横屏
     */
    public static boolean isHorizontalScreen = false;
    /**
     * SwipeBackFragment uses this activity to request portrait orientation when a phone leaves
     * landscape; while it is null that step is skipped.
     */
    public static Activity mainActivity;
    /**
     * 后台播放
     */
    public static boolean isBackgroundPlay;
    /**
     *发过来包名，用于下拉通知栏图标的设置
     */
    public static String packageName;
    /**
     * 截屏screenWidth,即屏幕的宽
     */
    public static int width;
    /**
     * 截屏screenHeight,即屏幕的高
     */
    public static int height;
    /**
     * 当前所处的fragment
     */
    public static BaseFragment currentScreen;

    /**
     * 布局反射器
     */
    public static LayoutInflater INFLATER = null;
    /**
     * 横屏返回的第一个界面
     */
    public static String CurrentRootScreenName = "";
    /**
     * 音频播放条的隐藏或显示
     */
    public static boolean audioFragmentIsHidden = true;
    /**
     *  三分屏界面有UpFragment显示标识
     */
    public static boolean ThreeVideoIsShow = false;
    /**
     * 三分屏界面UpFragment的个数
     */
    public static int ThreeVideo_UpFragment_Number = 0;
    /**
     *  下拉通知条中的暂停和缓冲状态下学习时长提交标识
     */
    public static boolean isPause = false;
    /**
     * 直播开始时间
     */
    public static String liveStartTime;
    /**
     * 直播-约定的开始时间
     */
    public static long liveStartTimeMills = 0;
    /**
     * 是否是动态加载的 fragment 或 activity 的动画
     */
    public static boolean Animation = true; // 显示动画


    /**
     * ScreenManager dereferences this without a null check, so it must be assigned before the
     * first push or pull.
     */
    public static FragmentManager fragmentManager; // 预先通过 BaseActivity 得到
    /**
     * Application instance kept statically, so it stays valid for the whole process, unlike an
     * activity reference.
     */
    public static Application mContext;
    /**
     * 加入webview 中的cookie认证
     */
    public final static String LOGIN_COOKIE = "cookie";
    /**
     * Webview自定义刷新广播，用于控制WebView的刷新
     */
    public final static String REFRESH_WEB_BROADCAST = "refresh_web_broadcast";



    /**
     * cordova的js方法广播
     */
    public final static String MODULE_METHOD = "module_method_broadcast";
}
