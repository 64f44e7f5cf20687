/*
 * Holds one row of the TIMED_TASK table as ten String fields, which TimedTaskDao copies to and
 * from the database. It does no validation or parsing, so start and end times, week date and state
 * stay whatever text was stored. Account maps to the only NOT NULL column and must be non-null by
 * the time the task is saved; every other field may be null.
 */
package com.elnolor.ecosphere.dbdao;

/**
 * 定时任务
 */
public class TimedTask {

    /** Not-null value. */
    private String Account;
    private String RobotType;
    private String RobotNo;
    private String FunctionNo;
    private String FunctionSetName;
    private String FunctionSetState;
    private String StartTime;
    private String EndTime;
    private String Remark;
    /**
     * Last constructor argument and last column, ordinal 9, placed after Remark.
     */
    private String WeekDate;

    /**
     * Leaves every field null, Account included, so callers must set Account before the task is
     * saved.
     */
    public TimedTask() {
    }

    /**
     * Argument order follows the column ordinals 0 to 9, because TimedTaskDao.readEntity passes
     * cursor values by position; reordering these parameters would silently swap fields.
     */
    public TimedTask(String Account, String RobotType, String RobotNo, String FunctionNo, String FunctionSetName, String FunctionSetState, String StartTime, String EndTime, String Remark, String WeekDate) {
        this.Account = Account;
        this.RobotType = RobotType;
        this.RobotNo = RobotNo;
        this.FunctionNo = FunctionNo;
        this.FunctionSetName = FunctionSetName;
        this.FunctionSetState = FunctionSetState;
        this.StartTime = StartTime;
        this.EndTime = EndTime;
        this.Remark = Remark;
        this.WeekDate = WeekDate;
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

    public String getFunctionNo() {
        return FunctionNo;
    }

    public void setFunctionNo(String FunctionNo) {
        this.FunctionNo = FunctionNo;
    }

    public String getFunctionSetName() {
        return FunctionSetName;
    }

    public void setFunctionSetName(String FunctionSetName) {
        this.FunctionSetName = FunctionSetName;
    }

    public String getFunctionSetState() {
        return FunctionSetState;
    }

    public void setFunctionSetState(String FunctionSetState) {
        this.FunctionSetState = FunctionSetState;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String StartTime) {
        this.StartTime = StartTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String EndTime) {
        this.EndTime = EndTime;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

    public String getWeekDate() {
        return WeekDate;
    }

    public void setWeekDate(String WeekDate) {
        this.WeekDate = WeekDate;
    }

}
