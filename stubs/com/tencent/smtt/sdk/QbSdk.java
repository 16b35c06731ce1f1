// Stand-in for Tencent's X5 browser core (com.tencent.smtt.sdk.QbSdk): no X5 kernel here, pages use the system WebView.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    private static boolean initialised;

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    /**
     * Reports the core ready and the view set up without the X5 kernel (false: system WebView).
     */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        initialised = true;
        if (callback != null) {
            // Both callbacks run before this returns; the X5 SDK calls them later, asynchronously.
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }

    public static boolean isInitialised() {
        return initialised;
    }
}
