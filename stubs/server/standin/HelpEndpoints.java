/*
 * Stand-in for the vendor's cloud API endpoints behind the help and about screens: the users'
 * feedback (ESTCloud_OP_Feedback) and the app version table (ESTCloud_OP_Version), seeded from
 * versions.json beside the accounts seed file. Both are called through commitjsonObject.
 */
package standin;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HelpEndpoints {

    public static class Feedback {
        public String appType;
        public String title;
        public String content;
        public String mobile;
    }

    /** A row of the version table, with the names the app reads. */
    public static class Version {
        public String Guid;
        public String AppType;
        public String VersionNumber;
        public String VersionName;
        public String VersionUrl;
        public String VersionDesc;
    }

    /** Seed file layout. */
    private static class Seed {
        List<Version> versions;
    }

    public final List<Feedback> feedback = Collections.synchronizedList(new ArrayList<Feedback>());
    public final List<Version> versions = Collections.synchronizedList(new ArrayList<Version>());

    HelpEndpoints() {
        File accounts = new File(System.getProperty("standin.accounts", "stubs/server/accounts.json"));
        File seedFile = new File(accounts.getAbsoluteFile().getParentFile(), "versions.json");
        try {
            Reader reader = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8);
            try {
                Seed seed = CloudServer.GSON.fromJson(reader, Seed.class);
                if (seed != null && seed.versions != null) {
                    versions.addAll(seed.versions);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("can not read " + seedFile, e);
        }
    }

    /** The versions of one app type, the highest version number first. */
    private List<Version> versionsOf(String appType) {
        List<Version> list = new ArrayList<Version>();
        synchronized (versions) {
            for (Version version : versions) {
                if (version.AppType.equals(appType)) {
                    list.add(version);
                }
            }
        }
        Collections.sort(list, new Comparator<Version>() {
            @Override
            public int compare(Version a, Version b) {
                return Integer.compare(Integer.parseInt(b.VersionNumber), Integer.parseInt(a.VersionNumber));
            }
        });
        return list;
    }

    void addTo(CloudServer server) {
        server.json("ESTCloud_OP_Feedback", new CloudServer.JsonEndpoint() {
            @Override
            public String handle(JsonObject body) throws CloudServer.Failure {
                Feedback entry = new Feedback();
                entry.appType = CloudServer.string(body, "AppType");
                entry.title = CloudServer.string(body, "Title");
                entry.content = CloudServer.string(body, "FeedbackContent");
                entry.mobile = CloudServer.string(body, "Mobile");
                if (entry.content == null || entry.content.isEmpty()) {
                    throw new CloudServer.Failure("FeedbackContent is required");
                }
                feedback.add(entry);
                return "";
            }
        });
        server.json("ESTCloud_OP_Version", new CloudServer.JsonEndpoint() {
            @Override
            public String handle(JsonObject body) throws CloudServer.Failure {
                String appType = CloudServer.string(body, "AppType");
                if (appType == null) {
                    throw new CloudServer.Failure("AppType is required");
                }
                JsonObject data = new JsonObject();
                data.add("ds", CloudServer.GSON.toJsonTree(versionsOf(appType)));
                return CloudServer.GSON.toJson(data);
            }
        });
    }
}
