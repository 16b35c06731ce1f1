// Stand-in for Aliyun's player SDK (com.aliyun.player, not served): player settings (referrer sent with requests).
package com.aliyun.player.nativeclass;

public class PlayerConfig {
    public String mReferrer;
    public int mNetworkTimeout = 15000;
}
