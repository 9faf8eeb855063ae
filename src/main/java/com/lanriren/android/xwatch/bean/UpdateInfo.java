/*
 * Holds curr, limit and downloadUrl, which can only be set here; the class declares no getters.
 */
package com.lanriren.android.xwatch.bean;

/**
 * The published app version the cloud reports.
 */
public class UpdateInfo {

    private int curr;
    private int limit;
    private String downloadUrl;

    public void setCurr(int curr) {
        this.curr = curr;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
