/*
 * Fetches media over HTTP from a rotating pool of servers, checking the cancelled and paused flags
 * between steps. The pool is either the caller's default list or a JSON list fetched from a URL
 * built by the ServerSelector. loadWithRetry downloads a whole small file, retrying across
 * servers. loadSegment pulls one byte range of a playlist segment through a ChunkReader and then
 * keeps, rotates or drops the pool based on the result. Each outcome is reported to the
 * ServerBlacklist through the pool, and a dropped pool is resolved again on the next call.
 */
package com.jalnorio.mediaplayer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.jalnorio.JalnorioIsHeader;
import com.jalnorio.UrlUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SegmentLoader
{
    /**
     * code holds the HTTP status only when fetchUrl got a non-200 response; otherwise it stays 0,
     * which loadWithRetry relies on when it tests for 404.
     */
    static class LoadResult
    {
        LoadResult(LoadStatus status, byte[] data)
        {
            this.status = status;
            this.data = data;
        }

        LoadResult(LoadStatus status, byte[] data, int code)
        {
            this.status = status;
            this.data = data;
            this.code = code;
        }

        int code = 0;
        final LoadStatus status;
        final byte[] data;
    }

    /**
     * fetchRange passes the open response stream to this reader chunk by chunk, so the reader
     * decides how much is read per call and where the bytes go.
     */
    interface ChunkReader
    {
        /**
         * 从输入流中一次读入一块数据
         *
         * @param is 输入流
         * @return 读入的字节数。返回-1表示读到文件尾
         */
        int readChunk(InputStream is);

        /**
         * 在确保分段已完整下载后回调此函数
         */
        void onSegmentComplete();

        /**
         * 检查读入线程是否活着
         *
         * @return 返回false时取消加载
         */
        boolean isRunning();
    }

    /**
     * Success means a range arrived but the segment may have more bytes;
     * SuccessAndCurrentSegFinished means the range reached the segment's last byte, or the server
     * answered 416.
     */
    enum LoadStatus
    {
        Success,
        SuccessAndCurrentSegFinished,
        LoadFailed,
        LoadCancel,
        LoadTooSlow,
        NotFound,
        TooManyFailTimes,
    }

    ServerSelector callback;
    //下载服务器列表
    ServerPool serverPool;
    // 调用者指定的缺省服务器列表
    ServerPool defaultServers;
    // 服务器黑名单
    ServerBlacklist monitor;
    boolean cancelled = false;
    boolean paused = false;

    /**
     * Filled by collectAppInfo and added as query parameters to every fetchRange URL; if
     * collectAppInfo is never called, only PlayerVersion is sent.
     */
    Map<String, String> appInfo = new HashMap<>();

    /**
     * 创建SegmentLoader的实例
     *
     * @param callback       提供查询服务器列表URL的接口
     * @param defaultServers 提供缺省的CDN服务器列表（如果提供，则不再查询服务器列表）
     * @param monitor        提供服务器黑名单状态查询/上报的接口
     * @param paused         初始是否暂停
     */
    SegmentLoader(ServerSelector callback, ServerPool defaultServers, ServerBlacklist monitor, boolean paused)
    {
        this.callback = callback;
        this.defaultServers = defaultServers;
        this.monitor = monitor;
        this.paused = paused;
    }

    /**
     * Resolves '.', '..' and repeated slashes with a stack and drops any leading slash. Example:
     * 'a/b/../c//./d' pushes a and b, pops b, then pushes c and d, giving 'a/c/d'.
     */
    public static String normalizePath(String path)
    {
        String[] parts = path.split("/");
        LinkedList<String> stack = new LinkedList<String>();
        for (String part : parts)
        {
            if (part.isEmpty() || part.equals("."))
                continue;
            if (part.equals(".."))
            {
                stack.pop();
            }
            else
            {
                stack.push(part);
            }
        }
        if (stack.size() == 0)
            return "";
        // push adds at the front, so the array is newest first; it is rebuilt from its last
        // element to restore the original order.
        String[] parts0 = stack.toArray(new String[stack.size()]);
        String result = parts0[parts0.length - 1];
        for (int i = parts0.length - 2; i >= 0; i--)
        {
            result += "/" + parts0[i];
        }
        return result;
    }

    /**
     * If the package lookup fails, the exception is thrown before any put, so the map is left as
     * it was.
     */
    public void collectAppInfo(Context context)
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            appInfo.put("appName", pm.getApplicationLabel(context.getApplicationInfo()).toString());
            appInfo.put("packageName", packageInfo.packageName);
            appInfo.put("versionName", packageInfo.versionName);
            appInfo.put("versionCode", Integer.toString(packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e)
        {
            Log.e("JalnorioMediaPlayer", Log.getStackTraceString(e));
        }
    }

    /**
     * Reads a whole response into memory, with a 1 s connect timeout and a 2 s read timeout. The
     * timeout argument bounds only the body transfer, timed from the opening of the stream and
     * checked after each 1 KiB read. A body over 1,048,576 bytes fails.
     */
    LoadResult fetchUrl(String url, int timeout)
    {
        if (cancelled || paused)
        {
            return new LoadResult(LoadStatus.LoadCancel, null);
        }
        HttpURLConnection connection = null;
        InputStream input = null;
        try
        {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(2000);
            // Extra headers come from two parallel static lists read with the same index, so the
            // value list must be at least as long as the key list.
            if(JalnorioIsHeader.header_key_list!=null && JalnorioIsHeader.header_key_list.size()>0)
            {
                for (int i=0;i<JalnorioIsHeader.header_key_list.size();i++) {
                    connection.setRequestProperty(JalnorioIsHeader.header_key_list.get(i),JalnorioIsHeader.header_value_list.get(i));
                }
            }
            int respCode = connection.getResponseCode();
            if (respCode != 200)
            {
                return new LoadResult(LoadStatus.LoadFailed, null, respCode);
            }
            input = connection.getInputStream();
            if (cancelled || paused)
            {
                return new LoadResult(LoadStatus.LoadCancel, null);
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            long startTime = System.currentTimeMillis();
            while ((len = input.read(buffer)) != -1)
            {
                bos.write(buffer, 0, len);
                if (cancelled || paused)
                {
                    return new LoadResult(LoadStatus.LoadCancel, null);
                }
                if (bos.size() > 1024 * 1024)
                {
                    Log.d("JalnorioMediaPlayer", "Too Large:" + url);
                    return new LoadResult(LoadStatus.LoadFailed, null);
                }
                if (System.currentTimeMillis() - startTime > timeout)
                {
                    Log.d("JalnorioMediaPlayer", "LoadTimeout:" + url);
                    return new LoadResult(LoadStatus.LoadTooSlow, null);
                }
            }
            return new LoadResult(LoadStatus.Success, bos.toByteArray());
        } catch (IOException e)
        {
            Log.d("JalnorioMediaPlayer", "IOException:" + url);
        } finally
        {
            if (input != null)
            {
                try
                {
                    input.close();
                } catch (IOException e)
                {
                }
            }
            if (connection != null)
            {
                connection.disconnect();
            }
        }
        return new LoadResult(LoadStatus.LoadFailed, null);
    }

    /**
     * Turns the selector's response, a JSON object with a 'servers' array, into a new serverPool.
     * No data, bad JSON or an empty array all make the selector switch servers. A 1 s wait follows
     * unless the fetch was too slow, so callers that loop on this do not hit the next server at
     * once.
     */
    void fetchServerList(String path) throws InterruptedException
    {
        if (cancelled || paused) return;
        // 获取查询服务器列表的URL
        String mediaUrl = callback.buildPlayUrl(normalizePath(path));
        LoadResult res = fetchUrl(mediaUrl, 2000);
        // Returns before the result is used, so a fetch cut short by cancel or pause does not
        // count against the selector's server.
        if (cancelled || paused) return;
        // 从服务端获取CDN服务器列表
        if (res.data == null)
        {
            callback.switchToNextServer();
        }
        else
        {
            try
            {
                JSONObject json = new JSONObject(new String(res.data));
                JSONArray j = json.getJSONArray("servers");
                String[] servers = new String[j.length()];
                for (int i = 0; i < j.length(); i++)
                {
                    servers[i] = j.getString(i);
                }
                // An empty list is treated like a failed query.
                if (servers.length > 0)
                {
                    serverPool = new ServerPool(monitor, servers);
                    return;
                }
                callback.switchToNextServer();
            } catch (JSONException e)
            {
                Log.d("JalnorioMediaPlayer", Log.getStackTraceString(e));
                callback.switchToNextServer();
            }
        }
        if (cancelled || paused) return;
        // A LoadTooSlow fetch has already used up its timeout, so no extra wait is added.
        if (res.status != LoadStatus.LoadTooSlow)
        {
            Thread.sleep(1000);
        }
    }

    void resolveServers(String path) throws InterruptedException
    {
        // Assigns the caller's pool object itself, so advances made by nextServer carry over from
        // one resolve to the next.
        if (defaultServers != null)
            serverPool = defaultServers;
        else
            fetchServerList(path);
    }

    /**
     * Loops until the file arrives, the loader is cancelled, or a fourth 404 is seen; any other
     * failure retries across servers with no limit. Each pass does a single step (sleep while
     * paused, resolve a pool, or one fetch), so the flags are checked between steps.
     */
    LoadResult loadWithRetry(String path)
    {
        int numTries = 0;
        while (!cancelled)
        {
            try
            {
                if (paused)
                {
                    Thread.sleep(1000);
                    continue;
                }
                if (serverPool == null)
                {
                    resolveServers(path);
                    continue;
                }
                LoadResult res = fetchUrl(serverPool.buildUrl(normalizePath(path)), 2000);
                if (cancelled)
                {
                    return new LoadResult(LoadStatus.LoadCancel, null);
                }
                if (paused)
                {
                    continue;
                }
                if (res.data != null)
                {
                    serverPool.reportSuccess();
                    // Dropping the pool after a success makes the next load resolve its servers
                    // again.
                    serverPool = null;
                    try
                    {
                        return new LoadResult(LoadStatus.Success, res.data);
                    } catch (Exception e)
                    {
                        Log.d("JalnorioMediaPlayer", Log.getStackTraceString(e));
                    }
                }
                else
                {
                    // numTries counts only 404 responses: the first three switch servers without
                    // blacklisting the current one, and the fourth returns NotFound.
                    if (res.code == 404)
                    {
                        numTries++;
                        //404时最多换服务器重试三次
                        if (numTries <= 3)
                        {
                            nextServer();
                            continue;
                        }
                        return new LoadResult(LoadStatus.NotFound, null);

                    }
                    serverPool.reportFailure();
                    if (cancelled)
                    {
                        return new LoadResult(LoadStatus.LoadCancel, null);
                    }
                    if (paused)
                    {
                        continue;
                    }
                    if (res.status != LoadStatus.LoadTooSlow)
                    {
                        Thread.sleep(1000);
                    }
                    nextServer();
                }
            } catch (InterruptedException e)
            {
                Log.d("JalnorioMediaPlayer", Log.getStackTraceString(e));
            }
        }
        return new LoadResult(LoadStatus.LoadCancel, null);
    }

    /**
     * Requests bytes pos to end, inclusive, of one segment and streams them into reader. The
     * transfer limit maxTransTime is range size × duration × 1000 / bitrate, clamped to
     * 10,000–40,000 ms. Example: a 500,000-byte range with duration 10 and bitrate 400,000 gives
     * 12,500 ms. The limit is 40,000 ms when duration or bitrate is not positive.
     */
    LoadStatus fetchRange(ChunkReader reader, Playlist playlist, int qualityLevelId, int segId, String url, long pos, long end)
    {
        if (cancelled || paused)
        {
            return LoadStatus.LoadCancel;
        }
        HttpURLConnection connection = null;
        InputStream input = null;
        try
        {
            String para = "PlayerVersion=android_";
            for (Map.Entry<String, String> entry : appInfo.entrySet())
            {
                para += "&" + UrlUtil.encodeQueryParam(entry.getKey()) + "=" + UrlUtil.encodeQueryParam(entry.getValue());
            }
            // The app info parameters are appended after '?', so url must not already carry a
            // query string.
            connection = (HttpURLConnection) new URL(url + "?" + para).openConnection();
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Range", "bytes=" + pos + "-" + end);
            if(JalnorioIsHeader.header_key_list!=null && JalnorioIsHeader.header_key_list.size()>0)
            {
                for (int i=0;i<JalnorioIsHeader.header_key_list.size();i++) {
                    connection.setRequestProperty(JalnorioIsHeader.header_key_list.get(i),JalnorioIsHeader.header_value_list.get(i));
                }
            }
            int respCode = connection.getResponseCode();
            if (respCode == 416)
            {
                //416表示请求的Range超出了分段文件的大小
                return LoadStatus.SuccessAndCurrentSegFinished;
            }
            // 该Header可以用于校正size
            String segSizeStr = connection.getHeaderField("Content-Range");
            if (segSizeStr != null)
            {
                try
                {
                    // Takes the total after the last '/': 'bytes 0-99/5000' sets size to 5000. A
                    // '*' total or a malformed value is ignored. This runs before the status
                    // check, so a non-2xx reply can still update size.
                    playlist.levels[qualityLevelId].segments[segId].size = Integer.parseInt(segSizeStr.substring(segSizeStr.lastIndexOf("/") + 1));
                } catch (Exception e)
                {
                }
            }
            if (respCode != 200 && respCode != 206)
            {
                return LoadStatus.LoadFailed;
            }
            if (cancelled || paused)
            {
                return LoadStatus.LoadCancel;
            }
            input = connection.getInputStream();
            if (cancelled || paused)
            {
                return LoadStatus.LoadCancel;
            }
            // The timer starts at the first chunk, so connection and header time do not count
            // against maxTransTime.
            long startTime = -1;
            long loadSize = 0;
            long maxTransTime = 40000;
            if (playlist.duration > 0 && playlist.levels[qualityLevelId].bitrate > 0)
                maxTransTime = Math.max(10000, Math.min(40000, ((end - pos + 1) * ((long) playlist.duration * 1000) / playlist.levels[qualityLevelId].bitrate)));
            while (true)
            {
                int len = reader.readChunk(input);
                if (len == -1)
                {
                    // The segment counts as finished only if this range ended at its last byte,
                    // using the size that may have been corrected above; with size 5000 that means
                    // end 4999.
                    if (end + 1 == playlist.levels[qualityLevelId].segments[segId].size)
                    {
                        return LoadStatus.SuccessAndCurrentSegFinished;
                    }
                    else
                    {
                        return LoadStatus.Success;
                    }
                }
                if (startTime < 0)
                {
                    startTime = System.currentTimeMillis();
                }
                if (!reader.isRunning())
                {
                    return LoadStatus.LoadCancel;
                }
                if (cancelled || paused)
                {
                    return LoadStatus.LoadCancel;
                }
                if (startTime > 0 && System.currentTimeMillis() - startTime > maxTransTime)
                {
                    Log.d("JalnorioMediaPlayer", "LoadTimeout:" + url);
                    return LoadStatus.LoadTooSlow;
                }
                loadSize += len;
                // After 10 s, aborts when the share of the range loaded is below the share of
                // maxTransTime used. Example: a 1,000,000-byte range with maxTransTime 20,000 and
                // 500,000 bytes after 12,000 ms gives 500000×20000 < 1000000×12000, so
                // LoadTooSlow.
                if (startTime > 0 && System.currentTimeMillis() - startTime > 10000 && loadSize * maxTransTime < (end - pos + 1) * (System.currentTimeMillis() - startTime))
                {
                    Log.d("JalnorioMediaPlayer", "LoadTimeout:" + url);
                    return LoadStatus.LoadTooSlow;
                }
            }
        } catch (IOException e)
        {
            Log.d("JalnorioMediaPlayer", "IOException:" + url);
        } finally
        {
            if (input != null)
            {
                try
                {
                    input.close();
                } catch (IOException e)
                {
                }
            }
            if (connection != null)
            {
                connection.disconnect();
            }
        }
        return LoadStatus.LoadFailed;
    }

    /**
     * Does one step and is meant to be called repeatedly. With no pool it only resolves servers.
     * Otherwise it fetches one range and updates the pool. The segment url is resolved against the
     * directory of path: 'dir/list' with 'seg1' becomes 'dir/seg1'.
     */
    void loadSegment(ChunkReader reader, Playlist playlist, int qualityLevelId, int segId, String path, long pos, long end) throws InterruptedException
    {
        path = normalizePath(path + "/../" + playlist.levels[qualityLevelId].segments[segId].url);
        if (serverPool == null)
        {
            resolveServers(path);
        }
        else
        {
            LoadStatus status = fetchRange(reader, playlist, qualityLevelId, segId, serverPool.buildUrl(path), pos, end);
            if (cancelled || paused)
            {
                return;
            }
            // fetchRange never returns NotFound. A LoadCancel that gets past the check above
            // leaves the pool and the blacklist unchanged.
            switch (status)
            {
                case Success:
                    serverPool.reportSuccess();
                    break;
                case SuccessAndCurrentSegFinished:
                    reader.onSegmentComplete();
                    serverPool.reportSuccess();
                    // Clearing the pool after a finished segment makes the next segment resolve
                    // its servers again.
                    serverPool = null;
                    break;
                case LoadTooSlow:
                    //直接换线
                    serverPool.reportFailure();
                    nextServer();
                    break;
                case LoadFailed:
                    serverPool.reportFailure();
                    nextServer();
                    break;
            }
            if (cancelled || paused)
            {
                return;
            }
            // Only a plain failure waits 1 s; a too-slow range has already spent its time and
            // switches servers at once.
            if (status == LoadStatus.LoadFailed)
            {
                Thread.sleep(1000);
            }
        }
    }

    /**
     * Moves to the next server, wrapping at the end, when the pool is the caller's default list,
     * there is no selector, or servers remain in this pass. At the end of a fetched list it drops
     * the pool, so the selector's list is queried again. serverPool must be non-null.
     */
    void nextServer()
    {
        if (defaultServers != null || callback == null || !serverPool.isLastServer())
        {
            serverPool.advance();
        }
        else
        {
            serverPool = null;
        }
    }

    public void cancel()
    {
        cancelled = true;
    }

    public void setPaused(boolean paused)
    {
        this.paused = paused;
    }
}
