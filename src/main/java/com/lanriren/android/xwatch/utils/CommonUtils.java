package com.lanriren.android.xwatch.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.lanriren.android.xwatch.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommonUtils {

    private static long lastClickTime;

    public static float dp2px(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    //500毫秒内的第二次点击算重复点击
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    //今天是今年的第几天，从0起：日期条里今天的格子
    public static int getDayofyear() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1;
    }

    public static int getWeekOfyear() {
        return Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
    }

    //从0起的月份
    public static int getMonthOfyear() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    /**
     * The day strip: two blank cells, each day ("MM-dd") from 1 January to today, two blank cells,
     * so today's cell is at getDayofyear() + 2.
     */
    public static List<Map> getDayList() {
        List<Map> list = new ArrayList<Map>();
        Calendar day = Calendar.getInstance();
        int today = day.get(Calendar.DAY_OF_YEAR);
        SimpleDateFormat format = new SimpleDateFormat("MM-dd", Locale.getDefault());
        for (int i = 0; i < today + 4; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            day.set(Calendar.DAY_OF_YEAR, i - 1);
            map.put("text", i < 2 || i > today + 1 ? " " : format.format(day.getTime()));
            list.add(map);
        }
        return list;
    }

    /**
     * Weeks of 7 days from begin while before end: [first days, last days], each "MM/dd".
     */
    public static List<List> getWeekBeginlist(Calendar begin, Calendar end) {
        List<String> begins = new ArrayList<String>();
        List<String> ends = new ArrayList<String>();
        SimpleDateFormat format = new SimpleDateFormat("MM/dd", Locale.getDefault());
        Calendar day = (Calendar) begin.clone();
        while (day.before(end)) {
            begins.add(format.format(day.getTime()));
            day.add(Calendar.DAY_OF_YEAR, 6);
            ends.add(format.format(day.getTime()));
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        List<List> all = new ArrayList<List>();
        all.add(begins);
        all.add(ends);
        return all;
    }

    public static int getMaxValue(List<Integer> values) {
        int max = 0;
        for (int value : values) {
            max = Math.max(max, value);
        }
        return max;
    }

    /**
     * Advice from the active minutes of a day (type 1) or of an average day of the week or
     * month (2, 3): under 30 too little, up to 60 good, more very active.
     */
    public static String getIntsty(Context context, int type, int intsty) {
        int res;
        if (intsty < 30) {
            res = R.string.sport_suggest_low;
        } else if (intsty <= 60) {
            res = R.string.sport_suggest_mid;
        } else {
            res = R.string.sport_suggest_high;
        }
        return context.getString(res, intsty);
    }
}
