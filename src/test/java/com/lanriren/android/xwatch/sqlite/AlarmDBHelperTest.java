/*
 * Checks AlarmDBHelper on the Robolectric application in two ways. It checks the alarms present
 * before any write. It also checks that updateAlarm stores an edited alarm so that a separate
 * helper reads back the same name, time, enabled flag and repeat days without adding rows.
 */
package com.lanriren.android.xwatch.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.bean.AlarmClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmDBHelperTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void appSeedsThreeAlarmsAtStart() {
        List<AlarmClock> alarms = new AlarmDBHelper(app).getAlarms();
        assertEquals(3, alarms.size());
        // The expected seed is ids 1 to 3, named with the alarm string plus the id, at 08:00,
        // 13:00 and 18:00, disabled, and with no repeat day among indexes 0 to 6.
        int[] hours = {8, 13, 18};
        for (int i = 0; i < 3; i++) {
            AlarmClock alarm = alarms.get(i);
            assertEquals(i + 1, alarm.id);
            assertEquals(app.getString(R.string.alarm) + (i + 1), alarm.name);
            assertEquals(hours[i], alarm.timeHour);
            assertEquals(0, alarm.timeMinute);
            assertFalse(alarm.isEnabled);
            for (int day = 0; day < 7; day++) {
                assertFalse(alarm.getRepeatingDay(day));
            }
        }
    }

    @Test
    public void updateKeepsNameTimeAndRepeatDays() {
        AlarmClock alarm = new AlarmDBHelper(app).getAlarm(2);
        alarm.name = "Gym";
        alarm.timeHour = 6;
        alarm.timeMinute = 45;
        alarm.isEnabled = true;
        alarm.setRepeatingDay(0, true);
        // Only days 0 and 3 are set, so the other five must read back false.
        alarm.setRepeatingDay(3, true);
        new AlarmDBHelper(app).updateAlarm(alarm);

        AlarmClock back = new AlarmDBHelper(app).getAlarm(2);
        assertEquals("Gym", back.name);
        assertEquals(6, back.timeHour);
        assertEquals(45, back.timeMinute);
        assertTrue(back.isEnabled);
        for (int day = 0; day < 7; day++) {
            assertEquals(day == 0 || day == 3, back.getRepeatingDay(day));
        }
        // The update rewrites alarm 2 in place, so the count stays at three.
        assertEquals(3, new AlarmDBHelper(app).getAlarms().size());
    }
}
