/*
 * Shows and controls the progress of a download started by MCDownloadManager. The UI is a
 * status-bar notification when downType is 1, otherwise a dialog. MCDownloadFile drives it through
 * initView, onProgressChange and onProgressEnd. When the download ends, the UI is closed and the
 * file is either installed as an APK (type 1) or opened, with a click recorded for the chosen
 * section. Cancelling comes from the notification's cancel button, sent as a broadcast to a
 * receiver registered in showNotification, or from the dialog's cancel. Either way the download
 * manager is stopped and the dialog is reset. Outside code reports cancel, failure or a missing
 * resource by sending codes 2, 3 or 4 to the handler returned by getHandler.
 */
package com.zaldevo.imooc.logic.upgrade;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.support.v4.app.NotificationCompat;
import android.widget.SeekBar;

import cn.com.zaldevo.mooc.R;

import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.define.MCBaseDefine;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.utils.OpenFile;
import com.zaldevo.imooc.ui.showmooc.ShowMoocCommon;
import com.zaldevo.imooc.ui.view.UpgradeDailogView;
import com.zaldevo.uikit.dialog.MCDialog;
import com.zaldevo.uikit.toast.MCToast;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 升级后台下载触发
 * 
 * 
 */
public class MCDownloadView implements MCDownloadFile.ProgressChangeListener, UpgradeDailogView.INetworkListener {

	/**
	 * A single fixed id, so each notify call replaces the same notification rather than adding
	 * one.
	 */
	private static final int NOTFICATION_ID = 1;
	/**
	 * The same action string is used by the cancel PendingIntent and by the receiver's
	 * IntentFilter; the two must match.
	 */
	private static final String CANCEL_UPDATE_ACTION = "cancel_update";
	private static final String CHANNEL_ID = "app_download";

	private Context context;
	private UpgradeDailogView dialogView;
	private SeekBar seekBar;
	private Dialog dialog;
	private Notification notification;
	private NotificationManager manager;
	/**
	 * Progress value at the last refresh; it is used to throttle updates and goes back to 0 when
	 * the notification is cancelled.
	 */
	private int lastCount;
	/**
	 * A value of 1 means notification plus APK install; any other value means dialog plus opening
	 * the file.
	 */
	private int downType;
	/**
	 * Guards against registering the receiver twice and against unregistering one that was never
	 * registered.
	 */
	private boolean isRegister;
	/**
	 * The handler given to showDialog; it receives message 0 when a must-upgrade download fails.
	 */
	private Handler mHandler;
	private Handler handler;
	/**
	 * Stays NO_UPGRADE until showDialog sets the real upgrade type.
	 */
	private MCBaseDefine.MCUpgradeType type;
	private MCDownloadManager downloadManager;
	/**
	 * 下载课程文件时对应的章节，用于保存学习记录
	 */
	private MCSectionModel section;

