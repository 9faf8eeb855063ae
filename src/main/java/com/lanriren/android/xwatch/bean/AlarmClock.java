package com.lanriren.android.xwatch.bean;

/**
 * One watch alarm as AlarmDBHelper stores it; repeat days are indexed 0 = Sunday ... 6 = Saturday.
 */
public class AlarmClock {

    /**
     * The id is the database key and is also sent to the watch as a single byte.
     */
    public long id;
    public String name;
    public int timeHour;
    public int timeMinute;
    public boolean isEnabled;
    /**
     * Days must be 0 to 6; any other index throws ArrayIndexOutOfBoundsException.
     */
    private boolean[] repeatingDays = new boolean[7];

    public boolean getRepeatingDay(int day) {
        return repeatingDays[day];
    }

    public void setRepeatingDay(int day, boolean repeat) {
        repeatingDays[day] = repeat;
    }
}
