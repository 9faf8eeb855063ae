/*
 * greenDAO mapping between Step objects and the STEP table: it creates and drops the table, binds
 * a Step's fields into statements, and reads cursor rows back into Steps. Column order is fixed by
 * the Properties ordinals 0 to 7. That order must match in createTable, bindValues and both
 * readEntity methods. insertOrReplace, used by the sync task, goes through bindValues and then
 * updateKeyAfterInsert.
 */
package com.lanriren.android.xwatch.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "STEP".
*/
public class StepDao extends AbstractDao<Step, Long> {

    public static final String TABLENAME = "STEP";

    /**
     * Properties of entity Step.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the cursor column offset; bindValues uses ordinal plus 1, because SQLite
         * bind indexes start at 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Device = new Property(1, String.class, "device", false, "DEVICE");
        public final static Property StartTime = new Property(2, long.class, "startTime", false, "START_TIME");
        public final static Property Distance = new Property(3, float.class, "distance", false, "DISTANCE");
        public final static Property Count = new Property(4, int.class, "count", false, "COUNT");
        public final static Property Calorie = new Property(5, float.class, "calorie", false, "CALORIE");
        public final static Property ActiveTime = new Property(6, long.class, "activeTime", false, "ACTIVE_TIME");
        public final static Property IsSync = new Property(7, boolean.class, "isSync", false, "IS_SYNC");
    }


    public StepDao(DaoConfig config) {
        super(config);
    }
    
    public StepDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the same SQL can run on a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // START_TIME is UNIQUE, so there is at most one row per start time; an insertOrReplace
        // with an existing start time replaces that row instead of adding one.
        db.execSQL("CREATE TABLE " + constraint + "'STEP' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'DEVICE' TEXT NOT NULL ," + // 1: device
                "'START_TIME' INTEGER NOT NULL UNIQUE ," + // 2: startTime
                "'DISTANCE' REAL NOT NULL ," + // 3: distance
                "'COUNT' INTEGER NOT NULL ," + // 4: count
                "'CALORIE' REAL NOT NULL ," + // 5: calorie
                "'ACTIVE_TIME' INTEGER NOT NULL ," + // 6: activeTime
                "'IS_SYNC' INTEGER NOT NULL );"); // 7: isSync
        // The DEVICE index uses the same IF NOT EXISTS choice as the table.
        db.execSQL("CREATE INDEX " + constraint + "IDX_STEP_DEVICE ON STEP" +
                " (DEVICE);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STEP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Step entity) {
        // Clearing first means no value from an earlier bind is left behind, which matters when
        // the id below is skipped.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 unbound, so SQLite assigns a new _id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // DEVICE is NOT NULL, and Android's bindString throws IllegalArgumentException on null, so
        // every Step needs a device set.
        stmt.bindString(2, entity.getDevice());
        stmt.bindLong(3, entity.getStartTime());
        stmt.bindDouble(4, entity.getDistance());
        stmt.bindLong(5, entity.getCount());
        stmt.bindDouble(6, entity.getCalorie());
        stmt.bindLong(7, entity.getActiveTime());
        // isSync is stored as 1 or 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(8, entity.getIsSync() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Step readEntity(Cursor cursor, int offset) {
        Step entity = new Step( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // device
            cursor.getLong(offset + 2), // startTime
            cursor.getFloat(offset + 3), // distance
            cursor.getInt(offset + 4), // count
            cursor.getFloat(offset + 5), // calorie
            cursor.getLong(offset + 6), // activeTime
            cursor.getShort(offset + 7) != 0 // isSync
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Step entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDevice(cursor.getString(offset + 1));
        entity.setStartTime(cursor.getLong(offset + 2));
        entity.setDistance(cursor.getFloat(offset + 3));
        entity.setCount(cursor.getInt(offset + 4));
        entity.setCalorie(cursor.getFloat(offset + 5));
        entity.setActiveTime(cursor.getLong(offset + 6));
        entity.setIsSync(cursor.getShort(offset + 7) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Step entity, long rowId) {
        // Writes SQLite's new row id back into the entity so later updates and the identity scope
        // use it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Step entity) {
        // A null entity has no key rather than causing an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // true allows update calls on Step entities.
        return true;
    }
    
}
