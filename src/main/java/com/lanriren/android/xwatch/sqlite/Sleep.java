/*
 * Plain mutable bean that SleepDao reads from and writes to the SLEEP table. It checks nothing
 * itself, so the table's rules only apply when SleepDao binds it: device and value must be
 * non-null, and startTime must not repeat an existing row.
 */
package com.lanriren.android.xwatch.sqlite;

/**
 * Row of the SLEEP table mapped by SleepDao: one quarter hour of sleep, value "[v1, ..., v8]".
 */
public class Sleep {

    /**
     * Null until the row is inserted; SleepDao.updateKeyAfterInsert then stores the new row id
     * here.
     */
    private Long id;
    private String device;
    private long startTime;
    private String value;
    private boolean isSync;

    public Sleep() {
    }

    public Sleep(Long id, String device, long startTime, String value, boolean isSync) {
        this.id = id;
        this.device = device;
        this.startTime = startTime;
        this.value = value;
        this.isSync = isSync;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean getIsSync() {
        return isSync;
    }

    public void setIsSync(boolean isSync) {
        this.isSync = isSync;
    }

}
