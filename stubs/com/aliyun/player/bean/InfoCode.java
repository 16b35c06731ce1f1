// Stand-in for Aliyun's player SDK (com.aliyun.player, not served): info event codes.
package com.aliyun.player.bean;

public enum InfoCode {
    Unknown, LoopingStart, BufferedPosition, CurrentPosition, AutoPlayStart
}
