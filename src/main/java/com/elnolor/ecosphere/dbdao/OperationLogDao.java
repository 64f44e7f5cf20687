/*
 * Maps OperationLog objects to rows of the OPERATION_LOG table through greenDAO's AbstractDao.
 * Properties fixes each field's ordinal and column name, and createTable lays the columns out in
 * the same order. bindValues writes a field to parameter ordinal + 1, and both readEntity methods
 * read it from cursor column offset + ordinal, so all four must change together. The table has no
 * primary key column, so the key type is Void and every key method returns null.
 */
package com.elnolor.ecosphere.dbdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "OPERATION_LOG".
*/
public class OperationLogDao extends AbstractDao<OperationLog, Void> {

    public static final String TABLENAME = "OPERATION_LOG";

    /**
     * Properties of entity OperationLog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, field name, primary-key flag and column name;
         * no property is flagged as a key, which matches the Void key type.
         */
        public final static Property Account = new Property(0, String.class, "Account", false, "ACCOUNT");
        public final static Property RobotType = new Property(1, String.class, "RobotType", false, "ROBOT_TYPE");
        public final static Property RobotNo = new Property(2, String.class, "RobotNo", false, "ROBOT_NO");
        public final static Property OperationType = new Property(3, String.class, "OperationType", false, "OPERATION_TYPE");
        public final static Property Province = new Property(4, String.class, "Province", false, "PROVINCE");
        public final static Property City = new Property(5, String.class, "City", false, "CITY");
        public final static Property Area = new Property(6, String.class, "Area", false, "AREA");
        public final static Property AppType = new Property(7, String.class, "AppType", false, "APP_TYPE");
        public final static Property AppVersion = new Property(8, String.class, "AppVersion", false, "APP_VERSION");
        public final static Property OperationDate = new Property(9, String.class, "OperationDate", false, "OPERATION_DATE");
        public final static Property Remark = new Property(10, String.class, "Remark", false, "REMARK");
    }


    public OperationLogDao(DaoConfig config) {
        super(config);
    }
    
    public OperationLogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals, since binding and reading address
        // columns by position, not by name.
        db.execSQL("CREATE TABLE " + constraint + "\"OPERATION_LOG\" (" +
                "\"ACCOUNT\" TEXT NOT NULL ," + // 0: Account
                "\"ROBOT_TYPE\" TEXT," + // 1: RobotType
                "\"ROBOT_NO\" TEXT," + // 2: RobotNo
                "\"OPERATION_TYPE\" TEXT," + // 3: OperationType
                "\"PROVINCE\" TEXT," + // 4: Province
                "\"CITY\" TEXT," + // 5: City
                "\"AREA\" TEXT," + // 6: Area
                "\"APP_TYPE\" TEXT," + // 7: AppType
                "\"APP_VERSION\" TEXT," + // 8: AppVersion
                "\"OPERATION_DATE\" TEXT," + // 9: OperationDate
                "\"REMARK\" TEXT);"); // 10: Remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, execSQL raises an SQL error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OPERATION_LOG\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, OperationLog entity) {
        // The statement is reused for many rows, so earlier bindings are cleared first; a
        // parameter left unbound is then written as NULL, which is how a null field below reaches
        // the database.
        stmt.clearBindings();
        // Account is bound without a null check, and Android's bindString rejects null with
        // IllegalArgumentException, so every saved entity needs an Account.
        stmt.bindString(1, entity.getAccount());
 
        // Each nullable field is bound only when present, at ordinal + 1; for example RobotType,
        // ordinal 1, goes to parameter 2 and Remark, ordinal 10, to parameter 11.
        String RobotType = entity.getRobotType();
        if (RobotType != null) {
            stmt.bindString(2, RobotType);
        }
 
        String RobotNo = entity.getRobotNo();
        if (RobotNo != null) {
            stmt.bindString(3, RobotNo);
        }
 
        String OperationType = entity.getOperationType();
        if (OperationType != null) {
            stmt.bindString(4, OperationType);
        }
 
        String Province = entity.getProvince();
        if (Province != null) {
            stmt.bindString(5, Province);
        }
 
        String City = entity.getCity();
        if (City != null) {
            stmt.bindString(6, City);
        }
 
        String Area = entity.getArea();
        if (Area != null) {
            stmt.bindString(7, Area);
        }
 
        String AppType = entity.getAppType();
        if (AppType != null) {
            stmt.bindString(8, AppType);
        }
 
        String AppVersion = entity.getAppVersion();
        if (AppVersion != null) {
            stmt.bindString(9, AppVersion);
        }
 
        String OperationDate = entity.getOperationDate();
        if (OperationDate != null) {
            stmt.bindString(10, OperationDate);
        }
 
        String Remark = entity.getRemark();
        if (Remark != null) {
            stmt.bindString(11, Remark);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column there is nothing to read, so the key is always null.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public OperationLog readEntity(Cursor cursor, int offset) {
        // Reads eleven consecutive columns starting at offset; with offset 3, Account comes from
        // column 3 and Remark from column 13. Account is read directly because its column is NOT
        // NULL, and the others check isNull so that SQL NULL becomes a Java null.
        OperationLog entity = new OperationLog(
            cursor.getString(offset + 0), // Account
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // RobotType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // RobotNo
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // OperationType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Province
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // City
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // Area
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // AppType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // AppVersion
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // OperationDate
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // Remark
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OperationLog entity, int offset) {
        // Refills an existing entity using the same column mapping as the constructor path,
        // overwriting every field, and sets null wherever the column is NULL.
        entity.setAccount(cursor.getString(offset + 0));
        entity.setRobotType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRobotNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOperationType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProvince(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCity(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setArea(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAppType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAppVersion(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOperationDate(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRemark(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(OperationLog entity, long rowId) {
        // The rowid SQLite assigns on insert is not stored on the entity, which has no key field
        // to hold it.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(OperationLog entity) {
        // Returns null for every entity, as OperationLog has no key field.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
