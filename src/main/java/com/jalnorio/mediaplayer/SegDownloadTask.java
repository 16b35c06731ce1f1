/*
 * Runs as a background thread that downloads a segmented video into local files through runner.
 * Holding runner.lock, it loads the playlist, ensures the directory, loads the manifest when
 * videoInfo is still null, then requests byte ranges until runner reports finished or the task is
 * cancelled. Data arrives through readChunk, which passes each read to runner, and
 * onSegmentComplete, which advances the segment. Files are flushed and closed whatever the
 * outcome.
 */
package com.jalnorio.mediaplayer;

import android.util.Log;

import com.jalnorio.download.DownloadException;
import com.jalnorio.download.DownloadState;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONException;

class SegDownloadTask extends LoaderThread implements SegmentLoader.ChunkReader
{
    final JalnorioSegDownloadTaskRunner runner;

    SegDownloadTask(JalnorioSegDownloadTaskRunner runner)
    {
        super(runner.memoryCache, runner.subtitleTrack, runner.diskCache, false);
        // Marks the loader's app info as a download and copies each request header under a "c_"
        // prefix.
        loader.appInfo.put("type", "download");
        loader.collectAppInfo(runner.getContext());
        if(runner.headers != null)
        {
            for(Map.Entry<String, String> e : runner.headers.entrySet())
            {
                loader.appInfo.put("c_" + e.getKey(), e.getValue());
            }
        }
        this.runner = runner;
    }

    @SneakyThrows
    void loadMeta()
    {
        SegmentLoader.LoadResult res = loader.loadWithRetry(runner.progress.localPath);
        // Success saves the raw manifest and parses it; NotFound fails the download; any other
        // status leaves runner untouched here.
        switch(res.status)
        {
            case Success:
                try {
                    runner.saveSegment(res.data);
                    runner.parseManifest(res.data);
                    runner.flushIfNeeded();
                }
                catch (JSONException e) {
                    Log.e("JalnorioMediaPlayer", Log.getStackTraceString(e));
                    runner.failWithException("meta.json parse error!");
                }
                break;
            case NotFound:
                runner.failWithException("load meta.json failed!");
        }
    }

    @SneakyThrows
    void downloadSegments()
    {
        while(!cancelled && !runner.finished)
        {
                long startPosition = runner.progress.pendingBytes;
                // request up to the end of the current 4 MiB block
                long endPosition = (long)Math.floor(startPosition / 4194304L) * 4194304L + 4194304L - 1;
                try {
                    loader.loadSegment(this, runner.videoInfo, runner.progress.qualityIndex, runner.progress.segmentIndex, runner.progress.localPath, startPosition, endPosition);
                }
                catch (InterruptedException e) {
                    Log.d("JalnorioMediaPlayer", Log.getStackTraceString(e));
                }
            runner.flushIfNeeded();
        }
    }

    @Override
    public void run()
    {
        synchronized (runner.lock)
        {
            try
            {
                // Cancellation is checked between phases, so a cancel stops the run without
                // marking the download Completed.
                if(cancelled) return;
                runner.loadPlaylist();
                runner.ensureDirectory();
                if(cancelled) return;
                if(runner.videoInfo == null)
                {
                    loadMeta();
                }
                if(cancelled) return;
                if(!runner.finished)
                {
                    downloadSegments();
                }
                if(cancelled) return;
                if(runner.finished)
                {
                    runner.setState(DownloadState.Completed);
                }
            }
            catch (DownloadException e)
            {
                Log.d("JalnorioMediaPlayer", Log.getStackTraceString(e));
            }
            catch (Exception e)
            {
                Log.e("JalnorioMediaPlayer", Log.getStackTraceString(e));
                runner.fail("not catch exception " + e.getMessage());
            }
            finally
            {
                // Runs on success, failure and cancel alike, so pending data is written and both
                // files are closed.
                try
                {
                    runner.flushIfDirty();
                    runner.closeWriteFile();
                    runner.closeReadFile();
                }
                catch (IOException e) {
                    Log.e("JalnorioMediaPlayer", Log.getStackTraceString(e));
                }
            }
        }
    }

    @Override
    public void onSegmentComplete() {
        runner.finishSegment();
    }

    @Override
    public boolean isRunning()
    {
        return true;
    }

    @Override
    @SneakyThrows
    public int readChunk(InputStream stream) {
        // Reads at most 100 KB per call; a result of -1 at end of stream is returned to the caller
        // unchanged, and only positive reads reach runner.
        byte[] buffer = new byte[102400];

        int read = stream.read(buffer);
        if (read > 0)
        {
            runner.onDataReceived(buffer, 0, read);
        }
        runner.flushIfNeeded();
        return read;
    }
}
