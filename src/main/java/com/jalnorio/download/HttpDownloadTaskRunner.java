/*
 * Downloads a single URL into a file under dir, resuming from a saved byte position kept in a
 * DownloadProgress. start launches an HttpDownloadThread, which calls initialize, ensureDirectory,
 * writeChunk, saveIfDue and markCompleted on this runner. stop cancels that thread, close also
 * saves unsaved progress, and purge deletes the directory and marks the runner released so later
 * writes, opens and notifications do nothing. initLock guards loading the progress, fileLock
 * guards the open file and the progress position, and each thread holds threadLock for its whole
 * run.
 */
package com.jalnorio.download;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.jalnorio.UrlUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONException;

public class HttpDownloadTaskRunner extends DownloadTaskRunner {

    RandomAccessFile file;
    final Object initLock = new Object();
    final Object fileLock = new Object();
    /**
     * A thread holds this for its whole run, so a thread started after stop waits until the
     * cancelled one has saved and closed the file.
     */
    Object threadLock = new Object();
    DownloadProgress progress;
    boolean initialized = false;
    /**
     * True when bytes have been written since the last progress save.
     */
    boolean dirty = false;
    long lastSaveTime = System.currentTimeMillis();
    /**
     * Position at the last progress save; saveIfDue measures new bytes from here.
     */
    long savedSize;
    HttpDownloadThread downloadThread;

    public HttpDownloadTaskRunner(Context context, String dir, String url){
        this(context, null, dir, url, null);
    }

    public HttpDownloadTaskRunner(Context context, Handler handler, String dir, String url, String filename) {
        super(context, handler, dir, url);
        this.progress = new DownloadProgress(dir);
        this.progress.url = url;
        this.progress.filename = filename;
    }

    @Override
    public synchronized void start() {
        if (this.state == DownloadState.Completed) {
            return;
        }
        // Running is set before the thread starts, so a download that ends at once is not put
        // back to Running. A new thread is started only when none is alive; otherwise the
        // running thread keeps going.
        this.setState(DownloadState.Running);
        if (this.downloadThread == null || !this.downloadThread.isAlive()) {
            this.downloadThread = new HttpDownloadThread(this);
            this.downloadThread.start();
        }
    }

    @Override
    public synchronized void stop() {
        if (this.downloadThread != null) {
            this.downloadThread.cancel();
            this.downloadThread = null;
        }
        if (this.state != DownloadState.Completed) {
            this.setState(DownloadState.Stopped);
        }
    }

    @Override
    public synchronized void purge() {
        // purge takes initLock and then fileLock, so it waits until no thread is inside initialize
        // or a file method before deleting the directory. released is set last, under both locks,
        // so later initialize, writeChunk and openFile calls return without recreating anything.
        this.stop();
        synchronized (this.initLock) {
            synchronized (this.fileLock) {
                try {
                    this.closeFile();
                } catch (IOException e) {
                    Log.e("HttpDownloadTask", Log.getStackTraceString(e));
                }
                this.progress.reset();
                UrlUtil.deleteDir(this.dir);
                this.reset();
                this.released = true;
            }
        }
    }

    @Override
    public synchronized void close() {
        // Unlike purge, close keeps the files and leaves released false, so the runner can be
        // started again.
        this.stop();
        try {
            this.saveIfDirty();
        } catch (IOException e) {
            Log.e("HttpDownloadTask", Log.getStackTraceString(e));
        }
    }

    public String getFilename() {
        return this.progress.filename;
    }

    void applyFilename(String filename) {
        // A server-suggested name is adopted only when no name is set yet and nothing has been
        // written, so bytes already on disk are never left behind under the old path.
        if (filename != null && !filename.isEmpty()) {
            if (progress.filename==null || this.progress.filename.isEmpty()) {
                if (this.progress.position == 0) {
                    this.progress.filename = filename;
                    try {
                        this.closeFile();//换了名字，关闭全文件，后面继续写会重新打开
                    } catch (IOException e) {
                        Log.e("HttpDownloadTask", Log.getStackTraceString(e));
                    }
                }
            }
        }
    }

    /**
     * Without a name, the data goes to a file named file inside dir.
     */
    String getFilePath() {
        if (this.progress.filename != null &&
                !this.progress.filename.isEmpty()) {
            return this.dir + File.separator + this.progress.filename;
        } else {
            return this.dir + File.separator + "file";
        }
    }

    void initialize() {
        synchronized (this.initLock) {
            // Runs once per runner: the progress is loaded from disk and the sizes are refreshed.
            // savedSize starts at the loaded position, so the 1 MB rule in saveIfDue counts only
            // new bytes.
            if (this.released || this.initialized) {
                return;
            }
            this.progress.load();
            this.updateSizes();
            this.savedSize = this.downloadSize;
            this.initialized = true;
        }
    }

    void ensureDirectory() throws DownloadException {
        synchronized (this.fileLock) {
            if (this.released) {
                return;
            }
            File dirFile = new File(this.dir);
            if (dirFile.isFile()) {
                // A plain file at this path fails the runner and throws; the result of mkdirs is
                // not checked.
                this.failWithException(this.dir + " is not dir!");
            }
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        }
    }

    void openFile() throws IOException {
        synchronized (this.fileLock) {
            if (this.released) {
                return;
            }
            // The file is opened on first use and reused until closeFile; rw mode keeps the
            // existing bytes, which resuming needs.
            if (this.file == null) {
                this.file = new RandomAccessFile(this.getFilePath(), "rw");
            }
        }
    }

    void closeFile() throws IOException {
        synchronized (this.fileLock) {
            if (this.file != null) {
                this.file.close();
                this.file = null;
            }
        }
    }

    void writeChunk(byte[] data, int start, int length) throws IOException {
        synchronized (this.fileLock) {
            if (this.released) {
                return;
            }
            openFile();
            // Each chunk is written at progress.position, so if the thread resets the position to
            // 0, later data overwrites the file from the start.
            this.file.seek(this.progress.position);
            this.file.write(data, start, length);
            this.progress.position += length;
            this.dirty = true;
            this.speedMeter.addBytes(length);
            this.updateSizes();
            this.notifyProgress();
        }
    }

    void updateSizes() {
        this.totalSize = progress.total;
        this.downloadSize = this.progress.position;
    }

    void saveIfDue() throws IOException {
        synchronized (this.fileLock) {
            // Example: with a savedSize of 0, a position of 1048577 bytes triggers a save even
            // within ten seconds.
            if (System.currentTimeMillis() - this.lastSaveTime > 10000 ||
                    this.progress.position > this.savedSize + 1024 * 1024) {
                // 10秒或1M
                this.saveIfDirty();
            }
        }
    }

    void saveIfDirty() throws IOException {
        synchronized (this.fileLock) {
            if (this.dirty) {
                this.flushAndSave();
            }
        }
    }

    void flushAndSave() throws IOException {
        synchronized (this.fileLock) {
            if (this.released) {
                return;
            }
            // File data is synced to disk before the progress is saved, so the stored position
            // does not run ahead of the bytes actually flushed.
            this.file.getFD().sync();
            try {
                this.progress.save();
            } catch (JSONException e) {
                Log.e("HttpDownloadTask", Log.getStackTraceString(e));
            }
            this.lastSaveTime = System.currentTimeMillis();
            this.savedSize = progress.position;
            this.dirty = false;
        }
    }

    void markCompleted() throws IOException {
        // The final position becomes the total, so a download of unknown size ends with an exact
        // total.
        this.progress.total = this.progress.position;
        this.updateSizes();
        this.saveIfDirty();
        this.setState(DownloadState.Completed);
    }
}
