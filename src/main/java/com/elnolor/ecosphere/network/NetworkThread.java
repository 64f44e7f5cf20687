/*
 * Sends HTTP requests through a caller-supplied Volley RequestQueue, optionally shows a progress
 * dialog, and reports the outcome to a ReqCallBack. commit sends form parameters via
 * MyStringRequest and parses the reply into CommonReply with Gson. commitjsonObject posts a raw
 * string body and reads fields from a JSONObject reply. Both paths turn transport failures into a
 * localized message through errTips, which also shows that message as an error tip. getInstance
 * returns one lazily created instance.
 */
package com.elnolor.ecosphere.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.xianbot.entity.CommonReply;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkThread {
	private static NetworkThread networkThread;
	private static final String TAG = NetworkThread.class.getName();
	String response = "";
	boolean mhasDialog = false;
	
	public static NetworkThread getInstance() {
		if(networkThread == null) {
			networkThread = new NetworkThread();
		}
		return networkThread;
	}
	
	/**
	 * Hands the map to Volley through getParams, which Volley encodes as a form body for methods
	 * that carry one, such as POST or PUT; a null map sends no body.
	 */
	class MyStringRequest extends StringRequest {
		private Map<String, String> params;
		public MyStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Map<String, String> map) {
			super(method, url, listener, errorListener);
			params = map;
		}
		
		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			return this.params;
		}
	}
	
	public void commit(final Context mContext, RequestQueue mQueue, final int method, final String url, final Map<String, String> params, final boolean isDialog, final ReqCallBack reqCallBack) {
		// The success listener closes this progress dialog before parsing.
		if(isDialog) {
			AnimationDialog.getInstance().showProgress(mContext);
		}
		MyStringRequest stringRequest = new MyStringRequest(method, url, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String arg0) {
				Log.i(TAG, "Response -- >>" + response + "; url--->>" + url + ";method-->>" + method + ";arg0 --->>" + arg0 + ";params--->>" + String.valueOf(params));
				AnimationDialog.getInstance().cancle(mContext);
				try {
					// Gson returns null for an empty body. A malformed body throws
					// JsonSyntaxException, which is caught below, and then neither callback runs.
					CommonReply commonReply = new Gson().fromJson(arg0, CommonReply.class);
					// Success needs a non-null reply, non-null data and code "0000", and it passes
					// the raw body, not the parsed reply, to the callback. For example, a reply
					// with data and code "1001" shows its msg (else errordesc, else conn_abnormal)
					// only when isDialog is set, but it calls fail with msg either way.
					if(commonReply  != null && commonReply.getData() != null) {
						// 数据的初步解析 
						if("0000".equals(commonReply.getCode())) {
							if(commonReply.getData() != null) {
								reqCallBack.success(arg0);
							} else {
								if(isDialog) {
									AnimationDialog.getInstance().errTip(commonReply.getMsg(), mContext);
								}
							}
						} else {
							if(isDialog) {
								if(!StringUtils.isEmpty(commonReply.getMsg())) {
									AnimationDialog.getInstance().errTip(commonReply.getMsg(), mContext);
								} else if (!StringUtils.isEmpty(commonReply.getErrordesc())) {
									AnimationDialog.getInstance().errTip(commonReply.getErrordesc(), mContext);
								} else {
									AnimationDialog.getInstance().errTip(mContext.getString(R.string.conn_abnormal), mContext);
								}
							}
							reqCallBack.fail(commonReply.getMsg());
						}
					} else {
						// An empty body parses to no reply at all.
						if(isDialog) {
							if(commonReply != null && !StringUtils.isEmpty(commonReply.getMsg())) {
								AnimationDialog.getInstance().errTip(commonReply.getMsg(), mContext);
							} else if (commonReply != null && !StringUtils.isEmpty(commonReply.getErrordesc())) {
								AnimationDialog.getInstance().errTip(commonReply.getErrordesc(), mContext);
							} else {
								AnimationDialog.getInstance().errTip(mContext.getString(R.string.conn_abnormal), mContext);
							}
						}
						// Reached when the reply or its data is null; fail receives null when
						// there was no reply at all.
						reqCallBack.fail(commonReply == null ? null : commonReply.getMsg());
					}
					
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// errTips shows an error tip even when isDialog was false.
				String errStr = errTips(mContext, arg0);
				reqCallBack.fail(errStr);
			}
		}, params);
		mQueue.add(stringRequest);
	}
	
	private String errTips(Context mContext, VolleyError arg0) {
		String errStr;
		// NoConnectionError is a subclass of NetworkError in Volley, so it must be tested first or
		// it would get the netWork_abnormal message. Any unlisted error type falls back to
		// netWork_connection_failed.
		if (arg0 instanceof TimeoutError) {
			errStr = mContext.getString(R.string.netWork_timeout);
		} else if (arg0 instanceof NoConnectionError) {
			errStr = mContext
					.getString(R.string.netWork_connection_failed);
		} else if (arg0 instanceof NetworkError) {
			errStr = mContext.getString(R.string.netWork_abnormal);
		} else if (arg0 instanceof ServerError) {
			errStr = mContext.getString(R.string.server_abnormal);
		} else if (arg0 instanceof ParseError) {
			errStr = mContext.getString(R.string.parse_abnormal);
		} else if (arg0 instanceof AuthFailureError) {
			errStr = mContext.getString(R.string.auth_failure_error);
		} else {
			errStr = mContext
					.getString(R.string.netWork_connection_failed);
		}
		AnimationDialog.getInstance().errTip(errStr, mContext);
		return errStr;
	}
	/**
	 * Posts params verbatim as the request body. It expects a JSON object reply with errorcode,
	 * plus data or CleanContinuedTime on success and ErrorDesc on failure.
	 */
	public void commitjsonObject(final Context mContext, RequestQueue mQueue, final int method, final String url, String params, final boolean isDialog, final ReqCallBack reqCallBack) {
		if(isDialog) {
			AnimationDialog.getInstance().showProgress(mContext);
		}
		 final String mRequestBody = params;
		 // The JSON body argument is null because getBody, overridden below, supplies the bytes
		 // instead.
		 com.android.volley.toolbox.JsonObjectRequest jsonRequest = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.POST, url, (JSONObject) null,
		            new Response.Listener<JSONObject>() {
		                @Override
		                public void onResponse(JSONObject response) {
		                    Log.i(TAG, "response=" + response);
		                    AnimationDialog.getInstance().cancle(mContext);
		                    try {
		                       // JSONObject.get throws JSONException when a key is missing. That
		                       // exception is caught below, so a reply without errorcode calls
		                       // neither callback.
		                       if( response != null && response.get("errorcode") != null) {
		                    	   // Only the JSON string "1" matches; a numeric 1 parses to an
		                    	   // Integer and takes the failure branch.
		                    	   if ("1".equals(response.get("errorcode"))) {
		                    	   	String data = "";
		                    	   	// Each lookup has its own try, so a missing key does not skip
		                    	   	// the other. CleanContinuedTime replaces data when present,
		                    	   	// and success gets an empty string if neither key exists.
		                    	   	try {
		                    			data = (String) response.get("data");
		                    	   	} catch (JSONException e) {
		                    		   e.printStackTrace();
		                    	   	}
		                    	   	try {
	                    	   			data = (String) response.get("CleanContinuedTime");
		                    	   	} catch (JSONException e) {
		                    		   e.printStackTrace();
		                    	   	}
		                    	   	reqCallBack.success(data);
		                    	   } else {
		                    	   if(isDialog) {
		                    		   AnimationDialog.getInstance().errTip((String) response.get("ErrorDesc"), mContext);
		                    	   }
		                    	   // ErrorDesc goes to fail whether or not the tip above was
		                    	   // shown.
		                    	   reqCallBack.fail((String) response.get("ErrorDesc"));
		                    	   }
		                       }
					    } catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
		                }
		            },
		            new Response.ErrorListener() {
		                @Override
		                public void onErrorResponse(VolleyError error) {
		                	reqCallBack.fail(errTips(mContext, error));
		               }
		           }
		           ) {
		        @Override
		        public String getBodyContentType() {
		            // Labels the raw string as a form body. Volley's getParamsEncoding defaults to
		            // UTF-8, which matches the bytes getBody produces.
		            return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
		        }

		        @Override
		        public byte[] getBody() {
		            try {
		                // A null params string sends no body.
		                return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
		            } catch (UnsupportedEncodingException uee) {
		                VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
		                return null;
		            }
		        }


		    };
		    mQueue.add(jsonRequest);
	}
	
	/**
	 * commit passes the raw reply body to success, while commitjsonObject passes the extracted
	 * string. fail gets a server or error message, which can be null.
	 */
	public interface ReqCallBack {
		public void success(String data);
		public void fail(String mess);
	}

}
