/*
 * Global constants and mutable static state for the player kit: notification action names,
 * broadcast actions, preference keys, storage paths, and shared references such as mainActivity,
 * moduleContext and fragmentManager. mContext and the path fields are computed from
 * UZApplication.instance() when the class first loads, so they keep whatever that call returned
 * then. The public static fields have no accessors, so any class can reassign them, and nothing
 * here synchronizes access.
 */
package com.jalnorio.wtyvideoplayerkit.quantity;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.os.Environment;
import android.view.LayoutInflater;

import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil;

public class VideoConfig {
	public final static String SFP_SUFFIX = "SFP";
	public final static String ACTION_PLAY = "notification_play";
	public final static String ACTION_PAUSE = "notification_pause";
	public final static String ACTION_PRV = "notification_prv";
	public final static String ACTION_NEXT = "notification_next";
	public final static String ACTION_VIEW = "notification_VIEW";
	public final static String ACTION_STATUS = "ACTION_STATUS";
	public final static String MY_BROADCAST = "com.jalnorio.wtyvideoplayerkit.MY_BROADCAST";
	public final static String GET_DOWNLOADSTATUS_BROADCAST = "com.jalnorio.wtyvideoplayerkit.DOWNLOADSTATUS_BroadcastReceiver";
	public final static String UPDATA_DOWNLOADSTATUS_BROADCAST = "updata_downloadstatus_broadcast";

	public final static String LOGIN_COOKIE = "cookie";
	public final static String LOGIN_INFO = "login_id";
	public static boolean isPause;
	public static boolean isStop;
	/**
	 * Cached by getComponent and stays null until its first call.
	 */
	private static ComponentName component;
	public static String DOWNURL = "http://software.download.example/cms//APICloudAndroid/index.htm";

	// 当前页面主题色
	public static String THEMECOLOR_STRING = "";
	// 当前app的上下文
	public static Application mContext = UZApplication.instance();

	/**
	 * Lazily builds the ComponentName for the AudioPlayService class, taking the package from
	 * mainActivity, so mainActivity must be set before the first call. The result is cached, so a
	 * later change to mainActivity does not change it.
	 */
	public static ComponentName getComponent() {
		if (component == null) {
			component = new ComponentName(mainActivity, "com.jalnorio.wtyvideoplayerkit.audioplayer.AudioPlayService");
		}
		return component;
	}

	public static UZModuleContext moduleContext;

	public static Activity mainActivity;

	public static boolean videoShow;

	public static String packageName;

	public static String queryRecordUrl;

	public static String learnRecordUrl;

	public static String domainUrl;

	public static String loginId = "";
	// 学习记录计时基准时间
	public static long startTime = 0;

	// 布局填充管理器
	public static LayoutInflater INFLATER = null;

	// 系统定义当前要显示的页面名字
	public static String CurrentRootScreenName = "";

	// 是否是首次启动
	public static boolean isFirstBoot;

	// audioFragment是否push过
	public static boolean audioFragmentIsPush = true;
	// audioFragment是否隐藏
	public static boolean audioFragmentIsHidden = true;

	/**
	 * Fragment应用设计
	 **/
	// 系统当前栈顶的Fragment
	public static Fragment currentScreen;
	// Fragment管理器
	public static FragmentManager fragmentManager;
	// wifi开关
	public static String WIFISWITCH = "wifiswitch";
	// 流量控制开关
	public static String CONTINUE_SWITCH = "continue_switch";
	// 内存大小
	public static String MEMORY = "memory";

	// 手机根目录下的app目录
	public static String BASE_FOLDER_PATH = "/Android/data/" + UZApplication.instance().getPackageName();
	/**
	 * Static fields initialize in source order, so BASE_FOLDER_PATH must stay above this line. If
	 * it moved below, VideoConfig.BASE_FOLDER_PATH would still be null here, and the path would
	 * contain the text null.
	 */
	public static String BASE_DOWNLOAD_PATH = FileUtil.getDownloadSDcardPath(UZApplication.instance()) + VideoConfig.BASE_FOLDER_PATH + "/files";
	// 缓存路径地址
	public static String BASE_CACHE_PATH = "/data/data/" + UZApplication.instance().getPackageName() + "/cache";
	// 外部存储上的主目录
	public static String BASE_PATH = Environment.getExternalStorageDirectory() + BASE_FOLDER_PATH;
	public static String LEARNSPACEADRESS = null;
	public static String SPACENOP = "";
}
