/*
 * Holds a list ds of Version entries with public string fields. toString prints the list, which
 * calls each Version's toString, and shows "null" when ds is unset.
 */
package com.elnolor.ecosphere.xianbot.entity;

import java.util.List;

public class VersionList {
	public List<Version> ds;

	@Override
	public String toString() {
		return "VersionList [ds=" + ds + "]";
	}

	public class Version {
		public String Guid;
		public String AppType;
		public String VersionNumber;
		public String VersionName;
		public String VersionUrl;
		public String VersionDesc;

		@Override
		public String toString() {
			return "Version [Guid=" + Guid + ", AppType=" + AppType + ", VersionNumber=" + VersionNumber
					+ ", VersionName=" + VersionName + ", VersionUrl=" + VersionUrl + ", VersionDesc=" + VersionDesc
					+ "]";
		}

	}
}
