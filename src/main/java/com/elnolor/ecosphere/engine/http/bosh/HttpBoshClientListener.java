package com.elnolor.ecosphere.engine.http.bosh;

import org.w3c.dom.Document;

/**Bosh HTTPClient 的监听接口 **/
public interface HttpBoshClientListener {
	/**
	 * 有一条请求成员的响应
	 */
	 void onRequestResponse();
	/**
	 * 有一条请求访问错误
	 */
	 void onRequestFail();
	
	/**
	 * 接收到一条潜在信息
	 * @param pollResponse
	 * @param senderId
	 */
	 void onPollResponse(Document pollResponse,String senderId);
	/**
	 * 潜在请求访问错误
	 */
	 void onPollFail();
	
	/**
	 * Ping 成功
	 */
	 void onPingSuccess();
}
