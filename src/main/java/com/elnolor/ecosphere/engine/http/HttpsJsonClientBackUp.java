/*
 * Posts a JSON object over HTTPS and reads back a JSON reply, running the network work on Android
 * AsyncTasks. The public open, send, receive and close methods each start one background task for
 * one step, and these share the urlCon, stream and isOpen fields. requestPrivateData instead runs
 * open, send and receive in order inside one task. It then passes the parsed reply to the
 * registered listener on the UI thread and closes the connection. Sending and receiving do nothing
 * until a connection has been opened, because both check urlCon first.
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
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于JSON数据协议的HTTPS客户端
 */
public class HttpsJsonClientBackUp {
	private URL url;
	/**
	 * Connection shared by every task. openConnection sets it, closeConnection clears it, and
	 * sendData and receiveData only log while it is null.
	 */
	private HttpsURLConnection urlCon;
	private OutputStream outputStream;//记得释放啊
	private InputStream inputStream;
	/**
	 * Becomes true only after connect() returns without an exception. While it is set,
	 * openConnection returns at once, so a second open does nothing until closeConnection resets
	 * it.
	 */
	private boolean isOpen;
	/**
	 * Kept so that requestPrivateData can refuse a new round trip while this one is still pending
	 * or running.
	 */
	private PrivateDataTask lastPrivateDataTask;
	private String urlStr;

	/**是否注册过监听器**/
	public boolean hasRegisterListener(){
		return httpClientListener!=null;
	}

	/**后台线程是否断开链接**/
	public boolean isOpen(){
		return isOpen;
	}

	private HttpsJsonClientListener httpClientListener;

	public HttpsJsonClientBackUp(){}

	public HttpsJsonClientBackUp(String urlStr){
		this.urlStr = urlStr;
	}

