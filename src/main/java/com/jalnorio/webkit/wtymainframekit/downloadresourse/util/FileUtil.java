/*
 * File helpers for the download feature. They format byte counts, measure storage and file sizes,
 * check the base download path for free space, copy and delete files, and open a downloaded file
 * in another app. resPreview first asks the download service for the task's file path, then falls
 * back to the downloadinfo table, and hands the file to a viewer through a FileProvider URI.
 * VideoConfig supplies the download path and the context used for the cache directory.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.jalnorio.download.DownloadService;
import com.jalnorio.download.DownloadTask;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.base.MCDownloadHelper;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.db.DBCommon;
import com.jalnorio.wtyvideoplayerkit.quantity.VideoConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 文件工具：大小格式化、存储空间、下载文件的预览、复制和删除
 */
public class FileUtil {

    /**
     * 下载所需的最小可用空间
     */
    public static final long MIN_AVAILABLE_SPACE = 100L * 1024 * 1024;

    /**
     * Two decimal places, such as "1.50KB".
     */
    public static String FormetFileSize(long size) {
        return format(size, new DecimalFormat("#0.00"));
    }

    /**
     * One decimal place, such as "1.5KB".
     */
    public static String FormetFileSizeSmall(long size) {
        return format(size, new DecimalFormat("#0.0"));
    }

    /**
     * Uses 1024-based units and treats zero or negative sizes as "0B". For example 1536 gives
     * 1536/1024 = 1.5, shown as "1.50KB"; 1048576 gives "1.00MB". DecimalFormat follows the
     * default locale, so the decimal mark may be a comma.
     */
    private static String format(long size, DecimalFormat df) {
        if (size <= 0) {
            return "0B";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + "MB";
        }
        return df.format(size / (1024d * 1024 * 1024)) + "GB";
    }

    /**
     * 下载位置所在存储是否还有足够空间
     */
    public static boolean isAvaiableSpace() {
        // The comparison is strict, so exactly 100 MiB free counts as not enough. If no ancestor
        // of the path exists, the free space reads 0 and the result is false.
        return getAvailaleSDSize(VideoConfig.BASE_DOWNLOAD_PATH) > MIN_AVAILABLE_SPACE;
    }

    /**
     * 下载所在存储的根目录
     */
    public static String getDownloadSDcardPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 是否有第二张存储卡
     */
    public static boolean isTwoSdcard(Context context) {
        // There is one entry per storage volume, and an entry can be null while its volume is
        // unavailable, so the second entry must be present.
        File[] dirs = context.getExternalFilesDirs(null);
        return dirs != null && dirs.length > 1 && dirs[1] != null;
    }

    public static long getAllSDSize(String path) {
        File file = existing(path);
        return file == null ? 0 : file.getTotalSpace();
    }

    public static long getAvailaleSDSize(String path) {
        File file = existing(path);
        return file == null ? 0 : file.getUsableSpace();
    }

    /**
     * Walks up to the nearest existing ancestor, so the space for a download directory not yet
     * created is measured on its volume. Returns null for a null path or when no ancestor exists.
     */
    private static File existing(String path) {
        File file = path == null ? null : new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file;
    }

    public static boolean isFileExistsInPhoneOrSdcard(String fileName, Context context) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        // fileName is relative and is tried under the base download path first, then under every
        // app-specific external directory.
        if (new File(VideoConfig.BASE_DOWNLOAD_PATH, fileName).exists()) {
            return true;
        }
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir != null && new File(dir, fileName).exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Parent directories are created first. FileOutputStream truncates an existing target, so that
     * target is overwritten. Closing each stream also closes its channel.
     */
    public static void fileChannelCopyByPath(String from, String to) throws IOException {
        File target = new File(to);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        FileInputStream in = new FileInputStream(from);
        FileOutputStream out = new FileOutputStream(target);
        try {
            FileChannel source = in.getChannel();
            FileChannel dest = out.getChannel();
            source.transferTo(0, source.size(), dest);
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * 缓存目录（“清除缓存”清空的目录）
     */
    public static String getSDPath() {
        // getExternalCacheDir returns null when external storage is unavailable, so internal cache
        // is the fallback. VideoConfig.mContext must be set before this is called.
        File dir = VideoConfig.mContext.getExternalCacheDir();
        if (dir == null) {
            dir = VideoConfig.mContext.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 文件或目录的大小
     */
    public static long getFileSize(String path) {
        return size(new File(path));
    }

    /**
     * Sums regular files recursively. A directory that cannot be listed adds 0, and a path that
     * does not exist has length 0.
     */
    private static long size(File file) {
        if (file.isDirectory()) {
            long total = 0;
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    total += size(f);
                }
            }
            return total;
        }
        return file.length();
    }

    /**
     * 删除目录及其中全部内容
     */
    public static void delFolder(String path) {
        // The directory is emptied first because File.delete fails on a non-empty directory.
        File dir = new File(path);
        deleteAll(dir);
        dir.delete();
    }

    /**
     * 删除目录中的全部内容（目录本身保留）
     */
    public static void deleteAll(File file) {
        // Depth-first: each child directory is emptied before it is deleted. On a plain file
        // listFiles returns null, so nothing happens.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteAll(f);
                f.delete();
            }
        }
    }

    /**
     * 用外部应用打开已下载的文件；文件位置取自下载服务中的任务，服务中没有时取自下载记录
     */
    public static void resPreview(Context context, String taskId) {
        String path = null;
        DownloadService service = MCDownloadHelper.getInstance();
        // The lookup is skipped when there is no service instance or no task id.
        DownloadTask task = service == null || taskId == null ? null : service.getDownloadTaskById(taskId);
        if (task != null) {
            path = service.getHttpFilePath(task);
        }
        if (TextUtils.isEmpty(path) && taskId != null) {
            // Falls back to the stored download record, taking localPath from the first row whose
            // TASK_ID matches.
            Cursor cursor = context.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                    new String[]{"localPath"}, "TASK_ID=?", new String[]{taskId}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        // The path must name an existing regular file; a directory or a stale record ends here
        // with a toast.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(path);
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase(Locale.ROOT);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // The authority must match a FileProvider declared in the manifest as package name plus
        // ".fileprovider"; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime == null ? "*/*" : mime);
        // NEW_TASK lets a non-Activity context start the viewer, and the read grant lets the
        // viewer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
