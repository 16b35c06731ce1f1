/*
 * Bridges web-page calls to native media playback: each jsmethod_ entry reads its arguments from a
 * UZModuleContext and drives one of several things. These are an embedded video view, an audio
 * service with a floating mini view, a download or offline item, or a pushed native screen. The
 * static type set by jsmethod_openPlayer decides whether later control and query calls take the
 * video or the audio branch, and onClean clears it. Playback state lives partly in static fields
 * and partly in shared globals in VideoConfig and BaseConstants, so every instance of this module
 * sees the same values. Native parts call back through onController with numeric codes, and
 * InfoReceiver handles module_method_broadcast actions, relaying events to the page or changing
 * the views.
 */
package com.jalnorio.wtyvideoplayerkit;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.jalnorio.JalnorioIsHeader;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.manager.ScreenManager;
import com.jalnorio.wtyvideoplayerkit.utils.CookieUtil;
import com.jalnorio.webkit.baselib.utils.HiddenAnimUtils;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.ResDownloadManager;
import com.jalnorio.wtyvideoplayerkit.activity.MediaOfflineActivity;
import com.jalnorio.wtyvideoplayerkit.activity.MediaSimpleActivity;
import com.jalnorio.wtyvideoplayerkit.audioplayer.AudioPlayBean;
import com.jalnorio.wtyvideoplayerkit.audioplayer.AudioPlayService;
import com.jalnorio.wtyvideoplayerkit.audioplayer.Const;
import com.jalnorio.wtyvideoplayerkit.audioplayer.OnMusicListener;
import com.jalnorio.wtyvideoplayerkit.audioplayer.JalnorioAudioView;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model.ResDownloadBean;
import com.jalnorio.wtyvideoplayerkit.fragment.AudioPlayerFragment;
import com.jalnorio.wtyvideoplayerkit.fragment.MediaAndWebFragment;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordUtils;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.AliBigVideoPlayView;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.AliJalnorioVideoView;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.BigVideoPlayView;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioVideoView;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.LoginInfoModel;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.VideoItemModel;
import com.jalnorio.wtyvideoplayerkit.quantity.RequestUrl;
import com.jalnorio.wtyvideoplayerkit.quantity.UZModuleListener;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.wtyvideoplayerkit.utils.Tools;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UZModuleListener so that Tools can route native controller codes to onController;
 * only the instance registered with Tools receives them.
 */
public class APIPlayerModule extends UZModule implements UZModuleListener {
    /**
     * Time of the last accepted jsmethod_openCourseSpaceKit call, in System.currentTimeMillis()
     * milliseconds; being static, the 800 ms debounce spans every instance of this module.
     */
    private static long lastClickTime = 0;
    private UZModuleContext mUZModuleContext;
    /**
     * Set only by jsmethod_openPlayer from the page's "type" argument. Control and query methods
     * act only when it equals "video" or "audio", so before openPlayer, or after onClean resets it
     * to null, they do nothing. Being static, the latest openPlayer call on any instance decides
     * it.
     */
    private static String type;
    private AliBigVideoPlayView mAliBigVideoPlayView;
    private BigVideoPlayView mBigVideoPlayView;
    private JalnorioAudioView jalnorioAudioView;
    public AudioPlayerFragment audioPlayerFragment;
    /**
     * Model from the latest video openPlayer whose parsing finished; show and hide read its rect
     * height for their animation and skip the animation when the model or its rect is missing.
     */
    private VideoItemModel mCurrentModel;
    /**
     * Audio item currently handed to the player. It is written by openPlayer, offlineOfCheck and
     * audioPlayerListKit, copied into the mini view's bundle by openSuspensionBox, and set to null
     * on close or destroy.
     */
    private static AudioPlayBean.DataBean dataBean;
    public MediaAndWebFragment mediaAndWebFragment;
    /**
     * Whole playlist parsed by jsmethod_audioPlayerListKit; hideAudioFragment and
     * jumpToAudioFragment read its audio URL and course id from it.
     */
    private static AudioPlayBean playBean;
    /**
     * Payload prepared by jsmethod_closeEventListener; it is sent to the stored context only when
     * onController receives code 20022.
     */
    private static JSONObject closeEventResult;

    public APIPlayerModule(UZWebView webView) {
        super(webView);
    }

