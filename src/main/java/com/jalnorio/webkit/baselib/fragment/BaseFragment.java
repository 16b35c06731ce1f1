/*
 * Base for screens: it keeps the host activity from onAttach, inflates getContentLayout into
 * rootView in onCreateView, and offers onBack so subclasses can consume the back key.
 */
package com.jalnorio.webkit.baselib.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Class: BaseFragment</br>
 * Description: 所有界面Fragment的基类，由ScreenManager压入viewContainer
 */
public abstract class BaseFragment extends Fragment {
    /**
     * 宿主Activity
     */
    protected Activity mContext;
    /**
     * getContentLayout()加载出的根视图
     */
    protected View rootView;

    /**
     * ScreenManager creates screens through newInstance(), so every subclass keeps a public
     * no-arg constructor.
     */
    public BaseFragment() {
    }

    /**
     * @return 界面的布局id
     */
    public abstract int getContentLayout();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; otherwise mContext stays null until onCreateView falls
        // back to getActivity.
        if (context instanceof Activity) {
            mContext = (Activity) context;
        }
    }

    /**
     * Inflates with the activity's inflater, so <fragment> tags of the layout land in
     * getFragmentManager(), where the screens look them up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContext == null) {
            mContext = getActivity();
        }
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = mContext.getLayoutInflater().inflate(getContentLayout(), container, false);
        return rootView;
    }

    /**
     * 返回键处理
     *
     * @return true 已处理，不再退出当前界面
     */
    public boolean onBack() {
        // Subclasses override this to keep the screen open; this base never consumes the key.
        return false;
    }
}
