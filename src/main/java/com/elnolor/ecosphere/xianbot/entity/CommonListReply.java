/*
 * Wraps a reply whose payload is a list of T, on top of BaseReply, and converts it to and from
 * JSON with Gson. fromJson and toJson build the generic type CommonListReply<clazz> at run time
 * through type(), so Gson knows the element class despite erasure. The nested classes are plain
 * public-field records.
 */
package com.elnolor.ecosphere.xianbot.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class CommonListReply<T> extends BaseReply implements Serializable{
	/**
	 * Gson maps this field by its own name, so the JSON key is "data" even though the accessors
	 * say data_list.
	 */
	private List<T> data;
	

	public class OrderDetail {
		public String createTime;
		public String distributionStatus;
		public String orderId;
		public String point;
		public String type;
		public String userId;
		public String payType;

		public List<GoodsList> goodsList;

		public class GoodsList {
			public String count;
			public String goodsId;
			public String goodsName;
			public String img;
			public String point;
			public String sellPrice;
		}
	}

	public class IntegralRecord {

		public String atime;
		public String point_value;
		public String prompt;
		public String type;
	}
	public class ShipAddress implements Serializable{
		private static final long serialVersionUID = 1L;
		public boolean isChecked=false;
		public String acceptName;
		public String addrId;
		public String address;
		public String area;
		public String areaFullName;
		public String city;
		/**
		 * The JSON key is "default", a Java keyword, so the field takes another name and the
		 * annotation restores the key.
		 */
		@SerializedName(value="default")
		public String is_default;
		public String mobile;
		public String province;
		public String userId;
	}

	public class MallConsumableProducts implements Serializable{
		private static final long serialVersionUID = 1L;
		public String exchangeId;
		public String goodsId;
		public String goodsName;
		public String img;
		public String point;
		public String sellPrice;
		public String status;
		public String store;
	}

	public class GroupList implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String groupName;
		public int maxExp;
		public int minExp;
	}

	public List<T> getData_list() {
		return data;
	}
	public void setData_list(List<T> data_list) {
		this.data = data_list;
	}

	public static CommonListReply fromJson(String json, Class clazz) {
		Gson gson = new Gson();
		// Without this parameterized type Gson would fill the list with generic maps instead of
		// clazz instances.
		Type objectType = type(CommonListReply.class, clazz);
		return gson.fromJson(json, objectType);
	}

	public String toJson(Class<T> clazz) {
		Gson gson = new Gson();
		Type objectType = type(CommonListReply.class, clazz);
		return gson.toJson(this, objectType);
	}

	/**
	 * Builds a ParameterizedType by hand; for example, type(CommonListReply.class, Device.class)
	 * stands for CommonListReply<Device>. The owner is null because CommonListReply is top-level.
	 */
	static ParameterizedType type(final Class raw, final Type... args) {
		return new ParameterizedType() {
			public Type getRawType() {
				return raw;
			}

			public Type[] getActualTypeArguments() {
				return args;
			}

			public Type getOwnerType() {
				return null;
			}
		};
	}

}
