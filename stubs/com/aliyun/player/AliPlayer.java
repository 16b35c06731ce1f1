// Stand-in for Aliyun's player SDK (com.aliyun.player, not served): the player type the app holds.
package com.aliyun.player;

public interface AliPlayer extends IPlayer {
}
