/*
 * Provides a reflection filter that returns the elements of a list whose named declared field
 * equals a given value, plus a check for null or empty lists.
 */
package com.elnolor.ecosphere.common;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ListUtils {

	/**
	 * 
	 * @param key:实体类的属性名
	 * @param keyvalue:键对应的值
	 * @param list:要遍历的list
	 * @return
	 */
	public static <T> List<T> getPointList(String key,Object keyvalue,List<T> list) {
		// 筛选出list里指定属性等于keyvalue的元素
		List<T> data = null;
		// A null or empty list returns null, not an empty list.
		if (list != null && list.size() != 0) {
			data = new ArrayList<T>();
			 
			//获取list的第一个数据
			T t;
			try {
				if (list != null && list.size() >=0)
				{
					t = list.get(0);
					// Fields are looked up on the first element's class; getDeclaredFields omits
					// inherited fields, so a key naming a superclass field matches nothing.
					Class itemClass = t.getClass();
					for(int j=0;j<list.size();j++)
					{
						Field[] fs = itemClass.getDeclaredFields();
						for (int i = 0; i < fs.length; i++) {
							Field f = fs[i];
							f.setAccessible(true); // 设置些属性是可以访问的
								if (f.getName().equals(key)) {
								Object val;
								// 得到此属性的值
								val = f.get(list.get(j));
								// Uses val.equals, so types must match after boxing. For example,
								// an int field holding 5 matches Integer 5 but not Long 5L.
								if(val != null && val.equals(keyvalue))
								{
									data.add(list.get(j));
								}
									
							}
							
						}
					}
					
					
					
				}
			} catch (Exception e) {
				// On any reflection failure, the matches collected so far are returned.
				e.printStackTrace();
			}
			
		}
		return data;
	}

	/**
	 * 
	 * list判空
	 * @param list
	 */
	public static<T> boolean isEmpty(List<T> list){
		if(list == null||list.size()==0){
			return true;
		}
		return false;
	}
}
