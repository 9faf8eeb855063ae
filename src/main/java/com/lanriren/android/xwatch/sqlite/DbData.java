/*
 * Reads step and sleep rows through the greenDAO session in Db and turns them into daily, hourly,
 * per-minute, weekly and monthly figures for a day, week or month given as an int offset from
 * today (0 is the current one, -1 the one before). Offsets become epoch bounds through
 * getTimeMillis, getTimeminute, getTimesWeekmorning (seconds, not milliseconds) and the two month
 * helpers, and each query filters StartTime against them. A sleep row's bracketed value list is
 * summed and divided by 8, and the result sorts it as deep (0 to 10), light (11 to 20) or awake
 * (over 20). Night windows for the daily and statistics methods come from getSleepTime and
 * getWakeTime, which probe single rows at 15-minute steps. Db.daoSession must be ready before any
 * call.
 */
package com.lanriren.android.xwatch.sqlite;

import com.lanriren.algo.SportAnalyzer;
import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.bean.AnalyseInfo;
import com.lanriren.android.xwatch.utils.MyLog;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 获取数据库数据
 */
public class DbData {

    /**
     * Log tag for the two methods that report how many days have passed since the latest stored
     * row.
     */
    private static final String TAG = "DbData";

    /**
     * Milliseconds in 24 hours; used to count days between two millisecond bounds and to move
     * sleep windows back by one day.
     */
    private static final long ONEDAY = 86400000L;

    /**
     * Fifteen minutes in milliseconds, the step that getWakeTime and getSleepTime use when probing
     * for a sleep row at an exact StartTime.
     */
    private static final long ONEQUARTER = 900000L;

    /**
     * Type code that getStepSum and getAverageAnalyseInfo read as a week; any value other than
     * this or TYPE_MONTH matches no case, giving 0 or an empty AnalyseInfo.
     */
    private static final int TYPE_WEEK = 2;

    /**
     * Type code read as a month by getStepSum and getAverageAnalyseInfo.
     */
    private static final int TYPE_MONTH = 3;

    /**
     * Replaced by a new analyzer at the start of each getAverageAnalyseInfo call, and again by the
     * object that each daySptAlgo call returns.
     */
    static SportAnalyzer mSportAnalyzer;


    /**
     * 计算某一时间的步数(某一天)
     *
     * @param day
     * @返回值： 步数
     */
    public static int getDbstepNumber(int day) {
        // The DAO is taken from the shared session on each call rather than cached. "day" is an
        // offset from today, so 0 sums today and -1 sums yesterday.
        StepDao mStepDao = Db.daoSession.getStepDao();
        QueryBuilder qStep = mStepDao.queryBuilder();
        // getTimeMillis(24, day) rolls over to 00:00 of the next day, so for day = -1 the range is
        // yesterday 00:00 to today 00:00.
        long times = getTimeMillis(0, day);
        long timet = getTimeMillis(24, day);
        // Only rows with ActiveTime "123" count. The range runs from 00:00 of the day, included, to
        // 00:00 of the next day, excluded.
        qStep.where(StepDao.Properties.ActiveTime.eq("123"),
                qStep.and(StepDao.Properties.StartTime.ge(times),
                        StepDao.Properties.StartTime.lt(timet)));
        // With no matching rows the loop does not run and the method returns 0.
        List<Step> rates = qStep.list();
        int sum = 0;
        for (Step r : rates) {
            sum += r.getCount();
        }
        return sum;

    }

    /**
     * 计算某一周的运动数据
     */
    public static StepData getDbstepNumberweek(int day) {
        // Per-day bounds here are in seconds, because getTimesWeekmorning returns seconds; they
        // are multiplied by 1000 only inside the query.
        long timeh;
        long timed;
        int stepsum = 0;
        int miles = 0;
        int calorie = 0;
        int sum = 0;

        StepData stepData = new StepData();

        // For day = 0 this is 00:00 of the current week's Monday, and the seven loop passes cover
        // Monday through Sunday; day = -1 covers the previous week.
        long timestart = getTimesWeekmorning(day);
        for (int i = 0; i < 7; i++) {
            // For i = 6 the bounds are timestart + 518400 and timestart + 604800 seconds, which is
            // Sunday 00:00 to the next Monday 00:00.
            timeh = timestart + i * 24 * 60 * 60;
            timed = timestart + (i + 1) * 24 * 60 * 60;

            StepDao mStepDao = Db.daoSession.getStepDao();
            QueryBuilder qstepw = mStepDao.queryBuilder();
            // Only rows whose ActiveTime equals the string "123" count, the same filter the daily
            // step methods use.
            qstepw.where(
                    StepDao.Properties.ActiveTime.eq("123"),
                    qstepw.and(StepDao.Properties.StartTime.ge(1000 * timeh),
                            StepDao.Properties.StartTime.lt(1000 * timed)));
            List<Step> rates = qstepw.list();
            for (Step r : rates) {
                stepsum += r.getCount();
                miles += r.getDistance();
                calorie += r.getCalorie();
            }
            // sum counts matching rows across all seven days, and each row adds 15 to the stored
            // time, so 10 rows over the week give 150.
            sum += rates.size();
            // The setters run on every pass with running totals, so only the values from the
            // seventh pass remain in the returned object.
            stepData.setStepCalorie(calorie);
            stepData.setStepMiles(miles);
            stepData.setStepNumber(stepsum);
            stepData.setStepTime(sum * 15);
        }
        return stepData;

    }


    /**
     * 计算某一天的总数
     *
     * @param time
     * @return
     */
    public static StepData getDayTotalData(int time) {
        // Returns null only when the session has no Sumstep DAO; otherwise it always returns an
        // object, even when no row matches.
        StepData mStepData = null;
        SumstepDao mSumstepDao = Db.daoSession.getSumstepDao();

        if (mSumstepDao != null) {
            QueryBuilder qSumstep = mSumstepDao.queryBuilder();

            // Matches rows whose Time is exactly 00:00 of the requested day, so a row stored with
            // any other time of day is not found.
            qSumstep.where(SumstepDao.Properties.Time.eq(getTimeMillis(0, time)));
            List<Sumstep> rates = qSumstep.list();

            mStepData = new StepData();

            // If several rows match, each overwrites the previous one and the last returned row
            // wins; with none, no setter is called on the new object.
            for (Sumstep r : rates) {
                mStepData.setStepCalorie((int) r.getCalorie());
                mStepData.setStepNumber((int) r.getCount());
                mStepData.setStepMiles((int) r.getMileage());
                mStepData.setStepTime((int) r.getRunDuration());
            }
        }

        return mStepData;
    }

    /**
     * 计算一个月的运动数据
     *
     * @param day
     * @return
     */
    public static StepData getDbstepNumberMonth(int day) {
        // Here "day" is a month offset, not a day offset: 0 is the current calendar month and -1
        // the previous one.
        StepDao mStepDao = Db.daoSession.getStepDao();
        QueryBuilder qstepm = mStepDao.queryBuilder();
        int stepsum = 0;
        int miles = 0;
        int calorie = 0;
        StepData stepData = new StepData();
        // The range runs from 00:00 on the 1st, included, to 00:00 on the 1st of the following
        // month, excluded.
        long times = getTimesMonthmorning(day);
        long timet = getTimesMonthnight(day);
        qstepm.where(StepDao.Properties.ActiveTime.eq("123"),
                qstepm.and(StepDao.Properties.StartTime.ge(times),
                        StepDao.Properties.StartTime.lt(timet)));
        List<Step> rates = qstepm.list();
        for (Step r : rates) {
            stepsum += r.getCount();
            miles += r.getDistance();
            calorie += r.getCalorie();
        }
        stepData.setStepCalorie(calorie);
        stepData.setStepMiles(miles);
        stepData.setStepNumber(stepsum);
        // Like the weekly version, each matching row adds 15 to the time, so 40 rows give 160.
        stepData.setStepTime(rates.size() * 15);

        return stepData;
    }

    /**
     * 计算某一时间的里程
     *
     * @param day
     * @return
     */
    public static int getDbstepMiles(int day) {

        // Same day range and ActiveTime filter as getDbstepNumber, but it sums the distance field
        // instead of the step count.
        StepDao mStepDao = Db.daoSession.getStepDao();
        QueryBuilder qStep = mStepDao.queryBuilder();

        long times = getTimeMillis(0, day);
        long timet = getTimeMillis(24, day);

        qStep.where(StepDao.Properties.ActiveTime.eq("123"),
                qStep.and(StepDao.Properties.StartTime.ge(times),
                        StepDao.Properties.StartTime.lt(timet)));
        List<Step> rates = qStep.list();
        int sum = 0;
        for (Step r : rates) {
            sum += r.getDistance();
        }
        return sum;
    }

    /**
     * 计算某一时间的运动时长
     *
     * @param day
     * @return
     */
    public static int getDbStepTime(int day) {
        // Counts matching rows for the day and multiplies by 15, so 12 rows give 180; no row field
        // is read.
        StepDao mStepDao = Db.daoSession.getStepDao();
        QueryBuilder qStep = mStepDao.queryBuilder();

        long times = getTimeMillis(0, day);
        long timet = getTimeMillis(24, day);

        qStep.where(StepDao.Properties.ActiveTime.eq("123"),
                qStep.and(StepDao.Properties.StartTime.ge(times),
                        StepDao.Properties.StartTime.lt(timet)));

        return qStep.list().size() * 15;

    }

