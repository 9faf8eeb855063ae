/*
 * Static helpers that turn 15-minute slot keys into time ranges, today's date plus an HH:mm string
 * into epoch seconds, and dates into formatted strings, using DateUtil for parsing and formatting.
 */
package com.lanriren.android.xwatch.service;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {


    /**
     * key counts 15-minute slots: key 38 gives hour 9 and minutes 30 to 45, so "9:30-9:45";
     * minutes are not zero-padded, so key 36 gives "9:0-9:15".
     */
    public static String getTime(int key) {

        String startHour = "" + key / 4;
        String endHour = "" + key / 4;
        String startMinute = "" + key % 4 * 15;
        String endMinute = "" + (key % 4 * 15 + 15);
        return startHour + ":" + startMinute + "-" + endHour + ":" + endMinute;
    }

    /**
     * @param HHmm 00:00
     */
    public static String getSecondsAt(String HHmm) {
        String dateTime = DateUtil.dateToString(new Date(), "yyyyMMdd");
        dateTime = dateTime + HHmm;
        // getTime() is in milliseconds; dividing by 1000 returns epoch seconds as a string.
        return "" + DateUtil.getDateFromTimeString(dateTime, "yyyyMMddHH:mm").getTime() / 1000;
    }

    /**
     * 距离今天多少天之前
     * @param HHmm
     * @param ago
     */
    public static String getSecondsAt(String HHmm, int ago) {
        String dateTime = DateUtil.dateToString(new Date(), "yyyyMMdd");
        dateTime = dateTime + HHmm;
        // ago counts whole days of 86400 seconds, so ago 2 subtracts 172800.
        return "" + (DateUtil.getDateFromTimeString(dateTime, "yyyyMMddHH:mm").getTime() / 1000 - ago * 24 * 60 * 60);
    }


    /**
     * 根据时间格式生成字符串
     *
     * @param date
     * @return 时间格式(yyyy年MM月dd日 HH:mm)
     */
    public static String toChineseDateFormat(Date date) {

        SimpleDateFormat df;
        String ret = "";

        // A null date yields an empty string rather than an exception.
        if (date != null) {
            df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

            ret = df.format(date);
        }

        return ret;
    }

    /**
     * 根据时间格式生成字符串
     *
     * @param date
     * @param format
     * @return format
     */
    public static String toChineseDateFormat(Date date, String format) {

        SimpleDateFormat df;
        String ret = "";

        if (date != null) {
            df = new SimpleDateFormat(format);

            ret = df.format(date);
        }

        return ret;
    }


    public static String getDateTime() {
        return DateUtil.dateToString(new Date(), "yyyyMMdd");
    }


}
