/*
 * Connects the app's web pages to native screens and services. Each jsmethod_ entry reads its
 * arguments from a UZModuleContext, writes shared settings into ConstantConfig, BaseConstants and
 * shared preferences, and may push a native screen. Short calls answer on the context they are
 * given. The scan, recording, fingerprint and tab-selection flows keep their context in
 * moduleContext and answer later from onActivityResult or the finger callbacks. Native code
 * reaches the page through onController once this module is the Tools listener. initReplace puts
 * the cover view in the window before screens are pushed, and onClean removes it.
 */
package com.jalnorio.webkit.wtymainframekit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.jalnorio.JalnorioIsHeader;
import com.jalnorio.download.DownloadTask;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.manager.ScreenManager;
import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.jalnorio.webkit.baselib.utils.BarUtils;
import com.jalnorio.webkit.baselib.widget.CommonBaseDialog;
import com.jalnorio.webkit.wtymainframekit.activity.SettingActivity;
import com.jalnorio.webkit.wtymainframekit.bean.BasicConfigBean;
import com.jalnorio.webkit.wtymainframekit.bean.LoginInfoMainodel;
import com.jalnorio.webkit.wtymainframekit.bean.NativeWebPageBean;
import com.jalnorio.webkit.wtymainframekit.boxDialog.bean.CustomDialogBean;
import com.jalnorio.webkit.wtymainframekit.boxDialog.manager.DialogManager;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.controller.ActivityCollector;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.DownLoadCenterActivity;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.activity.DownloadDetailActivity;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadVideoNode;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBCommon;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.model.ResDownloadBean;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_.ResDownloadManager;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil;
import com.jalnorio.webkit.wtymainframekit.finger.FingerListener;
import com.jalnorio.webkit.wtymainframekit.finger.JsFingerUtils;
import com.jalnorio.webkit.wtymainframekit.fragment.SecondBrowserFragment;
import com.jalnorio.webkit.wtymainframekit.fragment.TabBar;
import com.jalnorio.webkit.wtymainframekit.fragment.TabMain;
import com.jalnorio.webkit.wtymainframekit.i.UZModuleListener;
import com.jalnorio.webkit.wtymainframekit.record.ui.AudioRecordActivity;
import com.jalnorio.webkit.wtymainframekit.record.util.StringUtil;
import com.jalnorio.webkit.wtymainframekit.sdk.sonic.SonicEngine;
import com.jalnorio.webkit.wtymainframekit.utils.CheckedUpgrade;
import com.jalnorio.wtyvideoplayerkit.utils.CookieUtil;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtymainframekit.utils.Tools;
import com.jalnorio.webkit.wtymainframekit.view.JalnorioFormView;
import com.jalnorio.webkit.wtymainframekit.view.JalnorioTabBarView;
import com.jalnorio.webkit.wtymainframekit.widget.zxinglibrary.android.CaptureActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiMainModule extends UZModule implements UZModuleListener, FingerListener {
    /**
     * Tabs built by openTabbar from its "data" array and handed to TabBar inside a bundle. The
     * list is cleared on each call, so it only ever holds the tabs of the latest call.
     */
    private ArrayList<BasicConfigBean> baseConfigBeans = new ArrayList<>();
    /**
     * Tab configuration parsed from the "data" string of initializeConfiguration. In this class it
     * only feeds allowHosts, which takes the host of each tab URL into the whitelist.
     */
    private ArrayList<BasicConfigBean> basicConfigBeans;
    private TabMain fragment;
    /**
     * Static, so hide, show, select and close act on the tab bar from any instance of this module.
     * After pushScreen it points to BaseConstants.currentScreen rather than to the instance built
     * from the bundle.
     */
    private static TabBar tabBar;
    /**
     * The fingerprint dialog built by verifyTouchID. onStartListening, onSuccess and onFail write
     * into it without a null check, so they rely on verifyTouchID having built it first.
     */
    private AlertDialog dialog;
    /**
     * Built by isSupportTouchID, or lazily by verifyTouchID when isSupportTouchID has not run in
     * this instance.
     */
    private JsFingerUtils jsFingerUtils;
    /**
     * The latest page context that still expects an answer. Each method that stores a context
     * replaces the previous one, so a pending scan, recording or fingerprint result is sent to
     * whichever context was stored last.
     */
    private UZModuleContext moduleContext;
    /**
     * Set by setWinResultData and sent by closeWin. It is never reset, so a later closeWin sends
     * the same value again unless the page sets a new one.
     */
    private String winResultData;
    /**
     * Only one form exists at a time: openForm builds a new view only while this is null, and
     * closeForm sets it back to null.
     */
    private JalnorioFormView jalnorioFormView;
    /**
     * Handled next to tabBar by hide, show, select, close and onClean. Each of those checks for
     * null before using it.
     */
    private JalnorioTabBarView jalnorioTabBarView;
    private static UZWebView wwebView;
    /**
     * Request code that onActivityResult matches for the recorder. It has to differ from
     * REQUEST_CODE_SCAN (111) so that the two results are told apart.
     */
    private int AUDIO_RECORD = 222;
    private String start_id;
    private String end_id;
    /**
     * startTimer and endTimer share a single slot. A second startTimer overwrites the first start
     * time, whatever its id.
     */
    private long sys_startTime;
    private long sys_endTime;

    /**
     * Registers this instance as the Tools listener only when no listener is set yet, so the first
     * module built receives onController calls. initializeConfiguration and openTabbar later take
     * the listener over unconditionally.
     */
    public ApiMainModule(UZWebView webView) {
        super(webView);
        if (Tools.getInstance().listener == null) {
            Tools.getInstance().setUZModuleListener(this);
        }
        wwebView = webView;
    }

    /**
     * Prepares the shared state the native screens read: it marks the first boot, caches the main
     * activity's fragment manager and inflater, restores the login id and the theme colour, and
     * returns the page's raw "value" argument. It reads BaseConstants.mainActivity directly, so
     * that must be set before openTabbar or openMainFrameKit reach this method.
     */
    public String initParams(UZModuleContext moduleContext) {
        this.moduleContext = moduleContext;
        if (Tools.getInstance().listener == null) {
            Tools.getInstance().setUZModuleListener(this);
        }
        // The same values go into both ConstantConfig and BaseConstants, so code that reads either
        // holder sees them.
        ConstantConfig.isFirstBoot = true;
        ConstantConfig.fragmentManager = BaseConstants.mainActivity.getFragmentManager();
        ConstantConfig.INFLATER = BaseConstants.mainActivity.getLayoutInflater();
        BaseConstants.isFirstBoot = true;
        BaseConstants.fragmentManager = BaseConstants.mainActivity.getFragmentManager();
        BaseConstants.INFLATER = BaseConstants.mainActivity.getLayoutInflater();
        // The package name is filled in only while it is empty, so the first value found stays for
        // the rest of the process.
        if (TextUtils.isEmpty(ConstantConfig.packageName)) {
            ConstantConfig.packageName = moduleContext.getContext().getApplicationContext().getPackageName();
            LogUtil.i("========appId====2===", moduleContext.getContext().getApplicationContext().getPackageName());
        }
        // ----------------------- 获取loginId -----------------------
        Class<LoginInfoMainodel> loginInfoClass = LoginInfoMainodel.class;
        String stringData = SharedPreferencesUtil.getStringData(mContext, "login_id", "");
        // The "login_id" preference holds JSON for the login model or the plain id that
        // loginSuccessfulKit saves.
        LoginInfoMainodel loginInfo = (LoginInfoMainodel) DataFactory.getInstanceByJson(loginInfoClass, stringData);
        // When the preference is empty, neither branch runs and LoginId keeps whatever value it
        // already held.
        if (loginInfo != null) {
            ConstantConfig.LoginId = loginInfo.getLoginID();
            BaseConstants.LoginId = ConstantConfig.LoginId;
        } else if (!TextUtils.isEmpty(stringData)) {
            // loginSuccessfulKit stores the login id as given, not as JSON.
            ConstantConfig.LoginId = stringData;
            BaseConstants.LoginId = stringData;
        }
        // Falls back to the base library's default colour when no theme colour has been saved yet.
        ConstantConfig.THEMECOLOR_STRING = SharedPreferencesUtil.getStringData(mContext, "THEMECOLOR", BaseConstants.THEMECOLOR_STRING_Default);
        String videoParam = moduleContext.optString("value");
        return videoParam;
    }

    /**
     * Stores the page's configuration in the holders and in preferences, widens the host
     * whitelist, applies the window setup, and then starts the upgrade check once. If anything in
     * the try block throws, the fields after that point stay unchanged, but initReplace still
     * runs. appCode stays "" if the exception comes before it is read, and in that case the
     * upgrade check is skipped.
     */
    public void jsmethod_initializeConfiguration(final UZModuleContext moduleContext) {
        Tools.getInstance().setUZModuleListener(this);
        String appCode = "";
        try {
            String themeColor = moduleContext.optString("themeColor");
            String dataArray = moduleContext.optString("data");
            appCode = moduleContext.optString("appCode");
            BaseConstants.STATUSBAR_STYLE_STRING = moduleContext.optString("statusBarStyle");
            BaseConstants.NAVBARTINTCOLOR_STRING = moduleContext.optString("navBarTintColor");
            BaseConstants.NAVATTRIBUTE_COLOR_STRING = moduleContext.optString("navAttributeClolor");
            ConstantConfig.THEMECOLOR_STRING = themeColor;
            // The tab bar tints with the base library's theme colour.
            BaseConstants.THEMECOLOR_STRING = themeColor;
            ConstantConfig.PROJECT_NAME = appCode;
            // The download address is downloadUrl formatted with the app code as its only
            // argument.
            ConstantConfig.DOWNURL = String.format(ConstantConfig.downloadUrl, appCode);
            // ========= loginId ===========
            BaseConstants.LoginId = moduleContext.optString("loginId");
            // ========= 其他 ===========
            BaseConstants.learnspaceAddress = moduleContext.optString("learnspaceAddress");
            // "CONFIG" keeps the raw data string exactly as the page sent it, not the parsed list.
            SharedPreferencesUtil.saveStringData(mContext, "CONFIG", dataArray);
            SharedPreferencesUtil.saveStringData(mContext, "THEMECOLOR", themeColor);
            // The "cookie" preference is overwritten on every call with the argument under this
            // key.
            SharedPreferencesUtil.saveStringData(mContext, "cookie", moduleContext.optString("UC00OOIIll11"));
            // The result may be null; allowHosts skips the tab loop when the list is null.
            basicConfigBeans = DataFactory.jsonToArrayList(dataArray, BasicConfigBean.class);
            allowHosts(basicConfigBeans, BaseConstants.learnspaceAddress);
            ConstantConfig.isSystemNavBar = moduleContext.optString("isSystemNavBar");
            ConstantConfig.isSystemRefresh = moduleContext.optString("isSystemRefresh");
            ConstantConfig.isWebElasticity = moduleContext.optString("isWebElasticity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        initReplace();
        // The upgrade check runs at most once per process, because UPDATA_V is set after it
        // starts. An empty app code leaves the flag false, so a later call that does carry a code
        // can still start the check. openDetectingVersionUpdatesKit and setAppAttr use the same
        // flag.
        if (!ConstantConfig.UPDATA_V && !TextUtils.isEmpty(appCode)) { //------------自动更新-----------------
            CheckedUpgrade.getInstance(mContext);
            ConstantConfig.UPDATA_V = true;
        }
    }

    /**
     * The web pages' request whitelist (DomainUtil) also takes the hosts of the configured tab
     * pages and of the learning space, the sites the app's pages come from.
     */
    private static void allowHosts(ArrayList<BasicConfigBean> tabs, String learnspaceAddress) {
        // The new list starts from the current whitelist, so its existing entries keep their order
        // and new hosts are added at the end.
        ArrayList<String> hosts = new ArrayList<>(java.util.Arrays.asList(com.jalnorio.webkit.baselib.utils.DomainUtil.domainString));
        ArrayList<String> urls = new ArrayList<>();
        urls.add(learnspaceAddress);
        if (tabs != null) {
            for (BasicConfigBean tab : tabs) {
                urls.add(tab.getTabURL());
            }
        }
        for (String url : urls) {
            String host = TextUtils.isEmpty(url) ? null : android.net.Uri.parse(url).getHost();
            if (!TextUtils.isEmpty(host) && !hosts.contains(host)) {
                hosts.add(host);
            }
        }
        // The static array is replaced as a whole rather than edited in place.
        com.jalnorio.webkit.baselib.utils.DomainUtil.domainString = hosts.toArray(new String[0]);
    }

    /**
     * Starts the upgrade check unless it has already started. Unlike initializeConfiguration, it
     * does not skip an empty app code.
     */
    public void jsmethod_openDetectingVersionUpdatesKit(UZModuleContext moduleContext) {
        if (!ConstantConfig.UPDATA_V) {
            String appCode = moduleContext.optString("appCode");
            ConstantConfig.PROJECT_NAME = appCode;
            ConstantConfig.DOWNURL = String.format(ConstantConfig.downloadUrl, appCode);
            CheckedUpgrade.getInstance(mContext);
            ConstantConfig.UPDATA_V = true;
        }
    }

    public void jsmethod_keyBack(UZModuleContext moduleContext) {
    }

    /**
     * Answers at once on the given context. status is false only when isFinger's text contains
     * "没有"; a null text counts as supported. A supported device saves "openFinger" as true, which
     * verifyTouchID needs. Nothing in this class sets that flag back to false.
     */
    public void jsmethod_isSupportTouchID(UZModuleContext moduleContext) {
        jsFingerUtils = new JsFingerUtils(mContext);
        String info = jsFingerUtils.isFinger();
        JSONObject object = new JSONObject();
        try {
            boolean status = true;
            if (null != info && info.contains("没有")) {
                status = false;
            } else {
                status = true;
                SharedPreferencesUtil.saveBooleanData(mContext, "openFinger", true);
            }
            object.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(object, false);
    }

    /**
     * Does nothing unless isSupportTouchID has saved "openFinger" on some earlier run. Each
     * verification allows three failures.
     */
    public void jsmethod_verifyTouchID(final UZModuleContext moduleContext) {
        this.moduleContext = moduleContext;
        if (jsFingerUtils == null) {
            jsFingerUtils = new JsFingerUtils(mContext);
        }
        // The failure count starts again at zero for each verification, so each one gets the full
        // set of tries that onFail counts.
        error_num = 0;
        if (SharedPreferencesUtil.getBooleanData(mContext, "openFinger", false)) {
            // The dialog cannot be cancelled, so only its button, onSuccess or the third normal
            // failure in onFail closes it.
            dialog = new AlertDialog.Builder(mContext)
                    .setTitle("指纹识别")
                    .setMessage("\n   开始识别指纹")
                    .setIcon(R.mipmap.finger_blue)
                    .setCancelable(false)
                    .setPositiveButton("暂不识别", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            JSONObject object = new JSONObject();
                            try {
                                object.put("status", false);
                                object.put("code", 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The button answers status false with code 1. onSuccess also uses
                            // code 1, but with status true, so the page has to read status to tell
                            // the two apart.
                            moduleContext.success(object, false);
                        }
                    }).create();
            dialog.show();
            // Listening starts after show(), because onStartListening sets the message of the
            // dialog that is already showing.
            jsFingerUtils.startListening(ApiMainModule.this);
        }
    }

    /**
     * Stops listening and closes the dialog without sending any result to the page.
     */
    public void jsmethod_cancelTouchID(UZModuleContext moduleContext) {
        if (jsFingerUtils != null) {
            jsFingerUtils.cancelListening();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The recorder's result comes back in onActivityResult under AUDIO_RECORD and is answered on
     * the context stored here. maxRecordTime is passed on as a string.
     */
    public void jsmethod_showRecordView(UZModuleContext context) {
        moduleContext = context;
        String maxRecordTime = moduleContext.optString("maxRecordTime");
        Intent intent = new Intent(mContext, AudioRecordActivity.class);
        intent.putExtra("maxRecordTime", maxRecordTime);
        startActivityForResult(intent, AUDIO_RECORD);
    }

    /**
     * Answers right away with the defaultSelect index, as if that tab had been chosen, then builds
     * the tabs, runs initParams and pushes the tab bar. Later tab changes are answered on the same
     * context, because success is called with false each time.
     */
    public void jsmethod_openTabbar(UZModuleContext context) {
        initReplace();
        Tools.getInstance().setUZModuleListener(this);
        moduleContext = context;
        String defaultSelect = context.optString("defaultSelect");
        JSONObject object_ = new JSONObject();
        try {
            // defaultSelect must be an integer string. parseInt throws NumberFormatException,
            // which the JSONException catch does not take, so the call stops before the tab bar
            // opens.
            object_.put("index", Integer.parseInt(defaultSelect));
            object_.put("name", "group1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(object_, false);
        // The call needs a "data" array: without one, array.length() below throws.
        JSONArray array = context.optJSONArray("data");
        // A reopened tab bar shows only the tabs of this call.
        baseConfigBeans.clear();
        for (int i = 0; i < array.length(); ++i) {
            try {
                BasicConfigBean basicConfigBean = new BasicConfigBean();
                JSONObject object1 = array.getJSONObject(i);
                basicConfigBean.setTabName(object1.optString("tabName"));
                basicConfigBean.setTabIcon(object1.optString("tabIcon"));
                basicConfigBean.setSelectIcon(object1.optString("tabSelectIcon"));
                basicConfigBean.setImageUrl(makeRealPath("widget://image/" + object1.optString("tabIcon")) + ".png");
                basicConfigBean.setSelectIamgeUrl(makeRealPath("widget://image/" + object1.optString("tabSelectIcon")) + ".png");
                baseConfigBeans.add(basicConfigBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // initParams runs after the tabs are read and before the tab bar is pushed, so the
        // fragment manager and inflater are cached when TabBar starts.
        initParams(moduleContext);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("info", baseConfigBeans);
        tabBar = TabBar.getInstance(bundle);
        tabBar.setDefaultSelect(defaultSelect);
        tabBar.setSelectInterface(new TabBar.SelectInterFace() {
            @Override
            public void select(int lastIndex, int index) {
                // Reports only a real change of tab. Tapping the tab that is already selected
                // (lastIndex 2, index 2) sends nothing.
                JSONObject object = new JSONObject();
                try {
                    object.put("index", index);
                    object.put("name", "group1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (lastIndex != index) {
                    moduleContext.success(object, false);
                }
            }
        });
        ScreenManager.pushScreen(tabBar.getClass(), bundle);
        // The screen manager pushes a new instance: hide, show and close work on the one shown.
        tabBar = (TabBar) BaseConstants.currentScreen;
    }

    /**
     * 隐藏tabbar
     */
    public void jsmethod_hideTabbar(UZModuleContext context) {
        // Both the older tab bar view and the pushed TabBar are hidden, whichever of them exists.
        if (jalnorioTabBarView != null) {
            jalnorioTabBarView.setVisibility(View.GONE);
        }
        /* 兼容新版tabbar显示方法 */
        if (tabBar != null && tabBar.getView() != null) {
            tabBar.getView().setVisibility(View.GONE);
        }
    }

    /**
     * 显示tabbar
     */
    public void jsmethod_showTabbar(UZModuleContext context) {
        if (jalnorioTabBarView != null) {
            jalnorioTabBarView.setVisibility(View.VISIBLE);
        }
        /* 兼容新版tabbar显示方法 */
        if (tabBar != null && tabBar.getView() != null) {
            tabBar.getView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * The index goes as a string to both tab bar forms. The two use different setters:
     * setDefaultSelect on the view and setDefaultSelect_ on TabBar.
     */
    public void jsmethod_selectTabbarMenu(UZModuleContext context) {
        moduleContext = context;
        String index = context.optString("index");
        if (jalnorioTabBarView != null) {
            jalnorioTabBarView.setDefaultSelect(index);
        }
        if (tabBar != null) {
            tabBar.setDefaultSelect_(index);
        }
    }

    /**
     * Removes the older view's children and drops it. For TabBar, it pops the last screen only
     * while TabBar has a view; the static reference itself is kept, so later calls still check
     * getView().
     */
    public void jsmethod_closeTabbar(UZModuleContext context) {
        if (jalnorioTabBarView != null) {
            jalnorioTabBarView.removeAllViews();
            jalnorioTabBarView = null;
        }
        if (tabBar != null && tabBar.getView() != null) {
            ScreenManager.pullScreenLast();
        }
    }

    /**
     * The "rect" JSON is parsed into the dialog's size and position, and webURL is shown inside
     * the dialog. closeWin hides it again.
     */
    public void jsmethod_openWin(UZModuleContext moduleContext) {
        CustomDialogBean dialogBean = new CustomDialogBean();
        CustomDialogBean.RectBean rect = (CustomDialogBean.RectBean) DataFactory.getInstanceByJson(CustomDialogBean.RectBean.class, moduleContext.optString("rect"));
        dialogBean.setRectBean(rect);
        dialogBean.setWebURL(moduleContext.optString("webURL"));
        DialogManager.getInstance(mContext).showCustomDialog(dialogBean);
    }

    public void jsmethod_setWinResultData(UZModuleContext moduleContext) {
        winResultData = moduleContext.optString("info");
    }

    /**
     * Fires addEventCloseWin with status true and the last saved result. If setWinResultData was
     * never called, winResultData is null and put leaves "info" out of the event.
     */
    public void jsmethod_closeWin(UZModuleContext moduleContext) {
        JSONObject object_ = new JSONObject();
        try {
            object_.put("status", true);
            object_.put("info", winResultData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventToHtml5("addEventCloseWin", object_);
        DialogManager.getInstance(mContext).hideCustomDialog();
    }

    /**
     * Headers go into static lists that the download code reads. For example,
     * {"Authorization":"x"} gives keys ["Authorization"] and values ["x"]. An empty argument sets
     * both lists to null. Invalid JSON leaves them empty, or holding only the pairs read before
     * the error.
     */
    public void jsmethod_downloadFile(UZModuleContext moduleContext) {
        JalnorioIsHeader.header_key_list = new ArrayList<>();
        JalnorioIsHeader.header_value_list = new ArrayList<>();
        String header = moduleContext.optString("headers");
        if (!TextUtils.isEmpty(header)) {
            try {
                JSONObject jsonObject = new JSONObject(header);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JalnorioIsHeader.header_key_list.add(key);
                    JalnorioIsHeader.header_value_list.add(jsonObject.optString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JalnorioIsHeader.header_key_list = null;
            JalnorioIsHeader.header_value_list = null;
        }
        ResDownloadBean downloadBean = new ResDownloadBean();
        downloadBean.setTitle(moduleContext.optString("title"));
        downloadBean.setType(moduleContext.optString("type"));
        downloadBean.setImageURL("");
        // Only URLs starting with exactly this prefix are changed to https; the rest of the URL
        // stays the same.
        if (moduleContext.optString("resourceURL").startsWith("http://yunpan")){
            String url=moduleContext.optString("resourceURL").replace("http://","https://");
            downloadBean.setResourceURL(url);
        }else{
            downloadBean.setResourceURL(moduleContext.optString("resourceURL"));
        }
        downloadBean.setId(moduleContext.optString("id"));
        downloadBean.setCourseID(moduleContext.optString("courseID"));
        try {
            // The serialized bean is both the key for the downloaded check and the payload for the
            // detail screen.
            String value = com.jalnorio.wtyvideoplayerkit.utils.DataFactory.objToJson(downloadBean);
            if (ResDownloadManager.getInstanceManager(mContext).isDownloaded(value, downloadBean.getId())) {
                offlineOfCheck(value, downloadBean.getId());
            } else {
                actionStatus(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the download table by the exact decoded URL. When several rows match, the last row
     * read wins. When nothing matches, or the query throws (a null cursor does too), the answer is
     * status 0 with empty strings.
     */
    public void jsmethod_getLocalFileInfo(UZModuleContext context) {
        moduleContext = context;
        String downloadPath = DataFactory.toURLDecoded(moduleContext.optString("downloadPath"));
        ResDownloadBean downloadBean = new ResDownloadBean();
        downloadBean.setResourceURL(downloadPath);
        Cursor cursor = null;
        int download_status = 0;
        String fileSize = "";
        String fileName = "";
        String filePath = "";
        try {
            cursor = mContext.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                    DBCommon.DownloadColumns.projects,
                    "downloadUrl=?", new String[]{downloadPath}, null);
            while (cursor.moveToNext()) {
                download_status = cursor.getInt(cursor.getColumnIndex("download_status"));//下载状态
                fileSize = cursor.getString(cursor.getColumnIndex("fileSize"));// 文件大小
                fileName = cursor.getString(cursor.getColumnIndex("filename"));// 文件名称
                filePath = cursor.getString(cursor.getColumnIndex("localPath"));// 文件路径
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        JSONObject object = new JSONObject();
        try {
            object.put("downloadStatus", download_status);
            object.put("fileSize", fileSize);
            object.put("fileName", fileName);
            object.put("filePath", filePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(object, false);
    }

    public void jsmethod_openLocalFileLib(UZModuleContext moduleContext) {
        context().startActivity(new Intent(context(), DownLoadCenterActivity.class));
    }

    /**
     * Opens the settings screen, passing the page's rows along when there are any.
     */
    public void jsmethod_openSetting(UZModuleContext moduleContext) {
        Intent intent = new Intent(context(), SettingActivity.class);
        // The rows of the screen are the page's settings data, {data:[{title, linkURL}]}.
        JSONArray data = moduleContext.optJSONArray("data");
        if (data != null) {
            // Wraps the array in an object, for example [{"title":"A","linkURL":"u"}] becomes
            // {"data":[{"title":"A","linkURL":"u"}]}. Without "data", no extra is sent.
            intent.putExtra("SETTING", "{\"data\":" + data + "}");
        }
        context().startActivity(intent);
    }

    /**
     * Copies the colours into the main-frame, base-library and video-player holders, then starts
     * the upgrade check once, like initializeConfiguration. Unlike that method, it builds DOWNURL
     * from APPCODE_STRING and leaves PROJECT_NAME unchanged.
     */
    public void jsmethod_setAppAttr(UZModuleContext context) {
        ConstantConfig.Setting_color = context.optString("settingColor");
        ConstantConfig.THEMECOLOR_STRING = context.optString("themeColor");
        ConstantConfig.NAVATTRIBUTE_COLOR_STRING = context.optString("textColor");
        ConstantConfig.APPCODE_STRING = context.optString("appCode");
        BaseConstants.THEMECOLOR_STRING = context.optString("themeColor");
        BaseConstants.NAVATTRIBUTE_COLOR_STRING = context.optString("textColor");
        VideoConfig.THEMECOLOR_STRING = context.optString("themeColor");
        SharedPreferencesUtil.saveStringData(mContext, "THEMECOLOR", ConstantConfig.THEMECOLOR_STRING);
        if (!ConstantConfig.UPDATA_V && !TextUtils.isEmpty(ConstantConfig.APPCODE_STRING)) { //------------自动更新-----------------
            ConstantConfig.DOWNURL = String.format(ConstantConfig.downloadUrl, ConstantConfig.APPCODE_STRING);
            CheckedUpgrade.getInstance(mContext);
            ConstantConfig.UPDATA_V = true;
        }
    }

    /**
     * Writes the preferences before any broadcast goes out. Turning on sets the continue switch to
     * 2 and the wifi switch to true. Turning off sets the continue switch to 0 and the wifi switch
     * to false, and sends only the wifi broadcast.
     */
    public void jsmethod_changeWifiStatus(UZModuleContext context) {
        boolean status = context.optBoolean("status");
        if (status) {
            SharedPreferencesUtil.saveIntData(mContext, ConstantConfig.CONTINUE_SWITCH, 2);
            SharedPreferencesUtil.saveBooleanData(mContext, ConstantConfig.WIFISWITCH, true);
            Intent intent = new Intent("com.jalnorio.wtyvideoplayerkit.MY_BROADCAST");
            intent.putExtra("ACTION_STATUS", ConstantConfig.WIFISWITCH);
            // One broadcast per changed setting: the wifi switch, then the continue switch.
            context().sendBroadcast(intent);
            // A copy keeps the action of the intent already sent and only replaces ACTION_STATUS.
            intent = new Intent(intent);
            intent.putExtra("ACTION_STATUS", ConstantConfig.CONTINUE_SWITCH);
            context().sendBroadcast(intent);
        } else {
            SharedPreferencesUtil.saveIntData(mContext, ConstantConfig.CONTINUE_SWITCH, 0);
            SharedPreferencesUtil.saveBooleanData(mContext, ConstantConfig.WIFISWITCH, false);
            Intent intent = new Intent("com.jalnorio.wtyvideoplayerkit.MY_BROADCAST");
            intent.putExtra("ACTION_STATUS", ConstantConfig.WIFISWITCH);
            context().sendBroadcast(intent);
        }
    }

    /**
     * The view is built only on the first call: it shows webData when webURL is empty, and webURL
     * otherwise. Later calls reuse the existing form, ignore the new URL, data and rect, but still
     * insert it and pass the hide flag. The first call needs a parsable "rect", because its width
     * and height are read without a null check.
     */
    public void jsmethod_openForm(UZModuleContext context) {
        moduleContext = context;
        String webURL = context.optString("webURL");
        boolean isHide = context.optBoolean("hide");
        String webData = context.optString("data");
        CustomDialogBean.RectBean rect = (CustomDialogBean.RectBean) DataFactory.getInstanceByJson(CustomDialogBean.RectBean.class,
                context.optString("rect"));
        if (jalnorioFormView == null) {
            jalnorioFormView = new JalnorioFormView(mContext);
            if (TextUtils.isEmpty(webURL)) {
                jalnorioFormView.setDataAndShow(rect.getW(), rect.getH(), webData);
            } else {
                jalnorioFormView.setDataAndShow(rect.getW(), rect.getH(), webURL);
            }
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        insertViewToCurWindow(jalnorioFormView, layoutParams);
        jalnorioFormView.setGlobalLayoutListener(isHide);
    }

    /**
     * Removes the view from the window, then clears its children and the reference.
     */
    public void jsmethod_closeForm(UZModuleContext context) {
        // The view leaves the window before its children are removed.
        if (jalnorioFormView != null) {
            removeViewFromCurWindow(jalnorioFormView);
            jalnorioFormView.removeAllViews();
            jalnorioFormView = null;
        }
    }

    public void jsmethod_showForm(UZModuleContext context) {
        if (jalnorioFormView != null) {
            jalnorioFormView.setVisibility(View.VISIBLE);
        }
    }

    public void jsmethod_hideForm(UZModuleContext context) {
        if (jalnorioFormView != null) {
            jalnorioFormView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the exact string "dark" passes true. Anything else, including an empty style, passes
     * false. initReplace instead decides from whether STATUSBAR_STYLE_STRING equals "0".
     */
    public void jsmethod_setStatusBarStyle(UZModuleContext moduleContext) {
        if (TextUtils.equals(moduleContext.optString("style"), "dark")) {
            BarUtils.setStatusBarLightMode(BaseConstants.mainActivity, true);
        } else {
            BarUtils.setStatusBarLightMode(BaseConstants.mainActivity, false);
        }
    }

    /**
     * Request code for the scanner. It must stay different from AUDIO_RECORD (222).
     */
    private int REQUEST_CODE_SCAN = 111;

    /**
     * The scan result is answered from onActivityResult on the context stored here.
     */
    public void jsmethod_openQRCode(final UZModuleContext _moduleContext) {
        moduleContext = _moduleContext;
        Intent intent = new Intent(context(), CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    public void jsmethod_openMainFrameKit(UZModuleContext moduleContext) {
        // The screens are pushed into the cover's viewContainer, so the cover must be in the window.
        initReplace();
        initParams(moduleContext);
        ScreenManager.pushScreen(TabMain.class, new Bundle());
        // Below API 21, a blocking dialog appears after the main screen has been pushed. Its
        // cancel button is hidden and outside touches are ignored, so the only way out is submit,
        // which finishes the activity and exits the process.
        if (Build.VERSION.SDK_INT < 21) {
            final CommonBaseDialog commonBaseDialog = new CommonBaseDialog(mContext);
            commonBaseDialog.setViewLocation(Gravity.CENTER);
            View titleView = commonBaseDialog.addTitleView(R.layout.mo_wtybaselibkit_dialog_title);
            View footView = commonBaseDialog.addBottomView(R.layout.mo_wtybaselibkit_dialog_foot);
            TextView title = (TextView) titleView.findViewById(R.id.dialog_titile);
            TextView cancel = (TextView) footView.findViewById(R.id.cancel);
            TextView submit = (TextView) footView.findViewById(R.id.submit);
            commonBaseDialog.seteEcursion(0, 0);
            commonBaseDialog.setCanceledOnTouchOutside(false);
            commonBaseDialog.show();
            title.setText("当前系统版本过低，不支持运行该应用");
            cancel.setVisibility(View.GONE);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    commonBaseDialog.dismiss();
                    mContext.finish();
                    System.exit(0);
                }
            });
        }
    }

    /**
     * Accepts two forms. A "value" JSON whose "param" string is passed through unchanged as
     * WEB_INFO, or separate arguments that are serialized into a NativeWebPageBean. If "value" is
     * not JSON or lacks "param", the screen still opens, with a null WEB_INFO. Both paths
     * broadcast hidePlayerKit after the push.
     */
    public void jsmethod_openNativeWebPageKit(UZModuleContext moduleContext) {
        String value = null;
        String videoParam = moduleContext.optString("value");
        if (!TextUtils.isEmpty(videoParam)) {
            try {
                value = new JSONObject(videoParam).getString("param");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Bundle bundle = new Bundle();
            bundle.putString("WEB_INFO", value);
            // Only the class of this instance goes to pushScreen; the bundle is passed to
            // pushScreen separately.
            SecondBrowserFragment secondBrowserFragment = SecondBrowserFragment.getInstance(bundle);
            ScreenManager.pushScreen(secondBrowserFragment.getClass(), bundle);
            sendModeuleMethod("hidePlayerKit");
        } else {
            NativeWebPageBean nativeWebPageBean = new NativeWebPageBean();
            nativeWebPageBean.setWebURL(moduleContext.optString("webURL"));
            nativeWebPageBean.setIsSystemNavBar(moduleContext.optString("isSystemNavBar"));
            nativeWebPageBean.setIsRightSlideBack(moduleContext.optString("isRightSlideBack"));
            nativeWebPageBean.setIsSystemRefresh(moduleContext.optString("isSystemRefresh"));
            nativeWebPageBean.setIsWebElasticity(moduleContext.optString("isWebElasticity"));
            nativeWebPageBean.setIsHorizontalScreen(moduleContext.optString("isHorizontalScreen"));
            String value_json = com.jalnorio.wtyvideoplayerkit.utils.DataFactory.objToJson(nativeWebPageBean);
            Bundle bundle = new Bundle();
            bundle.putString("WEB_INFO", value_json);
            SecondBrowserFragment secondBrowserFragment = SecondBrowserFragment.getInstance(bundle);
            ScreenManager.pushScreen(secondBrowserFragment.getClass(), bundle);
            sendModeuleMethod("hidePlayerKit");
        }
    }

    /**
     * Saves the id in plain form, which initParams accepts as it is. The login broadcast follows
     * one second later on a Handler tied to the calling thread's Looper, so that thread must have
     * one.
     */
    public void jsmethod_loginSuccessfulKit(UZModuleContext moduleContext) {
        SharedPreferencesUtil.saveStringData(mContext, "login_id", moduleContext.optString("loginID"));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("login_broadcast");
                mContext.sendBroadcast(intent);
            }
        }, 1000);
    }

    /**
     * Clears cookies and the Sonic cache first. Type "1" pops every entry of the fragment back
     * stack on the UI thread: the loop runs once per entry counted at the start, and each
     * popBackStack call queues one pop. Any other type sends the login broadcast after 500 ms.
     */
    public void jsmethod_logoutSuccessfulKit(UZModuleContext moduleContext) {
        CookieUtil.removeCookie(mContext);
        SonicEngine.getInstance().cleanCache();
        if (TextUtils.equals("1", moduleContext.optString("type"))) {
            ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                    FragmentManager fragmentManager = BaseConstants.fragmentManager;
                    int backStackEntryCount = fragmentManager.getBackStackEntryCount();
                    for (int i = backStackEntryCount; i >= 1; i--) {
                        fragmentManager.popBackStack();
                    }
                }
            });
        } else {
            ThreadManager.postDelayedTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction("login_broadcast");
                    mContext.sendBroadcast(intent);
                }
            }, 500);
        }
    }

    /**
     * Works like downloadFile but takes its id from "sectionId_info". It sets no headers, course
     * id or https rewrite, so JalnorioIsHeader keeps whatever lists the last downloadFile left
     * there.
     */
    public void jsmethod_downloadResourcesKit(UZModuleContext moduleContext) {
        String sectionIdInfo = moduleContext.optString("sectionId_info");
        String title = moduleContext.optString("title");
        String type = moduleContext.optString("type");
        String resourceURL = moduleContext.optString("resourceURL");
        ResDownloadBean downloadBean = new ResDownloadBean();
        downloadBean.setTitle(title);
        downloadBean.setType(type);
        downloadBean.setImageURL("");
        downloadBean.setResourceURL(resourceURL);
        downloadBean.setId(sectionIdInfo);
        try {
            String value = com.jalnorio.wtyvideoplayerkit.utils.DataFactory.objToJson(downloadBean);
            if (ResDownloadManager.getInstanceManager(mContext).isDownloaded(value, sectionIdInfo)) {
                offlineOfCheck(value, sectionIdInfo);
            } else {
                actionStatus(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records the current wall-clock time as the start. start_id is stored but not read anywhere
     * in this class.
     */
    public void jsmethod_startTimer(UZModuleContext context){
        moduleContext=context;
        start_id=context.optString("id");
        sys_startTime= System.currentTimeMillis();
    }
    /**
     * Answers with endTimer's id, the stored start and the current time. For example, a start of
     * 1000 and an end of 4500 means 3500 ms passed. Without an earlier startTimer, startTimerStamp
     * is 0.
     */
    public void jsmethod_endTimer(UZModuleContext context){
        moduleContext=context;
        end_id=context.optString("id");
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("id",end_id);
            jsonObject.put("startTimerStamp",sys_startTime);
            jsonObject.put("endTimerStamp",System.currentTimeMillis());
        }catch (Exception e){

        }
        moduleContext.success(jsonObject,false);
    }

    /**
     * Sets LoginId in both holders but does not write the "login_id" preference, so initParams
     * will not restore it after a restart. The cookie is read for the web view's current URL and
     * saved.
     */
    public void jsmethod_saveUserInfo(UZModuleContext context) {
        moduleContext = context;
        ConstantConfig.LoginId = context.optString("loginID");
        BaseConstants.LoginId = ConstantConfig.LoginId;
        String cookie = com.jalnorio.wtyvideoplayerkit.utils.CookieUtil.getCookie(mContext, mWebView.getUrl());
        SharedPreferencesUtil.saveStringData(mContext, "cookie", cookie);
        com.jalnorio.wtyvideoplayerkit.utils.LogUtil.e("Cookie", cookie);
    }

    public void jsmethod_closeCurrentPage(UZModuleContext context) {
        ScreenManager.pullScreen();
    }

    /**
     * Only ConstantConfig.LoginId is emptied; BaseConstants.LoginId keeps its value.
     */
    public void jsmethod_clearUserInfo(UZModuleContext context) {
        ConstantConfig.LoginId = "";
    }

    /**
     * Broadcasts "key" as web_url after one second, on a Handler that needs a Looper on the
     * calling thread.
     */
    public void jsmethod_refreshWebKit(UZModuleContext context){
        final String url = context.optString("key");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("web_url", url);
                intent.setAction("refresh_web_broadcast");
                mContext.sendBroadcast(intent);
            }
        }, 1000);
    }


    /**
     * Opens the download detail screen, passing the serialized bean under download_info.
     */
    private void actionStatus(String videoParam) {
        Intent intent = new Intent(mContext, DownloadDetailActivity.class);
        intent.putExtra("download_info", videoParam);
        startActivity(intent);
    }

    /**
     * Checks again whether the resource is downloaded, then acts by node type. A video builds a
     * script for the video player module and sends it through the Tools listener. Audio and every
     * other type open the file preview by task id. A resource that is not downloaded shows a toast
     * telling the user the download was added and can be viewed in the offline centre.
     */
    private void offlineOfCheck(String videoParam, String sectionID) {
        if (ResDownloadManager.getInstanceManager(mContext).isDownloaded(videoParam, sectionID)) {
            MCDownloadVideoNode taskNode = ResDownloadManager.getInstanceManager(mContext).getTaskNode(videoParam, "");
            if (taskNode.getNodeType().equals(MCBaseDefine.MCDownloadNodeType.MC_VIDEO_TYPE)) {
                DownloadTask downloadTask = MCDownloadHelper.getInstance().getDownloadTaskById(taskNode.getTaskId());
                // The values are quoted as JS strings, so a quote in a course name can't end one early.
                String msg = "(function (p){var o=api.require(\"WTYVideoPlayerKit\");if(!o){return}o.downloadResourcesKit(p)}).call(this, {\"task_info\":" + JSONObject.quote(String.valueOf(taskNode.getTaskId())) + ",\"courseId_info\":" + JSONObject.quote(String.valueOf(taskNode.getCourseId())) + ",\"sectionId_info\":" + JSONObject.quote(String.valueOf(taskNode.getSectionId())) + ",\"title_info\":" + JSONObject.quote(String.valueOf(taskNode.getCourseName())) + "});";
                Bundle bundle = new Bundle();
                bundle.putString("param", msg);
                BaseConstants.downloadTask = downloadTask;
                // Key 10100 goes to whichever module is the Tools listener. In this class,
                // onController runs the bundle's "param" as a script.
                Tools.getInstance().listener.onController(10100, bundle);
            } else if (taskNode.getNodeType().equals(MCBaseDefine.MCDownloadNodeType.MC_AUDIO_TYPE)) {
                String taskId = taskNode.getTaskId();
                FileUtil.resPreview(mContext, taskId);
            } else {
                String taskId = taskNode.getTaskId();
                FileUtil.resPreview(mContext, taskId);
            }
        } else {
            Toast.makeText(mContext, "已添加下载，请在离线中心查看", Toast.LENGTH_SHORT).show();
        }
    }

    public void jsmethod_openOfflineCenterKit(UZModuleContext moduleContext) {
        mContext.startActivity(new Intent(mContext, DownLoadCenterActivity.class));
    }

    /**
     * The cover view. It is inflated once by initReplace and kept until onClean removes it.
     */
    private View inflate;

    /**
     * Sets up the main activity's window. Status-bar light mode is on when STATUSBAR_STYLE_STRING
     * is "0". Input resizes the window, and the status bar is translucent from API 19. The cover
     * is inserted only while inflate is null, so repeated calls from initializeConfiguration,
     * openTabbar and openMainFrameKit add it only once.
     */
    private void initReplace() {
        if (TextUtils.equals("0", BaseConstants.STATUSBAR_STYLE_STRING)) {
            BarUtils.setStatusBarLightMode(BaseConstants.mainActivity, true);
        } else {
            BarUtils.setStatusBarLightMode(BaseConstants.mainActivity, false);
        }
        if (mContext != null) {
            mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            if (Build.VERSION.SDK_INT >= 19) {
                mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        if (inflate == null) {
            inflate = getContext().getLayoutInflater().inflate(R.layout.mo_wtybaselibkit_replace_activity_layout, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            insertViewToCurWindow(inflate, layoutParams);
        }
    }

    /**
     * Maps key codes to page actions. Most codes wrap the bundle's "param" in an event of the
     * listed name; for example, 10022 with "x" fires pausePlayerKit {param:"x"}. 10100 runs a
     * script, 10101 fires the sign-out event, and 10103 and 10104 send the keyboard height. 10102
     * takes the form out of the window but keeps the reference. 10002, 10007 and any unlisted code
     * do nothing.
     */
    @Override
    public void onController(int keyCode, Bundle bundle) {
        if (keyCode == 10001) {
            setEventCallPlay(bundle);
        } else if (keyCode == 10003) {
            setEventCallOffineCenter();
        } else if (keyCode == 10004) {
            setEventCallDownload(bundle);
        } else if (keyCode == 10002) {

        } else if (keyCode == 10005) {
            setEventCallPlayCourse(bundle);
        } else if (keyCode == 10006) {
            setEventCallPlayAudio(bundle);
        } else if (keyCode == 101) {
            setEventCallGp(bundle);
        } else if (keyCode == 100011) {
            setEventCallMothed("audioPlayerListKit", bundle);
        } else if (keyCode == 100012) {
            setEventCallMothed("audioPlayerMinimizeKit", bundle);
        } else if (keyCode == 100013) {
            setEventCallMothed("audioPlayerDestroyKit", bundle);
        } else if (keyCode == 10007) {

        } else if (keyCode == 10008) {
            setEventCallAPICloud(bundle);
        } else if (keyCode == 10009) {
            setEventCallMothed("openLiveKit", bundle);
        } else if (keyCode == 10010) {
            setEventCallMothed("openLiveWebKit", bundle);
        } else if (keyCode == 10011) {
            setEventCallMothed("openLiveWatch", bundle);
        } else if (keyCode == 10015) {
            setEventCallMothed("openThreeVideoKit", bundle);
        } else if (keyCode == 10016) {
            setEventCallMothed("openSmThreeVideoKit", bundle);
        } else if (keyCode == 10019) {
            setEventCallMothed("openPlayerKit", bundle);
        } else if (keyCode == 10020) {
            setEventCallMothed("setPathKit", bundle);
        } else if (keyCode == 10021) {
            setEventCallMothed("startPlayerKit", bundle);
        } else if (keyCode == 10022) {
            setEventCallMothed("pausePlayerKit", bundle);
        } else if (keyCode == 10023) {
            setEventCallMothed("stopPlayerKit", bundle);
        } else if (keyCode == 10024) {
            setEventCallMothed("closePlayerKit", bundle);
        } else if (keyCode == 10025) {
            setEventCallMothed("showPlayerKit", bundle);
        } else if (keyCode == 10026) {
            setEventCallMothed("hidePlayerKit", bundle);
        } else if (keyCode == 10027) {
            setEventCallMothed("seekToKit", bundle);
        } else if (keyCode == 10017) {
            setEventCallMothed("getOrderInfo", bundle);
        } else if (keyCode == 111) {
            setEventCallMothed("saveUserClass", bundle);
        } else if (keyCode == 10018) {
            setEventCallMothed("selectPay", bundle);
        } else if (keyCode == 10100) {
            execScript(null, null, bundle.getString("param"));
        } else if (keyCode == 10101) {
            apiSendEvent();
        } else if (keyCode == 10102) {
            if (jalnorioFormView != null) {
                removeViewFromCurWindow(jalnorioFormView);
            }
        } else if (keyCode == 10103) {
            setKeyBoardEventCallMothed("addEventKeyboardshow",bundle);
        } else if (keyCode == 10104) {
            setKeyBoardEventCallMothed("addEventKeyboardhide",bundle);
        }
    }

    /**
     * A bundle without "param" gives null, and put with null leaves the key out, so the event
     * carries an empty object {}.
     */
    private void setEventCallMothed(String mothed, Bundle bundle) {
        String ret = bundle.getString("param");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("param", ret);
            sendEventToHtml5(mothed, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a script in this web view that raises the page event addEventSignOut.
     */
    public void apiSendEvent() {
        execScript(null, null, "javascript: api.sendEvent({name: 'addEventSignOut'});");
    }

    /**
     * Bundle.getDouble returns 0.0 when "h" is absent, so a bundle without "h" still sends
     * {h:0.0}.
     */
    private void setKeyBoardEventCallMothed(String mothed, Bundle bundle) {
        double ret = bundle.getDouble("h");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("h", ret);
            sendEventToHtml5(mothed, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setEventCallAPICloud(Bundle bundle) {
        String ret = bundle.getString("param");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("param", ret);
            sendEventToHtml5("invokeAPICloud", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * "TAG" goes out as param. teamId, courseId and classInfo are added only when not empty; for
     * example, a courseId "c1" and an empty teamId give {param, courseId:"c1"}.
     */
    private void setEventCallGp(Bundle bundle) {
        String ret = bundle.getString("TAG");
        String classinfo = bundle.getString("classInfo");
        String teamId = bundle.getString("teamId");
        String courseId = bundle.getString("courseId");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("param", ret);
            if (!TextUtils.isEmpty(teamId)) {
                jsonObject.put("teamId", teamId);
            }
            if (!TextUtils.isEmpty(courseId)) {
                jsonObject.put("courseId", courseId);
            }
            if (!TextUtils.isEmpty(classinfo)) {
                jsonObject.put("classInfo", classinfo);
            }
            sendEventToHtml5("go_gp", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the bundle's "play_url" as param of openVideoPlayerKit.
     */
    private void setEventCallPlay(Bundle bundle) {
        String ret = bundle.getString("play_url");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("param", ret);
            sendEventToHtml5("openVideoPlayerKit", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as setEventCallPlay, sent as openCourseSpaceKit.
     */
    private void setEventCallPlayCourse(Bundle bundle) {
        String ret = bundle.getString("play_url");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("param", ret);
            sendEventToHtml5("openCourseSpaceKit", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as setEventCallPlay, sent as openAudioPlayerKit.
     */
    private void setEventCallPlayAudio(Bundle bundle) {
        String ret = bundle.getString("play_url");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("param", ret);
            sendEventToHtml5("openAudioPlayerKit", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats "play_url" as serialized download data with an empty section id. It fires no event:
     * it opens the file when already downloaded, and the detail screen otherwise.
     */
    private void setEventCallDownload(Bundle bundle) {
        String ret = bundle.getString("play_url");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("param", ret);
            if (ResDownloadManager.getInstanceManager(mContext).isDownloaded(ret, "")) {
                offlineOfCheck(ret, "");
            } else {
                actionStatus(ret);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fires openOfflineCenterKit with an empty object.
     */
    private void setEventCallOffineCenter() {
        JSONObject jsonObject = new JSONObject();
        sendEventToHtml5("openOfflineCenterKit", jsonObject);
    }

    /**
     * Broadcasts the method name under MODULE_METHOD, with the action module_method_broadcast.
     */
    private void sendModeuleMethod(String moduleMethod) {
        Intent intent = new Intent();
        intent.putExtra("MODULE_METHOD", moduleMethod);
        intent.setAction("module_method_broadcast");
        mContext.sendBroadcast(intent);
    }

    /**
     * Finishes every activity that ActivityCollector holds, then the application.
     */
    @Override
    public void onKeyback() {
        ActivityCollector.finishAll();
        finishApplication();
    }

    /**
     * Removes the tab bar view, cleans TabBar, and takes the cover out of the window. inflate is
     * cleared so that the next initReplace builds and inserts a new cover. destroy() runs last.
     */
    @Override
    protected void onClean() {
        super.onClean();
        if (jalnorioTabBarView != null) {
            removeViewFromCurWindow(jalnorioTabBarView);
        }
        if (tabBar != null) {
            tabBar.onClean();
        }
        if (inflate != null) {
            removeViewFromCurWindow(inflate);
            inflate = null;
        }
        destroy();
    }

    /**
     * Both results answer on the stored moduleContext. A scan gets status true only when the
     * content is not empty and does not contain "失败", and always returns the content as info. A
     * recording returns the path. A cancelled result or null data sends nothing, so the page gets
     * no answer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                JSONObject jsonObject = new JSONObject();
                String content = data.getStringExtra("codedContent");
                try {
                    if (!TextUtils.isEmpty(content) && !content.contains("失败")) {
                        jsonObject.put("status", true);
                        jsonObject.put("info", content);
                    } else {
                        jsonObject.put("status", false);
                        jsonObject.put("info", content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.success(jsonObject, false);
            }
        } else if (requestCode == AUDIO_RECORD && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                JSONObject jsonObject = new JSONObject();
                String content = data.getStringExtra(StringUtil.AUDIO_CONTENT);
                try {
                    jsonObject.put("path", content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.success(jsonObject, false);
            }
        }
    }

    /**
     * Assumes dialog was built by verifyTouchID.
     */
    @Override
    public void onStartListening() {
        dialog.setMessage("\n   识别中...");
    }

    @Override
    public void onStopListening() {
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
    }

    /**
     * Answers at once with status true and code 1, while the dialog stays open one more second
     * showing the success message.
     */
    @Override
    public void onSuccess(FingerprintManager.AuthenticationResult result) {
        dialog.setMessage("\n   指纹识别成功");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 1000);
        JSONObject object = new JSONObject();
        try {
            object.put("status", true);
            object.put("code", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(object, false);
    }

    /**
     * Counts normal failures of the current verifyTouchID.
     */
    private int error_num = 0;

    /**
     * Normal failures are counted. The first moves error_num to 1 and shows one try left; the
     * second moves it to 2 and shows zero left; the third hits error_num == 2, closes the dialog,
     * stops listening and answers status false with code 2. Other failures only show info and are
     * not counted.
     */
    @Override
    public void onFail(boolean isNormal, String info) {
        if (isNormal) {
            if (error_num == 2) {
                dialog.setMessage("\n   指纹识别失败三次，请使用密码退出");
                dialog.dismiss();
                jsFingerUtils.cancelListening();
                JSONObject object = new JSONObject();
                try {
                    object.put("status", false);
                    object.put("code", 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.success(object, false);
            } else {
                ++error_num;
                dialog.setMessage("\n   指纹识别失败,还有" + (2 - error_num) + "次");
            }
        } else {
            dialog.setMessage("\n   " + info);
        }
    }
}