    /**
     * 计算某一时间的活动热量
     *
     * @param day
     * @return
     */
    public static int getDbstepCalorie(int day) {

        // Same day range and filter as getDbstepNumber, summing the calorie field; an empty day
        // gives 0.
        StepDao mStepDao = Db.daoSession.getStepDao();
        QueryBuilder qStep = mStepDao.queryBuilder();

        long times = getTimeMillis(0, day);
        long timet = getTimeMillis(24, day);

        qStep.where(StepDao.Properties.ActiveTime.eq("123"),
                qStep.and(StepDao.Properties.StartTime.ge(times),
                        StepDao.Properties.StartTime.lt(timet)));
        List<Step> rates = qStep.list();
        int sum = 0;
        for (Step r : rates) {
            sum += r.getCalorie();
        }
        return sum;
    }

    /**
     * 计算某一时间的分钟步数
     *
     * @param day
     * @return
     */
    public static float[] getDbMinuteStep(int day) {

        // Builds 1440 per-minute values for one day from 96 quarter-hour step totals, one query
        // per quarter, which is the input getAverageAnalyseInfo passes to SportAnalyzer.
        ArrayList<Float> minuteStepList = new ArrayList<>();
        ArrayList<Integer> quaterStepList = new ArrayList<>();
        long timestart;
        // 24 * 4 * 15 equals 24 * 60, so the array has one slot per minute of the day.
        float[] minuteStepArray = new float[24 * 4 * 15];

        //计算每个时间段里的步数
        for (int i = 0; i < 24 * 4; i++) {

            // Quarter i starts at minute i * 15 of the target day; for i = 5 that is minute 75,
            // which is 01:15.
            timestart = getTimeminute(i * 15, day);

            StepDao mStepDao = Db.daoSession.getStepDao();
            QueryBuilder qStep = mStepDao.queryBuilder();

            // Only a row whose StartTime equals the quarter start exactly is counted, and there is
            // no ActiveTime filter here, unlike the other step methods.
            qStep.where(
                    StepDao.Properties.StartTime.eq(timestart));
            List<Step> rates = qStep.list();

            int sum = 0;
            for (Step r : rates) {
                sum += r.getCount();
            }
            quaterStepList.add(sum);
        }

        for (int i = 0; i < 24 * 4; i++) {
            // Integer division happens before widening to float, so a quarter with 40 steps gives
            // 2.0 per minute, and any quarter under 15 steps gives 0.
            float perMinute = quaterStepList.get(i) / 15;
            for (int k = 0; k < 15; k++) {
                minuteStepList.add(perMinute);
            }
        }

        for (int i = 0; i < 24 * 60; i++) {
            // Every minute gets 30 added, so a day with no rows yields 1440 values of 30.0.
            minuteStepArray[i] = minuteStepList.get(i) + 30;
        }

        return minuteStepArray;
    }

    /**
     * 计算某一天的小时步数
     *
     * @param day
     * @return
     */
    public static List<Integer> getDbHourStep(int day) {
        // Always returns 24 entries, hour 0 first, with 0 for hours that have no matching row.
        ArrayList<Integer> hourStepList = new ArrayList<>();
        long timestart;
        long timeend;
        for (int i = 0; i < 24; i++) {
            //计算每个时间段里的步数
            timestart = getTimeMillis(i, day);
            // For i = 23 the end bound is getTimeMillis(24, day), which rolls over to 00:00 of the
            // next day.
            timeend = getTimeMillis(i + 1, day);

            StepDao mStepDao = Db.daoSession.getStepDao();
            QueryBuilder qStep = mStepDao.queryBuilder();
            qStep.where(StepDao.Properties.ActiveTime.eq("123"),
                    qStep.and(StepDao.Properties.StartTime.ge(timestart),
                            StepDao.Properties.StartTime.lt(timeend)));
            List<Step> rates = qStep.list();
            int sum = 0;
            for (Step r : rates) {
                sum += r.getCount();
            }
            hourStepList.add(sum);
        }
        return hourStepList;

    }

    /**
     * 选择没有同步的数据
     *
     * @param Day
     * @return
     */
    public static List<Step> getIsSync(int Day) {
        // Unlike the step totals, rows are selected only by their IsSync flag and the day range,
        // whatever their ActiveTime.
        long timeh = getTimeMillis(0, Day);
        long timed = getTimeMillis(24, Day);
        StepDao mStepDao = Db.daoSession.getStepDao();
        QueryBuilder qStep = mStepDao.queryBuilder();
        // IsSync is compared with the string "false". The day range runs from 00:00, included, to
        // the next 00:00, excluded, so each row belongs to one day.
        qStep.where(
                StepDao.Properties.IsSync.eq("false"),
                qStep.and(
                        StepDao.Properties.StartTime.ge(timeh),
                        StepDao.Properties.StartTime.lt(timed)));
        return qStep.list();
    }


    /**
     * 选择没有同步的数据
     *
     * @param Day
     * @return
     */
    public static List<Sleep> getIsSyncSleep(int Day) {
        // Same rule as getIsSync, for sleep rows; rows from any Device value are included.
        long timeh = getTimeMillis(0, Day);
        long timed = getTimeMillis(24, Day);
        SleepDao mSleepDao = Db.daoSession.getSleepDao();
        QueryBuilder qSleep = mSleepDao.queryBuilder();

        qSleep.where(SleepDao.Properties.IsSync.eq("false"),
                qSleep.and(SleepDao.Properties.StartTime.ge(timeh),
                        SleepDao.Properties.StartTime.lt(timed)));
        return qSleep.list();
    }

    /**
     * 计算某一周每天的步数
     *
     * @param week
     * @return
     */
    public static List<Integer> getWeekStep(int week) {
        // Always seven entries, Monday first, for the week given by the offset; days without rows
        // give 0.
        ArrayList<Integer> dayStepList = new ArrayList<>();
        long timestart = getTimesWeekmorning(week);
        long timeh;
        long timed;
        for (int i = 0; i < 7; i++) {
            //计算每个时间段里的步数
            timeh = timestart + i * 24 * 60 * 60;
            timed = timestart + (i + 1) * 24 * 60 * 60;
            StepDao mStepDao = Db.daoSession.getStepDao();
            QueryBuilder qstepw = mStepDao.queryBuilder();
            qstepw.where(StepDao.Properties.ActiveTime.eq("123"),
                    qstepw.and(StepDao.Properties.StartTime.ge(1000 * timeh),
                            StepDao.Properties.StartTime.lt(1000 * timed)));
            List<Step> rates = qstepw.list();
            int sum = 0;
            for (Step r : rates) {
                sum += r.getCount();

            }
            dayStepList.add(sum);
        }
        return dayStepList;

    }

    /**
     * 计算月步数
     *
     * @param mon
     * @return
     */
    public static ArrayList<Integer> getMonthStep(int mon) {
        ArrayList<Integer> monthStepList = new ArrayList<Integer>();
        // The number of whole 24-hour spans between the month bounds, for example 2678400000 ms
        // divided by 86400000 gives 31.
        long monthDay = (getTimesMonthnight(mon) - getTimesMonthmorning(mon)) / (24 * 60 * 60 * 1000);

        int sum;
        StepDao mStepDao = Db.daoSession.getStepDao();
        QueryBuilder qsteph = mStepDao.queryBuilder();
        // One query covers the whole month, and rows are then binned in memory. Each bin [timeh,
        // timed) holds one day from its 00:00.
        qsteph.where(
                StepDao.Properties.ActiveTime.eq("123"),
                qsteph.and(
                        StepDao.Properties.StartTime.ge(getTimesMonthmorning(mon) * 1),
                        StepDao.Properties.StartTime.le(getTimesMonthnight(mon))));
        MyLog.e("时间", getTimesMonthmorning(mon) + "jies" + getTimesMonthnight(mon) + "day" + monthDay);
        // The query uses le on the upper bound, so a row at exactly 00:00 of the next month is
        // fetched but falls into no bin, because each bin's end is exclusive.
        List<Step> rates = qsteph.list();

        long timeh;
        long timed;
        long timestart = getTimesMonthmorning(mon);
        // Each day scans the whole fetched list, so the work is days times rows, and a day without
        // rows is still added as 0.
        for (int i = 0; i < monthDay; i++) {
            //计算每个时间段里的步数
            timeh = timestart / 1000 + i * 24 * 60 * 60;
            timed = timestart / 1000 + (i + 1) * 24 * 60 * 60;
            sum = 0;

            for (Step r : rates) {
                // Both sides are compared in whole seconds after integer division of the
                // millisecond StartTime.
                if (r.getStartTime() / 1000 >= timeh && r.getStartTime() / 1000 < timed) {
                    sum += r.getCount();
                }

            }
            monthStepList.add(sum);
        }
        return monthStepList;

    }

