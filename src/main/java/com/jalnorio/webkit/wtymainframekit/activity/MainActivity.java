/*
 * Runs the app's home screen: a toolbar, a bottom navigation bar and one NormalFragment per
 * configured tab, all built from a BasicConfigBean list taken from the launching intent or,
 * failing that, from SharedPreferences. onCreate works in a fixed order. It loads the config,
 * starts the Sonic engine (at once, or after the storage permission is granted), then builds the
 * toolbar, fragments and navigation bar, which all index into that same list. Tab switches go
 * through setIndexSelected, which hides the current fragment and shows or adds the chosen one,
 * while mIndex records which one is visible. Back presses go to the visible fragment first;
 * otherwise two presses within two seconds close the activity.
 */
package com.jalnorio.webkit.wtymainframekit.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnorio.webkit.baselib.i.FragmentKeyDown;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.bean.BasicConfigBean;
import com.jalnorio.webkit.wtymainframekit.controller.ActivityCollector;
import com.jalnorio.webkit.wtymainframekit.fragment.NormalFragment;
import com.jalnorio.webkit.wtymainframekit.sdk.bottomnavigation.BottomNavigationBar;
import com.jalnorio.webkit.wtymainframekit.sdk.bottomnavigation.BottomNavigationItem;
import com.jalnorio.webkit.wtymainframekit.sdk.sonic.SonicConfig;
import com.jalnorio.webkit.wtymainframekit.sdk.sonic.SonicEngine;
import com.jalnorio.webkit.wtymainframekit.sdk.sonic.SonicRuntimeImpl;
import com.jalnorio.webkit.wtymainframekit.sdk.sonic.SonicSessionConfig;
import com.jalnorio.webkit.wtymainframekit.utils.CheckedUpgrade;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtymainframekit.utils.Tools;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {


    /**
     * Expected as "#RRGGBB"; the toolbar uses it only when it has exactly that form, but it
     * reaches the navigation bar's active color and the icon building unchecked.
     */
    private String themeColor;
    private Toolbar mToolBar;
    private View mToolBar_line;
    private ImageView mToolBar_back;
    private ImageView mToolBar_finish;
    private TextView mToolBar_title;
    private BottomNavigationBar bottom_navigation_bar;
    /**
     * Position of the visible fragment in mFragments; it starts at 0, matching the fragment that
     * initFragment adds first.
     */
    private int mIndex;
    /**
     * One fragment per config entry, in the same order as baseConfigBeans, so one tab position
     * indexes both.
     */
    private Fragment[] mFragments;
    /**
     * Static reference to the most recently created instance; it is set in onCreate and never
     * cleared in this class.
     */
    public static AppCompatActivity mContext;

    //读写权限
    private static final int PERMISSION_REQUEST_CODE_STORAGE = 1;
    private ImageView mToolBar_more;
    /**
     * Replaced in initData; each entry supplies one tab's URL, name and icon base name.
     */
    private ArrayList<BasicConfigBean> baseConfigBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置透明状态栏(全屏模式)
        setContentView(R.layout.mo_wtymainframekit_main_activity_layout);
        // On API 19 and above the status bar is made translucent so the layout can draw beneath
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mContext = this;
        // Must run before the permission branch and the init calls below, because each of them
        // reads baseConfigBeans or themeColor.
        initData();
        //版本大于6.0 校验权限
        if (hasPermission()) {
            // If the permission is already held (or the API level is below 23), Sonic starts now;
            // otherwise onRequestPermissionsResult starts it once the user grants the permission.
            initSonicEngine();
        } else {
            requestPermission();
        }
        //更新管理类
        CheckedUpgrade.getInstance(this);
        //添加到Activity的管理
        ActivityCollector.addActivity(this);
        // initView has to run before initFragment, which writes the first tab's name into
        // mToolBar_title.
        initView();
        initFragment();//初始化Fragment
        initBottom_navigation_bar();
    }

    /**
     * Intent extras take priority. Only when the "data" list is missing are both the list and
     * themeColor read from the "CONFIG" and "THEMECOLOR" preferences, so a themeColor extra sent
     * without data is overwritten.
     */
    private void initData() {
        themeColor = getIntent().getStringExtra("themeColor");
        baseConfigBeans = getIntent().getParcelableArrayListExtra("data");
        if (baseConfigBeans == null) {
            String config = SharedPreferencesUtil.getStringData(this, "CONFIG", null);
            themeColor = SharedPreferencesUtil.getStringData(this, "THEMECOLOR", null);
            baseConfigBeans = DataFactory.jsonToArrayList(config, BasicConfigBean.class);
        }
    }

    private void initView() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBar_back = (ImageView) findViewById(R.id.iv_back);
        mToolBar_line = findViewById(R.id.view_line);
        mToolBar_finish = (ImageView) findViewById(R.id.iv_finish);
        mToolBar_title = (TextView) findViewById(R.id.toolbar_title);
        mToolBar_more = (ImageView) findViewById(R.id.iv_more);
        mToolBar_back.setVisibility(View.GONE);
        mToolBar_line.setVisibility(View.GONE);
        mToolBar_finish.setVisibility(View.GONE);
        mToolBar_more.setVisibility(View.GONE);
        // Only a seven-character "#RRGGBB" value is applied; for example "#FF0000" passes, while
        // null, "red" or "#80FF0000" keep the layout's default background.
        if (themeColor != null && themeColor.startsWith("#") && themeColor.length() == 7) {
            mToolBar.setBackgroundColor(Color.parseColor(themeColor));
        }
    }

    /**
     * Needs at least one config entry: index 0 is read directly, so an empty list throws here.
     * Only the first fragment is added now; setIndexSelected adds each of the others the first
     * time it is selected.
     */
    private void initFragment() {
        //每个tab创建一个NormalFragment
        mFragments = new Fragment[baseConfigBeans.size()];
        for (int i = 0; i < baseConfigBeans.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putString("url_key", baseConfigBeans.get(i).getTabURL());
            mFragments[i] = NormalFragment.getInstance(bundle);
        }

        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.add(R.id.ll_content, mFragments[0], mFragments[0].getTag());
        ft.addToBackStack(mFragments[0].getClass().getSimpleName());
        ft.commit();
        // mIndex is still 0 at this point, so this call returns at once and the fragment added
        // above stays the visible one.
        setIndexSelected(0);
        mToolBar_title.setText(baseConfigBeans.get(0).getTabName());
    }

    /**
     * Builds one navigation item per config entry, in the same order as mFragments. Icons are
     * looked up by resource name: a tab icon "home" needs "home_select_bg" for the active state
     * and "home_default_bg" for the inactive one.
     */
    private void initBottom_navigation_bar() {
        bottom_navigation_bar = (BottomNavigationBar) findViewById(R.id.mbottom_navigation_bar);
        bottom_navigation_bar.setMode(BottomNavigationBar.MODE_FIXED);
        bottom_navigation_bar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        bottom_navigation_bar
                .setInActiveColor(R.color.colorDefult)
                .setBarBackgroundColor(R.color.white)
                .setActiveColor(themeColor);
        for (int i = 0; i < baseConfigBeans.size(); i++) {
            bottom_navigation_bar.addItem(new BottomNavigationItem(Tools.getInstance().getAlphaBitmap(this,baseConfigBeans.get(i).getTabIcon()+"_select_bg", themeColor), baseConfigBeans.get(i).getTabName())
                    .setInactiveIcon(ContextCompat.getDrawable(this, Tools.getInstance().getMipmapResource(this,baseConfigBeans.get(i).getTabIcon()+"_default_bg"))));
        }
        bottom_navigation_bar.initialise();
        bottom_navigation_bar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                FragmentTransaction transaction = MainActivity.this.getSupportFragmentManager().beginTransaction();
                // Positions 0 to 3 map to the same fragment index, and any higher position falls
                // back to the first tab, so only four tabs can be reached.
                switch (position) {
                    case 0:
                        setIndexSelected(0);
                        break;
                    case 1:
                        setIndexSelected(1);
                        break;
                    case 2:
                        setIndexSelected(2);
                        break;
                    case 3:
                        setIndexSelected(3);
                        break;
                    default:
                        setIndexSelected(0);
                        break;
                }
                transaction.commit();
            }

            @Override
            public void onTabUnselected(int position) {
            }

            @Override
            public void onTabReselected(int position) {
            }
        });
    }

    /**
     * Selecting the index that is already visible does nothing. A fragment not yet added is added
     * to ll_content and pushed on the back stack under its tag; one added earlier is just shown
     * again and keeps its existing view. Example: moving from tab 0 to tab 2 for the first time
     * hides fragment 0, adds and shows fragment 2, then sets mIndex to 2 and the title to entry
     * 2's name.
     */
    public void setIndexSelected(int index) {
        if (mIndex == index) {
            return;
        }
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.hide(mFragments[mIndex]);
        if (!mFragments[index].isAdded()) {
            Fragment mFragment = (Fragment) mFragments[index];
            ft.add(R.id.ll_content, mFragment, mFragment.getTag()).show(mFragment);
            ft.addToBackStack(mFragment.getTag());
        } else {
            ft.show(mFragments[index]);
        }
        ft.commit();
        mIndex = index;
        mToolBar_title.setText(baseConfigBeans.get(index).getTabName());
    }

    /**
     * 初始化Sonic框架
     */
    private void initSonicEngine() {
        // Creates the shared engine only when none is available yet; later calls reuse it.
        if (!SonicEngine.isGetInstanceAllowed()) {
            SonicEngine.createInstance(new SonicRuntimeImpl(getApplication()), new SonicConfig.Builder().build());
        }
        SonicSessionConfig.Builder sessionConfigBuilder = new SonicSessionConfig.Builder();
        sessionConfigBuilder.setSupportLocalServer(true);
        // if it's sonic mode , startup sonic session at first time
        for (int i = 0; i < baseConfigBeans.size(); i++) {
            // Tab URLs rejected by Tools.isValid are skipped; each valid one gets a session
            // created ahead of time with local-server support.
            if (Tools.getInstance().isValid(baseConfigBeans.get(i).getTabURL()))
                SonicEngine.getInstance().preCreateSession(baseConfigBeans.get(i).getTabURL(), sessionConfigBuilder.build());
        }
    }

    /**
     * 校验是否开起权限（版本大于6.0）
     */
    private boolean hasPermission() {
        // Below API 23 the storage permission is granted at install time, so the check always
        // passes.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请权限（版本大于6.0）
     */
    private void requestPermission() {
        // Does nothing below API 23; the answer arrives in onRequestPermissionsResult under
        // PERMISSION_REQUEST_CODE_STORAGE.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is read, because a single permission was requested. An empty array
        // (an interrupted request) and a denial after "don't ask again" both leave Sonic
        // uninitialised for this activity.
        if (PERMISSION_REQUEST_CODE_STORAGE == requestCode) {
            if (grantResults.length == 0) {
                // 请求被中断，不做处理
            } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Asks again only while the system still allows a rationale, so the request
                // repeats each time the user denies without ticking "don't ask again".
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermission();// 未授权，再次申请授权
                }
            } else {
                // 初始化Sonic框架
                initSonicEngine();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 上次按返回键的时间
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The visible fragment gets the key first through FragmentKeyDown; the double-press exit
        // logic runs only if the fragment does not consume it.
        NormalFragment webFragment = (NormalFragment) mFragments[mIndex];
        if (webFragment == null) {
            return super.onKeyDown(keyCode, event);
        }
        FragmentKeyDown mFragmentKeyDown = webFragment;
        if (mFragmentKeyDown != null) {
            if (mFragmentKeyDown.onFragmentKeyDown(keyCode, event)) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // exitTime starts at 0, so the first back press always shows the toast. Example:
                // with presses at 10,000 ms and 11,500 ms, the second is 1,500 ms after exitTime,
                // so the activity finishes; a press at 12,500 ms instead would show the toast
                // again and restart the window.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                    // The Tools listener, if one is set, is notified of the exit after finish().
                    if (Tools.getInstance().listener != null) {
                        Tools.getInstance().listener.onKeyback();
                    }
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Clears the shared Tools listener so it is not called after this activity is gone, and
        // unregisters from ActivityCollector to match the addActivity call in onCreate.
        super.onDestroy();
        if (Tools.getInstance().listener != null)
            Tools.getInstance().listener = null;
        ActivityCollector.removeActivity(this);
    }

}
