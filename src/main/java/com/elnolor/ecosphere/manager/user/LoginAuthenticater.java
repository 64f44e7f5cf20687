/*
 * Runs a login sequence against JSON-over-HTTPS services. Two lookup requests resolve an XMPP
 * server address and a web server address. The web server is then asked for a user id by login
 * name, and a login request with the hashed password returns a token. Every outcome reaches the
 * listener as one of the AUTH_RESULT codes. Both lookups report back through listener callbacks,
 * and the shared address and account fields let whichever answer comes second start verification.
 * doOauth is a separate path that posts an OAuth2 login to the web address held in webIp and
 * webPort, so that address must be resolved first.
 */
package com.elnolor.ecosphere.manager.user;

import android.content.Context;
import android.util.Log;

import com.elnolor.ecosphere.config.NetworkConfig;
import com.elnolor.ecosphere.engine.http.HttpsJsonClient;
import com.elnolor.ecosphere.engine.http.HttpsJsonClientListener;
import com.elnolor.ecosphere.util.DeviceUtil;
import com.elnolor.ecosphere.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 *登录验证相关类
 */
public class LoginAuthenticater {

    private final String LOG_TAG = "LoginAuthenticater";

    /**
     * Set once in the constructor from the device locale and used only to pick a lookup URL; the
     * two lookup fields hold the same string, so either branch reaches the same endpoint.
     */
    private boolean isCN;

    /**
     * Null until authenticate or authenticateMe is called, which keeps the address callbacks from
     * starting verification; it is updated in place with the user id and token and handed back by
     * getAuthenticatedAccountInfo.
     */
    private AccountInfo accountInfo;

    /**
     * The address and OAuth callbacks check this for null, but the result paths call onResult
     * directly, so a non-null listener is needed once authentication starts.
     */
    private LoginAuthenticaterListener loginAuthenticaterListener;

    // url解析相关
    
    private String CN_LOOKUP_URL = "https://lb.ecouser.net:8006/lookup.do";

    private String OTHER_COUNTRY_LOOKUP_URL = "https://lb.ecouser.net:8006/lookup.do";

    private String oauthUrl;

	/**
	 * Built by onGetWebUrl; non-null means a web address has arrived, and it is the endpoint for
	 * the user-id and login requests.
	 */
	private String webLoginUrl;

    /**
     * Stays null until a web address arrives; doOauth and getUserId(String) read it directly.
     */
    private String webIp;

    /**
     * Zero means no web address has been resolved yet, and getUserId(String) refuses to run while
     * it is zero.
     */
    private int webPort;

    /**
     * onGetWebUrl starts verification only when this is non-null and xmppPort is non-zero.
     */
    private String xmppIp;

    private int xmppPort;
    
    /**
     * Set after a user id lookup succeeds and cleared when web login fails, so after a rejected
     * login getUserId() returns null.
     */
    private String userId;

    // 验证结果码
    public static final int AUTH_RESULT_SUCCESS = 1001;

    public static final int AUTH_RESULT_PWD_ERR = 1002; // 密码错误

    public static final int AUTH_RESULT_INVALID_USER = 1003; // 用户不存在

    public static final int AUTH_RESULT_WEB_LOGIN_TIMEOUT = 1004; // web服务器登录超时

    public static final int AUTH_RESULT_GET_XMPP_ADDR_FAILED = 1005; // 获取xmpp服务器地址失败

    public static final int AUTH_RESULT_GET_WEB_ADDR_FAILED = 1006; // 获取web服务器地址失败

    public static final int AUTH_RESULT_WEB_URL_TIMEOUT = 1007; // web地址查询超时

    public static final int AUTH_RESULT_XMPP_URL_TIMEOUT = 1008; // xmpp地址查询超时
    
    public static final int AUTH_RESULT_USERID_TIMEOUT = 1009; // 获取目标userId超时
    
    public static final int AUTH_RESULT_USERID_LOGINFAIL = 1010; // 根据昵称获取userId失败
    
    public static final int AUTH_RESULT_WEB_LOGIN_FAILED = 1011; // web服务器登录失败

    /**
     * A new client is created for every request and kept in these fields, so a repeated request
     * replaces the earlier reference.
     */
    private HttpsJsonClient httpsGetXmppAddrClient, httpsGetWebAddrClient, httpsWebLoginClient;
    
    private HttpsJsonClient httpsOauthClient, httpsWebGetUserIdClient;

    private Context context;
    
    /**
     * Sent unchanged as the "last" field of every web login request.
     */
    private final String WEB_LOGIN_LAST = "31104000000";

