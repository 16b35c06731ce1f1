/*
 * After loading the runner's playlist, polls the runner once a second for a finished segment's
 * bytes and reports at most one outcome to the listener. Bytes give SuccessAndCurrentSegFinished.
 * A runner that stops Running, or any exception, gives LoadFailed. Once cancelled, nothing is
 * reported.
 */
package com.jalnorio.mediaplayer;

import android.util.Log;

import com.jalnorio.download.DownloadState;

class SegmentDownloadThread extends LoaderThread2
{
    JalnorioSegDownloadTaskRunner runner;

    public SegmentDownloadThread(JalnorioSegDownloadTaskRunner runner, LoaderThread2.LoaderListener listener)
    {
        // Only the listener goes to the parent; every other argument is null, since the data comes
        // from the runner and not from fetching servers.
        super(null, null, null, false, null, listener);
        this.runner = runner;
    }

    @Override
    public void run()
    {
        try
        {
            runner.loadPlaylist();
            while (!cancelled)
            {

                byte[] data = runner.readSegmentData();
                if (data != null)
                {
                    // Checks again after the read, which can take time, so a thread cancelled
                    // meanwhile does not report a result.
                    if (cancelled) return;
                    //通知监听者分段已加载完成
                    listener.onLoadFinished(this, new SegmentLoader.LoadResult(SegmentLoader.LoadStatus.SuccessAndCurrentSegFinished, data));
                    return;
                }
                // A null read while the download is no longer Running means no data will arrive,
                // so it is reported as a failure instead of polled forever.
                if (!cancelled && runner.getDownloadState() != DownloadState.Running)
                {
                    listener.onLoadFinished(this, new SegmentLoader.LoadResult(SegmentLoader.LoadStatus.LoadFailed, null));
                    return;
                }
                //等待1s再进行加载
                try
                {
                    // An interrupt, for example from cancel, ends the wait early; the loop
                    // condition then checks the flag again.
                    if (!cancelled) sleep(1000);
                } catch (InterruptedException e)
                {
                    Log.d("JalnorioMediaPlayer", Log.getStackTraceString(e));
                }
            }
        } catch (Exception e)
        {
            Log.e("JalnorioMediaPlayer", Log.getStackTraceString(e));
            if (!cancelled)
            {
                listener.onLoadFinished(this, new SegmentLoader.LoadResult(SegmentLoader.LoadStatus.LoadFailed, null));
            }
        }

    }
}
