/*
 * Holds the network name, password and random verification bytes, and builds the newline-separated
 * text or UTF-8 byte form of them that the sender splits into chunks. The verification bytes and
 * the letter code are drawn once when the object is created, and change only through their
 * setters.
 */
package com.elnolor.ecosphere.smartconfiger;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public class SmartConfigData {
	private int delay = -1;
	private String ssid;
	private String password;
	private byte[] verifyKey = generateVerifyCode();
	private byte verifySingleKey = generateSingleVerifyCode();
	private int base;

	/**
	 * Each byte is redrawn until it is nonzero, so both lie in 1..126 and stay positive as signed
	 * bytes.
	 */
	private byte[] generateVerifyCode() {
		Random rand = new Random();
		byte[] code = new byte[2];

		// each byte in 1..126, zero is never used
		int r = rand.nextInt(127);
		while (r == 0) {
			r = rand.nextInt(127);
		}
		code[0] = (byte) r;

		r = rand.nextInt(127);
		while (r == 0) {
			r = rand.nextInt(127);
		}
		code[1] = (byte) r;
		return code;
	}
	
	private byte generateSingleVerifyCode() {
		// Math.random() is at least 0 and below 1, so the cast yields 97..122, an ASCII lowercase
		// letter.
		byte code = (byte) (Math.random() * 26 + 97);
		return code;
	}
	
	/**
	 * Pads each byte to two hex digits; for example, keys 5 and 126 give "057e". With values from
	 * generateVerifyCode, toHexString gives one or two digits.
	 */
	public String getVerifyHexStr() {
	    String high = Integer.toHexString(verifyKey[0]);
	    String low = Integer.toHexString(verifyKey[1]);
	    if (high.length() == 1) 
	    	high = "0" + high;
	    if (low.length() == 1)
	    	low = "0" + low;
	    return high + low;
	}
	
	public String getSingleVerifyHexStr() {
	    // Masking keeps the value unsigned before formatting, so a code of 97 gives "61".
	    int code = verifySingleKey & 0xff;
	    String codeStr = Integer.toHexString(code);
	    return codeStr;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public byte[] getVerifyKey() {
		return verifyKey;
	}

	public void setVerifyKey(byte[] verifyKey) {
		this.verifyKey = verifyKey;
	}
	
	public void setSingleVerifyKey(byte verifySingleKey) {
		this.verifySingleKey = verifySingleKey;
	}

	public String getString() {
		String result = ssid + "\n" + password + "\n" + (char) verifyKey[0]
				+ (char) verifyKey[1];
		return result;
	}

	public int getBase() {
		return base;
	}

	public void setBase(int base) {
		this.base = base;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}
	
	/**
	 * Returns null when the SSID or password is null or empty. Otherwise the layout is SSID bytes,
	 * '\n', password bytes, '\n', then both verify bytes, so SSID "ab" and password "cd" give 8
	 * bytes.
	 */
	public byte[] getBytes() throws UnsupportedEncodingException {
		if (ssid == null || ssid.equals("") || password == null
				|| password.equals(""))
			return null;

		byte[] ssidBytes = ssid.getBytes("UTF-8");
		byte[] passBytes = password.getBytes("UTF-8");
		int ssidLen = ssidBytes.length;
		int passLen = passBytes.length;
		int len = ssidLen + passLen + 4;
		byte[] result = new byte[len];
		
		int i,j;
		for (i=0; i < ssidLen; i++)
			result[i] = ssidBytes[i];
		result[i++] = '\n';
		for (j=0; j < passLen; j++)
			result[i+j] = passBytes[j];
		i += passLen;
		result[i++] = '\n';
		
	    result[i++] = verifyKey[0];
	    result[i++] = verifyKey[1];

		return result;
	}
}
