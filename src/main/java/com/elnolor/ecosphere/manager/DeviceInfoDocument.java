/*
 * Builds XML command documents for a robot addressed by JID. Each is rooted at a ctl element whose
 * td attribute names the command; udpPing is the one exception, rooted at ping. A caller either
 * picks a command through a constructor, where an integer code or the argument signature selects
 * one builder whose result lands in the public doc field, or calls a static create* builder and
 * wraps the returned Document with the (JID, Document) constructor. Every builder makes its own
 * DocumentBuilderFactory and Document, so no DOM state is shared between commands. getCtlString
 * then turns doc into text without the XML declaration, while relyUdp, receiveFromBosh and ip are
 * carried alongside and read back through getters.
 */
package com.elnolor.ecosphere.manager;

import android.text.TextUtils;
import android.util.Log;

import com.elnolor.ecosphere.engine.http.privatedata.PrivateData;
import com.elnolor.ecosphere.util.StringUtil;
import com.elnolor.ecosphere.util.XmlUtil;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * One instance holds one command: the target JID, the built doc, and the relyUdp, receiveFromBosh
 * and ip values. After construction, doc changes only through setDataAndTime, which assigns the
 * field itself, or through direct writes to the public field.
 */
public class DeviceInfoDocument {
	
	
	/**
	 * Tag for the Log.e calls that some private builders make before printing a stack trace.
	 * Because it is an instance field, the static builders cannot reach it and only print the
	 * trace.
	 */
	private final String LOG_TAG = "hjy-DeviceInfoDocument";
	
	/**
	 * Starts false, and no constructor touches it; only setReceiveFromBosh changes it.
	 */
	private boolean receiveFromBosh = false;
	
	/**
	 * Every constructor leaves this null; only setIp fills it.
	 */
	private String ip;
	
	/**
	 * Codes 1 to 3 are named here and the robot commands the managers send in
	 * DeviceInfoDocumentConst; every other code is a bare number in the switches.
	 */
	public static final int GET_DEVICE_INFO = 1;
	public static final int JUDGE_IF_REMOTE_ONLINE = 2;
	public static final int GET_BATTERY_LEVEL = 3 ;
	
	/**
	 * True only when the two-argument constructor receives GET_DEVICE_INFO or when setRelyUdp sets
	 * it; every other construction path leaves it false.
	 */
	private boolean relyUdp = false;
	
	
	
	/**
	 * Stays null when a constructor's switch falls through to default, or when newDocumentBuilder
	 * throws inside a builder. getCtlString checks for that null before serializing.
	 */
	public Document doc;//发送给机器人的指令集
	/**
	 * Copied in by the constructors that take a JID; the no-argument and device-list constructors
	 * leave it null. For code 59 the same value is also written into the request's id attribute.
	 */
	public String JID;//目标机器人的JID
	
	/**
	 * Leaves JID and doc null, so getCtlString returns null until something assigns the public doc
	 * field.
	 */
	public DeviceInfoDocument(){
		}
	
	/**
	 * Dispatches on code to one builder that takes no arguments. Codes 1 to 3 use the constants
	 * above, and the rest mix DeviceInfoDocumentConst names with literals. Java rejects duplicate
	 * case labels, so each constant used here must differ from every literal in this switch. A
	 * code that matches no case leaves doc null and raises no error.
	 */
	public DeviceInfoDocument(String JID , int code){
		this.JID = JID;
		switch (code) {
		case GET_DEVICE_INFO:
			doc = getDeviceInfo();
			// This is set after doc is built, so among these codes only the device-info request
			// comes out with relyUdp true.
			relyUdp = true;
			break;
		case JUDGE_IF_REMOTE_ONLINE:
			doc = IsOnLine();
			break;
		case GET_BATTERY_LEVEL:
			doc = getCapacity();
			break;
		case DeviceInfoDocumentConst.DEEBOT_CHARGE_CONTROL_RETURN:
			doc = controlCharge();
			break;
		case 5:
			doc = resetDeebot();
			break;
		case 11:
			doc = getDeebotLocation();
			break;
		case 12:
			doc = getDeebotTime();
			break;
		case DeviceInfoDocumentConst.DEEBOT_GET_CLEAN_SCHDULE:
			doc = getCleanTime();
			break;
		case 20:
			doc = AccessControl();
			break;
		case 21:
			doc = GetALLUserInfo();
			break;
		case 26:
			doc = locationAndBarrierOn();
			break;
		case 27:
			doc = locationAndBarrierOff();
			break;
		case DeviceInfoDocumentConst.DEEBOT_GET_CLEAN_STATUS:
			doc = getCleanState();
			break;
		case DeviceInfoDocumentConst.DEEBOT_GET_CLEAN_RECORDS:
			doc = getLog();
			break;
		case 32:
			doc = deleteLog();
			break;
		case 33:
			doc = connect2Service();
			break;
		case 34:
			doc = disconnect2Service();
			break;
		case 35:
			doc = udpPong();
			break;
		case 36:
			doc = xmppPong();
			break;
		case 37:
			doc = udpPing();
			break;
		case 38:
			doc = GetDCStatus();
			break;
		case DeviceInfoDocumentConst.DEEBOT_CHARGE_CONTROL_STOP_RETURN:
			doc = stopCharge();
			break;
		case DeviceInfoDocumentConst.DEEBOT_GET_FIRMWARE_VERSION:
			doc = getFirmwareVersion();
			break;
		case DeviceInfoDocumentConst.DEEBOT_GET_CHARGE_STATUS:
			doc = getChargeState();
			break;
		case 42:
			doc=getWifiConfig();
			break;
		case 43://获取灵敏度档位
			doc = getSensitivity();
			break;
		case 47://获取灯的状态
			doc = getLightStatus();
			break;
		case DeviceInfoDocumentConst.DEEBOT_GET_MAP_INFO://获取地图信息
			doc = getMapInfo();
			break;
		case 57:
			doc = getSchedInfo();
			break;
		case 58:
			doc = getLogInfo();
			break;
		case 59:
			// Passes the target JID itself, so the GetWKVer request's id attribute equals the JID
			// field.
			doc = getHostVersion(JID);
			break;
		case 61:
			// Codes 61 and 62 share createMapControl and differ only in the type attribute,
			// StartBuildMap or FinishBuildMap.
			doc = createMapControl("StartBuildMap");
			break;
		case 62:
			doc = createMapControl("FinishBuildMap");
			break;
		case 63:
			doc = getMapStatus();
			break;
		case DeviceInfoDocumentConst.DEEBOT_GET_MIDS:
			doc = getMIDs();
			break;
		case DeviceInfoDocumentConst.SLIM_DEEBOT_GET_SIDEBRUSH_LIFE://边刷的使用寿命
			doc = sideBrushLife();
			break;
		case DeviceInfoDocumentConst.SLIM_DEEBOT_RESET_SIDEBRUSH_LIFE://重置边刷寿命
			doc = resetSideBrushLife();
			break;
		case DeviceInfoDocumentConst.SLIM_DEEBOT_GET_HEPA_LIFE://尘盒滤网寿命
			doc = hepaLife();
			break;
		case DeviceInfoDocumentConst.SLIM_DEEBOT_RESET_HEPA_LIFE://重置尘盒滤网寿命
			doc = resetHepaLife();
			break;
		case DeviceInfoDocumentConst.SLIM_DEEBOT_GET_ROLLER_SIDEBRUSH_LIFE://滚刷寿命
			doc = getRollBrush();
			break;
		case DeviceInfoDocumentConst.SLIM_DEEBOT_RESET_ROLLER_SIDEBRUSH_LIFE://重置滚刷寿命
			doc = resetRollBrush();
			break;
		// Unknown codes end here with doc still null.
		default:
			break;
		}
	}
	
