/*
 * A serializable set of user goals: calorie, deep-sleep, sleep and distance targets, plus the
 * user's weight and step count.
 */
package com.lanriren.android.xwatch.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and adding or
 * removing a field makes older serialized instances unreadable.
 */
public class Goals implements Serializable {

    /**
     * 卡路里目标
     */
    private Double calorie;
    /**
     * 深睡目标
     */
    private Double deepSleep;
    /**
     * 睡眠目标
     */
    private Double sleep;
    /**
     * 公里目标
     */
    private Double mile;
    /**
     * 用户体重
     */
    private int weight;

    private int steps;

    /**
     * The four targets are boxed Doubles that stay null until set, while weight and steps default
     * to 0; unboxing an unset target throws.
     */
    public Double getCalorie() {
        return calorie;
    }

    public void setCalorie(Double calorie) {
        this.calorie = calorie;
    }

    public Double getDeepSleep() {
        return deepSleep;
    }

    public void setDeepSleep(Double deepSleep) {
        this.deepSleep = deepSleep;
    }

    public Double getSleep() {
        return sleep;
    }

    public void setSleep(Double sleep) {
        this.sleep = sleep;
    }

    public Double getMile() {
        return mile;
    }

    public void setMile(Double mile) {
        this.mile = mile;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }
}
