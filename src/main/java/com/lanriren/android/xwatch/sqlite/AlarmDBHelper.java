/*
 * Stores watch alarms in one SQLite table, one row per AlarmClock keyed by the alarm's own id.
 * values() and query() convert between the seven-entry day array and an integer mask in opposite
 * directions, so days written by createAlarm or updateAlarm read back unchanged. Lookups return
 * null instead of an empty list when no row matches.
 */
package com.lanriren.android.xwatch.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanriren.android.xwatch.bean.AlarmClock;

import java.util.ArrayList;
import java.util.List;

/**
 * The watch alarms in their own database; repeat days are kept as a mask, bit 0 = Sunday.
 */
public class AlarmDBHelper extends SQLiteOpenHelper {

    private static final String TABLE = "alarm";

    public AlarmDBHelper(Context context) {
        super(context, "alarm.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, name TEXT, hour INTEGER,"
                + " minute INTEGER, enabled INTEGER, days INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private ContentValues values(AlarmClock alarm) {
        ContentValues v = new ContentValues();
        int days = 0;
        // For example, Monday and Friday repeating set bits 1 and 5, which stores 34.
        for (int i = 0; i < 7; i++) {
            if (alarm.getRepeatingDay(i)) {
                days |= 1 << i;
            }
        }
        // The caller's id becomes the key, so createAlarm with an id already in the table does not
        // insert; SQLiteDatabase.insert returns -1 instead.
        v.put("_id", alarm.id);
        v.put("name", alarm.name);
        v.put("hour", alarm.timeHour);
        v.put("minute", alarm.timeMinute);
        v.put("enabled", alarm.isEnabled ? 1 : 0);
        v.put("days", days);
        return v;
    }

    public void createAlarm(AlarmClock alarm) {
        getWritableDatabase().insert(TABLE, null, values(alarm));
    }

    public void updateAlarm(AlarmClock alarm) {
        // Matches on id; if no row has that id, nothing changes.
        getWritableDatabase().update(TABLE, values(alarm), "_id = ?", new String[]{String.valueOf(alarm.id)});
    }

    public AlarmClock getAlarm(long id) {
        List<AlarmClock> alarms = query("_id = ?", new String[]{String.valueOf(id)});
        // The first row that matches the id, or null when no row has it.
        return alarms == null ? null : alarms.get(0);
    }

    /** All alarms by id, or null when there are none. */
    public List<AlarmClock> getAlarms() {
        return query(null, null);
    }

    private List<AlarmClock> query(String where, String[] args) {
        // Rows come ordered by _id, and the cursor is closed only after every row has been copied
        // out.
        Cursor c = getReadableDatabase().query(TABLE, null, where, args, null, null, "_id");
        List<AlarmClock> alarms = new ArrayList<>();
        while (c.moveToNext()) {
            AlarmClock alarm = new AlarmClock();
            alarm.id = c.getLong(c.getColumnIndex("_id"));
            alarm.name = c.getString(c.getColumnIndex("name"));
            alarm.timeHour = c.getInt(c.getColumnIndex("hour"));
            alarm.timeMinute = c.getInt(c.getColumnIndex("minute"));
            alarm.isEnabled = c.getInt(c.getColumnIndex("enabled")) == 1;
            int days = c.getInt(c.getColumnIndex("days"));
            for (int i = 0; i < 7; i++) {
                alarm.setRepeatingDay(i, (days >> i & 1) == 1);
            }
            alarms.add(alarm);
        }
        c.close();
        return alarms.isEmpty() ? null : alarms;
    }
}
