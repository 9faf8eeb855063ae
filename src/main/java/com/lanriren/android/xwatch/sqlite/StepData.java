/*
 * Plain holder for step totals: number, miles, calorie and time, all ints. It has no checks, so
 * every value starts at 0 and any unit comes from the code that fills it.
 */
package com.lanriren.android.xwatch.sqlite;

public class StepData {

    //步数
    private int stepNumber;

    //距离
    private int stepMiles;

    //卡路里
    private int stepCalorie;

    //运动时长
    private int stepTime;


    public int getStepTime() {
        return stepTime;
    }

    public void setStepTime(int stepTime) {
        this.stepTime = stepTime;
    }

    public int getStepNumber() {
        return stepNumber;
    }

    public void setStepNumber(int stepNumber) {
        this.stepNumber = stepNumber;
    }

    public int getStepMiles() {
        return stepMiles;
    }

    public void setStepMiles(int stepMiles) {
        this.stepMiles = stepMiles;
    }

    public int getStepCalorie() {
        return stepCalorie;
    }

    public void setStepCalorie(int stepCalorie) {
        this.stepCalorie = stepCalorie;
    }


    /**
     * Prints every field with its name, e.g. StepData{stepNumber=1200, stepMiles=900,
     * stepCalorie=40, stepTime=15}.
     */
    @Override
    public String toString() {
        return "StepData{" +
                "stepNumber=" + stepNumber +
                ", stepMiles=" + stepMiles +
                ", stepCalorie=" + stepCalorie +
                ", stepTime=" + stepTime +
                '}';
    }
}
