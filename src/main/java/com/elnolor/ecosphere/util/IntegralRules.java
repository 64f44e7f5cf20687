/*
 * Holds point-rule constants and converts points to a level label, a level label to a benefit
 * index, and points to the amount still needed for the next tier. It also decides the points for a
 * daily action. getLevel, getMemberBenefits and getNextLevelNeedPoint share the tier bounds 100,
 * 2000, 5000 and 10000, so changing a tier means changing all three.
 */
package com.elnolor.ecosphere.util;

/**
 * 积分规则
 *
 */
public class IntegralRules {
	/** 每日签到 */
	public static final String APP_DAILY_SIGN = "APP_DAILY_SIGN";
	public static final String APP_FIRST_APPOINTMENT="APP_FIRST_APPOINTMENT";
	public static final String APP_FIRST_SETTING="APP_FIRST_SETTING";
	/** 每次操作 */
	public static final String POINT_5 = "5";
	
	private static final String POINT_15 = "15";
	
	private static final String POINT_20 = "20";
	
	private static final String POINT_25 = "25";
	
	/**
	 * Returns "5" whenever StringUtils.day_interval(time) is not 1. When it is 1, the day-based
	 * points (which are "5" for days 0) are returned only if days is 0; otherwise the result is
	 * null.
	 */
	public static String getPoint(String time,int days) {
		if(StringUtils.day_interval(time)==1){
			if(days==0){
				return getPoint(days);
			}else{
				return null;
			}	
		}else{
			return POINT_5;
		}
			
	}
	
	
	/**
	 * Days 0 to 2 give 5, day 3 gives 15, day 4 gives 20, and 5 or more give 25; negative days
	 * keep the initial 5.
	 */
	private static String getPoint(int days){
		String point=POINT_5;
		if(days==0){
			point=POINT_5;
		}else if(days==1){
			point=POINT_5;
		}else if(days==2){
			point=POINT_5;
		}else if(days==3){
			point=POINT_15;
		}else if(days==4){
			point=POINT_20;
		}else if(days>=5){
			point=POINT_25;
		}
		return point;
	}
	
	public static String getLevel(int point){

		String level="未知";
		if(point<=100){
			level="注册会员";
		}else if(point<=2000){
			level="银牌会员";
		}else if(point<=5000){
			level="金牌会员";
		}else if(point<=10000){
			level="钻石会员";
		}else if(point>10000){
			level="皇冠会员";
		}
		return level;
	}
	/**
	 * Expects one of the exact labels produced by getLevel. The top label maps to 5, not 4, and
	 * any other string, including null, gives -1.
	 */
	public static int getMemberBenefits(String level){
		int i = -1;
		if("注册会员".equals(level)){
			i = 0;
		}else if("银牌会员".equals(level)){
			i = 1;
		}else if("金牌会员".equals(level)){
			i = 2;
		}else if("钻石会员".equals(level)){
			i = 3;
		}else if("皇冠会员".equals(level)){
			i = 5;
		}
		return i;
	}

	/**
	 * Returns the points needed to pass the current tier's upper bound. For example, 150 points
	 * falls in the second tier, so the result is 2001 - 150 = 1851. Above 10000 no branch matches
	 * and the result is 0.
	 */
	public static int getNextLevelNeedPoint(int point) {
		int next = 0;
		if(point<=100){
			next = 101-point;
		}else if(point<=2000){
			next = 2001-point;
		}else if(point<=5000){
			next = 5001-point;
		}else if(point<=10000){
			next = 10001-point;
		}
		return next;
	}
}
