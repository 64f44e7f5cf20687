/*
 * Wraps a list of OperationLog records. The no-argument constructor leaves the list null until
 * setOperationLog is called, and the accessors hand over the list reference itself.
 */
package com.elnolor.ecosphere.xianbot.entity;

import com.elnolor.ecosphere.dbdao.OperationLog;

import java.util.List;

public class OperationLogList {
	private List<OperationLog> OperationLogList;
	public OperationLogList() {
		super();
	}
	public OperationLogList(List<OperationLog> operationlog) {
		super();
		this.OperationLogList = operationlog;
	}
	public List<OperationLog> getOperationLog() {
		return OperationLogList;
	}
	public void setOperationLog(List<OperationLog> operationlog) {
		this.OperationLogList = operationlog;
	}
	
}
