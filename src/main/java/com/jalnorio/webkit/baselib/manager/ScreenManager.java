/*
 * Moves BaseFragment screens on and off the back stack of BaseConstants.fragmentManager, which
 * must be set before any call. Each fragment is tagged, and each back-stack entry named, with the
 * fragment's class name, so later findFragmentByTag and popBackStack calls can find a screen by
 * its class. Push methods also store the new fragment in BaseConstants.currentScreen, and most of
 * them call setRootScreen so that CurrentRootScreenName follows the bottom back-stack entry. The
 * push, replace, hide and show methods and pullToAssignScreen catch and print any exception;
 * pullScreen, pullScreen_Live and pullScreenLast let exceptions through.
 */
package com.jalnorio.webkit.baselib.manager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalnorio.webkit.baselib.R;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.fragment.BaseFragment;

/**
 * Class: ScreenManager</br>
 * Description: Fragment管理类
 */
public class ScreenManager {

    /**
     * Null args become an empty Bundle so the fragment has arguments, and pullToAssignScreen takes
     * missing arguments as a reason to push a fresh copy. commit() is asynchronous, so the
     * fragment is not attached yet when this returns.
     */
    public static final void pushScreen(Class<? extends BaseFragment> baseFragment, Bundle args) {
        try {
            final BaseFragment curScreen = baseFragment.newInstance();
            if (args == null)
                args = new Bundle();
            curScreen.setArguments(args);
            BaseConstants.currentScreen = curScreen;
            FragmentTransaction transaction = BaseConstants.fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.add(R.id.viewContainer, curScreen, baseFragment.getName());
            transaction.addToBackStack(baseFragment.getName());
            transaction.commit();
            setRootScreen(baseFragment.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as pushScreen with args, but the fragment goes into live_viewContainer instead of
     * viewContainer.
     */
    public static final void pushScreenLive(Class<? extends BaseFragment> baseFragment, Bundle args) {
        try {
            final BaseFragment curScreen = baseFragment.newInstance();
            if (args == null)
                args = new Bundle();
            curScreen.setArguments(args);
            BaseConstants.currentScreen = curScreen;
            FragmentTransaction transaction = BaseConstants.fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.add(R.id.live_viewContainer, curScreen, baseFragment.getName());
            transaction.addToBackStack(baseFragment.getName());
            transaction.commit();
            setRootScreen(baseFragment.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Also targets live_viewContainer, but sets no arguments and skips setRootScreen;
     * getArguments() therefore stays null, and a later pullToAssignScreen for this class pushes a
     * new instance.
     */
    public static final void pushScreen(Class<? extends BaseFragment> baseFragment) {
        try {
            final BaseFragment curScreen = baseFragment.newInstance();
            BaseConstants.currentScreen = curScreen;
            FragmentTransaction transaction = BaseConstants.fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.add(R.id.live_viewContainer, curScreen, baseFragment.getName());
            transaction.addToBackStack(baseFragment.getName());
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 替换根Fragment,并将替换当前Fragment
     */
    public static final void replaceRootPushScreen(Class<? extends BaseFragment> baseFragment, Bundle args) {
        // Pops the root entry and everything above it at once, then replaces the container content
        // and runs the commit immediately, so the new fragment is attached before onResume is
        // called on it directly. Example: stack [A, B, C] with root A becomes [D] when D is
        // pushed.
        try {
            final BaseFragment curScreen = baseFragment.newInstance();
            if (args == null)
                args = new Bundle();
            curScreen.setArguments(args);
            BaseConstants.currentScreen = curScreen;
            BaseConstants.fragmentManager.popBackStackImmediate(BaseConstants.CurrentRootScreenName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction transaction = BaseConstants.fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.replace(R.id.viewContainer, curScreen, baseFragment.getName());
            transaction.addToBackStack(baseFragment.getName());
            transaction.commit();
            BaseConstants.fragmentManager.executePendingTransactions();
            BaseConstants.currentScreen.onResume();
            setRootScreen(baseFragment.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退到指定Fragment
     */
    public static final void pullToAssignScreen(Class<? extends BaseFragment> assign, Bundle args) {
        // popBackStackImmediate with flag 0 removes only the entries above the named one. Example:
        // with stack [A, B, C] and assign B, the stack becomes [A, B] and args are merged into B's
        // existing Bundle. If B has no fragment or no arguments, a new B is pushed instead, and
        // onResume is then called directly on the result.
        try {
            BaseConstants.fragmentManager.popBackStackImmediate(assign.getName(), 0);
            BaseConstants.currentScreen = (BaseFragment) BaseConstants.fragmentManager.findFragmentByTag(assign.getName());
            if (BaseConstants.currentScreen == null || BaseConstants.currentScreen.getArguments() == null) {
                pushScreen(assign, args);
            } else {
                if (args != null)
                    BaseConstants.currentScreen.getArguments().putAll(args);
            }
            BaseConstants.currentScreen.onResume();
            setRootScreen(assign.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 在指定Fragment上Push新Fragment
     */
    public static final void pushOntoAssignScreen(Class<? extends BaseFragment> baseFragment, Bundle args, Class<? extends BaseFragment> assign) {
        try {
            final BaseFragment curScreen = baseFragment.newInstance();
            if (args == null)
                args = new Bundle();
            curScreen.setArguments(args);
            BaseConstants.currentScreen = curScreen;
            // popBackStack is queued, and commit queues the add after it, so the pop runs first.
            // Example: stack [A, B, C] with assign A and a push of D ends as [A, D].
            BaseConstants.fragmentManager.popBackStack(assign.getName(), 0);
            FragmentTransaction transaction = BaseConstants.fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.add(R.id.viewContainer, curScreen, baseFragment.getName());
            transaction.addToBackStack(baseFragment.getName());
            transaction.commit();
            setRootScreen(baseFragment.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 替换当前的Fragment
     */
    public static final void replaceCurScreen(Class<? extends BaseFragment> baseFragment, Bundle args) {
        try {
            final BaseFragment curScreen = baseFragment.newInstance();
            if (args == null)
                args = new Bundle();
            curScreen.setArguments(args);
            BaseConstants.currentScreen = curScreen;
            FragmentTransaction transaction = BaseConstants.fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // The pop is queued before commit queues the add, so the top entry goes first and the
            // entry count stays the same: [A, B] becomes [A, D].
            BaseConstants.fragmentManager.popBackStack();
            transaction.add(R.id.viewContainer, curScreen, baseFragment.getName());
            transaction.addToBackStack(baseFragment.getName());
            transaction.commit();
            setRootScreen(baseFragment.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置横屏的根Fragment
     */
    public static void setRootScreen(final String name) {
        // Each call registers one more listener and none is removed here, so all earlier listeners
        // fire on every change as well. When the stack empties, each listener writes its own
        // captured name, and the last one to run decides the value. When one entry remains, all of
        // them write that entry's name.
        BaseConstants.fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (BaseConstants.fragmentManager.getBackStackEntryCount() == 0)
                    BaseConstants.CurrentRootScreenName = name;
                if (BaseConstants.fragmentManager.getBackStackEntryCount() == 1)
                    BaseConstants.CurrentRootScreenName = BaseConstants.fragmentManager.getBackStackEntryAt(0).getName();

            }
        });
    }

    /**
     * Uses the given instance and commits without addToBackStack, so the back key cannot undo this
     * replace and the entry count does not change.
     */
    public static final void replaceScreen(BaseFragment screen, Bundle args) {
        try {
            if (args == null)
                args = new Bundle();
            screen.setArguments(args);
            FragmentTransaction transaction = BaseConstants.fragmentManager.beginTransaction();
            transaction.replace(R.id.viewContainer, screen, screen.getClass().getName());
            transaction.commit();
            setRootScreen(screen.getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Adds and hides in one transaction, so the fragment gets a back-stack entry and is attached
     * but not visible; unlike the push methods, currentScreen is left unchanged.
     */
    public static final void hideScreen(Class<? extends BaseFragment> baseFragment, Bundle args) {
        try {
            final BaseFragment curScreen = baseFragment.newInstance();
            if (args == null)
                args = new Bundle();
            curScreen.setArguments(args);
            FragmentTransaction transaction = BaseConstants.fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.add(R.id.viewContainer, curScreen, curScreen.getClass().getName());
            transaction.addToBackStack(curScreen.getClass().getName());
            transaction.hide(curScreen);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the fragment with a back-stack entry and leaves currentScreen unchanged.
     */
    public static final void showScreen(Class<? extends BaseFragment> baseFragment, Bundle args) {
        try {
            final BaseFragment curScreen = baseFragment.newInstance();
            if (args == null)
                args = new Bundle();
            curScreen.setArguments(args);
            FragmentTransaction transaction = BaseConstants.fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.add(R.id.viewContainer, curScreen, curScreen.getClass().getName());
            transaction.addToBackStack(curScreen.getClass().getName());
            transaction.show(curScreen);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回上一个Fragment
     */
    public static final void pullScreen() {
        // 用来设置横屏时，音频播放条返回事件走的是向下一个屏幕
        if (BaseConstants.fragmentManager.getBackStackEntryCount() > 1) {
            // If the top entry is the audio player fragment and it is not hidden, back detaches
            // that fragment and returns; its back-stack entry stays, so no other screen is popped.
            String toScreenName = BaseConstants.fragmentManager.getBackStackEntryAt(BaseConstants.fragmentManager.getBackStackEntryCount() - 1).getName();
            if (TextUtils.equals(toScreenName, "com.jalnorio.wtyvideoplayerkit.fragment.AudioPlayerFragment") && !BaseConstants.audioFragmentIsHidden) {
                FragmentTransaction transaction = BaseConstants.fragmentManager.beginTransaction();
                Fragment fragment = BaseConstants.fragmentManager.findFragmentByTag(toScreenName);
                transaction.detach(fragment);
                transaction.commit();
                return;
            }
        }
        // 针对回放中的下拉通知栏影响到activity状态
        if (!BaseConstants.isPause) {
            // While isPause is true, back does nothing here. Example: with [A, B, C] the count is
            // 3, the pop of C is queued, and index 1 gives B as currentScreen.
            if (BaseConstants.fragmentManager.getBackStackEntryCount() > 1) {
                BaseConstants.fragmentManager.popBackStack();
                // The pop runs later, so the entry below the top is the screen that stays.
                String name = BaseConstants.fragmentManager.getBackStackEntryAt(BaseConstants.fragmentManager.getBackStackEntryCount() - 2).getName();
                if (BaseConstants.fragmentManager.findFragmentByTag(name) instanceof BaseFragment) {
                    BaseConstants.currentScreen = (BaseFragment) BaseConstants.fragmentManager.findFragmentByTag(BaseConstants.fragmentManager.getBackStackEntryAt(BaseConstants.fragmentManager.getBackStackEntryCount() - 2).getName());
                }
            } else if (BaseConstants.fragmentManager.getBackStackEntryCount() == 1) {
                // With a single entry, currentScreen is set to that fragment before pullScreenLast
                // queues its pop, so the stack ends empty while currentScreen still refers to the
                // popped fragment.
                if (BaseConstants.fragmentManager.findFragmentByTag(BaseConstants.fragmentManager.getBackStackEntryAt(0).getName()) instanceof BaseFragment) {
                    BaseConstants.currentScreen = (BaseFragment) BaseConstants.fragmentManager.findFragmentByTag(BaseConstants.fragmentManager.getBackStackEntryAt(0).getName());
                    pullScreenLast();
                }
            }
        }
    }



    public static final void pullScreen_Live() {
        // 用来设置横屏时，音频播放条返回事件走的是向下一个屏幕
        if (BaseConstants.fragmentManager.getBackStackEntryCount() > 1) {
            String toScreenName = BaseConstants.fragmentManager.getBackStackEntryAt(BaseConstants.fragmentManager.getBackStackEntryCount() - 1).getName();
            if (TextUtils.equals(toScreenName, "com.jalnorio.wtyvideoplayerkit.fragment.AudioPlayerFragment") && !BaseConstants.audioFragmentIsHidden) {
                FragmentTransaction transaction = BaseConstants.fragmentManager.beginTransaction();
                Fragment fragment = BaseConstants.fragmentManager.findFragmentByTag(toScreenName);
                transaction.detach(fragment);
                transaction.commit();
                return;
            }
        }
        // 针对回放中的下拉通知栏影响到activity状态
        if (!BaseConstants.isPause) {
            if (BaseConstants.fragmentManager.getBackStackEntryCount() > 1) {

                // Unlike pullScreen, the top entry is popped immediately by its id, so the new top
                // is read at count - 1 afterwards: [A, B, C] becomes [A, B] with B as
                // currentScreen.
                final int topId = BaseConstants.fragmentManager.getBackStackEntryAt(BaseConstants.fragmentManager.getBackStackEntryCount() - 1).getId();
                BaseConstants.fragmentManager.popBackStackImmediate(topId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                if (BaseConstants.fragmentManager.getBackStackEntryCount() > 0) {
                    final String name = BaseConstants.fragmentManager.getBackStackEntryAt(BaseConstants.fragmentManager.getBackStackEntryCount() - 1).getName();
                    if (BaseConstants.fragmentManager.findFragmentByTag(name) instanceof BaseFragment) {
                        BaseConstants.currentScreen = (BaseFragment) BaseConstants.fragmentManager.findFragmentByTag(name);
                    }
                }
            } else if (BaseConstants.fragmentManager.getBackStackEntryCount() == 1) {
                if (BaseConstants.fragmentManager.findFragmentByTag(BaseConstants.fragmentManager.getBackStackEntryAt(0).getName()) instanceof BaseFragment) {
                    BaseConstants.currentScreen = (BaseFragment) BaseConstants.fragmentManager.findFragmentByTag(BaseConstants.fragmentManager.getBackStackEntryAt(0).getName());
                    pullScreenLast();
                }
            }
        }
    }
    /**
     * 返回到首页
     */
    public static final void pullScreenLast() {
        // Queues a pop of only the top back-stack entry; the stack changes when that queued action
        // runs.
        BaseConstants.fragmentManager.popBackStack();
    }

    public static final void setCurrentScreen() {
        String toScreenName = BaseConstants.fragmentManager.getBackStackEntryAt(BaseConstants.fragmentManager.getBackStackEntryCount() - 1).getName();
        BaseConstants.fragmentManager.findFragmentByTag(toScreenName);
    }
}