	private void openConnection(String urlStr){
		if (isOpen){
			Log.w("hjy-https","client has opened");
			return;
		}
		// Passes every check to the platform's default hostname verifier, so hostnames are checked
		// exactly as they would be with no verifier set.
		HostnameVerifier hv = new HostnameVerifier() {
			public boolean verify(String urlHostName, SSLSession session) {
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(urlHostName, session);
			}
		};
		try {
			url = new URL(urlStr);
			urlCon = (HttpsURLConnection) url.openConnection();
			urlCon.setHostnameVerifier(hv);
			urlCon.setRequestProperty("Content-Type","application/json");
			urlCon.setRequestMethod("POST");
			urlCon.setUseCaches(false);
			urlCon.setDoOutput(true);
			urlCon.setDoInput(true);
			// Both timeouts are in milliseconds: 10 s to connect and 30 s to read.
			urlCon.setConnectTimeout(10*1000);
			urlCon.setReadTimeout(30*1000);
			urlCon.connect();

			Log.i("hjy-https","client open");
			isOpen = true;

		} catch (MalformedURLException e) {
			Log.e("hjy-https",getClass().getName()+" "+e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("hjy-https",getClass().getName()+" "+e.getMessage());
			e.printStackTrace();
		}
	}

	private void sendData(JSONObject obj){
		if (urlCon != null) {
			try {
				if (outputStream==null){
					Log.i("hjy-https","outputStream == null");
				}else {
					Log.i("hjy-https","outputStream != null");
				}
				// The stream is taken from the connection on every call. The value already in the
				// field only changes the log line above.
				outputStream = urlCon.getOutputStream();
				outputStream.write(obj.toString().getBytes("UTF-8"));
				outputStream.flush();
				// This logs the character count, not the byte count. For "{\"k\":\"é\"}" it logs
				// 9, while 10 UTF-8 bytes are written.
				Log.i("hjy-https","send data length:"+obj.toString().length());
			} catch (IOException e) {
				Log.e("hjy-https", getClass().getName() + "  " + e.getMessage());
				e.printStackTrace();
			}
		} else {
			Log.w("hjy-https","null urlCon, can't send");
		}
	}

	/**
	 * 在不断网隔绝的情况下
	 * 当获取才网络有关的数据时，请求该接口
	 * 该接口不能直接在MainThread内部调用
	 * 它应该在AsycnTask等外部线程中执行
	 * */
	@SuppressLint("NewApi")
	private JSONObject receiveData(){

		JSONObject resultJobj = null;//返回数据
		if (urlCon == null) {
			Log.w("hjy-https","null urlCon, can't reveive");
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] tempData = new byte[1024];
		try {
			// Blocks until the server replies. If an IOException is thrown, whatever bytes were
			// read before it are still decoded below.
			inputStream = urlCon.getInputStream();
			Log.i("hjy-https","**************getInputStream**************");
			Log.i("hjy-https","----------after getInputStream------------");
			if (inputStream==null)
				Log.i("hjy-https","inputStream=null");
			else
				Log.i("hjy-https","inputStream available:"+inputStream.available());
			int len = 0;
			// Reads in 1024-byte chunks until read returns -1 at the end of the stream, collecting
			// everything in bos.
			while ((len=inputStream.read(tempData))!=-1) {
				bos.write(tempData, 0, len);
			}
		} catch (IOException e) {
			Log.e("hjy-https",getClass().getName()+" "+e.getMessage());
			e.printStackTrace();
		}

		// Decoded with the platform default charset.
		String resultData = new String(bos.toByteArray());//数据
		Log.i("hjy-https","get data body:"+resultData);
		Log.i("hjy-https","resultData length:"+resultData.length());
		Log.i("hjy-https","resultData isEmpty:"+resultData.isEmpty());
		// An empty body, including one caused by a failed read, gives a null result.
		if (resultData.isEmpty()){
			Log.w("hjy-https","no resultData to receive");
			return resultJobj;
		}
		try {
			resultJobj = new JSONObject(resultData);
			// The value of "result" only changes the log. If the key is missing, getString throws,
			// but resultJobj was already assigned, so the parsed object is still returned.
			if (resultJobj.getString("result").equals("ok")) {
				Log.i("hjy-https","get private data success");
			} else {
				Log.w("hjy-https","get private data fail");
			}
		} catch (JSONException e) {
			Log.e("hjy-https",getClass().getName()+"  "+e.getMessage());
			e.printStackTrace();
		}

		return resultJobj;
	}


	private void closeConnection(){
		if (outputStream != null) {
			try {
				outputStream.close();
				outputStream = null;
			} catch (IOException e) {
				Log.e("hjy-https",getClass().getName()+" "+e.getMessage());
				e.printStackTrace();
			}
		} else {
			Log.w("hjy-https","null outputStream, needn't close");
		}
		if (inputStream != null) {
			try {
				inputStream.close();
				inputStream = null;
			} catch (IOException e) {
				Log.e("hjy-https",getClass().getName()+" "+e.getMessage());
				e.printStackTrace();
			}
		} else {
			Log.w("hjy-https","null inputStream, needn't close");
		}
		

		if (urlCon != null) {
			// Copied into a final local so the new thread still disconnects this connection after
			// urlCon is cleared below. The disconnect runs on its own thread because onPostExecute
			// calls this method on the UI thread.
			final HttpsURLConnection connection = urlCon;
			new Thread(new Runnable() {
				@Override
				public void run() {
					connection.disconnect();
					Log.i("hjy-https","client close");
				}
			}).start();
		} else {
			Log.w("hjy-https","null urlCon, needn't disconnect");
		}
		// Clearing both fields lets a later openConnection build a fresh connection.
		urlCon = null;
		isOpen = false;
	}

	private class ConnectTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			openConnection(params[0]);
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
		}
	}
	private class SendTask extends AsyncTask<JSONObject, Void, String>{
		@Override
		protected String doInBackground(JSONObject... params) {
			String res = "fail";
			sendData(params[0]);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

	/**
	 * The result goes only to super.onPostExecute and never reaches the listener.
	 */
	private class ReceiveTask extends AsyncTask<String, Void, JSONObject>{
		@Override
		protected JSONObject doInBackground(String... params) {
			return receiveData();
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			super.onPostExecute(result);
		}
	}

	private class DisconnectTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			closeConnection();
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
		}
	}

	private class PrivateDataTask extends AsyncTask<JSONObject, Void, JSONObject>{

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// All three steps run in this one background thread, in order, because sending and
			// receiving both need the connection opened first.
			openConnection(urlStr);
			sendData(params[0]);
			JSONObject resultJobj = receiveData();
			return resultJobj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Runs on the UI thread. With no listener registered the response is dropped.
			if (httpClientListener != null) {
				httpClientListener.onResponse(result);//把返回值传给监听者
			}

			// Closing after the callback frees the streams and resets isOpen so the next request
			// can open again.
			closeConnection();
			super.onPostExecute(result);
		}
	}
	/**
	 * 打开连接
	 * */
	public void open(String urlString) {
		new ConnectTask().execute(urlString);
	}

	/**
	 * 发送数据
	 * @param jObj 数据主体
	 * */
	public void send(JSONObject jObj){
		new SendTask().execute(jObj);
	}

	/**
	 * 在后台任务中接收数据
	 * @return 始终返回null
	 */
	public JSONObject receive(){
		new ReceiveTask().execute("");
		// Returns before the background task has run, so the caller never gets the received data
		// from here.
		return null;
	}

	/**
	 * 关闭连接
	 */
	public void close(){
		new DisconnectTask().execute("");
	}
	
	public boolean requestPrivateData(JSONObject jsonObject) {
		// jsonObject must not be null, because toString is called on it here.
		Log.i("hjy-https","sengding  jsonObject:"+jsonObject.toString());
		if (lastPrivateDataTask != null) {
			Log.v("hjy-https","lastPrivateDataTask.getStatus()="+lastPrivateDataTask.getStatus().toString());
			// A task that is PENDING or RUNNING blocks the call. For example, calling twice in a
			// row makes the second call return false with no request made.
			if (lastPrivateDataTask.getStatus() != AsyncTask.Status.FINISHED) {
				Log.w("hjy-https","you request too frequently");
				return false;
			}
		}
		lastPrivateDataTask = new PrivateDataTask();
		lastPrivateDataTask.execute(jsonObject);
		return true;
	}

	public void registerClientListener(HttpsJsonClientListener listener) {
		// Only one listener is kept, and this call replaces any earlier one.
		httpClientListener = listener;
	}
	public void unregisterClientListener(){
		httpClientListener = null;
	}
}