	/**
	 * Same dispatch pattern with one String argument. The code is looked up only inside this
	 * switch, so a number here may select a different command than the same number does in the
	 * two-argument constructor. Unmatched codes leave doc null.
	 */
	public DeviceInfoDocument(String JID ,int CODE , String param){
		this.JID = JID;
		switch (CODE) {
		case DeviceInfoDocumentConst.DEEBOT_CLEAN_CONTROL:
			doc = startClean(param);
			break;
		case 7:
			doc = getMap(param);//获取地图
			break;
		case DeviceInfoDocumentConst.DEEBOT_MOVE_CONTROL:	
			doc = controlMove(param);
			break;
		case 14:
			doc = cleanZone(param);
			break;
		case 22:
			doc = addUser(param);
			break;
		case 23:
			doc = GetUserInfo(param);
			break;
		case 24:
			doc = SetAccessControl(param);
			break;
		case 25:
			doc = deleteUser(param);
			break;
		case 28:
			doc = clearMap(param);
			break;
		case 44://设置灵敏度档位
			// The group is param modulo 2 and the value is param unchanged. Param "3" gives group
			// "1" and v "3"; param "4" gives group "0" and v "4". A negative param such as "-3"
			// gives group "-1", because Java's % keeps the sign. A non-numeric param makes
			// parseInt throw NumberFormatException out of this constructor.
			doc = setSensitivity(String.valueOf(Integer.parseInt(param)%2),param);
			break;
		case 48:
			doc = setLightStatus(param);
			break;
		case 53:
			doc = getMapSet(param);
			break;
		case 56:
			doc = startAutoReport(param);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Two-String dispatch. Code 212 reads only param1, while 51, 60, 211, 213 and the
	 * SLIM_DEEBOT_CLEAN_SET constant pass both strings on.
	 */
	public DeviceInfoDocument(String JID , int CODE , String param1 , String param2){
		this.JID = JID;
		switch (CODE) {
		case 51://获取地图
			doc = pullMap(param1 , param2);
			break;
		case 60://设置空调遥控器
			doc = setAirRemote(param1 , param2);
			break;
		case DeviceInfoDocumentConst.SLIM_DEEBOT_CLEAN_SET:
			doc = setClean(param1,param2);
			break;
		case 211://发送遥控指令
			doc = sendRemote(param1 , param2);
			break;
		case 212:
			doc = getRemote(param1);
			break;
		case 213:
			doc = deleteRemote(param1 , param2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Three-String dispatch for the irda index commands. Code 214 builds a ModifyFun request and
	 * 215 a SetIdx request that carries both code and fun text.
	 */
	public DeviceInfoDocument(String JID ,int CODE , String param1 , String param2 ,String param3){
		this.JID = JID;
		switch (CODE) {
		case 214:
			doc = anewRemote(param1 , param2 , param3);
			break;
		case 215:
			doc = sendRemoteEvent(param1 , param2 , param3);
			break;	
		default:
			break;
		}
	}
	
	/**
	 * Only code 55 is handled. The four strings go to pullMap3 in order, where mid and seq are
	 * optional and are omitted when null.
	 */
	public DeviceInfoDocument(String JID ,int CODE , String tp , String msid ,String mid , String seq){
		this.JID = JID;
		switch (CODE) {
		case 55:
			doc = pullMap3(tp , msid , mid , seq);
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * 用设备列表定制上传私有数据的文档
	 */
	public DeviceInfoDocument(ArrayList<PrivateData> deviceList){
		// The field initializer for deviceList runs before this body, so this assignment replaces
		// the empty default list. It has to come before createIqDoc, which reads the field. JID is
		// never set by this constructor and stays null.
		this.deviceList = deviceList;
		doc = createIqDoc();
	}
	
	
	
	/**
	 * Every constructor except the list one leaves this empty list in place, so calling
	 * createIqDoc on such an instance yields a ctl with no device children.
	 */
	ArrayList<PrivateData> deviceList = new ArrayList<PrivateData>();
	
	/**
	 * Two ints after the JID select the move-to-point command; controlMoveToPoint renders them as
	 * one bracketed pair.
	 */
	public DeviceInfoDocument(String JID ,int x , int y){
		this.JID = JID;
		doc = controlMoveToPoint(x, y);
	}
	
	/**
	 * Four ints after the JID select the virtual-wall command; the points reach setVWall in
	 * start-then-end order.
	 */
	public DeviceInfoDocument(String JID ,int startx , int starty , int endx , int endy){
		this.JID = JID;
		doc = setVWall(startx,starty,endx,endy);
	}
	
	// 添加一个时间
	public DeviceInfoDocument(String JID ,int hour , int min , String wd ,String shedName){
		// Adds a new cleaning schedule that is switched on. setTimeClean zero-pads hour and minute
		// to build the time attribute.
		this.JID = JID;
		doc = setTimeClean(hour, min, wd, shedName);
	}
		
	// 编辑一个时间
	public DeviceInfoDocument(String JID ,int hour , int min , String wd ,String shedName ,String ModSched){
		// The extra trailing String separates this signature from the five-argument add
		// constructor. This one sends ModSched instead of AddSched, with the schedule switched on.
		this.JID = JID;
		doc = ModSchedTimeClean(hour, min, wd, shedName);
	}
	// 编辑一个时间
		public DeviceInfoDocument(String JID ,int hour , int min , String wd ,String shedName ,String ModSched,boolean on){
			// The trailing boolean selects the ModSchedTimeClean overload that writes on as 1 or
			// 0, instead of the one that always writes 1.
			this.JID = JID;
			doc = ModSchedTimeClean(hour, min, wd, shedName,on);
		}
		

	/**
	 * A lone String after the JID is taken as a spot name for setZoneClean. Two or three Strings
	 * after the JID mean Wi-Fi setup instead, so the argument count alone separates these
	 * commands.
	 */
	public DeviceInfoDocument(String JID ,String value){
		this.JID = JID;
		doc = setZoneClean(value);
	}
	

	
	
	/**
	 * type chooses between deleting a spot area (17) and a virtual wall (18), with serial as the
	 * id; any other type leaves doc null.
	 */
	public DeviceInfoDocument(String JID ,String Delete ,int type , int serial){
		this.JID = JID;
		switch (type) {
		case 17:
			doc = deleteZone(serial);
			break;
		case 18:
			doc = deleteVWall(serial);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * setPointClean receives only the four ints, which are written as one bracketed list in the
	 * clean element.
	 */
	public DeviceInfoDocument(String JID ,String value , int startx , int starty , int endx , int endy){
		this.JID = JID;
		doc  = setPointClean(startx,starty,endx,endy);
	}
	
	public DeviceInfoDocument(String JID ,String Detele ,int year , int day , String hour , String min){
		// deleteDataAndTime receives min and writes it into the DelSched name attribute, so that
		// argument must hold the name of the schedule to remove.
		this.JID = JID;
		doc = deleteDataAndTime(min);
	}
	
	//配置设备的网络
	public DeviceInfoDocument(String JID , String wifiName , String wifiPassword){
		// With two Strings after the JID, the Wi-Fi request has no passType attribute; the
		// overload with three Strings adds one.
		this.JID = JID;
		doc = configurationNetwork1(wifiName,wifiPassword);
	}
	
	
	/**
	 * 区域清扫
	 */
	public DeviceInfoDocument(String JID,String month,String name,int x1,int y1,int x2,int y2,int x3,int y3,int x4,int y4){
    		// addSpotArea receives month as its name argument, so the MSpotArea name attribute
    		// carries that value. The four corners follow in the order given.
    		this.JID = JID;
    		doc = addSpotArea(month,x1,y1,x2,y2,x3,y3,x4,y4);
    	}
	
	
	
	//配置设备的网络
	public DeviceInfoDocument(String JID , String wifiName , String wifiPassword ,String pass){
		// Same ConfigWifi request as the two-String form plus a passType attribute on WifiConfig.
		this.JID = JID;
		doc = configurationNetwork(wifiName,wifiPassword,pass);
	}
	
	
	
	public DeviceInfoDocument(String JID , String year ,String Month ,String Day , String Hour , String Min){
		// setDataAndTime assigns this.doc itself and returns that same object, so this assignment
		// stores the identical reference a second time.
		this.JID = JID;
		doc = setDataAndTime(year,Month,Day,Hour,Min);
	}
	
	
	
	public DeviceInfoDocument(String JID , String jid , String usermanAllow , String settingAllow , String cleanAllow){
		// The inner jid is the user whose rights change, a separate parameter from JID, which
		// addresses the robot receiving the command.
		this.JID = JID;
		doc = SetUserAC(jid,usermanAllow,settingAllow,cleanAllow);
	}
	
	
	
	
	//发送信息直接的构造函数
	public DeviceInfoDocument(String JID,Document doc1){
		// Wraps a Document that is already built, such as one from the static create* builders,
		// without altering it; relyUdp stays false.
		this.JID=JID;
		this.doc=doc1;
	}
	
	
	
	/**
	 * Builds SaveCruisePoints with type Add: a Cp element holding one Pose whose text is pos.
	 * Unlike the update variant, an empty pos gets no Current fallback. On
	 * ParserConfigurationException the stack trace is printed and null is returned, as in the
	 * other static builders.
	 */
	public static Document createCruisePointRequest(String pos){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		Element cp = null;
		Element pose = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "SaveCruisePoints");
			ctl.setAttribute("type", "Add");
			cp = doc.createElement("Cp");
			pose = doc.createElement("Pose");
			pose.appendChild(doc.createTextNode(pos));
			cp.appendChild(pose);
			ctl.appendChild(cp);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	/**
	 * Modifies cruise point pid. An empty or null pos (TextUtils.isEmpty covers both) leaves Pose
	 * without text and marks it with ps="Current" instead.
	 */
	public static Document createUpdateCruisePointRequest(String pid, String pos){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		Element cp = null;
		Element pose = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "SaveCruisePoints");
			ctl.setAttribute("type", "Mod");
			cp = doc.createElement("Cp");
			cp.setAttribute("pid", pid);
			pose = doc.createElement("Pose");
			if (!TextUtils.isEmpty(pos)) {
				pose.appendChild(doc.createTextNode(pos));
			} else {
				//没有坐标时使用当前位置
				pose.setAttribute("ps", "Current");
			}
			cp.appendChild(pose);
			ctl.appendChild(cp);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	/**
	 * SaveWorkPoints for an existing point. pid and type are set unconditionally here, whereas
	 * createWorkPointRequest omits them when empty. Pose follows the same empty-pos rule as the
	 * cruise update.
	 */
	public static Document createUpdateWorkPointRequest(String pid, String pos, String type){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		Element wp = null;
		Element pose = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "SaveWorkPoints");
			wp = doc.createElement("Wp");
			wp.setAttribute("pid", pid);
			wp.setAttribute("type", type);
			pose = doc.createElement("Pose");
			if (!TextUtils.isEmpty(pos)) {
				pose.appendChild(doc.createTextNode(pos));
			} else {
				//没有坐标时使用当前位置
				pose.setAttribute("ps", "Current");
			}
			wp.appendChild(pose);
			ctl.appendChild(wp);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	/**
	 * Creation form of SaveWorkPoints. The pid, type and idx attributes appear only when their
	 * arguments are non-empty, but the Pose text is always pos, with no Current fallback.
	 */
	public static Document createWorkPointRequest(String pid, String type, String pos, String devIndex){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		Element wp = null;
		Element pose = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "SaveWorkPoints");
			wp = doc.createElement("Wp");
			if (!TextUtils.isEmpty(pid)) {
				wp.setAttribute("pid", pid);
			}
			if (!TextUtils.isEmpty(type)) {
				wp.setAttribute("type", type);
			}
			if (!TextUtils.isEmpty(devIndex)) {
				wp.setAttribute("idx", devIndex);
			}
			pose = doc.createElement("Pose");
			pose.appendChild(doc.createTextNode(pos));
			wp.appendChild(pose);
			ctl.appendChild(wp);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	/**
	 * DelWP with optional type and pid attributes; passing both empty yields a bare ctl carrying
	 * only td.
	 */
	public static Document createDelWorkPointRequest(String type, String pid){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "DelWP");
			if (!TextUtils.isEmpty(type)) {
				ctl.setAttribute("type", type);
			}
			if (!TextUtils.isEmpty(pid)) {
				ctl.setAttribute("pid", pid);
			}
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	/**
	 * One flag picks the td value: true gives StopCheckPoint and false gives AutoCheckPoint.
	 */
	public static Document createChangeWorkNodeStatus(boolean stop){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			if (stop) {
				ctl.setAttribute("td", "StopCheckPoint");
			} else {
				ctl.setAttribute("td", "AutoCheckPoint");
			}
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	/**
	 * Convenience overload that always creates the schedule switched on.
	 */
	public static Document createCleanEventRequest(String time, String repeat, String name){
		return createCleanEventRequest(time, repeat, name, true);
	}
	
	/**
	 * AddSched2 nests the action inside the schedule: ctl > s(n, t, r, o) > ctl td=ScheClean >
	 * clean type=auto. The o attribute is "1" when on is true and "0" otherwise. The outer id is
	 * taken from StringUtil.getSequenceId at build time.
	 */
	public static Document createCleanEventRequest(String time, String repeat, String name, boolean on){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		Element s = null;
		Element ctl2 = null;
		Element clean = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "AddSched2");
			ctl.setAttribute("id", StringUtil.getSequenceId());
			ctl.setAttribute("class", "CoC.CoM");
			s = doc.createElement("s");
			s.setAttribute("n", name);
			s.setAttribute("t", time);
			s.setAttribute("r", repeat);
			s.setAttribute("o", on ? "1" : "0");
			ctl2 = doc.createElement("ctl");
			ctl2.setAttribute("td", "ScheClean");
			clean = doc.createElement("clean");
			clean.setAttribute("type", "auto");
			ctl2.appendChild(clean);
			s.appendChild(ctl2);
			ctl.appendChild(s);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	/**
	 * Uses the same s subtree as the create form, wrapped in a Mod element whose name selects the
	 * schedule to edit. The name therefore appears both on Mod and on s.
	 */
	public static Document createEditCleanEventRequest(String time, String repeat, String name, boolean on){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		Element mod = null;
		Element s = null;
		Element ctl2 = null;
		Element clean = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "ModSched2");
			ctl.setAttribute("id", StringUtil.getSequenceId());
			ctl.setAttribute("class", "CoC.CoM");
			mod = doc.createElement("Mod");
			mod.setAttribute("name", name);
			s = doc.createElement("s");
			s.setAttribute("n", name);
			s.setAttribute("t", time);
			s.setAttribute("r", repeat);
			s.setAttribute("o", on ? "1" : "0");
			ctl2 = doc.createElement("ctl");
			ctl2.setAttribute("td", "ScheClean");
			clean = doc.createElement("clean");
			clean.setAttribute("type", "auto");
			ctl2.appendChild(clean);
			s.appendChild(ctl2);
			mod.appendChild(s);
			ctl.appendChild(mod);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	/**
	 * Patrol schedules differ from cleaning ones only in the inner action, a ctl with td=Patrol
	 * and type=auto and no clean child.
	 */
	public static Document createPatrolEventRequest(String time, String repeat, String name, boolean on){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		Element s = null;
		Element ctl2 = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "AddSched2");
			ctl.setAttribute("id", StringUtil.getSequenceId());
			ctl.setAttribute("class", "CoC.CoM");
			s = doc.createElement("s");
			s.setAttribute("n", name);
			s.setAttribute("t", time);
			s.setAttribute("r", repeat);
			s.setAttribute("o", on ? "1" : "0");
			ctl2 = doc.createElement("ctl");
			ctl2.setAttribute("td", "Patrol");
			ctl2.setAttribute("type", "auto");
			s.appendChild(ctl2);
			ctl.appendChild(s);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	/**
	 * Edit form of the patrol schedule, wrapping the same s subtree in a Mod keyed by name.
	 */
	public static Document createEditPatrolEventRequest(String time, String repeat, String name, boolean on){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		Element mod = null;
		Element s = null;
		Element ctl2 = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "ModSched2");
			ctl.setAttribute("id", StringUtil.getSequenceId());
			ctl.setAttribute("class", "CoC.CoM");
			mod = doc.createElement("Mod");
			mod.setAttribute("name", name);
			s = doc.createElement("s");
			s.setAttribute("n", name);
			s.setAttribute("t", time);
			s.setAttribute("r", repeat);
			s.setAttribute("o", on ? "1" : "0");
			ctl2 = doc.createElement("ctl");
			ctl2.setAttribute("td", "Patrol");
			ctl2.setAttribute("type", "auto");
			s.appendChild(ctl2);
			mod.appendChild(s);
			ctl.appendChild(mod);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	/**
	 * Fixes type to notify; createStartWorkEventRequest turns that into an inner action with td
	 * voice and i set to voiceId.
	 */
	public static Document createNotifyEventRequest(String time, String repeat, String name, String pid, String voiceId, boolean on){
		return createStartWorkEventRequest("notify", time, repeat, name, pid, voiceId, on);
	}
	
	/**
	 * Schedules a StartWork action of the given type at point pid, and the inner act > ctl carries
	 * td and i. For example, type "notify" gives td "voice", while any other type, such as
	 * "patrol", is copied into td unchanged.
	 */
	public static Document createStartWorkEventRequest(String type, String time, String repeat, String name, String pid, String id, boolean on){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		Element s = null;
		Element ctl2 = null;
		Element act = null;
		Element ctl3 = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "AddSched2");
			ctl.setAttribute("id", StringUtil.getSequenceId());
			ctl.setAttribute("class", "CoC.CoM");
			s = doc.createElement("s");
			s.setAttribute("n", name);
			s.setAttribute("t", time);
			s.setAttribute("r", repeat);
			s.setAttribute("o", on ? "1" : "0");
			ctl2 = doc.createElement("ctl");
			ctl2.setAttribute("td", "StartWork");
			ctl2.setAttribute("type", type);
			ctl2.setAttribute("pid", pid);
			act = doc.createElement("act");
			ctl3 = doc.createElement("ctl");
			//提醒类型的动作为语音
			if (type.equals("notify")) {
				ctl3.setAttribute("td", "voice");
			} else {
				ctl3.setAttribute("td", type);
			}
			ctl3.setAttribute("i", id);
			act.appendChild(ctl3);
			ctl2.appendChild(act);
			s.appendChild(ctl2);
			ctl.appendChild(s);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	/**
	 * Edit counterpart of createNotifyEventRequest, with the same mapping from notify to voice.
	 */
	public static Document createEditNotifyEventRequest(String time, String repeat, String name, String pid, String voiceId, boolean on){
		return createEditStartWorkEventRequest("notify", time, repeat, name, pid, voiceId, on);
	}
	
	/**
	 * Same nesting as createStartWorkEventRequest inside a Mod keyed by name. Because
	 * "notify".equals(type) is used, a null type reaches the else branch instead of throwing.
	 */
	public static Document createEditStartWorkEventRequest(String type, String time, String repeat, String name, String pid, String id, boolean on){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		Element mod = null;
		Element s = null;
		Element ctl2 = null;
		Element act = null;
		Element ctl3 = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "ModSched2");
			ctl.setAttribute("id", StringUtil.getSequenceId());
			mod = doc.createElement("Mod");
			mod.setAttribute("name", name);
			s = doc.createElement("s");
			s.setAttribute("n", name);
			s.setAttribute("t", time);
			s.setAttribute("r", repeat);
			s.setAttribute("o", on ? "1" : "0");
			ctl2 = doc.createElement("ctl");
			ctl2.setAttribute("td", "StartWork");
			ctl2.setAttribute("type", type);
			ctl2.setAttribute("pid", pid);
			act = doc.createElement("act");
			ctl3 = doc.createElement("ctl");
			//提醒类型的动作为语音
			if ("notify".equals(type)) {
				ctl3.setAttribute("td", "voice");
			} else {
				ctl3.setAttribute("td", type);
			}
			ctl3.setAttribute("i", id);
			act.appendChild(ctl3);
			ctl2.appendChild(act);
			s.appendChild(ctl2);
			mod.appendChild(s);
			ctl.appendChild(mod);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	/**
	 * DelSched carries the schedule name on a child element of the same name, the same layout
	 * deleteDataAndTime builds.
	 */
	public static Document createDelEvent(String name){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		Element delSched = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "DelSched");
			delSched = doc.createElement("DelSched");
			delSched.setAttribute("name", name);
			ctl.appendChild(delSched);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	/**
	 * GetSched with class CoC.CoM, the class the AddSched2 builders also set; getCleanTime sends
	 * GetSched without it.
	 */
	public static Document createEventListRequest(){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetSched");
			ctl.setAttribute("class", "CoC.CoM");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	
	
	//请求设备信息
	public Document getDeviceInfo(){
		// Request made of the root alone with no parameters; like most query builders here, it
		// differs from its siblings only in the td value.
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetDeviceInfo");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	
	
	//请求MIDs
		public Document getMIDs(){
			// Root-only GetMIDs query, chosen by the DEEBOT_GET_MIDS code.
			Document doc = null;
			DocumentBuilderFactory factory = null;
			DocumentBuilder builder = null;
			Element ctl = null;
			factory = DocumentBuilderFactory.newInstance();
			try {
				builder = factory.newDocumentBuilder();
				doc = builder.newDocument();
				ctl = doc.createElement("ctl");
				ctl.setAttribute("td", "GetMIDs");
				doc.appendChild(ctl);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			
			return doc;
		}
	
	
	/**
	 * 查看当前机器人清扫状态
	 * 
	 * @return 请求当前机器人清扫状态
	 */
	
	
	public Document getCleanState(){
		// Root-only GetCleanState query, chosen by DEEBOT_GET_CLEAN_STATUS.
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetCleanState");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	
	
	/**
	 * GetSensitivity query; its counterpart setSensitivity takes the group computed in the
	 * one-String constructor.
	 */
	private Document getSensitivity() {
			Document doc = null;
			DocumentBuilderFactory factory = null;
			DocumentBuilder builder = null;
			Element ctl = null;
			factory = DocumentBuilderFactory.newInstance();
			try {
				builder = factory.newDocumentBuilder();
				doc = builder.newDocument();
				ctl = doc.createElement("ctl");
				ctl.setAttribute("td", "GetSensitivity");
				doc.appendChild(ctl);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			return doc;
	}
	
	/**
	 * SetSensitivity with sid fixed to 0 and the caller's group and v. The constructor derives
	 * group as value modulo 2, so documents built that way always have a group matching the parity
	 * of v.
	 */
	private Document setSensitivity(String group,String value) {
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "SetSensitivity");
			ctl.setAttribute("sid", "0");
			ctl.setAttribute("group", group);
			ctl.setAttribute("v", value);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			Log.e(LOG_TAG,"setSensitivity" + " exception");
			e.printStackTrace();
		}
		return doc;
}
	
	
	/**
	 * GetGIO for index 0, tagged with a req_id taken from StringUtil.getSequenceId; setLightStatus
	 * addresses the same index.
	 */
	private Document getLightStatus() {
			Document doc = null;
			DocumentBuilderFactory factory = null;
			DocumentBuilder builder = null;
			Element ctl = null;
			factory = DocumentBuilderFactory.newInstance();
			try {
				builder = factory.newDocumentBuilder();
				doc = builder.newDocument();
				ctl = doc.createElement("ctl");
				ctl.setAttribute("req_id", StringUtil.getSequenceId());
				ctl.setAttribute("td", "GetGIO");
				ctl.setAttribute("idx", "0");
				doc.appendChild(ctl);
			} catch (ParserConfigurationException e) {
				Log.e(LOG_TAG,"getLightStatus" + " exception");
				e.printStackTrace();
			}
			return doc;
		}
	
	/**
	 * SetGIO on index 0 with mode fixed at 1; status is written unchanged into the is attribute.
	 */
	private Document setLightStatus(String status) {
			Document doc = null;
			DocumentBuilderFactory factory = null;
			DocumentBuilder builder = null;
			Element ctl = null;
			factory = DocumentBuilderFactory.newInstance();
			try {
				builder = factory.newDocumentBuilder();
				doc = builder.newDocument();
				ctl = doc.createElement("ctl");
				ctl.setAttribute("req_id", StringUtil.getSequenceId());
				ctl.setAttribute("td", "SetGIO");
				ctl.setAttribute("idx", "0");
				ctl.setAttribute("mode", "1");
				ctl.setAttribute("is", status);
				doc.appendChild(ctl);
			} catch (ParserConfigurationException e) {
				Log.e(LOG_TAG,"setLightStatus" + " exception");
				e.printStackTrace();
			}
			return doc;
		}
	
	/**
	 * GetMapInfo tagged with a sequence id in the id attribute.
	 */
	private Document getMapInfo() {
			Document doc = null;
			DocumentBuilderFactory factory = null;
			DocumentBuilder builder = null;
			Element ctl = null;
			factory = DocumentBuilderFactory.newInstance();
			try {
				builder = factory.newDocumentBuilder();
				doc = builder.newDocument();
				ctl = doc.createElement("ctl");
				ctl.setAttribute("id", StringUtil.getSequenceId());
				ctl.setAttribute("td", "GetMapInfo");
				doc.appendChild(ctl);
			} catch (ParserConfigurationException e) {
				Log.e(LOG_TAG,"getLightStatus" + " exception");
				e.printStackTrace();
			}
			return doc;
		}
	
	/**
	 * GetMapSet for the map type given as tp, with a sequence id.
	 */
	private Document getMapSet(String type) {
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("id", StringUtil.getSequenceId());
			ctl.setAttribute("td", "GetMapSet");
			ctl.setAttribute("tp", type);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			Log.e(LOG_TAG,"getLightStatus" + " exception");
			e.printStackTrace();
		}
		return doc;
	}

	
	
	
	
	/**
	 * PullMap for map mid. seq is added only when mapSeqId is non-null, so passing null sends the
	 * request without a sequence. Only null is checked, so an empty string is still written.
	 */
	private Document pullMap(String mid, String mapSeqId) {
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("id", StringUtil.getSequenceId());
			ctl.setAttribute("td", "PullMap");
			ctl.setAttribute("mid", mid);
			if(mapSeqId != null){
				ctl.setAttribute("seq", mapSeqId);
			}
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			Log.e(LOG_TAG,"getLightStatus" + " exception");
			e.printStackTrace();
		}
			
		return doc;
	}
	
	/**
	 * PullMap3 always sets tp and msid. mid and seq are each written only when non-null, so a
	 * caller can name a map set without naming a map or a sequence.
	 */
	private Document pullMap3(String tp,String msid, String mid, String mapSeqId) {
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("id", StringUtil.getSequenceId());
			ctl.setAttribute("td", "PullMap3");
			ctl.setAttribute("tp", tp);
			ctl.setAttribute("msid", msid);
			if(mid != null){
				ctl.setAttribute("mid", mid);
			}
			if(mapSeqId != null){
				ctl.setAttribute("seq", mapSeqId);
			}
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			Log.e(LOG_TAG,"getLightStatus" + " exception");
			e.printStackTrace();
		}
			
		return doc;
	}
	
	
	
	/**
	 * GetLog query, chosen by the DEEBOT_GET_CLEAN_RECORDS code.
	 */
	public Document getLog(){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetLog");
			
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	/**
	 * EmptyLog request with no parameters, chosen by code 32.
	 */
	public Document deleteLog(){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "EmptyLog");
			
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	
	
	
	
	
	/**
	 * 连接服务器
	 */
	public Document connect2Service(){
		// SetDCStatus with a DC child naming xmpp and on=1; disconnect2Service builds the
		// identical tree with on=0.
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		Element DC = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "SetDCStatus");
			DC = doc.createElement("DC");
			DC.setAttribute("name", "xmpp");
			DC.setAttribute("on","1");
			ctl.appendChild(DC);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	/**
	 * GetDCStatus query, the read side of the two SetDCStatus builders.
	 */
	public Document GetDCStatus(){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetDCStatus");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	/**
	 * 断开与服务器的连接
	 */
	public Document disconnect2Service(){
		// Mirror of connect2Service; only the on value differs.
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		Element DC = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "SetDCStatus");
			DC = doc.createElement("DC");
			DC.setAttribute("name", "xmpp");
			DC.setAttribute("on","0");
			ctl.appendChild(DC);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	/**
	 * 应答udp心跳
	 */
	public Document udpPong(){
		// udpPong and xmppPong share td pong, and only the xmpp form adds Channel=xmpp.
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "pong");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	/**
	 * 应答xmpp心跳
	 */
	public Document xmppPong(){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "pong");
			ctl.setAttribute("Channel","xmpp");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	/**
	 * The only builder whose root is ping rather than ctl, so its serialized form carries no td
	 * attribute.
	 */
	public Document udpPing(){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ping");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	/**
	 * Unlike udpPing, this puts ping in the td of a ctl root; it is what JUDGE_IF_REMOTE_ONLINE
	 * selects.
	 */
	public Document IsOnLine(){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "ping");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	/**
	 * GetTime query, code 12.
	 */
	public Document getDeebotTime(){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetTime");
			
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	
	
	
	/**
	 * GetSched with no class attribute, unlike createEventListRequest.
	 */
	public Document getCleanTime(){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetSched");
			
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}

        
        /**
         * GetSchedInfo query, code 57.
         */
        public Document getSchedInfo(){
    		Document doc = null;
    		DocumentBuilderFactory factory = null;
    		DocumentBuilder builder = null;
    		Element ctl = null;
    		factory = DocumentBuilderFactory.newInstance();
    		try {
    			builder = factory.newDocumentBuilder();
    			doc = builder.newDocument();
    			ctl = doc.createElement("ctl");
    			ctl.setAttribute("td", "GetSchedInfo");
    			
    			doc.appendChild(ctl);
    		} catch (ParserConfigurationException e) {
    			e.printStackTrace();
    		}
    		
    		return doc;
    	}
        
        
        /**
         * GetLogInfo query, code 58.
         */
        public Document getLogInfo(){
    		Document doc = null;
    		DocumentBuilderFactory factory = null;
    		DocumentBuilder builder = null;
    		Element ctl = null;
    		factory = DocumentBuilderFactory.newInstance();
    		try {
    			builder = factory.newDocumentBuilder();
    			doc = builder.newDocument();
    			ctl = doc.createElement("ctl");
    			ctl.setAttribute("td", "GetLogInfo");
    			doc.appendChild(ctl);
    		} catch (ParserConfigurationException e) {
    			e.printStackTrace();
    		}
    		
    		return doc;
    	}
	
	
	/**
	 * GET_BATTERY_LEVEL maps here; the td sent is GetBatteryInfo.
	 */
	public Document getCapacity(){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetBatteryInfo");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	
	/**
	 * Builds AddSched with a sched child (name, on=1, time, repeat) that nests ctl td=Clean >
	 * clean type=auto; wd is copied into repeat unchanged.
	 */
	public Document setTimeClean(int hour , int min , String wd , String shedName){
		//小时和分钟不足两位时补零
		String Hour = null;
		String Min =null;
		// Values below 10 get a leading zero: hour 9 and min 5 give "09:05", and hour 14 and min
		// 30 give "14:30". Negative values get no special handling, so an hour of -1 yields "0-1".
		Hour = hour>=10 ? hour+"" : "0"+hour+"";
		Min = min>=10 ? min+"" : "0" + min+"";
		String time = Hour+":"+Min;
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl =  null;
		Element schedule = null;
		Element cleanCtl = null;
		Element cleanSub = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "AddSched");
			schedule = doc.createElement("sched");
			schedule.setAttribute("name",shedName);
			schedule.setAttribute("on","1");
			schedule.setAttribute("time",time);
			schedule.setAttribute("repeat", wd);
			cleanCtl = doc.createElement("ctl");
			cleanSub = doc.createElement("clean");
			cleanCtl.setAttribute("td", "Clean");
			cleanSub.setAttribute("type", "auto");
			cleanCtl.appendChild(cleanSub);
			schedule.appendChild(cleanCtl);
			ctl.appendChild(schedule);
			doc.appendChild(ctl);
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	
	/**
	 * Hour and minute are padded as in setTimeClean, so 9 and 5 give "09:05". The
	 * ModSched wrapper's name and the inner sched's name both take shedName. The schedule is
	 * always sent switched on.
	 */
	public Document ModSchedTimeClean(int hour , int min , String wd , String shedName){
		
		String Hour = hour>=10 ? hour+"" : "0"+hour+"";
		String Min = min>=10 ? min+"" : "0" + min+"";
		String time = Hour+":"+Min;
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl =  null;
		Element schedule = null;
		Element cleanCtl = null;
		Element cleanSub = null;
		Element ModSched = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "ModSched");
			ModSched=doc.createElement("ModSched");
			ModSched.setAttribute("name", shedName);
			schedule = doc.createElement("sched");
			schedule.setAttribute("name",shedName);
			schedule.setAttribute("on","1");
			schedule.setAttribute("time",time);
			schedule.setAttribute("repeat", wd);
			cleanCtl = doc.createElement("ctl");
			cleanSub = doc.createElement("clean");
			cleanCtl.setAttribute("td", "Clean");
			cleanSub.setAttribute("type", "auto");
			cleanCtl.appendChild(cleanSub);
			schedule.appendChild(cleanCtl);
			ModSched.appendChild(schedule);
			ctl.appendChild(ModSched);
			doc.appendChild(ctl);
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	
	/**
	 * Same tree as the four-argument overload except for on, which writes "1" for true and "0" for
	 * false, so an edit can switch the schedule off.
	 */
	public Document ModSchedTimeClean(int hour , int min , String wd , String shedName , boolean on){
		
		String Hour = hour>=10 ? hour+"" : "0"+hour+"";
		String Min = min>=10 ? min+"" : "0" + min+"";
		String time = Hour+":"+Min;
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl =  null;
		Element schedule = null;
		Element cleanCtl = null;
		Element cleanSub = null;
		Element ModSched = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "ModSched");
			ModSched=doc.createElement("ModSched");
			ModSched.setAttribute("name", shedName);
			schedule = doc.createElement("sched");
			schedule.setAttribute("name",shedName);
			if(on){
				schedule.setAttribute("on","1");
			}else{
				schedule.setAttribute("on","0");
			}
			schedule.setAttribute("time",time);
			schedule.setAttribute("repeat", wd);
			cleanCtl = doc.createElement("ctl");
			cleanSub = doc.createElement("clean");
			cleanCtl.setAttribute("td", "Clean");
			cleanSub.setAttribute("type", "auto");
			cleanCtl.appendChild(cleanSub);
			schedule.appendChild(cleanCtl);
			ModSched.appendChild(schedule);
			ctl.appendChild(ModSched);
			doc.appendChild(ctl);
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	
	
	/**
	 * Reset request with no parameters, code 5.
	 */
	public Document resetDeebot(){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Reset");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	
	/**
	 * Move with the caller's direction string in the action attribute. controlMoveToPoint reuses
	 * this shape with action goto and coordinate text.
	 */
	public Document controlMove(String direction){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl =  null;
		Element Move = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Move");
			Move = doc.createElement("move");
			Move.setAttribute("action", direction);
			ctl.appendChild(Move);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	
	/**
	 * SpotArea cleaning; the sid argument is written into the mid attribute.
	 */
	public Document cleanZone(String sid){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl =  null;
		Element Clean = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Clean");
			Clean = doc.createElement("clean");
			Clean.setAttribute("type", "SpotArea");
			Clean.setAttribute("mid", sid);
			ctl.appendChild(Clean);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	
	
	/**
	 * AddUser carries only the user's jid as an attribute on the root; DelUser has the same shape.
	 */
	public Document addUser(String userName){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl =  null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "AddUser");
			ctl.setAttribute("jid", userName);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	/**
	 * DelUser with the jid attribute, code 25.
	 */
	public Document deleteUser(String userName){
			
				Document doc = null;
				DocumentBuilderFactory factory = null;
				DocumentBuilder builder = null;
				Element ctl =  null;
				factory = DocumentBuilderFactory.newInstance();
				try {
					builder = factory.newDocumentBuilder();
					doc = builder.newDocument();
					ctl = doc.createElement("ctl");
					ctl.setAttribute("td", "DelUser");
					ctl.setAttribute("jid", userName);
					doc.appendChild(ctl);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
				return doc;
			}
	
	/**
	 * ClearMap with the given type attribute, code 28.
	 */
	public Document clearMap(String type){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl =  null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "ClearMap");
			ctl.setAttribute("type", type);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
		
	}
	
	
	/**
	 * 重置滚刷寿命
	 */
	private Document resetRollBrush(){
		// SetLifeSpan resets a part by writing val=100. resetSideBrushLife and resetHepaLife do
		// the same for SideBrush and DustCaseHeap.
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl=null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td","SetLifeSpan");
			ctl.setAttribute("type", "Brush");
			ctl.setAttribute("val", "100");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	/**
	 * GetLifeSpan for the Brush part, paired with resetRollBrush.
	 */
	private Document getRollBrush() {
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl=null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td","GetLifeSpan");
			ctl.setAttribute("type", "Brush");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	/**
	 * Map request with type GetMapSt and a sequence id.
	 */
	private Document getMapStatus() {
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl=null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("id",StringUtil.getSequenceId());
			ctl.setAttribute("td", "Map");
			ctl.setAttribute("type", "GetMapSt");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			Log.e(LOG_TAG,"getLightStatus" + " exception");
			e.printStackTrace();
		}
		
		return doc;
	}
	
	
	/**
	 * Map request whose type comes from the caller; the method attribute is the same fixed text
	 * for both build-map codes.
	 */
	private Document createMapControl(String type) {
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl=null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("id",StringUtil.getSequenceId());
			ctl.setAttribute("td", "Map");
			ctl.setAttribute("type", type);
			ctl.setAttribute("method", "liugou");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			Log.e(LOG_TAG,"getLightStatus" + " exception");
			e.printStackTrace();
		}
		
		return doc;
	}
	
	
	
	
	public Document controlMoveToPoint(int x, int y){
		// x and y become the move element's text. For example, x=120 and y=-40 give "[120,-40]",
		// sent with action goto.
		String point = "[" + String.valueOf(x) + "," + String.valueOf(y) + "]";
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl =  null;
		Element Move = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Move");
			Move = doc.createElement("move");
			Move.setAttribute("action", "goto");
			Move.appendChild(doc.createTextNode(point));
			ctl.appendChild(Move);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
		
	}
	
	/**
	 * Clean with the caller's type on the clean child; setClean builds the same shape and may add
	 * a speed attribute.
	 */
	public Document startClean(String type){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl =  null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Clean");
			Element clean = doc.createElement("clean");
			clean.setAttribute("type", type);
			ctl.appendChild(clean);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
		
	}
	
	
	/**
	 * Charge with type go; stopCharge differs only in its type, stopGo.
	 */
	public Document controlCharge(){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl =  null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Charge");
			Element charge = doc.createElement("charge");
			charge.setAttribute("type", "go");
			ctl.appendChild(charge);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
		
	}
	
	public Document stopCharge(){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl =  null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Charge");
			Element charge = doc.createElement("charge");
			charge.setAttribute("type", "stopGo");
			ctl.appendChild(charge);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
		
	}
	
	
	/**
	 * GetVersion with name FW, chosen by DEEBOT_GET_FIRMWARE_VERSION.
	 */
	public Document getFirmwareVersion(){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl =  null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetVersion");
			ctl.setAttribute("name", "FW");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
		
	}
	
	
	/**
	 * GetWKVer with its id taken from the argument; the constructor passes the target JID.
	 */
	public Document getHostVersion(String id){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl =  null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetWKVer");
			ctl.setAttribute("id", id);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
		
	}
	
	
	/**
	 * GetChargeState query, chosen by DEEBOT_GET_CHARGE_STATUS.
	 */
	public Document getChargeState(){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl =  null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetChargeState");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
		
	}
	
	/**
	 * GetWifiConfig query, code 42.
	 */
	public Document getWifiConfig(){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl =  null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetWifiConfig");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
		
	}
	
	
	
	/**
	 * irda Send for remote id. Base64Code becomes the text of a code child exactly as given; no
	 * encoding step happens here.
	 */
	public Document setAirRemote(String id , String Base64Code){
		
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl =  null;
		Element codeElement = null;
		Text codeText = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "irda");
			ctl.setAttribute("id", id);
			ctl.setAttribute("act", "Send");
			codeElement = doc.createElement("code");
			codeText = doc.createTextNode(Base64Code);  
			codeElement.appendChild(codeText);  
			ctl.appendChild(codeElement);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
		
		
	}
	
	
	/**
	 * GetMapAvai with the given type, code 7.
	 */
	public Document getMap(String type){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl =  null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetMapAvai");
			ctl.setAttribute("type", type);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
		
	}
	
	
	/**
	 * GetPos query, code 11.
	 */
	public Document getDeebotLocation(){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl =  null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetPos");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
		
	}
	
	
	public Document setPointClean(int startx, int starty , int endx , int endy){
		// The start and end points render as one list: (10,20) to (30,40) gives "[10,20,30,40]"
		// inside a clean element of type spot.
		String info = "[" + String.valueOf(startx) + "," + String.valueOf(starty) + "," + String.valueOf(endx) + "," + String.valueOf(endy) +  "]";
		
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl =  null;
		Element Clean = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td",  "Clean");
			Clean = doc.createElement("clean");
			Clean.setAttribute("type", "spot");
			Clean.appendChild(doc.createTextNode(info));
			ctl.appendChild(Clean);
			doc.appendChild(ctl);
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		
		
		return doc;
		
	}
	
	
	/**
	 * Also type spot, but the area is identified by a name attribute instead of coordinate text.
	 */
	public Document setZoneClean(String name){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl =  null;
		Element Clean = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td",  "Clean");
			Clean = doc.createElement("clean");
			Clean.setAttribute("type", "spot");
			Clean.setAttribute("name", name);
			ctl.appendChild(Clean);
			doc.appendChild(ctl);
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		
		
		return doc;
		
	}
	
	
	
	
	/**
	 * 区域清扫
	 * 
	 */
	public Document addSpotArea(String name,int x1,int y1,int x2,int y2,int x3,int y3,int x4,int y4){
		// The four corners render as bracketed pairs joined by commas, with no outer brackets. For
		// example, (0,0), (5,0), (5,5), (0,5) gives "[0,0],[5,0],[5,5],[0,5]".
		String info = "[" + String.valueOf(x1) + "," + String.valueOf(y1) + "],"
	             + "[" + String.valueOf(x2) + "," +String.valueOf(y2)  + "],"
	             + "[" + String.valueOf(x3) + "," +String.valueOf(y3)  + "],"
	             + "[" + String.valueOf(x4) + "," +String.valueOf(y4)  + "]";
		
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl =  null;
		Element MSpotArea = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td",  "Map");
			ctl.setAttribute("type", "MSpotArea");
			MSpotArea = doc.createElement("MSpotArea");
			MSpotArea.setAttribute("action", "add");
			MSpotArea.setAttribute("name", name);
			
			MSpotArea.appendChild(doc.createTextNode(info));
			ctl.appendChild(MSpotArea);
			doc.appendChild(ctl);
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		
		
		return doc;
		
	}
	
	
	
	
	public Document setVWall(int x, int y, int x1, int y1){
		int startx = x;
		int starty = y;
		int endx  = x1;
		int endy = y1;
		// The locals only rename the arguments. x=1, y=2, x1=3, y1=4 gives "[1,2,3,4]" as the
		// MVWall text, sent with action add.
		String info = "[" + String.valueOf(startx) + "," + String.valueOf(starty) + "," + String.valueOf(endx) + "," + String.valueOf(endy) +  "]";
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl =  null;
		Element MVWall = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td",  "Map");
			ctl.setAttribute("type", "MVWall");
			MVWall = doc.createElement("MVWall");
			MVWall.setAttribute("action", "add");
			MVWall.appendChild(doc.createTextNode(info));
			ctl.appendChild(MVWall);
			doc.appendChild(ctl);
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		
		
		return doc;
		
	}
	
	
	/**
	 * All five values go into attributes as given, with no checks. Because the build writes
	 * this.doc, calling this on an existing instance replaces its doc even if the caller ignores
	 * the return value. If newDocumentBuilder throws, the previous doc stays in place and is
	 * returned.
	 */
	public Document setDataAndTime(String year , String month , String day , String hour , String minute){
		String S_year = null;
		String S_month = null;
		String S_day = null;
		String S_hour = null;
		String S_minute = null;
		
		S_year = year;
		S_month = month ;
		S_day = day;
		S_hour = hour;
		S_minute = minute;
		
		// 这里写入的是成员变量 doc
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl ;
		Element time ;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "SetTime");
			time = doc.createElement("time");
			
			time.setAttribute("year",S_year);
			time.setAttribute("month",S_month);
			time.setAttribute("date", S_day );
			time.setAttribute("hour", S_hour);
			time.setAttribute("minute", S_minute);
			// The tz attribute is the same fixed text, +8, on every call; no argument changes it.
			time.setAttribute("tz", "+8");
			ctl.appendChild(time);
			doc.appendChild(ctl);
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		
		return doc;
	}
	
	/**
	 * DelSched by name, the same layout as createDelEvent.
	 */
	public Document deleteDataAndTime(String value){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl ;
		Element schedule ;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "DelSched");
			schedule = doc.createElement("DelSched");
			schedule.setAttribute("name", value);
			ctl.appendChild(schedule);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
		
		
	}
	
	
	
	
	/**
	 * Deletes virtual wall x, sent as the vid attribute with action del.
	 */
	public Document deleteVWall(int x){
		
		String vid = String.valueOf(x);
		
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl =  null;
		Element MVwall = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td",  "Map");
			ctl.setAttribute("type", "MVWall");
			MVwall = doc.createElement("MVWall");
			MVwall.setAttribute("action", "del");
			MVwall.setAttribute("vid", vid);
			ctl.appendChild(MVwall);
			doc.appendChild(ctl);
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		
		
		return doc;
		
	}
	
	
	
	/**
	 * Deletes spot area x; unlike deleteVWall, the id goes in a sid attribute.
	 */
	public Document deleteZone(int x){
		
		String vid = String.valueOf(x);
		
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl =  null;
		Element MSpotArea = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td",  "Map");
			ctl.setAttribute("type", "MSpotArea");
			MSpotArea = doc.createElement("MSpotArea");
			MSpotArea.setAttribute("action", "del");
			MSpotArea.setAttribute("sid", vid);
			ctl.appendChild(MSpotArea);
			doc.appendChild(ctl);
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		
		
		return doc;
		
	}
	
	
	
	
	/**
	 * ConfigWifi with ssid, passphrase and passType attributes on WifiConfig; the values are
	 * written exactly as given.
	 */
	public Document configurationNetwork(String ssid, String passwd , String passType){
		
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl ;
		Element WifiConfig ;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "ConfigWifi");
			WifiConfig = doc.createElement("WifiConfig");
			WifiConfig.setAttribute("ssid",ssid);
			WifiConfig.setAttribute("passphrase",passwd);
			WifiConfig.setAttribute("passType",passType);
			ctl.appendChild(WifiConfig);
			doc.appendChild(ctl);
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		
		
		return doc;
		
	}
	/**
	 * The two-String form of ConfigWifi, with no passType attribute.
	 */
	public Document configurationNetwork1(String ssid, String passwd){
		
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl ;
		Element WifiConfig ;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "ConfigWifi");
			WifiConfig = doc.createElement("WifiConfig");
			WifiConfig.setAttribute("ssid",ssid);
			WifiConfig.setAttribute("passphrase",passwd);
			ctl.appendChild(WifiConfig);
			doc.appendChild(ctl);
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		
		
		return doc;
		
	}
		//定制关于上传所有PrivateData表的doc
	public Document createIqDoc(){
		// Builds iqPrivateDate with one device child per entry of deviceList, in list order. Each
		// child carries jid, class and nickname from the PrivateData getters. An empty list gives
		// a ctl with no children.
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl ;
		Element Device ;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "iqPrivateDate");
			for(int i = 0; i < deviceList.size() ; i++){
				Device = doc.createElement("device");
				Device.setAttribute("jid",deviceList.get(i).getJid());
				Device.setAttribute("class",deviceList.get(i).getDeviceClass());
				Device.setAttribute("nickname",deviceList.get(i).getNickName());
				ctl.appendChild(Device);
			}
			doc.appendChild(ctl);
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		
		
		return doc;
		
	}
	
	
	/**
	 * GetAccessControl query; SetAccessControl writes the enable attribute from its argument.
	 */
	public Document AccessControl(){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetAccessControl");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	
	/**
	 * SetAccessControl with enable taken from the caller, code 24.
	 */
	public Document SetAccessControl(String value){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "SetAccessControl");
			ctl.setAttribute("enable", value);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	
	/**
	 * Same td as GetUserInfo but without a jid attribute, selected by code 21; the one-argument
	 * form adds the jid.
	 */
	public Document GetALLUserInfo(){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetUserInfo");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	
	
	
	
	
	
	
	/**
	 * Map SetAutoReport with on=1. locationAndBarrierOff sends on=0, and startAutoReport adds a
	 * last attribute.
	 */
	public Document locationAndBarrierOn(){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Map");
			ctl.setAttribute("type", "SetAutoReport");
			ctl.setAttribute("on", "1");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	// 设置吸尘器的清扫方式
	public Document setClean(String type , String value){
		// Clean with the given type. speed is attached only when value is neither null nor empty,
		// so ("auto", null) gives a clean element with type=auto alone.
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Clean");
			Element Clean = doc.createElement("clean");
			Clean.setAttribute("type",type);
			if (value != null) {
				if (!value.equals("")) {
					Clean.setAttribute("speed", value);
				}
			}
			ctl.appendChild(Clean);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return doc;
	}
	
	
	/**
	 * SetLifeSpan for SideBrush with val 100.
	 */
	public Document resetSideBrushLife(){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl=null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td","SetLifeSpan");
			ctl.setAttribute("type", "SideBrush");
			ctl.setAttribute("val", "100");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	/**
	 * GetLifeSpan for SideBrush.
	 */
	public Document sideBrushLife(){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl=null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td","GetLifeSpan");
			ctl.setAttribute("type", "SideBrush");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	/**
	 * SetLifeSpan for DustCaseHeap with val 100.
	 */
	public Document resetHepaLife(){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl=null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td","SetLifeSpan");
			ctl.setAttribute("type", "DustCaseHeap");
			ctl.setAttribute("val", "100");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	/**
	 * GetLifeSpan for DustCaseHeap.
	 */
	public Document hepaLife(){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl=null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td","GetLifeSpan");
			ctl.setAttribute("type", "DustCaseHeap");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	
	/**
	 * SetAutoReport with on=1 and last set to the seconds string, code 56.
	 */
	public Document startAutoReport(String seconds){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Map");
			ctl.setAttribute("type", "SetAutoReport");
			ctl.setAttribute("on", "1");
			ctl.setAttribute("last", seconds);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	
	
	
	/**
	 * The off form of SetAutoReport, code 27.
	 */
	public Document locationAndBarrierOff(){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "Map");
			ctl.setAttribute("type", "SetAutoReport");
			ctl.setAttribute("on", "0");
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	/**
	 * GetUserInfo for one user's jid, code 23.
	 */
	public Document GetUserInfo(String value){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "GetUserInfo");
			ctl.setAttribute("jid", value);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	
	
	
		/**
		 * irda GetIdxs for remote id; code 212 passes only param1 here.
		 */
		private Document getRemote(String id) {
			Document doc = null;
			DocumentBuilderFactory factory = null;
			DocumentBuilder builder = null;
			Element ctl =  null;
			factory = DocumentBuilderFactory.newInstance();
			try {
				builder = factory.newDocumentBuilder();
				doc = builder.newDocument();
				ctl = doc.createElement("ctl");
				ctl.setAttribute("td", "irda");
				ctl.setAttribute("id", id);
				ctl.setAttribute("act", "GetIdxs");
				doc.appendChild(ctl);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			return doc;
	}
	
	
		/**
		 * irda SetIdx with an empty code element and fun text; sendRemoteEvent builds the same
		 * tree with the code filled in. ctl is attached to the document before its children, which
		 * does not change the serialized tree.
		 */
		private Document sendRemote(String id, String fun) {
			Document doc = null;
			DocumentBuilderFactory factory = null;
			DocumentBuilder builder = null;
			Element ctl =  null;
			Element codeElement ;
			Text  codeText ;
			Element funElement ;
			Text funText ;
			factory = DocumentBuilderFactory.newInstance();
			try {
				builder = factory.newDocumentBuilder();
				doc = builder.newDocument();
				ctl = doc.createElement("ctl");
				ctl.setAttribute("td", "irda");
				ctl.setAttribute("id", id);
				ctl.setAttribute("act", "SetIdx");
				codeElement = doc.createElement("code");
				codeText = doc.createTextNode("");  
				funElement = doc.createElement("fun");
				funText = doc.createTextNode(fun);  
				doc.appendChild(ctl);
				ctl.appendChild(codeElement);
				codeElement.appendChild(codeText);  
				ctl.appendChild(funElement);
				funElement.appendChild(funText);  
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			return doc;
		}
	
		/**
		 * irda DelIdx with the index as the text of an index child.
		 */
		private Document deleteRemote(String id, String index) {
			Document doc = null;
			DocumentBuilderFactory factory = null;
			DocumentBuilder builder = null;
			Element ctl =  null;
			factory = DocumentBuilderFactory.newInstance();
			Element codeElement ;
			Text  codeText ;
			try {
				builder = factory.newDocumentBuilder();
				doc = builder.newDocument();
				ctl = doc.createElement("ctl");
				ctl.setAttribute("td", "irda");
				ctl.setAttribute("id", id);
				ctl.setAttribute("act", "DelIdx");
				codeElement = doc.createElement("index");
				codeText = doc.createTextNode(index);  
				codeElement.appendChild(codeText);
				ctl.appendChild(codeElement);
				doc.appendChild(ctl);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			return doc;
		}
		
		/**
		 * irda ModifyFun, carrying the index and the new fun text as two child elements.
		 */
		private Document anewRemote(String id, String index , String value) {
			Document doc = null;
			DocumentBuilderFactory factory = null;
			DocumentBuilder builder = null;
			Element ctl =  null;
			factory = DocumentBuilderFactory.newInstance();
			Element codeElement ;
			Text  codeText ;
			Element funElement ;
			Text funText ;
			try {
				builder = factory.newDocumentBuilder();
				doc = builder.newDocument();
				ctl = doc.createElement("ctl");
				ctl.setAttribute("td", "irda");
				ctl.setAttribute("id", id);
				ctl.setAttribute("act", "ModifyFun");
				codeElement = doc.createElement("index");
				codeText = doc.createTextNode(index);  
				funElement = doc.createElement("fun");
				funText = doc.createTextNode(value);  
				doc.appendChild(ctl);
				ctl.appendChild(codeElement);
				codeElement.appendChild(codeText);  
				ctl.appendChild(funElement);
				funElement.appendChild(funText);  
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			return doc;
		}
		
		/**
		 * irda SetIdx with both code and fun supplied as text children, code 215.
		 */
		private Document sendRemoteEvent(String id, String code ,String fun) {
			Document doc = null;
			DocumentBuilderFactory factory = null;
			DocumentBuilder builder = null;
			Element ctl =  null;
			Element codeElement ;
			Text  codeText ;
			Element funElement ;
			Text funText ;
			factory = DocumentBuilderFactory.newInstance();
			try {
				builder = factory.newDocumentBuilder();
				doc = builder.newDocument();
				ctl = doc.createElement("ctl");
				ctl.setAttribute("td", "irda");
				ctl.setAttribute("id", id);
				ctl.setAttribute("act", "SetIdx");
				codeElement = doc.createElement("code");
				codeText = doc.createTextNode(code);  
				funElement = doc.createElement("fun");
				funText = doc.createTextNode(fun);  
				doc.appendChild(ctl);
				ctl.appendChild(codeElement);
				codeElement.appendChild(codeText);  
				ctl.appendChild(funElement);
				funElement.appendChild(funText);  
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			return doc;
		}
		
		
	/**
	 * SetAC for user jid, with an acs list of three ac entries in fixed order: userman, setting,
	 * clean. Each entry takes its allow value from the matching argument.
	 */
	public Document SetUserAC(String userName , String usermanAllow , String settingAllow  , String cleanAllow ){
		Document doc = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Element ctl = null;
		Element Acs =null;
		Element Ac1 = null;
		Element Ac2 = null; 
		Element Ac3 = null;
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			ctl = doc.createElement("ctl");
			ctl.setAttribute("td", "SetAC");
			ctl.setAttribute("jid", userName);
			Acs = doc.createElement("acs");
			
			Ac1 = doc.createElement("ac");
			Ac1.setAttribute("name", "userman");//userman
			Ac1.setAttribute("allow", usermanAllow);
			Ac2 = doc.createElement("ac");
			Ac2.setAttribute("name", "setting");//setting
			Ac2.setAttribute("allow", settingAllow);
			Ac3 = doc.createElement("ac");
			Ac3.setAttribute("name", "clean");//clean
			Ac3.setAttribute("allow", cleanAllow);
			
			Acs.appendChild(Ac1);
			Acs.appendChild(Ac2);
			Acs.appendChild(Ac3);
			
			ctl.appendChild(Acs);
			doc.appendChild(ctl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	
	
	
	
	/**
	 * Plain accessors for the three values carried beside the command; none of them affects doc.
	 */
	public boolean isRelyUdp() {
		return relyUdp;
	}
	public void setRelyUdp(boolean relyUdp) {
		this.relyUdp = relyUdp;
	}
	public boolean isReceiveFromBosh() {
		return receiveFromBosh;
	}
	public void setReceiveFromBosh(boolean receiveFromBosh) {
		this.receiveFromBosh = receiveFromBosh;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	/**
	 * Returns null when doc is null; otherwise the string XmlUtil.doc2String makes of doc, without
	 * the XML declaration, so it can go inside an IQ's query.
	 */
	public String getCtlString() {
		String cmd = null;
		if (doc != null) {
			// The ? inside the character class is literal, so the pattern matches "?>". Element 1
			// is the text after the first such match.
			cmd = XmlUtil.doc2String(doc).split("[?]>")[1];
		}
		return cmd;
	}
	
	
	
	
	}
