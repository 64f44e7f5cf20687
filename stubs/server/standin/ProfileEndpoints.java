/*
 * Stand-in for the vendor's cloud API endpoints of the profile and points screens: user info,
 * user name and password changes, points, member levels, daily sign-in, points records, personal
 * details and household answers (kept in Store.members), and the region table, read from
 * stubs/server/regions.json (system property standin.regions).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ProfileEndpoints {

    static final String DAILY_SIGN = "APP_DAILY_SIGN";
    static final String FIRST_SETTING = "APP_FIRST_SETTING";
    // the app compares this text with its string The_award_has_been_issued
    static final String ALREADY_ISSUED = "The reward has already been issued";
    // points for what is rewarded once, as ForPointsActivity lists them
    static final int FIRST_SETTING_POINTS = 100;
    static final int DETAILS_POINTS = 100;
    static final int FILE_POINTS = 100;
    // member levels by growth, with the bounds of IntegralRules.getLevel: id, name (the app compares
    // the names it hard-codes), min, max
    static final Object[][] GROUPS = {
        {"1", "注册会员", 0, 100},
        {"2", "银牌会员", 101, 2000},
        {"3", "金牌会员", 2001, 5000},
        {"4", "钻石会员", 5001, 10000},
        {"5", "皇冠会员", 10001, 99999999},
    };

    private final Store store;

    ProfileEndpoints(Store store) {
        this.store = store;
    }

    void register(CloudServer server) {
        server.form("ESTCloud_IT_getinfobyuid", new CloudServer.FormEndpoint() {
            @Override
            public JsonElement handle(Map<String, String> params) throws CloudServer.Failure {
                synchronized (store) {
                    Store.Account account = account(params);
                    Member member = member(account);
                    JsonObject data = points(member);
                    data.addProperty("userId", account.userId);
                    data.addProperty("userName", account.nickname != null ? account.nickname : account.loginName);
                    data.addProperty("mobile", account.mobile);
                    data.addProperty("exp", String.valueOf(member.exp));
                    data.addProperty("signed", member.signDays.contains(today()) ? 1 : 0);
                    data.addProperty("usernameChanged", member.usernameChanged ? "1" : "0");
                    return data;
                }
            }
        });
        server.form("ESTCloud_IT_changeusername", new CloudServer.FormEndpoint() {
            @Override
            public JsonElement handle(Map<String, String> params) throws CloudServer.Failure {
                synchronized (store) {
                    Store.Account account = account(params);
                    String userName = CloudServer.required(params, "userName");
                    Member member = member(account);
                    if (member.usernameChanged) {
                        throw new CloudServer.Failure("The user name can be changed only once");
                    }
                    account.nickname = userName;
                    member.usernameChanged = true;
                    return new JsonObject();
                }
            }
        });
        server.form("ESTCloud_IT_changepass", new CloudServer.FormEndpoint() {
            @Override
            public JsonElement handle(Map<String, String> params) throws CloudServer.Failure {
                synchronized (store) {
                    Store.Account account = account(params);
                    String newPass = CloudServer.required(params, "newPass");
                    if (!CloudServer.required(params, "oldPass").equals(account.password)) {
                        throw new CloudServer.Failure("The old password is not correct");
                    }
                    account.password = newPass;
                    return new JsonObject();
                }
            }
        });
        server.form("ESTCloud_IT_checksigned", new CloudServer.FormEndpoint() {
            @Override
            public JsonElement handle(Map<String, String> params) throws CloudServer.Failure {
                synchronized (store) {
                    Member member = member(account(params));
                    String scene = CloudServer.required(params, "scene");
                    boolean done = DAILY_SIGN.equals(scene) ? member.signDays.contains(today())
                            : member.rewarded.contains(scene);
                    JsonObject data = new JsonObject();
                    data.addProperty("signed", done ? 1 : 0);
                    return data;
                }
            }
        });
        server.form("ESTCloud_IT_updateintegral", new CloudServer.FormEndpoint() {
            @Override
            public JsonElement handle(Map<String, String> params) throws CloudServer.Failure {
                synchronized (store) {
                    Member member = member(account(params));
                    String scene = CloudServer.required(params, "scene");
                    int points;
                    if (DAILY_SIGN.equals(scene)) {
                        String today = today();
                        if (member.signDays.contains(today)) {
                            throw new CloudServer.Failure(ALREADY_ISSUED);
                        }
                        // 5 on the first day, 5 more on each day in a row, up to 25 from the fifth
                        int run = 1;
                        while (run < 5 && member.signDays.contains(day(-run))) {
                            run++;
                        }
                        points = 5 * run;
                        member.signDays.add(today);
                        member.earn(points, "Daily sign-in");
                    } else if (FIRST_SETTING.equals(scene)) {
                        if (!member.rewarded.add(scene)) {
                            throw new CloudServer.Failure(ALREADY_ISSUED);
                        }
                        points = FIRST_SETTING_POINTS;
                        member.earn(points, "First robot set up");
                    } else {
                        throw new CloudServer.Failure("unknown scene " + scene);
                    }
                    JsonObject data = points(member);
                    data.addProperty("point_add", String.valueOf(points));
                    return data;
                }
            }
        });
        server.form("ESTCloud_IT_getintegral", new CloudServer.FormEndpoint() {
            @Override
            public JsonElement handle(Map<String, String> params) throws CloudServer.Failure {
                synchronized (store) {
                    Member member = member(account(params));
                    JsonObject data = new JsonObject();
                    data.addProperty("exp", String.valueOf(member.exp));
                    data.addProperty("point", String.valueOf(member.point));
                    return data;
                }
            }
        });
        server.form("ESTCloud_IT_getgrouplist", new CloudServer.FormEndpoint() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                JsonArray groups = new JsonArray();
                for (Object[] row : GROUPS) {
                    JsonObject group = new JsonObject();
                    group.addProperty("id", (String) row[0]);
                    group.addProperty("groupName", (String) row[1]);
                    group.addProperty("minExp", (Integer) row[2]);
                    group.addProperty("maxExp", (Integer) row[3]);
                    groups.add(group);
                }
                return groups;
            }
        });
        server.form("ESTCloud_IT_getintegralrecords", new CloudServer.FormEndpoint() {
            @Override
            public JsonElement handle(Map<String, String> params) throws CloudServer.Failure {
                synchronized (store) {
                    List<Member.Record> records = member(account(params)).records;
                    int page = number(params, "page");
                    int pageSize = number(params, "pageSize");
                    JsonArray rows = new JsonArray();
                    // newest first
                    for (int i = (page - 1) * pageSize; i < page * pageSize && i < records.size(); i++) {
                        rows.add(CloudServer.GSON.toJsonTree(records.get(records.size() - 1 - i)));
                    }
                    return rows;
                }
            }
        });
        server.form("ESTCloud_IT_getmemberbasic", new CloudServer.FormEndpoint() {
            @Override
            public JsonElement handle(Map<String, String> params) throws CloudServer.Failure {
                synchronized (store) {
                    return CloudServer.GSON.toJsonTree(member(account(params)).basic);
                }
            }
        });
        server.form("ESTCloud_IT_updatememberbasic", new CloudServer.FormEndpoint() {
            @Override
            public JsonElement handle(Map<String, String> params) throws CloudServer.Failure {
                synchronized (store) {
                    Member member = member(account(params));
                    update(member.basic, params);
                    if (complete(member.basic) && member.rewarded.add("DETAILS_COMPLETE")) {
                        member.earn(DETAILS_POINTS, "Personal details completed");
                    }
                    return new JsonObject();
                }
            }
        });
        server.json("Cloud_Registered", new CloudServer.JsonEndpoint() {
            @Override
            public String handle(JsonObject body) throws CloudServer.Failure {
                synchronized (store) {
                    Store.Account account = store.accountById(CloudServer.string(body, "Account"));
                    if (account == null) {
                        throw new CloudServer.Failure("user does not exist");
                    }
                    member(account).registered = body;
                    return "";
                }
            }
        });
        server.form("ESTCloud_IT_getmemberother", new CloudServer.FormEndpoint() {
            @Override
            public JsonElement handle(Map<String, String> params) throws CloudServer.Failure {
                synchronized (store) {
                    return CloudServer.GSON.toJsonTree(member(account(params)).other);
                }
            }
        });
        server.form("ESTCloud_IT_updatememberother", new CloudServer.FormEndpoint() {
            @Override
            public JsonElement handle(Map<String, String> params) throws CloudServer.Failure {
                synchronized (store) {
                    Member member = member(account(params));
                    update(member.other, params);
                    if (complete(member.other) && member.rewarded.add("FILE_COMPLETE")) {
                        member.earn(FILE_POINTS, "Personal file completed");
                    }
                    return new JsonObject();
                }
            }
        });
        server.json("ESTCloud_Sel_SYS_AppRegion", new CloudServer.JsonEndpoint() {
            @Override
            public String handle(JsonObject body) throws CloudServer.Failure {
                String parent = CloudServer.string(body, "parent_id");
                int parentId;
                try {
                    parentId = parent == null ? 0 : Integer.parseInt(parent);
                } catch (NumberFormatException e) {
                    throw new CloudServer.Failure("parent_id is not a number");
                }
                // the rows below parent_id at every depth: the app filters cities and areas from this one answer
                Set<Integer> parents = new HashSet<Integer>();
                parents.add(parentId);
                JsonArray rows = regions();
                JsonArray ds = new JsonArray();
                boolean added = true;
                while (added) {
                    added = false;
                    for (JsonElement row : rows) {
                        JsonObject region = row.getAsJsonObject();
                        int id = region.get("area_id").getAsInt();
                        if (parents.contains(region.get("parent_id").getAsInt()) && parents.add(id)) {
                            ds.add(region);
                            added = true;
                        }
                    }
                }
                JsonObject data = new JsonObject();
                data.add("ds", ds);
                return CloudServer.GSON.toJson(data);
            }
        });
    }

    private Store.Account account(Map<String, String> params) throws CloudServer.Failure {
        Store.Account account = store.accountById(CloudServer.required(params, "userId"));
        if (account == null) {
            throw new CloudServer.Failure("user does not exist");
        }
        return account;
    }

    private Member member(Store.Account account) {
        Member member = store.members.get(account.userId);
        if (member == null) {
            member = new Member();
            store.members.put(account.userId, member);
        }
        return member;
    }

    /** level and point as the app reads them after a sign-in. */
    private static JsonObject points(Member member) {
        JsonObject data = new JsonObject();
        for (Object[] row : GROUPS) {
            if (member.exp >= (Integer) row[2] && member.exp <= (Integer) row[3]) {
                data.addProperty("level", (String) row[1]);
            }
        }
        data.addProperty("point", String.valueOf(member.point));
        return data;
    }

    /** Sets the fields the request carries. */
    private static void update(Map<String, String> fields, Map<String, String> params) {
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (params.containsKey(field.getKey())) {
                field.setValue(params.get(field.getKey()));
            }
        }
    }

    private static boolean complete(Map<String, String> fields) {
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue().isEmpty() || "sex".equals(field.getKey()) && "0".equals(field.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static int number(Map<String, String> params, String name) throws CloudServer.Failure {
        try {
            return Integer.parseInt(CloudServer.required(params, name));
        } catch (NumberFormatException e) {
            throw new CloudServer.Failure(name + " is not a number");
        }
    }

    private static String today() {
        return day(0);
    }

    /** yyyy-MM-dd of the day this many days from today. */
    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /** The seed file's rows, read on each request. */
    private static JsonArray regions() {
        String accounts = System.getProperty("standin.accounts", "stubs/server/accounts.json");
        String path = System.getProperty("standin.regions",
                new File(new File(accounts).getAbsoluteFile().getParentFile(), "regions.json").getPath());
        try {
            Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8);
            try {
                return new Gson().fromJson(reader, JsonObject.class).getAsJsonArray("ds");
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("can not read " + path, e);
        }
    }
}
