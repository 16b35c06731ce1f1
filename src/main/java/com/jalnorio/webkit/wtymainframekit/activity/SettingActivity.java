/*
 * Drives a settings screen: it reads a JSON settings list from the launching intent, uses it to
 * show or hide the feedback and about rows, and themes the toolbar from configured colors and the
 * notch height. A handler created in the constructor polls the size of the folder at apkPath every
 * ten seconds and shows it, until onDestroy stops the loop. Clicks lead to a cache-clear
 * confirmation that runs ClearTask in the background, to a web page for feedback or about, or to a
 * logout sheet. The Wi-Fi switch is seeded from and written to shared preferences, with a
 * broadcast when it is turned off.
 */
package com.jalnorio.webkit.wtymainframekit.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.utils.AndroidLiuHaiUtils;
import com.jalnorio.webkit.baselib.utils.AppUtils;
import com.jalnorio.webkit.baselib.utils.BarUtils;
import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.webkit.baselib.utils.StatusBarUtil;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.bean.SettingBean;
import com.jalnorio.webkit.wtymainframekit.boxDialog.ActionSheetDialog;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.sdk.sonic.SonicEngine;
import com.jalnorio.wtyvideoplayerkit.utils.CookieUtil;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;
import com.jalnorio.webkit.wtymainframekit.utils.DialogManager;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.util.FileUtil;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtymainframekit.utils.Tools;
import com.jalnorio.webkit.wtymainframekit.widget.BottomMenuDialog;
import com.jalnorio.webkit.wtymainframekit.widget.MCSwitchButton;

public class SettingActivity extends SwipebackBaseActivity implements View.OnClickListener {

    /**
     * Fallback feedback address; onClick replaces it with the link of the last data entry titled
     * "意见反馈", and keeps this value if no entry matches.
     */
    private String suggestUri = "http://question.example/entity/firstPage/feed_back.jsp";
    /**
     * Starts empty and is filled in onClick from the last data entry titled "关于"; if none matches,
     * the about page is opened with an empty URL.
     */
    private String aboutURL = "";
    private SettingBean bean;
    private RelativeLayout mAbout, mDownLoad;
    private RelativeLayout mSuggest;
    private RelativeLayout system_setting;
    private TextView clear_size;
    private BottomMenuDialog mBottomMenuDialog;
    /**
     * Folder whose size is shown in clear_size and which ClearTask deletes; it is resolved once,
     * when the activity object is constructed.
     */
    String apkPath = FileUtil.getSDPath();
    /**
     * Formatted size text, written both by the polling handler and by ClearTask's background
     * thread, then shown in clear_size.
     */
    private String filesize;
    /**
     * Public and static, so it is reassigned each time an instance is constructed and always
     * refers to the handler of the most recently constructed SettingActivity.
     */
    public static Handler handler;
    private MCSwitchButton mWifi_switch;


    private Toolbar mToolBar;
    private ImageView mToolBar_back;
    private ImageView mToolBar_finish;
    private TextView mToolBar_title;
    private ImageView mToolBar_more;
    private View mToolBar_Top;

