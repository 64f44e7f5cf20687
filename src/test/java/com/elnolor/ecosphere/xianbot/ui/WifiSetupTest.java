/*
 * Drives the app's Wi-Fi setup screens under Robolectric and checks what reaches the robots and
 * the account kept by StandIns. The wifi helper fakes the phone's network through the connectivity
 * and Wi-Fi shadows, and signIn opens the main page for the account USER. Each screen is built
 * from the intent its predecessor started, as AppRun.nextStarted returns it, so a test walks the
 * same path a user would: model choice, steps, configuration, scan, then success or failure. setUp
 * and tearDown save and restore the account's device list and restart the smart config listener,
 * so every test sees the same LAN and the same waiting robot.
 */
package com.elnolor.ecosphere.xianbot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.AppRun;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.ui.LoginActivity;
import com.elnolor.ecosphere.ui.MainPageActivity;
import com.elnolor.ecosphere.util.SharedPrefManager;
import com.elnolor.ecosphere.xianbot.entity.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Robot;
import standin.SmartConfigListener;
import standin.StandIns;

/** Wi-Fi setup of a new robot by smart config, against the stand-in robot waiting on UDP 3323. */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {

    /**
     * Store id of the account whose device list, allowed users and points the tests check after
     * signing in.
     */
    private static final String USER = "u1000001";
    // the seeded robot that holds the LAN port; the new robot hears the broadcasts through it
    private static final String LAN_ROBOT = "e0000001@user-service.example/robot";

    /**
     * Device list of USER as seeded, kept so tearDown can undo robots that a test adds.
     */
    private String ownerDevices;

    @Before
    public void setUp() throws Exception {
        // Started before anything reads StandIns.store or StandIns.robot below.
        AppRun.startStandIns();
        StandIns.robot(LAN_ROBOT).start();
        // Saved before any test runs, because the join test writes a new robot into this same
        // field.
        ownerDevices = StandIns.store().accountById(USER).privateData;
        // Each test starts with no member entry for USER; the points test relies on this to read
        // exactly 100 after one award.
        StandIns.store().members.remove(USER);
        // Clears saved Wi-Fi passwords, so the configuration test starts with an empty password
        // field for "home".
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).setSharedInfo("wifiinfo", "");
    }

    @After
    public void tearDown() throws Exception {
        // Settles pending work first, so nothing still running can write to privateData after it
        // is restored below.
        AppRun.settle();
        // the account's list and the LAN as they were; a new robot waits again
        StandIns.store().accountById(USER).privateData = ownerDevices;
        // Only a test whose scan succeeded leaves a joined robot; in the other tests this is null,
        // or is the robot the timeout test saw before its scan.
        Robot joined = StandIns.smartConfig().getRobot();
        if (joined != null) {
            joined.stop();
        }
        // Listens again even when a test stopped the listener, so the next test finds a robot
        // waiting.
        StandIns.smartConfig().start();
    }

    /** The phone's Wi-Fi: connected to ssid or not; its DHCP address 127.0.0.1 makes that the LAN broadcast address. */
    private static void wifi(boolean connected, String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the TYPE_WIFI entry is set; the setup screens decide between the switch-Wi-Fi
        // prompt and the configuration screen from this state.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID the configuration screen copies into its name field.
        shadowOf(info).setSSID(ssid);
        shadowOf(wifiManager).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // 127.0.0.1, low byte first
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0xffffffff;
        shadowOf(wifiManager).setDhcpInfo(dhcp);
    }

    private static ActivityController<MainPageActivity> signIn() {
        // setup() runs the login screen's create, start and resume before the fields are filled
        // in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs after the login screen exists and before login, so the services it asks for are
        // running when login is called.
        AppRun.startRequestedServices();
        ((EditText) login.findViewById(R.id.username)).setText("owner");
        ((EditText) login.findViewById(R.id.password)).setText("ecosphere1");
        // The view argument goes unused here, so null passes.
        login.login(null);
        // Builds the main page from the intent the login screen started, so it sees the same
        // extras a real launch would.
        return Robolectric.buildActivity(MainPageActivity.class, AppRun.nextStarted(login, MainPageActivity.class))
                .setup();
    }

    /** The JIDs the main page lists online. */
    private static List<String> onlineRobots(MainPageActivity main) {
        // Reads the list the adapter holds now; callers poll it through waitForOnline, because
        // entries turn online only after the session hears from a robot.
        Adapter adapter = ((ListView) main.findViewById(R.id.listView_device)).getAdapter();
        List<String> jids = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items that are not a Device, or that have no private data, are skipped, so only
            // robots with a known online state count.
            if (item instanceof Device && ((Device) item).getPrivateData() != null
                    && ((Device) item).getPrivateData().isOnline()) {
                jids.add(((Device) item).getPrivateData().getJid());
            }
        }
        return jids;
    }

    private static void waitForOnline(final MainPageActivity main, final String jid) {
        // The text names the awaited condition; idleUntil keeps polling call() until it returns
        // true.
        AppRun.idleUntil(jid + " online on the main page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return onlineRobots(main).contains(jid);
            }
        });
    }

    private static <T extends Activity> T open(Activity from, Class<T> next) {
        // Builds the next screen from the intent that from started, as Android would hand it over.
        return Robolectric.buildActivity(next, AppRun.nextStarted(from, next)).setup().get();
    }

    private static int tipImage(Activity activity) {
        // Compares the resource id the tip drawable was made from, since the drawables cannot be
        // compared directly.
        return shadowOf(((ImageView) activity.findViewById(R.id.pic_tip)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent scanIntent(String ssid, String password) {
        // Carries the same three extras the configuration screen passes on (checked in the
        // configuration test), so the scan can start without the earlier screens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DistributionNetworkDeviceScanActivity.class);
        intent.putExtra("wifiname", ssid);
        intent.putExtra("password", password);
        intent.putExtra("DeviceName", "DG710");
        return intent;
    }

    @Test
    public void theChosenModelShowsItsStepsAndWithoutWifiTheWifiScreen() {
        wifi(false, "home");
        DistributionChoiceActivity choice = Robolectric.buildActivity(DistributionChoiceActivity.class).setup().get();
        ListView models = (ListView) choice.findViewById(R.id.listView_conn_device);
        // Position 1 is the model that the switch and configuration intents below name DG710.
        shadowOf(models).performItemClick(1);
        DistributionNetworkActivity first = open(choice, DistributionNetworkActivity.class);
        assertEquals(R.drawable.webconfig_xianbo01, tipImage(first));
        first.findViewById(R.id.distribution_network_nextstep1).performClick();
        DistributionNetwork2Activity second = open(first, DistributionNetwork2Activity.class);
        assertEquals(R.drawable.webconfig_xianbo02, tipImage(second));
        assertEquals(second.getString(R.string.Hold_remote_control_key_distribution_network),
                text(second, R.id.text_tips));

        // no Wi-Fi: the phone is to join one first; "connected" without one only tells so
        second.findViewById(R.id.distribution_network_nextstep1).performClick();
        Intent toSwitch = AppRun.nextStarted(second, SwitchWifiActivity.class);
        assertEquals("DG710", toSwitch.getStringExtra("DeviceName"));
        SwitchWifiActivity switchWifi = Robolectric.buildActivity(SwitchWifiActivity.class, toSwitch).setup().get();
        assertEquals(switchWifi.getString(R.string.SMARTCONFIG_HINT01), text(switchWifi, R.id.text_tips));
        switchWifi.findViewById(R.id.smartconfig_btn02).performClick();
        // Not connected: a dialog shows and no activity starts, as the next assertion checks.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(switchWifi).getNextStartedActivity());
        wifi(true, "home");
        switchWifi.findViewById(R.id.smartconfig_btn02).performClick();
        assertEquals("DG710", AppRun.nextStarted(switchWifi, DistributionNetworkConfigurationActivity.class)
                .getStringExtra("DeviceName"));
        // The switch screen closes itself once it has moved on to the configuration.
        assertTrue(switchWifi.isFinishing());

        // DM86G skips the first screen; with Wi-Fi the next step is the configuration
        shadowOf(models).performItemClick(3);
        DistributionNetwork2Activity dm86g = open(choice, DistributionNetwork2Activity.class);
        assertEquals(R.drawable.webconfig_dm86g01, tipImage(dm86g));
        assertEquals(dm86g.getString(R.string.Hold_remote_control_key_distribution_dm86g), text(dm86g, R.id.text_tips));
        dm86g.findViewById(R.id.distribution_network_nextstep1).performClick();
        assertEquals("DM86G", AppRun.nextStarted(dm86g, DistributionNetworkConfigurationActivity.class)
                .getStringExtra("DeviceName"));
    }

    @Test
    public void theConfigurationTakesTheWifiNameAndKeepsThePassword() {
        wifi(true, "home");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DistributionNetworkConfigurationActivity.class);
        intent.putExtra("DeviceName", "DG710");
        DistributionNetworkConfigurationActivity configuration = Robolectric
                .buildActivity(DistributionNetworkConfigurationActivity.class, intent).setup().get();
        EditText password = (EditText) configuration.findViewById(R.id.password);
        assertEquals("home", text(configuration, R.id.wifiname));
        // Empty because setUp cleared the saved passwords.
        assertEquals("", password.getText().toString());

        password.setText("pass1234");
        CheckBox visible = (CheckBox) configuration.findViewById(R.id.passwordvisible);
        // Each click toggles the field between plain text and masked; two clicks return it to
        // masked.
        visible.performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        visible.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Moving on with a name and password stores the password under that SSID and passes all
        // three values in the scan intent.
        configuration.findViewById(R.id.distribution_network_nextstep1).performClick();
        Intent scan = AppRun.nextStarted(configuration, DistributionNetworkDeviceScanActivity.class);
        assertEquals("home", scan.getStringExtra("wifiname"));
        assertEquals("pass1234", scan.getStringExtra("password"));
        assertEquals("DG710", scan.getStringExtra("DeviceName"));

        // another network's password is kept beside it
        wifi(true, "office");
        DistributionNetworkConfigurationActivity office = Robolectric
                .buildActivity(DistributionNetworkConfigurationActivity.class, intent).setup().get();
        ((EditText) office.findViewById(R.id.password)).setText("work5678");
        office.findViewById(R.id.distribution_network_nextstep1).performClick();
        AppRun.nextStarted(office, DistributionNetworkDeviceScanActivity.class);
        // Back on "home", the next screen has to pick out the home entry among the two saved ones.
        wifi(true, "home");

        // the next time on this network the password is filled in
        DistributionNetworkConfigurationActivity again = Robolectric
                .buildActivity(DistributionNetworkConfigurationActivity.class, intent).setup().get();
        assertEquals("pass1234", text(again, R.id.password));

        // without a network name nothing goes on
        ((EditText) again.findViewById(R.id.wifiname)).setText("");
        // The name field is checked before anything starts; the error shows in wrongTipsTV.
        again.findViewById(R.id.distribution_network_nextstep1).performClick();
        assertEquals(again.getString(R.string.wlanname_cannot_be_empty), text(again, R.id.wrongTipsTV));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void theWaitingRobotLearnsTheWifiJoinsAndIsAddedToTheAccount() throws Exception {
        ActivityController<MainPageActivity> mainPage = signIn();
        // the app's XMPP session is up: the main page has heard from the account's robots
        waitForOnline(mainPage.get(), LAN_ROBOT);
        wifi(true, "home");
        // The smart config listener waits for the scan's broadcasts.
        StandIns.smartConfig().start();

        ActivityController<DistributionNetworkDeviceScanActivity> scan = Robolectric
                .buildActivity(DistributionNetworkDeviceScanActivity.class, scanIntent("home", "pass1234")).setup();
        // the seeded LAN robot answers the broadcast too, without the key: only the new one counts
        Intent success = AppRun.nextStarted(scan.get(), WifiSuccessActivity.class);
        // Destroyed before the listener is read, so the scan screen has stopped sending.
        scan.destroy();
        SmartConfigListener listener = StandIns.smartConfig();
        assertEquals("home", listener.getSsid());
        assertEquals("pass1234", listener.getPassword());
        // The listener stops once it has taken the credentials and its robot has joined.
        assertFalse(listener.isListening());
        String jid = listener.getRobot().getJid();
        // The robot's jid is written as a jid attribute into the account's device list.
        assertTrue(StandIns.store().accountById(USER).privateData.contains("jid=\"" + jid + "\""));
        List<String> keepers = new ArrayList<String>();
        keepers.add(USER);
        // USER is the robot's only allowed user.
        assertEquals(keepers, listener.getRobot().getAllowedUsers());

        WifiSuccessActivity shown = Robolectric.buildActivity(WifiSuccessActivity.class, success).setup().get();
        assertEquals("DG710", text(shown, R.id.deviceNameTxt));
        // The remote-control tip stays hidden on this success screen.
        assertEquals(View.GONE, shown.findViewById(R.id.text_tips_remote).getVisibility());

        // back on the main page, the account's list holds the new robot
        mainPage.pause().resume();
        waitForOnline(mainPage.get(), jid);
    }

    @Test
    public void aChineseWifiNameOfWholeChunksReachesTheRobot() throws Exception {
        // a CJK name goes by UTF-8 bytes: 3 + 1 + 7 + 1 + 2 key bytes make two whole chunks of 7
        assertWifiNameReachesTheRobot("\u5bb6");
    }

    @Test
    public void anAccentedWifiNameReachesTheRobot() throws Exception {
        // no CJK: it goes by characters, and the e acute and the A ring take two UTF-8 bytes each
        assertWifiNameReachesTheRobot("Caf\u00e9 \u00c5re");
    }

    private void assertWifiNameReachesTheRobot(String ssid) throws Exception {
        // Same sign-in and wait as the join test, because the scan needs the session up.
        MainPageActivity main = signIn().get();
        waitForOnline(main, LAN_ROBOT);
        wifi(true, "home");
        StandIns.smartConfig().start();
        ActivityController<DistributionNetworkDeviceScanActivity> scan = Robolectric
                .buildActivity(DistributionNetworkDeviceScanActivity.class, scanIntent(ssid, "pass123")).setup();
        AppRun.nextStarted(scan.get(), WifiSuccessActivity.class);
        scan.destroy();
        // The name reaches the robot unchanged after its bytes are reassembled.
        assertEquals(ssid, StandIns.smartConfig().getSsid());
        assertEquals("pass123", StandIns.smartConfig().getPassword());
    }

    @Test
    public void withNoRobotListeningTheScanFailsAtItsTimeout() throws Exception {
        signIn();
        wifi(true, "home");
        // Stopped, so no robot takes the credentials; only the seeded LAN robot hears the
        // broadcast.
        StandIns.smartConfig().stop();
        // Kept to prove after the scan that no robot joined.
        Robot before = StandIns.smartConfig().getRobot();
        ActivityController<DistributionNetworkDeviceScanActivity> controller = Robolectric
                .buildActivity(DistributionNetworkDeviceScanActivity.class, scanIntent("home", "pass1234")).setup();
        DistributionNetworkDeviceScanActivity scan = controller.get();
        // a broadcast round: the seeded LAN robot answers it without the key
        Thread.sleep(3500);
        // Runs what those threads posted to the main thread before the screen's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // An answer without the key must not end the scan.
        assertFalse(scan.isFinishing());

        // the ring's timer: one step every 3 s, the fail screen at 99
        while (scan.progress < 98) {
            scan.new MyTimeTask().run();
        }
        assertFalse(scan.isFinishing());
        // The step that reaches 99 opens the fail screen.
        scan.new MyTimeTask().run();
        Intent fail = AppRun.nextStarted(scan, WifiFailActivity.class);
        assertEquals("DG710", fail.getStringExtra("DeviceName"));
        controller.destroy();
        assertSame(before, StandIns.smartConfig().getRobot());
        // On failure the account's list is left as it was seeded.
        assertEquals(ownerDevices, StandIns.store().accountById(USER).privateData);
    }

    @Test
    public void successReturnsToTheMainPageWithFirstSetupPointsAndFailureOffersRetryOrCancel() {
        ActivityController<MainPageActivity> mainPage = signIn();
        MainPageActivity main = mainPage.get();
        Intent done = new Intent(main, WifiSuccessActivity.class);
        // The extra "data" true asks the main page to award the first-setup points.
        done.putExtra("data", true);
        done.putExtra("DeviceName", "DG710");
        WifiSuccessActivity success = Robolectric.buildActivity(WifiSuccessActivity.class, done).setup().get();
        success.findViewById(R.id.wifisuccess_button).performClick();
        Intent back = AppRun.nextStarted(success, MainPageActivity.class);
        assertTrue(success.isFinishing());
        // CLEAR_TOP brings the main page already running back rather than stacking a new one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(back.getBooleanExtra("data", false));
        // Delivers the intent to the main page that is already running, which shows the toast.
        mainPage.newIntent(back);
        AppRun.idleUntil("the points toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Toast toast = ShadowToast.getLatestToast();
                return toast != null && toast.getView().findViewById(R.id.point_to_add) != null;
            }
        });
        TextView points = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.point_to_add);
        // The toast text is the award string formatted with the new total of 100, which the store
        // also holds.
        assertEquals(main.getString(R.string.Integral_add_five, "100"), points.getText().toString());
        assertEquals(100, StandIns.store().members.get(USER).point);

        Intent failed = new Intent(main, WifiFailActivity.class);
        failed.putExtra("DeviceName", "DG710");
        WifiFailActivity retry = Robolectric.buildActivity(WifiFailActivity.class, failed).setup().get();
        // Retry only closes the fail screen; no activity starts from it.
        retry.findViewById(R.id.reset_divice_btn).performClick();
        assertTrue(retry.isFinishing());
        assertNull(shadowOf(retry).getNextStartedActivity());
        WifiFailActivity cancel = Robolectric.buildActivity(WifiFailActivity.class, failed).setup().get();
        cancel.findViewById(R.id.cancel_device_btn).performClick();
        Intent home = AppRun.nextStarted(cancel, MainPageActivity.class);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Cancel goes home without "data", so no points are awarded.
        assertFalse(home.getBooleanExtra("data", false));
        assertTrue(cancel.isFinishing());
    }
}
