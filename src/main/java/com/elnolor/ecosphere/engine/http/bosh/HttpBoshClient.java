/*
 * Keeps an XML-over-HTTP link open to one device by running three threads that all post to urlStr
 * through one shared SyncHttpClient. The request thread drains a queue filled by sendRequest and
 * retries each failed post. The poll thread posts a fixed poll body over and over and passes each
 * reply, parsed into a DOM Document, to the listener. The ping thread posts an empty envelope
 * every pingDelay milliseconds and reports each success. start sets the loop switches and launches
 * the threads, and stop clears the switches so each loop ends after its current pass.
 */
package com.elnolor.ecosphere.engine.http.bosh;

import android.content.Context;
import android.util.Log;

import com.elnolor.ecosphere.util.ByteUtil;
import com.elnolor.ecosphere.util.DocumentHelper;
import com.elnolor.ecosphere.util.StringUtil;
import com.elnolor.ecosphere.util.XmlUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class HttpBoshClient {
	

	/** 日志过滤tag  */
	private String LOG_TAG = "hjy-BoshClient6";
	/** 线程休眠时间  */
	private int requestDelay=100,pingDelay=5000;
	/** 线程开关  */
	private boolean pollSwither,requestSwither,pingSwither;
	/** 请求 线程 */
	private Thread requestThread;
	/** 请求 潜在信息 线程 */
	private Thread pollThread;
	/** Ping 链接的持久保留线程 */
	private Thread pingThread;
	/** boshClient监听  */
	private HttpBoshClientListener boshClientListener;
	/** 请求作业管理队列  */
	private Queue<String> requests = new ConcurrentLinkedQueue<String>();
	/** 是否正在处理请求  */
	private boolean isRequesting;
	/** 是否阻塞了poll  */
	private boolean pollBlocked = false;
	/** 主要的HTTPClient 使用Loopj的同步HTTPClient,回调在post返回前执行 */
	private AsyncHttpClient asyncHttpClient;
	/** App的上下文 */
	private Context context;
	/** 目标服务器         @host */
	private String urlStr;
	/** 控制器的JID        @from */
	private String controller;
	/** 执行器的JID        @to */
	private String accessery;
	/** 轮询请求的XML字符串*/
	private String pollStr;
	/** 与XML进行相互转换的工具类 */
	private DocumentHelper documentHelper;

	public HttpBoshClient (Context context,String controller,String accessery,String url) {
		Log.i(LOG_TAG,"<><><><><><><><><>controller="+controller+" accessery="+accessery+" url="+url);
		this.context=context;
		this.urlStr=url;
		this.controller = controller;
		this.accessery = accessery;
		// Built once here. getPollStr only builds the string when the field is still null.
		pollStr = getPollStr(controller, accessery);
		try {
			documentHelper = new DocumentHelper();
		} catch (TransformerConfigurationException e1) {
			e1.printStackTrace();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
		// A single client instance is shared by the ping, poll and request threads.
		asyncHttpClient = new SyncHttpClient();
	}

    /**
     * HTTP_Response的响应内容的String 转化成Document
     * @param response
     */
    protected Document response2Document(String response) {
    	Document responseDoc=null;
    	
    	// Tries again to create the helper if the constructor failed to.
    	if (documentHelper == null) {
			try {
				documentHelper = new DocumentHelper();
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}
    	// Any parse failure leaves responseDoc null, and that null is what the poll thread hands
    	// to the listener.
    	try {
			responseDoc = documentHelper.createDocument(response);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	return responseDoc;
    }

	/**
	 * 用本方法来注册Bosh的监听器
	 *
	 * @param listener
	 * 				HttpBoshClientListener  监听器的实现类
	 */
	public void registerBoshClientListener(HttpBoshClientListener listener) {
		boshClientListener = listener;
	}

	/**
	 * 用本方法来取消注册Bosh的监听
	 */
	public void unregisterBoshClientListener() {
		boshClientListener = null;
	}

	/**
	 * 开启  后台持续的Ping  设备  Poll 信息   请求功能的API
	 */
	public void start(){
		Log.i(LOG_TAG, ">>>>>>bosh client start");
		// The switches must be set before the threads start, or each loop would exit at once.
		pollSwither = true;
		requestSwither = true;
		pingSwither = true;

		//线程请求控制设备
		requestThread = new Thread(new RequestThread ());
		requestThread.start();
		
		//线程请求潜在的信息
		pollThread = new Thread(new PollThread());
		pollThread.start();
		
		//ping维持链接
		pingThread = new Thread(new PingThread());
		pingThread.start();
	}
	/**
	 * 停止 所有线程
	 */
	public void stop() {
		// Only clears the switches and does not wait for the threads. The ping loop also ends here
		// because it checks pollSwither.
		pollSwither = false;
		requestSwither = false;
		pingSwither = false;
		Log.i(LOG_TAG, "<<<<<<bosh client stop");
	}

	/**
	 * 添加 一条需要操作执行器的请求
	 * @param ctlDoc
	 *             Document 请求操作的XML
	 */
	public void sendRequest(Document ctlDoc) {
		// This is null when controller or accessery is null, and then nothing is queued.
		String request = ctlDocument2Request(ctlDoc);
		if (request != null)
		{
			// The concurrent queue lets the caller's thread add requests while the request thread
			// takes them out.
			requests.add(request);
			Log.i(LOG_TAG, "add request "+request);
		} else
		{
			Log.w(LOG_TAG,"error data, null request to send");
		}
		Log.i(LOG_TAG, ">>>>>>sendRequest! to send num="+requests.size());
	}
	
	
	/**
	 * 仅输出Ping日志
	 */
	 public void sendPing() {

		 if (controller == null||accessery == null) {
	     	Log.i(LOG_TAG, "null controller or accessery,cann't ping");
	     	return;
		 }

		 Log.i(LOG_TAG, ">>>>>send bosh ping");
	 }
	private String ctlDocument2Request(Document ctlDoc){
		String ctlStr = null;
		String requestStr = null;

		if (accessery == null || controller == null) {
			Log.w(LOG_TAG,"null controlleror or accessery");
			return null;
		}
		
		ctlStr = XmlUtil.doc2String(ctlDoc);
		Log.i(LOG_TAG, ">>>>>ctlStr="+ctlStr);
		// Double quotes become single quotes so the content matches the single-quoted envelope
		// built in generateRequest, and the text is reduced to one line.
		if(ctlStr!=null)ctlStr = StringUtil.getSingleLineTrimString(ctlStr.replace('"', '\''));
		// Drops everything up to the first "UTF-8" plus the three characters after it. For
		// example, "<?xml version='1.0' encoding='UTF-8'?><on/>" keeps "'?><on/>" after the split,
		// and substring(3) leaves "<on/>".
		ctlStr = ctlStr.split("UTF-8")[1].substring(3);

		requestStr = generateRequest(controller, accessery, ctlStr);

		Log.i(LOG_TAG, ">>>>>requestStr="+requestStr);
		return requestStr;
	}
	

	/**
	 *  用于把控制字符串变为Bosh链接格式
	 * @param controller  控制器ID
	 * @param accessery  执行器ID
	 * @param ctlContent 操作执行器的内容
	 * @return 变换成Boish链接格式的控制命令,即，要POST给执行器的 内容
	 */
	private String generateRequest (String controller, String accessery,String ctlContent) {
		// With controller "c1", accessery "a1" and content "<on/>", the result is "<b f='c1'
		// t='a1' td='req'><on/></b>".
		String request = "<b f='"+controller+"' t='"+accessery+"' td='req'>"+ctlContent+"</b>";
		return request;
	}
	
	/**
	 * 生成Bosh心跳包
	 * @param controller
	 * @param accessery
	 * @return 变换成Boish心跳包格式
	 */
	private String generatePing (String controller, String accessery){
		// Uses the same envelope as a request but with an empty body.
		String request = "<b f='"+controller+"' t='"+accessery+"' td='req'></b>";
		return request;
	}
	
	/**
	 * 变换为轮询格式
	 * @param controller
	 * @param accessery
	 * @return  轮询命令
	 */
	private String getPollStr(String controller, String accessery){
		if (pollStr==null) {
			pollStr = "<b f='"+controller+"' t='"+accessery+"' td='poll'/>";
		}
		return pollStr;
	}
	

	/**
	 * 心跳包维持链接
	 */
	class PingThread implements Runnable {
		/**
		 * Written by the post callbacks and read by ping() once post returns.
		 */
		boolean res = false;
		String pingStr = null;
		StringEntity pingEntity = null;

		public PingThread(){
			// The entity is built once and reused for every ping.
			pingStr = generatePing(controller, accessery);
			if (pingStr!=null) {
				try {
					pingEntity = new StringEntity(pingStr);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		}
		@Override
		public void run() {
			boolean pingOk = false;
			Log.i(LOG_TAG, "++++++++PingThread start++++++++++");
			while(pollSwither){

				// Each ping blocks for the length of the HTTP call, so one cycle lasts pingDelay
				// plus the request time.
				pingOk = ping();
				if(pingOk){//ping成功
					//回调   ping成功  说明链接正常
					boshClientListener.onPingSuccess();
				}
				try {
					Thread.sleep(pingDelay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.i(LOG_TAG, "-------PingThread stop--------");
		}

		/**
		 * 发送 心跳包  进行链接维持
		 * @return
		 */
		private boolean ping() {

			asyncHttpClient.post(context ,urlStr,pingEntity,"application/xml",new AsyncHttpResponseHandler () {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					res = true;
					Log.i(LOG_TAG,"ping success");
				}

				@Deprecated
				@Override
				public void onFailure(int statusCode, Throwable error, String content) {
					res = false;
					super.onFailure(statusCode, error, content);
					Log.i(LOG_TAG,"ping failed");
				}
				
			});
			
			return res;
		}
	}
	
	/**
	 * Bosh 请求线程 -- 将一条条请求处理掉  每次委托HTTP层去发送一个请求
	 */
	class RequestThread implements Runnable{
		boolean res = false;

		@Override
		public void run() {
			String requestStr = null;//将要发送的请求
			int repeatCount = 0;//重复次数
			Log.i(LOG_TAG, "++++++++RequestThread start++++++++++");
			while(requestSwither){
				if(!requests.isEmpty()){
					// Takes one request per pass of the loop.
					requestStr = requests.poll();
					repeatCount = 0;
					res = request(requestStr);
					// Makes the first attempt plus up to 5 retries, 500 ms apart, so at most 6
					// posts. When repeatCount reaches 5, the request is dropped. Clearing
					// requestSwither also ends the retries early.
					while (!res&&requestSwither) {//请求失败 重试      #这里阻塞式的
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Log.w(LOG_TAG, "######request failed!###### re-request");
						res = request(requestStr);
						repeatCount ++;
						Log.w(LOG_TAG, "repeat request"+repeatCount+" times");
						if (repeatCount>=5) {
							Log.w(LOG_TAG, "repeat request 5 times still fail");
							break;
						}
					}
					Log.i(LOG_TAG, "******request succeess!*******");
				}
				try {
					Thread.sleep(requestDelay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			//clear all to send requests 清空请求队列
			requests.clear();
			isRequesting = false;
			Log.i(LOG_TAG, "-------RequestThread stop--------");
		}
		
		/** HTTP处理层 接受Boish请求  发送HTTP请求
		 * @param requestStr 一条Boish请求
		 * @return 是否请求成功
		 */
		private boolean request(String requestStr) {
			Log.i(LOG_TAG, "to request="+requestStr);

			StringEntity requestEntity = null;
			try {
				// The charset is set to UTF-8 explicitly, so control content that is not ASCII is
				// sent as UTF-8.
				requestEntity = new StringEntity(requestStr,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}


			asyncHttpClient.post(context ,urlStr,requestEntity,"application/xml",new AsyncHttpResponseHandler () {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					Log.i(LOG_TAG, "request responseBody="+ByteUtil.getXmlString(responseBody));
					res = true;
				}

				@Deprecated
				@Override
				public void onFailure(int statusCode, Throwable error, String content) {
					res = false;
					super.onFailure(statusCode, error, content);
					Log.w(LOG_TAG,"request statusCode=" + statusCode);
					Log.w(LOG_TAG,"request error=" + error.getMessage());
					Log.w(LOG_TAG,"request content=" + content);

				}
				
			});
			return res;
		}
	}
	
	/**
	 * HTTP潜在信息的不断轮询  Poll post  简单HTTP请求到设备
	 */
	class PollThread implements Runnable {
		String response = null;
		String res = null;
		String pollStr = null;
		StringEntity pollEntity = null;

		public PollThread(){
			pollStr = getPollStr(controller, accessery);
			if (pollStr!=null) {
				try {
					pollEntity = new StringEntity(pollStr,"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void run() {
			Log.i(LOG_TAG, "++++++++PollThread start++++++++++");
			while(pollSwither){
				// Polls are sent back to back with no sleep. Each post blocks until the server
				// answers or the request fails.
				if (!pollBlocked) {
					response = poll();
					if(response != null) {//引发onPollResponse
						Log.i(LOG_TAG, "pollSwither="+pollSwither);
						// The accessery JID is passed to the listener as the sender id.
						boshClientListener.onPollResponse(response2Document(response), accessery);
					}
					Log.i(LOG_TAG,  "pollResponse="+response);
					// Reset so that a reply from one pass is never handed to the listener again on
					// the next.
					response = null;
				}
			}
			Log.i(LOG_TAG, "-------PollThread stop--------");
		}

		/**
		 * @param controller
		 * @param accessery
		 * @return Poll  String
		 */
        private String getPollStr(String controller, String accessery){
            // This method shadows the outer getPollStr and reads PollThread's own pollStr field.
            // That field starts null, so the constructor always builds the string here.
            if (pollStr==null) {
                pollStr = "<b f='"+controller+"' t='"+accessery+"' td='poll'/>";
            }
            return pollStr;
        }
		/**
		 * 发送 poll 彩蛋
		 * @return  彩蛋里的内容
		 */
		private String poll() {
			pollBlocked = true;
			res = null;
			Log.i(LOG_TAG, "++++++++++++++++++pollBlocked="+pollBlocked);
			// The content type sent with the poll body is "application/json".
			asyncHttpClient.post(context,urlStr,pollEntity,"application/json",new AsyncHttpResponseHandler () {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					// Only a successful post sets res. After a failure, poll returns null and
					// nothing reaches the listener.
					res = ByteUtil.getXmlString(responseBody);
					pollBlocked = false;
					Log.i(LOG_TAG, "-----------pollBlocked="+pollBlocked);
				}

				@Deprecated
				@Override
				public void onFailure(int statusCode, Throwable error, String content) {
					super.onFailure(statusCode, error, content);
					Log.w(LOG_TAG,"poll statusCode=" + statusCode);
					Log.w(LOG_TAG,"poll error=" + error.getMessage());
					Log.w(LOG_TAG,"poll content=" + content);
					pollBlocked = false;
					Log.i(LOG_TAG, "-----------pollBlocked="+pollBlocked);
				}
			});
			return res;
		}
	}
}
