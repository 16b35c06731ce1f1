/*
 * Owns every download task record and its runner. addTask, startTask and startAll put tasks on
 * waitingTasks; schedule moves them in FIFO order to runningTasks and starts their runners while
 * the running count is below maxRunningTask and the network check passes. Runners report through
 * runnerListener, which maps each runner back to its task, syncs the record, writes tasks.json and
 * calls schedule again. The task map, both queues and the listener set are shared by all of these
 * calls, and the lists have no locking of their own.
 */
package com.jalnorio.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.jalnorio.UrlUtil;
import com.jalnorio.mediaplayer.JalnorioSegDownloadTaskRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Runs HTTP and segment downloads, at most maxRunningTask at a time, and keeps the task records in
 * "tasks.json" under the download root. Everything runs on the main thread; runners report back
 * through a main-looper handler. A subclass supplies the notification shown while tasks run.
 */
public class DownloadService extends Service {
    static final String TAG = "DownloadService";
    /**
     * A fixed id, so every update replaces the same notification and stopForeground removes it.
     */
    static final int NOTIFICATION_ID = 0x6a646c;

    public class ServiceBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    public interface Listener {
        void onDownloadStateChanged(DownloadTask task);

        void onProgress(DownloadTask task);

        void onTaskListChanged();
    }

    /**
     * The code keeps a task in at most one of these two lists, taking it out of one before adding
     * it to the other.
     */
    protected final List<DownloadTask> runningTasks = new ArrayList<>();
    protected final List<DownloadTask> waitingTasks = new ArrayList<>();
    /**
     * Keyed by task id; LinkedHashMap keeps insertion order, so tasks.json and startAll see tasks
     * in the order they were added.
     */
    final Map<String, DownloadTask> tasks = new LinkedHashMap<>();
    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified without a
     * ConcurrentModificationException.
     */
    final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    final ServiceBinder binder = new ServiceBinder();
    Handler handler;
    File rootDir;
    /**
     * With the default, one download runs at a time; a value of 0 or less lets schedule start
     * nothing.
     */
    int maxRunningTask = 1;
    /**
     * When false, schedule starts tasks only on a Wi-Fi connection.
     */
    boolean allowsCellularAccess = false;
    /**
     * Records whether startForeground was called, so later updates use notify and stopForeground
     * runs only once.
     */
    boolean foreground = false;

    final DownloadTaskRunner.Listener runnerListener = new DownloadTaskRunner.Listener() {
        @Override
        public void onProgress(DownloadTaskRunner runner) {
            // The runner is found by identity across all tasks; a runner whose task was deleted
            // finds nothing and is ignored.
            DownloadTask task = findTask(runner);
            if (task != null) {
                task.syncFromRunner();
                for (Listener l : listeners) {
                    l.onProgress(task);
                }
                updateNotification();
            }
        }

        @Override
        public void onDownloadStateChanged(DownloadTaskRunner runner) {
            DownloadTask task = findTask(runner);
            if (task != null) {
                onRunnerStateChanged(task);
            }
        }
    };

