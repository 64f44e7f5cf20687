/*
 * Robolectric tests of the main page's device list for a signed-in account. signIn drives
 * LoginActivity and builds MainPageActivity from the intent that login starts. The row helpers
 * then read the list as "model|online state" strings, wait for an expected set of them, and tap,
 * long-press or pull the list. Each test starts its services through AppRun.startStandIns and
 * calls AppRun.settle afterwards. Tests that change the owner account's privateData in the shared
 * store put the saved value back in a finally block, so later tests see the original device list.
 */
package com.elnolor.ecosphere.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.AppRun;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.marvelbot.MarvelControllerActivity;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.ecosphere.xianbot.ui.ControllerActivity;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandIns;
import standin.Store;

/** The robots of the account on the main page. */
@RunWith(RobolectricTestRunner.class)
public class RobotsTest {

    @Before
    public void setUp() {
        AppRun.startStandIns();
    }

    @After
    public void settle() {
        AppRun.settle();
    }

    /** Signs in through LoginActivity and opens the main page it starts. */
    public static MainPageActivity signIn(String user, String password) {
        // setup() runs the activity through create, start and resume, and startRequestedServices
        // is called only after that, once the activity's own lifecycle callbacks have run.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppRun.startRequestedServices();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        AppRun.withText(login, R.string.login).performClick();
        // nextStarted gives the Intent the login screen started for MainPageActivity, and building
        // the main page from it hands the page the same extras a real launch would.
        Intent main = AppRun.nextStarted(login, MainPageActivity.class);
        return Robolectric.buildActivity(MainPageActivity.class, main).setup().get();
    }

    /** What a row of the device list shows: "model|online state", "add" for the add-device row, else null. */
    private static String shown(View row) {
        // The add-device row is checked first. A row with neither add_device nor onlineCk gives
        // null, which rows() uses to drop it; for example title "X" with checkbox text "online"
        // gives "X|online".
        if (row.findViewById(R.id.add_device) != null) {
            return "add";
        }
        return row.findViewById(R.id.onlineCk) == null ? null : ((TextView) row.findViewById(R.id.titleContent))
                .getText() + "|" + ((CheckBox) row.findViewById(R.id.onlineCk)).getText();
    }