    /**
     * 计算计周睡眠
     *
     * @param week
     * @return
     */
    public static SleepData getWeekSleep(int week) {
        // Counts sleep stages for a week over night windows of 20:00 to 10:00 the next morning,
        // and counts how many times an awake run starts.
        long timeh;
        long timed;
        int wake = 0;
        int wakenumber = 0;
        int deepsleep = 0;
        int somnolence = 0;
        int daybyday = 0;

        // Starts true, so the first awake row counts as a waking; after that, further awake rows
        // add no waking until a deep or light row sets it back to true. The flag carries over from
        // one day to the next.
        boolean wakenjudgment = true;

        SleepDao mSleepDao = Db.daoSession.getSleepDao();
        QueryBuilder qSleep = mSleepDao.queryBuilder();

        SleepData sleepData = new SleepData();
        long timestart = getTimesWeekmorning(week);
        // Only rows with Device "band" strictly inside the week are fetched, so Sunday's window,
        // which would run to Monday 10:00, only receives rows before the next Monday 00:00.
        qSleep.where(SleepDao.Properties.Device.eq("band"),
                qSleep.and(SleepDao.Properties.StartTime.gt(1000 * timestart),
                        SleepDao.Properties.StartTime.lt(1000 * (timestart + 604800))));

        // The query sets no ordering, so the waking count follows the order in which rows come
        // back.
        List<Sleep> rates = qSleep.list();
        for (int i = 0; i < 7; i++) {
            // 72000 seconds is 20 hours and 36000 is 10 hours: for i = 0 the window is Monday
            // 20:00 to Tuesday 10:00, both ends excluded.
            timeh = timestart + i * 24 * 60 * 60 + 72000;
            timed = timestart + (i + 1) * 24 * 60 * 60 + 36000;

            for (Sleep r : rates) {
                if (r.getStartTime() > 1000 * timeh && r.getStartTime() < 1000 * timed) {

                    int sum = 0;
                    // The value is read as a bracketed list separated by ", ", for example "[12,
                    // 8, 10, 6, 9, 11, 7, 9]" sums to 72 and 72 / 8 = 9, which is deep. Any piece
                    // that is not an integer throws NumberFormatException, which nothing here
                    // catches.
                    String sleepstrength = r.getValue().replace("[", "")
                            .replace("]", "");
                    String[] strengths = sleepstrength.split(", ");
                    for (int b = 0; b < strengths.length; b++) {
                        sum += Integer.valueOf(strengths[b]);
                    }
                    sum = sum / 8;

                    if (sum <= 10) {
                        deepsleep++;
                        wakenjudgment = true;
                    } else if (sum > 10 && sum <= 20) {
                        somnolence++;
                        wakenjudgment = true;
                    } else if (sum > 20) {
                        wake++;
                        if (wakenjudgment) {
                            wakenumber++;
                            wakenjudgment = false;
                        }

                    }
                    sleepData.setDeepsleep(deepsleep);
                    sleepData.setSomnolence(somnolence);
                    sleepData.setWake(wake);
                    sleepData.setWakenumber(wakenumber);
                }
            }
        }

        MyLog.e("daybyday", daybyday + "");

        return sleepData;

    }

    /**
     * 计算月睡眠
     *
     * @param day
     * @return
     */
    public static SleepData getMonthSleep(int day) {
        // Month-long stage counts over night windows of 20:00 to 08:00 the next morning; unlike
        // getWeekSleep, no waking count is kept.
        int sum;
        int wake;
        int deepsleep;
        int somnolence;

        SleepDao mSleepDao = Db.daoSession.getSleepDao();
        QueryBuilder qSleep = mSleepDao.queryBuilder();

        Long startMonth = getTimesMonthmorning(day);
        Long endMonth = getTimesMonthnight(day);
        // Days in the month as whole 24-hour spans, for example 30 for a 30-day month.
        long monthDay = (endMonth - startMonth) / (24 * 60 * 60 * 1000);
        SleepData sleepData = new SleepData();
        // Rows are fetched strictly inside the calendar month, so the last day's window only
        // receives rows before 00:00 of the next month.
        qSleep.where(SleepDao.Properties.Device.eq("band"), qSleep.and(
                SleepDao.Properties.StartTime.gt(startMonth),
                SleepDao.Properties.StartTime.lt(endMonth)));
        List<Sleep> rates = qSleep.list();
        somnolence = 0;
        deepsleep = 0;
        wake = 0;
        long timeh;
        long timed;
        for (int i = 0; i < monthDay; i++) {
            // 72000000 ms is 20 hours and 28800000 is 8 hours: for i = 0 the window is the 1st at
            // 20:00 to the 2nd at 08:00.
            timeh = startMonth + i * 24L * 60 * 60 * 1000 + 72000000;
            timed = startMonth + (i + 1) * 24L * 60 * 60 * 1000 + 28800000;

            for (Sleep r : rates) {
                if (r.getStartTime() > timeh && r.getStartTime() < timed) {
                    sum = 0;

                    String sleepstrength = r.getValue().replace("[", "")
                            .replace("]", "");
                    String[] strengths = sleepstrength.split(", ");
                    for (int b = 0; b < strengths.length; b++) {
                        sum += Integer.valueOf(strengths[b]);
                    }
                    sum = sum / 8;

                    if (sum <= 10) {
                        deepsleep++;
                    } else if (sum > 10 && sum <= 20) {
                        somnolence++;
                    } else if (sum > 20) {
                        wake++;

                    }
                    sleepData.setDeepsleep(deepsleep);
                    sleepData.setSomnolence(somnolence);
                    sleepData.setWake(wake);
                }
            }
        }
        return sleepData;
    }

    /**
     * 计算一天的深浅睡眠
     *
     * @param day
     * @return
     */
    public static SleepData getDeepsleep(int day) {
        // Stage counts for one night between getSleepTime(day) and getWakeTime(day), both
        // excluded. Each of those calls repeats its own probing queries, and this method calls
        // each of them four times.
        List timeList = new ArrayList<>();
        int sum;
        SleepData sleepdata = new SleepData();
        SleepDao mSleepDao = Db.daoSession.getSleepDao();
        QueryBuilder qSleep = mSleepDao.queryBuilder();

        MyLog.e("getDeepsleep", getSleepTime(day) + "-" + getWakeTime(day));

        qSleep.where(SleepDao.Properties.Device.eq("band"), qSleep.and(
                SleepDao.Properties.StartTime.gt(getSleepTime(day)),
                SleepDao.Properties.StartTime.lt(getWakeTime(day))));
        // The ascending order matters here, because the waking count depends on the order of the
        // rows.
        qSleep.orderAsc(SleepDao.Properties.StartTime);

        List<Sleep> rates = qSleep.list();
        int somnolence = 0;
        int deepsleep = 0;
        int wake = 0;
        int wakenumber = 0;
        String startTime = "";
        String endTime = "";
        // Starts false, so awake rows that come before the first deep or light row add no waking.
        boolean wakec = false;
        // The labels are filled only when the night has rows; otherwise both stay empty strings.
        if (rates.size() > 0) {

            // The start label is 15 minutes before the detected sleep time, for example 22:45 for
            // a sleep time of 23:00.
            startTime = getTimeHourString(getSleepTime(day) - 15 * 60 * 1000);
            endTime = getTimeHourString(getWakeTime(day));

        }
        MyLog.e("ABC", rates.size() + "-" + getSleepTime(day) + "-" + getWakeTime(day) + "-" + startTime + "-" + endTime);

        int index = 0;
        for (Sleep r : rates) {
            MyLog.e("ABCD", getTimeStringHHmm(r.getStartTime()) + "-" + (index++) + "-" + r.getStartTime());
            sum = 0;

            String sleepstrength = r.getValue().replace("[", "")
                    .replace("]", "");
            String[] strengths = sleepstrength.split(", ");
            for (int i = 0; i < strengths.length; i++) {
                sum += Integer.valueOf(strengths[i]);
            }
            sum = sum / 8;
            if (sum <= 10) {
                deepsleep++;
                wakec = true;
            } else if (sum > 10 && sum <= 20) {
                somnolence++;
                wakec = true;
            } else if (sum > 20) {
                if (wakec) {
                    wakenumber++;
                    wakec = false;
                }
                wake++;
            }
        }
        sleepdata.setDeepsleep(deepsleep);
        sleepdata.setSomnolence(somnolence);
        timeList.add(rates.size());
        sleepdata.setStartTime(startTime);
        sleepdata.setWake(wake);
        sleepdata.setWakenumber(wakenumber);
        sleepdata.setEndTime(endTime);
        // Time is the number of rows in the night, not minutes.
        sleepdata.setTime(rates.size());
        return sleepdata;
    }

