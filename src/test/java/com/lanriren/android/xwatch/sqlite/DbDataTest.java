/*
 * Checks DbData's day, week and month totals over step and sleep rows written straight into
 * Db.daoSession. setUp pins the clock to a Sunday at noon, so day offsets such as -1 (Saturday)
 * and -6 (Monday) fall on known weekdays. The step helper inserts one row per call, and night
 * inserts a fixed sleep pattern from which the expected sleep totals are derived.
 */
package com.lanriren.android.xwatch.sqlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.bean.AnalyseInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DbDataTest {

    /**
     * Fifteen minutes, one hour and one day in milliseconds. In the expected results each step or
     * sleep row stands for one quarter.
     */
    private static final long QUARTER = 900000L, HOUR = 3600000L, DAY = 86400000L;
    /**
     * Read when the test object is built, before setUp replaces the default zone, so that tearDown
     * can restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** Today is a Sunday, 12:00, in a fixed zone, and weeks in the US locale start on Sunday. */
    @Before
    public void setUp() {
        long now = System.currentTimeMillis(), day = now / DAY;
        // day counts days since the epoch, which began on a Thursday, so day % 7 == 3 is a Sunday.
        // The added term is the number of days left until Sunday, for example (3 - 5 + 7) % 7 = 5
        // when day % 7 == 5. The result is that Sunday at 12:00 UTC.
        long sundayNoon = (day + ((3 - day % 7) + 7) % 7) * DAY + 12 * HOUR;
        // The offset sundayNoon - now makes the current instant read as Sunday 12:00 in the new
        // default zone, and it can reach about six and a half days.
        TimeZone.setDefault(new SimpleTimeZone((int) (sundayNoon - now), "Sunday"));
        Locale.setDefault(Locale.US);
        Db.init(RuntimeEnvironment.getApplication(), "test");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * The Step constructor takes distance before count, the reverse of this helper's parameter
     * order.
     */
    private static void step(long time, int count, float distance, float calorie) {
        Db.daoSession.getStepDao().insert(new Step(null, "band", time, distance, count, calorie, 123, false));
    }

    /** 32 quarters from start: 8 light, 12 deep, 1 awake, 11 light. */
    private static void night(long start) {
        for (int i = 0; i < 32; i++) {
            // Quarters 0-7 and 21-31 get 15, quarters 8-19 get 5, and quarter 20 gets 30. Each row
            // stores eight copies of its value as text, such as [5, 5, 5, 5, 5, 5, 5, 5].
            int v = i == 20 ? 30 : i >= 8 && i < 20 ? 5 : 15;
            int[] values = new int[8];
            Arrays.fill(values, v);
            Db.daoSession.getSleepDao().insert(new Sleep(null, "band", start + i * QUARTER, Arrays.toString(values), false));
        }
    }

    @Test
    public void dayStepAndSleepTotals() {
        step(DbData.getTimeMillis(8, -1), 500, 35, 20);
        step(DbData.getTimeMillis(8, -1) + QUARTER, 300, 20, 12);
        step(DbData.getTimeMillis(12, -1), 1000, 70, 40);
        // This row is today's, so it must stay out of yesterday's totals.
        step(DbData.getTimeMillis(9, 0), 77, 5, 3);
        // 500 + 300 + 1000 = 1800 steps, 35 + 20 + 70 = 125 miles, 20 + 12 + 40 = 72 calories, and
        // 3 rows x 15 = 45 minutes.
        assertEquals(1800, DbData.getDbstepNumber(-1));
        assertEquals(125, DbData.getDbstepMiles(-1));
        assertEquals(72, DbData.getDbstepCalorie(-1));
        assertEquals(45, DbData.getDbStepTime(-1));
        // The 08:00 and 08:15 rows share hour 8: 500 + 300 = 800.
        assertEquals(800, (int) DbData.getDbHourStep(-1).get(8));
        Db.daoSession.getSumstepDao().insert(new Sumstep(null, "band", DbData.getTimeMillis(0, -1), 125, 1800, 72, 45));
        assertEquals(1800, DbData.getDayTotalData(-1).getStepNumber());

        night(DbData.getTimeMillis(23, -2));
        // the quarters that open and close the night bound the query and are not counted
        assertArrayEquals(new int[]{180, 255, 15}, DbData.getDailySleepData(-1));
        SleepData sleep = DbData.getDeepsleep(-1);
        assertEquals(30, sleep.getTime());
        assertEquals(1, sleep.getWakenumber());
        assertEquals("22:45", sleep.getStartTime());
        assertEquals("06:45", sleep.getEndTime());
    }

    @Test
    public void stepsAtMidnightAndLateEveningCount() {
        step(DbData.getTimeMillis(0, -1), 100, 7, 4);
        step(DbData.getTimeMillis(23, -1) + 2 * QUARTER, 50, 3, 2);
        step(DbData.getTimeMillis(0, 0), 9, 1, 1);
        assertEquals(150, DbData.getDbstepNumber(-1));
        assertEquals(10, DbData.getDbstepMiles(-1));
        assertEquals(6, DbData.getDbstepCalorie(-1));
        assertEquals(30, DbData.getDbStepTime(-1));
        // Yesterday's 150 plus today's 9. Index 5 is Saturday and index 6 is Sunday, so the
        // expected week runs Monday to Sunday although the US locale starts weeks on Sunday.
        assertEquals(159, DbData.getDbstepNumberweek(0).getStepNumber());
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 150, 9), DbData.getWeekStep(0));
        // A row exactly at the previous month's first morning counts for that month, at day index
        // 0.
        step(DbData.getTimesMonthmorning(-1), 70, 5, 3);
        assertEquals(70, DbData.getDbstepNumberMonth(-1).getStepNumber());
        assertEquals(70, (int) DbData.getMonthStep(-1).get(0));
    }

    @Test
    public void weekStepAndSleepTotals() {
        // getTimesWeekmorning gives seconds, hence the factor 1000, whereas getTimesMonthmorning
        // is used as milliseconds.
        long monday = DbData.getTimesWeekmorning(-1) * 1000L;
        step(monday + 10 * HOUR, 400, 30, 15);
        step(monday + 6 * DAY + 10 * HOUR, 600, 40, 25);
        // This row falls in the following week, so its 999 steps must be left out.
        step(monday + 7 * DAY + 10 * HOUR, 999, 1, 1);
        StepData week = DbData.getDbstepNumberweek(-1);
        assertEquals(1000, week.getStepNumber());
        assertEquals(70, week.getStepMiles());
        assertEquals(40, week.getStepCalorie());
        assertEquals(30, week.getStepTime());
        assertEquals(Arrays.asList(400, 0, 0, 0, 0, 0, 600), DbData.getWeekStep(-1));
        // Type 2 is expected to give the week's total, and type 3 below is expected to give the
        // month's.
        assertEquals(1000, DbData.getStepSum(2, -1));

        night(monday + DAY + 23 * HOUR);
        SleepData sleep = DbData.getWeekSleep(-1);
        assertEquals(12, sleep.getDeepsleep());
        // Week totals keep the bounding quarters, so all 8 + 11 light quarters give 19, unlike the
        // trimmed daily figure.
        assertEquals(19, sleep.getSomnolence());
        assertEquals(1, sleep.getWake());
        assertEquals(1, sleep.getWakenumber());
    }

    @Test
    public void monthStepAndSleepTotals() {
        long first = DbData.getTimesMonthmorning(-1);
        step(first + DAY + 10 * HOUR, 700, 50, 30);
        step(first + 20 * DAY + 10 * HOUR, 300, 20, 10);
        // A row 10 hours after getTimesMonthnight(-1) must fall outside last month.
        step(DbData.getTimesMonthnight(-1) + 10 * HOUR, 5, 1, 1);
        StepData month = DbData.getDbstepNumberMonth(-1);
        assertEquals(1000, month.getStepNumber());
        assertEquals(70, month.getStepMiles());
        assertEquals(40, month.getStepCalorie());
        assertEquals(30, month.getStepTime());
        assertEquals(700, (int) DbData.getMonthStep(-1).get(1));
        assertEquals(1000, DbData.getStepSum(3, -1));

        night(first + 4 * DAY + 23 * HOUR);
        SleepData sleep = DbData.getMonthSleep(-1);
        assertEquals(12, sleep.getDeepsleep());
        assertEquals(19, sleep.getSomnolence());
        assertEquals(1, sleep.getWake());
    }

    /** A night from 00:30 on the span's second day, then one from 23:00 on its third. */
    @Test
    public void weekAndMonthSleepBoundsTakeEveryNight() {
        // Monday 00:00 of this week (six days before Sunday) and this month's first morning.
        long[] starts = {DbData.getTimeMillis(0, -6), DbData.getTimesMonthmorning(0)};
        for (int k = 0; k < 2; k++) {
            Db.daoSession.getSleepDao().deleteAll();
            night(starts[k] + DAY + HOUR / 2);
            night(starts[k] + 2 * DAY + 23 * HOUR);
            SleepData sleep = k == 0 ? DbData.getWeekSleepStats(0) : DbData.getMonthSleepStats(0);
            // counted from 00:45 to 08:15 and from 23:15 to 06:30
            assertEquals("0:45", sleep.getStartTime());
            assertEquals("6:30", sleep.getEndTime());
            // 00:45 to 08:15 is 450 minutes, and 23:15 to 06:30 is 435 minutes.
            assertEquals(450, sleep.getLongSleepTime());
            assertEquals(435, sleep.getShortestSleepTime());
            // 00:45 and 23:15 lie 45 minutes either side of midnight, so the average start is
            // expected as 0:0.
            assertEquals("0:0", sleep.getAvgStartSleepTime());
        }
    }

    @Test
    public void minuteStepsReadTheGivenDayAndTime() {
        step(DbData.getTimeMillis(2, -1) + QUARTER, 150, 10, 5);
        float[] minutes = DbData.getDbMinuteStep(-1);
        // 150 steps over the quarter from 02:15, plus the analyzer's offset of 30
        assertEquals(40f, minutes[135], 0);
        // Index 135 is minute 2 x 60 + 15. 150 steps over 15 minutes give 10 a minute, plus 30
        // makes 40, while minute 134 has only the offset.
        assertEquals(30f, minutes[134], 0);
    }

    @Test
    public void weekAnalysisWorksOnSunday() {
        AppConfig.setGender(0);
        AppConfig.setWeight("70000");
        step(DbData.getTimeMillis(10, -1), 1800, 120, 60);
        step(DbData.getTimeMillis(10, -1) + QUARTER, 1800, 120, 60);
        AnalyseInfo info = DbData.getAverageAnalyseInfo(2, 0);
        // 30 minutes at 120 steps a minute, averaged over the 7 days before today
        assertEquals(30 / 7, info.getHighIntstyTime());
        assertEquals(30 / 7, info.getDayIntsty());
        // 3600 is the steps of both rows together.
        assertEquals(3600 * 0.415f * 1.7f / 1000 / 7, info.getDistan(), 1e-3);
    }

    @Test
    public void thisWeekIncludesSunday() {
        step(DbData.getTimeMillis(10, 0), 500, 35, 20);
        step(DbData.getTimeMillis(10, -6), 200, 14, 8);
        // Today's 500 plus Monday's 200: the current week must include Sunday as its last day.
        assertEquals(700, DbData.getDbstepNumberweek(0).getStepNumber());
    }
}
