/*
 * Maps TimedTask objects to rows of the TIMED_TASK table through greenDAO's AbstractDao. The
 * ordinals in Properties, the column order in createTable, the bind indexes (ordinal + 1) and the
 * cursor positions (offset + ordinal) all describe the same ten-column layout and must stay in
 * step. No column is a primary key, so the key type is Void and the key methods return null. Only
 * Account is NOT NULL.
 */
package com.elnolor.ecosphere.dbdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "TIMED_TASK".
*/
public class TimedTaskDao extends AbstractDao<TimedTask, Void> {

    public static final String TABLENAME = "TIMED_TASK";

    /**
     * Properties of entity TimedTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; all
         * flags are false, in line with the Void key type.
         */
        public final static Property Account = new Property(0, String.class, "Account", false, "ACCOUNT");
        public final static Property RobotType = new Property(1, String.class, "RobotType", false, "ROBOT_TYPE");
        public final static Property RobotNo = new Property(2, String.class, "RobotNo", false, "ROBOT_NO");
        public final static Property FunctionNo = new Property(3, String.class, "FunctionNo", false, "FUNCTION_NO");
        public final static Property FunctionSetName = new Property(4, String.class, "FunctionSetName", false, "FUNCTION_SET_NAME");
        public final static Property FunctionSetState = new Property(5, String.class, "FunctionSetState", false, "FUNCTION_SET_STATE");
        public final static Property StartTime = new Property(6, String.class, "StartTime", false, "START_TIME");
        public final static Property EndTime = new Property(7, String.class, "EndTime", false, "END_TIME");
        public final static Property Remark = new Property(8, String.class, "Remark", false, "REMARK");
        public final static Property WeekDate = new Property(9, String.class, "WeekDate", false, "WEEK_DATE");
    }


    public TimedTaskDao(DaoConfig config) {
        super(config);
    }
    
    public TimedTaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, repeating the call on an existing table is a no-op instead of an
        // SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here defines the positions that bindValues and readEntity rely on.
        db.execSQL("CREATE TABLE " + constraint + "\"TIMED_TASK\" (" +
                "\"ACCOUNT\" TEXT NOT NULL ," + // 0: Account
                "\"ROBOT_TYPE\" TEXT," + // 1: RobotType
                "\"ROBOT_NO\" TEXT," + // 2: RobotNo
                "\"FUNCTION_NO\" TEXT," + // 3: FunctionNo
                "\"FUNCTION_SET_NAME\" TEXT," + // 4: FunctionSetName
                "\"FUNCTION_SET_STATE\" TEXT," + // 5: FunctionSetState
                "\"START_TIME\" TEXT," + // 6: StartTime
                "\"END_TIME\" TEXT," + // 7: EndTime
                "\"REMARK\" TEXT," + // 8: Remark
                "\"WEEK_DATE\" TEXT);"); // 9: WeekDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, execSQL raises an SQL error if the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIMED_TASK\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TimedTask entity) {
        // Clearing first stops values from the previous row leaking into this one; any parameter
        // not bound below is stored as NULL.
        stmt.clearBindings();
        // Bound unconditionally, and Android's bindString throws IllegalArgumentException on null,
        // so a TimedTask must carry an Account before it is written.
        stmt.bindString(1, entity.getAccount());
 
        // Optional fields are bound only when non-null, at ordinal + 1; for example WeekDate,
        // ordinal 9, is parameter 10.
        String RobotType = entity.getRobotType();
        if (RobotType != null) {
            stmt.bindString(2, RobotType);
        }
 
        String RobotNo = entity.getRobotNo();
        if (RobotNo != null) {
            stmt.bindString(3, RobotNo);
        }
 
        String FunctionNo = entity.getFunctionNo();
        if (FunctionNo != null) {
            stmt.bindString(4, FunctionNo);
        }
 
        String FunctionSetName = entity.getFunctionSetName();
        if (FunctionSetName != null) {
            stmt.bindString(5, FunctionSetName);
        }
 
        String FunctionSetState = entity.getFunctionSetState();
        if (FunctionSetState != null) {
            stmt.bindString(6, FunctionSetState);
        }
 
        String StartTime = entity.getStartTime();
        if (StartTime != null) {
            stmt.bindString(7, StartTime);
        }
 
        String EndTime = entity.getEndTime();
        if (EndTime != null) {
            stmt.bindString(8, EndTime);
        }
 
        String Remark = entity.getRemark();
        if (Remark != null) {
            stmt.bindString(9, Remark);
        }
 
        String WeekDate = entity.getWeekDate();
        if (WeekDate != null) {
            stmt.bindString(10, WeekDate);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // TIMED_TASK has no key column, so null is returned.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public TimedTask readEntity(Cursor cursor, int offset) {
        // Reads ten columns starting at offset; with offset 0, Account is column 0 and WeekDate
        // column 9. Account skips the isNull check because its column is NOT NULL, and the others
        // map SQL NULL to null.
        TimedTask entity = new TimedTask(
            cursor.getString(offset + 0), // Account
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // RobotType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // RobotNo
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // FunctionNo
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // FunctionSetName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // FunctionSetState
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // StartTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // EndTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // Remark
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // WeekDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TimedTask entity, int offset) {
        // Overwrites every field of the given entity from the cursor, using the same positions as
        // the constructor path above.
        entity.setAccount(cursor.getString(offset + 0));
        entity.setRobotType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRobotNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFunctionNo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFunctionSetName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFunctionSetState(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStartTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEndTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRemark(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setWeekDate(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(TimedTask entity, long rowId) {
        // The insert's rowid is discarded, as TimedTask has no key field to receive it.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(TimedTask entity) {
        // TimedTask has no key, so null is returned for every entity.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
