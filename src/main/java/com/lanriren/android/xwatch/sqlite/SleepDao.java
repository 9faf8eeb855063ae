/*
 * Maps Sleep objects to the SLEEP table for greenDAO. createTable and dropTable manage the schema,
 * bindValues copies an entity into a prepared statement, and readKey and both readEntity methods
 * copy a cursor row back. Column order must agree everywhere: the Properties ordinals 0–4, the
 * CREATE TABLE order, the bind indexes (ordinal plus one) and the cursor positions (offset plus
 * ordinal). After an insert, updateKeyAfterInsert writes the new row id into the entity.
 */
package com.lanriren.android.xwatch.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SLEEP".
*/
public class SleepDao extends AbstractDao<Sleep, Long> {

    public static final String TABLENAME = "SLEEP";

    /**
     * Properties of entity Sleep.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Device = new Property(1, String.class, "device", false, "DEVICE");
        /**
         * START_TIME is UNIQUE in the schema, so SQLite rejects a plain insert of a second row
         * with the same start time.
         */
        public final static Property StartTime = new Property(2, long.class, "startTime", false, "START_TIME");
        public final static Property Value = new Property(3, String.class, "value", false, "VALUE");
        public final static Property IsSync = new Property(4, boolean.class, "isSync", false, "IS_SYNC");
    }


    public SleepDao(DaoConfig config) {
        super(config);
    }
    
    public SleepDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix also guards the index creation below, so calling with true on an
        // existing database does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SLEEP' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'DEVICE' TEXT NOT NULL ," + // 1: device
                "'START_TIME' INTEGER NOT NULL UNIQUE ," + // 2: startTime
                "'VALUE' TEXT NOT NULL ," + // 3: value
                "'IS_SYNC' INTEGER NOT NULL );"); // 4: isSync
        db.execSQL("CREATE INDEX " + constraint + "IDX_SLEEP_DEVICE ON SLEEP" +
                " (DEVICE);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SLEEP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Sleep entity) {
        // The statement is reused between rows, so old bindings are cleared; otherwise a null id
        // would keep the previous row's id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, and SQLite then assigns a fresh rowid to the
        // INTEGER PRIMARY KEY.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Android's bindString rejects null with IllegalArgumentException, so device and value
        // must be set before an insert.
        stmt.bindString(2, entity.getDevice());
        stmt.bindLong(3, entity.getStartTime());
        stmt.bindString(4, entity.getValue());
        stmt.bindLong(5, entity.getIsSync() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Sleep readEntity(Cursor cursor, int offset) {
        Sleep entity = new Sleep( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // device
            cursor.getLong(offset + 2), // startTime
            cursor.getString(offset + 3), // value
            cursor.getShort(offset + 4) != 0 // isSync
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Sleep entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDevice(cursor.getString(offset + 1));
        entity.setStartTime(cursor.getLong(offset + 2));
        entity.setValue(cursor.getString(offset + 3));
        entity.setIsSync(cursor.getShort(offset + 4) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Sleep entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Sleep entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
