/*
 * Exercises SettingActivity and the consumables, work log, schedule and sharing screens it leads
 * to, under Robolectric, against the Robot and Store objects from StandIns. Most tests first sign
 * in through LoginActivity. open builds each screen with no Intent, so the robot is chosen only by
 * setting the JID, device type and a null device info on the MyDeebotManager singleton first.
 * Helpers wrap idle-polling, toasts and alert-dialog confirmation. The schedule and sharing tests
 * pass results from the add and repeat screens back by hand with receiveResult.
 */
package com.elnolor.ecosphere.xianbot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnolor.ecosphere.AppRun;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.ui.IntegralConsumablesForActivity;
import com.elnolor.ecosphere.ui.LoginActivity;
import com.elnolor.ecosphere.ui.MainPageActivity;
import com.elnolor.ecosphere.view.ConsumablesProgressBar;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Robot;
import standin.StandIns;
import standin.Store;

/** The robot's settings screens against the robot and cloud stand-ins, signed in as the owner. */
@RunWith(RobolectricTestRunner.class)
public class RobotSettingsTest {

    /**
     * Full JID with the "/robot" suffix, used both to pick the robot on the manager and to find
     * its Robot and its log rows.
     */
    private static final String LIVING_ROOM = "e0000001@user-service.example/robot";

    @Before
    public void setUp() {
        AppRun.startStandIns();
        // the manager a screen of an earlier test left open belongs to that test's app
        MyDeebotManager.getInstance().setDeebotManager(null);
    }

    @After
    public void settle() {
        AppRun.settle();
    }

