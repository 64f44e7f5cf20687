/*
 * Gives each listener callback it declares an empty body, so a caller can subclass it, often
 * anonymously, and override only the events it cares about, such as battery, clean status or
 * schedule replies. Nothing here keeps state or forwards calls, so an event whose method is not
 * overridden is simply dropped. Being abstract, it must be subclassed even when no callback is
 * overridden.
 */
package com.elnolor.ecosphere.xianbot.deebotmanager;

import com.elnolor.ecosphere.manager.device.CleanRecord;
import com.elnolor.ecosphere.manager.device.CleanScheduleInfo;
import com.elnolor.ecosphere.manager.device.DeebotManager;
import com.elnolor.ecosphere.manager.device.info.DeebotInfo;

import java.util.ArrayList;

public abstract class AbstractDeebotListener implements DeebotManager.DeebotListener{

	@Override
	public void onGetBattery(int battery) {
	}

	@Override
	public void onGetCleanStatus(DeebotInfo.CleanStatus cleanStatus) {
	}

	@Override
	public void onGetChargerStatus(DeebotInfo.ChargerStatus chargerStatus) {
		
	}

	@Override
	public void onReceiveMessage(String message) {
	}

	@Override
	public void onOffline() {

	}

	@Override
	public void onNoUsePermission() {

	}

	@Override
	public void onFailBackCharegeForBorderClean() {
	}

	@Override
	public void onFailToFindChargeSlot() {
		
	}

	@Override
	public void onGetSchdules(ArrayList<CleanScheduleInfo> cleanScheduleInfos) {
		
	}

	@Override
	public void onGetRecord(CleanRecord cleanRecord) {
		
	}

	@Override
	public void onGetFirmwareVersion(String version) {
		
	}

	@Override
	public void onGetSpanLife(DeebotManager.SpanType spanType, int remainHours, int remainDays) {
		
	}

	@Override
	public void onGetCleanReport(DeebotManager.CleanType type, DeebotManager.CleanSpeed speed) {
		
	}

	/**
	 * The add, delete and modify schedule callbacks carry no payload, so a listener has to track
	 * which request it sent itself.
	 */
	@Override
	public void onAddSchduleSuccess() {
		
	}

	@Override
	public void onDelSchduleSuccess() {
		
	}

	@Override
	public void onModSchduleSuccess() {
		
	}


	@Override
	public void onContextCastException(Exception e) {
		
	}

	@Override
	public void onSchduleErr(DeebotManager.SchduleErr schduleErr) {
		
	}

	@Override
	public void onOperateSuccess() {
		
	}

	@Override
	public void onOperateFail() {
		
	}

	@Override
	public void onGetErrMessage(String code,String msg) {
		
	}

	/**
	 * Map and clean-point data arrive as raw strings, so any coordinates, sizes or ports must be
	 * parsed by the overriding code.
	 */
	@Override
	public void onGetCleanPicture(String seqn,String m,String status) {
		
	}
	@Override
	public void onGetCleanPoint(String x,String y,String isclean,String mapId) {
		
	}

	@Override
	public void onGetCleanMiddlePictrue(String map_width,String map_height,String resolution,String mapId,String ip,String port) {
		
	}

	@Override
	public void onGetCleanFinishPictrue(String finish_map_id,String status,String worktime,String elec_number,String area,String desc) {
		
	}


}
