/*
 * Hosts one browser fragment per tab config, read as JSON from shared preferences, with a bottom
 * bar that switches tabs by hiding and showing child fragments. onViewCreated registers this
 * fragment as the global back-key handler when none exists yet. It then loads the config and
 * pre-creates Sonic sessions for the tab URLs once storage write permission is granted. Last, it
 * builds the toolbar, the fragments and the bar, in that order. Keys on the root view are routed
 * to onKeyDown, which either pops an outer screen or, at the root, needs two back presses within 2
 * seconds before calling the exit listener.
 */
package com.jalnorio.webkit.wtymainframekit.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.fragment.BaseFragment;
import com.jalnorio.webkit.baselib.i.FragmentKeyDown;
import com.jalnorio.webkit.baselib.i.KeyBackEventHandler;
import com.jalnorio.webkit.baselib.manager.ScreenManager;
import com.jalnorio.webkit.baselib.utils.BaseTools;
import com.jalnorio.webkit.wtymainframekit.R;
import com.jalnorio.webkit.wtymainframekit.bean.BasicConfigBean;
import com.jalnorio.webkit.wtymainframekit.config.ConstantConfig;
import com.jalnorio.webkit.wtymainframekit.sdk.sonic.SonicConfig;
import com.jalnorio.webkit.wtymainframekit.sdk.sonic.SonicEngine;
import com.jalnorio.webkit.wtymainframekit.sdk.sonic.SonicRuntimeImpl;
import com.jalnorio.webkit.wtymainframekit.sdk.sonic.SonicSessionConfig;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;
import com.jalnorio.webkit.baselib.utils.SharedPreferencesUtil;
import com.jalnorio.webkit.wtymainframekit.utils.Tools;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class TabMain extends BaseFragment implements KeyBackEventHandler {

    /**
     * Lets onRequestPermissionsResult tell its own request apart from others, which go to the
     * superclass.
     */
    private final static int PERMISSION_REQUEST_CODE_STORAGE = 1;

    private LinearLayout ll_rbtn_contain;

    private ArrayList<BasicConfigBean> baseConfigBeans = new ArrayList<>();


    public static TabMain getInstance(Bundle bundle) {
        TabMain frag = new TabMain();
        if (null != frag) {
            frag.setArguments(bundle);
        }
        return frag;
    }

    /**
     * Holds one BrowserFragment per config entry, in the same order as the bar's cells.
     */
    private Fragment[] mFragments;

    /**
     * Holds the index of the visible fragment. It starts at 0, which matches the fragment that
     * initFragment adds first.
     */
    private int mIndex;

    private Toolbar mToolBar;
    private ImageView mToolBar_back;
    private View mToolBar_line;
    private ImageView mToolBar_finish;
    private TextView mToolBar_title;
    private ImageView mToolBar_more;//更多
    private String themeColor;//主题色

    @Override
    public int getContentLayout() {
        return R.layout.mo_wtymainframekit_replace_fragment_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers only when no handler exists, so an earlier handler keeps priority;
        // backlistener forwards keys to whichever handler is registered.
        if (BaseTools.getInstance().keyBackEventHandler == null)
            BaseTools.getInstance().setKeyBackEventHandler(this);

        initData();
        // Sonic setup needs storage permission. Without it, setup waits for
        // onRequestPermissionsResult.
        if (hasPermission()) {
            initSonicEngine();
        } else {
            requestPermission();
        }


        // initView must come first because setTabDefult writes the toolbar title. initFragment
        // must come before the bar because setIndexSelected reads mFragments.
        initView();
        initFragment();
        initBottom_navigation_bar();


    }

    private void initData() {
        // Both keys may be missing, in which case null is returned.
        String config = SharedPreferencesUtil.getStringData(getActivity(), "CONFIG", null);
        themeColor = SharedPreferencesUtil.getStringData(getActivity(), "THEMECOLOR", null);

        baseConfigBeans = DataFactory.jsonToArrayList(config, BasicConfigBean.class);
    }

    private void initView() {
        mToolBar = (Toolbar) rootView.findViewById(R.id.toolbar);
        mToolBar_back = (ImageView) rootView.findViewById(R.id.iv_back);
        mToolBar_line = (View) rootView.findViewById(R.id.view_line);
        mToolBar_finish = (ImageView) rootView.findViewById(R.id.iv_finish);
        mToolBar_title = (TextView) rootView.findViewById(R.id.toolbar_title);
        mToolBar_more = (ImageView) rootView.findViewById(R.id.iv_more);

        mToolBar_back.setVisibility(View.GONE);
        mToolBar_line.setVisibility(View.GONE);
        mToolBar_finish.setVisibility(View.GONE);
        mToolBar_more.setVisibility(View.GONE);

        // Only "#RRGGBB" values tint the toolbar.
        if (themeColor != null && themeColor.startsWith("#") && themeColor.length() == 7)
            mToolBar.setBackgroundColor(Color.parseColor(themeColor));

        // The toolbar stays hidden, but its title is still updated on every tab switch.
        mToolBar.setVisibility(View.GONE);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reclaims focus and reattaches the key listener on every resume so that key events keep
        // reaching this fragment.
        initKeyBackListener();

    }

    private void initKeyBackListener() {
        if (rootView != null) {
            // Without focusable-in-touch-mode, the view could not take focus on touch devices and
            // would get no key events.
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            rootView.setOnKeyListener(backlistener);
        }
    }

    private void initFragment() {
        // Index 0 is added below, so at least one config entry is required.
        mFragments = new Fragment[baseConfigBeans.size()];
        for (int i = 0; i < baseConfigBeans.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putString("url_key", baseConfigBeans.get(i).getTabURL());
            mFragments[i] = BrowserFragment.getInstance(bundle);
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Only the first tab is added here; other tabs are added the first time they are selected.
        ft.add(R.id.fl_content, mFragments[0], mFragments[0].getTag());
        ft.addToBackStack(mFragments[0].getClass().getSimpleName());
        ft.commit();
    }

    /**
     * 初始化底部按钮栏
     */
    private void initBottom_navigation_bar() {
        ll_rbtn_contain = (LinearLayout) rootView.findViewById(R.id.ll_rbtn_contain);

        // With 0 or 1 tab, the bar is hidden and setIndexSelected never runs, so the toolbar title
        // is never set.
        if (baseConfigBeans.size() <= 1) {
            ll_rbtn_contain.setVisibility(View.GONE);
            return;
        }

        for (int i = 0; i < baseConfigBeans.size(); i++) {
            final int index = i;
            RelativeLayout contain = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.mo_wtymainframekit_tab_bottom_layout, null);
            ImageView iv_tab = (ImageView) contain.findViewById(R.id.iv_tab);
            TextView tv_tab = (TextView) contain.findViewById(R.id.tv_tab);
            // The icon is resolved by resource name, for example tabIcon "home" gives
            // "home_default_bg".
            iv_tab.setImageResource(BaseTools.getInstance().getMipmapResource(getActivity(), baseConfigBeans.get(i).getTabIcon() + "_default_bg"));
            tv_tab.setTextColor(getActivity().getResources().getColor(R.color.colorDefult));
            tv_tab.setText(baseConfigBeans.get(i).getTabName());
            contain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setIndexSelected(index);
                }
            });
            LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            ll_rbtn_contain.addView(contain, btnlp);


        }

        // This paints the initial highlight. Because mIndex is already 0, no fragment transaction
        // runs.
        setIndexSelected(0);
    }

    /**
     * 设置选中的tabitem为主题色,其余tabitem为默认的状态
     */
    public void setTabDefult(int index) {
        // Selected cell i gets the themed text and a "_select_bg" icon tinted by getAlphaBitmap.
        // Every other cell is reset to the default color and its "_default_bg" icon. themeColor is
        // dereferenced without a null check, so it must be set whenever the bar has two or more
        // tabs.
        for (int i = 0; i < baseConfigBeans.size(); i++) {
            RelativeLayout contain = (RelativeLayout) ll_rbtn_contain.getChildAt(i);
            TextView tv_tab = (TextView) contain.findViewById(R.id.tv_tab);
            ImageView iv_tab = (ImageView) contain.findViewById(R.id.iv_tab);

            if (i == index) {
                mToolBar_title.setText(baseConfigBeans.get(i).getTabName());
                if (themeColor.startsWith("#") && themeColor.length() == 7) {
                    tv_tab.setTextColor(Color.parseColor(themeColor));
                    iv_tab.setImageDrawable(BaseTools.getInstance().getAlphaBitmap(getActivity(), baseConfigBeans.get(i).getTabIcon() + "_select_bg", themeColor));
                }


            } else {
                tv_tab.setTextColor(getActivity().getResources().getColor(R.color.colorDefult));
                iv_tab.setImageResource(BaseTools.getInstance().getMipmapResource(getActivity(), baseConfigBeans.get(i).getTabIcon() + "_default_bg"));
            }
        }

    }

    /**
     * @param index 设置选中的tabitem下标
     */
    public void setIndexSelected(int index) {

        // The repaint runs before the early return, so clicking the current tab only repaints it
        // and starts no transaction.
        setTabDefult(index);

        if (mIndex == index) {
            return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Hides the current tab, then adds the target or shows it again. For example, going from 0
        // to 2 the first time adds fragment 2 with a back-stack entry, and later visits only show
        // it.
        ft.hide(mFragments[mIndex]);

        if (!mFragments[index].isAdded()) {
            Fragment mFragment = mFragments[index];
            ft.add(R.id.fl_content, mFragment, mFragment.getTag()).show(mFragment);
            // Every newly added tab pushes its own entry onto the child back stack.
            ft.addToBackStack(mFragment.getTag());
        } else {
            ft.show(mFragments[index]);
        }
        ft.commit();

        mIndex = index;
        mToolBar_title.setText(baseConfigBeans.get(index).getTabName());
        // Reattaches the key listener because the fragment switch can move focus away from the
        // root view.
        initKeyBackListener();

    }

    private void initSonicEngine() {
        // Init SonicEngine
        if (!SonicEngine.isGetInstanceAllowed()) {
            SonicEngine.createInstance(new SonicRuntimeImpl(getActivity()), new SonicConfig.Builder().build());
        }
        SonicSessionConfig.Builder sessionConfigBuilder = new SonicSessionConfig.Builder();
        sessionConfigBuilder.setSupportLocalServer(true);


        // Pre-creates sessions only for URLs that isValid accepts; other tabs load without a
        // session.
        for (int i = 0; i < baseConfigBeans.size(); i++) {
            if (BaseTools.getInstance().isValid(baseConfigBeans.get(i).getTabURL()))
                SonicEngine.getInstance().preCreateSession(baseConfigBeans.get(i).getTabURL(), sessionConfigBuilder.build());
        }


    }

    private boolean hasPermission() {
        // Below Android M, permissions are granted at install time, so the check passes without
        // asking.
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M ||
                getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (PERMISSION_REQUEST_CODE_STORAGE == requestCode) {
            // An interrupted request gives no result; a denial asks again only while the system
            // would still show the dialog.
            if (grantResults.length == 0) {
            } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermission();
                }
            } else {
                // Runs the Sonic setup that onViewCreated deferred.
                initSonicEngine();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Holds the time of the last back press that showed the exit hint. It starts at 0, so the
     * first press always shows the hint.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The cast holds because initFragment fills mFragments only with BrowserFragment
        // instances.
        BrowserFragment webFragment = (BrowserFragment) mFragments[mIndex];
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the outer fragment manager holds more than one screen, back goes to the current
            // screen. That screen may consume it through FragmentKeyDown or onBack; if neither
            // does, the top screen is pulled.
            if(ConstantConfig.fragmentManager.getBackStackEntryCount()>1){
                if(BaseConstants.currentScreen!=null && BaseConstants.currentScreen instanceof FragmentKeyDown){
                    FragmentKeyDown mFragmentKeyDown=(FragmentKeyDown)BaseConstants.currentScreen;
                    if(mFragmentKeyDown.onFragmentKeyDown( keyCode, event))
                        return true;
                }
                if(BaseConstants.currentScreen==null || !(BaseConstants.currentScreen.onBack()))
                    ScreenManager.pullScreen();

            }else if (webFragment != null) {
                // At the root, the web fragment gets the key first. Only if it does not handle the
                // key does the double-press check run. For example, a press at 10000 ms with
                // exitTime 0 shows the hint and stores 10000; a press at 11500 is within 2000 ms
                // and calls onKeyback.
                if (!webFragment.onFragmentKeyDown(keyCode, event) && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((System.currentTimeMillis() - exitTime) > 2000) {
                        Toast.makeText(BaseConstants.mainActivity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                        exitTime = System.currentTimeMillis();
                    } else {
                        if (Tools.getInstance().listener != null) {
                            Tools.getInstance().listener.onKeyback();
                        }
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Applies the same two-press exit rule when there is no current web fragment.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(BaseConstants.mainActivity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    if (Tools.getInstance().listener != null) {
                        Tools.getInstance().listener.onKeyback();
                    }
                }
            }
        }

        // Returns true in every case, so every key routed here counts as consumed.
        return true;
    }
    private View.OnKeyListener backlistener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Volume keys return false so that the system still handles them.
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                    return false;

                default:
                    // Only ACTION_DOWN is forwarded, so each press is handled once; ACTION_UP
                    // falls through and returns false.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // every other key is handled as back
                        BaseTools.getInstance().keyBackEventHandler.onKeyDown(
                                KeyEvent.KEYCODE_BACK, event);
                        return true;
                    }
            }
            return false;
        }
    };

    @Override
    public void setOnKeyDown() {
        // Reclaims focus and the key listener when this is requested through the back-handler
        // interface.
        initKeyBackListener();
    }
}
