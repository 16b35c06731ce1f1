/*
 * Runs one HTTP transfer for an HttpDownloadTaskRunner on its own thread. run holds the runner's
 * threadLock, sets up the runner and its directory, then calls download in a loop with a
 * one-second pause until the runner is Completed or the thread is cancelled. Each download call
 * opens one ranged request from the saved position and streams the body into the runner's file in
 * 1024-byte chunks; an IO error returns so that the loop can retry. On exit, the runner's progress
 * is saved and its file is closed.
 */
package com.jalnorio.download;

import android.util.Log;
import android.webkit.URLUtil;

import com.jalnorio.JalnorioIsHeader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloadThread extends Thread {

    HttpDownloadTaskRunner runner;
    boolean cancelled = false;
    /**
     * Count of consecutive IOExceptions; it is reset to 0 after each chunk is written.
     */
    int failures = 0;

    HttpDownloadThread(HttpDownloadTaskRunner runner) {
        this.runner = runner;
    }

    void download() throws DownloadException {
        if (this.cancelled) {
            return;
        }
        URL url;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            url = new URL(this.runner.progress.url);
            conn = (HttpURLConnection) url.openConnection();
            // Two-second connect and read timeouts surface as IOExceptions and count as failures.
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(2000);
            // Resumes from the saved byte; a position of 5000 sends bytes=5000-.
            conn.setRequestProperty("Range", "bytes=" + this.runner.progress.position + "-");
            // Extra headers come from two parallel lists matched by index, so the value list must
            // be at least as long as the key list.
            if(JalnorioIsHeader.header_key_list!=null&&JalnorioIsHeader.header_key_list.size()>0){
                for(int i=0;i<JalnorioIsHeader.header_key_list.size();i++){
                    conn.setRequestProperty(JalnorioIsHeader.header_key_list.get(i), JalnorioIsHeader.header_value_list.get(i));
                }
            }
            int rc = conn.getResponseCode();
            // 416 means the requested start is at or past the end, so the bytes already saved are
            // taken as the whole file.
            if (rc == 416) {
                this.runner.markCompleted();//416 Requested Range Not Satisfiable
                return;
            }
            if (rc == 200 || rc == 206) {
                // 200 success, be used when http header range not working
                // 206 Partial Content
                String range = conn.getHeaderField("Content-Range");
                if (range != null) {
                    try {
                        // The total is the text after the last slash, so bytes 100-199/1000 gives
                        // 1000. A non-number such as * is ignored and the old total is kept.
                        this.runner.progress.total = Long.parseLong(range.substring(range.lastIndexOf("/") + 1));
                        this.runner.updateSizes();
                    } catch (Exception e) {
                    }
                } else {
                    // Without Content-Range the body starts at byte 0, so writing restarts at the
                    // start of the file; Content-Length, when it parses, becomes the total.
                    this.runner.progress.position = 0;//http header range not working, reset to 0
                    String len = conn.getHeaderField("Content-Length");
                    if (len != null) {
                        try {
                            this.runner.progress.total = Long.parseLong(len);
                        } catch (Exception e) {
                        }
                    }
                    this.runner.updateSizes();
                }
                String filename = URLUtil.guessFileName(this.runner.progress.url,
                        conn.getHeaderField("Content-Disposition"), conn.getHeaderField("Content-Type"));
                // The guessed name is used only if the runner has no name yet and nothing has been
                // written.
                this.runner.applyFilename(filename);
            } else {
                // Any other status code sets Error and throws.
                this.runner.failWithException("http service return " + rc);
            }
            if (this.cancelled) {
                return;
            }
            is = conn.getInputStream();
            if (this.cancelled) {
                return;
            }

            byte buf[] = new byte[1024];
            int length;
            while ((length = is.read(buf)) != -1) {
                this.runner.writeChunk(buf, 0, length);
                this.runner.saveIfDue();
                // Each successful chunk clears the retry count, so only unbroken runs of errors
                // count toward the limit.
                this.failures = 0;
                if (this.cancelled) {
                    return;
                }
            }
            this.runner.markCompleted();

        } catch (IOException e) { // timeout or connection refused
            this.failures ++;
            if(this.failures>10){
                // The 11th consecutive IOException sets Error and throws out of download, which
                // ends the run loop.
                this.runner.failWithException("too many failed times!");
            }
            Log.d("HttpDownloadTask", "IOException:"+this.runner.progress.url);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void run() {
        synchronized (this.runner.threadLock) {
            try {
                if (this.cancelled) {
                    return;
                }
                this.runner.initialize();
                this.runner.ensureDirectory();
                while (!this.cancelled) {
                    this.download();
                    // Otherwise download returned after an IO error, and the loop waits a second
                    // and retries.
                    if (this.cancelled || this.runner.getDownloadState() == DownloadState.Completed) {
                        break;
                    }
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        Log.d("HttpDownloadTask", Log.getStackTraceString(e));
                    }
                }
            }catch (DownloadException e){
                // DownloadException is only logged, because here it comes from failWithException,
                // which has already set Error.
                Log.d("HttpDownloadTask", Log.getStackTraceString(e));
            }catch (Exception e){
                Log.e("HttpDownloadTask", Log.getStackTraceString(e));
                // An unexpected error marks the runner as Error, with the exception's message.
                this.runner.fail("not catch exception "+e.getMessage());
            }finally {
                try {
                    // Runs on every exit, including a cancel, so written bytes and their position
                    // are saved and the file handle is released.
                    this.runner.saveIfDirty();
                    this.runner.closeFile();
                } catch (IOException e) {
                    Log.e("HttpDownloadTask", Log.getStackTraceString(e));
                }
            }
        }
    }

    public void cancel() {
        // The interrupt cuts the one-second sleep short; download checks the flag itself between
        // steps and after each chunk.
        this.cancelled = true;
        this.interrupt();
    }
}