    /** Signs in as the owner through LoginActivity; the main page opens once XMPP is up. */
    private static void signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Robolectric only records startService calls, so the services the login screen asked for
        // are started here, before the login tap needs them.
        AppRun.startRequestedServices();
        ((EditText) login.findViewById(R.id.username)).setText("owner");
        ((EditText) login.findViewById(R.id.password)).setText("ecosphere1");
        // Finds the view showing the login string and taps it; nextStarted then expects
        // MainPageActivity to have been started.
        AppRun.withText(login, R.string.login).performClick();
        AppRun.nextStarted(login, MainPageActivity.class);
    }

    /** Chooses the robot as a tap on its main-page row does, then opens the screen. */
    private static <T extends Activity> ActivityController<T> open(Class<T> screen, String jid,
            MyDeebotManager.DeviceType type) {
        // The three fields live on the singleton and outlast a screen. Each open overwrites them,
        // so in the consumables test the second screen sees XIANBOT though the first saw DG711,
        // and the device info starts null every time.
        MyDeebotManager.getInstance().setDeviceInfo(null);
        MyDeebotManager.getInstance().setJid(jid);
        MyDeebotManager.getInstance().setDeviceType(type);
        // setup() runs through resume, so the screen's first requests are sent before return; the
        // controller is returned so a test can pause and resume the screen.
        return Robolectric.buildActivity(screen).setup();
    }

    private static String text(View parent, int id) {
        // Looks under the given parent, so it also reads views inside adapter rows built outside
        // the window.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static void confirm() {
        // Taps the positive button of the latest AlertDialog, which answers the reset and delete
        // questions.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void settingsShowFirmwareAndOpenTheRobotScreens() {
        signIn();
        String bedroom = "e0000002@user-service.example/robot";
        ActivityController<SettingActivity> screen = open(SettingActivity.class, bedroom,
                MyDeebotManager.DeviceType.DM86G);
        SettingActivity settings = screen.get();
        TextView version = (TextView) settings.findViewById(R.id.host_version);
        // Waits for the firmware version seeded for this robot.
        AppRun.waitForText(version, "2.1.0");
        // Rows and screens are paired by index: each row's click must start the screen at the same
        // position.
        int[] rows = {R.id.appointment_time, R.id.Job_log, R.id.Consumable_timing, R.id.equipment_sharing};
        List<Class<? extends Activity>> screens = Arrays.<Class<? extends Activity>>asList(AppointmentActivity.class,
                WorkLogActivity.class, ConsumablesActivity.class, EquipmentShareActivity.class);
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            AppRun.nextStarted(settings, screens.get(i));
        }

        // the robot's firmware is updated while the screen is away; back in front, it asks again
        screen.pause();
        // The loop keeps the last device whose jid matches the bedroom JID.
        Store.Device device = null;
        for (Store.Device seeded : StandIns.store().devices) {
            device = bedroom.equals(seeded.jid()) ? seeded : device;
        }
        // Changed only while the screen is paused and restored in finally, so the seeded value is
        // back even if the wait fails.
        device.firmware = "2.2.0";
        try {
            screen.resume();
            AppRun.waitForText(version, "2.2.0");
        } finally {
            device.firmware = "2.1.0";
        }

        // a new process knows no robot yet
        screen.pause();
        MyDeebotManager.getInstance().setJid(null);
        // Building the screen with no JID set must not throw; nothing else is checked.
        Robolectric.buildActivity(SettingActivity.class).setup();
    }

    @Test
    public void consumablesShowLifeResetAskAndBuyOpensTheMall() {
        signIn();
        final Robot robot = StandIns.robot(LIVING_ROOM);
        // no seeded robot is a DG711 (class 103): the living-room robot answers for one
        ConsumablesActivity screen = open(ConsumablesActivity.class, LIVING_ROOM,
                MyDeebotManager.DeviceType.DG711).get();
        final ConsumablesProgressBar ring = (ConsumablesProgressBar) screen.findViewById(R.id.consumables);
        // The ring first shows the side brush. The HEPA tab switches it to DustCaseHeap, and the
        // roller tab, visible for DG711, switches it to Brush, each value read from the Robot.
        waitForRing(ring, robot.getLifeSpan("SideBrush"));
        screen.findViewById(R.id.hepa_consumables).performClick();
        waitForRing(ring, robot.getLifeSpan("DustCaseHeap"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.roller).getVisibility());
        screen.findViewById(R.id.roller).performClick();
        waitForRing(ring, robot.getLifeSpan("Brush"));

        // Reset asks first; after confirming, both the ring and the Robot's Brush are at 100, so
        // reset applies to the part selected last.
        screen.findViewById(R.id.reset_consumables).performClick();
        confirm();
        waitForRing(ring, 100);
        assertEquals(100, robot.getLifeSpan("Brush"));

        // Buy opens IntegralConsumablesForActivity.
        screen.findViewById(R.id.buy_consumables).performClick();
        AppRun.nextStarted(screen, IntegralConsumablesForActivity.class);

        // other models have no roller
        ConsumablesActivity other = open(ConsumablesActivity.class, LIVING_ROOM,
                MyDeebotManager.DeviceType.XIANBOT).get();
        assertEquals(View.GONE, other.findViewById(R.id.roller).getVisibility());
    }

    private static void waitForRing(final ConsumablesProgressBar ring, final int percent) {
        AppRun.idleUntil("the ring at " + percent, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only an exact match ends the wait.
                return ring.getProgress() == percent;
            }
        });
    }

    private static JsonObject operation(String jid, String type, String date) {
        // Builds a log with the four keys the store's operation logs carry here: account, robot
        // number, type and date.
        JsonObject log = new JsonObject();
        log.addProperty("Account", "u1000001");
        log.addProperty("RobotNo", jid);
        log.addProperty("OperationType", type);
        log.addProperty("OperationDate", date);
        return log;
    }

    @Test
    public void workLogListsRecordsNewestFirstAndAsksTheCleanTime() {
        signIn();
        // The records are given out of order; the list must show them newest first.
        StandIns.robot(LIVING_ROOM).setRecords(Arrays.asList(new String[] {"2026-03-01 09:00", "01"},
                new String[] {"2026-03-02 10:30", "02"}, new String[] {"2026-02-27 08:15", "01"}));
        Store store = StandIns.store();
        // Added under the store's monitor. The six logs hold a clean from 09:00 to 09:40, one from
        // 10:30 to 10:55 and one never ended: 40 + 25 = 65 minutes, the figure the wait below
        // looks for.
        synchronized (store) {
            // a clean of 40 minutes (the speed change goes on with it), one of 25, and one still going
            store.operationLogs.addAll(Arrays.asList(operation(LIVING_ROOM, "08", "2026-03-01 09:00:00"),
                    operation(LIVING_ROOM, "16", "2026-03-01 09:10:00"),
                    operation(LIVING_ROOM, "06", "2026-03-01 09:40:00"),
                    operation(LIVING_ROOM, "14", "2026-03-02 10:30:00"),
                    operation(LIVING_ROOM, "07", "2026-03-02 10:55:00"),
                    operation(LIVING_ROOM, "09", "2026-03-03 11:00:00")));
        }
        // Clears earlier log lines so the search below sees only NetworkThread output from this
        // screen.
        ShadowLog.clear();
        WorkLogActivity log = open(WorkLogActivity.class, LIVING_ROOM, MyDeebotManager.DeviceType.XIANBOT).get();
        final ListView list = (ListView) log.findViewById(R.id.listView);
        AppRun.idleUntil("three records", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
        String[] expected = {"2026-03-02 10:30", "2026-03-01 09:00", "2026-02-27 08:15"};
        for (int i = 0; i < expected.length; i++) {
            // Each row text starts with its record's date and time and a comma, newest at index 0.
            assertTrue(text(list.getAdapter().getView(i, null, list), R.id.logtext).startsWith(expected[i] + ","));
        }
        assertEquals(View.GONE, log.findViewById(R.id.usernone).getVisibility());
        AppRun.idleUntil("the clean time", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The clean time is checked in NetworkThread's log rather than on screen: a line
                // starting "response=" with "data":"65" ends the wait.
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NetworkThread.class.getName())) {
                    if (item.msg.startsWith("response=") && item.msg.contains("\"data\":\"65\"")) {
                        return true;
                    }
                }
                return false;
            }
        });

        // a marvel robot's records go in its own layout
        String kidsRoom = "e0000003@user-service.example/robot";
        StandIns.robot(kidsRoom).setRecords(Collections.singletonList(new String[] {"2026-03-04 18:00", "02"}));
        // Opened as MANWEI1; the wait ends once recordListLayout is shown.
        final WorkLogActivity marvel = open(WorkLogActivity.class, kidsRoom, MyDeebotManager.DeviceType.MANWEI1).get();
        AppRun.idleUntil("the marvel log", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return marvel.findViewById(R.id.recordListLayout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, marvel.findViewById(R.id.usernone).getVisibility());
    }

    private static ListView waitForRows(final AppointmentActivity screen, final int count) {
        final ListView list = (ListView) screen.findViewById(R.id.listView_share);
        AppRun.idleUntil(count + " schedules", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With zero schedules the empty view must show and the list be gone; otherwise the
                // header counts too, so 2 schedules mean 3 adapter items.
                if (count == 0) {
                    return screen.findViewById(R.id.usernone).getVisibility() == View.VISIBLE
                            && list.getVisibility() == View.GONE;
                }
                // the refresh header is row 0
                return list.getAdapter() != null && list.getAdapter().getCount() == count + 1
                        && screen.findViewById(R.id.usernone).getVisibility() == View.GONE;
            }
        });
        return list;
    }

    private static View row(ListView list, int index) {
        // Skips the header, so index 0 is the first schedule at adapter position 1; getView builds
        // a fresh row view on each call.
        return list.getAdapter().getView(index + 1, null, list);
    }

    @Test
    public void schedulesListSortedSwitchDeleteAndRefresh() {
        signIn();
        final Robot robot = StandIns.robot(LIVING_ROOM);
        // s2 at 15:00 comes before s1 at 07:30 on the Robot; the list must sort by time, putting
        // s1 first.
        robot.setSchedules(Arrays.asList(new Robot.Schedule("s2", true, "15:00", "0111110"),
                new Robot.Schedule("s1", false, "07:30", "0111110")));
        AppointmentActivity screen = open(AppointmentActivity.class, LIVING_ROOM,
                MyDeebotManager.DeviceType.XIANBOT).get();
        ListView list = waitForRows(screen, 2);
        assertEquals("07:30", text(row(list, 0), R.id.time));
        assertEquals("15:00", text(row(list, 1), R.id.time));

        ((Switch) row(list, 0).findViewById(R.id.switch_appoint)).performClick();
        // Switching s1's row on turns on the Robot's schedule at index 1: the Robot keeps its own
        // order while the screen sorts.
        AppRun.idleUntil("s1 on", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return robot.getSchedules().get(1).on;
            }
        });
        final ListView rows = list;
        // The row is built again on each poll, so the switch state comes from the adapter's
        // current data.
        AppRun.idleUntil("the switch on", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Switch) row(rows, 0).findViewById(R.id.switch_appoint)).isChecked();
            }
        });

        // Position 2 is the second schedule, s2, since the header is position 0; confirming the
        // delete leaves only s1 on the Robot and one row.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 2, 2);
        confirm();
        waitForRows(screen, 1);
        assertEquals(1, robot.getSchedules().size());
        assertEquals("s1", robot.getSchedules().get(0).name);

        // With the Robot's schedules emptied, a pull to refresh must bring the empty view back.
        robot.setSchedules(Collections.<Robot.Schedule>emptyList());
        pull(list);
        waitForRows(screen, 0);
    }

    /** Pulls the list down from its top and lets go. */
    private static void pull(ListView list) {
        // A drag 1490 px down from near the top over 200 ms, then release.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, 1500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 10, 1500, 0));
    }

    /** Opens the add or edit screen as the list asked for it. */
    private static AppointmentAddActivity edit(Intent intent) {
        return Robolectric.buildActivity(AppointmentAddActivity.class, intent).setup().get();
    }

    private static void setTime(AppointmentAddActivity add, int hour, int minute) {
        TimePicker picker = (TimePicker) add.findViewById(R.id.timepicker);
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    /** Picks one repeat day on the repeat screen and hands the choice back. */
    private static void repeatOn(AppointmentAddActivity add, int day) {
        add.findViewById(R.id.repeatClick).performClick();
        // Each call toggles one day on top of the choice so far; 1 then 2 in the edit step turns
        // "0100000" into "0010000".
        Intent intent = AppRun.nextStarted(add, AppointmentRepeatActivity.class);
        AppointmentRepeatActivity repeat = Robolectric.buildActivity(AppointmentRepeatActivity.class, intent)
                .setup().get();
        ((LinearLayout) repeat.findViewById(R.id.weeks)).getChildAt(day).performClick();
        // Backing out gives the repeat screen the result code and Intent read on the next line.
        repeat.onBackPressed();
        shadowOf(add).receiveResult(intent, shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
    }

    /** Waits until the edit screen has finished and hands its result to the list. */
    private static void handBack(final AppointmentAddActivity add, Intent started, AppointmentActivity list) {
        // Polls isFinishing, then delivers the edit screen's result to the list with the Intent
        // that started it.
        AppRun.idleUntil("the edit screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        shadowOf(list).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    @Test
    public void addEditAndDeleteScheduleOnTheRobot() {
        signIn();
        final Robot robot = StandIns.robot(LIVING_ROOM);
        robot.setSchedules(Collections.singletonList(new Robot.Schedule("s1", true, "20:00", "0100000")));
        Store store = StandIns.store();
        // The index the next uploaded timed task will take.
        final int uploaded = store.timedTasks.size();
        AppointmentActivity screen = open(AppointmentActivity.class, LIVING_ROOM,
                MyDeebotManager.DeviceType.XIANBOT).get();
        ListView list = waitForRows(screen, 1);

        screen.findViewById(R.id.right).performClick();
        Intent started = AppRun.nextStarted(screen, AppointmentAddActivity.class);
        AppointmentAddActivity add = edit(started);
        // an hour other than the phone's, which the picker starts at
        int hour = ((TimePicker) add.findViewById(R.id.timepicker)).getHour() == 8 ? 9 : 8;
        String time = String.format("%02d:42", hour);
        // Saving with no repeat day is refused with the choice_repeat toast.
        add.findViewById(R.id.right).performClick();
        assertEquals(add.getString(R.string.choice_repeat), toast());
        repeatOn(add, 1);
        // The repeat text shows the weekday name at index 1 of the weeks array.
        assertEquals(add.getResources().getStringArray(R.array.weeks)[1], text(add.getWindow().getDecorView(),
                R.id.repeatText).trim());
        // less than seven hours from s1 on the same day
        setTime(add, 14, 0);
        add.findViewById(R.id.right).performClick();
        assertEquals(add.getString(R.string.appoint_limit), toast());
        assertEquals(1, robot.getSchedules().size());
        // 08:42 or 09:42 is more than ten hours from 20:00, so this save goes through.
        setTime(add, hour, 42);
        add.findViewById(R.id.right).performClick();
        handBack(add, started, screen);
        assertEquals(2, robot.getSchedules().size());
        // The new schedule comes after s1 on the Robot with repeat "0100000": day index 1 sets the
        // second character.
        assertEquals(time, robot.getSchedules().get(1).time);
        assertEquals("0100000", robot.getSchedules().get(1).repeat);
        JsonObject task = store.timedTasks.get(uploaded);
        assertEquals("u1000001", task.get("Account").getAsString());
        assertEquals(LIVING_ROOM, task.get("RobotNo").getAsString());
        // The upload adds seconds to the time and sends the day index as WeekDate "1".
        assertEquals(time + ":00", task.get("StartTime").getAsString());
        assertEquals("1", task.get("WeekDate").getAsString());
        list = waitForRows(screen, 2);
        assertEquals(time, text(row(list, 1), R.id.time));

        // Position 2 is the second schedule, the new one.
        list.performItemClick(row(list, 1), 2, 2);
        started = AppRun.nextStarted(screen, AppointmentAddActivity.class);
        add = edit(started);
        // only the day changes: the schedule keeps its time
        repeatOn(add, 1);
        repeatOn(add, 2);
        add.findViewById(R.id.right).performClick();
        handBack(add, started, screen);
        // The time is kept, the repeat is now "0010000" and the upload sends WeekDate "2".
        assertEquals(time, robot.getSchedules().get(1).time);
        assertEquals("0010000", robot.getSchedules().get(1).repeat);
        task = store.timedTasks.get(uploaded + 1);
        assertEquals(time + ":00", task.get("StartTime").getAsString());
        assertEquals("2", task.get("WeekDate").getAsString());
        assertEquals(time, text(row(list, 1), R.id.time));

        list.performItemClick(row(list, 1), 2, 2);
        started = AppRun.nextStarted(screen, AppointmentAddActivity.class);
        add = edit(started);
        // Delete asks first; after confirming, the Robot is back to s1 alone.
        add.findViewById(R.id.delete_appointment_tv).performClick();
        confirm();
        handBack(add, started, screen);
        assertEquals(1, robot.getSchedules().size());
        waitForRows(screen, 1);

        // Sunday early is less than seven hours after Saturday late: the week wraps
        robot.setSchedules(Collections.singletonList(new Robot.Schedule("s1", true, "22:00", "0000001")));
        // Refreshes so the list shows the replaced schedule.
        pull(list);
        final ListView rows = list;
        AppRun.idleUntil("the refreshed schedule", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "22:00".equals(text(row(rows, 0), R.id.time));
            }
        });
        screen.findViewById(R.id.right).performClick();
        add = edit(AppRun.nextStarted(screen, AppointmentAddActivity.class));
        // Day index 0 at 03:00 against s1 at 22:00 on index 6 ("0000001"). They are five hours
        // apart only when index 6 wraps to index 0, so the save is refused.
        repeatOn(add, 0);
        setTime(add, 3, 0);
        add.findViewById(R.id.right).performClick();
        assertEquals(add.getString(R.string.appoint_limit), toast());
    }

    @Test
    public void sharingAddsAfterTheAccountCheckAndSwipeDeletes() {
        // There is no sign-in here: only the device type is set before the sharing screen is
        // built, and its list starts empty.
        MyDeebotManager.getInstance().setDeviceType(MyDeebotManager.DeviceType.XIANBOT);
        EquipmentShareActivity screen = Robolectric.buildActivity(EquipmentShareActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listView_share);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.usernone).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        screen.findViewById(R.id.right).performClick();
        Intent started = AppRun.nextStarted(screen, EquipmentAddShareActivity.class);
        EquipmentAddShareActivity add = Robolectric.buildActivity(EquipmentAddShareActivity.class, started)
                .setup().get();
        // An empty account is refused with a toast and the screen stays open; the non-empty
        // "friend" closes it.
        add.findViewById(R.id.right).performClick();
        assertEquals(add.getString(R.string.account_cannot_be_empty), toast());
        assertTrue(!add.isFinishing());
        ((EditText) add.findViewById(R.id.family_account)).setText("friend");
        add.findViewById(R.id.right).performClick();
        assertTrue(add.isFinishing());
        // The result is delivered by hand; it adds one row and hides the empty view.
        shadowOf(screen).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals(View.GONE, screen.findViewById(R.id.usernone).getVisibility());
        assertEquals(1, list.getAdapter().getCount());

        // The touches below take their coordinates from the row's laid-out position, so the wait
        // needs a nonzero height.
        AppRun.idleUntil("the row laid out", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 1 && list.getChildAt(0).getHeight() > 0;
            }
        });
        // The swipe starts 10 px inside the right edge at the row's vertical middle and drags left
        // to x = 10 within 150 ms.
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 10, y, 0));
        // the swipe has slid the delete button in
        View delete = AppRun.withText(row, screen.getString(R.string.delete));
        // The delete button's parent now starts inside the row's width, so it has slid into view.
        assertTrue(((View) delete.getParent()).getLeft() < row.getWidth());
        // Deleting the only share brings the empty view back and hides the list.
        delete.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.usernone).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
