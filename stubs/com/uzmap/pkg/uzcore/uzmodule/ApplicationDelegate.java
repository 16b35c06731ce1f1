// Stand-in for the hybrid-app engine's (APICloud) ApplicationDelegate: a module's hooks into the app's life.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;

/**
 * Declared per module in the modules file; {@link com.uzmap.pkg.uzapp.UZApplication} creates one of each when the
 * application is created and calls it when the engine's window activity resumes, pauses and finishes.
 */
public abstract class ApplicationDelegate {

    public void onApplicationCreate(Context context, AppInfo appInfo) {
    }

    public void onActivityResume(Activity activity, AppInfo appInfo) {
    }

    public void onActivityPause(Activity activity, AppInfo appInfo) {
    }

    public void onActivityFinish(Activity activity, AppInfo appInfo) {
    }
}
