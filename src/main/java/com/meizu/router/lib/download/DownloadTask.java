/*
 * Parcelable description of one download: target file, source URL, expected MD5, requested
 * operation and allowed network, plus a pause flag and byte counts used at run time. Equality and
 * hash use only the file, so a copy sent across binder matches the service's entry for the same
 * file. Only the five descriptive fields travel in a parcel; in a received copy the pause flag and
 * sizes start at their defaults.
 */
package com.meizu.router.lib.download;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class DownloadTask implements Parcelable {

    public static final Creator<DownloadTask> CREATOR = new Creator<DownloadTask>() {
        public DownloadTask createTask(Parcel in) {
            return new DownloadTask(in);
        }

        public DownloadTask[] createTasks(int size) {
            return new DownloadTask[size];
        }

        @Override
        public DownloadTask createFromParcel(Parcel source) {
            return createTask(source);
        }

        @Override
        public DownloadTask[] newArray(int size) {
            return createTasks(size);
        }
    };

    /**
     * The service pauses a WIFI task on mobile data, while a MOBILE task may also run on mobile
     * data.
     */
    public enum NetworkType {
        WIFI,
        MOBILE,
    }

    public enum TaskOperation {
        DOWNLOAD,
        PAUSE,
        CANCEL
    }

    private File file;

    private String url;

    private String md5;

    private boolean paused;

    private TaskOperation operation;

    private NetworkType network;

    /**
     * Volatile because the download thread writes the sizes while other threads read them for
     * status reports.
     */
    private volatile long totalSize;

    private volatile long downloadedSize;

    /**
     * Reads fields in the exact order writeToParcel writes them; each enum name must match a
     * constant or valueOf throws.
     */
    protected DownloadTask(Parcel in) {
        this.file = (File) in.readSerializable();
        this.url = in.readString();
        this.md5 = in.readString();
        this.operation = TaskOperation.valueOf(in.readString());
        this.network = NetworkType.valueOf(in.readString());
    }

    /**
     * A new task starts as a DOWNLOAD that is allowed on mobile networks.
     */
    public DownloadTask(File file, String url, String md5) {
        this.file = file;
        this.url = url;
        this.md5 = md5;
        this.operation = TaskOperation.DOWNLOAD;
        this.network = NetworkType.MOBILE;
    }

    public File getFile() {
        return file;
    }

    protected void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * Copies only operation and network, leaving file, URL and MD5 unchanged. The source's values
     * are read before this object's monitor is taken, so two task monitors are never held at once.
     */
    public void updateFrom(DownloadTask task) {
        if (this == task || null == task) {
            return;
        }

        TaskOperation newOperation = task.getOperation();
        NetworkType newNetwork = task.getNetwork();
        synchronized (this) {
            if (operation != newOperation) {
                operation = newOperation;
            }
            if (network != newNetwork) {
                network = newNetwork;
            }
        }
    }

    protected synchronized void setPaused(boolean paused) {
        if (this.paused != paused) {
            this.paused = paused;
        }
    }

    public String getUrl() {
        return url;
    }

    protected void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public String getMd5() {
        return md5;
    }

    public synchronized TaskOperation getOperation() {
        return operation;
    }

    public synchronized NetworkType getNetwork() {
        return network;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DownloadTask oo = (DownloadTask) obj;
        // file must be non-null, since equals and hashCode both dereference it.
        return this.file.equals(oo.file);
    }

    protected synchronized boolean isPaused() {
        return paused;
    }

    protected long getTotalSize() {
        return totalSize;
    }

    protected long getDownloadedSize() {
        return downloadedSize;
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return "DownloadTask{" +
                " file:" + file +
                ", url:" + url +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.file);
        dest.writeString(this.url);
        dest.writeString(this.md5);
        dest.writeString(this.operation.toString());
        dest.writeString(this.network.toString());
    }
}