    public SettingActivity() {
        // Message 0 refreshes the folder size display and reschedules itself; message 1 sets the
        // Wi-Fi switch from the "CHECKBOX" boolean in the message data.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what==0){
                    try {
                        // A failure while sizing or formatting is printed and skipped, so the
                        // label keeps its previous text, but the next poll is still scheduled.
                        filesize = FileUtil.FormetFileSize(FileUtil.getFileSize(apkPath));
                        clear_size.setText(filesize);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Re-posting message 0 keeps the poll going every 10000 ms; onDestroy removes
                    // pending message 0 to end it.
                    sendEmptyMessageDelayed(0,10000);
                }else if (msg.what==1){
                    // This branch reads mWifi_switch, which initEvent assigns, so it needs
                    // initEvent to have run first.
                    Bundle bundle = msg.getData();
                    boolean isOpen = bundle.getBoolean("CHECKBOX");
                    mWifi_switch.setChecked(isOpen);
                }

                super.handleMessage(msg);
            }
        };
    }

    @Override
    public void onCreate() {
        // The "SETTING" extra holds the JSON text of a SettingBean; bean may be null, and
        // initEvent then hides the system_setting group.
        String jsonStringData = getIntent().getStringExtra("SETTING");
        bean = (SettingBean) DataFactory.getInstanceByJson(SettingBean.class, jsonStringData);
        // initView must run before initEvent, because initEvent uses the views it looks up.
        initView();
        initEvent();
        // Starts the size polling at once; each run of message 0 schedules the next.
        handler.sendEmptyMessage(0);

        // Runs after initEvent, so a non-empty Setting_color overrides the theme color set there
        // and forces a black title with light-mode status bar icons.
        if (!TextUtils.isEmpty(ConstantConfig.Setting_color)){
            mToolBar.setBackgroundColor(Color.parseColor(ConstantConfig.Setting_color));
            mToolBar_title.setTextColor(Color.parseColor("#000000"));
            BarUtils.setStatusBarLightMode(this,true);
            StatusBarUtil.StatusBarLightMode(this,true);
        }
    }


    private void initView() {
        mToolBar = findViewById(R.id.toolbar);
        mToolBar_back = findViewById(R.id.iv_back);
        mToolBar_finish = findViewById(R.id.iv_finish);
        mToolBar_title = findViewById(R.id.toolbar_title);
        mToolBar_more = findViewById(R.id.iv_more);
        mToolBar_Top = findViewById(R.id.top);

        clear_size = findViewById(R.id.clear_size);
        mSuggest = findViewById(R.id.suggest);
        mAbout = findViewById(R.id.about);
        mDownLoad = findViewById(R.id.download);
        system_setting = findViewById(R.id.system_setting);
    }

    private void initEvent() {
        // Each data entry titled "意见反馈" or "关于" shows its row, unless its link is exactly
        // "Offline", which hides that row; rows with no matching entry keep their layout
        // visibility.
        if (bean != null && bean.getData().size() > 0) {
            system_setting.setVisibility(View.VISIBLE);
            for (SettingBean.DataBean dataBean : bean.getData()) {
                if (TextUtils.equals(dataBean.getTitle(), "意见反馈")) {
                    if (TextUtils.equals(dataBean.getLinkURL(), "Offline")) {
                        mSuggest.setVisibility(View.GONE);
                    } else {
                        mSuggest.setVisibility(View.VISIBLE);
                    }
                } else if (TextUtils.equals(dataBean.getTitle(), "关于")) {
                    if (TextUtils.equals(dataBean.getLinkURL(), "Offline")) {
                        mAbout.setVisibility(View.GONE);
                    } else {
                        mAbout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }else {
            system_setting.setVisibility(View.GONE);
        }

        findViewById(R.id.clear).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        mSuggest.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mDownLoad.setOnClickListener(this);


        //新toolbar
        mToolBar_title.setText("设置");
        mToolBar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolBar_finish.setVisibility(View.GONE);
        mToolBar_more.setVisibility(View.GONE);
        // The download row is always hidden here, even though it still gets a click listener
        // above.
        mDownLoad.setVisibility(View.GONE);

        // Only a seven-character "#RRGGBB" value is applied, such as "#FF0000"; an empty value
        // falls back to the saved "THEMECOLOR" preference or its default, and any other value such
        // as "#80FF0000" leaves the toolbar color unchanged.
        if (!TextUtils.isEmpty(ConstantConfig.THEMECOLOR_STRING) && ConstantConfig.THEMECOLOR_STRING.startsWith("#") && ConstantConfig.THEMECOLOR_STRING.length() == 7) {
            mToolBar.setBackgroundColor(Color.parseColor(ConstantConfig.THEMECOLOR_STRING));
        } else if (TextUtils.isEmpty(ConstantConfig.THEMECOLOR_STRING)) {
            String themecolor = SharedPreferencesUtil.getStringData(this, "THEMECOLOR", BaseConstants.THEMECOLOR_STRING_Default);
            mToolBar.setBackgroundColor(Color.parseColor(themecolor));
        }

        // The same seven-character check gates the title color and the back icon, which is drawn
        // tinted with that color.
        if (!TextUtils.isEmpty(BaseConstants.NAVATTRIBUTE_COLOR_STRING) && BaseConstants.NAVATTRIBUTE_COLOR_STRING.startsWith("#") && BaseConstants.NAVATTRIBUTE_COLOR_STRING.length() == 7) {
            mToolBar_title.setTextColor(Color.parseColor(BaseConstants.NAVATTRIBUTE_COLOR_STRING));
            mToolBar_back.setImageDrawable(BaseTools.getInstance().getAlphaBitmap(this, "mo_new_back", BaseConstants.NAVATTRIBUTE_COLOR_STRING));
        }

        //设置刘海屏
        ViewGroup.LayoutParams params = this.mToolBar.getLayoutParams();
        // Toolbar height is 44 dp plus the notch height; for example, at 3 pixels per dp with an
        // 80 px notch, that is 132 + 80 = 212 px.
        params.height = AppUtils.dp2px(BaseConstants.mainActivity, 44) + AndroidLiuHaiUtils.getNotchScreenHeight(BaseConstants.mainActivity);
        this.mToolBar.setLayoutParams(params);

        //状态栏
        ViewGroup.LayoutParams layoutParams = this.mToolBar_Top.getLayoutParams();
        // The top spacer is sized to exactly the notch height, so the 44 dp of toolbar content
        // sits below it.
        layoutParams.height = AndroidLiuHaiUtils.getNotchScreenHeight(BaseConstants.mainActivity);
        this.mToolBar_Top.setLayoutParams(layoutParams);

        mWifi_switch = findViewById(R.id.wifi_switch);
        //创建一个boolean标示位 判断WifiSwitch的默认状态
        final Boolean isBoolean = SharedPreferencesUtil.getBooleanData(SettingActivity.this,
                ConstantConfig.WIFISWITCH, false);

        // The switch is set before its listener is attached, so restoring the saved state does not
        // run the listener.
        mWifi_switch.setChecked(isBoolean);
        mWifi_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on only shows a dialog and saves nothing here; turning it off
                // saves false, resets CONTINUE_SWITCH to 0 and announces the change with a
                // broadcast.
                if (isChecked) {
                    DialogManager.getInstance(SettingActivity.this).showButtonDialog();
                } else {
                    SharedPreferencesUtil.saveBooleanData(SettingActivity.this, ConstantConfig.WIFISWITCH
                            , isChecked);
                    SharedPreferencesUtil.saveIntData(SettingActivity.this, ConstantConfig.CONTINUE_SWITCH, 0);
                    Intent intent = new Intent("com.jalnorio.wtyvideoplayerkit.MY_BROADCAST");
                    intent.putExtra("ACTION_STATUS", ConstantConfig.WIFISWITCH);
                    sendBroadcast(intent);

                }
            }
        });

    }

    @Override
    public int setRootLayoutId() {
        return R.layout.new_setting_layout;
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs rather than else-ifs; since a view has one id, at most one
        // branch runs per click.
        int id = v.getId();
        if (id == R.id.clear) {
            mBottomMenuDialog = new BottomMenuDialog.Builder(SettingActivity.this)
                    .setTitle("清除缓存不会影响下载内容")
                    .addMenu("确定清除缓存", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBottomMenuDialog.dismiss();
                            // The menu is dismissed before the task starts; the task's result
                            // updates clear_size and shows a toast on the UI thread.
                            new ClearTask(SettingActivity.this).execute();
                        }
                    }).create();
            mBottomMenuDialog.show();
        }
        if (id == R.id.suggest) {
            for (SettingBean.DataBean dataBean : bean.getData()) {
                if (TextUtils.equals(dataBean.getTitle(), "意见反馈")) {
                    suggestUri = dataBean.getLinkURL();
                }
            }
            Intent intent = new Intent(SettingActivity.this, CommonWebActivity.class);
            intent.putExtra("URL", suggestUri);
            intent.putExtra("TITLE", "意见反馈");
            startActivity(intent);
        }
        if (id == R.id.about) {
            for (SettingBean.DataBean dataBean : bean.getData()) {
                if (TextUtils.equals(dataBean.getTitle(), "关于")) {
                    aboutURL = dataBean.getLinkURL();
                }
            }
            Intent intent = new Intent(SettingActivity.this, CommonWebActivity.class);
            intent.putExtra("URL", aboutURL);
            intent.putExtra("TITLE", "关于");
            startActivity(intent);
        }
        if (id == R.id.logout) {
            // Cookie removal and Sonic cache clearing are wrapped together, so if either throws,
            // the logout broadcast, the listener call with code 10101 and an empty bundle, and
            // finish() still run.
            new ActionSheetDialog(SettingActivity.this).builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("退出登录", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    try {
                                        CookieUtil.removeCookie(SettingActivity.this);
                                        SonicEngine.getInstance().cleanCache();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    //退出登录操作。
                                    Intent intent = new Intent();
                                    intent.setAction("login_broadcast");
                                    sendBroadcast(intent);

                                    if (Tools.getInstance().listener != null) {
                                        Bundle bundle = new Bundle();
                                        Tools.getInstance().listener.onController(10101, bundle);
                                    }

                                    //结束当前页面。
                                    SettingActivity.this.finish();
                                }
                            }).show();
        }
    }

    /**
     * Deletes the apkPath folder off the UI thread, then reports the new size; the constructor
     * argument is ignored, and the task uses the enclosing activity directly.
     */
    class ClearTask extends AsyncTask<Integer, Integer, Integer> {

        ClearTask(SettingActivity activity) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            //清理
            FileUtil.delFolder(apkPath);
            try {
                long size = FileUtil.getFileSize(apkPath);
                // Any positive size left after deletion is forced to 0, so the label reads as
                // empty; the next poll of message 0 shows the real size again.
                if (size > 0) {
                    size = 0;
                }
                filesize = FileUtil.FormetFileSize(size);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is unused; filesize carries the outcome to onPostExecute instead.
            return null;
        }

        @Override
        protected void onPostExecute(Integer i) {
            Toast.makeText(SettingActivity.this, "清理成功", Toast.LENGTH_SHORT).show();
            // If sizing failed in doInBackground, filesize keeps its previous value and that text
            // is shown after the toast.
            clear_size.setText(filesize);
            super.onPostExecute(i);
        }
    }


    @Override
    protected void onDestroy() {
        // Only message 0 is removed, which stops the polling loop; pending message 1 posts are not
        // cleared here.
        handler.removeMessages(0);
        super.onDestroy();
    }
}
