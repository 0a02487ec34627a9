package com.meizu.router.lib.device;

/**
 * A firmware image the cloud offers for a device: what it is, where to fetch it and, once
 * downloaded, where it lies.
 */
public class FirmwareInfo {
    public final String description;
    public final String version;
    public final long size;
    public final String url;
    public final String md5;
    private volatile String localPath;

    public FirmwareInfo(String description, String version, long size, String url, String md5) {
        this.description = description;
        this.version = version;
        this.size = size;
        this.url = url;
        this.md5 = md5;
    }

    public String getTitle() {
        return "发现新固件 " + version;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Null until the download finished.
     */
    public String getFilePath() {
        return localPath;
    }

    @Override
    public String toString() {
        return "FirmwareInfo{" + version + " size=" + size + " path=" + localPath + '}';
    }
}
