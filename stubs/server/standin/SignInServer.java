/*
 * Stand-in for the vendor's sign-in service (HTTPS, JSON POST, as LoginAuthenticater and
 * DeviceScanner call it through HttpsJsonClient): /lookup.do names the servers (FindBest),
 * /user.do checks accounts of the shared Store, issues tokens and keeps each account's private
 * data. Replies are {"result":"ok",...} or {"result":"fail","errno":"...","error":"..."}.
 * The key pair comes from a keystore the build makes with keytool (system property
 * standin.keystore, default target/standin.jks, password "standin").
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.Executor;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SignInServer {

    // error numbers the app reads (LoginAuthenticater): 1010 wrong password, 1011 unknown user
    static final String ERR_BAD_REQUEST = "1000";
    static final String ERR_WRONG_PASSWORD = "1010";
    static final String ERR_UNKNOWN_USER = "1011";
    static final String ERR_BAD_TOKEN = "1012";

    static final String KEYSTORE_PASSWORD = "standin";

    private final Store store;
    private final int xmppPort;
    private final HttpsServer server;

    static class Failure extends Exception {
        final String errno;

        Failure(String errno, String message) {
            super(message);
            this.errno = errno;
        }
    }

    public SignInServer(Store store, int port, int xmppPort, Executor executor) throws IOException, GeneralSecurityException {
        this.store = store;
        this.xmppPort = xmppPort;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.setExecutor(executor);
        server.createContext("/lookup.do", new JsonHandler() {
            @Override
            JsonObject answer(JsonObject request) throws Failure {
                return lookup(request);
            }
        });
        server.createContext("/user.do", new JsonHandler() {
            @Override
            JsonObject answer(JsonObject request) throws Failure {
                return user(request);
            }
        });
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    static SSLContext sslContext() throws IOException, GeneralSecurityException {
        File file = new File(System.getProperty("standin.keystore", "target/standin.jks"));
        KeyStore keyStore = KeyStore.getInstance(file, KEYSTORE_PASSWORD.toCharArray());
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagerFactory.getKeyManagers(), null, null);
        return context;
    }

    private abstract static class JsonHandler implements HttpHandler {
        abstract JsonObject answer(JsonObject request) throws Failure;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            JsonObject reply;
            try {
                JsonElement request;
                try {
                    request = JsonParser.parseString(CloudServer.readBody(exchange));
                } catch (RuntimeException e) {
                    throw new Failure(ERR_BAD_REQUEST, "the body is not JSON");
                }
                if (!request.isJsonObject()) {
                    throw new Failure(ERR_BAD_REQUEST, "the body is not a JSON object");
                }
                reply = answer(request.getAsJsonObject());
                reply.addProperty("result", "ok");
            } catch (Failure failure) {
                reply = new JsonObject();
                reply.addProperty("result", "fail");
                reply.addProperty("errno", failure.errno);
                reply.addProperty("error", failure.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                CloudServer.send(exchange, 500, "");
                return;
            }
            CloudServer.send(exchange, 200, CloudServer.GSON.toJson(reply));
        }
    }

    private JsonObject lookup(JsonObject request) throws Failure {
        String todo = required(request, "todo");
        if (!"FindBest".equals(todo)) {
            throw new Failure(ERR_BAD_REQUEST, "unknown todo " + todo);
        }
        String service = required(request, "service");
        JsonObject reply = new JsonObject();
        reply.addProperty("ip", "127.0.0.1");
        if ("EcoMsgNew".equals(service)) {
            reply.addProperty("port", String.valueOf(xmppPort));
        } else if ("EcoUserNew".equals(service)) {
            // user.do is served here too
            reply.addProperty("port", String.valueOf(getPort()));
        } else {
            throw new Failure(ERR_BAD_REQUEST, "unknown service " + service);
        }
        return reply;
    }

    private JsonObject user(JsonObject request) throws Failure {
        String todo = required(request, "todo");
        if ("getVipUserId".equals(todo)) {
            Store.Account account = store.accountByLoginName(required(request, "loginName"));
            if (account == null) {
                throw new Failure(ERR_UNKNOWN_USER, "user does not exist");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("userId", account.userId);
            return reply;
        } else if ("login".equals(todo)) {
            Store.Account account = store.accountById(required(request, "meId"));
            if (account == null) {
                throw new Failure(ERR_UNKNOWN_USER, "user does not exist");
            }
            String password = required(request, "password");
            if (!password.equalsIgnoreCase(account.passwordMd5())) {
                throw new Failure(ERR_WRONG_PASSWORD, "wrong password");
            }
            return tokenReply(account, CloudServer.string(request, "resource"));
        } else if ("loginByOauth2".equals(todo)) {
            String authType = authType(required(request, "vendor"));
            String openId = required(request, "openid");
            Store.Account account = store.accountForOpenId(authType, openId);
            return tokenReply(account, CloudServer.string(request, "resource"));
        } else if ("GetPrivateData".equals(todo)) {
            Store.Account account = tokenAccount(request);
            JsonObject reply = new JsonObject();
            synchronized (store) {
                reply.addProperty("data", account.privateData);
            }
            return reply;
        } else if ("SetPrivateData".equals(todo)) {
            Store.Account account = tokenAccount(request);
            String data = CloudServer.string(request, "data");
            synchronized (store) {
                account.privateData = data == null ? "" : data;
            }
            return new JsonObject();
        }
        throw new Failure(ERR_BAD_REQUEST, "unknown todo " + todo);
    }

    private JsonObject tokenReply(Store.Account account, String resource) {
        Store.Token token = store.issueToken(account.userId, resource);
        JsonObject reply = new JsonObject();
        reply.addProperty("userId", account.userId);
        reply.addProperty("resource", resource);
        reply.addProperty("token", token.token);
        return reply;
    }

    /** The account whose token the request carries (userId, resource, token). */
    private Store.Account tokenAccount(JsonObject request) throws Failure {
        String userId = required(request, "userId");
        if (!store.checkToken(userId, CloudServer.string(request, "resource"), CloudServer.string(request, "token"))) {
            throw new Failure(ERR_BAD_TOKEN, "invalid token");
        }
        Store.Account account = store.accountById(userId);
        if (account == null) {
            throw new Failure(ERR_UNKNOWN_USER, "user does not exist");
        }
        return account;
    }

    private static String authType(String vendor) throws Failure {
        if ("QQ".equals(vendor)) {
            return Store.AUTH_QQ;
        } else if ("WEIBO".equals(vendor)) {
            return Store.AUTH_WEIBO;
        } else if ("WEIXIN".equals(vendor)) {
            return Store.AUTH_WECHAT;
        }
        throw new Failure(ERR_BAD_REQUEST, "unknown vendor " + vendor);
    }

    private static String required(JsonObject request, String name) throws Failure {
        String value = CloudServer.string(request, name);
        if (value == null || value.isEmpty()) {
            throw new Failure(ERR_BAD_REQUEST, name + " is required");
        }
        return value;
    }
}