    /**
     * 计算一天的睡眠状态列表（深睡1、浅睡2、清醒3）
     *
     * @param day
     * @return
     */
    public static List getDeepSleepList(int day) {
        // Returns an untyped list in a fixed order: start label, end label, a double[] with one
        // stage code per row, the final state of the waking flag as a Boolean, and the waking
        // count as an Integer. Callers must read it by these positions.
        List timeList = new ArrayList<>();
        SleepData sleepdata = new SleepData();
        SleepDao mSleepDao = Db.daoSession.getSleepDao();
        QueryBuilder qSleep = mSleepDao.queryBuilder();
        int wakenumber = 0;
        boolean wakec = false;
        qSleep.where(SleepDao.Properties.Device.eq("band"), qSleep.and(
                SleepDao.Properties.StartTime.gt(getSleepTime(day)),
                SleepDao.Properties.StartTime.lt(getWakeTime(day))));
        qSleep.orderAsc(SleepDao.Properties.StartTime);
        List<Sleep> rates = qSleep.list();
        String startTime = "";
        String endTime = "";
        // One slot per row, in StartTime order; an empty night gives an empty array, two empty
        // labels, false and 0.
        double[] sleep = new double[rates.size()];
        if (rates.size() > 0) {
            // Here the start label is 15 minutes after the detected sleep time, whereas
            // getDeepsleep uses 15 minutes before it.
            startTime = getTimeHourString(getSleepTime(day) + 15 * 60 * 1000);
            endTime = getTimeHourString(getWakeTime(day));
        }

        for (int c = 0; c < rates.size(); c++) {
            MyLog.e("DbData", startTime + "***" + endTime);
            int sum = 0;
            String sleepstrength = rates.get(c).getValue().replace("[", "")
                    .replace("]", "");
            String[] strengths = sleepstrength.split(", ");
            for (int i = 0; i < strengths.length; i++) {
                sum += Integer.valueOf(strengths[i]);
            }
            sum = sum / 8;
            if (sum <= 10) {
                // Stage codes: 1 for a sum up to 10, 2 for 11 to 20, and 3 for awake.
                sleep[c] = 1;
                wakec = true;
            } else if (sum > 10 && sum <= 20) {
                sleep[c] = 2;
                wakec = true;
            } else if (sum > 20) {
                sleep[c] = 3;
                if (wakec) {
                    wakenumber++;
                    wakec = false;
                }
            }
        }

        timeList.add(startTime);
        timeList.add(endTime);
        timeList.add(sleep);
        timeList.add(wakec);
        timeList.add(wakenumber);
        return timeList;
    }

    /**
     * 计算周睡眠
     *
     * @param day
     * @return
     */
    public static List<double[]> getSleepweek(int day) {
        // Returns three arrays of seven doubles, in the order deep, light, awake, each giving
        // seconds per night of the week.
        int sum;
        double somnolence;
        double deepsleep;
        double wake;
        long timeh;
        long timed;
        SleepData sleepdata = new SleepData();
        List<double[]> sleeplist = new ArrayList<>();

        SleepDao mSleepDao = Db.daoSession.getSleepDao();
        QueryBuilder qSleep = mSleepDao.queryBuilder();
        sleepdata = new SleepData();

        long timestart = getTimesWeekmorning(day);
        // The fetch starts one day before the week's Monday, because Monday's night window begins
        // on the previous Sunday evening.
        long time1 = 1000 * timestart - ONEDAY;
        long time2 = 1000 * (timestart + 604800);
        qSleep.where(SleepDao.Properties.Device.eq("band"), qSleep.and(
                SleepDao.Properties.StartTime.gt(time1),
                SleepDao.Properties.StartTime.lt(time2)));

        List<Sleep> rates = qSleep.list();
        double somnolencesleep[] = new double[7];
        double deepsleeps[] = new double[7];
        double wakesleep[] = new double[7];
        for (int i = 0; i < 7; i++) {
            somnolence = 0;
            deepsleep = 0;
            wake = 0;
            // Both bounds are in seconds; after times 1000 and minus ONEDAY, night i runs from
            // 20:00 of the day before day i to 08:00 of day i, so i = 0 is Sunday 20:00 to Monday
            // 08:00.
            timeh = timestart + i * 24 * 60 * 60 + 72000;
            timed = timestart + (i + 1) * 24 * 60 * 60 + 28800;
            for (int s = 0; s < rates.size(); s++) {
                Sleep r = rates.get(s);
                if (r.getStartTime() > (1000 * timeh - ONEDAY)
                        && r.getStartTime() < (1000 * timed - ONEDAY)) {
                    sum = 0;
                    String sleepstrength = r.getValue().replace("[", "")
                            .replace("]", "");
                    String[] strengths = sleepstrength.split(", ");
                    for (int b = 0; b < strengths.length; b++) {
                        sum += Integer.valueOf(strengths[b]);
                    }
                    sum = sum / 8;
                    if (sum <= 10) {
                        deepsleep++;
                    } else if (sum > 10 && sum <= 20) {
                        somnolence++;
                    } else if (sum > 20) {
                        wake++;
                    }
                    // Each row counts as 15 minutes, so 4 deep rows give 4 * 15 * 60 = 3600
                    // seconds. Days without rows keep 0.
                    deepsleeps[i] = deepsleep * 15 * 60;
                    somnolencesleep[i] = somnolence * 15 * 60;
                    wakesleep[i] = wake * 15 * 60;

                }
            }
        }

        sleeplist.add(deepsleeps);
        sleeplist.add(somnolencesleep);
        sleeplist.add(wakesleep);
        return sleeplist;
    }

    /**
     * 计算一周的睡眠统计
     *
     * @param day
     * @return
     */

