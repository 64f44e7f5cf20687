/*
 * XML command templates with String.format-style %s slots: ADD_USER and SET_AC take an id and a
 * jid, SET_ACCESS_CONTROL takes only an id, and BIND has no slots and is sent as it is.
 */
package com.elnolor.ecosphere.common;

public class ConstantXmpp {
	public static final String BIND = "<sf td=\"bind\" dt=\"ANDROID\" token=\"\" app=\"STQ\"/>";
	public static final String ADD_USER = "<ctl id=\"%s\" td=\"AddUser\" jid=\"%s\"/>";
	public static final String SET_AC = "<ctl id=\"%s\" td=\"SetAC\" jid=\"%s\"><acs><ac name=\"userman\" allow=\"1\"/><ac name=\"setting\" allow=\"1\"/><ac name=\"clean\" allow=\"1\"/></acs></ctl>";
	public static final String SET_ACCESS_CONTROL = "<ctl id=\"%s\" td=\"SetAccessControl\" enable=\"1\"/>";
}
