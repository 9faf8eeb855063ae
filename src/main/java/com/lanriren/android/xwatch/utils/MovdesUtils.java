/*
 * Turns weight and height into a BMI, a band 0–3 and a daily step target of 8000 plus 2000 per
 * band. For example, 70 kg at 1.75 m gives 22.9, band 1 and 10000 steps.
 */
package com.lanriren.android.xwatch.utils;

public class MovdesUtils {

    //体重(kg)/身高(m)²
    public static double getBMI(double weight, double height) {
        return weight / (height * height);
    }

    //0 偏瘦, 1 正常, 2 超重, 3 肥胖
    public static int getFactorBybmi(double bmi) {
        if (bmi < 18.5) {
            return 0;
        } else if (bmi < 24) {
            return 1;
        } else if (bmi < 28) {
            return 2;
        }
        return 3;
    }

    //每日推荐步数：越重越要多走
    public static int getThresholdValue(int factor) {
        return 8000 + factor * 2000;
    }
}
