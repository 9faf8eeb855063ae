/*
 * Null-tolerant checks: isEmpty is true for null or whitespace-only text. The matchers return
 * false for null, and isNumeric accepts only ASCII digits, so it rejects "" and "-1".
 */
package com.lanriren.android.xwatch.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    //手机号：11位，1开头
    public static boolean isMobileNum(String str) {
        return str != null && str.matches("1[3-9]\\d{9}");
    }

    public static boolean isEmail(String str) {
        return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    public static boolean isNumeric(String str) {
        return str != null && str.matches("\\d+");
    }
}
