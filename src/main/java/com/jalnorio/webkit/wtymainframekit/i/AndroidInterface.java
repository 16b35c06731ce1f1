/*
 * Connects JavaScript running in a WebView page to native screens, players and session handling.
 * Most methods wrap the page's string in a Bundle, under a key such as "param", "play_url" or a
 * "TAG" plus data, and hand it with an integer code to the listener held by the Tools singleton,
 * which performs the action. The other methods start activities, send broadcasts through the
 * stored Context, or clear cookies, the Sonic cache and saved preferences. Before pages call in,
 * the Tools listener and the static BaseConstants and ConstantConfig activity and fragment-manager
 * fields must be assigned.
 */
package com.jalnorio.webkit.wtymainframekit.i;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.manager.ScreenManager;
import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.jalnorio.webkit.baselib.utils.BarUtils;
import com.jalnorio.webkit.wtymainframekit.activity.SettingActivity;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.DownLoadCenterActivity;
import com.jalnorio.webkit.wtymainframekit.fragment.SecondBrowserFragment;
import com.jalnorio.webkit.wtymainframekit.sdk.sonic.SonicEngine;
import com.jalnorio.wtyvideoplayerkit.utils.CookieUtil;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtymainframekit.utils.Tools;

public class AndroidInterface {
    /**
     * Held for the bridge's lifetime and used to start activities, send broadcasts and read or
     * write preferences.
     */
    private Context context;

    public AndroidInterface(Context context) {
        this.context = context;
    }

    /**
     * js回调方法
     */
    @JavascriptInterface
    public void appExecScript(String msg) {
        // The page string is passed on unparsed; the receiving controller decides its format, so
        // the "param" key must match what it reads.
        Bundle bundle = new Bundle();
        bundle.putString("param", msg);
        // The listener is read on every call without a null check, so it must be set before any
        // forwarding method runs.
        Tools.getInstance().listener.onController(10100, bundle);
    }

    @JavascriptInterface
    public void invokeAPICloud(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("param", msg);
        // Apart from code 101, the integer code alone tells the listener which bridge method
        // fired; the Bundle only carries data.
        Tools.getInstance().listener.onController(10008, bundle);
    }

    @JavascriptInterface
    public void pushSettingClick(String msg) {
        // This does not go through the listener: the page value is handed straight to
        // SettingActivity as the "SETTING" extra.
        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra("SETTING", msg);
        context.startActivity(intent);
    }

    /* 播放教材 */
    @JavascriptInterface
    public void playInformation(String msg) {
        Bundle bundle = new Bundle();
        // This method, openCourseSpaceKit, downloadResources and openAudioPlayerKit use the key
        // "play_url" instead of "param".
        bundle.putString("play_url", msg);
        Tools.getInstance().listener.onController(10001, bundle);
    }

    /* 获取订单号 */
    @JavascriptInterface
    public void getOrderInfo(String string) {
        Bundle bundle = new Bundle();
        bundle.putString("param", string);
        Tools.getInstance().listener.onController(10017, bundle);
    }

    /* 去支付 */
    @JavascriptInterface
    public void selectPay() {
        Bundle bundle = new Bundle();
        // No data is attached, so the empty Bundle only satisfies the listener signature.
        Tools.getInstance().listener.onController(10018, bundle);
    }


    /**
     * 课程空间
     */
    @JavascriptInterface
    public void openCourseSpaceKit(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("play_url", msg);
        Tools.getInstance().listener.onController(10005, bundle);
    }

    /**
     * 打开web页面
     */
    @JavascriptInterface
    public void openNativeWebPageKit(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("WEB_INFO", msg);
        // Only the class of the created fragment goes to ScreenManager, together with the same
        // bundle, so the screen manager builds the shown screen from these.
        SecondBrowserFragment instance = SecondBrowserFragment.getInstance(bundle);
        ScreenManager.pushScreen(instance.getClass(), bundle);
        // After the web screen is pushed, the player is hidden through a module broadcast rather
        // than through listener code 10026, which hidePlayerKit() uses.
        sendModeuleMethod("hidePlayerKit");
    }

