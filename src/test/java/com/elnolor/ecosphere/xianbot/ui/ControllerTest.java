/*
 * Drives ControllerActivity under Robolectric against Robot objects from StandIns. Each test signs
 * in, taps a robot's row on the main page and builds the controller from the Intent that tap
 * started. It then changes the Robot's state or taps buttons, and polls with AppRun.idleUntil
 * until the screen or the Robot shows the expected result. The controller field is set by open and
 * read by the view helpers, so open must run before text, tap or any wait helper. Commands are
 * checked on the Robot's fields, in the local OperationLogDao and uploaded store logs, and in the
 * broadcast Intents counted by sent.
 */
package com.elnolor.ecosphere.xianbot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnolor.ecosphere.AppRun;
import com.elnolor.ecosphere.BroadcastConst;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.dbdao.OperationLog;
import com.elnolor.ecosphere.dbdao.OperationLogDao;
import com.elnolor.ecosphere.ui.MainPageActivity;
import com.elnolor.ecosphere.ui.RobotsTest;
import com.elnolor.ecosphere.util.StringUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Robot;
import standin.StandIns;

/** The xianbot controller against the stand-in robots. */
@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

    private static final String LIVING_ROOM = "e0000001@user-service.example";
    /**
     * Assigned by open and read by text, tap, checked and the wait helpers; each open replaces it,
     * so those helpers look at the most recently opened screen.
     */
    private ControllerActivity controller;

    @Before
    public void setUp() {
        AppRun.startStandIns();
    }

    /**
     * JUnit runs this after every test, passed or failed.
     */
    @After
    public void settle() {
        AppRun.settle();
    }

    /** Signs in as the owner and taps the robot's row on the main page. */
    private ControllerActivity open(int model, boolean online) {
        MainPageActivity main = RobotsTest.signIn("owner", "ecosphere1");
        // The row is found by its label: the model string, a '|' and the online or offline string,
        // e.g. the DG710 name, '|' and the online text for open(R.string.DG710, true).
        RobotsTest.tapRow(main, main.getString(model) + "|" + main.getString(online ? R.string.online : R.string.offline));
        // The controller is built from the Intent the row tap started, so it carries whatever that
        // tap put in it rather than one made here.
        Intent intent = AppRun.nextStarted(main, ControllerActivity.class);
        // setup() takes the activity through create, start and resume, so on return the screen has
        // already sent its opening round of questions, which the offline test counts at one each.
        controller = Robolectric.buildActivity(ControllerActivity.class, intent).setup().get();
        return controller;
    }

    /**
     * Sets the state the tests start from: charging, 85% battery, error code "100" and no
     * schedules, shown as CHARGING and "85%"; tests then change single fields on the returned
     * Robot.
     */
    private static Robot robotOnDock(String jid) {
        Robot robot = StandIns.robot(jid);
        robot.setChargeState("charging");
        robot.setBattery(85);
        robot.setError("100");
        robot.setSchedules(Collections.<Robot.Schedule>emptyList());
        return robot;
    }

    private String text(int id) {
        return ((TextView) controller.findViewById(id)).getText().toString();
    }

    private void waitForStatus(int status) {
        waitForText(R.id.current_statue, controller.getString(status));
    }

    /** Waits until the view is visible and shows the text (any text when null). */
    private void waitForText(final int id, final String text) {
        AppRun.idleUntil("the text " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Visibility is tested first, so a hidden view with the right text does not end
                // the wait; with null text only visibility counts, as for alarm_tip.
                return controller.findViewById(id).getVisibility() == View.VISIBLE
                        && (text == null || text.equals(text(id)));
            }
        });
    }

    private void tap(int id) {
        controller.findViewById(id).performClick();
    }

    @Test
    public void openingAsksTheRobotsStateAndShowsIt() {
        final Robot robot = robotOnDock(LIVING_ROOM);
        robot.setSchedules(Arrays.asList(new Robot.Schedule("morning", true, "09:00", "0111110")));
        robot.setClock(LocalDateTime.now().minusHours(5));
        open(R.string.DG710, true);
        waitForStatus(R.string.CHARGING);
        waitForText(R.id.battery, "85%");
        waitForText(R.id.alarm_tip, null);
        // The Robot reports its clock as "yyyy-MM-dd HH:mm"; it was set five hours back, so being
        // within one minute of now shows the screen set it on opening.
        LocalDateTime clock = LocalDateTime.parse(robot.getClock(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        assertTrue(robot.getClock(), Math.abs(Duration.between(LocalDateTime.now(), clock).toMinutes()) <= 1);

        // No tap follows: the error and battery changes reach the screen only through its repeated
        // status questions. Error "102" must show the warning_hostHang tip, and 9% must show the
        // low-battery mark.
        robot.setError("102");
        waitForText(R.id.warm_tip, controller.getString(R.string.warning_hostHang));
        robot.setBattery(9);
        waitForText(R.id.battery, "9%");
        assertEquals(View.VISIBLE, controller.findViewById(R.id.low_electricity).getVisibility());
        // Setting the error back to robotOnDock's value must hide the warning again.
        robot.setError("100");
        AppRun.idleUntil("the warning to go", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controller.findViewById(R.id.warm_tip).getVisibility() != View.VISIBLE;
            }
        });
    }

    private void waitForRobot(final Robot robot, final String cleanType, final String speed) {
        AppRun.idleUntil("the robot to " + cleanType + " " + speed, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both fields must match, so after a speed tap the wait also proves the clean type
                // did not change.
                return cleanType.equals(robot.getCleanType()) && speed.equals(robot.getCleanSpeed());
            }
        });
    }

    private boolean checked(int id) {
        return ((CompoundButton) controller.findViewById(id)).isChecked();
    }

    @Test
    public void cleanModesAndWindSpeedReachTheRobotAndItsReportsShow() {
        final Robot robot = robotOnDock(LIVING_ROOM);
        open(R.string.DG710, true);
        waitForStatus(R.string.CHARGING);
        // Charge on a robot that is already charging only shows the ERR_NO_GO_CHARGING toast; the
        // Robot's charge state stays "charging".
        tap(R.id.charge);
        assertEquals(controller.getString(R.string.ERR_NO_GO_CHARGING),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertEquals("charging", robot.getChargeState());

        // Auto starts at standard speed; a second auto tap sends stop, keeps the strong speed
        // chosen in between and unchecks the button.
        tap(R.id.auto);
        waitForRobot(robot, "auto", "standard");
        waitForStatus(R.string.AUTO_CLEAN);
        assertTrue(checked(R.id.auto));
        tap(R.id.strong);
        waitForRobot(robot, "auto", "strong");
        tap(R.id.auto);
        waitForRobot(robot, "stop", "strong");
        waitForStatus(R.string.STOP);
        assertFalse(checked(R.id.auto));

        // Each mode button sets the clean type while the strong speed stays; a speed tap
        // afterwards leaves the single-room mode checked.
        tap(R.id.border);
        waitForRobot(robot, "border", "strong");
        waitForStatus(R.string.BORDER);
        tap(R.id.fixed);
        waitForRobot(robot, "spot", "strong");
        waitForStatus(R.string.SPOT_CLEAN);
        tap(R.id.singleroom);
        waitForRobot(robot, "singleRoom", "strong");
        waitForStatus(R.string.SINGLE_ROOM);
        tap(R.id.standard);
        waitForRobot(robot, "singleRoom", "standard");
        assertTrue(checked(R.id.singleroom));

        // Charge during a clean first sets the clean type to stop and shows GO_CHARGING.
        tap(R.id.charge);
        waitForStatus(R.string.GO_CHARGING);
        assertEquals("stop", robot.getCleanType());
        // the robot takes two seconds back to the dock
        waitForStatus(R.string.CHARGING);
        assertEquals("charging", robot.getChargeState());
    }

    private void waitForMove(final Robot robot, final String move) {
        AppRun.idleUntil("the robot to move " + move, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null move means the Robot has stopped moving.
                return move == null ? robot.getMove() == null : move.equals(robot.getMove());
            }
        });
    }

    @Test
    public void arrowsMoveTheRobotAndTheMiddleButtonStartsAndStops() {
        Robot robot = robotOnDock(LIVING_ROOM);
        open(R.string.DG710, true);
        waitForStatus(R.string.CHARGING);
        // An arrow takes the robot off the dock (charge state "idle") and shows MANUAL_CLEAN;
        // after a second arrow the status reads IDLE.
        tap(R.id.top);
        waitForMove(robot, "forward");
        assertEquals(controller.getString(R.string.MANUAL_CLEAN), text(R.id.current_statue));
        assertEquals("idle", robot.getChargeState());
        tap(R.id.left);
        waitForMove(robot, "SpinLeft");
        assertEquals(controller.getString(R.string.IDLE), text(R.id.current_statue));
        tap(R.id.to_right);
        waitForMove(robot, "SpinRight");
        tap(R.id.bottom);
        waitForMove(robot, "backward");

        // The middle button toggles. From moving, it stops the robot (no move, clean type stop).
        // The next tap starts auto at standard speed, and the one after stops it again.
        tap(R.id.pause);
        waitForMove(robot, null);
        assertEquals("stop", robot.getCleanType());
        waitForStatus(R.string.STOP);
        tap(R.id.pause);
        waitForRobot(robot, "auto", "standard");
        waitForStatus(R.string.AUTO_CLEAN);
        tap(R.id.pause);
        waitForRobot(robot, "stop", "standard");
        waitForStatus(R.string.STOP);
    }

    private static OperationLog earlierTap(String date) {
        // A log row of type "01" for the robot with the given date; only the date varies between
        // uses, since uploading depends on row count and on age.
        return new OperationLog("u1000001", "DG710", LIVING_ROOM + "/robot", "01", "", "", "", "1", "1.0", date, "");
    }

    private static void waitForUpload(final int logs) {
        AppRun.idleUntil(logs + " operation logs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least rather than exactly, so the wait also ends if more logs have come in.
                return StandIns.store().operationLogs.size() >= logs;
            }
        });
    }

    @Test
    public void commandTapsAreLoggedAndUploadedAtThirtyRowsOrADayOld() {
        robotOnDock(LIVING_ROOM);
        open(R.string.DG710, true);
        OperationLogDao dao = ((GlobalApplication) RuntimeEnvironment.getApplication()).getDaoSession()
                .getOperationLogDao();
        String now = StringUtils.toDate(new Date());
        // 28 seeded rows plus the strong tap make 29, one below the 30 that triggers an upload.
        for (int i = 0; i < 28; i++) {
            dao.insert(earlierTap(now));
        }
        List<JsonObject> uploaded = StandIns.store().operationLogs;
        int before = uploaded.size();
        tap(R.id.strong);
        // The tap is stored as row index 28 with type "16", the signed-in account, the JID with
        // "/robot" and the model's display string.
        assertEquals(29, dao.count());
        OperationLog tapped = dao.loadAll().get(28);
        assertEquals("16", tapped.getOperationType());
        assertEquals("u1000001", tapped.getAccount());
        assertEquals(LIVING_ROOM + "/robot", tapped.getRobotNo());
        assertEquals(controller.getString(R.string.DG710), tapped.getRobotType());

        // The standard tap is the 30th row, so the table is emptied and all 30 go up in order: the
        // 28 seeded rows, the "16" at before + 28 and the "15" at before + 29.
        tap(R.id.standard);
        assertEquals(0, dao.count());
        waitForUpload(before + 30);
        assertEquals(before + 30, uploaded.size());
        assertEquals("15", uploaded.get(before + 29).get("OperationType").getAsString());
        assertEquals("16", uploaded.get(before + 28).get("OperationType").getAsString());

        // One row dated 25 hours back is older than a day, so the next tap uploads although only
        // two rows are stored: both go up, making before + 32, with the tap last.
        dao.insert(earlierTap(StringUtils.toDate(new Date(System.currentTimeMillis() - 25 * 3600 * 1000L))));
        tap(R.id.strong);
        assertEquals(0, dao.count());
        waitForUpload(before + 32);
        assertEquals("16", uploaded.get(before + 31).get("OperationType").getAsString());
    }

    @Test
    public void aRobotThatRefusesTheUserShowsTheNoPermissionDialog() {
        Robot bedroom = robotOnDock("e0000002@user-service.example");
        // Only another account may use this robot, so the screen must show tips_permission with
        // the model name; finally puts back the list the other tests rely on.
        bedroom.setAllowedUsers(Arrays.asList("u2000000"));
        try {
            open(R.string.DM86G, true);
            final String refused = String.format(controller.getString(R.string.tips_permission),
                    controller.getString(R.string.DM86G));
            AppRun.idleUntil("the no-permission dialog", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return refused.equals(AppRun.tipText());
                }
            });
            // The dialog's sure button closes the controller.
            ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
            assertTrue(controller.isFinishing());
        } finally {
            bedroom.setAllowedUsers(Arrays.asList("u1000001"));
        }
    }

    /** How many times the screen has sent this command to the robot. */
    private static int sent(String jid, String td) {
        int sent = 0;
        // the status timer adds to the list from its own thread
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The count runs while holding the list's monitor; a broadcast counts when it goes to the
        // given JID and its message contains td="<td>", e.g. td="GetSched".
        synchronized (broadcasts) {
            for (Intent intent : broadcasts) {
                if (BroadcastConst.ACTION_FROM_DEEBOTMANAGER.equals(intent.getAction())
                        && jid.equals(intent.getStringExtra(BroadcastConst.BROADCAST_KEY_JID))
                        && intent.getStringExtra(BroadcastConst.BROADCAST_KEY_MESSAGE).contains("td=\"" + td + "\"")) {
                    sent++;
                }
            }
        }
        return sent;
    }

    /** Waits on the screen's real 3 s status timer: about 13 s. */
    @Test
    public void unansweredQuestionsAreAskedFourTimesMoreThenTheScreenGivesUp() {
        // This robot is offline, so none of the screen's questions are answered.
        final String garage = "e0000005@user-service.example/robot";
        assertFalse(StandIns.robot(garage).isOnline());
        open(R.string.DG710, false);
        // The opening round sends each question and SetTime once.
        assertEquals(1, sent(garage, "GetBatteryInfo"));
        assertEquals(1, sent(garage, "SetTime"));
        // Five GetSched are the opening round plus four timer rounds 3 s apart, about 12 s.
        AppRun.idleUntil("four more rounds of questions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent(garage, "GetSched") == 5;
            }
        });
        // the 10 s reply timeout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // With no reply by the timeout the status shows Did_not_get_to_the_value. Each status
        // question has gone out five times but SetTime only once, and no tip dialog is shown.
        assertEquals(controller.getString(R.string.Did_not_get_to_the_value), text(R.id.current_statue));
        for (String td : new String[] {"GetBatteryInfo", "GetCleanState", "GetChargeState", "GetSched"}) {
            assertEquals(td, 5, sent(garage, td));
        }
        assertEquals(1, sent(garage, "SetTime"));
        assertEquals(null, AppRun.tipText());

        // A command to the offline robot goes out once; after the same timeout the status gives up
        // again and the auto button is still enabled.
        tap(R.id.auto);
        assertEquals(1, sent(garage, "Clean"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(controller.getString(R.string.Did_not_get_to_the_value), text(R.id.current_statue));
        assertTrue(controller.findViewById(R.id.auto).isEnabled());
    }

    /** Draws the popup's map to target/screens/name and counts the cells drawn white (cleaned). */
    private int drawMap(String name) throws IOException {
        View map = controller.findViewById(R.id.griddingDraw);
        Bitmap bitmap = AppRun.drawToPng(map, name);
        // The map is read as a 150 by 150 grid, with cell the view width over 150 rounded down.
        // Each cell is sampled at its centre pixel, x from j and y from i. A 900 px width gives 6
        // px cells sampled at 3, 9, 15 and so on, and a cell counts only if that pixel is exactly
        // white.
        int cell = map.getWidth() / 150;
        int cleaned = 0;
        for (int i = 0; i < 150; i++) {
            for (int j = 0; j < 150; j++) {
                cleaned += bitmap.getPixel(cell * j + cell / 2, cell * i + cell / 2) == Color.WHITE ? 1 : 0;
            }
        }
        return cleaned;
    }

    /** The robot cleans 800 cells of 50 mm (2 m²) a minute; its clock is moved on to let minutes pass. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void thePictureButtonShowsTheCleanMapWithTimeAndArea() throws IOException {
        Robot robot = robotOnDock(LIVING_ROOM);
        open(R.string.DG710, true);
        waitForStatus(R.string.CHARGING);
        tap(R.id.auto);
        waitForStatus(R.string.AUTO_CLEAN);
        int minutes = 0;
        // The robot's clock is moved 3, then 6 minutes ahead; each pass opens the picture popup
        // and waits until its clean time reaches that many minutes.
        for (final int later : new int[] {3, 6}) {
            robot.setClock(LocalDateTime.now().plusMinutes(later));
            tap(R.id.picture);
            final String[] shown = new String[1];
            AppRun.idleUntil("a clean time of " + later + " min", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Every non-digit is removed, so "6 min" becomes "6"; an empty string means
                    // the time is not shown yet.
                    shown[0] = text(R.id.cleanFinishTotalTime).replaceAll("\\D", "");
                    return !shown[0].isEmpty() && Integer.parseInt(shown[0]) >= later;
                }
            });
            int worktime = Integer.parseInt(shown[0]);
            // The shown time must grow between the two passes.
            assertTrue(worktime > minutes);
            assertEquals(controller.getString(R.string.cleanStatue) + controller.getString(R.string.AUTO_CLEAN),
                    text(R.id.finish_clean));
            // At 2 m² and 800 cells a minute, a shown time of 6 minutes must give an area of 12
            // and 4800 white cells.
            assertEquals(String.format(controller.getString(R.string.cleanFamilyArea), 2 * worktime),
                    text(R.id.cleanFamilyArea));
            assertEquals(800 * worktime, drawMap("clean_map_" + later + "min"));
            minutes = worktime;
        }
        // Closes the popup.
        tap(R.id.continue_pic);
    }
}