    /**
     * 初始化参数
     */
    public String initParams(UZModuleContext moduleContext) {
        // Stores the context, sets the window to a translucent format with pan-on-keyboard input
        // mode, and fills the shared VideoConfig globals. Every *Kit entry point calls this first,
        // so those globals reflect the most recent call.
        mUZModuleContext = moduleContext;
        mContext.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mContext.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Only a module that finds the listener slot empty takes it; later modules leave it alone
        // until the holder's onClean frees it.
        if (Tools.getInstance().listener == null) {
            Tools.getInstance().setUZModuleListener(this);
        }
        // The fragment manager and inflater come from this module's activity and are overwritten
        // on each call.
        VideoConfig.isFirstBoot = true;
        VideoConfig.fragmentManager = mContext.getFragmentManager();
        VideoConfig.INFLATER = mContext.getLayoutInflater();
        // The package name is set once per process; later calls keep the first value.
        if (TextUtils.isEmpty(VideoConfig.packageName)) {
            VideoConfig.packageName = moduleContext.getContext().getApplicationContext().getPackageName();
            LogUtil.i("========appId====2===", moduleContext.getContext().getApplicationContext().getPackageName());
        }
        //获取保存的主题颜色
        VideoConfig.THEMECOLOR_STRING = SharedPreferencesUtil.getStringData(mContext,"THEMECOLOR",null);
        // Login comes from the JSON saved under "login_id" when it has both a domain URL and a
        // login id. Otherwise the "LoginId" and "LEARNSPACE" keys are read, with
        // BaseConstants.learnspaceAddress as the fallback base URL. Either way updataUrl runs only
        // after WEBTRN_TEST_LOCAL_URL is set, so the URLs it rebuilds use the new base.
        LoginInfoModel loginInfo = DataFactory.getInstanceByJson(LoginInfoModel.class,
                SharedPreferencesUtil.getStringData(mContext, "login_id", ""));
        if (loginInfo == null || TextUtils.isEmpty(loginInfo.getDomainURL()) || TextUtils.isEmpty(loginInfo.getLoginID())) {
            VideoConfig.loginId = SharedPreferencesUtil.getStringData(mContext, "LoginId", "");
            RequestUrl.WEBTRN_TEST_LOCAL_URL = SharedPreferencesUtil.getStringData(mContext, "LEARNSPACE", "");
            if(TextUtils.isEmpty(RequestUrl.WEBTRN_TEST_LOCAL_URL)){
                RequestUrl.WEBTRN_TEST_LOCAL_URL = BaseConstants.learnspaceAddress;
            }
            RequestUrl.updataUrl();
        } else {
            VideoConfig.loginId = loginInfo.getLoginID();
            RequestUrl.WEBTRN_TEST_LOCAL_URL = loginInfo.getDomainURL();
            RequestUrl.updataUrl();
        }

        // Returns the page's "value" string; callers parse it as JSON whose "param" member carries
        // their own arguments.
        String videoParam = moduleContext.optString("value");
        return videoParam;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void jsmethod_openPlayer(UZModuleContext moduleContext) {
        // Fresh lists on every call, so headers from an earlier player are not carried over. Keys
        // and values are added in pairs, keeping both lists aligned by index. A "headers" string
        // that is not a JSON object leaves both lists empty, while an empty one sets both to null.
        JalnorioIsHeader.header_key_list = new ArrayList<>();
        JalnorioIsHeader.header_value_list = new ArrayList<>();
        String headers = moduleContext.optString("headers");
        if (!TextUtils.isEmpty(headers)) {
            try {
                JSONObject object = new JSONObject(headers);
                Iterator<String> keys = object.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    JalnorioIsHeader.header_key_list.add(key);
                    JalnorioIsHeader.header_value_list.add(object.optString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JalnorioIsHeader.header_key_list = null;
            JalnorioIsHeader.header_value_list = null;
        }

        if (Tools.getInstance().listener == null) {
            Tools.getInstance().setUZModuleListener(this);
        }
        // Stored statically; it picks the branch for every later control call on any instance.
        type = moduleContext.optString("type");
        if (TextUtils.equals(type, "video")) {
            // Registered at most once per module instance, by whichever branch runs first, and
            // unregistered in onClean.
            if (infoReceiver == null) {
                IntentFilter moduleFilter = new IntentFilter();
                moduleFilter.addAction("module_method_broadcast");
                infoReceiver = new InfoReceiver();
                mContext.registerReceiver(infoReceiver, moduleFilter);
            }
            VideoItemModel item = new VideoItemModel();
            try {
                // Global flag: when true, jsmethod_toggleFullScreen does nothing and onClean
                // leaves a landscape screen as it is.
                if (moduleContext.optBoolean("isHorizontalScreen")) {
                    BaseConstants.isHorizontalScreen = true;
                } else {
                    BaseConstants.isHorizontalScreen = false;
                }
                item.setRect(DataFactory.getInstanceByJson(VideoItemModel.RectBean.class, moduleContext.optString("rect")));
                // A resourceAddress containing "m3u8", or any of "LD", "HD", "SD", is parsed as a
                // JSON object of quality URLs. The first non-empty of LD, HD, SD becomes the play
                // URL, so {"LD":"","HD":"h.m3u8"} plays h.m3u8. With all three empty the resource
                // URL stays unset. Any other address is used as the URL directly.
                if (moduleContext.optString("resourceAddress").contains("m3u8")) {
                    item.setM3U8Info(DataFactory.getInstanceByJson(VideoItemModel.M3U8Info.class,
                            moduleContext.optString("resourceAddress")));
                    VideoItemModel.M3U8Info sharedInfo = item.getM3U8Info();
                    item.setM3U8Info(sharedInfo);
                    if (!TextUtils.isEmpty(sharedInfo.getLD())) {
                        item.setResourceUrl(sharedInfo.getLD());
                    } else if (!TextUtils.isEmpty(sharedInfo.getHD())) {
                        item.setResourceUrl(sharedInfo.getHD());
                    } else if (!TextUtils.isEmpty(sharedInfo.getSD())) {
                        item.setResourceUrl(sharedInfo.getSD());
                    }
                } else if (!moduleContext.optString("resourceAddress").contains("m3u8") &&
                        (moduleContext.optString("resourceAddress").contains("LD") ||
                                moduleContext.optString("resourceAddress").contains("HD") ||
                                moduleContext.optString("resourceAddress").contains("SD"))) {

                    item.setM3U8Info(DataFactory.getInstanceByJson(VideoItemModel.M3U8Info.class,
                            moduleContext.optString("resourceAddress")));
                    VideoItemModel.M3U8Info sharedInfo = item.getM3U8Info();
                    item.setM3U8Info(sharedInfo);
                    if (!TextUtils.isEmpty(sharedInfo.getLD())) {
                        item.setResourceUrl(sharedInfo.getLD());
                    } else if (!TextUtils.isEmpty(sharedInfo.getHD())) {
                        item.setResourceUrl(sharedInfo.getHD());
                    } else if (!TextUtils.isEmpty(sharedInfo.getSD())) {
                        item.setResourceUrl(sharedInfo.getSD());
                    }
                } else {
                    item.setResourceUrl(moduleContext.optString("resourceAddress"));

                }
                // The catch below ends this block at the first failure, so fields after that point
                // stay unset; insertVideoView still runs with the partly filled item.
                item.setResourceSubtitle(moduleContext.optString("resourceSubtitle"));
                item.setCourseID(moduleContext.optString("courseID"));
                item.setId(moduleContext.optString("itemID"));
                item.setTitle(moduleContext.optString("title"));
                item.setSeekTime(moduleContext.optString("seekTime"));
                item.setType(moduleContext.optString("type"));
                item.setAutoplay(moduleContext.optBoolean("autoplay"));
                // "servers" arrives as a JSON array of server addresses.
                if (moduleContext.opt("servers") != null) {
                    // The value is re-parsed from its string form, and entries are read with
                    // optString, so non-string entries become their text.
                    JSONArray serverArray = new JSONArray(moduleContext.opt("servers").toString());
                    String[] servers = new String[serverArray.length()];
                    for (int i = 0; i < serverArray.length(); i++) {
                        servers[i] = serverArray.optString(i);
                    }
                    item.setServers(servers);
                }

                if (moduleContext.opt("doubleSpeed") != null) {
                    // Speed labels lose any X or x, so ["1.5X","2x"] becomes {"1.5","2"}. Entries
                    // are cast to String, so a numeric entry throws ClassCastException, which ends
                    // parsing in the catch below. Without the key the speeds are set to null.
                    JSONArray array = new JSONArray(moduleContext.opt("doubleSpeed").toString());
                    String[] speeds = new String[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        speeds[i] = (String) array.get(i);
                        speeds[i] = speeds[i].replace("X", "").replace("x", "");
                    }
                    item.setDoubleSpeed(speeds);
                } else {
                    item.setDoubleSpeed(null);
                }
                // Only the exact text "true" hides the back control; any other value leaves it
                // shown.
                if (moduleContext.optString("hideBack") != null && moduleContext.optString("hideBack").equals("true")) {
                    item.setHideBack(true);
                } else {
                    item.setHideBack(false);
                }
                // Assigned only when every step above succeeded, so after a parse failure show and
                // hide keep using the previous model's rect.
                mCurrentModel = item;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even after a parse failure, with whatever fields were set before it.
            insertVideoView(item, moduleContext);
        } else if (TextUtils.equals(type, "audio")) {
            if (infoReceiver == null) {
                IntentFilter moduleFilter = new IntentFilter();
                moduleFilter.addAction("module_method_broadcast");
                infoReceiver = new InfoReceiver();
                mContext.registerReceiver(infoReceiver, moduleFilter);
            }
            // The audio service is started through the explicit component from VideoConfig before
            // the item is built.
            Intent intent = new Intent("com.jalnorio.audio.PLAY_ACTION");
            intent.setComponent(VideoConfig.getComponent());
            BaseConstants.mainActivity.startService(intent);

            AudioPlayBean.DataBean localinfo = new AudioPlayBean.DataBean();
            try {
                // Audio addresses containing "m3u8", or else "160", are parsed as a JSON object,
                // its "160" member becomes the play URL, and Const.isAli is set. A parse failure
                // is swallowed, leaving the URL unset while Const.isAli is already true. Any other
                // address is used as the URL itself and clears Const.isAli.
                if (moduleContext.optString("resourceAddress").contains("m3u8")) {
                    try {
                        Const.isAli = true;
                        JSONObject jsonObject = new JSONObject(moduleContext.optString("resourceAddress"));
                        String lowQuality = jsonObject.optString("160");
                        localinfo.setAudioM3U8Info(DataFactory.getInstanceByJson(AudioPlayBean.DataBean.AudioM3U8Info.class,
                                moduleContext.optString("resourceAddress")));
                        AudioPlayBean.DataBean.AudioM3U8Info sharedInfo = localinfo.getAudioM3U8Info();
                        localinfo.setAudioM3U8Info(sharedInfo);
                        localinfo.setResourceURL(lowQuality);
                    } catch (Exception e) {
                    }

                } else if (!moduleContext.optString("resourceAddress").contains("m3u8") &&
                        (moduleContext.optString("resourceAddress").contains("160"))) {
                    try {
                        Const.isAli = true;
                        JSONObject jsonObject = new JSONObject(moduleContext.optString("resourceAddress"));
                        String lowQuality = jsonObject.optString("160");
                        localinfo.setAudioM3U8Info(DataFactory.getInstanceByJson(AudioPlayBean.DataBean.AudioM3U8Info.class,
                                moduleContext.optString("resourceAddress")));
                        AudioPlayBean.DataBean.AudioM3U8Info sharedInfo = localinfo.getAudioM3U8Info();
                        localinfo.setAudioM3U8Info(sharedInfo);
                        localinfo.setResourceURL(lowQuality);
                    } catch (Exception e) {
                    }
                } else {
                    Const.isAli = false;
                    localinfo.setResourceURL(moduleContext.optString("resourceAddress"));
                }
                localinfo.setCourseID(moduleContext.optString("courseID"));
                localinfo.setItemID(moduleContext.optString("itemID"));
                localinfo.setTitle(moduleContext.optString("title"));
                localinfo.setImageURL(moduleContext.optString("imageURL"));
                localinfo.setType(moduleContext.optString("type"));
                localinfo.setAutoplay(moduleContext.optBoolean("autoplay"));
                // dataBean changes only if every setter above ran; otherwise it keeps the item
                // from an earlier call, and that older item is what the Preparing event below
                // carries.
                dataBean = localinfo;
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bundle mbundle = new Bundle();
            mbundle.putSerializable("INFO", dataBean);
            mbundle.putInt("index", 0);
            // Preparing is sent 600 ms later through a Handler on the calling thread's looper. The
            // bundle holds the dataBean reference taken now, with index 0.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Preparing, mbundle);
                }
            }, 600);


        }
    }

    public void jsmethod_start(UZModuleContext moduleContext) {
        // With type "video", each existing view is started, including both kinds when both exist.
        // With type "audio", the command goes to the music listener with an empty bundle.
        if (TextUtils.equals(type, "video")) {
            if (mBigVideoPlayView != null) {
                mBigVideoPlayView.startPlay();
            }
            if (mAliBigVideoPlayView != null) {
                mAliBigVideoPlayView.startPlay();
            }
        } else if (TextUtils.equals(type, "audio")) {
            Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Playing, new Bundle());
        }

    }

    public void jsmethod_pause(UZModuleContext moduleContext) {
        // Same dispatch as jsmethod_start: pauses each existing video view, or sends Paused for
        // audio.
        if (TextUtils.equals(type, "video")) {
            if (mBigVideoPlayView != null) {
                mBigVideoPlayView.pause();
            }
            if (mAliBigVideoPlayView != null) {
                mAliBigVideoPlayView.pause();
            }
        } else if (TextUtils.equals(type, "audio")) {
            Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Paused, new Bundle());
        }

    }

