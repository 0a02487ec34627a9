/*
 * Downloads one task's file on a pool thread, resuming partial data, checking size and MD5, and
 * reporting each status change to the service's progress listener. run first settles an existing
 * target file, then makes sure a .temp file exists and calls downloadTo up to three times.
 * downloadTo writes into the temp file and polls isActive between reads, so a pause, cancel or
 * network pause takes effect during the transfer. When the data is complete and checked, it
 * renames the temp file onto the target.
 */
package com.meizu.router.lib.download;

import android.text.TextUtils;

import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.Md5Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DownloadRunnable implements Runnable {

    private DownloadTask task;

    private DownloadManagerService.ProgressListener listener;

    DownloadRunnable(DownloadTask task, DownloadManagerService.ProgressListener listener) {
        this.task = task;
        this.listener = listener;
    }

    /**
     * Gives the status reported when an operation stops a download: PAUSE gives 3, CANCEL gives 6,
     * and DOWNLOAD keeps the default 2.
     */
    private int statusFor(DownloadTask.TaskOperation operation) {
        int status = 2;
        switch (operation) {
            case PAUSE:
                status = 3;
                break;
            case CANCEL:
                status = 6;
                break;
            default:
                break;
        }
        return status;
    }

    private void downloadTo(File fileTo) throws IOException {
        BufferedInputStream input = null;
        RandomAccessFile output = null;
        try {
            if (isActive()) {
                // 2 MiB read buffer, allocated once per attempt.
                final int downloadBufferSize = 0x200000;
                byte[] tmp = new byte[downloadBufferSize];
                output = new RandomAccessFile(fileTo, "rw");
                // The temp file's current length is where the download resumes; the Range header
                // asks the server only for the remaining bytes.
                long downloadedBytes = output.length();
                URL url = new URL(task.getUrl());
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(30000);
                conn.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
                // Reading the response code sends the request; only a resumed HTTP download needs
                // the check.
                if (downloadedBytes > 0 && conn instanceof HttpURLConnection
                        && ((HttpURLConnection) conn).getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The server sent the whole body, so the download restarts from zero.
                    downloadedBytes = 0;
                    output.setLength(0);
                }
                // Example: 1000 bytes on disk and a partial reply with Content-Length 4000 give
                // 5000. An unknown length of -1 gives one less than the bytes on disk, which leads
                // to the too-large failure branch.
                long totalBytes = downloadedBytes + conn.getContentLength();
                task.setTotalSize(totalBytes);
                task.setDownloadedSize(downloadedBytes);

                if (downloadedBytes < totalBytes) {
                    output.seek(downloadedBytes);
                    input = new BufferedInputStream(conn.getInputStream());
                    long lastNotifyTime = 0;
                    int length = 0;
                    // Each pass checks isActive first; a pause or cancel returns with the temp
                    // file kept, and the finally block deletes it only for a cancel.
                    while (downloadedBytes < totalBytes) {
                        if (!isActive()) {
                            return;
                        }
                        if ((length = input.read(tmp)) > 0) {
                            output.write(tmp, 0, length);
                            downloadedBytes = downloadedBytes + length;
                            task.setDownloadedSize(downloadedBytes);
                            long time = System.currentTimeMillis();
                            // Math.abs lets a notice through even when the system clock moves
                            // backward.
                            if (Math.abs(time - lastNotifyTime) >= 1000) {
                                // notify the progress at most once per second
                                lastNotifyTime = time;
                                listener.onProgress(task, 2, task.getDownloadedSize(), task.getTotalSize());
                            }
                        } else if (length < 0) {
                            // Stream end before totalBytes throws; run counts this as a failed
                            // attempt and retries.
                            throw new IOException("Connection closed before download completed");
                        }
                    }
                } else if (downloadedBytes > totalBytes) {
                    // More bytes on disk than the server reports is taken as bad data: status 5,
                    // and the temp file is removed.
                    listener.onProgress(task, 5, task.getDownloadedSize(), task.getTotalSize());
                    if (Log.enabled) {
                        Log.instance.print("DownloadRunnable", "The download file larger than expected");
                    }
                    fileTo.delete();
                    return;
                }

                // The hash is checked only when the task carries an expected MD5.
                if (!TextUtils.isEmpty(task.getMd5()) && !TextUtils.equals(task.getMd5(), Md5Util.md5OfFile(fileTo))) {
                    listener.onProgress(task, 5, task.getDownloadedSize(), task.getTotalSize());
                    if (Log.enabled) {
                        Log.instance.print("DownloadRunnable", "The download file's md5 does not match");
                    }
                    fileTo.delete();
                    return;
                }

                // Reports the final byte count, since the loop may have skipped the last notice
                // inside its one-second window.
                listener.onProgress(task, 2, task.getDownloadedSize(), task.getTotalSize());
                // Completion (4) is reported only once the temp file has become the target; a
                // failed rename gives 5 and drops the temp file.
                if (fileTo.renameTo(task.getFile())) {
                    listener.onProgress(task, 4, task.getDownloadedSize(), task.getTotalSize());
                } else {
                    listener.onProgress(task, 5, task.getDownloadedSize(), task.getTotalSize());
                    if (Log.enabled) {
                        Log.instance.print("DownloadRunnable", "The download file rename failed");
                    }
                    fileTo.delete();
                }
            }

        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != output) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs on every exit, so a cancel seen anywhere in the transfer removes the partial
            // file after the streams are closed.
            if (DownloadTask.TaskOperation.CANCEL == task.getOperation()) {
                fileTo.delete();
            }
        }
    }

    /**
     * Not a pure check: each false result also reports status 3 or the operation's status, which
     * frees the slot in the service.
     */
    private boolean isActive() {
        boolean active = false;
        if (task.isPaused()) {
            listener.onProgress(task, 3, task.getDownloadedSize(), task.getTotalSize());
            if (Log.enabled) {
                Log.instance.print("DownloadRunnable", "status changed, status=3");
            }
        } else if (DownloadTask.TaskOperation.DOWNLOAD != task.getOperation()) {
            listener.onProgress(task, statusFor(task.getOperation()), task.getDownloadedSize(), task.getTotalSize());
            if (Log.enabled) {
                Log.instance.print("DownloadRunnable", "Operation changed, Operation=" + task.getOperation());
            }
        } else {
            active = true;
        }
        return active;
    }

    /**
     * Copies the new operation and network into the task being downloaded; the transfer loop sees
     * them at its next isActive check.
     */
    protected void updateTask(DownloadTask task) {
        this.task.updateFrom(task);
    }

    @Override
    public void run() {
        File target = task.getFile();
        // An existing target is kept only when an expected MD5 is given and matches, and it is
        // then reported complete (4) with its length. Otherwise it is deleted, and a failed delete
        // ends with status 5.
        if (target.exists()) {
            if (TextUtils.isEmpty(task.getMd5()) || !TextUtils.equals(task.getMd5(), Md5Util.md5OfFile(target))) {
                if (target.delete()) {
                    // Continue
                } else {
                    listener.onProgress(task, 5, 0, 0);
                    if (Log.enabled) {
                        Log.instance.print("DownloadRunnable", "Delete old file failed");
                    }
                    return;
                }
            } else {
                listener.onProgress(task, 4, target.length(), target.length());
                if (Log.enabled) {
                    Log.instance.print("DownloadRunnable", "File exist");
                }
                return;
            }
        }

        if (!isActive()) {
            return;
        }

        // Partial data sits beside the target with a .temp suffix, so a stopped download can
        // resume from it later.
        final File fileTo = new File(task.getFile().getAbsolutePath() + ".temp");
        if (!fileTo.exists()) {
            try {
                if (fileTo.createNewFile()) {
                    //Continue
                } else {
                    listener.onProgress(task, 5, 0, 0);
                    if (Log.enabled) {
                        Log.instance.print("DownloadRunnable", "Create file failed");
                    }
                    return;
                }
            } catch (IOException e) {
                listener.onProgress(task, 5, 0, 0);
                if (Log.enabled) {
                    Log.instance.print("DownloadRunnable", "Create file failed", e);
                }
                return;
            }
        }

        int retry = 0;
        // Up to three attempts, one second apart: failures at retry 0 and 1 sleep and try again,
        // and the third failure reports status 5.
        while (retry < 3) {
            try {
                downloadTo(fileTo);
                break;
            } catch (Exception e) {
                if (Log.enabled) {
                    Log.instance.print("DownloadRunnable", "Error occurred during the download", e);
                }
                if (retry < 2) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                } else {
                    listener.onProgress(task, 5, task.getDownloadedSize(), task.getTotalSize());
                    break;
                }
                retry++;
            }
        }
    }
}
