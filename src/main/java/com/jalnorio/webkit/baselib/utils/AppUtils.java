/*
 * Reads app and device facts from the Context and its PackageManager. Through
 * setGlobalLayoutListener it also turns window layout changes into soft-keyboard open and close
 * events for Tools' listener. Package lookups share getPackageInfo, which yields null instead of
 * throwing, so the version getters fall back to 0 or an empty string.
 */
package com.jalnorio.webkit.baselib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.jalnorio.webkit.wtymainframekit.utils.Tools;

import java.lang.ref.WeakReference;

/**
 * Class: AppUtils</br>
 * Description: 应用与设备信息
 */
public class AppUtils {

    /**
     * @return 是否平板（屏幕尺寸 large 及以上）
     */
    public static boolean isTabletDevice(Context context) {
        // Masks screenLayout down to its size bits, so LARGE and XLARGE both pass the >= test.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * @return 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before truncation rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5,
        // stored as 28 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Last activity given to setGlobalLayoutListener, held weakly so a finished activity can still
     * be collected.
     */
    private static WeakReference<Activity> sLayoutActivity;

    /**
     * Watches the activity's visible height and reports the soft keyboard to the main frame
     * module: code 10103 when it opens, 10104 when it closes, with "h" = keyboard height in dp.
     * Registered once per activity.
     */
    public static void setGlobalLayoutListener(Activity activity) {
        // Only a repeat call for the same activity as the last call is skipped; any other activity
        // replaces the reference and gets its own listener.
        if (sLayoutActivity != null && sLayoutActivity.get() == activity) {
            return;
        }
        sLayoutActivity = new WeakReference<>(activity);
        final View decorView = activity.getWindow().getDecorView();
        final float density = activity.getResources().getDisplayMetrics().density;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Last reported state; it starts false, so a first layout with the keyboard closed
            // sends nothing.
            private boolean isShown;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int screenHeight = decorView.getRootView().getHeight();
                // Root height minus the visible frame's bottom: with a 2000 px root and
                // rect.bottom at 1200, the keyboard is 800 px, above 2000 / 4 = 500, so it counts
                // as shown.
                int keyboardHeight = screenHeight - rect.bottom;
                boolean shown = keyboardHeight > screenHeight / 4;
                // Only state changes are reported. While the listener is null, isShown is left
                // untouched, so the change is still sent on a later layout once a listener exists.
                if (shown == isShown || Tools.getInstance().listener == null) {
                    return;
                }
                isShown = shown;
                Bundle bundle = new Bundle();
                // Height is sent in dp: 800 px at density 2.5 gives 320. Closing always sends 0.
                bundle.putDouble("h", shown ? keyboardHeight / density : 0);
                Tools.getInstance().listener.onController(shown ? 10103 : 10104, bundle);
            }
        });
    }
}
