// Stand-in for the hybrid-app engine's (APICloud) RefreshHeader: a custom pull-to-refresh header for its web pages.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.view.View;

/** The engine asks the header for its view and sizes and tells it the pull state; the header draws it. */
public abstract class RefreshHeader {

    public abstract View onCreateView(Context context);

    public abstract void onDestroyView();

    /** Pull distance in px past which releasing refreshes. */
    public abstract int getRefreshingThreshold(Context context);

    /** Height in px of the header view. */
    public abstract int getViewHeight(Context context);

    public abstract void onStateChange(int state);

    public abstract void onScrollY(int curScrollY);

    public abstract void onRelease();

    public abstract void onRefresh();

    public abstract void onSetRefreshInfo(UZModuleContext moduleContext);

    public abstract void onForceRefresh();

    public abstract void onSetVisibility(int ifVisible);
}
