/*
 * Stand-in for the vendor's cloud API endpoints behind the robot screens, answering from the shared
 * Store in the envelope of NetworkThread.commitjsonObject: Cloud_TimedTask keeps the schedule rows
 * (TimedTask) that the schedule screen uploads, and ESTCloud_RobotCleanContinuedTime answers how
 * many minutes a robot has cleaned, worked out from the operation logs the controllers uploaded to
 * Cloud_OperationLog (the cloud's only record of cleans: the robot keeps its own work log).
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class RobotCloudEndpoints {

    // the controllers' OperationType codes that start a clean: auto, single room, spot, border
    static final List<String> CLEAN_STARTS = Arrays.asList("08", "09", "10", "14");
    // and those that end it: stop, back to the dock, the direction pad
    static final List<String> CLEAN_ENDS = Arrays.asList("06", "07", "01", "03", "04", "05");
    // OperationDate, as the app's StringUtils.toDate writes it
    static final DateTimeFormatter OPERATION_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Store store;

    RobotCloudEndpoints(Store store) {
        this.store = store;
    }

    void register(CloudServer server) {
        server.json("Cloud_TimedTask", new CloudServer.JsonEndpoint() {
            @Override
            public String handle(JsonObject body) throws CloudServer.Failure {
                // AppointmentAddActivity's TimedTaskList: {"TimedTaskList":[{"Account":..,"StartTime":..},..]}
                JsonElement tasks = body.get("TimedTaskList");
                if (tasks == null || !tasks.isJsonArray()) {
                    throw new CloudServer.Failure("TimedTaskList is required");
                }
                for (JsonElement task : tasks.getAsJsonArray()) {
                    if (!task.isJsonObject() || CloudServer.string(task.getAsJsonObject(), "Account") == null) {
                        throw new CloudServer.Failure("a timed task has no Account");
                    }
                }
                synchronized (store) {
                    for (JsonElement task : tasks.getAsJsonArray()) {
                        store.timedTasks.add(task.getAsJsonObject());
                    }
                }
                return "";
            }
        });
        server.json("ESTCloud_RobotCleanContinuedTime", new CloudServer.JsonEndpoint() {
            @Override
            public String handle(JsonObject body) throws CloudServer.Failure {
                String robotNo = CloudServer.string(body, "RobotNo");
                if (robotNo == null || robotNo.isEmpty()) {
                    throw new CloudServer.Failure("RobotNo is required");
                }
                return String.valueOf(cleanMinutes(robotNo));
            }
        });
    }

    /** The minutes of the cleans the robot's operation logs started and ended; one still going is left out. */
    long cleanMinutes(String robotNo) {
        List<JsonObject> logs = new ArrayList<JsonObject>();
        synchronized (store) {
            for (JsonObject log : store.operationLogs) {
                if (robotNo.equalsIgnoreCase(CloudServer.string(log, "RobotNo"))
                        && CloudServer.string(log, "OperationDate") != null) {
                    logs.add(log);
                }
            }
        }
        // the dates sort as text
        Collections.sort(logs, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return CloudServer.string(a, "OperationDate").compareTo(CloudServer.string(b, "OperationDate"));
            }
        });
        Duration total = Duration.ZERO;
        LocalDateTime start = null;
        for (JsonObject log : logs) {
            String type = CloudServer.string(log, "OperationType");
            LocalDateTime date;
            try {
                date = LocalDateTime.parse(CloudServer.string(log, "OperationDate"), OPERATION_DATE);
            } catch (DateTimeParseException e) {
                continue;
            }
            if (CLEAN_STARTS.contains(type) && start == null) {
                start = date;
            } else if (CLEAN_ENDS.contains(type) && start != null) {
                total = total.plus(Duration.between(start, date));
                start = null;
            }
        }
        return total.toMinutes();
    }
}
