/*
 * Plain greenDAO entity for one stored login row: a key id, the user's identifiers, the
 * credentials and token, a third-party flag with its app id, and a date. UserInfoDao fills it
 * column by column, through the full constructor or through the setters. It reads the fields back
 * through the getters when it binds inserts and updates. Every field is an object type rather than
 * a primitive, so any column can come back as null.
 */
package com.elnolor.ecosphere.dbdao;

/**
 * The saved login, read back for automatic login.
 */
public class UserInfo {

    /**
     * Null until the row is inserted. UserInfoDao.updateKeyAfterInsert then sets it to the rowid
     * that SQLite assigned.
     */
    private Long id;
    private String userId;
    private String username;
    private String password;
    private String resourceId;
    private String token;
    private Boolean isThird;
    private String appid;
    /**
     * Kept in the DATE column as epoch milliseconds. A null date is stored as SQL NULL.
     */
    private java.util.Date date;

    public UserInfo() {
    }

    /**
     * Arguments follow the column order 0 to 8 that UserInfoDao.readEntity reads in, so adding a
     * field means changing both places.
     */
    public UserInfo(Long id, String userId, String username, String password, String resourceId, String token, Boolean isThird, String appid, java.util.Date date) {
        this.id = id;
        this.userId = userId;
        this.username = username;
        this.password = password;
        this.resourceId = resourceId;
        this.token = token;
        this.isThird = isThird;
        this.appid = appid;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Boolean getIsThird() {
        return isThird;
    }

    public void setIsThird(Boolean isThird) {
        this.isThird = isThird;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

}
