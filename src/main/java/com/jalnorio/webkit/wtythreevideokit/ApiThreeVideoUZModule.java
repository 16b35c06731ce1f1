/*
 * Exposes JavaScript-callable player controls (the jsmethod_ methods) for a UZModule page. An open
 * call turns call parameters into an SFPItemModel. It then either pushes ThreeVideoPlayFragment
 * full screen through ScreenManager, or inserts a small player view into the current window. Up to
 * three small views (plain video, Ali video, image) and one full-size view live in fields, and
 * most control, query and listener methods act on whichever of them are non-null at call time.
 * State is also shared through static fields in BaseConstants and VideoConfig, such as
 * ThreeVideoIsShow, videoShow and moduleContext. Commands also arrive from outside through
 * onController and the "module_method_broadcast" receiver, and onClean tears everything down.
 */
package com.jalnorio.webkit.wtythreevideokit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.manager.ScreenManager;
import com.jalnorio.wtyvideoplayerkit.utils.CookieUtil;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;
import com.jalnorio.webkit.baselib.utils.HiddenAnimUtils;
import com.jalnorio.webkit.wtythreevideokit.contants.ThreeVideoConfig;
import com.jalnorio.webkit.wtythreevideokit.model.SFPItemModel;
import com.jalnorio.webkit.wtythreevideokit.play.SmThreeImagePlayerView;
import com.jalnorio.webkit.wtythreevideokit.play.SmThreeVideoAliPlayView;
import com.jalnorio.webkit.wtythreevideokit.play.SmThreeVideoPlayView;
import com.jalnorio.webkit.wtythreevideokit.play.ThreeVideoPlayFragment;
import com.jalnorio.webkit.wtythreevideokit.play.ThreeVideoPlayView;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThreeAliVideoBaseView;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThreeVideoBaseView;
import com.jalnorio.webkit.wtythreevideokit.play.common.ThreeVideoImageBaseView;
import com.jalnorio.webkit.wtythreevideokit.util.Tools;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.VideoItemModel;
import com.jalnorio.wtyvideoplayerkit.quantity.UZModuleListener;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static com.jalnorio.webkit.baselib.constant.BaseConstants.ThreeVideoIsShow;
import static com.jalnorio.webkit.baselib.constant.BaseConstants.ThreeVideo_UpFragment_Number;
import static com.jalnorio.webkit.baselib.constant.BaseConstants.fragmentManager;
import static com.jalnorio.webkit.baselib.constant.BaseConstants.is;
import static com.jalnorio.webkit.baselib.constant.BaseConstants.isUserClick;

/**
 * Implements UZModuleListener so that, once registered with Tools, controller events reach
 * onController on this instance.
 */
public class ApiThreeVideoUZModule extends UZModule implements UZModuleListener {

    /**
     * Small plain-video view, created by insertThreeVideoView_small and set back to null by
     * removeThreeVideoView_smll; every method that uses it checks it for null first.
     */
    private SmThreeVideoPlayView smThreeVideoPlayView;
    /**
     * Small Ali video view; it is handled alongside the plain-video view in control, query,
     * show/hide and broadcast methods, and cleared by removeAliThreeVideoView_smll.
     */
    private SmThreeVideoAliPlayView smThreeVideoAliPlayView;
    /**
     * Small image-player view, created by insertThreeImageView_small for the "video_image" type
     * and cleared together with the plain-video view by removeThreeVideoView_smll.
     */
    private SmThreeImagePlayerView smThreeImagePlayerView;
    /**
     * Full-size view; jsmethod_setPathKit only updates it when it already exists, and
     * removeThreeVideoView_big detaches it.
     */
    private ThreeVideoPlayView threeVideoPlayView;
    /**
     * Model from the last jsmethod_openPlayer whose parsing finished without an exception; show
     * and hide read its rect height as the animation distance and skip the animation while it or
     * its rect is null.
     */
    private SFPItemModel mCurrentModel;
    /**
     * Broadcast receiver registered lazily by an open call and unregistered in onClean; the null
     * check on this field is what prevents a second registration.
     */
    private InfoReceiver infoReceiver;

    public ApiThreeVideoUZModule(UZWebView webView) {
        super(webView);
    }

    /**
     * 公用js
     */

