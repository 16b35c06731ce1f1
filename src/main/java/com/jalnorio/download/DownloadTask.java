/*
 * Holds one download's saved description and last known progress, for either a plain HTTP file or
 * a segmented video fetch, and turns it to and from a JSONObject so it can be stored. While a
 * DownloadTaskRunner is attached, syncFromRunner copies the runner's sizes, error and
 * type-specific fields into this object and maps its state, and toJson then captures that
 * snapshot. A task rebuilt by the no-argument constructor and fromJson has no runner, so
 * getDownloadSpeed returns 0 and syncFromRunner does nothing until a runner is set.
 */
package com.jalnorio.download;

import com.jalnorio.mediaplayer.JalnorioSegDownloadTaskRunner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保存到数据的任务对象
 */
public class DownloadTask {
    String id;
    DownloadTaskType downloadTaskType;
    String dir;
    String url;
    String filename;
    String[] preferQualities;
    String[] servers;
    /**
     * New tasks start Stopped, and in this class only syncFromRunner and fromJson change the
     * state.
     */
    DownloadState state = DownloadState.Stopped;
    /**
     * -1 marks an unknown total, as it does for duration below; getDownloadPercent treats any
     * value not above zero as unknown and falls back to the other measure.
     */
    long totalSize = -1;
    long downloadSize;
    String errorMsg;
    long duration = -1;
    long downloadPosition;
    String currentQualityLabel;
    Map<String, String> customHttpArgs;

    /**
     * Live runner for this task; toJson does not write it, so it is lost on a save and load round
     * trip.
     */
    DownloadTaskRunner runner;

    DownloadTask() {
    }

    /**
     * Plain HTTP task; filename may be null here and is later taken from the HTTP runner by
     * syncFromRunner.
     */
    DownloadTask(String id, String dir, String url, String filename) {
        this.id = id;
        this.downloadTaskType = DownloadTaskType.HTTP;
        this.dir = dir;
        this.url = url;
        this.filename = filename;
    }

    /**
     * Video segment task; the header map is copied, so later changes to the caller's map do not
     * reach this task, while a null map leaves customHttpArgs null.
     */
    DownloadTask(String id, String dir, String url, String[] preferQualities, String[] servers, Map<String, String> customHttpArgs) {
        this.id = id;
        this.downloadTaskType = DownloadTaskType.VIDEOSEG;
        this.dir = dir;
        this.url = url;
        this.preferQualities = preferQualities;
        this.servers = servers;
        if(customHttpArgs!=null)
            this.customHttpArgs = new HashMap<>(customHttpArgs);
    }

    /**
     * Pulls progress from the runner. Sizes and the error message are copied on every call;
     * duration, position and quality label come only from a segment runner, and filename only from
     * an HTTP runner.
     */
    void syncFromRunner() {
        if (runner == null) {
            return;
        }
        totalSize = runner.getTotalSize();
        downloadSize = runner.getDownloadSize();
        errorMsg = runner.getErrorMsg();
        if (runner instanceof JalnorioSegDownloadTaskRunner) {
            JalnorioSegDownloadTaskRunner r = (JalnorioSegDownloadTaskRunner) runner;
            duration = r.getDuration();
            downloadPosition = r.getDownloadPosition();
            currentQualityLabel = r.getCurrentQualityLabel();
        } else if (runner instanceof HttpDownloadTaskRunner) {
            HttpDownloadTaskRunner r = (HttpDownloadTaskRunner) runner;
            filename = r.getFilename();
        }
        // A runner that reports Stopped while the task is Running moves the task to Waiting, and
        // any other task state is kept in that case; Completed and Error are copied; any other
        // runner state leaves the task state unchanged.
        switch (runner.getDownloadState()) {
            case Stopped:
                if (state == DownloadState.Running) {
                    state = DownloadState.Waiting;
                }
                break;
            case Completed:
                state = DownloadState.Completed;
                break;
            case Error:
                state = DownloadState.Error;
                break;
        }
    }

    /**
     * Writes every field except runner. org.json drops keys whose value is null, so a null
     * errorMsg, filename or label is simply absent. fromJson reads the enum fields back with
     * getString and valueOf, so the stored text must be the constant's name.
     */
    JSONObject toJson() {
        try {
            JSONObject j = new JSONObject();
            j.put("id", this.id);
            j.put("downloadTaskType", this.downloadTaskType);
            j.put("url", this.url);
            if(this.customHttpArgs!=null)
                j.put("customHttpArgs", new JSONObject(this.customHttpArgs));
            j.put("dir", this.dir);
            j.put("state", this.state);
            j.put("totalSize", this.totalSize);
            j.put("downloadSize", this.downloadSize);
            j.put("errorMsg", this.errorMsg);
            j.put("filename", this.filename);
            j.put("duration", this.duration);
            j.put("downloadPosition", this.downloadPosition);
            j.put("currentQualityLabel", this.currentQualityLabel);
            // Arrays are written only when they hold at least one entry; because fromJson sets
            // them only when the key exists, an empty array comes back as null.
            if (this.preferQualities != null && this.preferQualities.length > 0) {
                JSONArray ja = new JSONArray();
                for (String q : this.preferQualities) {
                    ja.put(q);
                }
                j.put("preferQualities", ja);
            }
            if (this.servers != null && this.servers.length > 0) {
                JSONArray ja = new JSONArray();
                for (String s : this.servers) {
                    ja.put(s);
                }
                j.put("servers", ja);
            }
            return j;
        } catch (Throwable e) {
            // Any failure, including a checked JSONException, is rethrown unchanged without a
            // throws clause.
            throw sneakyThrow(e);
        }
    }

