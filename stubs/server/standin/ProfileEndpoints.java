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
import java.util.HashSet;
import java.util.Set;

class ProfileEndpoints {

    private final Store store;

    ProfileEndpoints(Store store) {
        this.store = store;
    }

    void register(CloudServer server) {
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
