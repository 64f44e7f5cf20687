/*
 * Central set of constants, shared as interface fields: server endpoints built by appending a
 * service name to WEB_BASE_URL, a few standalone service and page addresses, operation-log codes,
 * result codes in the nested Code interface, login states, a timeout and list-loading states.
 * Because these are compile-time constants, their values are copied into each class that uses
 * them, so changing one means recompiling those classes.
 */
package com.elnolor.ecosphere.common;

public interface Constant {
	/**
	 * Every endpoint that concatenates this base changes with it; URL_REGISTER,
	 * URL_FORGET_PASSWORD and the advertisement and agreement addresses do not.
	 */
	public static final String WEB_BASE_URL = "https://app-server.example:8082/ESTCloud/";
	// 登录接口
	public static final String LOGIN_REQ = WEB_BASE_URL + "ESTCloud_IT_getpassword";
	// 注册
	public static final String URL_REGISTER = "https://api.example/simple/app_reg";
	// 忘记密码
	public static final String URL_FORGET_PASSWORD = "https://api.example/simple/app_find_pass_mobile";
	// 修改用户密码 ESTCloud_IT_changepass
	public static final String MODIFY_PASS_BY_USERID = WEB_BASE_URL + "ESTCloud_IT_changepass";
	// 添加订单 ESTCloud_IT_addorder
	public static final String ADD_ORDER = WEB_BASE_URL + "ESTCloud_IT_addorder";

	// 修改用户名 ESTCloud_IT_changeusername
	public static final String CHANGE_USERNAME = WEB_BASE_URL + "ESTCloud_IT_changeusername";
	// 获取指定用户信息 ESTCloud_IT_getuserinfo
	public static final String GET_USER_BY_Name = WEB_BASE_URL + "ESTCloud_IT_getuserinfo";
	// 获取指定用户信息 ESTCloud_IT_getinfobyuid
	public static final String GET_USER_BY_Id = WEB_BASE_URL + "ESTCloud_IT_getinfobyuid";
	// 支付订单 ESTCloud_IT_payorder
	public static final String PAY_ORDER = WEB_BASE_URL + "ESTCloud_IT_payorder";
	// 绑定手机 ESTCloud_IT_bindmobile
	public static final String BIND_MOBILE = WEB_BASE_URL + "ESTCloud_IT_bindmobile";
	/**
	 * Address endpoints for delete, edit and set-default; the address list itself is read through
	 * GET_ADDRESS below.
	 */
	public static final String DELETE_ADDRESS = WEB_BASE_URL + "ESTCloud_IT_deladdr";
	public static final String EDIT_ADDRESS = WEB_BASE_URL + "ESTCloud_IT_editaddr";
	public static final String DEFAULT_ADDR = WEB_BASE_URL + "ESTCloud_IT_setdefaultaddr";
	// 获取用户基本信息 ESTCloud_IT_getmemberbasic
	public static final String MEMBER_BASIC = WEB_BASE_URL + "ESTCloud_IT_getmemberbasic";
	// 修改用户基本信息 ESTCloud_IT_updatememberbasic
	public static final String UPDATE_MEMBER_BASIC = WEB_BASE_URL + "ESTCloud_IT_updatememberbasic";
	// 获取用户其它信息 ESTCloud_IT_getmemberother
	public static final String GET_MEMBEROTHER = WEB_BASE_URL + "ESTCloud_IT_getmemberother";
	// 修改用户其它信息 ESTCloud_IT_updatememberother
	public static final String UPDATE_MEMBEROTHER = WEB_BASE_URL + "ESTCloud_IT_updatememberother";
	// 更新积分 ESTCloud_IT_updateintegral
	public static final String UPDATE_INTEGRAL = WEB_BASE_URL + "ESTCloud_IT_updateintegral";
	// 签到查询 ESTCloud_IT_checksigned
	public static final String SIGNIN_QUERY = WEB_BASE_URL + "ESTCloud_IT_checksigned";
	// 积分查询 ESTCloud_IT_getintegral
	public static final String INTEGRAL_QUERY = WEB_BASE_URL + "ESTCloud_IT_getintegral";
	// 积分记录查询 ESTCloud_IT_getintegralrecords
	public static final String INTEGRAL_RECORD_QUERY = WEB_BASE_URL + "ESTCloud_IT_getintegralrecords";
	/** 绑定手机状态查询 */
	public static final String MOBILE_IS_EXIST = Constant.WEB_BASE_URL + "ESTCloud_IT_checkbindmobile";
	/** 获取群组列表 ESTCloud_IT_getgrouplist */
	public static final String GET_GROUP_LIST = Constant.WEB_BASE_URL + "ESTCloud_IT_getgrouplist";
	/** 发送反馈信息 */
	public static final String SEND_FEEDBACK = Constant.WEB_BASE_URL + "ESTCloud_OP_Feedback";
	/** 登录或退出 */
	public static final String LoginOrOut = Constant.WEB_BASE_URL + "Cloud_LoginOrOut";
	/**
	 * 获取最新版本Tag
	 */
	public static final String GET_VERSION = Constant.WEB_BASE_URL + "ESTCloud_OP_Version";
	/**
	 * 获取最新地区Tag
	 */
	public static final String GET_AREA = Constant.WEB_BASE_URL + "ESTCloud_Sel_SYS_AppRegion";
	/**
	 * 获取当前用户地址列表
	 */
	public static final String GET_ADDRESS = Constant.WEB_BASE_URL + "ESTCloud_IT_getaddrlist";
	/**
	 * 获取订单列表
	 */
	public static final String GET_ORDER_LIST = Constant.WEB_BASE_URL + "ESTCloud_IT_getorderlist";