    /**
     * id, downloadTaskType, dir and url must be present: a missing key makes getString throw, and
     * an unknown enum name makes valueOf throw. Every other key is optional, and when it is absent
     * the field keeps its current value.
     */
    void fromJson(JSONObject j) {
        try {
            this.id = j.getString("id");
            this.downloadTaskType = DownloadTaskType.valueOf(j.getString("downloadTaskType"));
            this.dir = j.getString("dir");
            this.url = j.getString("url");
            if(j.has("customHttpArgs")){
                HashMap<String,String> customMap = new HashMap<>();
                // The new map replaces any previous one before it is filled, and each value is
                // read with getString.
                this.customHttpArgs = customMap;
                JSONObject cj = j.getJSONObject("customHttpArgs");
                Iterator<String> it = cj.keys();
                while(it.hasNext()){
                    String k = it.next();
                    customMap.put(k,cj.getString(k));
                }
            }
            if (j.has("state")) {
                this.state = DownloadState.valueOf(j.getString("state"));
            }
            if (j.has("totalSize")) {
                this.totalSize = j.getLong("totalSize");
            }
            if (j.has("downloadSize")) {
                this.downloadSize = j.getLong("downloadSize");
            }
            if (j.has("errorMsg")) {
                this.errorMsg = j.getString("errorMsg");
            }
            if (j.has("filename")) {
                this.filename = j.getString("filename");
            }
            if (j.has("duration")) {
                this.duration = j.getLong("duration");
            }
            if (j.has("downloadPosition")) {
                this.downloadPosition = j.getLong("downloadPosition");
            }
            if (j.has("currentQualityLabel")) {
                this.currentQualityLabel = j.getString("currentQualityLabel");
            }
            if (j.has("preferQualities")) {
                JSONArray ja = j.getJSONArray("preferQualities");
                String[] qs = new String[ja.length()];
                for (int i = 0; i < ja.length(); i++) {
                    qs[i] = ja.getString(i);
                }
                this.preferQualities = qs;
            }
            if (j.has("servers")) {
                JSONArray ja = j.getJSONArray("servers");
                String[] ss = new String[ja.length()];
                for (int i = 0; i < ja.length(); i++) {
                    ss[i] = ja.getString(i);
                }
                this.servers = ss;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 返回下载进度，范围0~1
     *
     * @return 下载进度
     */
    public double getDownloadPercent() {
        // Bytes are preferred when the total is known. For example, a total of 200 with 50
        // downloaded gives 0.25. With a total of -1, a duration of 120 and a position of 30 the
        // result is also 0.25. When neither measure is known the result is 0.
        long total = this.getTotalSize();
        if (total > 0) {
            return this.getDownloadSize() * 1.0 / total;
        } else {
            long d = this.getDuration();
            if (d > 0) {
                return this.getDownloadPosition() * 1.0 / d;
            } else {
                return 0;
            }
        }
    }

    /**
     * 获取当前下载速率
     *
     * @return 下载速率，如果任务未启动总是返回0
     */
    public long getDownloadSpeed() {
        if (this.runner != null) {
            return this.runner.getDownloadSpeed();
        }
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public DownloadTaskType getDownloadTaskType() {
        return downloadTaskType;
    }

    public DownloadState getState() {
        return state;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public long getDuration() {
        return duration;
    }

    public long getDownloadPosition() {
        return downloadPosition;
    }

    public String[] getPreferQualities() {
        return preferQualities;
    }

    public String[] getServers() {
        return servers;
    }

    public String getCurrentQualityLabel() {
        return currentQualityLabel;
    }

    public String getDir() {
        return dir;
    }

    public String getFilename() {
        return filename;
    }

    public Map<String, String> getCustomHttpArgs() {
        return customHttpArgs;
    }

    /**
     * Unlike the segment constructor, this stores the map as given and does not copy it.
     */
    public void setCustomHttpArgs(Map<String, String> customHttpArgs) {
        this.customHttpArgs = customHttpArgs;
    }

    // 原样抛出异常（包括受检异常），无需在方法上声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler accepts a checked
        // exception here; the RuntimeException return type only lets callers write throw
        // sneakyThrow(e), so the compiler sees that branch as ending.
        throw (T) thrown;
    }
}