    /**
     * 打开播放器
     *
     * @param moduleContext
     */
    public void jsmethod_openPlayer(final UZModuleContext moduleContext) {
        // Registers this module only when no listener is set, so the first instance to open keeps
        // receiving onController events until onClean releases it.
        if (Tools.getInstance().listener == null) {
            Tools.getInstance().setUZModuleListener(this);
        }

        // Registration happens once per instance; onClean unregisters the receiver and resets the
        // field, so a later open can register it again.
        if (infoReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("module_method_broadcast");
            infoReceiver = new InfoReceiver();
            mContext.registerReceiver(infoReceiver, filter);
        }
        // These shared flags are set before parsing, so they end up true even when the type or
        // screen mode matches no branch below and no view is shown.
        ThreeVideoIsShow = true;
        VideoConfig.videoShow = true;
        fragmentManager = mContext.getFragmentManager();
        // Reads the theme colour saved under "THEMECOLOR" into the shared VideoConfig field, which
        // becomes null when nothing was saved.
        VideoConfig.THEMECOLOR_STRING = SharedPreferencesUtil.getStringData(mContext, "THEMECOLOR", null);

        SFPItemModel sfpModel = new SFPItemModel();
        VideoItemModel.ResourceAddressBean resourceAddress = null;
        try {
            // Both the resource address and the rect arrive as JSON strings and are turned into
            // beans by DataFactory; any exception in this try is only logged, mCurrentModel then
            // keeps its previous value, and the partly filled sfpModel is still used below.
            resourceAddress = (VideoItemModel.ResourceAddressBean) DataFactory.getInstanceByJson(VideoItemModel.ResourceAddressBean.class, moduleContext.optString("resourceAddress"));
            sfpModel.setRect((SFPItemModel.RectBean) DataFactory.getInstanceByJson(SFPItemModel.RectBean.class, moduleContext.optString("rect")));
            //宣講媽數據
            if (resourceAddress != null && resourceAddress.getCouldAddress() != null) {
                sfpModel.setCloudPath(resourceAddress.getCouldAddress().getCloudPath());
                sfpModel.setCloudSiteCode(resourceAddress.getCouldAddress().getCloudSiteCode());
                sfpModel.setCloudUserName(resourceAddress.getCouldAddress().getCloudUserName());
                sfpModel.setDirId(resourceAddress.getCouldAddress().getDirId());
                sfpModel.setMetaId(resourceAddress.getCouldAddress().getMetaId());
            } else {
                sfpModel.setCloudPath("");
                sfpModel.setCloudSiteCode("");
                sfpModel.setCloudUserName("");
            }
            // containType is true only when both metaId and dirId are non-empty; in the branch
            // without a cloud address those two are not set here.
            if (TextUtils.isEmpty(sfpModel.getMetaId()) || TextUtils.isEmpty(sfpModel.getDirId())) {
                sfpModel.setContainType(false);
            } else {
                sfpModel.setContainType(true);
            }
            sfpModel.setSubtitle(moduleContext.optString("resourceSubtitle"));

            //commit需要的数据
            sfpModel.setCourseID(moduleContext.optString("courseID"));
            sfpModel.setId(moduleContext.optString("id"));
            sfpModel.setTitle(moduleContext.optString("title"));
            sfpModel.setType(moduleContext.optString("type"));
            //数据
            sfpModel.setVideoURL(moduleContext.optString("videoURL").equals("") ? resourceAddress.getVideoURL() : moduleContext.optString("videoURL"));
            // Because the ternary binds loosest, the condition is (empty screenURL and
            // resourceAddress present): with screenURL "" and an address, the address's screen URL
            // is used; with no address, the empty parameter value is kept.
            sfpModel.setScreenURL(moduleContext.optString("screenURL").equals("") && resourceAddress != null ? resourceAddress.getScreenURL() : moduleContext.optString("screenURL"));
            sfpModel.setSeekTime(moduleContext.optString("seekTime"));
            sfpModel.setAutoplay(moduleContext.optBoolean("autoplay"));
            //公用
            sfpModel.setServers(toStringArray(moduleContext.opt("servers")));
            sfpModel.setTranscodeType(moduleContext.optString("transcodeType"));
            mCurrentModel = sfpModel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        //视频
        if (TextUtils.equals("video_video", moduleContext.optString("type"))) {
            // Only "video_video" and "video_image" types with screenMode exactly "fullScreen" or
            // "non-fullScreen" show anything; every other combination returns after parsing
            // without creating a view.
            if (TextUtils.equals("fullScreen", moduleContext.optString("screenMode"))) {//全屏
                //全屏
                if (ThreeVideoConfig.SmThreeVideo) {
                    removeThreeVideoView_smll();
                    removeAliThreeVideoView_smll();
                }
                Bundle bundle = new Bundle();
                // putSerializable requires SFPItemModel to be Serializable; the fragment receives
                // the model under the key "sfpModel".
                bundle.putSerializable("sfpModel", sfpModel);
                ScreenManager.pushScreen(ThreeVideoPlayFragment.class, bundle);
            } else if (TextUtils.equals("non-fullScreen", moduleContext.optString("screenMode"))) {//非全屏
                // Reuses an existing small view by giving it the new model, otherwise creates and
                // inserts one.
                insertThreeVideoView_small(sfpModel);
            }
        } else if (TextUtils.equals("video_image", moduleContext.optString("type"))) {
            if (TextUtils.equals("fullScreen", moduleContext.optString("screenMode"))) {//全屏
                //全屏
                if (ThreeVideoConfig.SmThreeVideo) {
                    // removeThreeVideoView_smll detaches both the small video and the small image
                    // view, while the Ali view is left in place in this branch.
                    removeThreeVideoView_smll();
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("sfpModel", sfpModel);
                ScreenManager.pushScreen(ThreeVideoPlayFragment.class, bundle);
            } else if (TextUtils.equals("non-fullScreen", moduleContext.optString("screenMode"))) {//非全屏
                insertThreeImageView_small(sfpModel);
            }
        }


    }

    /**
     * 开始
     *
     * @param moduleContext
     */
    public void jsmethod_start(UZModuleContext moduleContext) {
        // Each of the start, pause and stop methods forwards to every small view that currently
        // exists, and does nothing when none has been created.
        if (smThreeVideoPlayView != null) {
            smThreeVideoPlayView.start();
        }
        if (smThreeVideoAliPlayView != null) {
            smThreeVideoAliPlayView.start();
        }
        if (smThreeImagePlayerView != null) {
            smThreeImagePlayerView.start();
        }
    }

    /**
     * 暂停
     *
     * @param moduleContext
     */
    public void jsmethod_pause(UZModuleContext moduleContext) {
        if (smThreeVideoPlayView != null) {
            smThreeVideoPlayView.pause();
        }
        if (smThreeVideoAliPlayView != null) {
            smThreeVideoAliPlayView.pause();
        }
        if (smThreeImagePlayerView != null) {
            smThreeImagePlayerView.pause();
        }
    }

    /**
     * 停止
     *
     * @param moduleContext
     */
    public void jsmethod_stop(UZModuleContext moduleContext) {
        if (smThreeVideoPlayView != null) {
            smThreeVideoPlayView.stop();
        }
        if (smThreeVideoAliPlayView != null) {
            smThreeVideoAliPlayView.stop();
        }
        if (smThreeImagePlayerView != null) {
            smThreeImagePlayerView.stop();
        }
    }

    /**
     * 关闭
     *
     * @param moduleContext
     */
    public void jsmethod_close(UZModuleContext moduleContext) {
        // Detaches the small video and image views and the full-size view; the Ali small view is
        // not touched by this call.
        removeThreeVideoView_smll();
        removeThreeVideoView_big();
    }

    /**
     * 视频显示出来
     *
     * @param moduleContext
     */
    public void jsmethod_show(UZModuleContext moduleContext) {
        // An empty "time" uses HiddenAnimUtils' default duration; a non-empty value goes through
        // Long.parseLong, which throws for non-numeric text such as "1.5".
        String time = moduleContext.optString("time");
        if (smThreeVideoPlayView != null) {
            // The animation distance is the rect height truncated to int, for example 210.7
            // becomes 210.
            if (mCurrentModel != null && mCurrentModel.getRect() != null) {
                if (TextUtils.isEmpty(time)) {
                    HiddenAnimUtils.newInstance(mContext, smThreeVideoPlayView,
                            (int) mCurrentModel.getRect().getH())
                            .openAnim(smThreeVideoPlayView);
                } else {
                    HiddenAnimUtils.newInstance(mContext, smThreeVideoPlayView,
                            (int) mCurrentModel.getRect().getH())
                            .openAnim(smThreeVideoPlayView,
                                    Long.parseLong(time));
                }
            }
            // The shown flags are set whenever the view exists, even when no animation ran because
            // the model or rect was null.
            ThreeVideoIsShow = true;
            VideoConfig.videoShow = true;
        }
        if (smThreeVideoAliPlayView != null) {
            if (mCurrentModel != null && mCurrentModel.getRect() != null) {
                if (TextUtils.isEmpty(time)) {
                    HiddenAnimUtils.newInstance(mContext, smThreeVideoAliPlayView,
                            (int) mCurrentModel.getRect().getH())
                            .openAnim(smThreeVideoAliPlayView);
                } else {
                    HiddenAnimUtils.newInstance(mContext, smThreeVideoAliPlayView,
                            (int) mCurrentModel.getRect().getH())
                            .openAnim(smThreeVideoAliPlayView,
                                    Long.parseLong(time));
                }
            }
            ThreeVideoIsShow = true;
            VideoConfig.videoShow = true;
        }
        if (smThreeImagePlayerView != null) {
            if (mCurrentModel != null && mCurrentModel.getRect() != null) {
                if (TextUtils.isEmpty(time)) {
                    HiddenAnimUtils.newInstance(mContext, smThreeImagePlayerView,
                            (int) mCurrentModel.getRect().getH())
                            .openAnim(smThreeImagePlayerView);
                } else {
                    HiddenAnimUtils.newInstance(mContext, smThreeImagePlayerView,
                            (int) mCurrentModel.getRect().getH())
                            .openAnim(smThreeImagePlayerView,
                                    Long.parseLong(time));
                }
            }
            ThreeVideoIsShow = true;
            VideoConfig.videoShow = true;
        }
    }

    /**
     * 视频隐藏
     *
     * @param moduleContext
     */
    public void jsmethod_hide(UZModuleContext moduleContext) {
        // Mirrors jsmethod_show, but VideoConfig.videoShow is cleared only when an animation
        // actually ran, and ThreeVideoIsShow stays unchanged, so broadcasts keep acting on the
        // hidden views.
        String time = moduleContext.optString("time");
        if (smThreeVideoPlayView != null) {
            if (mCurrentModel != null && mCurrentModel.getRect() != null) {
                if (TextUtils.isEmpty(time)) {
                    HiddenAnimUtils.newInstance(mContext, smThreeVideoPlayView,
                            (int) mCurrentModel.getRect().getH())
                            .closeAnimate(smThreeVideoPlayView);
                } else {
                    HiddenAnimUtils.newInstance(mContext, smThreeVideoPlayView,
                            (int) mCurrentModel.getRect().getH())
                            .closeAnimate(smThreeVideoPlayView,Long.parseLong(time));
                }
                VideoConfig.videoShow = false;
            }
        }
        if (smThreeVideoAliPlayView != null) {
            if (mCurrentModel != null && mCurrentModel.getRect() != null) {
                if (TextUtils.isEmpty(time)) {
                    HiddenAnimUtils.newInstance(mContext, smThreeVideoAliPlayView,
                            (int) mCurrentModel.getRect().getH())
                            .closeAnimate(smThreeVideoAliPlayView);
                } else {
                    HiddenAnimUtils.newInstance(mContext, smThreeVideoAliPlayView,
                            (int) mCurrentModel.getRect().getH())
                            .closeAnimate(smThreeVideoAliPlayView,Long.parseLong(time));
                }
                VideoConfig.videoShow = false;
            }
        }
        if (smThreeImagePlayerView != null) {
            if (mCurrentModel != null && mCurrentModel.getRect() != null) {
                if (TextUtils.isEmpty(time)) {
                    HiddenAnimUtils.newInstance(mContext, smThreeImagePlayerView,
                            (int) mCurrentModel.getRect().getH())
                            .closeAnimate(smThreeImagePlayerView);
                } else {
                    HiddenAnimUtils.newInstance(mContext, smThreeImagePlayerView,
                            (int) mCurrentModel.getRect().getH())
                            .closeAnimate(smThreeImagePlayerView,Long.parseLong(time));
                }
                VideoConfig.videoShow = false;
            }
        }


    }

    /**
     * 视频跳转到某个时间点
     *
     * @param moduleContext
     */
    public void jsmethod_seekTo(UZModuleContext moduleContext) {
        double time = 0;
        try {
            // A missing or non-numeric "seconds" leaves time at 0, so the seek goes to the start.
            // Seconds are converted to milliseconds, for example 90 becomes 90000. Values above
            // about 2147483 seconds do not fit in an int.
            time = Double.parseDouble(moduleContext.optString("seconds"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every existing view is sent to the same position.
        if (smThreeVideoPlayView != null) {
            smThreeVideoPlayView.seekTo((int) (time * 1000));
        }
        if (smThreeVideoAliPlayView != null) {
            smThreeVideoAliPlayView.seekTo((int) (time * 1000));
        }
        if (smThreeImagePlayerView != null) {
            smThreeImagePlayerView.seekTo((int) (time * 1000));
        }

    }

    /**
     * 是否全屏
     *
     * @param moduleContext
     */
    public void jsmethod_isFullScreen(UZModuleContext moduleContext) {
        // A separate success callback is sent for each existing view, so the caller can get zero
        // to three replies, each carrying that view's item id.
        if (smThreeVideoPlayView != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("id", smThreeVideoPlayView.getItemID());
                // Full screen is judged only from the current resource configuration: landscape is
                // reported as full screen and any other orientation as not.
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    //横屏
                    data.put("isFullScreen", true);
                } else {
                    //竖屏
                    data.put("isFullScreen", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(data, false);
        }
        if (smThreeImagePlayerView != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("id", smThreeImagePlayerView.getItemID());
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    //横屏
                    data.put("isFullScreen", true);
                } else {
                    //竖屏
                    data.put("isFullScreen", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(data, false);
        }
        if (smThreeVideoAliPlayView != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("id", smThreeVideoAliPlayView.getItemID());
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    //横屏
                    data.put("isFullScreen", true);
                } else {
                    //竖屏
                    data.put("isFullScreen", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(data, false);
        }
    }

    /**
     * 手动切换竖屏和全屏
     */
    public void jsmethod_toggleFullScreen(UZModuleContext moduleContext) {
        // mContext must be an Activity for setRequestedOrientation; the request flips landscape to
        // portrait and anything else to landscape.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            //竖屏
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * 获取视频总时长
     */
    public void jsmethod_getTotalTime(UZModuleContext moduleContext) {
        // One reply per existing view, each with that view's id and total time as the view reports
        // it.
        if (smThreeVideoPlayView != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("id", smThreeVideoPlayView.getItemID());
                data.put("totalTime", smThreeVideoPlayView.getTotalTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(data, false);
        }
        if (smThreeImagePlayerView != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("id", smThreeImagePlayerView.getItemID());
                data.put("totalTime", smThreeImagePlayerView.getTotalTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(data, false);
        }
        if (smThreeVideoAliPlayView != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("id", smThreeVideoAliPlayView.getItemID());
                data.put("totalTime", smThreeVideoAliPlayView.getTotalTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(data, false);
        }
    }

    /**
     * 获取视频当前播放时间
     */
    public void jsmethod_getCurrentTime(UZModuleContext moduleContext) {
        // One reply per existing view, each with that view's id and current time as the view
        // reports it.
        if (smThreeVideoPlayView != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("id", smThreeVideoPlayView.getItemID());
                data.put("currentTime", smThreeVideoPlayView.getCurrentTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(data, false);
        }
        if (smThreeImagePlayerView != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("id", smThreeImagePlayerView.getItemID());
                data.put("currentTime", smThreeImagePlayerView.getCurrentTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(data, false);
        }
        if (smThreeVideoAliPlayView != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("id", smThreeVideoAliPlayView.getItemID());
                data.put("currentTime", smThreeVideoAliPlayView.getCurrentTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(data, false);
        }

    }

    /**
     * 宣讲吗需要登录的cookie
     */
    public void jsmethod_setRecord(UZModuleContext moduleContext) {
        // The record URLs and login id go into static VideoConfig fields, so they apply to every
        // player view created afterwards, not only to the current one.
        VideoConfig.learnRecordUrl = moduleContext.optString("learnRecordUrl");
        VideoConfig.queryRecordUrl = moduleContext.optString("queryRecordUrl");
        VideoConfig.loginId = BaseConstants.LoginId;
        String cookies = moduleContext.optString("cookie");
        //多方法保存cookie
        if (cookies != null && cookies.contains("UNTYXLCOOKIE")) {
            SharedPreferencesUtil.saveStringData(mContext, "cookie", cookies);
        } else if (!TextUtils.isEmpty(VideoConfig.learnRecordUrl)) {
            String cookie = CookieUtil.getCookie(mContext, VideoConfig.learnRecordUrl);
            SharedPreferencesUtil.saveStringData(mContext, "cookie", cookie);
        }
    }

    /**
     * 获取播放状态
     */
    public void jsmethod_getPlayState(UZModuleContext moduleContext) {
        if (smThreeVideoPlayView != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("id", smThreeVideoPlayView.getItemID());
                // Any state other than playing, including stopped, is reported as "pause".
                data.put("playState", smThreeVideoPlayView.isPlaying() ? "play" : "pause");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(data, false);
        }
        if (smThreeImagePlayerView != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("id", smThreeImagePlayerView.getItemID());
                data.put("playState", smThreeImagePlayerView.isPlaying() ? "play" : "pause");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(data, false);
        }
        if (smThreeVideoAliPlayView != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("id", smThreeVideoAliPlayView.getItemID());
                data.put("playState", smThreeVideoAliPlayView.isPlaying() ? "play" : "pause");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(data, false);
        }

    }

    /**
     * Callbacks attach only to views that exist at call time; a view created later gets no
     * callback until this is called again, and each state change triggers a new success on the
     * same context.
     */
    public void jsmethod_playerEventListener(final UZModuleContext moduleContext) {
        if (smThreeVideoPlayView != null) {
            smThreeVideoPlayView.setCallBackState(new ThreeVideoBaseView.CallBackState() {
                @Override
                public void call_state(String id, String playState) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("id", id);
                        data.put("state", playState);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.success(data, false);
                }
            });
        }
        if (smThreeImagePlayerView != null) {
            smThreeImagePlayerView.setCallBackState(new ThreeVideoImageBaseView.CallBackState() {
                @Override
                public void call_state(String id, String playState) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("id", id);
                        data.put("state", playState);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.success(data, false);
                }
            });
        }
        if (smThreeVideoAliPlayView != null) {
            smThreeVideoAliPlayView.setCallBackState(new ThreeAliVideoBaseView.CallBackState() {
                @Override
                public void call_state(String id, String playState) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("id", id);
                        data.put("state", playState);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.success(data, false);
                }
            });
        }
    }

    /**
     * Like the state listener, each time update from an existing view is forwarded as a success on
     * this context, carrying the id and the time string unchanged.
     */
    public void jsmethod_currentTimeEventListener(final UZModuleContext moduleContext) {
        if (smThreeVideoPlayView != null) {
            smThreeVideoPlayView.setCallBackTime(new ThreeVideoBaseView.CallBackTime() {
                @Override
                public void call_Time(String id, String time) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("id", id);
                        data.put("currentTime", time);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.success(data, false);
                }
            });
        }
        if (smThreeImagePlayerView != null) {
            smThreeImagePlayerView.setCallBackTime(new ThreeVideoImageBaseView.CallBackTime() {
                @Override
                public void call_Time(String id, String time) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("id", id);
                        data.put("currentTime", time);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.success(data, false);
                }
            });
        }
        if (smThreeVideoAliPlayView != null) {
            smThreeVideoAliPlayView.setCallBackTime(new ThreeAliVideoBaseView.CallBackTime() {
                @Override
                public void call_Time(String id, String time) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("id", id);
                        data.put("currentTime", time);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.success(data, false);
                }
            });
        }
    }

    /**
     * Two effects: the context is stored in the shared VideoConfig.moduleContext, where
     * onController uses it to report full-screen clicks, and the state and time callbacks of all
     * existing views are cleared.
     */
    public void jsmethod_closeEventListener(final UZModuleContext moduleContext) {
        //删除回调
        VideoConfig.moduleContext = moduleContext;
        if (smThreeVideoPlayView != null) {
            smThreeVideoPlayView.setCallBackState(null);
            smThreeVideoPlayView.setCallBackTime(null);
        }
        if (smThreeImagePlayerView != null) {
            smThreeImagePlayerView.setCallBackState(null);
            smThreeImagePlayerView.setCallBackTime(null);
        }
        if (smThreeVideoAliPlayView != null) {
            smThreeVideoAliPlayView.setCallBackState(null);
            smThreeVideoAliPlayView.setCallBackTime(null);
        }
    }


    /**
     * 視頻Kit
     */

    /**
     * 打开播放器
     *
     * @param moduleContext
     */
    public void jsmethod_openPlayerKit(final UZModuleContext moduleContext) {
        // A reduced form of jsmethod_openPlayer: it does not set VideoConfig.videoShow or
        // mCurrentModel, copies no URLs, seek time, autoplay, servers, dirId, metaId or
        // containType, and handles only the "video_video" type.
        if (Tools.getInstance().listener == null) {
            Tools.getInstance().setUZModuleListener(this);
        }

        if (infoReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("module_method_broadcast");
            infoReceiver = new InfoReceiver();
            mContext.registerReceiver(infoReceiver, filter);
        }
        ThreeVideoIsShow = true;
        fragmentManager = mContext.getFragmentManager();
        VideoConfig.THEMECOLOR_STRING = SharedPreferencesUtil.getStringData(mContext, "THEMECOLOR", null);

        SFPItemModel sfpModel = new SFPItemModel();
        VideoItemModel.ResourceAddressBean resourceAddress = null;
        try {
            // Here resourceAddress is dereferenced without a null check inside the try, so a
            // missing address is caught and logged, leaving sfpModel without cloud, id, title or
            // type fields.
            resourceAddress = (VideoItemModel.ResourceAddressBean) DataFactory.getInstanceByJson(VideoItemModel.ResourceAddressBean.class, moduleContext.optString("resourceAddress"));
            sfpModel.setRect((SFPItemModel.RectBean) DataFactory.getInstanceByJson(SFPItemModel.RectBean.class, moduleContext.optString("rect")));
            //宣講媽數據
            if (resourceAddress.getCouldAddress() != null) {
                sfpModel.setCloudPath(resourceAddress.getCouldAddress().getCloudPath());
                sfpModel.setCloudSiteCode(resourceAddress.getCouldAddress().getCloudSiteCode());
                sfpModel.setCloudUserName(resourceAddress.getCouldAddress().getCloudUserName());
            } else {
                sfpModel.setCloudPath("");
                sfpModel.setCloudSiteCode("");
                sfpModel.setCloudUserName("");
            }
            //commit需要的數據
            sfpModel.setCourseID(moduleContext.optString("courseID"));
            sfpModel.setId(moduleContext.optString("id"));
            sfpModel.setTitle(moduleContext.optString("title"));
            sfpModel.setType(moduleContext.optString("type"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //視頻
        if (TextUtils.equals("video_video", moduleContext.optString("type"))) {
            // Full screen removes only the small video and image views before pushing the
            // fragment; non-full screen inserts or updates the small plain-video view.
            if (TextUtils.equals("fullScreen", moduleContext.optString("screenMode"))) {//全屏
                //全屏
                if (ThreeVideoConfig.SmThreeVideo) {
                    removeThreeVideoView_smll();
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("sfpModel", sfpModel);
                ScreenManager.pushScreen(ThreeVideoPlayFragment.class, bundle);
            } else if (TextUtils.equals("non-fullScreen", moduleContext.optString("screenMode"))) {//非全屏
                insertThreeVideoView_small(sfpModel);
            }
        }
    }

    /**
     * 修改播放地址
     *
     * @param moduleContext
     */
    public void jsmethod_setPathKit(final UZModuleContext moduleContext) {

        // Builds a model the same way as openPlayerKit but never creates a view; it only replaces
        // the data of a view that already exists for the chosen screen mode.
        SFPItemModel sfpModel = new SFPItemModel();
        VideoItemModel.ResourceAddressBean resourceAddress = null;
        try {
            resourceAddress = (VideoItemModel.ResourceAddressBean) DataFactory.getInstanceByJson(VideoItemModel.ResourceAddressBean.class, moduleContext.optString("resourceAddress"));
            sfpModel.setRect((SFPItemModel.RectBean) DataFactory.getInstanceByJson(SFPItemModel.RectBean.class, moduleContext.optString("rect")));
            //宣講媽數據
            if (resourceAddress.getCouldAddress() != null) {
                sfpModel.setCloudPath(resourceAddress.getCouldAddress().getCloudPath());
                sfpModel.setCloudSiteCode(resourceAddress.getCouldAddress().getCloudSiteCode());
                sfpModel.setCloudUserName(resourceAddress.getCouldAddress().getCloudUserName());
            } else {
                sfpModel.setCloudPath("");
                sfpModel.setCloudSiteCode("");
                sfpModel.setCloudUserName("");
            }
            //commit需要的數據
            sfpModel.setCourseID(moduleContext.optString("courseID"));
            sfpModel.setId(moduleContext.optString("id"));
            sfpModel.setTitle(moduleContext.optString("title"));
            sfpModel.setType(moduleContext.optString("type"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //視頻
        if (TextUtils.equals("video_video", moduleContext.optString("type"))) {
            if (TextUtils.equals("fullScreen", moduleContext.optString("screenMode"))) {//全屏
                //全屏
                if (threeVideoPlayView != null) {
                    // Updating the full-size view clears ThreeVideoIsShow, which makes
                    // InfoReceiver ignore later broadcasts until a small view sets it again.
                    threeVideoPlayView.setData(sfpModel);
                    ThreeVideoIsShow = false;
                }
            } else if (TextUtils.equals("non-fullScreen", moduleContext.optString("screenMode"))) {//非全屏
                if (smThreeVideoPlayView != null) {
                    // Learn records are committed before setData swaps the model, so the commit
                    // runs while the view still holds the previous item; the status is then reset
                    // to "default" for the new item.
                    if (!ThreeVideoConfig.CommitStatus.equals("complete")) {
                        smThreeVideoPlayView.commitLearnRecords("default");
                    }
                    ThreeVideoConfig.CommitStatus = "default";
                    smThreeVideoPlayView.setData(sfpModel);
                    ThreeVideoIsShow = true;
                }
            }
        }
    }

    /**
     * 开始
     *
     * @param moduleContext
     */
    public void jsmethod_startPlayerKit(UZModuleContext moduleContext) {
        // The Kit control methods act only on the small plain-video view, unlike the shared ones
        // that also cover the Ali and image views.
        if (smThreeVideoPlayView != null) {
            smThreeVideoPlayView.start();
        }
    }

    /**
     * 暂停
     *
     * @param moduleContext
     */
    public void jsmethod_pausePlayerKit(UZModuleContext moduleContext) {
        if (smThreeVideoPlayView != null) {
            smThreeVideoPlayView.pause();
        }
    }

    /**
     * 停止
     *
     * @param moduleContext
     */
    public void jsmethod_stopPlayerKit(UZModuleContext moduleContext) {
        if (smThreeVideoPlayView != null) {
            smThreeVideoPlayView.stop();
        }
    }

    /**
     * 关闭
     *
     * @param moduleContext
     */
    public void jsmethod_closePlayerKit(UZModuleContext moduleContext) {
        removeThreeVideoView_smll();
        removeThreeVideoView_big();
    }


    /**
     * 視頻顯示
     *
     * @param moduleContext
     */
    public void jsmethod_showPlayerKit(UZModuleContext moduleContext) {
        // Shows the view without animation and leaves VideoConfig.videoShow unchanged.
        if (smThreeVideoPlayView != null) {
            smThreeVideoPlayView.setVisibility(View.VISIBLE);
            ThreeVideoIsShow = true;
        }

    }

    /**
     * 視頻隱藏
     *
     * @param moduleContext
     */
    public void jsmethod_hidePlayerKit(UZModuleContext moduleContext) {
        if (smThreeVideoPlayView != null) {
            // GONE removes the view from layout, and learn records are committed with "default" on
            // every hide; ThreeVideoIsShow is not cleared here.
            smThreeVideoPlayView.setVisibility(View.GONE);
            smThreeVideoPlayView.commitLearnRecords("default");
        }
    }

    /**
     * 視頻跳轉
     *
     * @param moduleContext
     */
    public void jsmethod_seekToKit(UZModuleContext moduleContext) {
        // Uses the same seconds-to-milliseconds conversion and zero fallback as jsmethod_seekTo,
        // but only for the small plain-video view.
        double time = 0;
        try {
            time = Double.parseDouble(moduleContext.optString("seconds"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (smThreeVideoPlayView != null) {
            smThreeVideoPlayView.seekTo((int) (time * 1000));
        }
    }


    /**
     * callbcak
     */

    @Override
    public void onController(int type, Bundle bundle) {
        // Dispatches by the numeric type alone and ignores the bundle; codes that match no branch
        // do nothing.
        if (type == 30001) {//关闭小窗口
            removeThreeVideoView_smll();
        } else if (type == 30000) {//关闭小窗口
            removeAliThreeVideoView_smll();
        } else if (type == 30002) {//关闭大窗口
            removeThreeVideoView_big();
        } else if (type == 30033) {//全屏点击
            // The three click codes share one rule: if closeEventListener stored a context, the id
            // of the matching view (or "" when that view is null) is sent to it; otherwise the top
            // screen is popped through ScreenManager.
            if (VideoConfig.moduleContext != null) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("id", smThreeVideoPlayView == null ? "" : smThreeVideoPlayView.getItemID());
                    VideoConfig.moduleContext.success(data, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ScreenManager.pullScreen();
            }

        } else if (type == 30069) {//全屏点击
            if (VideoConfig.moduleContext != null) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("id", smThreeImagePlayerView == null ? "" : smThreeImagePlayerView.getItemID());
                    VideoConfig.moduleContext.success(data, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ScreenManager.pullScreen();
            }

        } else if (type == 30035) {//全屏点击
            if (VideoConfig.moduleContext != null) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("id", smThreeVideoAliPlayView == null ? "" : smThreeVideoAliPlayView.getItemID());
                    VideoConfig.moduleContext.success(data, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ScreenManager.pullScreen();
            }

        } else if (type == 30034) {//视频显示在最上一层
            // Raises each existing small view above its sibling views in the window's view
            // hierarchy.
            if (smThreeVideoPlayView != null) {
                smThreeVideoPlayView.bringToFront();
            }
            if (smThreeImagePlayerView != null) {
                smThreeImagePlayerView.bringToFront();
            }
        } else if (type == 30036) {//视频显示在最上一层
            if (smThreeVideoAliPlayView != null) {
                smThreeVideoAliPlayView.bringToFront();
            }
        }
    }

    @Override
    public void onKeyback() {

    }

    /**
     * servers 参数是 JSON 数组, 转成播放器要的 String[]
     */
    private static String[] toStringArray(Object servers) {
        // Worked case: a JSONArray ["a", 1] becomes {"a", "1"}, an empty array gives a zero-length
        // array, and null or any other type gives null.
        if (servers instanceof String[]) {
            return (String[]) servers;
        }
        if (!(servers instanceof JSONArray)) {
            return null;
        }
        JSONArray array = (JSONArray) servers;
        String[] result = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = array.optString(i);
        }
        return result;
    }

    @Override
    protected void onClean() {
        super.onClean();
        // Restores portrait on the shared main activity first, so a page closed while in landscape
        // does not leave the app rotated.
        if (BaseConstants.mainActivity != null && BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            BaseConstants.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Unregistering and clearing the field lets a later open register a fresh receiver on this
        // instance.
        if (infoReceiver != null) {
            mContext.unregisterReceiver(infoReceiver);
            infoReceiver = null;
        }
        // Every view kind is detached and the shared callback context is dropped, so onController
        // no longer reports to a page that is gone.
        removeThreeVideoView_smll();
        removeAliThreeVideoView_smll();
        removeThreeVideoView_big();
        VideoConfig.moduleContext = null;
        // The next page's module becomes the controller listener.
        if (Tools.getInstance().listener == this) {
            Tools.getInstance().listener = null;
        }
    }


    /**
     * 插入view
     *
     * @param sfpModel
     */
    private void insertThreeVideoView_small(SFPItemModel sfpModel) {
        int h = 210;
        int y = 0;
        int x = 0;
        int w = MATCH_PARENT;
        // Defaults are 210 px high, full width, at the window's top-left; the rect supplies height
        // only when it is above zero after truncation, plus x and y, while the rect width is not
        // used, for example a rect with x 0, y 64, h 0 gives a 210 px strip 64 px from the top.
        if (sfpModel.getRect() != null && (int) sfpModel.getRect().getH() > 0) {
            h = (int) sfpModel.getRect().getH();
        }
        if (sfpModel.getRect() != null) {
            y = sfpModel.getRect().getY();
        }
        if (sfpModel.getRect() != null) {
            x = sfpModel.getRect().getX();
        }
        // An existing view only receives the new model, so its position and size stay as first
        // inserted even when a new rect is passed.
        if (smThreeVideoPlayView == null) {
            smThreeVideoPlayView = new SmThreeVideoPlayView(mContext);
            smThreeVideoPlayView.setData(sfpModel);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
            ViewGroup.MarginLayoutParams margin = layoutParams;
            margin.setMargins(x, y, 0, 0);
            insertViewToCurWindow(smThreeVideoPlayView, layoutParams);
        } else {
            smThreeVideoPlayView.setData(sfpModel);
        }
        ThreeVideoIsShow = true;
        // Resets the shared ThreeVideo_UpFragment_Number counter to 0 every time a small view is
        // inserted or updated.
        ThreeVideo_UpFragment_Number = 0;
    }

    private void insertThreeImageView_small(SFPItemModel sfpModel) {
        int h = 210;
        int y = 0;
        int x = 0;
        int w = MATCH_PARENT;
        // Same sizing rules as insertThreeVideoView_small (210 px default height, full width, x
        // and y margins), applied to the image player view.
        if (sfpModel.getRect() != null && (int) sfpModel.getRect().getH() > 0) {
            h = (int) sfpModel.getRect().getH();
        }
        if (sfpModel.getRect() != null) {
            y = sfpModel.getRect().getY();
        }
        if (sfpModel.getRect() != null) {
            x = sfpModel.getRect().getX();
        }
        // As with the video view, a second call only swaps the model and keeps the original
        // layout.
        if (smThreeImagePlayerView == null) {
            smThreeImagePlayerView = new SmThreeImagePlayerView(mContext);
            smThreeImagePlayerView.setData(sfpModel);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
            ViewGroup.MarginLayoutParams margin = layoutParams;
            margin.setMargins(x, y, 0, 0);
            insertViewToCurWindow(smThreeImagePlayerView, layoutParams);
        } else {
            smThreeImagePlayerView.setData(sfpModel);
        }
        ThreeVideoIsShow = true;
        ThreeVideo_UpFragment_Number = 0;
    }

    private void insertAliThreeVideoView_small(SFPItemModel sfpModel) {
        int h = 210;
        int y = 0;
        int x = 0;
        int w = MATCH_PARENT;
        if (sfpModel.getRect() != null && (int) sfpModel.getRect().getH() > 0) {
            h = (int) sfpModel.getRect().getH();
        }
        if (sfpModel.getRect() != null) {
            y = sfpModel.getRect().getY();
        }
        if (sfpModel.getRect() != null) {
            x = sfpModel.getRect().getX();
        }
        if (smThreeVideoAliPlayView == null) {
            smThreeVideoAliPlayView = new SmThreeVideoAliPlayView(mContext);
            smThreeVideoAliPlayView.setData(sfpModel);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
            ViewGroup.MarginLayoutParams margin = layoutParams;
            margin.setMargins(x, y, 0, 0);
            insertViewToCurWindow(smThreeVideoAliPlayView, layoutParams);
        } else {
            smThreeVideoAliPlayView.setData(sfpModel);
        }
        ThreeVideoIsShow = true;
        ThreeVideo_UpFragment_Number = 0;
    }

    private void insertThreeVideoView_big(SFPItemModel sfpModel) {
        int h = MATCH_PARENT;
        int w = MATCH_PARENT;
        if (threeVideoPlayView == null) {
            threeVideoPlayView = new ThreeVideoPlayView(mContext);
            threeVideoPlayView.setData(sfpModel);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
            insertViewToCurWindow(threeVideoPlayView, layoutParams);
        } else {
            threeVideoPlayView.setData(sfpModel);
        }
    }

    /**
     * 删除view
     */
    public void removeThreeVideoView_smll() {
        is = false;
        // Together with is above, isUserClick is cleared on every call, even when no small view is
        // attached.
        isUserClick = false;
        // Each view is removed from the window before onDestroy, and its field is nulled so later
        // fan-out methods skip it and repeated calls do nothing.
        if (smThreeVideoPlayView != null) {
            removeViewFromCurWindow(smThreeVideoPlayView);
            smThreeVideoPlayView.onDestroy();
            smThreeVideoPlayView = null;
            ThreeVideoIsShow = false;
        }
        if (smThreeImagePlayerView != null) {
            removeViewFromCurWindow(smThreeImagePlayerView);
            smThreeImagePlayerView.onDestroy();
            smThreeImagePlayerView = null;
            ThreeVideoIsShow = false;
        }
    }

    public void removeAliThreeVideoView_smll() {
        // Same detach, destroy and null sequence as the other small views, and ThreeVideoIsShow is
        // cleared only when a view was actually removed.
        if (smThreeVideoAliPlayView != null) {
            removeViewFromCurWindow(smThreeVideoAliPlayView);
            smThreeVideoAliPlayView.onDestroy();
            smThreeVideoAliPlayView = null;
            ThreeVideoIsShow = false;
        }
    }

    public void removeThreeVideoView_big() {
        // The full-size view is detached and dropped without an onDestroy call, and
        // ThreeVideoIsShow is left unchanged.
        if (threeVideoPlayView != null) {
            removeViewFromCurWindow(threeVideoPlayView);
            threeVideoPlayView = null;
        }
    }


    /**
     * Handles "module_method_broadcast" intents whose MODULE_METHOD extra names a command;
     * registered by the open methods and unregistered in onClean.
     */
    class InfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("module_method_broadcast")) {
                // All commands are ignored while the shared ThreeVideoIsShow flag is false, for
                // example after the last small view was removed or the full-size view was updated.
                if (ThreeVideoIsShow) {
                    String module_method = intent.getStringExtra("MODULE_METHOD");
                    // Closing removes every view kind, unlike jsmethod_close, which leaves the Ali
                    // view in place.
                    if (TextUtils.equals("closePlayerKit", module_method)) {
                        removeThreeVideoView_smll();
                        removeThreeVideoView_big();
                        removeAliThreeVideoView_smll();
                    } else if (TextUtils.equals("showPlayerKit", module_method)) {
                        // show, hide, pause and start act on the plain-video and Ali views only;
                        // the image view is not affected by broadcasts.
                        if (smThreeVideoPlayView != null) {
                            smThreeVideoPlayView.setVisibility(View.VISIBLE);
                        }
                        if (smThreeVideoAliPlayView != null) {
                            smThreeVideoAliPlayView.setVisibility(View.VISIBLE);
                        }
                    } else if (TextUtils.equals("hidePlayerKit", module_method)) {
                        // Broadcast hide uses INVISIBLE, which keeps the view's layout space, and
                        // pauses playback, whereas jsmethod_hidePlayerKit uses GONE and commits
                        // learn records.
                        if (smThreeVideoPlayView != null) {
                            smThreeVideoPlayView.setVisibility(View.INVISIBLE);
                            smThreeVideoPlayView.pause();
                        }
                        if (smThreeVideoAliPlayView != null) {
                            smThreeVideoAliPlayView.setVisibility(View.INVISIBLE);
                            smThreeVideoAliPlayView.pause();
                        }
                    } else if (TextUtils.equals("pause", module_method)) {
                        if (smThreeVideoPlayView != null) {
                            smThreeVideoPlayView.pause();
                        }
                        if (smThreeVideoAliPlayView != null) {
                            smThreeVideoAliPlayView.pause();
                        }
                    } else if (TextUtils.equals("start", module_method)) {
                        if (smThreeVideoPlayView != null) {
                            smThreeVideoPlayView.start();
                        }
                        if (smThreeVideoAliPlayView != null) {
                            smThreeVideoAliPlayView.start();
                        }
                    }
                }

            }

        }
    }


}
