/*
 * Holds one row of the OPERATION_LOG table as eleven String fields, which OperationLogDao reads
 * when binding an insert and fills when reading a cursor. It does no validation or parsing, so
 * every value stays exactly the text that was stored. Account maps to the only NOT NULL column and
 * must be non-null before saving; every other field may be null.
 */
package com.elnolor.ecosphere.dbdao;

/**
 * 操作日志
 */
public class OperationLog {

    /** Not-null value. */
    private String Account;
    private String RobotType;
    private String RobotNo;
    private String OperationType;
    private String Province;
    private String City;
    private String Area;
    private String AppType;
    private String AppVersion;
    /**
     * Kept as plain text; nothing here parses the date or checks its format.
     */
    private String OperationDate;
    private String Remark;

    /**
     * Leaves every field null, Account included, so Account must be set before this object is
     * written to the table.
     */
    public OperationLog() {
    }

    /**
     * Argument order follows the column ordinals 0 to 10, because OperationLogDao.readEntity
     * passes cursor values by position; reordering these parameters would silently swap fields
     * rather than fail to compile.
     */
    public OperationLog(String Account, String RobotType, String RobotNo, String OperationType, String Province, String City, String Area, String AppType, String AppVersion, String OperationDate, String Remark) {
        this.Account = Account;
        this.RobotType = RobotType;
        this.RobotNo = RobotNo;
        this.OperationType = OperationType;
        this.Province = Province;
        this.City = City;
        this.Area = Area;
        this.AppType = AppType;
        this.AppVersion = AppVersion;
        this.OperationDate = OperationDate;
        this.Remark = Remark;
    }

    /** Not-null value. */
    public String getAccount() {
        return Account;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setAccount(String Account) {
        this.Account = Account;
    }

    public String getRobotType() {
        return RobotType;
    }

    public void setRobotType(String RobotType) {
        this.RobotType = RobotType;
    }

    public String getRobotNo() {
        return RobotNo;
    }

    public void setRobotNo(String RobotNo) {
        this.RobotNo = RobotNo;
    }

    public String getOperationType() {
        return OperationType;
    }

    public void setOperationType(String OperationType) {
        this.OperationType = OperationType;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String Province) {
        this.Province = Province;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public String getArea() {
        return Area;
    }

    public void setArea(String Area) {
        this.Area = Area;
    }

    public String getAppType() {
        return AppType;
    }

    public void setAppType(String AppType) {
        this.AppType = AppType;
    }

    public String getAppVersion() {
        return AppVersion;
    }

    public void setAppVersion(String AppVersion) {
        this.AppVersion = AppVersion;
    }

    public String getOperationDate() {
        return OperationDate;
    }

    public void setOperationDate(String OperationDate) {
        this.OperationDate = OperationDate;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

}