    final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any connectivity change retries the queue, so tasks held back by networkAllowed
            // start once Wi-Fi appears.
            schedule();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Every runner gets this handler, so runner callbacks reach this service on the main
        // looper.
        handler = new Handler(Looper.getMainLooper());
        rootDir = new File(getFilesDir(), "jalnorio_download");
        rootDir.mkdirs();
        // Loaded tasks go only into the map, not into waitingTasks, so nothing resumes until
        // startAll or startTask.
        loadTasks();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(networkReceiver);
        // Each runner that was created is closed before the records are written for the last time.
        for (DownloadTask task : tasks.values()) {
            if (task.runner != null) {
                task.runner.close();
            }
        }
        saveTasks();
        super.onDestroy();
    }

    /**
     * Default: no notification, the service does not go to the foreground.
     */
    protected Notification createNotification() {
        // Called again on every progress report and every schedule pass while tasks run, so a new
        // notification is built each time.
        return null;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setMaxRunningTask(int max) {
        // Raising the limit can start several waiting tasks at once; lowering it stops nothing
        // that already runs.
        maxRunningTask = max;
        schedule();
    }

    public void setAllowsCellularAccess(boolean value) {
        allowsCellularAccess = value;
        schedule();
    }

    public DownloadTask addHttpTask(String url) {
        // A random UUID serves as both the task id and the name of its directory under rootDir, so
        // each task gets its own folder.
        String id = UUID.randomUUID().toString();
        return addTask(new DownloadTask(id, new File(rootDir, id).getPath(), url, null));
    }

    public DownloadTask addVideoSegTask(String url) {
        String id = UUID.randomUUID().toString();
        // Which runner this task gets is decided later in getDownloadTaskRunner from its
        // downloadTaskType.
        return addTask(new DownloadTask(id, new File(rootDir, id).getPath(), url, null, null, null));
    }

    DownloadTask addTask(DownloadTask task) {
        // The state is set directly rather than through setTaskState, so no onDownloadStateChanged
        // is sent; listeners get onTaskListChanged instead.
        tasks.put(task.id, task);
        task.state = DownloadState.Waiting;
        waitingTasks.add(task);
        saveTasks();
        for (Listener l : listeners) {
            l.onTaskListChanged();
        }
        schedule();
        return task;
    }

    public DownloadTask getDownloadTaskById(String id) {
        return id == null ? null : tasks.get(id);
    }

    /**
     * Queues every task that is neither completed nor running.
     */
    public void startAll() {
        for (DownloadTask task : tasks.values()) {
            // Stopped and Error tasks are queued again; the waitingTasks check prevents a
            // duplicate entry.
            if (task.state != DownloadState.Completed && !runningTasks.contains(task) && !waitingTasks.contains(task)) {
                task.state = DownloadState.Waiting;
                waitingTasks.add(task);
            }
        }
        // States change here without any listener call, so only the saved file and later
        // scheduling reflect them.
        saveTasks();
        schedule();
    }

    public void startTask(DownloadTask task) {
        if (task == null || task.state == DownloadState.Completed || runningTasks.contains(task)) {
            return;
        }
        // The contains check keeps a task that is started repeatedly from being queued twice.
        if (!waitingTasks.contains(task)) {
            waitingTasks.add(task);
        }
        // Error and Stopped tasks go back to Waiting here, and schedule may change them to Running
        // at once.
        setTaskState(task, DownloadState.Waiting);
        schedule();
    }

    public void stopTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        waitingTasks.remove(task);
        runningTasks.remove(task);
        // The record is Stopped before the runner stops, so syncFromRunner keeps it Stopped
        // instead of putting it back to Waiting.
        if (task.state != DownloadState.Completed) {
            setTaskState(task, DownloadState.Stopped);
        }
        if (task.runner != null) {
            task.runner.stop();
        }
        // The freed slot lets the next waiting task start.
        schedule();
    }

    public void deleteTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        waitingTasks.remove(task);
        runningTasks.remove(task);
        tasks.remove(task.id);
        // With a runner, purge is left to deal with the task's files; without one, the task
        // directory is deleted here.
        if (task.runner != null) {
            task.runner.purge();
            task.runner = null;
        } else {
            UrlUtil.deleteRecursively(task.dir);
        }
        saveTasks();
        for (Listener l : listeners) {
            l.onTaskListChanged();
        }
        schedule();
    }

    public DownloadTaskRunner getDownloadTaskRunner(DownloadTask task) {
        // Runners are created lazily and cached on the task, so all callers share one runner and
        // runnerListener is added only once.
        if (task.runner == null) {
            if (task.downloadTaskType == DownloadTaskType.VIDEOSEG) {
                task.runner = new JalnorioSegDownloadTaskRunner(this, handler, task.dir, task.url, task.preferQualities, task.customHttpArgs, task.servers);
            } else {
                task.runner = new HttpDownloadTaskRunner(this, handler, task.dir, task.url, task.filename);
            }
            task.runner.addListener(runnerListener);
        }
        return task.runner;
    }

    public String getHttpFilePath(DownloadTask task) {
        DownloadTaskRunner runner = getDownloadTaskRunner(task);
        // Calling this creates the runner if the task has none yet, without starting it; any
        // runner that is not an HTTP runner gives null.
        if (runner instanceof HttpDownloadTaskRunner) {
            return ((HttpDownloadTaskRunner) runner).getFilePath();
        }
        return null;
    }

    public long getTotalDownloadSpeed() {
        long speed = 0;
        for (DownloadTask task : runningTasks) {
            // Only running tasks are summed; queued and stopped tasks add nothing.
            speed += task.getDownloadSpeed();
        }
        return speed;
    }

    DownloadTask findTask(DownloadTaskRunner runner) {
        for (DownloadTask task : tasks.values()) {
            if (task.runner == runner) {
                return task;
            }
        }
        return null;
    }

    void onRunnerStateChanged(DownloadTask task) {
        // syncFromRunner copies the runner's state onto the record, then the queues are brought in
        // line: anything not Running leaves runningTasks, and a Waiting task is queued again.
        task.syncFromRunner();
        if (task.state != DownloadState.Running) {
            runningTasks.remove(task);
        }
        if (task.state == DownloadState.Waiting && !waitingTasks.contains(task)) {
            waitingTasks.add(task);
        }
        saveTasks();
        for (Listener l : listeners) {
            l.onDownloadStateChanged(task);
        }
        // schedule runs last, so a finished or failed task frees its slot for the next waiting
        // one.
        schedule();
    }

    void setTaskState(DownloadTask task, DownloadState state) {
        // Writing and notifying only on a real change avoids duplicate listener calls and file
        // writes when the state is already the target.
        if (task.state != state) {
            task.state = state;
            saveTasks();
            for (Listener l : listeners) {
                l.onDownloadStateChanged(task);
            }
        }
    }

    boolean networkAllowed() {
        if (allowsCellularAccess) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, info is null and nothing starts unless cellular access is
        // allowed; any network type other than Wi-Fi counts as not allowed.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Starts waiting tasks in order while fewer than maxRunningTask run and the network allows it.
     */
    void schedule() {
        // rootDir is set only in onCreate, so calls that arrive before it do nothing.
        if (rootDir == null) {
            return;
        }
        // Example: maxRunningTask 2, one task running and three waiting on Wi-Fi; one pass moves
        // the first waiting task to Running, the count reaches 2 and the loop ends.
        while (runningTasks.size() < maxRunningTask && !waitingTasks.isEmpty() && networkAllowed()) {
            DownloadTask task = waitingTasks.remove(0);
            runningTasks.add(task);
            // The record is Running and saved before the runner starts, so any state report from
            // the runner comes after this change.
            setTaskState(task, DownloadState.Running);
            getDownloadTaskRunner(task).start();
        }
        updateNotification();
    }

    void updateNotification() {
        // The first running task moves the service to the foreground; later calls only refresh the
        // notification, and once nothing runs the notification is removed.
        if (!runningTasks.isEmpty()) {
            Notification n = createNotification();
            if (n != null) {
                if (!foreground) {
                    startForeground(NOTIFICATION_ID, n);
                    foreground = true;
                } else {
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, n);
                }
            }
        } else if (foreground) {
            // true removes the notification along with leaving the foreground.
            stopForeground(true);
            foreground = false;
        }
    }

    File getTasksFile() {
        return new File(rootDir, "tasks.json");
    }

    void loadTasks() {
        File f = getTasksFile();
        if (!f.isFile()) {
            return;
        }
        try {
            // A corrupt entry stops loading at that point; tasks read before it stay in the map.
            JSONArray ja = new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < ja.length(); i++) {
                DownloadTask task = new DownloadTask();
                task.fromJson(ja.getJSONObject(i));
                // A task that was running when the service went away runs again on startAll.
                if (task.state == DownloadState.Running) {
                    task.state = DownloadState.Waiting;
                }
                tasks.put(task.id, task);
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * The whole list is rewritten on every change and is not synced. Write errors are only logged,
     * so the records in memory and on disk can then differ.
     */
    void saveTasks() {
        JSONArray ja = new JSONArray();
        for (DownloadTask task : tasks.values()) {
            ja.put(task.toJson());
        }
        try {
            FileOutputStream out = new FileOutputStream(getTasksFile());
            try {
                out.write(ja.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }
}
