/*
 * Runs one update check per getInstance call. The constructor hands itself to UpgradeModle as its
 * ControllerInterface, and the result comes back through updateView(). If the fetched
 * UpdateApkBean has a higher version code than the installed app and a package URL, a dialog
 * offers the update. Accepting downloads the package on a background thread into the app's apk
 * folder, posts progress to the main thread, then opens the system installer. A forced update
 * cannot be dismissed.
 */
package com.jalnorio.webkit.wtymainframekit.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalnorio.webkit.baselib.i.ControllerInterface;
import com.jalnorio.webkit.wtymainframekit.bean.UpdateApkBean;
import com.jalnorio.webkit.wtymainframekit.controller.UpgradeModle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Update check: UpgradeModle asks ConstantConfig.DOWNURL; a newer version code than the installed
 * one is offered, its package downloaded with a progress view and handed to the installer.
 */
public class CheckedUpgrade implements ControllerInterface {
    /**
     * The installer intent carries this MIME type so the system opens the file as an Android
     * package.
     */
    public static final String APK_MIME = "application/vnd.android.package-archive";
    private final Context mContext;
    private final UpgradeModle upgradeModle;
    /**
     * Main-looper handler: the download thread posts progress and the result here, because dialogs
     * and toasts must be touched on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;
    /**
     * Set only after a successful download, so getApkFile() returns null before that or after a
     * failure.
     */
    private File apkFile;

    private CheckedUpgrade(Context context) {
        mContext = context;
        upgradeModle = new UpgradeModle(this);
    }

    /**
     * Starts one check and returns its controller.
     */
    public static CheckedUpgrade getInstance(Context context) {
        // Makes a new controller per call, so each call starts a separate request and may show its
        // own dialog.
        CheckedUpgrade checkedUpgrade = new CheckedUpgrade(context);
        checkedUpgrade.upgradeModle.checkedUpgrade();
        return checkedUpgrade;
    }

    public static int installedVersionCode(Context context) {
        try {
            // Returns the versionCode of the running package, or 0 if the package manager cannot
            // find it; with 0, any positive remote version counts as newer.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public File getApkFile() {
        return apkFile;
    }

    @Override
    public void updateView() {
        final UpdateApkBean bean = upgradeModle.updateApkBean;
        // Shows nothing when there is no bean, when the remote version is not above the installed
        // one (e.g. remote 12 against installed 12), or when there is no URL to download from.
        if (bean == null || bean.getVersionCode() <= installedVersionCode(mContext)
                || TextUtils.isEmpty(bean.getApkUrl())) {
            return;
        }
        // A dialog cannot be attached to an activity that is finishing, so the result is dropped
        // in that case.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        // The title carries the version name when there is one. A forced update is not cancellable
        // and gets no 以后再说 button, so 立即更新 is its only button.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle("发现新版本" + (bean.getVersionName() == null ? "" : " " + bean.getVersionName()))
                .setMessage(bean.getContent() == null ? "" : bean.getContent())
                .setCancelable(!bean.isForce())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(bean.getApkUrl());
                    }
                });
        if (!bean.isForce()) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    @Override
    public void netErrorUpdateView() {
    }

    @Override
    public void emptyUpdateView() {
    }

    private void download(final String url) {
        // The dialog is not cancellable, so the user waits until the download thread reports
        // success or failure.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle("正在下载新版本");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Prefers app-specific external storage and falls back to internal storage when external
        // storage is not available.
        File dir = mContext.getExternalFilesDir("apk");
        if (dir == null) {
            dir = new File(mContext.getFilesDir(), "apk");
        }
        dir.mkdirs();
        // Fixed name, so each download overwrites the previous update.apk.
        final File file = new File(dir, "update.apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    // A blocking call, which is why this runs off the main thread.
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                    if (response.isSuccessful() && response.body() != null) {
                        // contentLength is -1 when the server sends no length; progress is then
                        // never posted and the bar stays at 0.
                        long total = response.body().contentLength();
                        try (InputStream in = response.body().byteStream();
                             OutputStream out = new FileOutputStream(file)) {
                            byte[] buf = new byte[8192];
                            long done = 0;
                            int n;
                            while ((n = in.read(buf)) != -1) {
                                out.write(buf, 0, n);
                                done += n;
                                if (total > 0) {
                                    // Percent done, e.g. 4,000,000 of 8,000,000 bytes gives 50;
                                    // done is a long, so done * 100 does not overflow for
                                    // realistic sizes.
                                    final int progress = (int) (done * 100 / total);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.setProgress(progress);
                                        }
                                    });
                                }
                            }
                        }
                        // Reached only when the whole body was copied and both streams closed
                        // without an exception.
                        ok = true;
                    }
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A final copy so the posted Runnable can read the outcome.
                final boolean finished = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (finished) {
                            // Recorded before install so getApkFile() points at the package being
                            // installed.
                            apkFile = file;
                            install(file);
                        } else {
                            Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows starting the installer from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, APK_MIME);
        mContext.startActivity(intent);
    }
}
