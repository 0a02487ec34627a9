package com.meizu.router.update;

/**
 * One app update check result, as UpdateManager parses it. Only an available result carries a
 * version name, description, download url and MD5.
 */
public class UpdateInfo {
    public final boolean available;
    public final String versionName;
    public final int versionCode;
    public final long size;
    public final String description;
    public final String url;
    public final String md5;

    public UpdateInfo(boolean available, String versionName, int versionCode, long size,
                      String description, String url, String md5) {
        this.available = available;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.size = size;
        this.description = description;
        this.url = url;
        this.md5 = md5;
    }
}
