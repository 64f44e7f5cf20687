/*
 * An empty base class with only a no-argument constructor, which map managers extend.
 */
package com.elnolor.ecosphere.manager.map;

public class BaseMapManager {

	public BaseMapManager() {
	}
}
