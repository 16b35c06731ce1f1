/*
 * Supplies the ongoing notification for the inherited download service. It is tapped through a
 * PendingIntent wrapping an empty Intent.
 */
package com.jalnorio.wtyvideoplayerkit.download.service_;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.jalnorio.download.DownloadService;
import com.jalnorio.wtyvideoplayerkit.R;

public class NFDownloadService extends DownloadService{
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected Notification createNotification() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,intent, 0);
		Notification notification = new Notification.Builder(this)
		.setSmallIcon(R.mipmap.ic_icon)//设置小图标
		.setContentTitle("资源下载中")//设置标题
		.setContentText(getTotalDownloadSpeed() / 1000 + "KB/S  "+runningTasks.size()+"任务下载中   "+waitingTasks.size()+"个任务等待中")//设置通知内容
		.setContentIntent(contentIntent).build();
		return notification;
	}
}