	/**
	 * LOG_ codes are two-digit strings, kept as text so their leading zeros survive; this one,
	 * "06", sits between LOG_TURNRIGHT and LOG_TURNCHANGE in the sequence below.
	 */
	public static final String LOG_SUSPENSION = "06";
	/**
	 * APP类型
	 */
	public static final String APPTYPE = "1";
	/**
	 * 获取机器清扫得时间
	 */
	public static final String ROBOT_CLEAN_CONTINUEDTIME = Constant.WEB_BASE_URL + "ESTCloud_RobotCleanContinuedTime";
	/**
	 * 推送消息Tag
	 */
	public static final String PUSH_MESSAGE = Constant.WEB_BASE_URL + "ESTCloud_IOSPush_Message";
	/**
	 * 异常结束通知后台
	 */
	public static final String ESTCloud_OP_Exception = Constant.WEB_BASE_URL + "ESTCloud_OP_Exception";
	/**
	 * Together with LOG_SUSPENSION ("06"), these codes cover "01" to "16" with no repeats.
	 */
	public static final String LOG_FORWARD = "01";
	public static final String LOG_TURNAROUND = "02";
	public static final String LOG_BACK = "03";
	public static final String LOG_TURNLEFT = "04";
	public static final String LOG_TURNRIGHT = "05";
	public static final String LOG_TURNCHANGE = "07";
	public static final String LOG_AUTO_CLEAN = "08";
	public static final String LOG_SINGLE = "09";
	public static final String LOG_SPOT = "10";
	public static final String LOG_AREA_CLEAN = "11";
	public static final String LOG_APPOINTMENT_HOUSE_CLEAN = "12";
	public static final String LOG_REGULARLY_CLEAN = "13";
	public static final String LOG_BORDER_CLEAN = "14";
	public static final String LOG_SUCTION_STANDARD = "15";
	public static final String LOG_SUCTION_STRONG = "16";
	public static final String ACTION_MESSAGE = "message";

	/**
	 * 获取操作日志
	 */
	public static final String Cloud_OperationLog = Constant.WEB_BASE_URL + "Cloud_OperationLog";

