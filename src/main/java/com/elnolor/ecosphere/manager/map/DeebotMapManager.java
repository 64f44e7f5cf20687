/*
 * Subclass of BaseMapManager that adds nothing beyond calling its constructor.
 */
package com.elnolor.ecosphere.manager.map;

public class DeebotMapManager extends BaseMapManager {

	public DeebotMapManager() {
		super();
	}

}