    /**
     * Sent as "realm" in the login request, while OAUTH_REALM is sent in the OAuth request.
     */
    private final String WEB_LOGIN_REALM = "ecouser.net";
    private final String OAUTH_REALM = "ecouser.net";

    /**
     * onResult receives one of the AUTH_RESULT codes, the two address callbacks fire whenever a
     * lookup resolves, and the OAuth callbacks come only from doOauth.
     */
    public interface LoginAuthenticaterListener {

        public void onResult(int result);
        
        public void onOauthSuccess(String userId, String token, String resourceId);
        
        public void onOauthFailed(int errNo, String errMsg);
        
        public void onGetXmppUrl(String xmppIp, int xmppPort);
        
        public void onGetWebUrl(String webIp, int webPort);
    }

    /**
     * The constructor only records the context and listener and reads the locale country; "CN"
     * selects the CN lookup URL. No request is sent until one of the public methods is called.
     */
    public LoginAuthenticater(Context context, LoginAuthenticaterListener loginAuthenticaterListener) {
        this.context = context;
        this.loginAuthenticaterListener = loginAuthenticaterListener;
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale.getCountry().equals("CN")) {
            isCN = true;
        }
        else {
            isCN = false;
        }
    }
    
    /**
     * 获取到最优XMPP服务器
     * @param ip
     * @param port
     */
    private void onGetBestXmppUrl(String ip, int port){
        // Stores the XMPP address and notifies the listener. If the web address already arrived
        // and an account is set, it replays onGetWebUrl with the stored host and port so
        // verification starts now. In the opposite order, onGetWebUrl starts verification itself.
        // The replay rebuilds webLoginUrl and fires the listener's onGetWebUrl a second time.
        xmppIp = ip;
        xmppPort = port;
        Log.i(LOG_TAG, "onGetBestXmppUrl:"+ip+":"+port);
        
        if( loginAuthenticaterListener != null){
            loginAuthenticaterListener.onGetXmppUrl(ip, port);
        }
        
        //web地址先到时,验证在此开始
        if( webLoginUrl != null && accountInfo != null){
            onGetWebUrl(webIp, webPort);
        }
    }
    
    /**
     * 获取到web地址,或者获取到了userId,采取不同的操作
     * @param ip
     * @param port
     */
    private void onGetWebUrl(String ip, int port){
        webIp = ip;
        webPort = port;
        webLoginUrl = "https://"+webIp+":"+webPort+"/user.do";
        NetworkConfig.webUrl = webLoginUrl;
        Log.i(LOG_TAG, "onGetWebUrl:"+ip+":"+port);
        
        if( loginAuthenticaterListener != null){
            loginAuthenticaterListener.onGetWebUrl(ip, port);
        }
        
        //验证
        if( xmppIp != null 
                && xmppPort != 0){
	        if (accountInfo != null
	                && (StringUtil.isEmpty(accountInfo.getUserId()) || StringUtil.isEmpty(accountInfo.getToken()))) {
	            Log.i(LOG_TAG, "onGetWebUrl...getUserId");
	            String inputUsrName = accountInfo.getUserName();
	            //获取目标userId
	            getUserId(inputUsrName);
	            
	        }
	        else if (accountInfo != null
	                && !StringUtil.isEmpty(accountInfo.getToken())) {
	            onWebLoginSuccess(accountInfo.getToken());
	        }
        }
    }
    
    /**
     * 获取到userId,做web验证
     * @param userId
     */
    private void onGetUserIdSuccess(String userId){
        // Stores the id on the account and logs in with the account's password and resource id. If
        // the id is empty, doWebLogin returns early and the listener hears nothing.
        accountInfo.setUserId(userId);
        doWebLogin(accountInfo.getPassword(), WEB_LOGIN_REALM, accountInfo.getResourceId(), WEB_LOGIN_LAST, userId);
        this.userId = userId;
    }
    
    /**
     * 获取userId失败
     * @param errno
     */
    private void onGetUserIdFailed(String errno){
        // The server errno "1011" maps to AUTH_RESULT_INVALID_USER; any other value, including
        // null from a transport failure or a missing errno key, maps to
        // AUTH_RESULT_USERID_LOGINFAIL.
        if( "1011".equals(errno)){
            loginAuthenticaterListener.onResult(AUTH_RESULT_INVALID_USER);
        }
        else {
            loginAuthenticaterListener.onResult(AUTH_RESULT_USERID_LOGINFAIL);
        }
        
        Log.w(LOG_TAG, "^^^^^^^^onGetUserIdFailed");
        
    }
    
    /**
     * web服务器登录成功,获取到token
     * @param token
     */
    private void onWebLoginSuccess(String token){
        // When reached from onGetWebUrl, the token is the account's stored one, so setToken writes
        // back the same value before success is reported.
        accountInfo.setToken(token);
        Log.i(LOG_TAG, "******* Web  login success!  token=" + token);
        loginAuthenticaterListener.onResult(AUTH_RESULT_SUCCESS);
    }
    
    /**
     * web服务器登录失败
     * errno
     */
    private void onWebLoginFailed(String errno){
        // errno "1010" maps to AUTH_RESULT_PWD_ERR, and anything else, including null after a
        // transport failure, maps to AUTH_RESULT_WEB_LOGIN_FAILED.
        userId = null;
        if ("1010".equals(errno)) { // 密码错误
            loginAuthenticaterListener.onResult(AUTH_RESULT_PWD_ERR);
        }
        else {
            loginAuthenticaterListener.onResult(AUTH_RESULT_WEB_LOGIN_FAILED);
        }
        
        Log.w(LOG_TAG, "^^^^^^^^onWebLoginFailed");
    }
    
    /**
     * Each timeout handler logs and reports its own result code; each is reached only from the
     * matching client's onRequestTimeOut.
     */
    private void onWebLoginTimeout(){
        Log.w(LOG_TAG, "^^^^^^^^^^ get web login timeout");
        loginAuthenticaterListener.onResult(AUTH_RESULT_WEB_LOGIN_TIMEOUT);
    }
    
    private void onGetXmppUrlTimeout() {
        Log.w(LOG_TAG, "^^^^^^^^^^ get xmpp url timeout");
        loginAuthenticaterListener.onResult(AUTH_RESULT_XMPP_URL_TIMEOUT);
    }
    
    private void onGetWebUrlTimeout() {
        Log.w(LOG_TAG, "^^^^^^^^^^ get web url timeout");
        loginAuthenticaterListener.onResult(AUTH_RESULT_WEB_URL_TIMEOUT);
    }
    
    private void onGetUserIdTimeout() {
        Log.w(LOG_TAG, "^^^^^^^^^^ get web url timeout");
        loginAuthenticaterListener.onResult(AUTH_RESULT_USERID_TIMEOUT);
    }
    
    /**
     * Both OAuth forwarders drop the event when no listener is set.
     */
    private void onOauthSuccess(String userId, String token, String resourceId) {
        if( loginAuthenticaterListener != null){
            loginAuthenticaterListener.onOauthSuccess(userId, token, resourceId);
        }
    }
    
    private void onOauthFailed(int errNo, String errMsg) {
        if( loginAuthenticaterListener != null){
            loginAuthenticaterListener.onOauthFailed(errNo, errMsg);
        }
    }

    /**
     * 获取xmpp服务器
     */
    private void getXmppUrl() {
        // Every call builds a new lookup client, so calling this twice sends two independent
        // requests, and both answers go through onGetBestXmppUrl.
        if (isCN) {
            httpsGetXmppAddrClient = new HttpsJsonClient(CN_LOOKUP_URL);
        }
        else {
            httpsGetXmppAddrClient = new HttpsJsonClient(OTHER_COUNTRY_LOOKUP_URL);
        }

        // 注册监听
        httpsGetXmppAddrClient.registerClientListener(new HttpsJsonClientListener() {

            // These private-data failure callbacks are empty, so such failures produce no result
            // code.
            @Override
            public void onGetPrivateDataFail() {

            }

            @Override
            public void onResponse(JSONObject jsonObject) {

                // A null response is only logged, and the listener gets no result for it.
                if (jsonObject != null) {
                    Log.i(LOG_TAG, ">>>>>>>>>receive xmpp url:" + jsonObject.toString());
                    String ip = null;
                    String port = null;

                    try {
                        // If either key is missing, the JSONException leaves that value null and
                        // the address is silently not reported.
                        ip = jsonObject.getString("ip");
                        port = jsonObject.getString("port");
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if( ip != null && port != null){
                        // The port arrives as a string and is parsed here; a non-numeric value
                        // throws NumberFormatException out of this callback.
                        onGetBestXmppUrl(ip, Integer.parseInt(port));
                    }
                }
                else {
                    Log.i(LOG_TAG, "null json response");
                }
            }

            @Override
            public void onSetPrivateDataFail() {

            }

            @Override
            public void onRequestFail(int errorCode, String errorString) {
                // A failed lookup request ends the attempt with AUTH_RESULT_GET_XMPP_ADDR_FAILED.
                loginAuthenticaterListener.onResult(AUTH_RESULT_GET_XMPP_ADDR_FAILED);
            }

            @Override
            public void onRequestTimeOut() {
                onGetXmppUrlTimeout();
            }
        });

        // 获取最优服务器地址
        JSONObject request = generateXmppUrlRequest();
        httpsGetXmppAddrClient.requestPrivateData(request);
    }

    /**
     * 获取web服务器地址
     */
    private void getWebUrl() {

        // Mirrors getXmppUrl but asks for a different service, and the answer goes to onGetWebUrl.
        if (isCN) {
            httpsGetWebAddrClient = new HttpsJsonClient(CN_LOOKUP_URL);
        }
        else {
            httpsGetWebAddrClient = new HttpsJsonClient(OTHER_COUNTRY_LOOKUP_URL);
        }
        // 注册监听
        httpsGetWebAddrClient.registerClientListener(new HttpsJsonClientListener() {

            @Override
            public void onGetPrivateDataFail() {

            }

            @Override
            public void onResponse(JSONObject jsonObject) {

                if (jsonObject != null) {
                    Log.i(LOG_TAG, ">>>>>>>>>receive web url:" + jsonObject.toString());
                    String ip = null;
                    String port = null;

                    try {
                        ip = jsonObject.getString("ip");
                        port = jsonObject.getString("port");
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // As in the XMPP lookup, a missing ip or port key means no callback, and a
                    // non-numeric port throws.
                    if( ip != null && port != null){
                        onGetWebUrl(ip, Integer.parseInt(port));
                    }
                }
                else {
                    Log.i(LOG_TAG, "null json response");
                }
            }

            @Override
            public void onSetPrivateDataFail() {

            }

            @Override
            public void onRequestFail(int errorCode, String errorString) {

                Log.e(LOG_TAG, "onRequestFail");
                // A transport failure here ends the attempt with AUTH_RESULT_GET_WEB_ADDR_FAILED.
                loginAuthenticaterListener.onResult(AUTH_RESULT_GET_WEB_ADDR_FAILED);
            }

			@Override
			public void onRequestTimeOut() {
				Log.e(LOG_TAG, "onRequestTimeOut");
                onGetWebUrlTimeout();
			}

        });

        // 获取最优服务器地址
        JSONObject request = generateWebUrlRequest();
        httpsGetWebAddrClient.requestPrivateData(request);
    }

    
    /**
     * 获取userId
     */
    private void getUserId(String inputUsrName){
        // These guards return without notifying the listener, so an empty user name or an
        // unresolved web address leaves the login with no result. webLoginUrl is set together with
        // webIp and webPort, so passing these checks means the endpoint exists.
        if (webIp == null || "".equals(webIp)) {
            Log.w(LOG_TAG, "^^^^^^null webIp");
            return;
        }
        else if (webPort == 0) {
            Log.w(LOG_TAG, "^^^^^^null webPort");
            return;
        }
        else if(inputUsrName == null || "".equals(inputUsrName)){
            Log.w(LOG_TAG, "^^^^^null input");
            return;
        }
        
        httpsWebGetUserIdClient = new HttpsJsonClient(webLoginUrl);
        
        httpsWebGetUserIdClient.registerClientListener(new HttpsJsonClientListener() {

            @Override
            public void onGetPrivateDataFail() {
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    String jsonStr = jsonObject.toString();
                    // The empty default sends a response without a "result" key into the error
                    // branch, where errno is read.
                    String result = "";
                    try {
                        result = jsonObject.getString("result");
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (result.equals("ok")) {
                        Log.i(LOG_TAG, ">>>>>>>>>receive web userId:" + jsonStr);
                        // The check runs on the whole serialized text, so "userId" anywhere in it
                        // passes. If the key is then unreadable, an empty id is passed on and
                        // doWebLogin stops without a result. An "ok" response without "userId"
                        // reports nothing.
                        if (jsonStr.contains("userId")) {
                        	String userId = "";
                            try {
                                userId = jsonObject.getString("userId");
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }

                            onGetUserIdSuccess(userId);
                        }
                    }
                    else { // errcode error
                    	// Left null when the response has no errno, which onGetUserIdFailed treats
                    	// as a general failure.
                    	String errno = null;
                        try {
                            errno = jsonObject.getString("errno");
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onGetUserIdFailed(errno);
                    }
                }
                else {
                    Log.i(LOG_TAG, "null json response");
                }
            }

            @Override
            public void onSetPrivateDataFail() {
            }

            @Override
            public void onRequestFail(int errorCode, String errorString) {
                // A transport failure passes null, which maps to AUTH_RESULT_USERID_LOGINFAIL.
                onGetUserIdFailed(null);
            }

            @Override
            public void onRequestTimeOut() {
                onGetUserIdTimeout();
            }
        });
        
        JSONObject request = generateOfficialUserIdRequest(inputUsrName);
        
        httpsWebGetUserIdClient.requestPrivateData(request);
    }
    
    /**
     * web登录,获取token
     */
    private void doWebLogin(String password, String realm, String resource, String last, String userId) {

        // An empty user id ends the login here without any listener callback.
        if( userId == null || "".equals(userId)){
            Log.w(LOG_TAG, "^^^^^^^^^^^null userId");
            return;
        }

        // Uses the endpoint built by onGetWebUrl, so this runs only after the web address has been
        // resolved.
        httpsWebLoginClient = new HttpsJsonClient(webLoginUrl);

        // 注册监听
        httpsWebLoginClient.registerClientListener(new HttpsJsonClientListener() {

            @Override
            public void onGetPrivateDataFail() {

            }

            @Override
            public void onResponse(JSONObject jsonObject) {

                if (jsonObject != null) {
                    String jsonStr = jsonObject.toString();
                    String result = "";
                    try {
                        result = jsonObject.getString("result");
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Success needs result "ok" and a readable "token"; an "ok" response without a
                    // token is only logged.
                    if (result.equals("ok")) {
                        Log.i(LOG_TAG, ">>>>>>>>>receive web token:" + jsonStr);
                        if (jsonStr.contains("token")) {
                            String token = "";
                            try {
                                token = jsonObject.getString("token");
                                onWebLoginSuccess(token);
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else { // errcode error
                        String errno = null;
                        try {
                            errno = jsonObject.getString("errno");
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The errno is null when the key is absent, which gives
                        // AUTH_RESULT_WEB_LOGIN_FAILED.
                        onWebLoginFailed(errno);
                        Log.w(LOG_TAG, "^^^^^^^^^^ web login failed");
                    }
                }
                else {
                    Log.i(LOG_TAG, "null json response");
                }
            }

            @Override
            public void onSetPrivateDataFail() {

            }

            @Override
            public void onRequestFail(int errorCode, String errorString) {
                // A transport failure passes null, so it is reported as
                // AUTH_RESULT_WEB_LOGIN_FAILED rather than as a password error.
                onWebLoginFailed(null);
            }

            @Override
            public void onRequestTimeOut() {
                onWebLoginTimeout();
            }
        });

        JSONObject request = generateWebLoginRequest(password, realm, resource, last, userId);
        httpsWebLoginClient.requestPrivateData(request);
    }

    /**
     * 生成获取xmpp服务器地址的json信息
     * 
     * @return
     */
    private JSONObject generateXmppUrlRequest() {
        // A failed put is only printed, and the object is returned anyway, so the request may lack
        // fields; the request builders below handle errors the same way.
        JSONObject rootObj = new JSONObject();
        try {
            rootObj.put("todo", "FindBest");
            rootObj.put("service", "EcoMsgNew");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return rootObj;
    }

    /**
     * 生成获取web服务器地址的json信息
     * 
     * @return
     */
    private JSONObject generateWebUrlRequest() {
        JSONObject rootObj = new JSONObject();
        try {
            rootObj.put("todo", "FindBest");
            rootObj.put("service", "EcoUserNew");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return rootObj;
    }
    
    private JSONObject generateOfficialUserIdRequest(String inputUsrName) {
        JSONObject rootObj = new JSONObject();
        try {
            // Asks the web server for the user id that belongs to the given login name.
            rootObj.put("todo", "getVipUserId");
            rootObj.put("loginName", inputUsrName);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return rootObj;
    }

    /**
     * 生成获取web登录的json信息
     * 
     * @return
     */
    private JSONObject generateWebLoginRequest(String password, String realm, String resource, String last, String userId) {
        // The password is replaced by the output of StringUtil.getMd5 before sending, and the user
        // id is sent under the key "meId".
        JSONObject rootObj = new JSONObject();
        try {
            rootObj.put("todo", "login");
            rootObj.put("password", StringUtil.getMd5(password));
            rootObj.put("realm", realm);
            rootObj.put("resource", resource);
            rootObj.put("last", last);
            rootObj.put("meId", userId);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return rootObj;
    }
    
    /**
     * The app id goes into a nested object, giving "app":{"id":appId}, and the resource comes from
     * DeviceUtil.getResourceId for this context.
     */
    private JSONObject generateOauthRequest(String vendor, String openId, String token, String appId) {
        JSONObject rootObj = new JSONObject();
        JSONObject appObj = new JSONObject();
        try {
            rootObj.put("todo", "loginByOauth2");
            rootObj.put("vendor", vendor);
            rootObj.put("openid", openId);
            rootObj.put("token", token);
            rootObj.put("realm", OAUTH_REALM);
            rootObj.put("resource", DeviceUtil.getResourceId(context));
            appObj.put("id", appId);
            rootObj.put("app", appObj);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return rootObj;
    }
    
    
    public void doOauth(String vendor, String openId, String token, String appId) {
        String webUrl = "https://"+webIp+":"+webPort+"/user.do";
        Log.i(LOG_TAG, ".......doOauth  " + webUrl);
        
        httpsOauthClient = new HttpsJsonClient(webUrl);
        httpsOauthClient.registerClientListener(new HttpsJsonClientListener() {

            @Override
            public void onGetPrivateDataFail() {

            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    String jsonStr = jsonObject.toString();
                    String result = null;
                    try {
                        result = jsonObject.getString("result");
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // On "ok", the user id, token and resource are all read from the response, and
                    // a missing one skips onOauthSuccess entirely.
                    if (result.equals("ok")) {
                        Log.i(LOG_TAG, ">>>>>>>>>receive oauth token:" + jsonStr);
                        if (jsonStr.contains("token")) {
                            String token = null;
                            try {
                                token = jsonObject.getString("token");
                                String userId = jsonObject.getString("userId");
                                String resourceId = jsonObject.getString("resource");
                                onOauthSuccess(userId, token, resourceId);
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else { // errcode error
                        String errno = null;
                        String errMsg = null;
                        try {
                            errno = jsonObject.getString("errno");
                            errMsg = jsonObject.getString("error");
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The errno string is parsed to an int before being passed to the listener
                        // together with the server's "error" text.
                        onOauthFailed(Integer.parseInt(errno), errMsg);
                        Log.w(LOG_TAG, "^^^^^^^^^^ oAth failed");
                    }
                }
                else {
                    Log.i(LOG_TAG, "null json response");
                }
            }

            @Override
            public void onSetPrivateDataFail() {

            }

            // Request failures and timeouts are ignored on the OAuth path, so neither OAuth
            // callback fires for them.
            @Override
            public void onRequestFail(int errorCode, String errorString) {

            }

            @Override
            public void onRequestTimeOut() {
            }
        });
        
        JSONObject oauthRequest = generateOauthRequest(vendor, openId, token, appId);
        
        httpsOauthClient.requestPrivateData(oauthRequest);
    }
    

    /**
     * XMPP认证
     */
    public void authenticate(AccountInfo accountInfo) {
        // The account must be stored before the lookups are sent, because whichever address
        // arrives second checks it to start verification.
        this.accountInfo = accountInfo;
        // 获取XMPP服务器地址以及获取WEB服务器地址
        getXmppUrl();
        getWebUrl();
    }

    /**
     * XMPP认证
     */
    public void authenticateMe(AccountInfo accountInfo) {
        // Only the XMPP address is requested. Verification then starts only if a web address was
        // stored by an earlier lookup, through the branch in onGetBestXmppUrl.
        this.accountInfo = accountInfo;
        // 获取XMPP服务器地址
        getXmppUrl();
    }

    /**
     * Standalone lookups that report through the listener; if an account is already set, an
     * arriving address can still start verification.
     */
    public void getXmppAddr() {
        getXmppUrl();
    }

    public void getWebAddr() {
        getWebUrl();
    }

    /**
     * Returns null, and getXmppPort returns 0, until an XMPP lookup succeeds.
     */
    public String getXmppIp() {
        return xmppIp;
    }

    public int getXmppPort() {
        return xmppPort;
    }

    /**
     * 获取验证通过后的用户信息
     * 
     * @return account info
     */
    public AccountInfo getAuthenticatedAccountInfo() {
        // Returns the object given to authenticate, with the user id and token filled in by a
        // successful run.
        return accountInfo;
    }
    
    /**
     * Returns null before a user id lookup succeeds and again after a failed web login.
     */
    public String getUserId(){
        return userId;
    }
}
