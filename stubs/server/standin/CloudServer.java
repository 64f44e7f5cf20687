/*
 * Stand-in for the vendor's cloud API (https://<any host>:8082/ESTCloud/<endpoint>, with the
 * sign-in stand-in's key pair), answering from the shared in-memory Store. Each endpoint answers in
 * the envelope that its caller in the app parses: NetworkThread.commit (form POST) reads
 * {"code","msg","errordesc","data":{...}}, code "0000" meaning success;
 * NetworkThread.commitjsonObject (raw JSON body, though its content type says form) reads
 * {"errorcode":"1","data":"...","ErrorDesc":""}.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class CloudServer {

    static final String PREFIX = "/ESTCloud/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Store store;
    private final HttpsServer server;
    // endpoint name -> handler
    private final Map<String, HttpHandler> endpoints = new HashMap<String, HttpHandler>();

    /** An endpoint called through NetworkThread.commit: form fields in, data object out. */
    interface FormEndpoint {
        /** Returns the data object (or list), or throws Failure. */
        JsonElement handle(Map<String, String> params) throws Failure;
    }

    /** An endpoint called through NetworkThread.commitjsonObject: JSON body in, data string out. */
    interface JsonEndpoint {
        /** Returns the data string, or throws Failure. */
        String handle(JsonObject body) throws Failure;
    }

    static class Failure extends Exception {
        final String code;

        Failure(String code, String message) {
            super(message);
            this.code = code;
        }

        Failure(String message) {
            this("0001", message);
        }
    }

    public CloudServer(Store store, int port, Executor executor) throws IOException, GeneralSecurityException {
        this.store = store;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SignInServer.sslContext()));
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        addEndpoints();
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void addEndpoints() {
        new ProfileEndpoints(store).register(this);
        form("ESTCloud_IT_getpassword", new FormEndpoint() {
            @Override
            public JsonObject handle(Map<String, String> params) throws Failure {
                Store.Account account = store.accountByLoginName(required(params, "loginName"));
                if (account == null) {
                    throw new Failure("user does not exist");
                }
                JsonObject data = new JsonObject();
                data.addProperty("passStr", account.passwordMd5());
                data.addProperty("userId", account.userId);
                return data;
            }
        });
        form("ESTCloud_IT_bindmobile", new FormEndpoint() {
            @Override
            public JsonObject handle(Map<String, String> params) throws Failure {
                Store.Account account = store.accountForOpenId(required(params, "authType"), required(params, "openId"));
                JsonObject data = new JsonObject();
                data.addProperty("userId", account.userId);
                return data;
            }
        });
        json("Cloud_LoginOrOut", new JsonEndpoint() {
            @Override
            public String handle(JsonObject body) throws Failure {
                if (!body.has("Account") || !body.has("State")) {
                    throw new Failure("Account and State are required");
                }
                store.addLoginRecord(body);
                return "";
            }
        });
        json("Cloud_OperationLog", new JsonEndpoint() {
            @Override
            public String handle(JsonObject body) throws Failure {
                // the controllers' OperationLogList: {"OperationLogList":[{"Account":..,"OperationType":..},..]}
                JsonElement logs = body.get("OperationLogList");
                if (logs == null || !logs.isJsonArray()) {
                    throw new Failure("OperationLogList is required");
                }
                for (JsonElement log : logs.getAsJsonArray()) {
                    if (!log.isJsonObject()) {
                        throw new Failure("an operation log is not a JSON object");
                    }
                }
                store.addOperationLogs(logs.getAsJsonArray());
                return "";
            }
        });
        new RobotCloudEndpoints(store).register(this);
        json("ESTCloud_IOSPush_Message", new JsonEndpoint() {
            @Override
            public String handle(JsonObject body) throws Failure {
                String userId = string(body, "userId");
                if (store.accountById(userId) == null) {
                    throw new Failure("user does not exist");
                }
                store.addPushRegistration(userId, string(body, "Token"), string(body, "AppType"));
                return "";
            }
        });
        store.help.addTo(this);
        new MallEndpoints(store).register(this);
    }

    void form(String name, final FormEndpoint endpoint) {
        endpoints.put(name, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject reply = new JsonObject();
                try {
                    JsonElement data = endpoint.handle(parseForm(readBody(exchange)));
                    reply.addProperty("code", "0000");
                    reply.addProperty("msg", "");
                    reply.addProperty("errordesc", "");
                    reply.add("data", data);
                } catch (Failure failure) {
                    reply.addProperty("code", failure.code);
                    reply.addProperty("msg", failure.getMessage());
                    reply.addProperty("errordesc", failure.getMessage());
                }
                send(exchange, 200, GSON.toJson(reply));
            }
        });
    }

    void json(String name, final JsonEndpoint endpoint) {
        endpoints.put(name, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject reply = new JsonObject();
                try {
                    JsonElement body;
                    try {
                        body = JsonParser.parseString(readBody(exchange));
                    } catch (RuntimeException e) {
                        throw new Failure("the body is not JSON");
                    }
                    if (!body.isJsonObject()) {
                        throw new Failure("the body is not a JSON object");
                    }
                    reply.addProperty("errorcode", "1");
                    reply.addProperty("data", endpoint.handle(body.getAsJsonObject()));
                    reply.addProperty("ErrorDesc", "");
                } catch (Failure failure) {
                    reply = new JsonObject();
                    reply.addProperty("errorcode", "0");
                    reply.addProperty("data", "");
                    reply.addProperty("ErrorDesc", failure.getMessage());
                }
                send(exchange, 200, GSON.toJson(reply));
            }
        });
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            HttpHandler handler = path.startsWith(PREFIX) ? endpoints.get(path.substring(PREFIX.length())) : null;
            if (handler == null) {
                send(exchange, 404, "");
                return;
            }
            handler.handle(exchange);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "");
        }
    }

    static String required(Map<String, String> params, String name) throws Failure {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new Failure(name + " is required");
        }
        return value;
    }

    /** A string member, or null when absent or JSON null. */
    static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
