/*
 * Integer event codes, 20001 to 20012 plus 20022 and 20023, grouped in one class. As static final
 * int constants they are inlined into calling code at compile time, so changing a value requires
 * recompiling those callers.
 */
package com.jalnorio.wtyvideoplayerkit.quantity;

public class EventConfig {

	// 打开音频播放器
	public final static int TEST_OPEN_AUDIOPLAYER = 20005;
	// 关闭音频播放器
	public final static int DESTROY_AUDIOPLAYER = 20004;
	// 打开音频播放器
	public final static int JUMP_AUDIOPLAYERFRAGMENT  = 20006;
	// 打开三视窗播放器
	public final static int OPEN_THREEVIDEO  = 20007;
	// 调用APICloud
	public final static int INVOKE_APICloud  = 20008;
	// 执行脚本
	public final static int EXECSCRIPT_KIT  = 20009;
	// 关闭三视窗播放器
	public final static int CLOSE_VIDEOPLAY_KIT  = 20010;
	// 打开直播界面
	public final static int OPEN_LIVE_KIT  = 20011;
	// 打开直播回顾界面
	public final static int OPEN_LIVEWATCH_KIT  = 20012;

	//调整三视窗播放器界面
	public final static int ADJUST_VideoView  = 20023;
	/**
	 * Has the same value as ADJUST_VideoView, so code comparing codes cannot tell the two apart,
	 * and they cannot be separate labels in one switch.
	 */
	public final static int ADJUST_AliVideoView  = 20023;
	// 主页面开启
	public final static int OPEN_MAINNATIVAPAGE = 20001;
	// 主页面开启悬浮窗
	public final static int OPEN_SUSPENDION_BOX = 20002;
	// 主页面移除悬浮窗
	public final static int REMOVE_SUSPENDION_BOX = 20003;
	//实物手机返回键触发apicloud返回事件
	public final static int BUTTON_KEYBACK = 20022;

}
