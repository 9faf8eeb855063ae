/*
 * Holds one row of the SUMSTEP table that SumstepDao reads and writes: a device string, a long
 * time and four float measures (mileage, count, calorie, runDuration). The id is a nullable Long,
 * so an unsaved object carries no key until SumstepDao.updateKeyAfterInsert fills it with the
 * SQLite row id.
 */
package com.lanriren.android.xwatch.sqlite;

public class Sumstep {

    /**
     * Null until the row is inserted; readEntity also yields null here when the _id column is
     * NULL.
     */
    private Long id;
    private String device;
    /**
     * Stored in the TIME column, which the table declares UNIQUE, so two rows may not share a
     * value.
     */
    private long time;
    private float mileage;
    private float count;
    private float calorie;
    private float runDuration;

    public Sumstep() {
    }

    public Sumstep(Long id) {
        this.id = id;
    }

    public Sumstep(Long id, String device, long time, float mileage, float count, float calorie, float runDuration) {
        this.id = id;
        this.device = device;
        this.time = time;
        this.mileage = mileage;
        this.count = count;
        this.calorie = calorie;
        this.runDuration = runDuration;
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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getMileage() {
        return mileage;
    }

    public void setMileage(float mileage) {
        this.mileage = mileage;
    }

    public float getCount() {
        return count;
    }

    public void setCount(float count) {
        this.count = count;
    }

    public float getCalorie() {
        return calorie;
    }

    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }

    public float getRunDuration() {
        return runDuration;
    }

    public void setRunDuration(float runDuration) {
        this.runDuration = runDuration;
    }

}
