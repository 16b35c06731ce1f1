// Stand-in for the hybrid-app engine's (APICloud) UZCoreUtil: small helpers of the engine.
package com.uzmap.pkg.uzcore;

import com.uzmap.pkg.uzapp.UZApplication;

public class UZCoreUtil {

    /** dp to px with the application's display density, rounded. */
    public static int dipToPix(int dip) {
        float density = UZApplication.instance().getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }
}