    public static SleepData getWeekSleepStats(int day) {
        // Builds weekly sleep statistics from each night's window: stage and waking counts, the
        // number of nights with rows, latest bedtime, earliest wake, average bedtime and wake
        // time, and the longest and shortest sleep in minutes.
        int sum;
        int deepsleep;
        int somnolence;
        int wake;
        int wakenumber;
        long timestart;
        int daynumber;
        int avgTime;
        String startTime;
        String endTime;
        long timeLong;
        int[] startTimeSleep;
        int[] endTimeSleep;
        int[] longSleeptime;
        SleepData sleepData;

        deepsleep = 0;
        somnolence = 0;
        wake = 0;
        wakenumber = 0;
        daynumber = 0;
        avgTime = 0;
        startTime = "";
        endTime = "";
        sleepData = new SleepData();
        startTimeSleep = new int[7];
        endTimeSleep = new int[7];
        longSleeptime = new int[7];
        timestart = getTimesWeekmorning(day) * 1000L;
        // "day" is used here as both a week offset and a day offset, and the result is the Monday
        // of that week as a day offset, 7 * day minus the days since Monday. Example: on a
        // Wednesday with day = -1, the gap is 8 days and datday becomes -1 - 8 = -9, which is the
        // previous week's Monday.
        timeLong = getTimeMillis(0, day) - timestart;
        long d = timeLong / 24 / 60 / 60 / 1000;
        int datday = (int) -d;
        datday = datday + day;
        long firstDayStart = getTimeMillis(0, datday);

        for (int i = datday; i < datday + 7; i++) {

            MyLog.e("hhhh", i + "时间" + getSleepTime(i) + "结束时间" + getWakeTime(i));
            // Each day runs its own query between that night's detected sleep and wake times,
            // which adds the probing queries of getSleepTime and getWakeTime.
            SleepDao mSleepDao = Db.daoSession.getSleepDao();
            QueryBuilder qSleep = mSleepDao.queryBuilder();
            qSleep.where(SleepDao.Properties.Device.eq("band"),
                    qSleep.and(SleepDao.Properties.StartTime.gt(getSleepTime(i)),
                            SleepDao.Properties.StartTime.lt(getWakeTime(i))));
            qSleep.orderAsc(SleepDao.Properties.StartTime);
            List<Sleep> rates = qSleep.list();
            MyLog.e("hhhh+_", rates.size() + "");
            // The waking flag is reset for each night, unlike in getWeekSleep.
            boolean wakec = false;
            if (rates.size() > 0) {
                daynumber++;
                // The bedtime is the first row's start time and the wake time the last row's start
                // time, because the rows are ordered.
                startTime = getTimeHourString(rates.get(0).getStartTime());
                // 如果睡眠开始时间在0点(含)到12点之间 加24
                if (Integer.parseInt(startTime.split("[:]")[0]) >= 0
                        && Integer.parseInt(startTime.split("[:]")[0]) < 12) {
                    // Bedtime is stored as minutes, with hours 0 to 11 moved past midnight: 23:30
                    // is 1410 and 01:15 is (1 + 24) * 60 + 15 = 1515, so a later bedtime always
                    // has a larger value. A night with rows therefore never stores 0, and 0 marks
                    // a day without rows.
                    startTimeSleep[i - datday] = (Integer.parseInt(startTime.split("[:]")[0]) + 24)
                            * 60 + Integer.parseInt(startTime.split("[:]")[1]);
                } else {
                    startTimeSleep[i - datday] = Integer.parseInt(startTime
                            .split("[:]")[0])
                            * 60
                            + Integer.parseInt(startTime.split("[:]")[1]);
                }
                endTime = getTimeHourString(rates.get(rates.size() - 1).getStartTime());
                // Wake time is plain minutes of the day, for example 07:20 is 440, so it is always
                // below 1440.
                endTimeSleep[i - datday] = Integer.parseInt(endTime
                        .split("[:]")[0])
                        * 60 + Integer.parseInt(endTime.split("[:]")[1]);
                MyLog.e("hhh", startTime + "-" + endTime);
                // Duration adds 24 hours to the wake hour before subtracting: a wake at 07:20
                // after a bed at 23:30 gives 1880 - 1410 = 470 minutes; after a bed at 01:15 it
                // gives 1880 - 1515 = 365.
                longSleeptime[i - datday] = (Integer.parseInt(endTime
                        .split("[:]")[0]) + 24)
                        * 60
                        + Integer.parseInt(endTime.split("[:]")[1])
                        - startTimeSleep[i - datday];
            } else {
                // longSleeptime is left at 0 for such days; the later loops skip them by checking
                // startTimeSleep.
                startTimeSleep[i - datday] = 0;
                endTimeSleep[i - datday] = 0;
            }
            for (Sleep r : rates) {
                sum = 0;
                String sleepstrength = r.getValue().replace("[", "")
                        .replace("]", "");
                String[] strengths = sleepstrength.split(", ");
                for (int j = 0; j < strengths.length; j++) {
                    sum += Integer.valueOf(strengths[j]);
                }
                sum = sum / 8;
                if (sum <= 10) {
                    deepsleep++;
                    wakec = true;
                } else if (sum > 10 && sum <= 20) {
                    somnolence++;
                    wakec = true;
                } else if (sum > 20) {
                    if (wakec) {
                        wakenumber++;
                        wakec = false;
                    }
                    wake++;
                }
            }
        }
        int avgStraSleep = 0;
        int tempTime = 0;
        int maxTime = 0;
        // maxTime is the latest bedtime; empty days (0) add nothing to the sum and are never the
        // latest.
        for (int j = 0; j < startTimeSleep.length; j++) {
            tempTime = startTimeSleep[j];
            avgStraSleep = avgStraSleep + startTimeSleep[j];
            if (tempTime > maxTime) {
                maxTime = tempTime;
            }
        }
        avgTime = 0;
        tempTime = 0;
        // The earliest wake of the days with sleep; startTimeSleep is 0 only on days without.
        int maxEndTime = 24 * 60;
        for (int k = 0; k < endTimeSleep.length; k++) {
            tempTime = endTimeSleep[k];
            avgTime = avgTime + endTimeSleep[k];
            if (startTimeSleep[k] != 0 && tempTime < maxEndTime) {
                maxEndTime = tempTime;
            }

        }
        int maxSleepTime = 0;
        int minimumTimei = 0;
        // minimumTimei at 0 means not yet set, so the first night with rows always sets it.
        for (int m = 0; m < longSleeptime.length; m++) {

            if (startTimeSleep[m] != 0) {
                if (longSleeptime[m] > maxSleepTime) {
                    maxSleepTime = longSleeptime[m];
                }
                if (minimumTimei == 0 || longSleeptime[m] < minimumTimei) {
                    minimumTimei = longSleeptime[m];
                }
            }
        }

        // With no night found, the returned object is a fresh SleepData on which no setter has
        // been called.
        if (daynumber != 0) {
            MyLog.e("hhhh+", "深睡" + deepsleep + "浅睡" + somnolence + "清醒"
                    + wakenumber + "记录睡眠天数" + daynumber + "入睡时间 " + startTime + "醒来时间" + endTime
                    + "平均开始睡眠时间" + ((avgStraSleep / daynumber) / 60) + ":"
                    + (((avgStraSleep / daynumber) % 60)) + "平均结束时间"
                    + (avgTime / daynumber / 60) + ":" + (avgTime / daynumber % 60)
                    + "最迟入睡" + (maxTime / 60 - 24) + "最早醒来" + (maxEndTime / 60 - 24)
                    + "最长时间" + maxSleepTime + "最少时间" + minimumTimei);
            //清醒次数
            sleepData.setWakenumber(wakenumber);
            sleepData.setWake(wake);
            //深睡时段数
            sleepData.setDeepsleep(deepsleep);
            //浅睡时段数
            sleepData.setSomnolence(somnolence);
            //计算周睡眠天数
            sleepData.setSleepdaynumber(daynumber);
            //计算周睡眠最迟入睡
            sleepData.setStartTime((maxTime / 60 % 24) + ":" + (maxTime % 60));
            //计算周睡眠最早醒来
            sleepData.setEndTime((maxEndTime / 60) + ":" + (maxEndTime % 60));
            //计算每周平均入睡时间
            sleepData.setAvgStartSleepTime((avgStraSleep / daynumber / 60 % 24)
                    + ":" + ((avgStraSleep / daynumber) % 60));
            //计算每周平均结束时间
            sleepData.setAvgEndSleepTime((avgTime / daynumber / 60) + ":"
                    + (avgTime / daynumber % 60));
            //计算一周最长睡眠时间
            sleepData.setLongSleepTime(maxSleepTime);
            //计算一周最短睡眠时间
            sleepData.setShortestSleepTime(minimumTimei);
        }

        return sleepData;

    }

    /**
     * 计算一个月的睡眠统计
     *
     * @param day
     * @return
     */

    public static SleepData getMonthSleepStats(int day) {
        // Same statistics as getWeekSleepStats, taken over every day of a calendar month chosen by
        // a month offset.
        int sum;
        int deepsleep;
        int somnolence;
        int wake;
        int wakenumber;
        long timestart;
        int daynumber;
        int avgTime;
        String startTime;
        String endTime;
        long timeLong;
        long firstDayStart;
        SleepData sleepData;

        int[] startTimeSleep;
        int[] endTimeSleep;
        int[] longSleeptime;

        deepsleep = 0;
        somnolence = 0;
        wake = 0;
        wakenumber = 0;
        daynumber = 0;
        avgTime = 0;
        startTime = "";
        endTime = "";
        sleepData = new SleepData();
        timestart = getTimesMonthmorning(day);
        // "day" is used as both a month offset and a day offset, and datday becomes the 1st of
        // that month as a day offset. Example: on March 15 with day = -1, the gap from February 1
        // to March 14 is 41 days in a 28-day February, so datday = -42, which is February 1.
        timeLong = (getTimeMillis(0, day) - timestart);

        long d = timeLong / 24 / 60 / 60 / 1000;
        int datday = (int) -d;
        datday = datday + day;
        firstDayStart = getTimeMillis(0, datday);
        Long monthDayStartLong = getTimesMonthmorning(day);

        Long monthDayENDLong = getTimesMonthnight(day);
        // 获取当月天数的Day
        long monthDayNum = (monthDayENDLong - monthDayStartLong) / ONEDAY;

        startTimeSleep = new int[(int) monthDayNum];
        endTimeSleep = new int[(int) monthDayNum];
        longSleeptime = new int[(int) monthDayNum];

        MyLog.e("hhhhh", getTimeMillis(0, day) + "-" + timestart + "-" + timeLong + "-" + firstDayStart + "=" + datday);
        for (int i = datday; i < datday + monthDayNum; i++) {

            MyLog.e("hhhh", i + "时间" + getSleepTime(i) + "结束时间" + getWakeTime(i));
            SleepDao mSleepDao = Db.daoSession.getSleepDao();
            QueryBuilder qSleep = mSleepDao.queryBuilder();
            qSleep.where(SleepDao.Properties.Device.eq("band"),
                    qSleep.and(SleepDao.Properties.StartTime.gt(getSleepTime(i)),
                            SleepDao.Properties.StartTime.lt(getWakeTime(i))));
            qSleep.orderAsc(SleepDao.Properties.StartTime);
            List<Sleep> rates = qSleep.list();
            MyLog.e("hhhh+_", rates.size() + "");
            // Reset for each night, so a waking is counted only after a deep or light row earlier
            // in the same night.
            boolean wakec = false;
            if (rates.size() > 0) {
                daynumber++;
                startTime = getTimeHourString(rates.get(0).getStartTime());
                // 如果睡眠开始时间在0点(含)到12点之间 加24
                if (Integer.parseInt(startTime.split("[:]")[0]) >= 0
                        && Integer.parseInt(startTime.split("[:]")[0]) < 12) {
                    // Same encoding as the weekly version: bedtimes before noon get 24 hours
                    // added, so 00:40 becomes 1480 and 22:10 becomes 1330.
                    startTimeSleep[i - datday] = (Integer.parseInt(startTime.split("[:]")[0]) + 24)
                            * 60 + Integer.parseInt(startTime.split("[:]")[1]);
                } else {
                    startTimeSleep[i - datday] = Integer.parseInt(startTime
                            .split("[:]")[0])
                            * 60
                            + Integer.parseInt(startTime.split("[:]")[1]);
                }
                endTime = getTimeHourString(rates.get(rates.size() - 1).getStartTime());
                endTimeSleep[i - datday] = Integer.parseInt(endTime
                        .split("[:]")[0])
                        * 60 + Integer.parseInt(endTime.split("[:]")[1]);
                MyLog.e("hhh", startTime + "-" + endTime);
                longSleeptime[i - datday] = (Integer.parseInt(endTime
                        .split("[:]")[0]) + 24)
                        * 60
                        + Integer.parseInt(endTime.split("[:]")[1])
                        - startTimeSleep[i - datday];
            } else {
                startTimeSleep[i - datday] = 0;
                endTimeSleep[i - datday] = 0;
            }
            for (Sleep r : rates) {
                sum = 0;
                String sleepstrength = r.getValue().replace("[", "")
                        .replace("]", "");
                String[] strengths = sleepstrength.split(", ");
                for (int j = 0; j < strengths.length; j++) {
                    sum += Integer.valueOf(strengths[j]);
                }
                sum = sum / 8;
                if (sum <= 10) {
                    deepsleep++;
                    wakec = true;
                } else if (sum > 10 && sum <= 20) {
                    somnolence++;
                    wakec = true;
                } else if (sum > 20) {
                    if (wakec) {
                        wakenumber++;
                        wakec = false;
                    }
                    wake++;
                }
            }
        }
        int avgStraSleep = 0;
        int tempTime = 0;
        int maxTime = 0;
        for (int j = 0; j < startTimeSleep.length; j++) {
            tempTime = startTimeSleep[j];
            avgStraSleep = avgStraSleep + startTimeSleep[j];
            if (tempTime > maxTime) {
                maxTime = tempTime;
            }
        }
        avgTime = 0;
        tempTime = 0;
        // The earliest wake of the days with sleep; startTimeSleep is 0 only on days without.
        int maxEndTime = 24 * 60;
        for (int k = 0; k < endTimeSleep.length; k++) {
            tempTime = endTimeSleep[k];
            avgTime = avgTime + endTimeSleep[k];
            if (startTimeSleep[k] != 0 && tempTime < maxEndTime) {
                maxEndTime = tempTime;
            }

        }
        int maxSleepTime = 0;
        int minimumTimei = 0;
        for (int m = 0; m < longSleeptime.length; m++) {

            if (startTimeSleep[m] != 0) {
                if (longSleeptime[m] > maxSleepTime) {
                    maxSleepTime = longSleeptime[m];
                }
                if (minimumTimei == 0 || longSleeptime[m] < minimumTimei) {
                    minimumTimei = longSleeptime[m];
                }
            }
        }

        // As in the weekly version, a month without any night leaves the returned object with no
        // values set.
        if (daynumber != 0) {
            MyLog.e("hhhh+", "深睡" + deepsleep + "浅睡" + somnolence + "清醒"
                    + wakenumber + "记录睡眠天数" + daynumber + "入睡时间 " + startTime + "醒来时间"
                    + endTime + "平均开始睡眠时间" + ((avgStraSleep / daynumber) / 60) + ":"
                    + (((avgStraSleep / daynumber) % 60)) + "平均结束时间"
                    + (avgTime / daynumber / 60) + ":" + (avgTime / daynumber % 60)
                    + "最迟入睡" + (maxTime / 60 - 24) + "最早醒来" + (maxEndTime / 60 - 24)
                    + "最长时间" + maxSleepTime + "最少时间" + minimumTimei);
            //清醒次数
            sleepData.setWakenumber(wakenumber);
            sleepData.setWake(wake);
            //深睡时段数
            sleepData.setDeepsleep(deepsleep);
            //浅睡时段数
            sleepData.setSomnolence(somnolence);
            //睡眠天数
            sleepData.setSleepdaynumber(daynumber);
            //最迟入睡
            sleepData.setStartTime((maxTime / 60 % 24) + ":" + (maxTime % 60));
            //最早醒来
            sleepData.setEndTime((maxEndTime / 60) + ":" + (maxEndTime % 60));
            //平均入睡时间
            sleepData.setAvgStartSleepTime((avgStraSleep / daynumber / 60 % 24)
                    + ":" + ((avgStraSleep / daynumber) % 60));
            //平均结束时间
            sleepData.setAvgEndSleepTime((avgTime / daynumber / 60) + ":"
                    + (avgTime / daynumber % 60));
            //最长睡眠时间
            sleepData.setLongSleepTime(maxSleepTime);
            //最短睡眠时间
            sleepData.setShortestSleepTime(minimumTimei);
        }

        return sleepData;

    }

