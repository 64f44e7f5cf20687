/*
 * Sends and receives XML messages over UDP from one DatagramSocket. Outgoing text gets a four-byte
 * header and goes either to a given address or to the Wi-Fi broadcast address on port 2375, each
 * send on its own short-lived thread. open starts a thread that loops on receive, strips the
 * header, parses the rest with XmlHelper and passes the first ctl element, as its own Document, to
 * the registered listener. close stops that loop by clearing the flag and closing the socket, and
 * a later open builds a new socket.
 */
package com.elnolor.ecosphere.engine.udp;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class UdpConnection {
	private final String LOG_TAG = "hjy-UdpConnection";
	/**
	 * Destination port for sendBroadcast only; send uses whatever address the caller gives, and
	 * the socket itself binds to any free local port.
	 */
	private final int UDP_PORT = 2375;

	/**
	 * 包头保留,部分设备不识别包头...
	 */
	private final String RESERVED_DATA = "    ";

	private UdpConnectionListener udpConnectionListener;
	private XmlHelper xmlHelper;
	private DatagramSocket udpSocket;

	private Thread receiveThread;
	private boolean receiveSwitcher;

	private Context context;

	public UdpConnection(Context context) {
		this.context = context;
		// XmlHelper is built first, so if it throws, the socket is never created and udpSocket
		// stays null; send and sendBroadcast then log and return without sending.
		try {
			xmlHelper = new XmlHelper();
			udpSocket = new DatagramSocket();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	// =============setter=============
	public void registerUdpConnectionListener(
			UdpConnectionListener udpConnectionListener) {
		this.udpConnectionListener = udpConnectionListener;
	}

	public void unregisterUdpConnectionListener() {
		this.udpConnectionListener = null;
	}

	// =============UDP Method=============
	/**
	 * 开启接受udp数据线程
	 */
	public void open() {
		// close() closed the socket; open again on a new one
		if (udpSocket != null && udpSocket.isClosed()) {
			try {
				udpSocket = new DatagramSocket();
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
		receiveSwitcher = true;
		receiveThread = new Thread(new ReceiveThread());
		receiveThread.start();
		Log.i(LOG_TAG, "....UdpConnection open");
	}

	/**
	 * 关闭接受udp数据线程
	 */
	public void close() {
		receiveSwitcher = false;
		// the receive thread is blocked in receive() until its socket closes
		if (receiveThread != null) {
			receiveThread.interrupt();
		}
		if (udpSocket != null) {
			udpSocket.close();
		}
		Log.i(LOG_TAG, "....UdpConnection close");
	}

	/**
	 * 发送UDP数据
	 * 
	 * @param data
	 * @param socketAddress
	 */
	public void send(String data, SocketAddress socketAddress) {
		Log.i(LOG_TAG, "send data:" + data);
		if (data == null || "".equals(data)) {
			Log.w(LOG_TAG, "^^^^^  no data to send");
			return;
		}
		if (udpSocket == null) {
			Log.w(LOG_TAG, "^^^^^^^^ null udpSocket can not send");
			return;
		}
		// The four spaces of RESERVED_DATA lead the payload, and ReceiveThread strips the same
		// four bytes on receipt; both sides use the platform default charset.
		final byte[] sendByte = (RESERVED_DATA + data).getBytes();
		final DatagramPacket pack = new DatagramPacket(sendByte,
				sendByte.length);
		pack.setSocketAddress(socketAddress);

		// Each call starts a new thread for the blocking send, so the caller never waits on the
		// socket; send errors are only printed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					udpSocket.send(pack);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * 广播发送UDP数据
	 * 
	 * @param data
	 */
	public void sendBroadcast(String data) {
		Log.i(LOG_TAG, "send data:" + data);
		if (data == null || "".equals(data)) {
			Log.w(LOG_TAG, "^^^^^  no data to send");
			return;
		}
		if (udpSocket == null) {
			Log.w(LOG_TAG, "^^^^^^^^ null udpSocket can not send");
			return;
		}
		final byte[] sendByte = (RESERVED_DATA + data).getBytes();
		final DatagramPacket pack = new DatagramPacket(sendByte,
				sendByte.length);

		SocketAddress socketAddress = null;
		try {
			socketAddress = new InetSocketAddress(getBroadCastAddress(),
					UDP_PORT);
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception while building the address leaves socketAddress null, and then nothing is
		// sent.
		if (socketAddress == null) {
			Log.w(LOG_TAG, "^^^^^^^^get InetSocketAddress failed!");
			return;
		}
		pack.setSocketAddress(socketAddress);

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					udpSocket.send(pack);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	// =============UDP Internal=============
	/**
	 * 
	 * @return wifi广播地址, 无法获取wifi信息时为null
	 * @throws UnknownHostException
	 */
	private InetAddress getBroadCastAddress() throws UnknownHostException {

		InetAddress broadcastAddress = null;

		WifiManager wifi = (WifiManager) this.context
				.getSystemService(context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();
		if (dhcp == null) {
			Log.e("wifiAddress", "can't access wifi info");
			return null;
		}

		// 计算广播地址的逻辑不变<->每个设备wifi广播地址都是自己ip地址的最后一段为255
		// 当子网掩码不变时(一般都不用变!)
		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		// The int keeps the network bits of the address and sets every host bit. For example, with
		// ipAddress 0x1401A8C0 and netmask 0x00FFFFFF, ip & mask is 0x0001A8C0 and ~mask is
		// 0xFF000000. The OR of the two is 0xFF01A8C0, which intToByteIp turns into 192.168.1.255.
		byte[] quads = intToByteIp(broadcast);
		broadcastAddress = InetAddress.getByAddress(quads);

		return broadcastAddress;
	}

	/**
	 * int转为ip地址
	 * 
	 */
	private byte[] intToByteIp(int data) {

		byte[] result = new byte[4];
		// Takes the low byte first: 0xFF01A8C0 gives 0xC0, 0xA8, 0x01, 0xFF, that is 192, 168, 1,
		// 255.
		for (int ix = 0; ix < 4; ix++) {
			int offset = ix * 8;
			result[ix] = (byte) ((data >> offset) & 0xff);
		}
		return result;
	}

	// =============internal class=============
	/**
	 * 接受UDP数据线程
	 * 
	 */
	class ReceiveThread implements Runnable {

		@Override
		public void run() {
			// Ends after close: closing the socket makes the blocked receive throw, the exception
			// is caught below, and the next check sees receiveSwitcher false.
			while (receiveSwitcher && !Thread.currentThread().isInterrupted()) {
				if (udpSocket != null) {
					// A fresh 1024-byte buffer for each packet; receive cuts a longer datagram to
					// 1024 bytes, so the text past that point is lost.
					byte[] receiveByte = new byte[1024];
					DatagramPacket pack = new DatagramPacket(receiveByte,
							receiveByte.length);
					try {
						udpSocket.receive(pack);
						// Skips the four-byte RESERVED_DATA header. A packet shorter than four
						// bytes throws here, is caught below, and the loop goes on.
						String xmlString = new String(receiveByte, 4,
								pack.getLength() - 4);
						Document recDoc = xmlHelper.createDocument(xmlString);
						// Runs on the receive thread; the document passed on is null when the
						// packet holds no ctl element.
						if (udpConnectionListener != null) {
							udpConnectionListener.onDataReceive(
									xmlHelper.getCtlDoc(recDoc),
									pack.getSocketAddress());
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

		}
	}

	// =============callback interface=============
	/**
	 * 
	 * UDP数据回调接口
	 * 
	 * 
	 */
	public interface UdpConnectionListener {

		public void onDataReceive(Document doc, SocketAddress socketAddress);
	};

}