    public void jsmethod_show(UZModuleContext moduleContext) {
        // The optional "time" is parsed with Long.parseLong and passed to the animation. An empty
        // value uses the helper's default, and non-numeric text throws NumberFormatException.
        String time = moduleContext.optString("time");
        if (TextUtils.equals(type, "video")) {
            if (mBigVideoPlayView != null) {
                // The animation height is the rect height of the last opened model. Without a rect
                // the view is only made visible, with no animation, and videoShow is left
                // unchanged.
                if (mCurrentModel != null && mCurrentModel.getRect() != null) {
                    if (TextUtils.isEmpty(time)) {
                        HiddenAnimUtils.newInstance(mContext, mBigVideoPlayView, (int) mCurrentModel.getRect().getH()).openAnim(mBigVideoPlayView);
                    } else {
                        HiddenAnimUtils.newInstance(mContext, mBigVideoPlayView, (int) mCurrentModel.getRect().getH()).openAnim(mBigVideoPlayView, Long.parseLong(time));
                    }
                    VideoConfig.videoShow = true;
                }
                mBigVideoPlayView.setVisibility(View.VISIBLE);
                // Clearing ThreeVideoIsShow lets InfoReceiver act on broadcasts again.
                BaseConstants.ThreeVideoIsShow = false;
            }
            if (mAliBigVideoPlayView != null) {
                if (mCurrentModel != null && mCurrentModel.getRect() != null) {
                    if (TextUtils.isEmpty(time)) {
                        HiddenAnimUtils.newInstance(mContext, mAliBigVideoPlayView, (int) mCurrentModel.getRect().getH()).openAnim(mAliBigVideoPlayView);
                    } else {
                        HiddenAnimUtils.newInstance(mContext, mAliBigVideoPlayView, (int) mCurrentModel.getRect().getH()).openAnim(mAliBigVideoPlayView, Long.parseLong(time));
                    }
                    VideoConfig.videoShow = true;
                }
                mAliBigVideoPlayView.setVisibility(View.VISIBLE);
                BaseConstants.ThreeVideoIsShow = false;
            }
        } else if (TextUtils.equals(type, "audio")) {
            // For audio, show and hide only toggle the floating mini view, if one exists.
            if (jalnorioAudioView != null) {
                jalnorioAudioView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void jsmethod_hide(UZModuleContext moduleContext) {
        String time = moduleContext.optString("time");
        if (TextUtils.equals(type, "video")) {
            if (mBigVideoPlayView != null) {
                // Unlike show, hide changes nothing without a rect: the close animation and
                // videoShow=false happen only when the model has a rect.
                if (mCurrentModel != null && mCurrentModel.getRect() != null) {
                    if (TextUtils.isEmpty(time)) {
                        HiddenAnimUtils.newInstance(mContext, mBigVideoPlayView, (int) mCurrentModel.getRect().getH()).closeAnimate(mBigVideoPlayView);
                    } else {
                        HiddenAnimUtils.newInstance(mContext, mBigVideoPlayView, (int) mCurrentModel.getRect().getH()).closeAnimate(mBigVideoPlayView, Long.parseLong(time));
                    }
                    VideoConfig.videoShow = false;
                }
            }
            if (mAliBigVideoPlayView != null) {
                if (mCurrentModel != null && mCurrentModel.getRect() != null) {
                    if (TextUtils.isEmpty(time)) {
                        HiddenAnimUtils.newInstance(mContext, mAliBigVideoPlayView, (int) mCurrentModel.getRect().getH()).closeAnimate(mAliBigVideoPlayView);
                    } else {
                        HiddenAnimUtils.newInstance(mContext, mAliBigVideoPlayView, (int) mCurrentModel.getRect().getH()).closeAnimate(mAliBigVideoPlayView, Long.parseLong(time));
                    }
                    VideoConfig.videoShow = false;
                }
            }
        } else if (TextUtils.equals(type, "audio")) {
            if (jalnorioAudioView != null) {
                jalnorioAudioView.setVisibility(View.GONE);
            }
        }
    }

    public void jsmethod_close(UZModuleContext moduleContext) {
        // Video removes and destroys both views. Audio sets isDestory and clears dataBean before
        // removing the mini view, so jsmethod_audioPlayerMinimizeKit will not reopen it until a
        // new item is set; Stop is sent last.
        if (TextUtils.equals(type, "video")) {
            removeVideoPlayView();
        } else if (TextUtils.equals(type, "audio")) {
            Const.isDestory = true;
            dataBean = null;
            removeSuspensionBox(new Bundle());
            Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Stop, new Bundle());

        }
    }

    public void jsmethod_seekTo(UZModuleContext moduleContext) {
        // Seconds are scaled to milliseconds: 90 becomes 90000 for both video views, and the
        // string "90000" under "progress" for audio.
        int seconds = moduleContext.optInt("seconds");
        if (TextUtils.equals(type, "video")) {
            if (mBigVideoPlayView != null) {
                mBigVideoPlayView.seekTo(seconds * 1000);
            }
            if (mAliBigVideoPlayView != null) {
                mAliBigVideoPlayView.seekTo(seconds * 1000);
            }
        } else if (TextUtils.equals(type, "audio")) {
            Bundle bundle = new Bundle();
            bundle.putString("progress", String.valueOf(seconds * 1000));
            Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Seekbar, bundle);
        }
    }

    public void jsmethod_isFullScreen(UZModuleContext moduleContext) {
        // Answers once for each existing video view, with isFullScreen true only while the
        // activity is in landscape. This method does not check type, and when no view exists
        // success is never called.
        JSONObject ret = null;
        if (mBigVideoPlayView != null) {
            ret = new JSONObject();
            try {
                ret.put("id", mBigVideoPlayView.getItemID());
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ret.put("isFullScreen", true);
                } else {
                    ret.put("isFullScreen", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(ret, false);
        }
        if (mAliBigVideoPlayView != null) {
            ret = new JSONObject();
            try {
                ret.put("id", mAliBigVideoPlayView.getItemID());
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ret.put("isFullScreen", true);
                } else {
                    ret.put("isFullScreen", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(ret, false);
        }
    }

    public void jsmethod_toggleFullScreen(UZModuleContext moduleContext) {
        // Flips the requested orientation to the opposite of the current configuration; a player
        // opened as horizontal ignores the call.
        if (!BaseConstants.isHorizontalScreen) {
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    public void jsmethod_setDoubleSpeed(UZModuleContext moduleContext) {
        // Speed is forwarded only for audio, as a string such as "1.5"; for video the call does
        // nothing.
        double speed = moduleContext.optDouble("speed");
        if (TextUtils.equals(type, "audio")) {
            Bundle bundle = new Bundle();
            bundle.putString("speed", String.valueOf(speed));
            Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Speed, bundle);
        }
    }

    public void jsmethod_getTotalTime(UZModuleContext moduleContext) {
        // Video times are the view's values divided by 1000, the inverse of the scaling in
        // jsmethod_seekTo. When both views exist, success is called twice, plain view first.
        if (TextUtils.equals(type, "video")) {
            if (mBigVideoPlayView != null) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("id", mBigVideoPlayView.getItemID());
                    ret.put("totalTime", mBigVideoPlayView.getDurition() / 1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.success(ret, false);
            }
            if (mAliBigVideoPlayView != null) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("id", mAliBigVideoPlayView.getItemID());
                    ret.put("totalTime", mAliBigVideoPlayView.getDurition() / 1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.success(ret, false);
            }
        } else if (TextUtils.equals(type, "audio")) {
            // Audio values from AudioPlayService are returned without scaling.
            JSONObject ret = new JSONObject();
            try {
                ret.put("id", AudioPlayService.getItemID());
                ret.put("totalTime", AudioPlayService.getPlayDuration());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(ret, false);
        }
    }

    public void jsmethod_getCurrentTime(UZModuleContext moduleContext) {
        if (TextUtils.equals(type, "video")) {
            if (mBigVideoPlayView != null) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("id", mBigVideoPlayView.getItemID());
                    ret.put("currentTime", mBigVideoPlayView.getCurrentPosition() / 1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.success(ret, false);
            }
            if (mAliBigVideoPlayView != null) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("id", mAliBigVideoPlayView.getItemID());
                    ret.put("currentTime", mAliBigVideoPlayView.getCurrentPosition() / 1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.success(ret, false);
            }
        } else if (TextUtils.equals(type, "audio")) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("id", AudioPlayService.getItemID());
                ret.put("currentTime", AudioPlayService.getPlayCurrentPostion());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(ret, false);
        }
    }

    public void jsmethod_getPlayState(UZModuleContext moduleContext) {
        if (TextUtils.equals(type, "video")) {
            if (mBigVideoPlayView != null) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("id", mBigVideoPlayView.getItemID());
                    // Any state other than playing, including stopped or not yet prepared, is
                    // reported as "pause".
                    ret.put("playState", mBigVideoPlayView.isPlaying() ? "play" : "pause");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.success(ret, false);
            }
            if (mAliBigVideoPlayView != null) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("id", mAliBigVideoPlayView.getItemID());
                    ret.put("playState", mAliBigVideoPlayView.isPlaying() ? "play" : "pause");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.success(ret, false);
            }
        } else if (TextUtils.equals(type, "audio")) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("id", AudioPlayService.getItemID());
                ret.put("playState", AudioPlayService.getPlayStatus() ? "play" : "pause");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(ret, false);
        }
    }

    public void jsmethod_playerEventListener(final UZModuleContext moduleContext) {
        // The context is kept by the listener and answered on each state change. The id comes from
        // the view's or the service's current item, not from the callback's itemID argument.
        final UZModuleContext mEventUZModuleContext = moduleContext;
        if (TextUtils.equals(type, "video")) {
            // Has effect only for views that already exist, so the page must call this after
            // jsmethod_openPlayer. A view created by a later openPlayer, after close removed the
            // old one, has no listener until this is called again.
            if (mBigVideoPlayView != null) {
                mBigVideoPlayView.setCallBackState(new JalnorioVideoView.CallBackState() {
                    @Override
                    public void call_back_state(String itemID, String state) {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("id", mBigVideoPlayView.getItemID());
                            ret.put("state", state);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mEventUZModuleContext.success(ret, false);
                    }
                });
            }
            if (mAliBigVideoPlayView != null) {
                mAliBigVideoPlayView.setCallBackState(new AliJalnorioVideoView.CallBackState() {
                    @Override
                    public void call_back_state(String itemID, String state) {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("id", mAliBigVideoPlayView.getItemID());
                            ret.put("state", state);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mEventUZModuleContext.success(ret, false);
                    }
                });
            }
        } else if (TextUtils.equals(type, "audio")) {
            AudioPlayService.setCallBackState(new AudioPlayService.CallBackState() {
                @Override
                public void call_state(String itemID, String state) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("id", AudioPlayService.getItemID());
                        ret.put("state", state);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mEventUZModuleContext.success(ret, false);
                }
            });
        }
    }

    public void jsmethod_currentTimeEventListener(final UZModuleContext moduleContext) {
        // Unlike the state listener, the time listener reports the itemID passed by the view or
        // service and the time string exactly as given.
        final UZModuleContext mTimeModuleContext = moduleContext;
        if (TextUtils.equals(type, "video")) {
            if (mBigVideoPlayView != null) {
                mBigVideoPlayView.setCallBackTime(new JalnorioVideoView.CallBackTime() {
                    @Override
                    public void call_back_time(String itemID, String time) {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("id", itemID);
                            ret.put("currentTime", time);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mTimeModuleContext.success(ret, false);
                    }
                });
            }
            if (mAliBigVideoPlayView != null) {
                mAliBigVideoPlayView.setCallBackTime(new AliJalnorioVideoView.CallBackTime() {
                    @Override
                    public void call_back_time(String itemID, String time) {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("id", itemID);
                            ret.put("currentTime", time);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mTimeModuleContext.success(ret, false);
                    }
                });
            }
        } else if (TextUtils.equals(type, "audio")) {
            AudioPlayService.setCallBackTime(new AudioPlayService.CallBackTime() {
                @Override
                public void call_Time(String itemID, String currentTime) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("id", itemID);
                        ret.put("currentTime", currentTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mTimeModuleContext.success(ret, false);
                }
            });
        }
    }

    public void jsmethod_closeEventListener(UZModuleContext moduleContext) {
        // The context is stored globally so that onController can answer it on code 20022. If no
        // video view exists, closeEventResult keeps whatever an earlier call stored; when both
        // exist, the Ali view's id wins because it is written last.
        VideoConfig.moduleContext = moduleContext;
        if (TextUtils.equals(type, "video")) {
            if (mBigVideoPlayView != null) {
                try {
                    closeEventResult = new JSONObject();
                    closeEventResult.put("id", mBigVideoPlayView.getItemID());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (mAliBigVideoPlayView != null) {
                try {
                    closeEventResult = new JSONObject();
                    closeEventResult.put("id", mAliBigVideoPlayView.getItemID());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (TextUtils.equals(type, "audio")) {
            try {
                closeEventResult = new JSONObject();
                closeEventResult.put("id", AudioPlayService.getItemID());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void jsmethod_openPlayerMini(UZModuleContext moduleContext) {
        // Only for audio; the new bundle has no play_config, so the mini view gets the default
        // bottom margin of 51.
        if (TextUtils.equals(type, "audio")) {
            openSuspensionBox(new Bundle());
        }
    }

    /**
     * 视频播放器
     */
    private void insertVideoView(VideoItemModel item, UZModuleContext moduleContext) {
        RelativeLayout.LayoutParams params;
        // Width -1 is MATCH_PARENT. Height falls back to 210 when the rect or a positive h is
        // missing. y and x default to 0 and go through Integer.parseInt, which throws
        // NumberFormatException for non-integer text. For rect {h:0, y:"64"} the view is 210 high
        // and offset 64 from the top.
        int rectW = -1, rectH = item.getRect() != null && item.getRect().getH() > 0 ? (int) item.getRect().getH() : 210, rectY = item.getRect() != null && item.getRect().getY() != null ? Integer.parseInt(item.getRect().getY()) : 0,
                rectX = item.getRect() != null && item.getRect().getX() != null ? Integer.parseInt(item.getRect().getX()) : 0;
        // A play URL containing m3u8, or else an "LD" in the raw address, selects the Ali view;
        // everything else uses BigVideoPlayView. So an address with only HD or SD keys, whose
        // chosen URL lacks m3u8, plays in the plain view.
        if (item.getResourceUrl() != null && item.getResourceUrl().contains("m3u8")) {
            //有m3u8标识的阿里云视频
            if (mAliBigVideoPlayView == null) {
                mAliBigVideoPlayView = new AliBigVideoPlayView(context(), item.isHideBack());
                mAliBigVideoPlayView.setData(item);
                params = new RelativeLayout.LayoutParams(rectW, rectH);
                // The margins offset the view by x and y from the top-left; the bottom and right
                // margins stay 0.
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) params).setMargins(rectX, rectY, 0, 0);
                } else {
                    ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(params);
                    p.setMargins(rectX, rectY, 0, 0);
                }
                insertViewToCurWindow(mAliBigVideoPlayView, params);
            } else {
                mAliBigVideoPlayView.setData(item);
            }
            // ThreeVideoIsShow is cleared so that InfoReceiver handles broadcasts for this player,
            // and videoShow marks the player as shown.
            BaseConstants.ThreeVideoIsShow = false;
            VideoConfig.videoShow = true;
        } else if ((item.getResourceUrl() == null || !item.getResourceUrl().contains("m3u8")) && moduleContext.optString("resourceAddress").contains("LD")) {
            //老的阿里云视频
            if (mAliBigVideoPlayView == null) {
                mAliBigVideoPlayView = new AliBigVideoPlayView(context(), item.isHideBack());
                mAliBigVideoPlayView.setData(item);
                params = new RelativeLayout.LayoutParams(rectW, rectH);
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) params).setMargins(rectX, rectY, 0, 0);
                } else {
                    ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(params);
                    p.setMargins(rectX, rectY, 0, 0);
                }
                insertViewToCurWindow(mAliBigVideoPlayView, params);
            } else {
                mAliBigVideoPlayView.setData(item);
            }
            BaseConstants.ThreeVideoIsShow = false;
            VideoConfig.videoShow = true;
        } else {
            //普通视频
            if (mBigVideoPlayView == null) {
                mBigVideoPlayView = new BigVideoPlayView(context(), item.isHideBack());
                mBigVideoPlayView.setData(item);
                params = new RelativeLayout.LayoutParams(rectW, rectH);
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) params).setMargins(rectX, rectY, 0, 0);
                } else {
                    ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(params);
                    p.setMargins(rectX, rectY, 0, 0);
                }
                insertViewToCurWindow(mBigVideoPlayView, params);
            } else {
                mBigVideoPlayView.setData(item);
            }
            BaseConstants.ThreeVideoIsShow = false;
            VideoConfig.videoShow = true;
        }
    }

    /**
     * 关闭播放器
     */
    private void removeVideoPlayView() {
        // Each view is removed from the window before onDestroy, then set to null, so later calls
        // skip it and the next openPlayer builds a new one.
        if (mBigVideoPlayView != null) {
            removeViewFromCurWindow(mBigVideoPlayView);
            mBigVideoPlayView.onDestroy();
            mBigVideoPlayView = null;
        }
        if (mAliBigVideoPlayView != null) {
            removeViewFromCurWindow(mAliBigVideoPlayView);
            mAliBigVideoPlayView.onDestroy();
            mAliBigVideoPlayView = null;
        }
    }

    public void jsmethod_openVideoPlayerKit(final UZModuleContext moduleContext) {
        // The "param" string inside "value" is passed unparsed as the "Play_info" extra. An empty
        // or non-JSON value ends in the catch, and no activity starts.
        String videoParam = initParams(moduleContext);
        try {
            JSONObject videoObj = new JSONObject(videoParam);
            String value = videoObj.getString("param");
            Intent intent = new Intent(getContext(), MediaSimpleActivity.class);
            intent.putExtra("Play_info", value);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void jsmethod_openCourseSpaceKit(final UZModuleContext moduleContext) {
        // Calls within 800 ms of the last accepted one are dropped without updating lastClickTime.
        // Example: accepted at 1000, a call at 1500 (gap 500) is ignored, and a call at 1900 (gap
        // 900) runs.
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) > 800) {
            String param = initParams(moduleContext);
            // A non-empty "value" must hold a "param" JSON string with spaceURL and courseID. A
            // missing member throws JSONException and nothing is pushed, though lastClickTime is
            // still updated. Without "value", both members are read from the top level of the
            // call.
            if (!TextUtils.isEmpty(param)) {
                try {
                    JSONObject videoObj = new JSONObject(param);
                    String value = videoObj.getString("param");
                    JSONObject oj = new JSONObject(value);
                    String spaceURL = oj.getString("spaceURL");
                    String courseID = oj.getString("courseID");
                    addMediaPlayerFragment(spaceURL, courseID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                String spaceURL = moduleContext.optString("spaceURL");
                String courseID = moduleContext.optString("courseID");
                addMediaPlayerFragment(spaceURL, courseID);
            }

            lastClickTime = curClickTime;
        }
    }

    public void jsmethod_downloadResourcesKit(final UZModuleContext moduleContext) {
        // The item is described by a ResDownloadBean serialized to JSON, and that string is what
        // every ResDownloadManager call below receives.
        initParams(moduleContext);
        moduleContext.optString("task_info");
        String courseId = moduleContext.optString("courseId_info");
        String sectionId = moduleContext.optString("sectionId_info");
        String title = moduleContext.optString("title_info");
        ResDownloadBean resDownloadBean = new ResDownloadBean();
        resDownloadBean.setCourseID(courseId);
        resDownloadBean.setId(sectionId);
        resDownloadBean.setTitle(title);
        // The address and type of an item not yet downloaded, as the page hands them to the download stack.
        resDownloadBean.setResourceURL(moduleContext.optString("resourceURL"));
        resDownloadBean.setType(moduleContext.optString("type"));
        String params = DataFactory.objToJson(resDownloadBean);

        try {
            // Parsing the serialized bean first sends a string that is not valid JSON to the
            // catch, so neither branch runs.
            new JSONObject(params);
            // A finished item is opened from local storage; otherwise it is queued or started.
            if (ResDownloadManager.getInstanceManager(mContext).isDownloaded(params, "")) {
                offlineOfCheck(params);
            } else {
                actionStatus(params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private InfoReceiver infoReceiver;

    /**
     * A request already in the queue only shows a toast pointing to the offline center, and
     * startDownload is not called again.
     */
    private void actionStatus(String params) {
        ResDownloadManager manager = ResDownloadManager.getInstanceManager(mContext);
        if (manager.isInDownloadQueue(params)) {
            Toast.makeText(mContext, "已添加下载，请在离线中心查看", Toast.LENGTH_SHORT).show();
        } else {
            manager.startDownload(params);
        }
    }

    private void offlineOfCheck(String params) {
        // Checks the download state again; a false result shows the same toast as a queued item.
        if (ResDownloadManager.getInstanceManager(mContext).isDownloaded(params, "")) {
            MCDownloadVideoNode videoNode = ResDownloadManager.getInstanceManager(mContext).getTaskNode(params, "");
            // Video nodes open MediaOfflineActivity with task, course, section and title in an
            // "INFO" bundle; audio nodes play in the floating audio view; any other type is
            // previewed from its task id.
            if (videoNode.getNodeType().equals(MCBaseDefine.MCDownloadNodeType.MC_VIDEO_TYPE)) {
                Intent toIntent = new Intent(mContext, MediaOfflineActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("task_info", videoNode.getTaskId());
                bundle.putSerializable("courseId_info", videoNode.getCourseId());
                bundle.putSerializable("sectionId_info", videoNode.getSectionId());
                bundle.putSerializable("title_info", videoNode.getCourseName());
                toIntent.putExtra("INFO", bundle);
                mContext.startActivity(toIntent);
            } else if (videoNode.getNodeType().equals(MCBaseDefine.MCDownloadNodeType.MC_AUDIO_TYPE)) {
                // The pause broadcast reaches the InfoReceivers of modules that registered one and
                // are not in three-screen mode. They pause any video views, and also audio when
                // type is "audio", before the downloaded audio is prepared.
                Intent intentDes = new Intent();
                intentDes.putExtra("MODULE_METHOD", "pause");
                intentDes.setAction("module_method_broadcast");
                mContext.sendBroadcast(intentDes);
                Intent intent = new Intent("com.jalnorio.audio.PLAY_ACTION");
                intent.setComponent(VideoConfig.getComponent());
                BaseConstants.mainActivity.startService(intent);

                // The node's download URL becomes the play URL, and autoplay is forced on.
                AudioPlayBean.DataBean currentPlayInfo = new AudioPlayBean.DataBean();
                try {
                    currentPlayInfo.setResourceURL(videoNode.getDownloadUrl());
                    currentPlayInfo.setCourseID(videoNode.getCourseId());
                    currentPlayInfo.setItemID(videoNode.getSectionId());
                    currentPlayInfo.setTitle(videoNode.getCourseName());
                    currentPlayInfo.setImageURL(videoNode.getCourseImageUrl());
                    currentPlayInfo.setAutoplay(true);
                    dataBean = currentPlayInfo;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final Bundle mbundle = new Bundle();
                mbundle.putSerializable("INFO", dataBean);
                mbundle.putInt("index", 0);
                // Unlike jsmethod_openPlayer, Preparing is sent at once rather than after a delay.
                Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Preparing, mbundle);

                //启动悬浮窗
                openSuspensionBox(new Bundle());

            } else {
                // The task id serves as the file path handed to the preview.
                String filePath = videoNode.getTaskId();
                FileUtil.resPreview(mContext, filePath);
            }
        } else {
            Toast.makeText(mContext, "已添加下载，请在离线中心查看", Toast.LENGTH_SHORT).show();
        }
    }

    public void jsmethod_openOfflineCenterKit(final UZModuleContext moduleContext) {
        // Only refreshes the shared login and URL state; nothing else happens here.
        initParams(moduleContext);
    }

    /**********************
     * ****   线上音频播放器    *****
     ********************/

    public void jsmethod_openAudioPlayerKit(final UZModuleContext moduleContext) {
        // The service start is requested before parsing, so it runs even when "param" or
        // "audioURL" is missing; such errors are swallowed, and no screen is pushed.
        Intent intent = new Intent("com.jalnorio.audio.PLAY_ACTION");
        intent.setComponent(VideoConfig.getComponent());
        mContext.startService(intent);
        String audioParam = initParams(moduleContext);
        String audioUrl = "";
        try {
            JSONObject audioObj = new JSONObject(audioParam);
            String bParam = audioObj.getString("param");
            JSONObject jObject = new JSONObject(bParam);
            audioUrl = jObject.getString("audioURL");

            openView(audioUrl, "");
        } catch (Exception e) {
        }
    }


    /**
     * "param" holds an AudioPlayBean. The item at its index in the data list is the one prepared; an
     * index past the list prepares nothing.
     */
    public void jsmethod_audioPlayerListKit(final UZModuleContext moduleContext) {
        String playerParam = initParams(moduleContext);
        try {
            JSONObject videoObj = new JSONObject(playerParam);
            String value = videoObj.getString("param");
            if (!TextUtils.isEmpty(value)) {
                // playBean is replaced before the index is read, so a bad index still changes the
                // playlist that jumpToAudioFragment reads, while dataBean keeps the earlier item.
                // Example: with three items and index 1, the second item is prepared and index 1
                // is sent.
                playBean = DataFactory.getInstanceByJson(AudioPlayBean.class, value);
                if (playBean != null) {
                    int index = playBean.getIndex();
                    dataBean = playBean.getData().get(index);
                    final Bundle mbundle = new Bundle();
                    mbundle.putSerializable("INFO", dataBean);
                    mbundle.putInt("index", index);
                    Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Preparing, mbundle);
                }

            }
        } catch (JSONException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    public void jsmethod_audioPlayerMinimizeKit(final UZModuleContext moduleContext) {
        initParams(moduleContext);
        Bundle bundle = new Bundle();
        // The mini view opens only when the service reports a current item and dataBean is set;
        // after close or destroy dataBean is null, so nothing opens.
        if (AudioPlayService.getCurrentPlayInfo() != null && dataBean != null) {
            openSuspensionBox(bundle);
        }

    }

    public void jsmethod_audioPlayerDestroyKit(final UZModuleContext moduleContext) {
        String audioParam = initParams(moduleContext);
        String aValue = "";
        try {
            JSONObject audioObj = new JSONObject(audioParam);
            String bParam = audioObj.getString("param");
            JSONObject jObject = new JSONObject(bParam);
            aValue = jObject.getString("status");
            // Status "0" pauses playback before the mini view is removed; any other status only
            // removes it. Malformed input throws before the removal, so the view stays.
            if(TextUtils.equals("0",aValue) &&  Tools.getInstance().musicListener != null){
                Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Paused, new Bundle());
            }
            removeSuspensionBox(new Bundle());

        } catch (Exception e) {
        }
    }


    public void jsmethod_setRecord(final UZModuleContext moduleContext) {
        // Both record URLs go into VideoConfig and are saved to preferences under keys ending in
        // an underscore. The login id is taken from BaseConstants, replacing the one initParams
        // set.
        VideoConfig.learnRecordUrl = moduleContext.optString("learnRecordUrl");
        SharedPreferencesUtil.saveStringData(mContext, "learnRecordUrl_", moduleContext.optString("learnRecordUrl"));
        VideoConfig.queryRecordUrl = moduleContext.optString("queryRecordUrl");
        SharedPreferencesUtil.saveStringData(mContext, "queryRecordUrl_", moduleContext.optString("queryRecordUrl"));
        VideoConfig.loginId = BaseConstants.LoginId;

        String cookieContent = moduleContext.optString("cookie");
        // A page cookie containing "UNTYXLCOOKIE" is saved as given. Otherwise, when
        // learnRecordUrl is non-empty, the cookie for that URL is read through CookieUtil and
        // saved. With neither, the saved "cookie" keeps its earlier value.
        if (cookieContent != null && cookieContent.contains("UNTYXLCOOKIE")) {
            SharedPreferencesUtil.saveStringData(mContext, "cookie", cookieContent);
        } else {
            if (!TextUtils.isEmpty(VideoConfig.learnRecordUrl)) {
                String cookie = CookieUtil.getCookie(mContext, VideoConfig.learnRecordUrl);
                SharedPreferencesUtil.saveStringData(mContext, "cookie", cookie);
            }
        }
        // Rows kept from earlier plays, of any course, go up now that the record URLs are known.
        LearnRecordUtils.getInstance(mContext).checkAndCommitLearnRecords(VideoConfig.loginId);

    }

    /**
     * 添加音频播放页面后暂时分离
     */
    private void hideAudioFragment() {
        // Needs playBean to be set, as it is read without a null check.
        Bundle bundle = new Bundle();
        bundle.putString("Play_info", playBean.getAudioURL());
        if (!TextUtils.isEmpty(playBean.getCourseID())) {
            bundle.putString("courseId", playBean.getCourseID());
        }
        // The first call adds the fragment and detaches it in one transaction, so the manager
        // holds it without a view until jumpToAudioFragment attaches it. Later calls pass the new
        // arguments to the existing fragment and set refreshData.
        if (audioPlayerFragment == null) {
            audioPlayerFragment = AudioPlayerFragment.getInstance();
            audioPlayerFragment.setAudioPlayBean(playBean);
            audioPlayerFragment.setArguments(bundle);
            FragmentTransaction transaction = mContext.getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            transaction.add(com.jalnorio.webkit.baselib.R.id.viewContainer, audioPlayerFragment, audioPlayerFragment.getClass().getName());
            transaction.detach(audioPlayerFragment);
            transaction.commit();
            VideoConfig.audioFragmentIsPush = false;
            audioPlayerFragment.refreshData = false;
        } else {
            audioPlayerFragment.setAudioArguments(bundle);
            audioPlayerFragment.refreshData = true;
        }
    }

    /**
     * 跳转播放器界面
     */
    private void openView(String audioUrl, String couserID) {
        // Pushes an AudioPlayerFragment screen. audioFragmentIsPush makes jumpToAudioFragment take
        // the pullScreen path instead of attaching the detached fragment.
        Bundle bundle = new Bundle();
        bundle.putString("Play_info", audioUrl);
        if (!TextUtils.isEmpty(couserID)) {
            bundle.putString("courseId", couserID);
        }
        ScreenManager.pushScreen(AudioPlayerFragment.class, bundle);
        VideoConfig.audioFragmentIsPush = true;
    }

    /**
     * 加载所有View
     */
    public void addMediaPlayerFragment(String spaceURL, String courseID) {
        Bundle bundle = new Bundle();
        bundle.putString("Play_info", spaceURL);
        bundle.putString("courseID", courseID);
        // The instance ScreenManager pushed is kept so onKeyback can clear its child fragments.
        ScreenManager.pushScreen(MediaAndWebFragment.class, bundle);
        mediaAndWebFragment = (MediaAndWebFragment) BaseConstants.currentScreen;

    }


    @Override
    public void onController(int extraCode, Bundle data) {
        // Codes with no branch are ignored. Event codes forward the bundle's "param", e.g. 20007
        // with param "p" sends openThreeVideoKit with {"param":"p"}.
        if (extraCode == 20001) {
            //回调html5页面
            setEventCallNativePage(data);
        } else if (extraCode == 20002) {
            //开启悬浮窗
            openSuspensionBox(data);
        } else if (extraCode == 20003) {
            //关闭悬浮窗
            removeSuspensionBox(data);
        } else if (extraCode == 20004) {
            //播放器退出时
            destroyAudioPlayer(data);
        } else if (extraCode == 20005) {
            //测试播放器
            testOpenAudioPlayer(data);
        } else if (extraCode == 20006) {
            //打开播放器
            boolean isMainTabBarName = TextUtils.equals(BaseConstants.fragmentManager.getBackStackEntryAt(BaseConstants.fragmentManager.getBackStackEntryCount() - 1).getName(), "com.jalnorio.webkit.wtymainframekit.fragment.TabBar");
            // The top back-stack entry name is compared with the TabBar class; on the tab bar
            // nothing happens, anywhere else the audio player is shown and the mini view removed.
            // The back stack must be non-empty, because entry count-1 is read.
            if (!isMainTabBarName) {
                jumpToAudioFragment(data);
                removeSuspensionBox(data);
            }
        } else if (extraCode == 20007) {
            //三分屏
            setEventCallMothed("openThreeVideoKit", data);
        }else if(extraCode == 20011) {
            //开启直播
            setEventCallMothed("openLiveKit", data);
        }else if(extraCode == 20012) {
            // Same forwarding as the other event codes, under the openLiveWatch event name.
            setEventCallMothed("openLiveWatch",  data);
        } else if (extraCode == 20008) {
            //api接口
            setEventCallMothed("invokeAPICloud", data);
        } else if (extraCode == 20010) {
            //退出视频
            setEventCallMothed("closePlayerKit", data);
            // The page is told first, then both video views are removed.
            removeVideoPlayView();
        } else if (extraCode == 20009) {
            //执行脚本
            execScript(null, null, data.getString("param"));
        } else if (extraCode == 20022) {
            //播放器退出
            if (VideoConfig.moduleContext != null) {
                // Answers the context saved by jsmethod_closeEventListener with the stored id;
                // nothing is sent if no listener was set or onClean cleared it.
                VideoConfig.moduleContext.success(closeEventResult, false);
            }
        } else if (extraCode == 20023) {
            // Raises any existing video views above the other children of their parent.
            if (mBigVideoPlayView != null) {
                mBigVideoPlayView.bringToFront();
            }
            if (mAliBigVideoPlayView != null) {
                mAliBigVideoPlayView.bringToFront();
            }
        }
    }

    /**
     * api接口回调
     */
    private void setEventCallMothed(String methodContent, Bundle data) {
        // Wraps the bundle's "param" string as {"param": value} and sends it under the given event
        // name. A missing param yields an empty object, since org.json's put with a null value
        // removes the key.
        String ret = data.getString("param");
        try {
            JSONObject obj = new JSONObject();
            obj.put("param", ret);
            sendEventToHtml5(methodContent, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 测试音频播放器
     */
    private void testOpenAudioPlayer(Bundle data) {
        // Starts the audio service, then pushes the player screen with the bundle's url and
        // courseId.
        Intent intent = new Intent("com.jalnorio.audio.PLAY_ACTION");
        intent.setComponent(VideoConfig.getComponent());
        mContext.startService(intent);
        String url = data.getString("url");
        String couserID = data.getString("courseId");
        openView(url, couserID);
    }

    /**
     * 跳转音频播放器
     */
    private void jumpToAudioFragment(Bundle data) {
        // Pulls the screen when the player was pushed through openView or the top entry is
        // DetailBrowserFragment. Otherwise it attaches the fragment that hideAudioFragment added
        // and detached, with its own back-stack entry; that path needs audioPlayerFragment
        // non-null.
        boolean isDetailName = TextUtils.equals(BaseConstants.fragmentManager.getBackStackEntryAt(BaseConstants.fragmentManager.getBackStackEntryCount() - 1).getName(), "com.jalnorio.wtyvideoplayerkit.fragment.DetailBrowserFragment");
        if (VideoConfig.audioFragmentIsPush || isDetailName) {
            ScreenManager.pullScreen();
        } else {
            Bundle bundle = new Bundle();
            if (playBean != null) {
                bundle.putString("Play_info", playBean.getAudioURL());
                bundle.putString("courseId", playBean.getCourseID());
            }
            FragmentTransaction transaction = mContext.getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.addToBackStack(audioPlayerFragment.getClass().getName());
            transaction.attach(audioPlayerFragment);
            transaction.commit();
            BaseConstants.audioFragmentIsHidden = false;
        }
    }

    /**
     * 后台回调
     */
    private void setEventCallNativePage(Bundle data) {
        // Forwards WEB_INFO to the page as the openNativeWebPageKit event, wrapped the same way as
        // setEventCallMothed.
        String ret = data.getString("WEB_INFO");
        try {
            JSONObject obj = new JSONObject();
            obj.put("param", ret);
            sendEventToHtml5("openNativeWebPageKit", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动悬浮窗
     */
    private void openSuspensionBox(Bundle data) {
        // Writes the current dataBean into the caller's bundle as "play_info". The bottom margin
        // defaults to 51 and is replaced by play_config's "bottom", so {"bottom":"80"} gives 80. A
        // missing key falls back to 51 through the catch, while non-integer text throws
        // NumberFormatException.
        data.putSerializable("play_info", dataBean);
        int marginBottom = 51;
        String config = data.getString("play_config");
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject obj = new JSONObject(config);
                String bottom = obj.getString("bottom");
                marginBottom = Integer.parseInt(bottom);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        RelativeLayout.LayoutParams params;
        int rectW = -1, rectH = -1;
        // The first call builds a full-size view with that bottom margin. Later calls only pass
        // the new bundle, so a changed margin is not applied.
        if (jalnorioAudioView == null) {
            //第一次创建
            jalnorioAudioView = new JalnorioAudioView(mContext);
            jalnorioAudioView.setBundleInfo(data);
            params = new RelativeLayout.LayoutParams(rectW, rectH);
            params.bottomMargin = marginBottom;
            insertViewToCurWindow(jalnorioAudioView, params);
        } else {
            jalnorioAudioView.setBundleInfo(data);
        }
    }

    /**
     * 悬浮窗关闭
     */
    private void removeSuspensionBox(Bundle data) {
        // After the view is removed and released, music view callbacks go back to the audio
        // fragment if one exists; with no mini view shown, nothing happens.
        if (jalnorioAudioView != null) {
            removeViewFromCurWindow(jalnorioAudioView);
            jalnorioAudioView.release();
            jalnorioAudioView = null;
            if (audioPlayerFragment != null) {
                Tools.getInstance().setMusicCallViewListener(audioPlayerFragment);
            }
        }
    }

    /**
     * 播放器关闭
     */
    private void destroyAudioPlayer(Bundle data) {
        // dataBean is cleared before the mini view goes, then the service is stopped through its
        // explicit component.
        dataBean = null;
        removeSuspensionBox(data);
        Intent i = new Intent();
        i.setComponent(VideoConfig.getComponent());
        mContext.stopService(i);
    }


    @Override
    public void onKeyback() {
        // Acts only after jsmethod_openCourseSpaceKit stored the screen. Children are removed, the
        // VideoConfig manager pops one entry, and the reference is dropped, so a second back press
        // does nothing here.
        if (mediaAndWebFragment != null) {
            mediaAndWebFragment.removeChildFragment();
            VideoConfig.fragmentManager.popBackStack();
            mediaAndWebFragment = null;
        }
    }

    /**
     * 关闭模块回收资源
     */
    @Override
    protected void onClean() {
        super.onClean();
        // Returns to portrait when the activity is in landscape and the player was not opened as
        // horizontal.
        if (BaseConstants.mainActivity != null &&
                BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && !BaseConstants.isHorizontalScreen) {
            BaseConstants.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Teardown follows the current type: video views are removed, or audio is fully destroyed,
        // including stopping the service.
        if (TextUtils.equals(type, "video")) {
            removeVideoPlayView();
        } else if (TextUtils.equals(type, "audio")) {
            destroyAudioPlayer(new Bundle());
        }
        if (infoReceiver != null) {
            mContext.unregisterReceiver(infoReceiver);
            infoReceiver = null;
        }
        // Clearing type makes every control method do nothing until the next openPlayer. Clearing
        // the stored context stops code 20022 from answering a closed page.
        type = null;
        VideoConfig.moduleContext = null;
        // The next page's module becomes the controller listener.
        if (Tools.getInstance().listener == this) {
            // Frees the slot only if this module holds it.
            Tools.getInstance().listener = null;
        }
    }

    /**
     * Handles module_method_broadcast actions named by the "MODULE_METHOD" extra; all of them are
     * skipped while ThreeVideoIsShow is true.
     */
    class InfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("module_method_broadcast")) {
                if (!BaseConstants.ThreeVideoIsShow) {
                    String method = intent.getStringExtra("MODULE_METHOD");
                    if (TextUtils.equals("closePlayerKit", method)) {
                        removeVideoPlayView();
                    } else if (TextUtils.equals("showPlayerKit", method)) {
                        if (mBigVideoPlayView != null) {
                            mBigVideoPlayView.setVisibility(View.VISIBLE);
                        }
                        if (mAliBigVideoPlayView != null) {
                            mAliBigVideoPlayView.setVisibility(View.VISIBLE);
                        }
                    } else if (TextUtils.equals("hidePlayerKit", method)) {
                        // Hiding also pauses, while showPlayerKit only makes the views visible and
                        // does not resume playback.
                        if (mBigVideoPlayView != null) {
                            mBigVideoPlayView.setVisibility(View.INVISIBLE);
                            mBigVideoPlayView.pause();
                        }
                        if (mAliBigVideoPlayView != null) {
                            mAliBigVideoPlayView.setVisibility(View.INVISIBLE);
                            mAliBigVideoPlayView.pause();
                        }
                    } else if (TextUtils.equals("pause", method)) {
                        if (mBigVideoPlayView != null) {
                            mBigVideoPlayView.pause();
                        }
                        if (mAliBigVideoPlayView != null) {
                            mAliBigVideoPlayView.pause();
                        }
                        // Audio is paused only when type is "audio", whereas the "start" action
                        // below always sends Playing to the music listener.
                        if (type != null && type.equals("audio")) {
                            LogUtil.e("BNM", "type = " + type);
                            Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Paused, new Bundle());
                        }
                    } else if (TextUtils.equals("start", method)) {
                        if (mBigVideoPlayView != null) {
                            mBigVideoPlayView.startPlay();
                        }
                        if (mAliBigVideoPlayView != null) {
                            mAliBigVideoPlayView.startPlay();
                        }
                        Tools.getInstance().musicListener.changedState(OnMusicListener.MusicPlayState.Playing, new Bundle());
                    }
                }
            }
        }
    }
}