    /**
     * 计算月睡眠
     *
     * @param day
     * @return
     */
    public static List<double[]> getSleepmonth(int day) {

        // Returns three arrays, deep, light and awake, with seconds per night for each day of the
        // month, where each night runs from 20:00 the day before to 08:00 on that day.
        SleepDao mSleepDao = Db.daoSession.getSleepDao();
        QueryBuilder qSleep = mSleepDao.queryBuilder();
        List<double[]> sleeplist = new ArrayList<>();
        // Both bounds are moved back one day: for the current month, 00:00 on the last day of the
        // previous month to 00:00 on the last day of this month.
        Long startMonth = getTimesMonthmorning(day) - ONEDAY;
        Long endMonth = getTimesMonthnight(day) - ONEDAY;
        long monthDay = (endMonth - startMonth) / ONEDAY;

        SleepData sleepdata = new SleepData();
        qSleep.where(SleepDao.Properties.Device.eq("band"), qSleep.and(
                SleepDao.Properties.StartTime.gt(startMonth),
                SleepDao.Properties.StartTime.lt(endMonth)));

        List<Sleep> rates = qSleep.list();

        double[] deepsleeps = new double[(int) monthDay];
        double[] somnolencesleeps = new double[(int) monthDay];
        double[] wakesleep = new double[(int) monthDay];

        int sum;
        double somnolence;
        double deepsleep;
        double wake;
        long timeh;
        long timed;

        for (int i = 0; i < monthDay; i++) {
            somnolence = 0;
            deepsleep = 0;
            wake = 0;

            // Bounds are in seconds: for i = 0 the window is 20:00 on the previous month's last
            // day to 08:00 on the 1st, with the lower end excluded and the upper end included.
            timeh = startMonth / 1000 + i * 24 * 60 * 60 + 72000;
            timed = startMonth / 1000 + (i + 1) * 24 * 60 * 60 + 28800;

            for (Sleep r : rates) {
                if (r.getStartTime() / 1000 > timeh
                        && r.getStartTime() / 1000 <= timed) {
                    sum = 0;
                    String sleepstrength = r.getValue().replace("[", "")
                            .replace("]", "");
                    String[] strengths = sleepstrength.split(", ");
                    for (int b = 0; b < strengths.length; b++) {
                        sum += Integer.valueOf(strengths[b]);
                    }

                    sum = sum / 8;
                    if (sum <= 10) {
                        deepsleep++;
                    } else if (sum > 10 && sum <= 20) {
                        somnolence++;
                    } else if (sum > 20) {
                        wake++;
                    }
                    // Each row counts as 15 minutes, so 2 light rows give 1800 seconds.
                    deepsleeps[i] = deepsleep * 15 * 60;
                    somnolencesleeps[i] = somnolence * 15 * 60;
                    wakesleep[i] = wake * 15 * 60;

                }
            }
        }
        MyLog.e("monthDay", monthDay + "");
        sleeplist.add(deepsleeps);
        sleeplist.add(somnolencesleeps);
        sleeplist.add(wakesleep);
        return sleeplist;
    }

    /**
     * 计算day时间分钟时间
     */
    public static long getTimeminute(int minute, int day) {
        // Takes today's date in the default time zone, sets the given minute of day, then moves by
        // "day" days: minute 75 with day -1 gives yesterday at 01:15:00.000.
        Calendar cal = Calendar.getInstance();
        // minute / 60 is already integer division, so floor does not change it.
        cal.set(Calendar.HOUR_OF_DAY, (int) Math.floor(minute / 60));
        cal.set(Calendar.MINUTE, minute % 60);
        cal.add(Calendar.DATE, day);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * 计算day时间小时时间
     */
    public static long getTimeMillis(int hour, int day) {
        // Sets the hour on today's date and then shifts the date. Calendar is lenient by default,
        // so hour 24 rolls over to 00:00 of the next day, which the day-range queries use as their
        // exclusive end.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.add(Calendar.DATE, day);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    // 此处为日期的星期向前推算的星期一
    public static int getTimesWeekmorning(int weeks) {
        // With Monday as the first day of the week, setting DAY_OF_WEEK to Monday on a Sunday goes
        // back six days rather than forward one.
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DATE), 0, 0, 0);
        // Setting DAY_OF_WEEK to 2 (Calendar.MONDAY) moves to the Monday of the current
        // Monday-to-Sunday week.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        // Seconds, not milliseconds, truncated to int. Callers multiply by 1000 before comparing
        // with StartTime. Example: weeks = -1 gives this week's Monday minus 604800 seconds.
        return (int) ((cal.getTimeInMillis() / 1000) + weeks * 7 * 24 * 60 * 60);
    }

