/*
 * Sends a JSON object as the body of an HTTPS POST and parses the reply into a JSONObject, doing
 * the network work inside AsyncTask background tasks. Two paths share the connection and stream
 * fields. In the first, open, send, receive and close each start their own task. In the second,
 * requestPrivateData runs open, send and receive in one task and then closes on the UI thread. A
 * registered listener receives the parsed reply and send timeouts, and isOpen blocks a second open
 * until closeConnection clears it.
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

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonClient {
	private URL url;
	private String urlStr;
	/**
	 * Assigned before connect() is tried, so after a failed connect it can be non-null while
	 * isOpen stays false; sendData and receiveData test only this field.
	 */
	private HttpsURLConnection urlCon; 
	private InputStream inputStream; 
	private OutputStream outputStream; 
	private boolean isOpen;
	/**
	 * Latest requestPrivateData task, kept so that a new request is refused until this one is
	 * FINISHED.
	 */
	private PrivateDataTask lastPrivateDataTask;
	private HttpJsonClientListener httpClientListener;

	public boolean hasRegisterListener(){
		return httpClientListener!=null;
	}
	public  boolean isOpen(){
		return isOpen;
	}
	
	public HttpJsonClient(){
	}
	
	public HttpJsonClient(String urlStr){
		this.urlStr=urlStr;
	}	

	/**
	 * Configures a JSON POST with a 10 s connect timeout and a 50 s read timeout, then connects;
	 * if already open it returns at once, and failures are only logged, leaving isOpen false.
	 */
	private void openConnection(String urlStr){		
		if(isOpen){
			Log.w("hjy-http","client has opened");
			return;
		}		
		 HostnameVerifier hostnameVerifier; 
		 hostnameVerifier = new HostnameVerifier(){
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
				}	 
			};
		
		try{
			url=new URL(urlStr);
			urlCon=   (HttpsURLConnection) url.openConnection();	
			urlCon.setHostnameVerifier(hostnameVerifier);
			urlCon.setRequestProperty("Content-Type", "application/json");
			urlCon.setRequestMethod("POST");  
			urlCon.setUseCaches(false);  
			urlCon.setDoOutput(true);   
			urlCon.setDoInput(true);
			urlCon.setConnectTimeout(10000);
			urlCon.setReadTimeout(50000);	
			urlCon.connect();
			
			Log.i("hjy-http","client open");
			isOpen=true;
		} catch (MalformedURLException e) {
			Log.e("hjy-http", getClass().getName()+" "+e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("hjy-http", getClass().getName()+" "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes the output stream afresh and writes the JSON text as UTF-8; only a
	 * SocketTimeoutException reaches the listener, and that callback runs on the calling task's
	 * background thread.
	 */
	private  void sendData(JSONObject jsonObject) {
		if(urlCon!=null){
			try {
				if(outputStream==null){
					Log.i("hjy-http","outputStream == null");
				}else{
					Log.i("hjy-http","outputStream != null");
				}
				outputStream = urlCon.getOutputStream();
				outputStream.write(jsonObject.toString().getBytes("UTF-8"));				
				outputStream.flush();
				// The logged length counts chars, not bytes: {"a":"é"} logs 9 while 10 bytes are
				// written.
				Log.i("hjy-http","send data length:"+jsonObject.toString().length());
			} catch (IOException e) {
				Log.e("hjy-http", getClass().getName()+"  " +e.getMessage());
				e.printStackTrace();

				if(e instanceof SocketTimeoutException&&httpClientListener!=null){
					httpClientListener.onRequestTimeOut();
				}
			}
		}else{
			Log.w("hjy-http","null urlCon, can't send");
		}
	}

	@SuppressLint("NewApi")
	private JSONObject receiveData() {
		JSONObject jsonObject=null;		
		if(urlCon==null){
			Log.w("hjy-http","null urlCon, can't reveive");
		}else{
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();   
			byte data[] = new byte[1024];   
			int count = -1;
			try {	
				// Asking for the input stream completes the request and blocks until the response
				// arrives, for up to the 50 s read timeout.
				inputStream = urlCon.getInputStream();
				Log.i("hjy-http", "**************getInputStream**************");	
				Log.i("hjy-http", "----------after getInputStream------------");	
				if(inputStream==null){
					Log.i("hjy-http", "inputStream=null");		
				}else{
					Log.i("hjy-http", "inputStream available:"+ inputStream.available());		
				}
				// Reads at most 1024 bytes per call until end of stream, so a 2500-byte body takes
				// at least three reads; if a read throws, the bytes copied so far are still parsed
				// below.
				while((count = inputStream.read(data))!=-1)
				{   
					outStream.write(data, 0, count);   
				}  
			} catch (IOException e) {
				Log.e("hjy-http", getClass().getName()+" "+e.getMessage());
				e.printStackTrace();
			}   	

			String resultData = new String(outStream.toByteArray());
			Log.i("hjy-http", "get data body:"+resultData);		
			Log.i("hjy-http", "resultData length:"+resultData.length());	
			Log.i("hjy-http", "resultData isEmpty:"+resultData.isEmpty());	
			if(resultData.isEmpty()){
				Log.w("hjy-http", "no resultData to receive");	
			}else{
				jsonObject=null;
				try {
					jsonObject=new JSONObject(resultData);		
					// getString throws when the reply has no "result" key, and the catch then
					// returns the already parsed object rather than null; whether the value is
					// "ok" only changes the log.
					if(jsonObject.getString("result").equals("ok")){
						Log.i("hjy-http","get private data success");
					}else{
						Log.w("hjy-http","get private data fail");
					}
				} catch (JSONException e) {
					Log.e("hjy-http", getClass().getName()+"  " +e.getMessage());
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
				Log.e("hjy-http", getClass().getName()+" "+e.getMessage());
				e.printStackTrace();
			}						
		}else{
			Log.w("hjy-http","null outputStream, needn't close");
		}
		if(inputStream!=null){
			try {
				inputStream.close();
				inputStream=null;
			} catch (IOException e) {
				Log.e("hjy-http", getClass().getName()+" "+e.getMessage());
				e.printStackTrace();
			}						
		}else{
			Log.w("hjy-http","null inputStream, needn't close");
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
					Log.i("hjy-http","client close");
				}
			}).start();		
		}else{
			Log.w("hjy-http","null urlCon, needn't disconnect");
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
	

	/**
	 * While the previous request is pending or running, returns false without starting anything;
	 * otherwise starts a task that opens urlStr, sends jsonObj and reads the reply, and returns
	 * true at once.
	 */
	public boolean requestPrivateData(JSONObject jsonObj) {
		Log.i("hjy-http", "sengding  jsonObject:"+jsonObj.toString());	
		if(lastPrivateDataTask!=null){
			Log.v("hjy-http", "lastPrivateDataTask.getStatus()="+lastPrivateDataTask.getStatus().toString());	
			// AsyncTask sets FINISHED only after onPostExecute returns, so the previous connection
			// is already closed when the next request starts.
			if(lastPrivateDataTask.getStatus() != AsyncTask.Status.FINISHED){
				Log.w("hjy-http","you request too frequently");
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
			openConnection(urlStr);		
			sendData(jsonObjects[0]);
			JSONObject responseObj=receiveData();
			return responseObj;
		}
		@Override
		protected void onPostExecute(JSONObject jsonObject){		
			if(httpClientListener!=null){
				httpClientListener.onResponse(jsonObject);
			}
			closeConnection();
			super.onPostExecute(jsonObject);
		}      
	}
	
	public void registerClientListener(HttpJsonClientListener listener) {
		httpClientListener=listener;
	}

	public void unregisterClientListener() {
		httpClientListener=null;	
	}
}
