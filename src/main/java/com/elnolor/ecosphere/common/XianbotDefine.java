/*
 * Nested interfaces group string constants: DeviceTypeDefine holds product model codes, and WARN
 * holds alarm codes. WARN_NOERR ("100") is the no-error code, the faults run from "101" to "111",
 * and NO_PERMISSION is "5". All values are Strings, so they must be compared with equals, for
 * example WARN.WARN_STUCK.equals(code).
 */
package com.elnolor.ecosphere.common;

public interface XianbotDefine {

	/**
	 * 显示产品型号
	 */
	public interface DeviceTypeDefine {
		/**
		 * Codes mix text ("MV1", "CoP") and numeric strings. "101" to "103" also appear in WARN,
		 * so a bare code can only be read in the context of the group it came from.
		 */
		public static final String XIANBO = "XianBao";
		public static final String TUO_JI = "101";
		public static final String DM86G = "102";
		public static final String DG711 = "103";
		public static final String MANWEI1 = "MV1";
		public static final String MANWEI2 = "MV2";
		public static final String COMBIN_PURIFICATION = "CoP";
		public static final String COMBIN_CLEAN = "CoC";
		public static final String COMBIN_HUMIDIFICATION = "CoW";
		public static final String COMBIN_HOUSEKEEPER = "CoM";
	}
	
	/**
	 * 报警信号
	 */
	public interface WARN {
		/**
		 * Unlike the three-digit codes that follow, this one is a single digit.
		 */
		public static final String NO_PERMISSION = "5";//没有权限
		public static final String WARN_NOERR = "100"; //没有错误
		public static final String WARN_BATTERYLOW = "101";//电源低
		public static final String WARN_HOSTHANG = "102"; //主机悬空
		public static final String WARN_WHEELABNORMAL = "103";//轮子异常
		public static final String WARN_DOWNSENSORABNORMAL = "104";//下方传感器异常
		public static final String WARN_STUCK = "105";//卡住
		public static final String WARN_SIDEBRUSHEXHAUSTED = "106";//侧刷不转
		public static final String WARN_DUSTCASEHEAPEXHAUSTED = "107";//尘盒满
		public static final String WARN_SIDEABNORMAL = "108";//测边异常
		public static final String WARN_ROLLABNORMAL = "109";//滚刷堵了
		public static final String WARN_NODUSTBOX = "110";//尘盒缺失
		public static final String WARN_BUMP_ABNORMAL = "111";//碰撞异常
	}
}