    //发送模块方法广播
    private void sendModeuleMethod(String moduleMethod) {
        // An implicit broadcast with action "module_method_broadcast"; any receiver registered for
        // that action gets the method name in "MODULE_METHOD".
        Intent intent = new Intent();
        intent.putExtra("MODULE_METHOD", moduleMethod);
        intent.setAction("module_method_broadcast");
        context.sendBroadcast(intent);
    }


    /**
     * 下载资源
     */
    @JavascriptInterface
    public void downloadResources(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("play_url", msg);
        Tools.getInstance().listener.onController(10004, bundle);

    }

    /**
     * 打开资源（空实现）
     */
    @JavascriptInterface
    public void openResourcesKit(String msg) {

    }

    /**
     * 保存用户班级信息
     */
    @JavascriptInterface
    public void saveUserClass(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", "SaveClassInfo");
        bundle.putString("classInfo", msg);
        // Code 101 is shared by several methods, and the "TAG" string selects the action; extra
        // keys such as "classInfo", "courseId" and "teamId" carry its data.
        Tools.getInstance().listener.onController(101, bundle);

    }

    /**
     * 离线中心
     */
    @JavascriptInterface
    public void pushOfflineCenterClick(String msg) {
        // The one-argument overload opens DownLoadCenterActivity directly and ignores msg, while
        // the no-argument overload below routes through the listener instead.
        context.startActivity(new Intent(context, DownLoadCenterActivity.class));

    }

    @JavascriptInterface
    public void pushOfflineCenterClick() {
        Tools.getInstance().listener.onController(10003, new Bundle());
    }

    /**
     * 作业详情
     */
    @JavascriptInterface
    public void openHomeworkDeteail(String courseId) {
        // Forwarded under code 101 with TAG "openHomeworkDeteail"; the receiver must read the id
        // from "courseId".
        Bundle bundle = new Bundle();
        bundle.putString("TAG", "openHomeworkDeteail");
        bundle.putString("courseId", courseId);
        Tools.getInstance().listener.onController(101, bundle);
    }

    /**
     * 跳转我的课程
     */
    @JavascriptInterface
    public void openMyCourse() {
        // The navigation methods from here through openMyClasses differ only in the TAG string
        // sent with code 101.
        Bundle bundle = new Bundle();
        bundle.putString("TAG", "openMyCourse");
        Tools.getInstance().listener.onController(101, bundle);
    }

