/*
 * Owns a UDP socket and a background thread that repeatedly sends the lists of prepared datagrams
 * last handed to it. start opens a socket and launches the thread, and sendDivs swaps in new
 * packet lists. stop clears the run flag, drops the thread and closes the socket. The thread reads
 * the flag and the lists through this object's fields.
 */
package com.elnolor.ecosphere.smartconfiger;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;

public class UdpConnectionImpl {
	private final String LOG_TAG = "hjy-UdpConnectionImpl";
	private DatagramSocket udpSocket = null;
	private DatagramPacket sendingPacket;
	private boolean smartConfigSwitch = false;
	private String ip;
	private int port;

	/**
	 * Pause in milliseconds after each packet; ConfigTask sets it to one of the three values below
	 * at the start of each pass.
	 */
	private int byteDelay = 1;
	private int SHORT_DELAY = 4;
	private int MIDDLE_DELAY = 5;
	private int LONG_DELAY = 6;

	Thread task;

	private ArrayList<DatagramPacket> sendingDiv = new ArrayList<DatagramPacket>();
	private ArrayList<ArrayList<DatagramPacket>> sendingDivs = new ArrayList<ArrayList<DatagramPacket>>();
	
	private SocketAddress socketAddress;

	public UdpConnectionImpl(String ip, int port) {
		try {
			udpSocket = new DatagramSocket();
			udpSocket.setBroadcast(true);
			socketAddress = new InetSocketAddress(ip, port);
			this.ip = ip;
			this.port = port;
		} catch (SocketException e) {
			e.printStackTrace();
		}

	}

	public void start() {
		try {
			 // Replaces the constructor's socket with one bound to local port 6666. Each packet
			 // carries the destination it was given when it was built.
			 udpSocket = new DatagramSocket(6666);
			 udpSocket.setBroadcast(true);
			 socketAddress = new
			 InetSocketAddress(ip, port);
		} catch (SocketException e) {
			 e.printStackTrace();
		}

		// A thread is created and started only while the flag is off, so a second start does not
		// launch another one. Because stop sets task to null, the next start builds a fresh
		// Thread, since a finished Thread cannot be started again.
		if (!smartConfigSwitch) {
			smartConfigSwitch = true;
			if (task == null) {
				task = new Thread(new ConfigTask());
			}
			task.start();
		}
	}

	public void stop() {
		smartConfigSwitch = false;
		task = null;
		udpSocket.close();
	}

	public void send(byte[] datas) {
		System.out.println("send length :" + datas.length);
		sendingPacket = new DatagramPacket(datas, datas.length);
		sendingPacket.setSocketAddress(socketAddress);
	}

	public void send(ArrayList<DatagramPacket> sendingQueue) {
		sendingDiv = sendingQueue;
	}

	public void sendDivs(ArrayList<ArrayList<DatagramPacket>> divs) {
		sendingDivs = divs;
	}
	
	public void sendDivs(ArrayList<ArrayList<DatagramPacket>> divs, int delay) {
		sendingDivs = divs;
	}
	
    class ConfigTask implements Runnable {  
    	final int CONFIG_DELAY = 200;
    	boolean isRunning = false;
    	int loop = 0;
        @Override  
        public void run() {  
        	Log.i(LOG_TAG, "+++++++ConfigTask Start+++++++");
        	// Each pass picks a delay from loop % 3 (4, 5, then 6 ms) and sends every packet of
        	// every chunk in order. A pass over n packets therefore takes at least n times that
        	// delay.
        	while (smartConfigSwitch) {
        		isRunning = true;
        		// cycle the packet delay through short, middle and long
        		int res = loop%3;
        		Log.i(LOG_TAG, "*************loop="+loop+"  res="+res);
        		switch (res) {
        		case 0:
        			byteDelay = SHORT_DELAY;
        			break;
        		case 1:
        			byteDelay = MIDDLE_DELAY;
        			break;
        		case 2:
        			byteDelay = LONG_DELAY;
        			break;
        		default:
        			break;
        		}
        		Log.i(LOG_TAG, "++++++++++config start++++++++++");
        		for (ArrayList<DatagramPacket> div:sendingDivs) {
        			for (DatagramPacket packet:div) {
        				try {
        					udpSocket.send(packet);
        					try {
        						Thread.sleep(byteDelay);
        					} catch (InterruptedException e) {
        						e.printStackTrace();
        					}
        				} catch (IOException e) {
        					e.printStackTrace();
        				}

        			}
        		}
	        	loop++;
        	}
        	 isRunning = false;
        	 Log.i(LOG_TAG, "+++++++ConfigTask Stop+++++++");
        }

    }
}