    private static List<View> rows(MainPageActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listView_device);
        // populateItems makes the shadow ListView create child views for the adapter's items, so
        // getChildCount reflects the adapter without a real drawing pass.
        shadowOf(list).populateItems();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Any child that shown() does not recognise is left out, so callers see only device
            // rows and the add row.
            if (shown(list.getChildAt(i)) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /**
     * Returns the first matching row, or null if there is none. The owner has two identical Marvel
     * rows, so only the first of them can be reached this way.
     */
    private static View row(MainPageActivity activity, String shown) {
        for (View row : rows(activity)) {
            if (shown.equals(shown(row))) {
                return row;
            }
        }
        return null;
    }

    /** Waits until the list shows these rows, in any order, and returns them as shown. */
    private static List<String> waitForRows(final MainPageActivity activity, String... expected) {
        // The sorted copy makes the comparison ignore order but keep duplicates, so {b, a, a}
        // matches a screen showing a, b, a but not one showing a, b.
        final List<String> sorted = new ArrayList<String>(Arrays.asList(expected));
        Collections.sort(sorted);
        final List<String> seen = new ArrayList<String>();
        try {
            AppRun.idleUntil("rows " + sorted, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Cleared on every poll so that seen holds only the latest snapshot, in the
                    // order it is displayed.
                    seen.clear();
                    for (View row : rows(activity)) {
                        seen.add(shown(row));
                    }
                    List<String> shown = new ArrayList<String>(seen);
                    Collections.sort(shown);
                    return sorted.equals(shown);
                }
            });
        } catch (AssertionError e) {
            // When idleUntil gives up, this assertion reports the expected rows next to the last
            // ones seen rather than only the wait's message.
            assertEquals(sorted, seen);
        }
        // Returned unsorted in screen order, which is what lets a caller check a position such as
        // the last row.
        return seen;
    }

    /** Waits for the row showing "model|online state" and taps it, as the list does. */
    public static void tapRow(final MainPageActivity activity, final String shown) {
        // Rows appear only after the robots' states arrive asynchronously, so the tap waits for
        // the row before looking it up again.
        AppRun.idleUntil("the row " + shown, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(activity, shown) != null;
            }
        });
        View row = row(activity, shown);
        ListView list = (ListView) activity.findViewById(R.id.listView_device);
        int position = list.getPositionForView(row);
        // The position and id are taken from the list itself, so the item-click listener receives
        // the same arguments a real tap would give it.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The owner's five robots, as the main page shows them once they have answered. */
    private static List<String> ownerRows(MainPageActivity main) {
        // Five rows: one online DG710, one online DM86G, two identical online DA611 rows and one
        // offline DG710.
        String online = "|" + main.getString(R.string.online);
        String xianbao = main.getString(R.string.DG710);
        String marvel = main.getString(R.string.DA611) + online;
        return waitForRows(main, xianbao + online, main.getString(R.string.DM86G) + online, marvel, marvel,
                xianbao + "|" + main.getString(R.string.offline));
    }

    private static void pullToRefresh(MainPageActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listView_device);
        // A drag from y=10 down to y=900, with timestamps of 0, 10 and 20 ms, pulls the list about
        // 890 pixels downwards from its top.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 900, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 900, 0));
    }

    @Test
    public void accountRobotsAreListedOnlineFirstAndPullingScansAgain() {
        MainPageActivity main = signIn("owner", "ecosphere1");
        // the offline robot is first in the account's list and last on the screen
        assertEquals(main.getString(R.string.DG710) + "|" + main.getString(R.string.offline), ownerRows(main).get(4));

        // privateData is emptied before the pull, so only the add row remains; that can only come
        // from a fresh fetch made by the pull.
        Store.Account owner = StandIns.store().accountByLoginName("owner");
        String devices = owner.privateData;
        owner.privateData = "";
        try {
            pullToRefresh(main);
            waitForRows(main, "add");
        } finally {
            // Restored even if the wait fails, because the store is shared with the other tests.
            owner.privateData = devices;
        }
    }

    @Test
    public void demoAccountListsTheRobotItsLanScanFinds() {
        // The DHCP data is set on the shadow WifiManager before sign-in, so the LAN scan that the
        // main page starts for the demo account uses it.
        DhcpInfo dhcp = new DhcpInfo();
        // 127.0.0.1, low byte first, alone on its network: the broadcast address is itself
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0xffffffff;
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setDhcpInfo(dhcp);
        MainPageActivity main = signIn(LoginActivity.TESTUSERNAME, LoginActivity.TESTPASSWORD);
        String xianbao = main.getString(R.string.DG710) + "|" + main.getString(R.string.online);
        waitForRows(main, xianbao);

        tapRow(main, xianbao);
        Intent controller = AppRun.nextStarted(main, ControllerActivity.class);
        Device device = (Device) controller.getSerializableExtra("data");
        // The device handed to the controller carries the jid and the loopback address that the
        // scan answered from.
        assertEquals("e0000001@user-service.example/robot", device.getDevice().getJid());
        assertEquals("127.0.0.1", device.getDevice().getIp());
    }

    @Test
    public void longPressDeletesTheRobotFromTheAccountAndScansAgain() {
        Store.Account owner = StandIns.store().accountByLoginName("owner");
        String devices = owner.privateData;
        try {
            MainPageActivity main = signIn("owner", "ecosphere1");
            List<String> shown = ownerRows(main);
            String bedroom = main.getString(R.string.DM86G) + "|" + main.getString(R.string.online);
            // A long press asks for confirmation with device_delete, and only the dialog's
            // positive button goes on to delete.
            row(main, bedroom).performLongClick();
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.device_delete), shadowOf(confirm).getMessage().toString());
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // List.remove(Object) drops the first equal entry, leaving the other four rows to wait
            // for.
            shown.remove(bedroom);
            waitForRows(main, shown.toArray(new String[0]));
            // After the delete, the account's stored data still holds robot e0000001 and no longer
            // holds e0000002, the DM86G that was removed.
            assertTrue(owner.privateData.contains("e0000001@"));
            assertFalse(owner.privateData.contains("e0000002@"));
        } finally {
            owner.privateData = devices;
        }
    }

    @Test
    public void deletingARobotKeepsTheOthersNicknamesWithMarkupCharacters() {
        Store.Account owner = StandIns.store().accountByLoginName("owner");
        String devices = owner.privateData;
        // Before sign-in, the Living room nickname is renamed to one holding an escaped ampersand
        // and an apostrophe.
        owner.privateData = devices.replace(">Living room<", ">Tom &amp; Jerry's<");
        try {
            MainPageActivity main = signIn("owner", "ecosphere1");
            List<String> shown = ownerRows(main);
            String bedroom = main.getString(R.string.DM86G) + "|" + main.getString(R.string.online);
            row(main, bedroom).performLongClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shown.remove(bedroom);
            waitForRows(main, shown.toArray(new String[0]));
            // After the account's device data is rewritten, the ampersand stays as a single &amp;,
            // not &amp;amp;, and the apostrophe comes out as &#39;. The data itself is the failure
            // message.
            assertTrue(owner.privateData, owner.privateData.contains("<nickname>Tom &amp; Jerry&#39;s</nickname>"));
        } finally {
            owner.privateData = devices;
        }
    }

    @Test
    public void tappingARobotOpensTheControllerForItsClass() {
        MainPageActivity main = signIn("owner", "ecosphere1");
        ownerRows(main);
        String online = "|" + main.getString(R.string.online);
        tapRow(main, main.getString(R.string.DM86G) + online);
        Intent opened = AppRun.nextStarted(main, ControllerActivity.class);
        assertEquals("e0000002@user-service.example/robot",
                ((Device) opened.getSerializableExtra("data")).getPrivateData().getJid());
        // MyDeebotManager is a singleton holding the type of the robot whose controller was opened
        // last, so each tap's type is checked right after that tap.
        assertEquals(MyDeebotManager.DeviceType.DM86G, MyDeebotManager.getInstance().getDeviceType());
        tapRow(main, main.getString(R.string.DG710) + online);
        AppRun.nextStarted(main, ControllerActivity.class);
        assertEquals(MyDeebotManager.DeviceType.XIANBOT, MyDeebotManager.getInstance().getDeviceType());
        tapRow(main, main.getString(R.string.DA611) + online);
        // A DA611 row opens MarvelControllerActivity instead of ControllerActivity, and
        // nextStarted's own check is the assertion here.
        AppRun.nextStarted(main, MarvelControllerActivity.class);
    }

    @Test
    public void lostNetworkIsToldAndTwoBacksLeaveTheApp() {
        MainPageActivity main = signIn("owner", "ecosphere1");
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the CONNECTIVITY_ACTION broadcast makes the page tell the user,
        // and the wait lasts until some toast has been shown.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.idleUntil("the broadcast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(main.getString(R.string.net_not_conned), toastText());

        // The first back press only warns with quit_sure; the second starts WelcomeActivity with
        // CLEAR_TOP and finishes the main page.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.quit_sure), toastText());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent welcome = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(main.isFinishing());
    }

    /**
     * Has no assertion: it passes if the whole lifecycle, from create to destroy, runs without
     * throwing.
     */
    @Test
    public void mainPageOpenedWithoutAnAccountCloses() {
        // an opened notification, or the Wi-Fi setup's way back when no main page is left, opens it with no account
        Robolectric.buildActivity(MainPageActivity.class).setup().pause().stop().destroy();
    }

    private static String toastText() {
        // The toasts checked here use a plain TextView as their view.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
