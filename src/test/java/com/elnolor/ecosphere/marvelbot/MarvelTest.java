/*
 * Drives each Marvel controller screen end to end. setUp logs the owner in and opens the main
 * page, open() taps a robot's row by nickname, and each test then either changes a Robot and waits
 * until the screen shows it, or taps controls and waits until the Robot records the command. The
 * local idleUntil moves the main looper's clock on in small steps, because ShadowChoreographer is
 * paused from setUp on. The sounds list and the operation-log table are the shared records that
 * tests count at the end.
 */
package com.elnolor.ecosphere.marvelbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.AppRun;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.dbdao.OperationLog;
import com.elnolor.ecosphere.dbdao.OperationLogDao;
import com.elnolor.ecosphere.ui.IntegralConsumablesForActivity;
import com.elnolor.ecosphere.ui.LoginActivity;
import com.elnolor.ecosphere.ui.MainPageActivity;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.view.ConsumablesProgressBar;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.ecosphere.xianbot.ui.AppointmentActivity;
import com.elnolor.ecosphere.xianbot.ui.EquipmentShareActivity;
import com.elnolor.ecosphere.xianbot.ui.WorkLogActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Robot;
import standin.StandIns;

/** The Marvel robots (MV1 "Kids room", MV2 "Study" on the owner's account) through the robot stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarvelTest {

    /**
     * Shadows of every MediaPlayer the app creates during a test, added in creation order by the
     * create listener in setUp, so a test can count button sounds and check their source and
     * state.
     */
    private final List<ShadowMediaPlayer> sounds = new ArrayList<ShadowMediaPlayer>();
    private MainPageActivity mainPage;

    @Before
    public void setUp() {
        AppRun.startStandIns();
        // Every media source reports a 500 ms duration and no preparation delay, so a button sound
        // can be prepared and played to its end as the looper clock moves on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen's start of the communication service is passed to the service here,
        // before the credentials are entered.
        AppRun.startRequestedServices();
        ((EditText) login.findViewById(R.id.username)).setText("owner");
        ((EditText) login.findViewById(R.id.password)).setText("ecosphere1");
        // Calls the login handler directly, as the button would, with null for the clicked view.
        login.login(null);
        Intent main = AppRun.nextStarted(login, MainPageActivity.class);
        mainPage = Robolectric.buildActivity(MainPageActivity.class, main).setup().get();
        // from here on frames are drawn as idleUntil moves the clock on (see there)
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Runs after every test, pass or fail, so background tasks this test started finish before the
     * next test's application is built.
     */
    @After
    public void settle() {
        AppRun.settle();
    }

    /**
     * Robots are looked up by their full address, the short id plus the shared domain: e0000004
     * gives e0000004@user-service.example.
     */
    private static Robot robot(String id) {
        return StandIns.robot(id + "@user-service.example");
    }

    /** Taps the robot's row on the main page and opens the controller it starts. */
    private MarvelControllerActivity open(final String nickname) {
        final ListView list = (ListView) mainPage.findViewById(R.id.listView_device);
        // A one-element array lets the lambda leave the matching index behind: when the check
        // returns true, the loop has stopped on that row.
        final int[] row = new int[1];
        idleUntil("the row " + nickname, () -> {
            for (row[0] = 0; row[0] < list.getAdapter().getCount(); row[0]++) {
                Object item = list.getAdapter().getItem(row[0]);
                // Rows that are not a Device, or that have no PrivateData, cannot match, so they
                // are skipped instead of failing on null.
                if (item instanceof Device && ((Device) item).getPrivateData() != null
                        && nickname.equals(((Device) item).getPrivateData().getNickName())) {
                    return true;
                }
            }
            return false;
        });
        list.performItemClick(null, row[0], row[0]);
        return controller(AppRun.nextStarted(mainPage, MarvelControllerActivity.class));
    }

    /**
     * setup runs create, start and resume; tests pass new Intent() to open the controller with no
     * extras.
     */
    private static MarvelControllerActivity controller(Intent intent) {
        return Robolectric.buildActivity(MarvelControllerActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitText(final Activity activity, final int id, int string) {
        final String expected = activity.getString(string);
        idleUntil(expected, () -> expected.equals(text(activity, id)));
    }

    /**
     * AppRun.idleUntil with the looper's clock moving on: the arrows swing and blink for as long as the robot
     * moves, so frames are drawn only as the clock passes them (ShadowChoreographer paused), never all at once.
     */
    private static void idleUntil(String what, Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 20000;
        try {
            // The check comes before any idling, so a condition that already holds returns at
            // once. Unlike AppRun.idleUntil, this loop does not pass started services on to the
            // service.
            while (!done.call()) {
                // assertTrue throws AssertionError, which is not an Exception, so a timeout passes
                // the catch below unwrapped, with this message.
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
                // Moves the looper clock on by 20 ms and runs whatever falls due, frames included,
                // so an animation advances only step by step with real time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void tap(Activity activity, int id) {
        // performClick returns true only when a click listener is set, so tapping a view that has
        // no handler fails the test.
        assertTrue(activity.findViewById(id).performClick());
    }

    private static OperationLogDao operationLogs() {
        // The app's local operation-log table, reached through the DAO session of the running
        // application.
        return ((GlobalApplication) RuntimeEnvironment.getApplication()).getDaoSession().getOperationLogDao();
    }

    @Test
    public void controllerOpensInTheModelsSkinAndShowsWhatTheRobotReports() {
        Robot mv2 = robot("e0000004");
        mv2.setChargeState("charging");
        mv2.setBattery(62);
        // One enabled schedule, so the alarm icon is expected to show; the empty list given to MV1
        // below leaves it hidden.
        mv2.setSchedules(Arrays.asList(new Robot.Schedule("workdays", true, "09:30", "0111110")));
        final MarvelControllerActivity kawayi = open("Study");
        // Finding forwardImage here, and upLayout for Kids room below, is how the test tells which
        // skin each controller opened in.
        assertNotNull(kawayi.findViewById(R.id.forwardImage));
        waitText(kawayi, R.id.current_statue, R.string.CHARGING);
        idleUntil("the battery", () -> "62%".equals(text(kawayi, R.id.battery)));
        idleUntil("the alarm icon", () -> kawayi.findViewById(R.id.alarm_tip).isShown());
        // The error codes are set on the Robot. The test expects the bump warning text for 111,
        // and the warning hidden again for 100.
        mv2.setError("111");
        waitText(kawayi, R.id.warningText, R.string.WARN_BUMP_ABNORMAL);
        assertTrue(kawayi.findViewById(R.id.warningText).isShown());
        mv2.setError("100");
        idleUntil("the warning to go", () -> !kawayi.findViewById(R.id.warningText).isShown());
        tap(kawayi, R.id.alarm_tip);
        AppRun.nextStarted(kawayi, AppointmentActivity.class);

        Robot mv1 = robot("e0000003");
        // off the dock and not cleaning
        mv1.setChargeState("charging");
        mv1.setChargeState("idle");
        mv1.setBattery(40);
        mv1.setSchedules(Collections.<Robot.Schedule>emptyList());
        final MarvelControllerActivity ironman = open("Kids room");
        assertNotNull(ironman.findViewById(R.id.upLayout));
        waitText(ironman, R.id.current_statue, R.string.IDLE);
        idleUntil("the battery", () -> "40%".equals(text(ironman, R.id.battery)));
        assertFalse(ironman.findViewById(R.id.alarm_tip).isShown());
    }

    @Test
    public void robotThatRefusesTheUserSaysSoAndTheControllerCloses() {
        Robot mv1 = robot("e0000003");
        // The list holds only u1000099 and not the owner's u1000001, so the robot refuses this
        // login.
        mv1.setAllowedUsers(Arrays.asList("u1000099"));
        try {
            MarvelControllerActivity controller = open("Kids room");
            // The expected tip is the tips_permission pattern with the DA611 string filled in.
            final String refused = String.format(controller.getString(R.string.tips_permission),
                    controller.getString(R.string.DA611));
            idleUntil("the refusal", () -> refused.equals(AppRun.tipText()));
            assertEquals(controller.getString(R.string.NoUsePermission),
                    ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
            assertTrue(controller.isFinishing());
        } finally {
            // Runs even when an assertion fails, so the allowed-user restriction does not carry
            // into another test.
            mv1.setAllowedUsers(null);
        }
    }

    @Test
    public void arrowsAndStartStopReachTheRobotWithTheButtonSoundAndAreLogged() {
        final Robot mv2 = robot("e0000004");
        mv2.setChargeState("charging");
        // a log kept since the day before yesterday makes the next one upload the table
        long twoDays = 2 * 24 * 3600 * 1000L;
        operationLogs().insert(new OperationLog("u1000001", "", mv2.getJid(), "07", "", "", "", "1", "",
                StringUtils.toDate(new Date(System.currentTimeMillis() - twoDays)), ""));
        // The live list of rows StandIns has received; before marks where this test's uploads
        // begin.
        final List<JsonObject> uploaded = StandIns.store().operationLogs;
        final int before = uploaded.size();
        MarvelControllerActivity kawayi = open("Study");
        waitText(kawayi, R.id.current_statue, R.string.CHARGING);
        final String[] moves = {"SpinRight", "forward", "SpinLeft", "backward"};
        int[] arrows = {R.id.rightImage, R.id.forwardImage, R.id.leftImage, R.id.backwardImage};
        for (int i = 0; i < arrows.length; i++) {
            final String move = moves[i];
            // Only the forward arrow (index 1) is expected to show manual cleaning; the two spins
            // and backward show idle.
            final String shown = kawayi.getString(i == 1 ? R.string.MANUAL_CLEAN : R.string.IDLE);
            tap(kawayi, arrows[i]);
            // Both must hold: the move has reached the Robot, and the status text has changed to
            // match it.
            idleUntil(move, () -> move.equals(mv2.getMove()) && shown.equals(text(kawayi, R.id.current_statue)));
        }
        // Two rows arrive: first the two-day-old row inserted above (type 07), then one this test
        // logged (type 05). The second carries the account, the robot type string and the robot's
        // address.
        idleUntil("the upload", () -> uploaded.size() == before + 2);
        assertEquals("07", uploaded.get(before).get("OperationType").getAsString());
        JsonObject right = uploaded.get(before + 1);
        assertEquals("05", right.get("OperationType").getAsString());
        assertEquals("u1000001", right.get("Account").getAsString());
        assertEquals(kawayi.getString(R.string.DA611), right.get("RobotType").getAsString());
        assertEquals(mv2.getJid(), right.get("RobotNo").getAsString());

        // Three taps on the same button: the first stops the movement, the second starts an auto
        // clean, the third stops that clean. Each step is checked at the robot and on screen.
        tap(kawayi, R.id.pauseImage);
        idleUntil("the stop", () -> mv2.getMove() == null);
        waitText(kawayi, R.id.current_statue, R.string.STOP);
        tap(kawayi, R.id.pauseImage);
        idleUntil("the clean", () -> "auto".equals(mv2.getCleanType()));
        waitText(kawayi, R.id.current_statue, R.string.AUTO_CLEAN);
        tap(kawayi, R.id.pauseImage);
        idleUntil("the stop", () -> "stop".equals(mv2.getCleanType()));
        waitText(kawayi, R.id.current_statue, R.string.STOP);

        final Robot mv1 = robot("e0000003");
        mv1.setChargeState("charging");
        MarvelControllerActivity ironman = open("Kids room");
        waitText(ironman, R.id.current_statue, R.string.CHARGING);
        int[] pads = {R.id.rightLayout, R.id.upLayout, R.id.leftLayout, R.id.downLayout};
        int[] highlights = {R.id.rightHighImage, R.id.upHighImage, R.id.leftHighImage, R.id.downHighImage};
        for (int i = 0; i < pads.length; i++) {
            final String move = moves[i];
            tap(ironman, pads[i]);
            idleUntil(move, () -> move.equals(mv1.getMove()));
            // The highlight for the pressed pad must show while the robot moves.
            assertTrue(ironman.findViewById(highlights[i]).isShown());
        }
        tap(ironman, R.id.pauseImage);
        idleUntil("the stop", () -> mv1.getMove() == null);
        waitText(ironman, R.id.current_statue, R.string.STOP);

        List<String> kept = new ArrayList<String>();
        for (OperationLog log : operationLogs().loadAll()) {
            kept.add(log.getOperationType());
        }
        // The table's nine remaining codes, in the order loadAll returns them; the uploaded 07 row
        // is not among them.
        assertEquals(Arrays.asList("01", "04", "03", "08", "05", "01", "04", "03", "06"), kept);
        // Twelve taps made sounds: four arrows and three pause taps on Study, four pads and one
        // pause tap on Kids room. Each tap created one player for press_button.
        assertEquals(12, sounds.size());
        for (ShadowMediaPlayer sound : sounds) {
            assertEquals(R.raw.press_button, sound.getSourceResId());
            // playing, or played to the end and released
            assertTrue(EnumSet.of(State.STARTED, State.END).contains(sound.getState()));
        }
    }

    @Test
    public void modesReachTheRobotAndTappingTheRunningModeStopsIt() {
        final Robot mv2 = robot("e0000004");
        mv2.setChargeState("charging");
        MarvelControllerActivity controller = open("Study");
        waitText(controller, R.id.current_statue, R.string.CHARGING);
        // The robot is already charging, so the request to go to the dock is refused with a toast
        // and the charge switch stays off.
        tap(controller, R.id.charge);
        assertEquals(controller.getString(R.string.ERR_NO_GO_CHARGING),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertFalse(((CompoundButton) controller.findViewById(R.id.charge)).isChecked());

        int[] modes = {R.id.auto, R.id.border, R.id.fixed};
        final String[] types = {"auto", "border", "spot"};
        int[] shown = {R.string.AUTO_CLEAN, R.string.BORDER, R.string.SPOT_CLEAN};
        // Each mode tap must reach the robot with its clean type, show its status, and leave only
        // the tapped mode checked among the three.
        for (int i = 0; i < modes.length; i++) {
            final String type = types[i];
            tap(controller, modes[i]);
            idleUntil(type, () -> type.equals(mv2.getCleanType()));
            waitText(controller, R.id.current_statue, shown[i]);
            for (int mode : modes) {
                assertEquals(mode == modes[i], ((CompoundButton) controller.findViewById(mode)).isChecked());
            }
        }
        // Tapping the running mode again sends stop instead of restarting it, and clears its
        // check.
        tap(controller, R.id.fixed);
        idleUntil("the stop", () -> "stop".equals(mv2.getCleanType()));
        waitText(controller, R.id.current_statue, R.string.STOP);
        assertFalse(((CompoundButton) controller.findViewById(R.id.fixed)).isChecked());

        // Three charge taps in a row: the first heads for the dock (go), the second stops (idle),
        // and the third is expected to show charging, with the Robot already in that state.
        tap(controller, R.id.charge);
        idleUntil("the way to the dock", () -> "go".equals(mv2.getChargeState()));
        waitText(controller, R.id.current_statue, R.string.GO_CHARGING);
        assertTrue(((CompoundButton) controller.findViewById(R.id.charge)).isChecked());
        tap(controller, R.id.charge);
        idleUntil("the stop", () -> "idle".equals(mv2.getChargeState()));
        waitText(controller, R.id.current_statue, R.string.IDLE);
        tap(controller, R.id.charge);
        waitText(controller, R.id.current_statue, R.string.CHARGING);
        assertEquals("charging", mv2.getChargeState());
    }

    @Test
    public void settingRowsOpenTheirScreensAndTheSoundSwitchIsKept() {
        MarvelControllerActivity controller = open("Study");
        tap(controller, R.id.right);
        MarvelSettingActivity settings = Robolectric.buildActivity(MarvelSettingActivity.class,
                AppRun.nextStarted(controller, MarvelSettingActivity.class)).setup().get();
        // rows and screens are paired by index: each row must start the activity at the same
        // position.
        int[] rows = {R.id.themeSetText, R.id.appointment_time, R.id.Job_log, R.id.Consumable_timing,
                R.id.equipment_sharing};
        List<Class<? extends Activity>> screens = Arrays.<Class<? extends Activity>>asList(
                MarvelSkinChangeActivity.class, AppointmentActivity.class, WorkLogActivity.class,
                MarvelConsumablesActivity.class, EquipmentShareActivity.class);
        for (int i = 0; i < rows.length; i++) {
            tap(settings, rows[i]);
            AppRun.nextStarted(settings, screens.get(i));
        }

        CompoundButton sound = (CompoundButton) settings.findViewById(R.id.soundSwitch);
        // The sound switch starts on. After one click, a newly built settings screen reads it back
        // as off, and a mode tap on a new controller then creates no player.
        assertTrue(sound.isChecked());
        sound.performClick();
        settings = Robolectric.buildActivity(MarvelSettingActivity.class).setup().get();
        assertFalse(((CompoundButton) settings.findViewById(R.id.soundSwitch)).isChecked());
        controller = controller(new Intent());
        // Cleared so that only players made by the tap below are counted.
        sounds.clear();
        tap(controller, R.id.auto);
        assertTrue(sounds.isEmpty());
    }

    @Test
    public void choosingASkinSavesItAndTheControllerOpensInIt() {
        // Once Kids room has been opened, the chooser is expected to mark the ironman skin as in
        // use.
        open("Kids room");
        MarvelSkinChangeActivity chooser = Robolectric.buildActivity(MarvelSkinChangeActivity.class).setup().get();
        Button ironmanButton = (Button) chooser.findViewById(R.id.ironmanButton);
        assertEquals(chooser.getString(R.string.is_useing), ironmanButton.getText().toString());
        tap(chooser, R.id.kawayiImage);
        MarvelKawayiActivity kawayiPreview = Robolectric.buildActivity(MarvelKawayiActivity.class,
                AppRun.nextStarted(chooser, MarvelKawayiActivity.class)).setup().get();
        assertEquals("选择", text(kawayiPreview, R.id.kawayiButton));
        // Choosing the preview's skin closes the preview, and a controller opened afterwards with
        // no extras comes up in that skin; the other preview then offers its own choose button.
        tap(kawayiPreview, R.id.kawayiButton);
        assertTrue(kawayiPreview.isFinishing());
        assertNotNull(controller(new Intent()).findViewById(R.id.forwardImage));
        MarvelIronmanActivity ironmanPreview = Robolectric.buildActivity(MarvelIronmanActivity.class).setup().get();
        assertEquals("选择", text(ironmanPreview, R.id.ironmanButton));

        // A new chooser reads the saved choice back; choosing ironman goes straight to the
        // controller.
        chooser = Robolectric.buildActivity(MarvelSkinChangeActivity.class).setup().get();
        assertEquals(chooser.getString(R.string.is_useing), text(chooser, R.id.kawayiButton));
        tap(chooser, R.id.ironmanButton);
        Intent next = AppRun.nextStarted(chooser, MarvelControllerActivity.class);
        // Masks out the other flags so that only the clear-top bit is compared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(chooser.isFinishing());
        assertNotNull(controller(next).findViewById(R.id.upLayout));
    }

    @Test
    public void consumablesShowLifeResetAfterConfirmingAndBuyOpensTheMall() {
        final Robot mv2 = robot("e0000004");
        open("Study");
        final MarvelConsumablesActivity consumables = Robolectric.buildActivity(MarvelConsumablesActivity.class)
                .setup().get();
        final ConsumablesProgressBar ring = (ConsumablesProgressBar) consumables.findViewById(R.id.consumables);
        // Life values come from the Robot. The ring first shows the side brush, then switches to
        // the HEPA value after that tab is tapped.
        final int sideBrush = mv2.getLifeSpan("SideBrush");
        idleUntil("the side brush", () -> ring.getProgress() == sideBrush);
        final int hepa = mv2.getLifeSpan("DustCaseHeap");
        tap(consumables, R.id.hepa_consumables);
        idleUntil("the HEPA filter", () -> ring.getProgress() == hepa);
        // Below 100, so the reset to 100 is a visible change.
        assertTrue(hepa < 100);

        tap(consumables, R.id.reset_consumables);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with the dialog's positive button must reset only the HEPA life, both at the
        // robot and in the ring; the side brush keeps its value.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the reset", () -> ring.getProgress() == 100);
        assertEquals(100, mv2.getLifeSpan("DustCaseHeap"));
        assertEquals(sideBrush, mv2.getLifeSpan("SideBrush"));

        tap(consumables, R.id.buy_consumables);
        AppRun.nextStarted(consumables, IntegralConsumablesForActivity.class);
    }
}
