/*
 * Maps UserInfo objects to the USER_INFO table for greenDAO. Properties fixes each field's column
 * index and name. createTable and dropTable issue the DDL that DaoMaster runs for the whole
 * schema. bindValues, readKey and the two readEntity methods convert between an entity and a
 * statement or cursor row using those same indexes. The key column _id is declared INTEGER PRIMARY
 * KEY, which SQLite treats as the rowid, so an entity inserted without an id gets one chosen by
 * the database and updateKeyAfterInsert copies it back.
 */
package com.elnolor.ecosphere.dbdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "USER_INFO".
*/
public class UserInfoDao extends AbstractDao<UserInfo, Long> {

    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal (the first argument) is the cursor offset read by readEntity and one less
         * than the bind index used in bindValues. Properties, the CREATE statement and both
         * conversion methods must therefore stay in the same column order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property Password = new Property(3, String.class, "password", false, "PASSWORD");
        public final static Property ResourceId = new Property(4, String.class, "resourceId", false, "RESOURCE_ID");
        public final static Property Token = new Property(5, String.class, "token", false, "TOKEN");
        public final static Property IsThird = new Property(6, Boolean.class, "isThird", false, "IS_THIRD");
        public final static Property Appid = new Property(7, String.class, "appid", false, "APPID");
        public final static Property Date = new Property(8, java.util.Date.class, "date", false, "DATE");
    }


    public UserInfoDao(DaoConfig config) {
        super(config);
    }
    
    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Example: with ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS
        // "USER_INFO", and running it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"USERNAME\" TEXT," + // 2: username
                "\"PASSWORD\" TEXT," + // 3: password
                "\"RESOURCE_ID\" TEXT," + // 4: resourceId
                "\"TOKEN\" TEXT," + // 5: token
                "\"IS_THIRD\" INTEGER," + // 6: isThird
                "\"APPID\" TEXT," + // 7: appid
                "\"DATE\" INTEGER);"); // 8: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes SQLite report an error,
        // which execSQL throws as an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // The statement is reused across entities. Clearing first makes a null field bind as SQL
        // NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, so property 0 binds at index 1. A null id stays unbound,
            // which inserts NULL and lets SQLite pick the rowid.
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(4, password);
        }
 
        String resourceId = entity.getResourceId();
        if (resourceId != null) {
            stmt.bindString(5, resourceId);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(6, token);
        }
 
        Boolean isThird = entity.getIsThird();
        if (isThird != null) {
            // Stored as 1 or 0.
            stmt.bindLong(7, isThird ? 1L: 0L);
        }
 
        String appid = entity.getAppid();
        if (appid != null) {
            stmt.bindString(8, appid);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stored as milliseconds since the epoch.
            stmt.bindLong(9, date.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin. The key is column offset
        // + 0, and a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a NULL column gives a null field rather
        // than 0 or false. IS_THIRD is read as a short and any nonzero value becomes true. DATE is
        // turned back into a Date from epoch milliseconds.
        UserInfo entity = new UserInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // username
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // password
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // resourceId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // token
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isThird
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // appid
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)) // date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // Overwrites every field of an entity already in memory, id included, with the row's
        // values. A NULL column sets the field to null rather than leaving it unchanged.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPassword(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setResourceId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setToken(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsThird(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setAppid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDate(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserInfo entity, long rowId) {
        // The INTEGER PRIMARY KEY column is the rowid, so the entity takes it as its id.
        entity.setId(rowId);
        // rowId is the value SQLite returned for the insert. Because _id is the rowid, entity and
        // row now share the same key.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserInfo entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true allows greenDAO to issue UPDATE statements for this entity type.
        return true;
    }
    
}
