/*
 * Stand-in for the vendor's member records behind the cloud API: one account's points and growth,
 * its daily sign-ins and points records, its personal details and household answers. Kept per
 * userId in Store.members and changed by ProfileEndpoints.
 */
package standin;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Member {

    /** One line of the points history, in the fields IntegralRecordActivity shows. */
    public static class Record {
        public String atime;
        public String point_value;
        public String prompt;
    }

    // points to spend
    public int point;
    // growth: every point earned, never lowered by spending
    public int exp;
    public boolean usernameChanged;
    // days signed in with APP_DAILY_SIGN, yyyy-MM-dd, in order
    public final List<String> signDays = new ArrayList<String>();
    // oldest first
    public final List<Record> records = new ArrayList<Record>();
    // scenes rewarded once per account (first setup, details and file completed)
    public final Set<String> rewarded = new HashSet<String>();
    // Getmemberbasic: sex "0" and empty strings until filled in
    public final Map<String, String> basic = new LinkedHashMap<String, String>();
    // FamilyInfo: the display strings the app sends
    public final Map<String, String> other = new LinkedHashMap<String, String>();
    // the last Cloud_Registered body
    public JsonObject registered;

    public Member() {
        for (String name : new String[] {"trueName", "sex", "birthday", "province", "city", "area", "contactAddr",
                "email"}) {
            basic.put(name, "sex".equals(name) ? "0" : "");
        }
        for (String name : new String[] {"familyArea", "hasPet", "hasChild", "webTime"}) {
            other.put(name, "");
        }
    }

    /** Adds points and as much growth, and records them. */
    public void earn(int points, String prompt) {
        point += points;
        exp += points;
        Record record = new Record();
        record.atime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        record.point_value = String.valueOf(points);
        record.prompt = prompt;
        records.add(record);
    }
}