	/**
	 * 商品列表
	 */
	public static final String GET_GOODS_LIST = Constant.WEB_BASE_URL + "ESTCloud_IT_getgoodslist";
	/**
	 * 商品详情
	 */
	public static final String GET_GOODS_DETAIL = Constant.WEB_BASE_URL + "ESTCloud_IT_getgoods";
	
	/**获取推送信息*/
	public static final String ESTCloud_Push_Message = Constant.WEB_BASE_URL+"ESTCloud_Push_Message";
	
	/**注册*/
	public static final String CLOUND_REGISTERED = Constant.WEB_BASE_URL+"Cloud_Registered";
	
	/**
	 * Kept as a bare host string, so unlike the endpoint constants it carries no scheme or path.
	 */
	public static final String DEVICE_NEED_IP = "203.0.113.107";
	//广告图片
	public static final String URL_ADS_PIC = "http://static.example/upload/image/20160527/20160527130750_52955.jpg";
	public static final String URL_ADSDETAIL = "http://web.example/act/app/id/20160527130750_52955";
	public static final String URL_USER_AGREEMENT="https://agreement.example:8004/deebot9/html/zh_cn/mobile/user_agreement.htm";
	
	/*定时清扫*/
	public static final String Cloud_TimedTask = Constant.WEB_BASE_URL+"Cloud_TimedTask";
	
	/**
	 * Result codes are compared as strings, and "0000" (success) and "0001" (business error)
	 * differ only in their last digit, so they must be compared whole rather than by prefix. The
	 * JSON_ codes "0" and "1" form a separate two-value set beside the four-digit ones.
	 */
	public interface Code {
		/**
		 * 正确:0000
		 */
		public static final String CORRECT_CODE = "0000";
		
		/**
		 * 错误:1001:系统异常
		 */
		public static final String ERR_CODE_SYSTEM_EXCEPTION = "1001";
		
		/**
		 * 错误:1002:接口认证失败
		 */
		public static final String ERR_CODE_INTERFACE_AUTHENTICATION_FAILED = "1002";
		/**
		 * 错误:1003:接口不存在
		 */
		public static final String ERR_CODE_INTERFACE_NOT_EXIST = "1003";
		/**
		 * 错误:2001:必填参数为空
		 */
		public static final String ERR_CODE_MANDATORY_PARAMETER_IS_EMPTY = "2001";
		/**
		 * 错误:2002:参数异常
		 */
		public static final String ERR_CODE_PARAMETER_EXCEPTION = "2002";
		
		/**
		 * 错误:0001:业务处理错误
		 */
		public static final String ERR_CODE_BUSINESS_PROCESS = "0001";
		
		/**
		 * json错误:0
		 */
		public static final String JSON_ERROR_CODE = "0";
		
		/**
		 * json正确:1
		 */
		public static final String JSON_CORRECT_CODE = "1";
	}

	/**
	 * Login states are passed as strings: "1" for logged in and "2" for logged out, as the names
	 * say.
	 */
	public static final String LOGINSTATUE = "1";
	public static final String LOGINOUTSTATUE = "2";
	/**
	 * A plain int, 20 * 1000 = 20000, shared by every caller that reads it.
	 */
	public static final int TIMEOUT = 20 * 1000;
	/**
	 * List-loading states 1 to 4 are more available, loading, loaded, and loaded with nothing new,
	 * per the comments below; the values are distinct, so a switch on them has no overlap.
	 */
	public static final int LISTVIEW_DATA_MORE = 1;
	/** 加载数据 */
	public static final int LISTVIEW_DATA_LOADING = 2;
	/** 数据加载完成 */
	public static final int LISTVIEW_DATA_FULL = 3;
	/** 数据加载完成,但是没有新数据 */
	public static final int LISTVIEW_DATA_EMPTY = 4;
}
