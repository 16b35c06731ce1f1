/*
 * Adds back-key handling to BaseFragment: on each resume the root view is made focusable and given
 * a key listener that sends a back press to fragmentOnKeyDown.
 */
package com.jalnorio.webkit.baselib.fragment;

import android.view.KeyEvent;
import android.view.View;

/**
 * Class: BackBaseFragment</br>
 * Description: 物理返回键交给fragmentOnKeyDown()处理的Fragment
 */
public abstract class BackBaseFragment extends BaseFragment {

    /**
     * 返回键按下
     */
    public abstract void fragmentOnKeyDown();

    @Override
    public void onResume() {
        super.onResume();
        // The key listener only gets events while the root view holds focus, so focus is taken
        // again on every resume.
        if (rootView != null) {
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            rootView.setOnKeyListener(backlistener);
        }
    }

    private View.OnKeyListener backlistener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only ACTION_DOWN is acted on, so one press calls fragmentOnKeyDown once; the
            // matching up event and all other keys return false and pass on.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                fragmentOnKeyDown();
                return true;
            }
            return false;
        }
    };
}
