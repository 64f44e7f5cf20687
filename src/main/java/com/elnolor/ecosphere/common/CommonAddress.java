/*
 * Builds a readable address by looking up the province, city and area ids of a ShipAddress by
 * area_id in the address list held by GlobalInfo, then joining the found names with spaces.
 */
package com.elnolor.ecosphere.common;

import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.xianbot.entity.AddressList;
import com.elnolor.ecosphere.xianbot.entity.CommonListReply;

import java.util.List;

public class CommonAddress {
	public static final String getAddress(CommonListReply.ShipAddress address) {
		String addressResult = "";
		GlobalInfo globalInfo = GlobalInfo.getInstance();
		List<AddressList.AddressInfo> provinceList = ListUtils.getPointList("area_id", Integer.valueOf(address.province),
				globalInfo.getAddressList().getDs());
		// A part is used only when exactly one entry matches. For example, matches for province P
		// and area A with none for city give "P A", while a missing province and found city C and
		// area A give " C A" with a leading space.
		if (provinceList != null && provinceList.size() == 1) {
			addressResult = provinceList.get(0).area_name;
		}
		List<AddressList.AddressInfo> cityList = ListUtils.getPointList("area_id", Integer.valueOf(address.city),
				globalInfo.getAddressList().getDs());
		if (cityList != null && cityList.size() == 1) {
			addressResult = addressResult + " " + cityList.get(0).area_name;
		}
		List<AddressList.AddressInfo> areaList = ListUtils.getPointList("area_id", Integer.valueOf(address.area),
				globalInfo.getAddressList().getDs());
		if (areaList != null && areaList.size() == 1) {
			addressResult = addressResult + " " + areaList.get(0).area_name;
		}
		return addressResult;
	}
}
