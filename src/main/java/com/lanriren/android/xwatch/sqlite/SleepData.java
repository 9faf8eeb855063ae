/*
 * Plain holder for a sleep summary: start, end and averaged or extreme times are strings, while
 * durations and counts are ints. It has no logic, so any format or unit comes from the code that
 * fills it. The fields are package-private, so classes in the sqlite package can set them without
 * going through the setters.
 */
package com.lanriren.android.xwatch.sqlite;

public class SleepData {

    //开始时间
    String startTime;
    //结束时间
    String endTime;
    //睡觉时长
    int time;
    //清醒
    int wake;
    //深睡
    int deepsleep;
    //睡意
    int somnolence;

    /**
     * An int like the other counts, 0 until set.
     */
    int wakenumber;

    /**
     * 0 until setSleepdaynumber is called.
     */
    int sleepdaynumber;

    /**
     * maxStartTime and maxEndTime are strings like startTime, and nothing here checks or parses
     * them.
     */
    String maxStartTime;

    String maxEndTime;

    /**
     * shortestSleepTime and longSleepTime default to 0, so an unset value can't be told apart from
     * a zero duration.
     */
    int shortestSleepTime;

    int longSleepTime;

    /**
     * The averages are stored as ready-made strings and stay null until set.
     */
    String avgStartSleepTime;

    String avgEndSleepTime;


    public int getLongSleepTime() {
        return longSleepTime;
    }

    public void setLongSleepTime(int longSleepTime) {
        this.longSleepTime = longSleepTime;
    }

    public int getShortestSleepTime() {
        return shortestSleepTime;
    }

    public void setShortestSleepTime(int shortestSleepTime) {
        this.shortestSleepTime = shortestSleepTime;
    }

    public String getAvgStartSleepTime() {
        return avgStartSleepTime;
    }

    public void setAvgStartSleepTime(String avgStartSleepTime) {
        this.avgStartSleepTime = avgStartSleepTime;
    }

    public String getAvgEndSleepTime() {
        return avgEndSleepTime;
    }

    public void setAvgEndSleepTime(String avgEndSleepTime) {
        this.avgEndSleepTime = avgEndSleepTime;
    }

    public String getMaxEndTime() {
        return maxEndTime;
    }

    public void setMaxEndTime(String maxEndTime) {
        this.maxEndTime = maxEndTime;
    }

    public String getMaxStartTime() {
        return maxStartTime;
    }

    public void setMaxStartTime(String maxStartTime) {
        this.maxStartTime = maxStartTime;
    }

    public void setSleepdaynumber(int sleepdaynumber) {
        this.sleepdaynumber = sleepdaynumber;
    }

    public int getSleepdaynumber() {
        return sleepdaynumber;
    }

    public int getWakenumber() {
        return wakenumber;
    }

    public void setWakenumber(int wakenumber) {
        this.wakenumber = wakenumber;
    }

    public int getSomnolence() {
        return somnolence;
    }

    public void setSomnolence(int somnolence) {
        this.somnolence = somnolence;
    }

    public int getDeepsleep() {
        return deepsleep;
    }

    public void setDeepsleep(int deepsleep) {
        this.deepsleep = deepsleep;
    }

    public int getWake() {
        return wake;
    }

    public void setWake(int wake) {
        this.wake = wake;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
