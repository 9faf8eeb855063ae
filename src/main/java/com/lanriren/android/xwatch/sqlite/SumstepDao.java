/*
 * Maps Sumstep objects to the SQLite table SUMSTEP for greenDAO's AbstractDao, which calls these
 * hooks when it inserts, loads, refreshes and updates rows. createTable and dropTable manage the
 * schema. bindValues writes an entity into a prepared statement as parameters 1 to 7, and both
 * readEntity variants read the same seven columns starting at a cursor offset. The column order in
 * Properties, the CREATE TABLE text, bindValues and readEntity must stay identical, since each
 * addresses columns only by position.
 */
package com.lanriren.android.xwatch.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SUMSTEP".
*/
public class SumstepDao extends AbstractDao<Sumstep, Long> {

    public static final String TABLENAME = "SUMSTEP";

    /**
     * Properties of entity Sumstep.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 6 are the cursor positions, relative to offset, that readKey and
         * readEntity use; Id maps to _id and is the only primary-key property.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Device = new Property(1, String.class, "device", false, "DEVICE");
        public final static Property Time = new Property(2, long.class, "time", false, "TIME");
        public final static Property Mileage = new Property(3, float.class, "mileage", false, "MILEAGE");
        public final static Property Count = new Property(4, float.class, "count", false, "COUNT");
        public final static Property Calorie = new Property(5, float.class, "calorie", false, "CALORIE");
        public final static Property RunDuration = new Property(6, float.class, "runDuration", false, "RUN_DURATION");
    }


    public SumstepDao(DaoConfig config) {
        super(config);
    }
    
    public SumstepDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on the index statement, so with ifNotExists true a repeated call
        // leaves both the table and the index untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY aliases SQLite's rowid, so a row inserted with a NULL id gets a
        // generated key; TIME UNIQUE makes a second row with an equal time fail the insert.
        db.execSQL("CREATE TABLE " + constraint + "'SUMSTEP' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'DEVICE' TEXT NOT NULL ," + // 1: device
                "'TIME' INTEGER NOT NULL UNIQUE ," + // 2: time
                "'MILEAGE' REAL NOT NULL ," + // 3: mileage
                "'COUNT' REAL NOT NULL ," + // 4: count
                "'CALORIE' REAL NOT NULL ," + // 5: calorie
                "'RUN_DURATION' REAL NOT NULL );"); // 6: runDuration
        db.execSQL("CREATE INDEX " + constraint + "IDX_SUMSTEP_DEVICE ON SUMSTEP" +
                " (DEVICE);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SUMSTEP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Sumstep entity) {
        // Clearing first means that when id is null, parameter 1 stays NULL instead of holding the
        // previous entity's key, which lets SQLite assign a new rowid.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Device must be non-null: Android's bindString rejects null, and the column is NOT NULL.
        stmt.bindString(2, entity.getDevice());
        stmt.bindLong(3, entity.getTime());
        // Float fields are widened to double to bind into the REAL columns.
        stmt.bindDouble(4, entity.getMileage());
        stmt.bindDouble(5, entity.getCount());
        stmt.bindDouble(6, entity.getCalorie());
        stmt.bindDouble(7, entity.getRunDuration());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Sumstep readEntity(Cursor cursor, int offset) {
        Sumstep entity = new Sumstep( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // device
            cursor.getLong(offset + 2), // time
            cursor.getFloat(offset + 3), // mileage
            cursor.getFloat(offset + 4), // count
            cursor.getFloat(offset + 5), // calorie
            cursor.getFloat(offset + 6) // runDuration
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Sumstep entity, int offset) {
        // Refreshes an existing instance in place from the same column positions the constructing
        // variant reads.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDevice(cursor.getString(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
        entity.setMileage(cursor.getFloat(offset + 3));
        entity.setCount(cursor.getFloat(offset + 4));
        entity.setCalorie(cursor.getFloat(offset + 5));
        entity.setRunDuration(cursor.getFloat(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Sumstep entity, long rowId) {
        // Copies the generated rowid into the entity so later updates and deletes can find it by
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Sumstep entity) {
        // A null entity yields a null key rather than an exception.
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
