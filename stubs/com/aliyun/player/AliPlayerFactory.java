// Stand-in for Aliyun's player SDK (com.aliyun.player, not served): creates the stand-in renderer.
package com.aliyun.player;

import android.content.Context;

public class AliPlayerFactory {
    public static AliPlayer createAliPlayer(Context context) {
        // The context is ignored, and this player draws nothing, unlike the SDK's player.
        return new StandInAliPlayer();
    }
}
