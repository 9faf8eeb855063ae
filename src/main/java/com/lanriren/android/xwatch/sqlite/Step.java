/*
 * Plain mutable bean for one step record, with no logic or checks: any values, including a null
 * device, are kept as given. The all-argument constructor takes fields in declaration order, so
 * swapping the two float arguments, distance and calorie, would still compile.
 */
package com.lanriren.android.xwatch.sqlite;

/**
 * Row of the STEP table mapped by StepDao: one quarter hour of steps.
 */
public class Step {

    /**
     * Null means no key has been assigned yet.
     */
    private Long id;
    private String device;
    /**
     * Start of the period as a long; the class neither checks nor converts it.
     */
    private long startTime;
    private float distance;
    private int count;
    private float calorie;
    private long activeTime;
    private boolean isSync;

    public Step() {
    }

    public Step(Long id, String device, long startTime, float distance, int count, float calorie, long activeTime, boolean isSync) {
        this.id = id;
        this.device = device;
        this.startTime = startTime;
        this.distance = distance;
        this.count = count;
        this.calorie = calorie;
        this.activeTime = activeTime;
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

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float getCalorie() {
        return calorie;
    }

    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }

    public long getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    /**
     * Named getIsSync rather than isIsSync, matching the Sleep bean's accessor for the same flag.
     */
    public boolean getIsSync() {
        return isSync;
    }

    public void setIsSync(boolean isSync) {
        this.isSync = isSync;
    }

}