    /**
     * 跳转 我的作业
     */
    @JavascriptInterface
    public void openMyHomework() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", "openMyHomework");
        Tools.getInstance().listener.onController(101, bundle);
    }

    /**
     * 跳转 班级
     */
    @JavascriptInterface
    public void openTeam() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", "openTeam");
        Tools.getInstance().listener.onController(101, bundle);
    }

    /**
     * 跳转 概要
     */
    @JavascriptInterface
    public void openSummary() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", "openSummary");
        Tools.getInstance().listener.onController(101, bundle);
    }

    /**
     * 跳转 通知
     */
    @JavascriptInterface
    public void openNews() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", "openNews");
        Tools.getInstance().listener.onController(101, bundle);
    }

    /**
     * 跳转班级详情
     */
    @JavascriptInterface
    public void openTeamDeteail(String teamId) {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", "openTeamDeteail");
        bundle.putString("teamId", teamId);
        // The team id travels under "teamId" next to the TAG, so the receiver reads both keys.
        Tools.getInstance().listener.onController(101, bundle);
    }

    /**
     * 跳转我的成绩页面
     */
    @JavascriptInterface
    public void openMyPerformance() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", "openMyPerformance");
        Tools.getInstance().listener.onController(101, bundle);
    }

    /**
     * 设置
     */
    @JavascriptInterface
    public void openSetting() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", "openSetting");
        Tools.getInstance().listener.onController(101, bundle);
    }

    /**
     * 成员页面
     */
    @JavascriptInterface
    public void openMyClasses() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", "openMyClasses");
        Tools.getInstance().listener.onController(101, bundle);
    }

    /**
     * 登陆成功
     */
    @JavascriptInterface
    public void loginSuccessfulClick(String msg) {
        // The id is saved synchronously before the delayed broadcast, so receivers of the
        // broadcast can already read "login_id".
        SharedPreferencesUtil.saveStringData(context, "login_id", msg);
        // new Handler() binds to the Looper of the calling thread and needs one there; the
        // broadcast runs 1000 ms later on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The intent has no extras, and logout methods send the same "login_broadcast"
                // action, so receivers must read the login state themselves.
                Intent intent = new Intent();
                intent.setAction("login_broadcast");
                context.sendBroadcast(intent);
            }
        }, 1000);
    }

    /**
     * 退出成功
     */
    @JavascriptInterface
    public void logoutClick() {
        // Cookies and the Sonic cache are cleared before the broadcast is scheduled, so the page
        // reload it triggers starts without the old session.
        CookieUtil.removeCookie(context);
        SonicEngine.getInstance().cleanCache();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("login_broadcast");
                context.sendBroadcast(intent);
            }
        }, 500);
    }

    @JavascriptInterface
    public void logoutClick(String msg) {
        //清除cookie
        CookieUtil.removeCookie(context);
        //清除sonic缓存
        SonicEngine.getInstance().cleanCache();

        // TextUtils.equals accepts null, so a msg of "1" pops the top fragment while "0", null or
        // any other value falls through to the broadcast after 500 ms.
        if (TextUtils.equals("1", msg)) {
            // Posted to the UI handler because fragment back-stack operations have to run on the
            // main thread.
            ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                    FragmentManager fragmentManager = BaseConstants.fragmentManager;
                    // Popping only when the back stack has an entry leaves the root screen in
                    // place.
                    if (fragmentManager.getBackStackEntryCount() >= 1) {
                        fragmentManager.popBackStack();
                    }
                }
            });
        } else {
            // Unlike logoutClick(), this delay is scheduled on ThreadManager's UI handler, so the
            // broadcast is sent from the main thread.
            ThreadManager.postDelayedTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction("login_broadcast");
                    context.sendBroadcast(intent);
                }
            }, 500);
        }
    }

    /**
     * 刷新页面
     */
    @JavascriptInterface
    public void refreshWebKit(String msg) {
        // Copied into a local variable so the anonymous Runnable can capture it.
        String ret = msg;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // The target URL goes in the "web_url" extra, and the broadcast fires 1000 ms
                // after the call.
                intent.putExtra("web_url", ret);
                intent.setAction("refresh_web_broadcast");
                context.sendBroadcast(intent);
            }
        }, 1000);
    }

    /**
     * 后退页面
     */
    @JavascriptInterface
    public void goBackClick() {
        // A plain post with no delay queues pullScreen on this thread's Looper, so it runs after
        // the current bridge call returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ScreenManager.pullScreen();
            }
        });
    }

    /**
     * 授权登陆失效
     */
    @JavascriptInterface
    public void cookieInvalidKit() {
        // Below API 21, CookieSyncManager must exist before cookies are changed, and its sync()
        // writes them to storage; from API 21 on, flush() does that.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
        //清除相关信息
        SharedPreferencesUtil.clearData(context);
        // The back stack is taken from ConstantConfig.mainActivity here, while logoutClick(String)
        // uses BaseConstants.fragmentManager, so both static fields must be set.
        FragmentManager fragmentManager = ConstantConfig.mainActivity.getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() >= 1) {
            fragmentManager.popBackStack();
        }
    }


    /**
     * 打开音频播放器
     */
    @JavascriptInterface
    public void openAudioPlayerKit(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("play_url", msg);
        // Like the other "play_url" methods, the page string is forwarded unparsed for the audio
        // player controller to read.
        Tools.getInstance().listener.onController(10006, bundle);
    }

    /***
     * 打开音频列表播放
     */
    @JavascriptInterface
    public void audioPlayerListKit(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("param", msg);
        // The audio list, minimize and destroy methods pass their string under "param" and differ
        // only in the code.
        Tools.getInstance().listener.onController(100011, bundle);
    }

    /***
     * 打开音频最小化
     */
    @JavascriptInterface
    public void audioPlayerMinimizeKit(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("param", msg);
        Tools.getInstance().listener.onController(100012, bundle);
    }


    /***
     * 销毁音频播放器
     */
    @JavascriptInterface
    public void audioPlayerDestroyKit(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("param", msg);
        Tools.getInstance().listener.onController(100013, bundle);
    }

    /**
     * 打开下载页面
     */
    @JavascriptInterface
    public void openDownloadStatuKit(String msg) {
        // Copied for capture by the Runnable; the broadcast is queued on this thread's Looper
        // instead of being sent inline.
        String info = msg;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("download_info", info);
                // The action string names the video player kit's receiver, so a change here must
                // match the action that receiver registers.
                intent.setAction("com.jalnorio.wtyvideoplayerkit.DOWNLOADSTATUS_BroadcastReceiver");
                context.sendBroadcast(intent);
            }
        });
    }

    /**
     * 打开直播统一入口
     */
    @JavascriptInterface
    public void openLiveKit(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("param", msg);
        // The three live entry points (openLiveKit, openLiveWebKit, openLiveWatch) share one shape
        // and differ only in their listener code.
        Tools.getInstance().listener.onController(10009, bundle);
    }

    /**
     * 打开直播web
     */
    @JavascriptInterface
    public void openLiveWebKit(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("param", msg);
        Tools.getInstance().listener.onController(10010, bundle);
    }

    /**
     * 打开在线直播
     */
    @JavascriptInterface
    public void openLiveWatch(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("param", msg);
        Tools.getInstance().listener.onController(10011, bundle);
    }


    /**
     * 打开三分屏
     */
    @JavascriptInterface
    public void openThreeVideoKit(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("param", msg);
        // The two three-screen methods each forward their string under "param" with their own
        // code.
        Tools.getInstance().listener.onController(10015, bundle);
    }

    /**
     * 打开Sm三分屏
     */
    @JavascriptInterface
    public void openSmThreeVideoKit(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("param", msg);
        Tools.getInstance().listener.onController(10016, bundle);
    }


    /**
     * 打开播放器
     */
    @JavascriptInterface
    public void openPlayerKit(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("param", msg);
        // Of the player controls, only openPlayerKit, setPathKit and seekToKit carry a string;
        // start, pause, stop, close, show and hide send empty Bundles.
        Tools.getInstance().listener.onController(10019, bundle);
    }

    /**
     * 设置播放地址
     */
    @JavascriptInterface
    public void setPathKit(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("param", msg);
        Tools.getInstance().listener.onController(10020, bundle);
    }

    /**
     * 开始播放
     */
    @JavascriptInterface
    public void startPlayerKit() {
        // With no argument, the target player depends on the player state held by the listener.
        Tools.getInstance().listener.onController(10021, new Bundle());
    }

    /**
     * 暂停播放
     */
    @JavascriptInterface
    public void pausePlayerKit() {
        Tools.getInstance().listener.onController(10022, new Bundle());
    }

    /**
     * 停止播放器
     */
    @JavascriptInterface
    public void stopPlayerKit() {
        Tools.getInstance().listener.onController(10023, new Bundle());
    }

    /**
     * 关闭播放器
     */
    @JavascriptInterface
    public void closePlayerKit() {
        Tools.getInstance().listener.onController(10024, new Bundle());
    }


    /**
     * 显示播放器
     */
    @JavascriptInterface
    public void showPlayerKit() {
        Tools.getInstance().listener.onController(10025, new Bundle());
    }

    /**
     * 隐藏播放器
     */
    @JavascriptInterface
    public void hidePlayerKit() {
        Tools.getInstance().listener.onController(10026, new Bundle());
    }

    /**
     * 播放器跳转到指定时间
     */
    @JavascriptInterface
    public void seekToKit(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("param", msg);
        // The seek position stays a string from the page, so the listener must parse it into a
        // time.
        Tools.getInstance().listener.onController(10027, bundle);
    }

    //状态栏颜色切换
    @JavascriptInterface
    public void webCustomMadeKit(final String msg) {
        // Posted to the UI handler because changing the status bar touches the activity window.
        // For example, "0" turns light mode on, "1" turns it off, and any other value changes
        // nothing.
        ThreadManager.postTaskToUIHandler(new Runnable() {
            @Override
            public void run() {
                //状态栏颜色切换
                if (TextUtils.equals("0", msg)) {
                    // BaseConstants.mainActivity must be set before this runs, because the light
                    // mode is applied to that activity.
                    BarUtils.setStatusBarLightMode(BaseConstants.mainActivity, true);//亮色
                } else if (TextUtils.equals("1", msg)) {
                    BarUtils.setStatusBarLightMode(BaseConstants.mainActivity, false);
                }
            }
        });
    }
}