    // 此处为日期的所在的星期的当前星期一
    public static int getTimesWeeknight(int weeks) {
        // It does not set Monday as the first day of the week, so the Monday chosen on a Sunday
        // depends on the locale's default first day.
        Calendar cal = Calendar.getInstance();
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DATE), 0, 0, 0);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // This subtracts 86400*7*weeks from a millisecond value, so the offset is 1000 times
        // smaller than a week. Unlike getTimesWeekmorning, the offset is subtracted rather than
        // added.
        return (int) ((cal.getTime().getTime() - 86400 * 7 * weeks) / 1000);

    }

    /**
     * 设置月的第一天
     */
    public static long getTimesMonthmorning(int months) {
        // Offset 0 is the current month; the result is in milliseconds, unlike the week helpers.
        Calendar cal = Calendar.getInstance();
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DATE), 0, 0, 0);
        int actualMinimum = cal.getActualMinimum(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DAY_OF_MONTH, actualMinimum);
        // The month shift happens after moving to day 1, so the day never overflows into a later
        // month. Example: months = -1 on March 31 gives 00:00 of February 1.
        cal.add(Calendar.MONTH, months);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * 设置月的最后一天
     */
    public static long getTimesMonthnight(int months) {
        Calendar cal = Calendar.getInstance();
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DATE), 0, 0, 0);
        // Example: called in March with months = -1, this gives March 31, then rolls over to April
        // 1 at 00:00, then shifts to March 1 at 00:00, which is the exclusive end of February.
        cal.set(Calendar.DAY_OF_MONTH,
                cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        // HOUR_OF_DAY 24 rolls over to 00:00 of the first day of the next month, so the result is
        // the exclusive end of the month. Then adding "months" shifts it to the target
        // month's end.
        cal.set(Calendar.HOUR_OF_DAY, 24);

        cal.add(Calendar.MONTH, months);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }


    /**
     * 获取最近一次保存数据的时间，计算出与当前的相差的天数
     *
     * @return
     */
    public static int getDataDayNumber() {

        // The default of 31 is returned when there are no step rows, when the DAO is missing, or
        // when any exception occurs, because the catch ignores it.
        long lastTime = 0;
        int days = 31;
        try {
            StepDao mStepDao = Db.daoSession.getStepDao();
            if (mStepDao != null) {
                QueryBuilder qStep = mStepDao.queryBuilder();
                // Loads every step row in ascending order only to read the last one, the latest
                // StartTime.
                List<Step> StartTimeList = qStep.orderAsc(
                        StepDao.Properties.StartTime).list();
                if (StartTimeList.size() != 0) {
                    lastTime = StartTimeList.get(StartTimeList.size() - 1).getStartTime();
                    // Whole days elapsed, rounded down: 2.5 days gives 2.
                    days = (int) ((System.currentTimeMillis() - lastTime) / ONEDAY);
                }
                MyLog.e(TAG, days + " -----" + lastTime);
            }
        } catch (Exception e) {
        }
        return days;
    }


    /**
     * 获取最近一次保存汇总数据的时间，计算出与当前的相差的天数
     *
     * @return
     */
    public static int getSumDataDayNumber() {
        // Same calculation as getDataDayNumber, using Sumstep's Time field, but with no null check
        // or catch, so any error propagates to the caller.
        long lastTime = 0;
        int days = 31;
        SumstepDao mSumstepDao = Db.daoSession.getSumstepDao();
        QueryBuilder qSumstep = mSumstepDao.queryBuilder();
        List<Sumstep> StartTimeList = qSumstep.orderAsc(
                SumstepDao.Properties.Time).list();

        if (StartTimeList.size() != 0) {
            lastTime = StartTimeList.get(StartTimeList.size() - 1).getTime();
            days = (int) ((System.currentTimeMillis() - lastTime) / ONEDAY);
        }
        MyLog.e(TAG, days + " -----" + lastTime);
        return days;
    }

    /**
     * 显示格式为"yyyy-MM-dd"的时间
     */
    public static long getTimesyyyymmdd(long atime) {

        //转型为String
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting and then parsing in the same pattern drops the time of day, so the result is
        // 00:00 of the same local date.
        String timeString = sdf.format(new Long(atime));
        Date date = null;
        try {
            date = sdf.parse(timeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        atime = date.getTime();

        return atime;
    }


    /**
     * 2015-12-22
     *
     * @param atime
     * @return
     */
    public static String getTimeString(long atime) {

        //转型为String
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Formats in the default time zone, for example "2015-12-22".
        return sdf.format(new Long(atime));
    }

    /**
     * 2016-05-27 15:35
     *
     * @param atime
     * @return
     */
    public static String getTimeStringHHmm(long atime) {

        //转型为String
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Date plus 24-hour time, for example "2016-05-27 15:35"; only used for log output here.
        return sdf.format(new Long(atime));
    }


    /**
     * 20151222
     *
     * @param atime
     * @return
     */
    public static int getTimeInt(long atime) {

        //转型为String
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // The date read as a number, for example 20151222.
        return Integer.parseInt(sdf.format(new Long(atime)));
    }

    /**
     * 02:30
     *
     * @param atime
     * @return
     */
    public static String getTimeHourString(long atime) {

        //转型为String
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // 24-hour time with a zero-padded hour, for example "02:30". The statistics methods split
        // this on ":" to get minutes.
        return sdf.format(new Long(atime));
    }


    /**
     * 显示格式为"yyyy-MM-dd"的时间 得到当天零点的时间
     *
     * @param atime
     * @return
     */
    public static long getTimeYYYMMDD(long atime) {
        // Goes through the "yyyy-MM-dd" string and back, so it gives 00:00 of the local day, the
        // same as getTimesyyyymmdd.
        return getTimeLong(getTimeString(atime));
    }


    /**
     * 把2015-12-22 这种时间格式转换成毫秒值
     *
     * @param time
     * @return
     */
    public static Long getTimeLong(String time) {
        // Logs every input string before parsing; if the text does not match the pattern, date
        // stays null and the next call throws NullPointerException.
        MyLog.e("时间", time + "----------");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * 步数总和
     *
     * @param type
     * @param time
     * @return
     */

    public static int getStepSum(int type, int time) {
        // Unknown types leave the list empty, so the sum is 0.
        List<Integer> stepList = new ArrayList<Integer>();
        switch (type) {
            case TYPE_WEEK:
                // For a week, "time" is a week offset and the sum covers Monday to Sunday; for a
                // month it is a month offset and the sum covers each day of it.
                stepList = getWeekStep(time);
                break;

            case TYPE_MONTH:
                stepList = getMonthStep(time);
                break;

        }
        int count = 0;
        for (int i = 0; i < stepList.size(); i++) {
            count += stepList.get(i);
        }
        return count;
    }

    /**
     * 计算一周或一个月每天运动分析的平均值
     *
     * @param type
     * @param time
     * @return
     */
    public static AnalyseInfo getAverageAnalyseInfo(int type, int time) {
        // Averages the daily SportAnalyzer results over the days of a week or a month; each day
        // costs 96 queries in getDbMinuteStep, so a past month means 30 * 96 = 2880 queries.
        mSportAnalyzer = new SportAnalyzer();
        AnalyseInfo mAnalyseInfo = new AnalyseInfo();
        int[] userInfo = new int[3];
        userInfo[0] = AppConfig.getGender();
        // Weight is read as a string and divided by 1000 with integer division, for example
        // "65000" gives 65; a value that is not a number throws NumberFormatException. The third
        // entry is fixed at 25.
        userInfo[1] = Integer.parseInt(AppConfig.getWeight()) / 1000;
        userInfo[2] = 25;
        int infoNum = userInfo.length;
        int dayIntsty = 0;
        int highIntstyTime = 0;
        int midIntstyTime = 0;
        int lowIntstyTime = 0;
        float distan = 0.0f;
        float energy = 0.0f;
        float rice = 0;
        float chicken = 0.0f;
        float cola = 0.0f;
        float iceCream = 0.0f;
        /**
         * 星期--值1-7
         */
        Calendar cal = Calendar.getInstance();
        MyLog.e("type=", type + "");
        MyLog.e("time=", time + "");
        // Day of the Monday-based week, 1 on Monday to 7 on Sunday. For the current week (time >=
        // 0), offset is this count.
        int dayOffsetWeek = (cal.getTime().getDay() + 6) % 7 + 1;

        /**
         * 月--值1-31
         */
        int dayOffsetMonth = cal.get(Calendar.DAY_OF_MONTH);
        MyLog.e("dayOffsetWeek", dayOffsetWeek + "");
        MyLog.e("dayOffsetMonth", dayOffsetMonth + "");

        int offset;
        switch (type) {

            case TYPE_WEEK:
                // A past week always uses 7 days; the current week uses only as many days as have
                // started.
                if (time < 0) {
                    offset = 7;
                } else {
                    offset = dayOffsetWeek;
                }
                for (int i = 0; i < offset; i++) {
                    // Day offsets run from time * 7 - dayOffsetWeek upwards: on a Wednesday with
                    // time 0 they are -3, -2 and -1; with time -1 they are -10 through -4.
                    float[] stepData = getDbMinuteStep(time * 7 - dayOffsetWeek + i);
                    // Each call returns the analyzer used for the next day, and its getters give
                    // that day's figures, which are added to the running totals.
                    mSportAnalyzer = mSportAnalyzer.daySptAlgo(stepData, stepData.length, userInfo, infoNum);
                    distan += mSportAnalyzer.getDistan();
                    energy += mSportAnalyzer.getEnergy();
                    rice += mSportAnalyzer.getRice();
                    chicken += mSportAnalyzer.getChicken();
                    cola += mSportAnalyzer.getCola();
                    iceCream += mSportAnalyzer.getIceCream();

                    dayIntsty += mSportAnalyzer.getDayIntsty();
                    highIntstyTime += mSportAnalyzer.getHighIntstyTime();
                    midIntstyTime += mSportAnalyzer.getMidIntstyTime();
                    lowIntstyTime += mSportAnalyzer.getLowIntstyTime();

                }

                distan /= offset;
                energy /= offset;
                rice /= offset;
                chicken /= offset;
                cola /= offset;
                iceCream /= offset;

                // The int fields use integer division, so totals of 10 over 3 days give 3.
                dayIntsty /= offset;
                highIntstyTime /= offset;
                midIntstyTime /= offset;
                lowIntstyTime /= offset;

                mAnalyseInfo.setChicken(chicken);
                mAnalyseInfo.setCola(cola);
                mAnalyseInfo.setDayIntsty(dayIntsty);
                mAnalyseInfo.setDistan(distan);
                mAnalyseInfo.setEnergy(energy);
                mAnalyseInfo.setRice(rice);
                mAnalyseInfo.setIceCream(iceCream);
                mAnalyseInfo.setHighIntstyTime(highIntstyTime);
                mAnalyseInfo.setMidIntstyTime(midIntstyTime);
                mAnalyseInfo.setLowIntstyTime(lowIntstyTime);

                break;


            case TYPE_MONTH:
                // A past month is always averaged over 30 days, whatever its real length.
                if (time < 0) {
                    offset = 30;
                } else {
                    offset = dayOffsetMonth;
                }

                for (int i = 0; i < offset; i++) {
                    // On the 10th with time 0 the offsets run from -10 to -1; with time -1 they
                    // run from -40 to -11.
                    float[] stepData = getDbMinuteStep(time * 30 - dayOffsetMonth + i);
                    mSportAnalyzer = mSportAnalyzer.daySptAlgo(stepData, stepData.length, userInfo, infoNum);
                    distan += mSportAnalyzer.getDistan();
                    energy += mSportAnalyzer.getEnergy();
                    rice += mSportAnalyzer.getRice();
                    chicken += mSportAnalyzer.getChicken();
                    cola += mSportAnalyzer.getCola();
                    iceCream += mSportAnalyzer.getIceCream();

                    dayIntsty += mSportAnalyzer.getDayIntsty();
                    highIntstyTime += mSportAnalyzer.getHighIntstyTime();
                    midIntstyTime += mSportAnalyzer.getMidIntstyTime();
                    lowIntstyTime += mSportAnalyzer.getLowIntstyTime();
                }

                distan /= offset;
                energy /= offset;
                rice /= offset;
                chicken /= offset;
                cola /= offset;
                iceCream /= offset;

                dayIntsty /= offset;
                highIntstyTime /= offset;
                midIntstyTime /= offset;
                lowIntstyTime /= offset;

                mAnalyseInfo.setChicken(chicken);
                mAnalyseInfo.setCola(cola);
                mAnalyseInfo.setDayIntsty(dayIntsty);
                mAnalyseInfo.setDistan(distan);
                mAnalyseInfo.setEnergy(energy);
                mAnalyseInfo.setRice(rice);
                mAnalyseInfo.setIceCream(iceCream);
                mAnalyseInfo.setHighIntstyTime(highIntstyTime);
                mAnalyseInfo.setMidIntstyTime(midIntstyTime);
                mAnalyseInfo.setLowIntstyTime(lowIntstyTime);

                break;

        }

        return mAnalyseInfo;

    }

    /**
     * 通过循环的方法计算睡眠起床时间
     *
     * @param time 相对今天的天数
     * @return
     */
    public static long getWakeTime(int time) {
        // Starts at 08:00 of the given day. If no sleep row is found there, it steps back to the
        // last quarter with sleep; otherwise it steps forward to the first quarter without sleep.
        long startTime = getTimeMillis(8, time);
        if (!isSleep(getSleepList(startTime))) {
            // 8点未睡眠时向前查找最后一段睡眠，最早到当天零点
            while (!isSleep(getSleepList(startTime))) {
                // The limit is checked after stepping, so if no sleep is found the result is 23:45
                // of the previous day, after 33 probes.
                startTime -= ONEQUARTER;
                if (startTime < getTimeMillis(0, time)) {
                    break;
                }
            }
        } else {
            // 8点仍在睡眠时向后查找醒来时间，最晚到23点
            while (isSleep(getSleepList(startTime)) && startTime < getTimeMillis(23, time)) {
                // The forward search stops at 23:00 at the latest, which is 60 steps from 08:00.
                startTime += ONEQUARTER;
            }
        }
        return startTime;
    }

    /**
     * 通过循环的方法计算入睡时间
     *
     * @param day 相对今天的天数
     * @return
     */
    public static long getSleepTime(int day) {

        // Starts at 22:00 of the previous day. With no sleep there, it moves forward to the first
        // quarter that has sleep, up to 23:00 of "day" itself, which is 100 steps. Otherwise it
        // moves back to the first quarter without sleep.
        long startTime = getTimeMillis(22, day - 1);
        if (!isSleep(getSleepList(startTime))) {

            while (!isSleep(getSleepList(startTime))) {
                startTime += ONEQUARTER;
                if (startTime >= getTimeMillis(23, day)) {
                    break;
                }
            }
        } else {
            // The backward search stops at 00:00 of the previous day. Callers use gt on this
            // result, so a row at exactly the returned time is not counted.
            while (isSleep(getSleepList(startTime)) && startTime > getTimeMillis(0, day - 1)) {
                startTime -= ONEQUARTER;
            }
        }
        return startTime;
    }

    /**
     * 判断区间段有没有睡眠
     *
     * @param sleeplist
     * @return
     */
    private static boolean isSleep(List<Sleep> sleeplist) {
        // Only the first returned row is checked. An empty list, or a first row whose sum divided
        // by 8 is over 20, counts as not asleep; for example a sum of 200 gives 25, which is
        // awake.
        int sum = 0;
        boolean isSleep = true;
        if (sleeplist.size() > 0) {
            String sleepstrength = sleeplist.get(0).getValue().replace("[", "")
                    .replace("]", "");
            String[] strengths = sleepstrength.split(", ");
            for (int b = 0; b < strengths.length; b++) {
                sum += Integer.valueOf(strengths[b]);
            }
            sum = sum / 8;
        }
        if (sum > 20 || sleeplist.size() == 0) {
            isSleep = false;
        }
        return isSleep;
    }

    /**
     * 获取指定时间戳数据库数据
     *
     * @param starttime
     * @return
     */
    private static List<Sleep> getSleepList(long starttime) {
        SleepDao mSleepDao = Db.daoSession.getSleepDao();
        QueryBuilder qSleep = mSleepDao.queryBuilder();
        // Only a row whose StartTime exactly equals the probe time matches, from any Device; the
        // probes only find rows aligned to the 15-minute grid that starts at the probe's start
        // time.
        qSleep.where(SleepDao.Properties.StartTime.eq(starttime));
        return qSleep.list();
    }


    /**
     * 获取某天的睡眠数据，包括深睡、浅睡和清醒时长
     *
     * @param day
     * @return int[] 顺序分别 深睡、浅睡、清醒时长
     */
    public static int[] getDailySleepData(int day) {

        // Holds minutes in the order deep, light, awake, each row counting as 15 minutes: 20 deep
        // rows give 300.
        int[] sleepData = new int[3];
        long sleepTime = getSleepTime(day);
        long wakeTime = getWakeTime(day);
        SleepDao mSleepDao = Db.daoSession.getSleepDao();
        QueryBuilder qSleep = mSleepDao.queryBuilder();
        // The window is the night found by the probes, with both ends excluded; the counts do not
        // depend on the order of the rows.
        qSleep.where(SleepDao.Properties.Device.eq("band"),
                qSleep.and(SleepDao.Properties.StartTime.gt(sleepTime),
                        SleepDao.Properties.StartTime.lt(wakeTime)));

        List<Sleep> rates = qSleep.list();

        int wake = 0;
        int deepsleep = 0;
        int somnolence = 0;
        int sum;
        for (Sleep r : rates) {

            sum = 0;
            String sleepstrength = r.getValue().replace("[", "")
                    .replace("]", "");
            String[] strengths = sleepstrength.split(", ");
            for (int b = 0; b < strengths.length; b++) {
                sum += Integer.valueOf(strengths[b]);
            }
            sum = sum / 8;
            if (sum <= 10) {
                deepsleep++;
            } else if (sum > 10 && sum <= 20) {
                somnolence++;
            } else if (sum > 20) {
                wake++;
            }
        }

        sleepData[0] = deepsleep * 15;
        sleepData[1] = somnolence * 15;
        sleepData[2] = wake * 15;
        return sleepData;
    }

    /**
     * 通过day关系从以凌晨为零点的基础上求出某星期的日子区间
     *
     * @param day
     * @return 开始日和结束日
     */
    public static int[] getDayInWeek(int day) {
        int[] fromAndTo = new int[2];

        int dayFrom;
        int dayTo = 0;
        // Example: day = -2 gives the pair -5 and 2, and day = 1 gives -8 and 0, because the end
        // stays 0 unless day is negative.
        dayFrom = -1 * day - 7;
        if (day < 0) {
            dayTo = -1 * day - 7 + 7;
        }
        fromAndTo[0] = dayFrom;
        fromAndTo[1] = dayTo;
        return fromAndTo;
    }

}
