/*
 * Queues file downloads, runs at most two at once, and reports each task's status to registered
 * listeners over binder. enqueue registers a listener, adds a task to waitingTasks or updates a
 * known one, and posts message 1. The TaskHandler on the worker thread then moves eligible waiting
 * tasks into runningTasks and submits a DownloadRunnable to a two-thread pool. Runnables report
 * back through progressListener, which frees slots on finish or pause and forwards the status.
 * Connectivity broadcasts become NetworkTypeCtrlEvents, and onEventAsync pauses or resumes tasks
 * to fit each task's allowed network.
 */
package com.meizu.router.lib.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.meizu.router.lib.base.AppContext;
import com.meizu.router.lib.event.NetworkTypeCtrlEvent;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManagerService extends DownloadManager.Stub {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built service.
     */
    private volatile static DownloadManagerService instance;

    /**
     * Holds tasks not yet started and tasks sent back by a pause; a paused running task is put
     * back at the head.
     */
    private final LinkedList<DownloadTask> waitingTasks = new LinkedList<DownloadTask>();
    /**
     * Keys compare by file, so a task sent again from a client finds the entry of the one already
     * running.
     */
    private final Map<DownloadTask, DownloadRunnable> runningTasks = new HashMap<DownloadTask, DownloadRunnable>();
    /**
     * Listener lists keyed by task; guarded by their own monitor, which enqueue takes only while
     * already holding lock.
     */
    private final Map<DownloadTask, List<DownloadListener>> listeners = new HashMap<DownloadTask, List<DownloadListener>>();

    private HandlerThread workerThread = new HandlerThread("DownloadManagerService", android.os.Process.THREAD_PRIORITY_BACKGROUND);
    private final Object lock = new Object();

    private TaskHandler handler;

    private ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Called from download threads and from enqueue. Statuses 4, 5 and 6 end a task: its slot is
     * freed and its listener list is dropped after this last notice. Status 3 moves a running task
     * back to the front of the queue so it resumes first. Each case posts message 1 so the freed
     * slot can be filled.
     */
    private ProgressListener progressListener = new ProgressListener() {

        @Override
        public void onProgress(DownloadTask task, int status, long downloadedBytes, long totalBytes) {
            if (Log.enabled) {
                Log.instance.print("DownloadManagerService", "onDownloading, file=" + task.getFile().getName()
                        + ", status=" + status + ", downloaded=" + downloadedBytes
                        + ", fileSize=" + totalBytes);
            }
            synchronized (lock) {
                // completed, failed or cancelled
                if ((4 == status) || (5 == status) || (6 == status)) {
                    runningTasks.remove(task);
                    handler.sendEmptyMessage(1);
                }
                // paused
                if (3 == status) {
                    if (null != runningTasks.remove(task)) {
                        waitingTasks.addFirst(task);
                    }
                    handler.sendEmptyMessage(1);
                }
            }
            synchronized (listeners) {
                List<DownloadListener> taskListeners = null;
                if ((4 == status) || (5 == status) || (6 == status)) {
                    taskListeners = listeners.remove(task);
                } else {
                    taskListeners = listeners.get(task);
                }

                if (null != taskListeners) {
                    for (DownloadListener listener : taskListeners) {
                        try {
                            listener.onStatusChanged(status, downloadedBytes, totalBytes);
                        } catch (Exception e) {
                            Log.error.print("DownloadManagerService", "Notify downloading, file=" + task.getFile().getName(), e);
                        }
                    }
                }
            }

        }
    };

    private NetworkTypeCtrlEvent.NetworkType networkStatus;

    /**
     * Only turns connectivity broadcasts into events; the reaction to the change happens in
     * onEventAsync.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent.getAction())) {
                EventBus.post(new NetworkTypeCtrlEvent(NetworkTypeCtrlEvent.typeOf(context)));
            }
        }
    };

    public static DownloadManagerService getInstance() {
        if (null == instance) {
            synchronized (DownloadManagerService.class) {
                if (null == instance) {
                    instance = new DownloadManagerService();
                }
            }
        }
        return instance;
    }

    private DownloadManagerService() {
        super();
        // getLooper returns null for a thread that has not been started, so the thread must start
        // before the handler is built.
        workerThread.start();
        handler = new TaskHandler(workerThread.getLooper());

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        AppContext.getContext().registerReceiver(networkReceiver, filter);

        // Seeds the network type so tasks enqueued before any broadcast still get the pause rules.
        networkStatus = NetworkTypeCtrlEvent.typeOf(AppContext.getContext());

        EventBus.register(this);
    }

    /**
     * Searches only waitingTasks, matching by file; a running task is not found here.
     */
    private DownloadTask findTask(DownloadTask newTask) {
        synchronized (lock) {
            for (DownloadTask task : waitingTasks) {
                if (task.getFile().equals(newTask.getFile())) {
                    return task;
                }
            }
            return null;
        }
    }

    /**
     * Offline pauses the task and Wi-Fi resumes it. On mobile, a task allowed on MOBILE resumes
     * while a WIFI-only task pauses. A running task notices the flag at its next isActive check.
     */
    private void applyNetworkStatus(DownloadTask task, NetworkTypeCtrlEvent.NetworkType status) {
        if (NetworkTypeCtrlEvent.NetworkType.OFFLINE == status && !task.isPaused()) {
            task.setPaused(true);
        } else if (NetworkTypeCtrlEvent.NetworkType.WIFI == status && task.isPaused()) {
            task.setPaused(false);
        } else if (NetworkTypeCtrlEvent.NetworkType.MOBILE == status) {
            if (DownloadTask.NetworkType.MOBILE == task.getNetwork() && task.isPaused()) {
                task.setPaused(false);
            } else if (DownloadTask.NetworkType.WIFI == task.getNetwork() && !task.isPaused()) {
                task.setPaused(true);
            }
        }
    }

    /**
     * Applies the current network to running and waiting tasks, then posts a scheduling pass so
     * any task just resumed can start.
     */
    private void refreshTasksForNetwork() {
        synchronized (lock) {
            for (DownloadTask task : runningTasks.keySet()) {
                applyNetworkStatus(task, networkStatus);
            }
            for (DownloadTask task : waitingTasks) {
                applyNetworkStatus(task, networkStatus);
            }
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void enqueue(DownloadTask newTask, DownloadListener listener) {
        synchronized (lock) {
            if (null != listener) {
                synchronized (listeners) {
                    List<DownloadListener> taskListeners = listeners.get(newTask);
                    if (null == taskListeners) {
                        taskListeners = new ArrayList<DownloadListener>();
                    }
                    taskListeners.add(listener);
                    listeners.put(newTask, taskListeners);
                }
            }

            DownloadTask task = findTask(newTask);
            if (null == task) {
                DownloadRunnable runnable = runningTasks.get(newTask);
                if (null != runnable) {
                    runnable.updateTask(newTask);
                } else {
                    waitingTasks.add(newTask);
                    // Pauses the new task at once if the current network rules it out, so the
                    // scheduler skips it.
                    applyNetworkStatus(newTask, networkStatus);
                    if (null != listener) {
                        progressListener.onProgress(newTask, 1, 0, 0);
                    }
                }
            } else {
                task.updateFrom(newTask);
                if (DownloadTask.TaskOperation.CANCEL == task.getOperation()) {
                    progressListener.onProgress(task, 6, task.getDownloadedSize(), task.getTotalSize());
                } else if (DownloadTask.TaskOperation.PAUSE == task.getOperation()) {
                    progressListener.onProgress(task, 3, task.getDownloadedSize(), task.getTotalSize());
                } else if (DownloadTask.TaskOperation.DOWNLOAD == task.getOperation()) {
                    progressListener.onProgress(task, 1, task.getDownloadedSize(), task.getTotalSize());
                }
            }
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Acts only when the network type really changes; a repeated type does nothing.
     */
    public void onEventAsync(NetworkTypeCtrlEvent event) {
        synchronized (lock) {
            if (networkStatus != event.getType()) {
                networkStatus = event.getType();
                if (Log.enabled) {
                    Log.instance.print("DownloadManagerService", "Network status changed, status=" + networkStatus);
                }
                refreshTasksForNetwork();
            }
        }
    }

    interface ProgressListener {
        void onProgress(DownloadTask task, int status, long downloaded, long fileSize);
    }

    private class TaskHandler extends Handler {

        public TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
                case 1: {
                    removeMessages(1);
                    synchronized (lock) {
                        if (waitingTasks.size() > 0 && runningTasks.size() < 2) {
                            for (Iterator<DownloadTask> it = waitingTasks.iterator(); it.hasNext(); ) {
                                DownloadTask task = it.next();
                                if (DownloadTask.TaskOperation.PAUSE == task.getOperation() ||
                                        task.isPaused()) {
                                    continue;
                                }
                                if (Log.enabled) {
                                    Log.instance.print("DownloadManagerService", "DOWNLOAD, Task=" + task);
                                }
                                // Removing through the iterator keeps the loop valid, and the
                                // break leaves it right after.
                                it.remove();
                                DownloadRunnable downloadRunnable = new DownloadRunnable(task, progressListener);
                                runningTasks.put(task, downloadRunnable);
                                executor.submit(downloadRunnable);
                                sendEmptyMessage(1);
                                break;
                            }
                        }
                    }
                }
                break;
            }
        }
    }
}
