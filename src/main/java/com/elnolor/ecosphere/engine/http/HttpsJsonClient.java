/*
 * Sends a JSON object as the body of an HTTPS POST over a TLS context built for each connection,
 * and parses the reply into a JSONObject, with all network work inside AsyncTask background tasks.
 * openConnection, sendData, receiveData and closeConnection share the connection, stream and
 * isOpen fields. They are driven either one per task through open, send, receive and close, or
 * together by requestPrivateData, whose task opens, sends and reads, then reports and closes on
 * the UI thread. The listener hears connect timeouts and failures, replies, and a failure when an
 * opened connection yields no parsed reply.
 */
package com.elnolor.ecosphere.engine.http;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpsJsonClient {
	private URL url;
	private String urlStr;
	private HttpsURLConnection urlCon; 
	private InputStream inputStream; 
	private OutputStream outputStream; 
	private boolean isOpen;
	private PrivateDataTask lastPrivateDataTask;
	/**
	 * Callbacks arrive on two threads: onRequestTimeOut and onRequestFail raised by openConnection
	 * run on a task's background thread, while onResponse and the later onRequestFail from
	 * PrivateDataTask run on the UI thread.
	 */
	private HttpsJsonClientListener httpClientListener;

	public boolean hasRegisterListener(){//判断该登录对象是否有注册监听器
		return httpClientListener!=null;
	}
	public  boolean isOpen(){//判断该登录对象是否已经打开过
		return isOpen;
	}
	
	public HttpsJsonClient(){
	}
	
	public HttpsJsonClient(String urlStr){
		this.urlStr=urlStr;
	}	

	/**
	 * Returns at once if already open; otherwise builds the socket factory, configures a JSON POST
	 * with 10 s connect and read timeouts and connects, setting isOpen only on success.
	 */
	private void openConnection(String urlStr){		
		if(isOpen){
			Log.w("hjy-https","client has opened");
			return;
		}		
		 HostnameVerifier hostnameVerifier; 
		 hostnameVerifier = new HostnameVerifier(){//由平台默认的校验器检查服务器的主机名
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
				}	 
			};
		 // Stays the platform factory unless an SSLContext is obtained below, so a missing TLS
		 // algorithm leaves the default factory in place.
		 SSLSocketFactory sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			try {
				sc.init(null, new TrustManager[]{new MyTrustManager()}, new SecureRandom());
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			}
			sslSocketFactory = sc.getSocketFactory();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		
		try{
			url=new URL(urlStr);
			urlCon=   (HttpsURLConnection) url.openConnection();	
			urlCon.setHostnameVerifier(hostnameVerifier);
			urlCon.setSSLSocketFactory(sslSocketFactory);
			
			urlCon.setRequestProperty("Content-Type", "application/json");//服务器端以json交互数据
			urlCon.setRequestMethod("POST");  //以post方式请求数据
			urlCon.setUseCaches(false);  
			urlCon.setDoOutput(true);   
			urlCon.setDoInput(true);
			urlCon.setConnectTimeout(10000);//设置连接超时，当服务器无响应时10s没有响应就自动断开连接
			urlCon.setReadTimeout(10000);		
			urlCon.connect();
			
			Log.i("hjy-https","client open");
			isOpen=true;
		} catch (MalformedURLException e) {
			Log.e("hjy-https", getClass().getName()+" "+e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("hjy-http", getClass().getName()+"  " +e.getMessage());
			e.printStackTrace();
			// A timeout reaches onRequestTimeOut and any other I/O failure reaches
			// onRequestFail(0, ""). Either way isOpen stays false, which PrivateDataTask relies on
			// so the same failure is not reported twice; a malformed URL is only logged.
			if(e instanceof SocketTimeoutException){
				if(httpClientListener!=null){
					httpClientListener.onRequestTimeOut();
				}
			}else{
				if(httpClientListener!=null){
					httpClientListener.onRequestFail(0,"");
				}
			}
			Log.e("hjy-https", getClass().getName()+" "+e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Wraps the platform default X509 trust manager and forwards each check and the
	 * accepted-issuer list to it unchanged.
	 */
	private class MyTrustManager implements X509TrustManager{
	        // 由平台默认的信任管理器检查服务器的证书
	        private X509TrustManager platformTrustManager;

	        MyTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
	        	TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	        	// A null KeyStore makes the factory load the system's default trusted
	        	// certificates, and the first manager returned is taken as the X509 one.
	        	factory.init((KeyStore) null);
	        	platformTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
	        }

	        @Override  
	        public void checkClientTrusted(X509Certificate[] chain, String authType)  
	                throws CertificateException {  
	        	platformTrustManager.checkClientTrusted(chain, authType);
	        }  

	        @Override  
	        public void checkServerTrusted(X509Certificate[] chain, String authType)  
	                throws CertificateException { 
	        	platformTrustManager.checkServerTrusted(chain, authType);
	        }  

	        @Override  
	        public X509Certificate[] getAcceptedIssuers() {  
	            return platformTrustManager.getAcceptedIssuers();  
	        }  

	    }  
	
	
	/**
	 * Takes the output stream afresh and writes the JSON text as UTF-8; I/O errors here are only
	 * logged and never passed to the listener.
	 */
	private  void sendData(JSONObject jsonObject) {
		if(urlCon!=null){
			try {
				if(outputStream==null){
					Log.i("hjy-https","outputStream == null");
				}else{
					Log.i("hjy-https","outputStream != null");
				}
				outputStream = urlCon.getOutputStream();
				outputStream.write(jsonObject.toString().getBytes("UTF-8"));	
				outputStream.flush();
				// The logged length counts chars, not bytes: {"a":"é"} logs 9 while 10 bytes are
				// written.
				Log.i("hjy-https","send data length:"+jsonObject.toString().length());
			} catch (IOException e) {
				Log.e("hjy-https", getClass().getName()+"  " +e.getMessage());
				e.printStackTrace();
			}
		}else{
			Log.w("hjy-https","null urlCon, can't send");
		}
	}

	@SuppressLint("NewApi")
	private JSONObject receiveData() {
		JSONObject jsonObject=null;		
		if(urlCon==null){
			Log.w("hjy-https","null urlCon, can't reveive");
		}else{
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();   
			byte data[] = new byte[1024];   
			int count = -1;
			try {	
				// Asking for the input stream completes the request and blocks until the response
				// arrives, for up to the 10 s read timeout.
				inputStream = urlCon.getInputStream();
				Log.i("hjy-https", "**************getInputStream**************");	
				Log.i("hjy-https", "----------after getInputStream------------");	
				if(inputStream==null){
					Log.i("hjy-https", "inputStream=null");		
				}else{
					Log.i("hjy-https", "inputStream available:"+ inputStream.available());		
				}
				// Reads at most 1024 bytes per call until end of stream, so a 2500-byte body takes
				// at least three reads; if a read throws, the bytes copied so far are still parsed
				// below.
				while((count = inputStream.read(data))!=-1)
				{   
					outStream.write(data, 0, count);   
				}  
			} catch (IOException e) {
				Log.e("hjy-https", getClass().getName()+" "+e.getMessage());
				e.printStackTrace();
			}   	

			String resultData = new String(outStream.toByteArray());
			Log.i("hjy-https", "get data body:"+resultData);		
			Log.i("hjy-https", "resultData length:"+resultData.length());	
			Log.i("hjy-https", "resultData isEmpty:"+resultData.isEmpty());	
			if(resultData.isEmpty()){
				Log.w("hjy-https", "no resultData to receive");	
			}else{
				jsonObject=null;
				try {
					jsonObject=new JSONObject(resultData);		
					// getString throws when the reply has no "result" key, and the catch then
					// returns the already parsed object rather than null; whether the value is
					// "ok" only changes the log.
					if(jsonObject.getString("result").equals("ok")){
						Log.i("hjy-https","get private data success");
					}else{
						Log.w("hjy-https","get private data fail");
					}
				} catch (JSONException e) {
					Log.e("hjy-https", getClass().getName()+"  " +e.getMessage());
					e.printStackTrace();
				}
			}
		}

		return jsonObject;
	}

	/**
	 * Closes both streams, disconnects, and resets urlCon and isOpen so openConnection can run
	 * again; a stream whose close throws keeps its reference.
	 */
	private void closeConnection(){
		if(outputStream!=null){
			try {
				outputStream.close();
				outputStream=null;
			} catch (IOException e) {
				Log.e("hjy-https", getClass().getName()+" "+e.getMessage());
				e.printStackTrace();
			}						
		}else{
			Log.w("hjy-https","null outputStream, needn't close");
		}
		if(inputStream!=null){
			try {
				inputStream.close();
				inputStream=null;
			} catch (IOException e) {
				Log.e("hjy-https", getClass().getName()+" "+e.getMessage());
				e.printStackTrace();
			}						
		}else{
			Log.w("hjy-https","null inputStream, needn't close");
		}
		if(urlCon !=null){
			// the field is cleared below, so the thread keeps its own reference
			final HttpsURLConnection connection=urlCon;
			// Disconnects on a new thread so the caller does not wait for it; when reached from
			// PrivateDataTask.onPostExecute, that caller is the UI thread.
			new Thread(new Runnable(){
				@Override
				public void run() {
					connection.disconnect();
					Log.i("hjy-https","client close");
				}
			}).start();		
		}else{
			Log.w("hjy-https","null urlCon, needn't disconnect");
		}
		urlCon=null;
		isOpen=false;
	}

	/**
	 * Each of open, send, receive and close starts a separate AsyncTask, and the default serial
	 * executor runs them one at a time in call order, so open must come before send and send
	 * before receive.
	 */
	public void open(String url){
		new ConnectTask().execute(url);
	}
	public void send(JSONObject jsonObject){
		new SendTask().execute(jsonObject);
	}
	public JSONObject receive(){
		new ReceiveTask().execute("");
		return null;
	}
	public void close(){
		new DisconnectTask().execute("");
	}
	private class ConnectTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... urls) {			
			openConnection(urls[0]);
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
		}
	}

	private class SendTask extends AsyncTask<JSONObject, Void, String>{
		@Override
		protected String doInBackground(JSONObject... jsonObjects) {
			String result="fail";
			sendData(jsonObjects[0]);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
		}
	}

	private class ReceiveTask extends AsyncTask<String, Void, JSONObject>{
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject responseObj=receiveData();
			return responseObj;
		}
		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
		}
	}
	
	private class DisconnectTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... urls) {			
			closeConnection();
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
		}
	}
	

	/*
	 * function:向服务器申请私有数据
	 * input: input jsonObj to request data
	 * return: return true if send request sucessfully, return false sth went wrong
	 */
	public boolean requestPrivateData(JSONObject jsonObj) {
		Log.i("hjy-https", "sengding  jsonObject:"+jsonObj.toString());	
		if(lastPrivateDataTask!=null){
			Log.v("hjy-https", "lastPrivateDataTask.getStatus()="+lastPrivateDataTask.getStatus().toString());	
			// AsyncTask sets FINISHED only after onPostExecute returns, so the previous connection
			// is already closed when the next request starts.
			if(lastPrivateDataTask.getStatus() != AsyncTask.Status.FINISHED){

				Log.w("hjy-https","you request too frequently");
				return false;
			}
		}	
		lastPrivateDataTask=new PrivateDataTask();
		lastPrivateDataTask.execute(jsonObj);
		return true;
	}

	private class PrivateDataTask extends AsyncTask<JSONObject, Void, JSONObject>{
		@Override
		protected JSONObject doInBackground(JSONObject... jsonObjects){					
			// Uses urlStr from the one-argument constructor; the no-argument constructor leaves it
			// null.
			openConnection(urlStr);		
			sendData(jsonObjects[0]);
			JSONObject responseObj=receiveData();
			return responseObj;
		}
		@Override
		protected void onPostExecute(JSONObject jsonObject){	
			
			if(httpClientListener!=null){
				// A null reply with isOpen still true means the connection opened but the body was
				// empty or not valid JSON. When connecting failed, isOpen is false and
				// openConnection has already called the listener, so only onResponse(null)
				// follows.
				if(jsonObject==null && isOpen){//连接后失败,与连接失败一样报告
					httpClientListener.onRequestFail(0,"");
				}
				httpClientListener.onResponse(jsonObject);
			}
			// Must come after the check above, since closeConnection clears the isOpen flag that
			// the check reads.
			closeConnection();
			super.onPostExecute(jsonObject);
		}      
	}
	
	public void registerClientListener(HttpsJsonClientListener listener) {
		httpClientListener=listener;
	}

	public void unregisterClientListener() {
		httpClientListener=null;	
	}
}
