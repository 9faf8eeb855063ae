/*
 * Converts between Date and text with a caller-supplied pattern. Formatting is passed on to
 * TimeUtils.toChineseDateFormat, and parsing uses SimpleDateFormat.
 */
package com.lanriren.android.xwatch.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date to text and back in a given pattern, for TimeUtils.
 */
public class DateUtil {

    public static String dateToString(Date date, String format) {
        return TimeUtils.toChineseDateFormat(date, format);
    }

    public static Date getDateFromTimeString(String time, String format) {
        try {
            // A new formatter on each call avoids sharing SimpleDateFormat, which is not
            // thread-safe; it uses the default locale and time zone.
            return new SimpleDateFormat(format).parse(time);
        } catch (ParseException e) {
            // A parse failure becomes an unchecked exception whose message is the input text.
            throw new IllegalArgumentException(time, e);
        }
    }
}
