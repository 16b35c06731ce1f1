package com.jalnorio.wtyvideoplayerkit.quantity;

import android.os.Bundle;

/**
 * Callback from the kit's views and fragments to the module that the engine created
 * (held by Tools.listener).
 */
public interface UZModuleListener {

    /**
     * A view asks the module to act; code is one of the EventConfig values (20001...20023).
     */
    void onController(int code, Bundle bundle);

    /**
     * The engine's activity is finishing.
     */
    void onKeyback();
}
