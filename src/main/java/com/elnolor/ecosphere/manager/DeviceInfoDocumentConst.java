/*
 * Defines integer command codes for querying and controlling a cleaning robot, along with the
 * string arguments that the clean, move and clean-type commands take. The constants hold no state
 * and are read directly by name.
 */
package com.elnolor.ecosphere.manager;

public class DeviceInfoDocumentConst {
	/**
	 * The codes are plain ints, mostly written in hex. DEEBOT_GET_CHARGE_STATUS is the exception:
	 * it is written in decimal as 41, which is 0x29 and sits next to the 0x28 firmware code.
	 */
	public static final int DEEBOT_GET_DEVICEINFO = 0x01;
	// 获取电池电量
	public static final int DEEBOT_GET_BATTERY = 0x03;
	//获取清洁状态
	public static final int DEEBOT_GET_CLEAN_STATUS = 0x1e;
	// 获取清洁记录
	public static final int DEEBOT_GET_CLEAN_RECORDS = 0x1F;
	// 返回、开始/ 暂停充电
	public static final int DEEBOT_CHARGE_CONTROL_RETURN = 0x04;
	// 停止充电，停止返回
	public static final int DEEBOT_CHARGE_CONTROL_STOP_RETURN = 0x27;
	//获取充电状态
	public static final int DEEBOT_GET_CHARGE_STATUS = 41;
	// 获取清扫计划
	public static final int DEEBOT_GET_CLEAN_SCHDULE = 0x0D;
	// 清洁控制
	public static final int DEEBOT_CLEAN_CONTROL = 0x06;
	/**
	 * This is the same string as SLIM_DEEBOT_CLEAN_TYPE_AUTO, so the value alone cannot tell the
	 * two commands apart.
	 */
	public static final String DEEBOT_CLEAN_CONTROL_AUTO = "auto";
	public static final String DEEBOT_CLEAN_CONTROL_STOP = "stop";
	// 移动控制
	public static final int DEEBOT_MOVE_CONTROL = 0x0A;
	/**
	 * These are the direction arguments for DEEBOT_MOVE_CONTROL. The spin values use mixed case,
	 * so they must be matched exactly.
	 */
	public static final String DEEBOT_MOVE_CONTROL_FORWARD = "forward";
	public static final String DEEBOT_MOVE_CONTROL_BACK = "backward";
	public static final String DEEBOT_MOVE_CONTROL_LEFT = "SpinLeft";
	public static final String DEEBOT_MOVE_CONTROL_RIGHT = "SpinRight";
	/**
	 * This equals DEEBOT_CLEAN_CONTROL_STOP; only the command code it is sent with separates a
	 * movement stop from a cleaning stop.
	 */
	public static final String DEEBOT_MOVE_CONTROL_STOP = "stop";

	//获取固件版本
	public static final int DEEBOT_GET_FIRMWARE_VERSION = 0x28;
	
	
	// 获取侧刷&主刷寿命
	public static final int SLIM_DEEBOT_GET_SIDEBRUSH_LIFE= 0xC9;
	// 重置侧刷寿命
	public static final int SLIM_DEEBOT_RESET_SIDEBRUSH_LIFE = 0xCA;
	// 重置HEPA滤网寿命
	public static final int SLIM_DEEBOT_RESET_HEPA_LIFE= 0xCC;
	// 获取HEPA滤网寿命
	public static final int SLIM_DEEBOT_GET_HEPA_LIFE = 0xCB;
	// 获取DR&滚刷寿命
	public static final int SLIM_DEEBOT_GET_ROLLER_SIDEBRUSH_LIFE = 0xCD;
	// 重置DR&滚刷寿命
	public static final int SLIM_DEEBOT_RESET_ROLLER_SIDEBRUSH_LIFE = 0xCE;

	//清扫类别设置
	public static final int  SLIM_DEEBOT_CLEAN_SET  =  0xD2;

	//自动清扫
	public static final String SLIM_DEEBOT_CLEAN_TYPE_AUTO = "auto";
	//局部清扫
	public static final String SLIM_DEEBOT_CLEAN_TYPE_SPOT = "spot";
	//房间清扫
	public static final String SLIM_DEEBOT_CLEAN_TYPE_SINGLEROOM = "singleRoom";
	//沿边清扫
	public static final String SLIM_DEEBOT_CLEAN_TYPE_BORDER  = "border";

	// 标准
	public static final String SLIM_DEEBOT_CLEAN_SPEED_STANDARD = "standard";
	// 强劲
	public static final String SLIM_DEEBOT_CLEAN_SPEED_STRONG = "strong";
	
	/**
	 * This and the map info code below are the only constants here above 0x28 that have no
	 * descriptive comment.
	 */
	public static final int DEEBOT_GET_MIDS= 0x40;
	public static final int DEEBOT_GET_MAP_INFO = 0x31;
}
