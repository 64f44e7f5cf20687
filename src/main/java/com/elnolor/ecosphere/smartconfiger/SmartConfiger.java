/*
 * Encodes a configuration record as UDP datagrams whose lengths, not contents, carry the data, and
 * hands them to a UdpConnectionImpl that sends them repeatedly. startConfig splits the record's
 * text into chunks of 7 and appends the chunk count and index to each. Each chunk and its CRC-8
 * then become a list of zero-filled packets between fixed head and tail lengths. Text with CJK
 * ideographs is split by UTF-8 bytes instead of by characters. The CRC table is static and is
 * built on first use.
 */
package com.elnolor.ecosphere.smartconfiger;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmartConfiger {
	// the setting ecosphere.smartConfigAddress points it elsewhere
	public static final String SMART_CONFIG_IP = System.getProperty("ecosphere.smartConfigAddress", "224.0.0.7");
	public static final int SMART_CONFIG_PORT = 3323;

	private final String LOG_TAG = "hjy-SmartConfiger";
	/**
	 * Chunk size used by both splitters; each chunk later grows by 2 bytes for the count and
	 * index.
	 */
	private final int DI = 7; //ecoSmartConfiger div len

	/**
	 * Shared by all instances and filled once by init_crc8, which then sets made_table from 0 to
	 * 1.
	 */
	private static byte[] crc8_table = new byte[256];
	private static int made_table = 0;
	private UdpConnectionImpl conn;

	SocketAddress socketAddress;

	public SmartConfiger() {
		String ip = SMART_CONFIG_IP;
		int port = SMART_CONFIG_PORT;
		socketAddress = new InetSocketAddress(ip, port);
		conn = new UdpConnectionImpl(ip, port);
	}

	public SmartConfiger(String ip, int port) {
		socketAddress = new InetSocketAddress(ip, port);
		conn = new UdpConnectionImpl(ip, port);
	}

	/**
	 * For each of the 256 byte values it shifts left eight times, XORing 0x07 whenever the top bit
	 * was set before the shift. This lets crc8 handle a byte with one lookup.
	 */
	private void init_crc8() {
		int i, j;
		byte crc;

		if (made_table == 0) {
			for (i = 0; i < 256; i++) {
				crc = (byte) i;
				for (j = 0; j < 8; j++) {
					crc = (byte) ((crc << 1) ^ (Int2Boolean(crc & 0x80) ? 0x07
							: 0));
				}
				/* Save or use resulting CRC to build the table */
				crc8_table[i] = (byte) (crc & 0xff);
			}
			made_table = 1;
		}
	}

	private boolean Int2Boolean(int num) {
		return (num != 0 ? true : false);
	}

	/**
	 * One table step of a running CRC: the table index is the previous CRC XOR the new byte,
	 * masked to 0..255 because Java bytes are signed. Starting from 0 and feeding a chunk's bytes
	 * in order gives that chunk's checksum.
	 */
	private byte crc8(byte crc, byte m) {
		if (made_table == 0)
			init_crc8();
		m = (byte) (crc ^ m);
		return (crc8_table[m & 0xff]);
	}

	private byte[] extendArray(byte[] src, int extendLen) {
		int len = src.length;
		byte[] dest = new byte[len + extendLen];
		for (int i = 0; i < len; i++) {
			dest[i] = src[i];
		}
		return dest;
	}
	
	/**
	 * The sending thread starts before any data is built. Each of its passes reads whatever list
	 * sendingDivs holds when the pass begins, so the lists handed over below take effect on the
	 * next pass.
	 */
	public void startConfig(SmartConfigData config) {
		System.out
				.println(">>>>>>>>>>>>>>>>>>>>>startSmartConfig>>>>>>>>>>>>>>>>>>>>>>>>");
		
	   Log.i(LOG_TAG, "delay="+config.getDelay());
		conn.start();
		
		String rawString = config.getString();
		// Text with a CJK ideograph goes through the byte path, where each chunk holds at most 7
		// UTF-8 bytes. Such a character takes several bytes, so a 7-character chunk would be
		// longer.
		if (!isContainChinese(rawString)) {
			ArrayList<String> sendingStr = preLoadData(config.getString(), DI);
			Log.i(LOG_TAG, "########sendingStr size="+sendingStr.size());
			ArrayList<byte[]> sendingDivs = makeUpDivs(sendingStr);
			ArrayList<ArrayList<DatagramPacket>> sendingData = generateSendingData(sendingDivs);
			conn.sendDivs(sendingData, config.getDelay());
		} else {
			byte[] rawBytes = null;
			try {
				rawBytes = rawString.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (rawBytes != null) {
				ArrayList<byte[]> sendingBytes = preLoadDataCN(rawBytes, DI);
				ArrayList<byte[]> sendingDivs = makeUpDivsCN(sendingBytes);
				ArrayList<ArrayList<DatagramPacket>> sendingData = generateSendingDataCN(sendingDivs);
				conn.sendDivs(sendingData, config.getDelay());
			}
		}
	}
	
	/**
	 * The thread exits its loop once it next finds the connection's flag cleared.
	 */
	public void stopConfig() {
		conn.stop();
		System.out
				.println("<<<<<<<<<<<<<<<<<<<<<<stopSmartConfig<<<<<<<<<<<<<<<<<<<<<<<<");

	}

	private ArrayList<byte[]> generateDivs(String rawData, String div) {
		byte[] data = rawData.getBytes();
		
		return null;
	}
	
	private ArrayList<String> divStrings;
	/**
	 * Splits rawData into pieces of div characters, with a shorter last piece; divs is the count
	 * rounded up. For 16 characters and div 7, the loop takes 0..7 and 7..14, and the remainder
	 * check adds 14..16.
	 */
	private ArrayList<String> preLoadData(String rawData, int div) {
		divStrings = new ArrayList<String>();
		int rawDataLen = rawData.length();
		System.out.println("rawDataLen="+rawDataLen);
		int divs; 
		if (rawDataLen % div == 0) {
			divs = rawDataLen / div;
			Log.i(LOG_TAG, "####rawDataLen%div==0   divs="+divs);
		}
		else {
			divs = (rawDataLen / div) + 1;
			Log.i(LOG_TAG, "####rawDataLen%div!=0   divs="+divs);
		}
	
		int i, tailIndex = 0;
		for (i=0; (i+div) < rawDataLen; i+=div) {
			System.out.println("i="+i);
			String divStr = rawData.substring(i, i+div);
			divStrings.add(divStr);
			tailIndex = i+div;
			System.out.println("tailIndex="+tailIndex);
		}
		if (rawDataLen % div != 0) {
			System.out.println("tailIndex="+tailIndex);
			String tailData = rawData.substring(tailIndex, rawDataLen);
			divStrings.add(tailData);
		}
		
		// Reached when the length is an exact multiple of div. With 14 characters divs is 2, but
		// the loop stops after 0..7 because 7+7 is not below 14, so 7..14 is added here.
		if (divStrings.size() != divs) {
			String tailData = rawData.substring(tailIndex, rawDataLen);
			divStrings.add(tailData);
		}
		
		return divStrings;
	}
	
	private ArrayList<byte[]> CnBytes;
	/**
	 * Byte form of preLoadData. For 20 bytes divs is 3, the loop copies 0..7 and 7..14, and the
	 * size check adds the final 6 bytes 14..20. For an exact multiple it adds the last full chunk.
	 */
	private ArrayList<byte[]> preLoadDataCN(byte[] rawData, int div) {
		CnBytes = new ArrayList<byte[]>();
		int rawDataLen = rawData.length;

		int divs; 
		if (rawDataLen % div == 0) {
			divs = rawDataLen / div;
			Log.i(LOG_TAG, "####rawDataLen%div==0   divs="+divs);
		}
		else {
			divs = (rawDataLen / div) + 1;
			Log.i(LOG_TAG, "####rawDataLen%div!=0   divs="+divs);
		}
		
		int tailIndex = 0;
		for (int i=0; (i+div) < rawDataLen; i+=div) {
			System.out.println("i="+i);
			byte[] divBytes = new byte[7];
			System.arraycopy(rawData, i, divBytes, 0, 7);
			CnBytes.add(divBytes);
			tailIndex = i+div;
			System.out.println("tailIndex="+tailIndex);
		}
		if (CnBytes.size() != divs) {
			System.out.println("tailIndex="+tailIndex);
			byte[] tailDivBytes = new byte[rawDataLen-tailIndex];
			System.arraycopy(rawData, tailIndex, tailDivBytes, 0, rawDataLen-tailIndex);
			CnBytes.add(tailDivBytes);
		}
		
		return CnBytes;
	}

	private Queue<byte[]> makeUpDivs2(ArrayList<String> sendingStr) {
		Queue<byte[]> sendingDivs = new LinkedList<byte[]>();
		int divCount = sendingStr.size();
		for (int i = 0; i < divCount; i++) {
			String div = sendingStr.get(i);
			// extend the div's length by 2 for div count and index
			byte[] divData = extendArray(div.getBytes(), 2);
			// div count at second to the last, index at last
			divData[divData.length - 2] = (byte) divCount;
			divData[divData.length - 1] = (byte) i;
			System.out.println("divData.index=" + i);
			System.out.println("divData.length=" + divData.length);

			sendingDivs.offer(divData);
		}
		return sendingDivs;
	}
	
	/**
	 * Converts each chunk to bytes in the platform's default charset and appends two bytes: the
	 * total chunk count, then the zero-based index. "abcdefg" as chunk 0 of 3 becomes 9 bytes
	 * ending in 3, 0.
	 */
	private ArrayList<byte[]> makeUpDivs(ArrayList<String> sendingStr) {
		ArrayList<byte[]> sendingDivs = new ArrayList<byte[]>();
		int divCount = sendingStr.size();
		for (int i = 0; i < divCount; i++) {
			String div = sendingStr.get(i);
			// extend the div's length by 2 for div count and index
			byte[] divData = extendArray(div.getBytes(), 2);
			// div count at second to the last, index at last
			divData[divData.length - 2] = (byte) divCount;
			divData[divData.length - 1] = (byte) i;
			System.out.println("divData.index=" + i);
			System.out.println("divData.length=" + divData.length);

			sendingDivs.add(divData);
		}
		return sendingDivs;
	}
	
	/**
	 * Uses the same layout as makeUpDivs, placed by the original chunk length, which is the
	 * extended length minus 2.
	 */
	private ArrayList<byte[]> makeUpDivsCN(ArrayList<byte[]> sendingBytes) {
		ArrayList<byte[]> sendingDivs = new ArrayList<byte[]>();
		int divCount = sendingBytes.size();
		for (int i = 0; i < divCount; i++) {
			// extend the div's length by 2 for div count and index
			byte[] divData = extendArray(sendingBytes.get(i), 2);
			// div count at second to the last, index at last
			divData[sendingBytes.get(i).length] = (byte) divCount;
			divData[sendingBytes.get(i).length + 1] = (byte) i;
			System.out.println("divData.index=" + i);
			System.out.println("divData.length=" + divData.length);

			sendingDivs.add(divData);
		}
		return sendingDivs;
	}
	
	private String bytes2String(byte[] bytes) {
		String result = "";
		for (byte b:bytes) {
			result += (" "+b);
		}
		return result.substring(1);
	}
	
	/**
	 * Each chunk gets one packet list: four head packets, one packet per chunk byte, one for the
	 * chunk's CRC-8, then the head lengths in reverse. Every payload is a fresh zero-filled array,
	 * so values travel only as datagram lengths, each offset by 120.
	 */
	private ArrayList<ArrayList<DatagramPacket>> generateSendingData(
			ArrayList<byte[]> sendingDivs) {
		ArrayList<ArrayList<DatagramPacket>> sendingDivList = new ArrayList<ArrayList<DatagramPacket>>();

		int divCount = sendingDivs.size();
		for (int k = 0; k < divCount; k++) {
			// 生成包含UDP数据报的发送队列, one per chunk
			ArrayList<DatagramPacket> sendingDiv = new ArrayList<DatagramPacket>();
			byte[] divData = sendingDivs.get(k);
			int dataLen = divData.length;
			int base = 120;
			int[] buf = new int[1024];
			byte crc_base = 0;
			byte m = 0;

			int[] head = new int[4];
			head[0] = 376;
			head[1] = 377;
			head[2] = 379;
			head[3] = 382;

			int[] tail = new int[4];

			tail[0] = 382;
			tail[1] = 379;
			tail[2] = 377;
			tail[3] = 376;

			int i;
			// The CRC covers the raw chunk bytes, count and index included, not the offset values
			// stored in buf.
			for (i = 0; i < dataLen; i++) {
				m = divData[i];

				// 进行crc计算
				buf[i] = m + base;
				crc_base = crc8(crc_base, m);
			}
			System.out.println("crc_base + base="+(crc_base+base));
			// 由于Java中没有unsigned 这里做下处理
			if (crc_base < 0) {
				System.out.println("************crc_base="+crc_base);
				int crc_base_int = (crc_base & 255);
				System.out.println("************crc_base_int="+crc_base_int);
				buf[i++] = crc_base_int + base;
			}
			else
				buf[i++] = crc_base + base;
			
			 // Counts the CRC entry so the data loop below emits it too.
			 dataLen++;

			System.out.println(">>>>>crc:" + crc_base);
			System.out.format(">>>>>crc: 0x%x", crc_base);
			System.out.println();

			for (int j = 0; j < head.length; j++) {
				int len = head[j];
				if (len > 0) {
					byte[] headBuf = new byte[len];
					DatagramPacket packet = new DatagramPacket(headBuf,headBuf.length);
					packet.setSocketAddress(socketAddress);
					sendingDiv.add(packet);
				}
			}
			for (int j = 0; j < dataLen; j++) {
				int len = buf[j];
				// negative UTF-8 bytes are shifted up by 256
				if (len < base) {
					len += 256;
				}
				if (len > 0) {
					byte[] contentBuf = new byte[len];
					DatagramPacket packet = new DatagramPacket(contentBuf,
							contentBuf.length);
					packet.setSocketAddress(socketAddress);
					sendingDiv.add(packet);
				}
			}
			for (int j = 0; j < tail.length; j++) {
				int len = tail[j];
				if (len > 0) {
					byte[] tailBuf = new byte[len];
					DatagramPacket packet = new DatagramPacket(tailBuf,
							tailBuf.length);
					packet.setSocketAddress(socketAddress);
					sendingDiv.add(packet);
				}
			}
			sendingDivList.add(sendingDiv);
		}
		return sendingDivList;
	}

	/**
	 * True when any character lies in the CJK Unified Ideographs range U+4E00..U+9FA5; find()
	 * matches anywhere in the string.
	 */
	private boolean isContainChinese(String str) {
	 String regEx = "[\\u4e00-\\u9fa5]";
	    Pattern p = Pattern.compile(regEx);
	    Matcher m = p.matcher(str);
	    return m.find();
	       
	}
	
	/**
	 * Builds the same packet layout as generateSendingData from the byte chunks of the UTF-8 path.
	 */
	private ArrayList<ArrayList<DatagramPacket>> generateSendingDataCN(
			ArrayList<byte[]> sendingDivs) {

		ArrayList<ArrayList<DatagramPacket>> sendingDivList = new ArrayList<ArrayList<DatagramPacket>>();

		int divCount = sendingDivs.size();
		for (int k = 0; k < divCount; k++) {
			// 生成包含UDP数据报的发送队列, one per chunk
			ArrayList<DatagramPacket> sendingDiv = new ArrayList<DatagramPacket>();
			byte[] divData = sendingDivs.get(k);
			int dataLen = divData.length;
			int base = 120;
			int[] buf = new int[1024];
			byte crc_base = 0;
			byte m = 0;

			int[] head = new int[4];
			head[0] = 376;
			head[1] = 377;
			head[2] = 379;
			head[3] = 382;

			int[] tail = new int[4];

			tail[0] = 382;
			tail[1] = 379;
			tail[2] = 377;
			tail[3] = 376;

			int i;
			for (i = 0; i < dataLen; i++) {
				m = divData[i];

				// 进行crc计算
				buf[i] = m + base;
				crc_base = crc8(crc_base, m);
			}
			System.out.println("crc_base + base="+(crc_base+base));
			// 由于Java中没有unsigned 这里做下处理
			if (crc_base < 0) {
				System.out.println("************crc_base="+crc_base);
				int crc_base_int = (crc_base & 255);
				System.out.println("************crc_base_int="+crc_base_int);
				buf[i++] = crc_base_int + base;
			}
			else
				buf[i++] = crc_base + base;
			
			 dataLen++;

			System.out.println(">>>>>crc:" + crc_base);
			System.out.format(">>>>>crc: 0x%x", crc_base);
			System.out.println();

			for (int j = 0; j < head.length; j++) {
				int len = head[j];
					byte[] headBuf = new byte[len];
					DatagramPacket packet = new DatagramPacket(headBuf,headBuf.length);
					packet.setSocketAddress(socketAddress);
					sendingDiv.add(packet);
			}
			for (int j = 0; j < dataLen; j++) {
				int len = buf[j];
				// negative UTF-8 bytes are shifted up by 256
				if (len < base) {
					len += 256;
				}
				if (len > 0) {
					byte[] contentBuf = new byte[len];
					DatagramPacket packet = new DatagramPacket(contentBuf,
							contentBuf.length);
					packet.setSocketAddress(socketAddress);
					sendingDiv.add(packet);
				}
			}
			for (int j = 0; j < tail.length; j++) {
				int len = tail[j];
					byte[] tailBuf = new byte[len];
					DatagramPacket packet = new DatagramPacket(tailBuf,
							tailBuf.length);
					packet.setSocketAddress(socketAddress);
					sendingDiv.add(packet);
			}
			sendingDivList.add(sendingDiv);
		}
		return sendingDivList;
	}
}