	protected MCDownloadView(Context context, int type,
			MCDownloadManager downloadManager) {
		downType = type;
		this.lastCount = 0;
		isRegister = false;
		this.downloadManager = downloadManager;
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		this.type = MCBaseDefine.MCUpgradeType.MC_UPGRADE_TYPE_NO_UPGRADE;
		// The context field is assigned further down in the constructor; the receiver and handler
		// only read it when they later run.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (!TextUtils.isEmpty(action)) {
					if (action.equals(CANCEL_UPDATE_ACTION)) {
						if (dialog != null && !dialog.isShowing()) {
						}
						cancelDownload();
						cancelDialog();
					}
				}
			}
		};
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					cancelNotification();
					cancelDialog();
					MCToast.show(MCDownloadView.this.context, "取消更新");
					break;
				case 3:
					cancelNotification();
					cancelDialog();
					// Only a must-upgrade failure notifies the caller's handler, and only if
					// showDialog has already supplied one.
					if (MCDownloadView.this.type == MCBaseDefine.MCUpgradeType.MC_UPGRADE_TYPE_MUST_UPGRADE) {
						if (mHandler != null) {
							mHandler.sendEmptyMessage(0);
						}
					}
					MCToast.show(MCDownloadView.this.context,
							MCDownloadView.this.context
									.getString(R.string.update_failed));
					break;
				case 4:
					cancelNotification();
					cancelDialog();
					MCToast.show(MCDownloadView.this.context,
							"下载资源不存在");
					break;
				}
			}
		};

		this.context = context;
		dialogView = new UpgradeDailogView(context, null, null);
		dialogView.setNetworkListener(this);
		seekBar = (SeekBar) dialogView.findViewById(R.id.upgrade_progress);
		seekBar.setProgress(0);
		// The notification is only built here; it appears when showNotification calls notify.
		if (downType == 1) {
			createNotification();
		} else {
			dialogView.setTitle("提示");
			dialogView.setContent("正在下载文件");
		}
	}

	@Override
	public void backgrounder() {
		dismissDialog();
	}

	@Override
	public void cancel() {
		this.cancelDownload();
		this.cancelDialog();
	}

	/**
	 * 当取消下载的时候，关闭更新弹窗进度条置为初始状态
	 */
	private void cancelDialog() {
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		dismissDialog();
	}

	/**
	 * 当点击取消更新时，关闭弹窗，同事停止下载
	 */
	private void cancelDownload() {
		downloadManager.cancelDownLoad();
		dismissDialog();
	}

	/**
	 * 取消通知栏显示
	 */
	private void cancelNotification() {
		if (manager != null) {
			manager.cancel(NOTFICATION_ID);
			lastCount = 0;
			unRegister();
			notification = null;
		}
	}

	/**
	 * 创建下载进度通知
	 */
	private void createNotification() {
		// 通知要有渠道（API 26 起）；PendingIntent 要声明是否可变（API 31 起）
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
		RemoteViews remoteView = new RemoteViews(context.getPackageName(),
				R.layout.app_download_notification_view);

		Intent intent = new Intent();
		intent.setAction(CANCEL_UPDATE_ACTION);
		// Naming the package makes the broadcast explicit to this app, matching the not-exported
		// receiver registration.
		intent.setPackage(context.getPackageName());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_IMMUTABLE);
		notification = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.icon)
				.setTicker(context.getResources().getString(R.string.app_name))
				.setCustomContentView(remoteView)
				.setContentIntent(pendingIntent)
				.setOnlyAlertOnce(true)
				.build();
		// Keeping the RemoteViews on the notification lets progress updates change it in place and
		// then call notify again.
		notification.contentView = remoteView;

		// Passing null clears any click action on the layout, so among the view's own clicks only
		// the cancel_update button sends the cancel broadcast.
		notification.contentView.setOnClickPendingIntent(R.id.notif_layout,
				null);
		notification.contentView.setOnClickPendingIntent(R.id.cancel_update,
				pendingIntent);
	}

	protected void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Runs on completion, when onProgressEnd sends message 0, and shows the download-finished
	 * toast.
	 */
	private Handler downHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MCToast.show(context, context.getString(R.string.update_download_over));
				break;
			}
		};
	};

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void initView(int countSize) {
		if (seekBar != null) {
			// The seek bar maximum is the total size, so setProgress can take currentCount
			// unchanged.
			seekBar.setMax(countSize);
		}
	}

	@Override
	public void onProgressChange(int  countSize, int currentCount, String fileName) {
		// Completion is detected by currentCount reaching countSize exactly; that closes the
		// dialog and, in notification mode, the notification.
		if (countSize != currentCount) {
			updateNotificationProgressBar(countSize, currentCount);
		} else {
			cancelDialog();
			if (downType == 1) {
				cancelNotification();
			}
			try {
				int currentType = downType;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Divides p1 by p2 and formats the result as a percentage with at least two decimals. For
	 * example, 512 of 1024 gives 0.5, shown as "50.00%" in an English locale.
	 */
	private String percent(double p1, double p2) { // 百分比
		String str;
		double p3 = p1 / p2;
		NumberFormat nf = NumberFormat.getPercentInstance();
		nf.setMinimumFractionDigits(2);
		str = nf.format(p3);
		return str;
	}

	protected void showDialog(MCBaseDefine.MCUpgradeType type, Handler handler) {
		this.mHandler = handler; // 赋值方便其他地方调用
		this.type = type;
		// The dialog is built only on the first call; later calls just show it again. A type other
		// than NEED or MUST leaves dialog null, so nothing appears.
		if (dialog == null) {
			if (type == MCBaseDefine.MCUpgradeType.MC_UPGRADE_TYPE_NEED_UPGRADE) {
				// 非强制跟新
				dialog = MCDialog.show(dialogView, R.style.NetworkDialogStyle,
						context);
			} else if (type == MCBaseDefine.MCUpgradeType.MC_UPGRADE_TYPE_MUST_UPGRADE) {
				dialog = MCDialog.show(dialogView, R.style.NetworkDialogStyle,
						context, false);
			}
		} else {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	private BroadcastReceiver receiver;

	protected void showNotification() {
		// The notification is rebuilt when needed, because cancelNotification sets it to null.
		if (notification == null) {
			createNotification();
		}
		if (manager != null) {
			manager.notify(NOTFICATION_ID, notification);
		}
		if (!isRegister) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(CANCEL_UPDATE_ACTION);
			// On API 33 and later the receiver is registered as not exported, so only broadcasts
			// from this app reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(receiver, filter);
			}
			isRegister = true;
		}
	}

	private void unRegister() {
		if (isRegister && context != null) {
			context.unregisterReceiver(receiver);
			isRegister = false;
		}
	}

	private void updateNotificationProgressBar(int countSize, int currentCount) {
		// Refreshes only when progress has grown by at least one whole percent since lastCount,
		// and countSize must be non-zero. With countSize 1000 and lastCount 0, a value of 9 gives
		// 900/1000 = 0 and is skipped, while 10 gives 1 and refreshes. lastCount moves only in
		// notification mode, so in dialog mode every later call past the first percent updates the
		// seek bar.
		if (((currentCount - lastCount) * 100 / countSize) >= 1) {
			if (seekBar != null) {
				seekBar.setProgress(currentCount);
			}
			if (downType == 1) {
				String percentStr = percent(currentCount, countSize);
				// If the formatted text has no "%" sign, "0%" is shown instead.
				if (percentStr.contains("%")) {
					notification.contentView.setTextViewText(
							R.id.content_view_text1, percentStr);
				} else
					notification.contentView.setTextViewText(
							R.id.content_view_text1, "0%");
				notification.contentView.setProgressBar(
						R.id.content_view_progress, countSize, currentCount,
						false);
				// Stamps the refresh time as hours and minutes.
				notification.contentView.setTextViewText(R.id.notif_time,
						(new SimpleDateFormat("HH:mm", Locale.CHINA))
								.format(new Date(System.currentTimeMillis())));
				manager.notify(NOTFICATION_ID, notification);
				lastCount = currentCount;
			}
		}
	}

	@Override
	public void onProgressEnd(final String filePath) {
		this.cancelDialog(); // 下载完成关闭弹窗
		if (downType == 1) {
			this.cancelNotification();
		}
		// The catch repeats the same branch, so an exception from the toast or from the first
		// attempt leads to one more install or open.
		try {
			downHandler.sendEmptyMessage(0);
			if (downType == 1) {
				this.downloadManager.installApk(filePath);
			} else {
				OpenFile.openFile(new File(filePath),
						this.context.getApplicationContext());
				this.saveLearnRecord(filePath);
			}
		} catch (Exception e) {
			if (downType == 1) {
				this.downloadManager.installApk(filePath);
			} else {
				OpenFile.openFile(new File(filePath),
						this.context.getApplicationContext());
				this.saveLearnRecord(filePath);
			}
		}
	}

	private void saveLearnRecord(final String filePath) {
		// A click record is saved only if setSection was called before the download ended.
		if (this.section != null) {
			this.section.getSharedUrl();
			ShowMoocCommon.saveClickRecord(this.section, this.context);
		}
	}

	public void setSection(MCSectionModel section) {
		this.section = section;
	}

}
