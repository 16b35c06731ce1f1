/*
 * Supplies the notification for the download service, showing the total speed and the counts of
 * running and waiting tasks taken from the inherited DownloadService state.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.jalnorio.download.DownloadService;
import com.jalnorio.webkit.wtymainframekit.R;

public class NFDownloadService extends DownloadService {
	private static final String CHANNEL_ID = "resource_download";

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected Notification createNotification() {

		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Android 6 and later get FLAG_IMMUTABLE, because newer Android versions require a
		// PendingIntent to declare its mutability; older versions pass no flags.
		PendingIntent pendIntent = PendingIntent.getActivity(this, 0,intent,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
		Notification.Builder builder;
		// From Android 8 a channel is required, and creating it again on each call with the same
		// id does not add a second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, "资源下载", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}

		return  builder
						.setSmallIcon(R.mipmap.ic_icon)
						.setContentTitle("资源下载中")
						.setContentText(getTotalDownloadSpeed()/1000 +"KB/S  "+ runningTasks.size()+"任务下载中   "+waitingTasks.size()+"个任务等待中").setContentIntent(pendIntent)
						.build();

	}
	
}
