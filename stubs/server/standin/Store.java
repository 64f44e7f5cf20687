/*
 * Stand-in for the data behind the vendor's cloud API, sign-in service and XMPP server: one
 * in-memory store that all stand-ins in this package share. Seeded from stubs/server/accounts.json
 * (system property standin.accounts), with the robots each account owns: every robot gets an
 * account of its own (its XMPP user) and the owner's device list names it.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    // third-party sign-in kinds, as the cloud's authType names them
    public static final String AUTH_QQ = "0";
    public static final String AUTH_WEIBO = "1";
    public static final String AUTH_WECHAT = "2";

    public static class Account {
        public String userId;
        public String loginName;
        public String password;
        public String mobile;
        public String nickname;
        // authType -> openId
        public Map<String, String> openIds = new HashMap<String, String>();
        // the device list XML as DeviceScanner stores it through user.do SetPrivateData
        public String privateData = "";
        // robots seeded on this account; privateData lists them until the app changes the list
        public List<Device> devices = new ArrayList<Device>();

        public String passwordMd5() {
            return password == null ? null : md5(password);
        }
    }

    /** A robot, as accounts.json seeds it (see Robot). */
    public static class Device {
        // its account's userId, the user part of its JID
        public String id;
        @SerializedName("class")
        public String deviceClass;
        public String nickname;
        public String resource = "robot";
        public String firmware = "1.0.3";
        // StandIns.start() starts it; the others stay offline
        public boolean online;
        // it answers on the LAN (UDP 127.0.0.1:2375)
        public boolean lan;
        // user ids it obeys; null: everyone (access control off)
        public List<String> allowedUsers;

        public String jid() {
            return id + "@" + XmppServer.DEFAULT_DOMAIN + "/" + resource;
        }
    }

    public static class Token {
        public String token;
        public String userId;
        public String resource;
    }

    public static class PushRegistration {
        public String userId;
        public String token;
        public String appType;
    }

    /** Seed file layout. */
    private static class Seed {
        List<Account> accounts;
    }

    // userId -> account
    public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    // token -> issued token
    public final Map<String, Token> tokens = new HashMap<String, Token>();
    // LoginRecord JSON bodies of Cloud_LoginOrOut, in arrival order
    public final List<JsonObject> loginRecords = new ArrayList<JsonObject>();
    public final List<PushRegistration> pushRegistrations = new ArrayList<PushRegistration>();
    // every seeded robot, in seed order
    public final List<Device> devices = new ArrayList<Device>();
    // the operation logs Cloud_OperationLog received, in arrival order
    public final List<JsonObject> operationLogs = new ArrayList<JsonObject>();
    public final HelpEndpoints help = new HelpEndpoints();
    // userId -> points, sign-ins and profile, kept by ProfileEndpoints
    public final Map<String, Member> members = new HashMap<String, Member>();
    // goods, shipping addresses and orders of the points mall
    public final Mall mall = new Mall(this, Mall.seedPath());
    // the schedule rows (TimedTask) Cloud_TimedTask received, in arrival order
    public final List<JsonObject> timedTasks = new ArrayList<JsonObject>();

    private final SecureRandom random = new SecureRandom();
    private int nextUserNumber = 1000001;

    public static Store load(String path) throws IOException {
        Store store = new Store();
        Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8);
        try {
            Seed seed = new Gson().fromJson(reader, Seed.class);
            if (seed != null && seed.accounts != null) {
                for (Account account : seed.accounts) {
                    if (account.openIds == null) {
                        account.openIds = new HashMap<String, String>();
                    }
                    if (account.privateData == null) {
                        account.privateData = "";
                    }
                    if (account.devices == null) {
                        account.devices = new ArrayList<Device>();
                    }
                    store.addAccount(account);
                    for (Device device : account.devices) {
                        store.addDevice(device);
                    }
                    if (account.privateData.isEmpty() && !account.devices.isEmpty()) {
                        account.privateData = deviceList(account.devices);
                    }
                }
            }
        } finally {
            reader.close();
        }
        return store;
    }

    public synchronized void addAccount(Account account) {
        accounts.put(account.userId, account);
    }

    /** The robot's own account, which it logs in to the XMPP server with. */
    public synchronized void addDevice(Device device) {
        Account account = new Account();
        account.userId = device.id;
        accounts.put(account.userId, account);
        devices.add(device);
    }

    /** The device list XML in the layout of the app's PrivateDataUtil. */
    static String deviceList(List<Device> devices) {
        StringBuilder xml = new StringBuilder("<cloudevice xmlns=\"device:cloud\">");
        for (Device device : devices) {
            xml.append("<device jid=\"").append(XmppServer.escape(device.jid())).append("\"  class=\"")
                    .append(XmppServer.escape(device.deviceClass)).append("\" ><nickname>")
                    .append(XmppServer.escape(device.nickname)).append("</nickname></device>");
        }
        return xml.append("</cloudevice>").toString();
    }

    /** A new account with a fresh userId and nothing else set. */
    public synchronized Account newAccount() {
        Account account = new Account();
        do {
            account.userId = "u" + nextUserNumber++;
        } while (accountById(account.userId) != null);
        accounts.put(account.userId, account);
        return account;
    }

    /** XMPP lower-cases user names, so ids compare without case. */
    public synchronized Account accountById(String userId) {
        if (userId == null) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (userId.equalsIgnoreCase(account.userId)) {
                return account;
            }
        }
        return null;
    }

    public synchronized Account accountByLoginName(String loginName) {
        if (loginName == null) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (loginName.equals(account.loginName)) {
                return account;
            }
        }
        return null;
    }

    public synchronized Account accountByOpenId(String authType, String openId) {
        if (openId == null) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (openId.equals(account.openIds.get(authType))) {
                return account;
            }
        }
        return null;
    }

    /** The account that holds this third-party openId; a first sign-in with it makes one. */
    public synchronized Account accountForOpenId(String authType, String openId) {
        Account account = accountByOpenId(authType, openId);
        if (account == null) {
            account = newAccount();
            account.openIds.put(authType, openId);
        }
        return account;
    }

    public synchronized Token issueToken(String userId, String resource) {
        Token token = new Token();
        token.token = randomHex(16);
        token.userId = userId;
        token.resource = resource;
        tokens.put(token.token, token);
        return token;
    }

    /** True when token was issued to this user (any case) for this resource. */
    public synchronized boolean checkToken(String userId, String resource, String token) {
        Token issued = token == null ? null : tokens.get(token);
        return issued != null && issued.userId.equalsIgnoreCase(userId)
                && (issued.resource == null ? resource == null : issued.resource.equals(resource));
    }

    public synchronized void addLoginRecord(JsonObject record) {
        loginRecords.add(record);
    }

    public synchronized void addOperationLogs(Iterable<JsonElement> logs) {
        for (JsonElement log : logs) {
            operationLogs.add(log.getAsJsonObject());
        }
    }

    public synchronized void addPushRegistration(String userId, String token, String appType) {
        PushRegistration registration = new PushRegistration();
        registration.userId = userId;
        registration.token = token;
        registration.appType = appType;
        pushRegistrations.add(registration);
    }

    public synchronized String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    /** 32 lower-case hex digits of the UTF-8 bytes, as the app makes them. */
    public static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
