/*
 * Robolectric tests that drive the help, about, login, feedback, web page and message screens and
 * check what each one loads, shows or stores. Every test runs between AppRun.startStandIns() and
 * AppRun.settle(), and it reads or changes shared data through StandIns.store(). A screen is
 * followed by taking the intent it started with AppRun.nextStarted and building the target
 * activity from that intent. Work that finishes later is awaited with AppRun.idleUntil, which
 * polls a condition. Push messages arrive as broadcasts shaped like the push client's own, and
 * their count appears as the badge beside the main page's edit button.
 */
package com.elnolor.ecosphere.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.elnolor.ecosphere.AppRun;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.dbutil.MySQLiteOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.HelpEndpoints;
import standin.StandIns;
import standin.Store;

/** Help and about screens, the web pages, feedback, and push messages with the main page's badge. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndMessagesTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test starts with the endpoints and store it reads
        // through StandIns.store().
        AppRun.startStandIns();
    }

    @After
    public void settle() {
        // JUnit runs this after every test, whether it passed or failed.
        AppRun.settle();
    }

    /** Opens the web page the intent names and returns the address its WebView loaded. */
    private static String pageOf(Intent intent) {
        // setup() creates, starts and resumes the activity, so the WebView has already been told
        // what to load when its shadow is read; getLastLoadedUrl gives null if nothing was loaded.
        WebViewComActivity page = Robolectric.buildActivity(WebViewComActivity.class, intent).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.webview_content)).getLastLoadedUrl();
    }

    private static String toastText() {
        // Returns the latest toast, so a check made after an action that shows no toast would
        // still see the older text; this throws if no toast was shown yet.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void helpOpensFeedbackAndTheModelPages() {
        HelpAndFeedbackActivity help = Robolectric.setupActivity(HelpAndFeedbackActivity.class);
        help.findViewById(R.id.feedback).performClick();
        // Only the started intent is checked here; the feedback screen itself is covered by
        // feedbackChecksItsFieldsThenIsStored.
        AppRun.nextStarted(help, FeedbackActivity.class);

        help.findViewById(R.id.the_instructions).performClick();
        // Both help entries open a WebUrlListActivity, and the intent each button starts decides
        // which list it fills.
        WebUrlListActivity models = Robolectric.buildActivity(WebUrlListActivity.class,
                AppRun.nextStarted(help, WebUrlListActivity.class)).setup().get();
        assertEquals(help.getString(R.string.The_instructions),
                ((TextView) models.findViewById(R.id.titleContent)).getText().toString());
        ListView rows = (ListView) models.findViewById(R.id.listView_url);
        assertEquals(5, rows.getAdapter().getCount());
        // The test expects data row 2 to carry this name, and tapping that same position must open
        // the page for that row.
        assertEquals("DG711", ((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.username))
                .getText().toString());
        shadowOf(rows).performItemClick(2);
        assertEquals("http://forum.example/thread-99492-1-1.html",
                pageOf(AppRun.nextStarted(models, WebViewComActivity.class)));

        help.findViewById(R.id.common_problems).performClick();
        models = Robolectric.buildActivity(WebUrlListActivity.class,
                AppRun.nextStarted(help, WebUrlListActivity.class)).setup().get();
        rows = (ListView) models.findViewById(R.id.listView_url);
        shadowOf(rows).performItemClick(4);
        // Besides the address, the FAQ row's intent carries "faq" in its "data" extra.
        Intent faq = AppRun.nextStarted(models, WebViewComActivity.class);
        assertEquals("faq", faq.getStringExtra("data"));
        assertEquals("http://forum.example/thread-97582-1-1.html", pageOf(faq));
    }

    @Test
    public void registerForgotPasswordAgreementAndAdOpenTheirPages() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // AppRun.withText finds the login screen's view by its string resource, not by id.
        AppRun.withText(login, R.string.register).performClick();
        Intent register = AppRun.nextStarted(login, WebViewComActivity.class);
        assertEquals("https://api.vendor.example/simple/app_reg", pageOf(register));
        AppRun.withText(login, R.string.forget_password).performClick();
        assertEquals("https://api.vendor.example/simple/app_find_pass_mobile",
                pageOf(AppRun.nextStarted(login, WebViewComActivity.class)));

        // "log in now" on the sign-up page goes back to the login screen
        WebViewComActivity page = Robolectric.buildActivity(WebViewComActivity.class, register).setup().get();
        // The right-hand title button on the sign-up page is the "log in now" action.
        page.findViewById(R.id.right).performClick();
        Intent back = AppRun.nextStarted(page, LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP is a bit mask, so it is tested by AND-ing it with the flags;
        // with it set, an existing login screen is brought back instead of a new one stacked on
        // top.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The sign-up page finishes itself after starting the login screen.
        assertTrue(page.isFinishing());

        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        about.findViewById(R.id.user_agreement).performClick();
        assertEquals("https://account.vendor.example:8004/deebot9/html/zh_cn/mobile/user_agreement.htm",
                pageOf(AppRun.nextStarted(about, WebViewComActivity.class)));

        // the main page's banner (shown only until 2016-07-15) opens the ad page with this intent
        Intent ad = new Intent(login, WebViewComActivity.class).putExtra("data", "ads")
                .putExtra("urlItem", "http://www.vendor.example/act/app/id/20160527130750_52955");
        // The page loads the "urlItem" extra exactly as given when "data" is "ads".
        assertEquals("http://www.vendor.example/act/app/id/20160527130750_52955", pageOf(ad));
    }

    @Test
    public void feedbackChecksItsFieldsThenIsStored() {
        final FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
        EditText content = (EditText) feedback.findViewById(R.id.feedback_content);
        EditText contact = (EditText) feedback.findViewById(R.id.feedback_contact);
        View submit = feedback.findViewById(R.id.submit);
        // The count is taken first, so this submit's entry can be read at that index no matter
        // what earlier tests stored.
        int stored = StandIns.store().help.feedback.size();

        // Checks run in order: empty content, then empty contact, then a contact that is too
        // short, each with its own toast and no send.
        submit.performClick();
        assertEquals(feedback.getString(R.string.null_feedback_content), toastText());
        content.setText("The robot stops under the sofa.");
        submit.performClick();
        assertEquals(feedback.getString(R.string.null_feedback_contact), toastText());
        contact.setText("12345");
        submit.performClick();
        assertEquals(feedback.getString(R.string.too_short_feedback_contact), toastText());
        // Seventy characters are set, but the field keeps only 64, so it holds a length limit. The
        // wrong-length toast appears with no submit click, so the check runs when the text
        // changes.
        contact.setText(new String(new char[70]).replace('\0', '7'));
        assertEquals(64, contact.getText().length());
        assertEquals(feedback.getString(R.string.wrong_length_feedback_contacts), toastText());
        contact.setText("13800000001");
        submit.performClick();
        // Sending happens off the main thread; the screen finishing marks that the send is done.
        AppRun.idleUntil("the feedback to be sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feedback.isFinishing();
            }
        });
        assertEquals(feedback.getString(R.string.success_feedback), toastText());
        HelpEndpoints.Feedback sent = StandIns.store().help.feedback.get(stored);
        assertEquals("The robot stops under the sofa.", sent.content);
        assertEquals("13800000001", sent.mobile);
        // The stored record carries app type "1" along with the typed content and contact.
        assertEquals("1", sent.appType);
    }

    @Test
    public void aboutShowsTheVersionAndOffersOnlyANewerOne() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // Tip 0 is shown when no newer version exists and tip 1 when one does.
        String[] tips = about.getResources().getStringArray(R.array.appVersionCheck);
        assertEquals("Current version: 1.0",
                ((TextView) about.findViewById(R.id.The_current_version_number_fill_out)).getText().toString());
        TextView check = (TextView) about.findViewById(R.id.app_version);
        AppRun.waitForText(check, tips[0]);
        // With nothing newer to offer, the version button is disabled.
        assertFalse(check.isEnabled());

        // VersionNumber "2" is newer than the installed version, whose name the screen shows as
        // "1.0".
        HelpEndpoints.Version newer = new HelpEndpoints.Version();
        newer.AppType = "1";
        newer.VersionNumber = "2";
        newer.VersionName = "1.1";
        newer.VersionUrl = "http://app.vendor.example/download/ecosphere-1.1.apk";
        StandIns.store().help.versions.add(newer);
        try {
            // A fresh screen is opened because the version check runs when the screen is set up.
            about = Robolectric.setupActivity(AboutActivity.class);
            check = (TextView) about.findViewById(R.id.app_version);
            AppRun.waitForText(check, tips[1]);
            check.performClick();
            Intent download = shadowOf(about).getNextStartedActivity();
            // The download is passed on as an ACTION_VIEW intent whose data is the version's URL.
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals(newer.VersionUrl, download.getDataString());
        } finally {
            // The added version is removed even if an assertion fails, so later tests see the
            // store's versions unchanged.
            StandIns.store().help.versions.remove(newer);
        }
    }

    /** Logs in as owner through LoginActivity and opens the main page as the login does. */
    private static ActivityController<MainPageActivity> signedInMainPage() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        AppRun.startRequestedServices();
        ((EditText) login.findViewById(R.id.username)).setText("owner");
        ((EditText) login.findViewById(R.id.password)).setText("ecosphere1");
        AppRun.withText(login, R.string.login).performClick();
        // The main page is built from the exact intent the login started, so it gets whatever
        // extras the login passes.
        return Robolectric.buildActivity(MainPageActivity.class, AppRun.nextStarted(login, MainPageActivity.class))
                .setup();
    }

    @Test
    public void mainPagePostsThisInstallsPushId() {
        final Store store = StandIns.store();
        // Registrations are counted first, so the one this sign-in posts is read at index before.
        final int before = store.pushRegistrations.size();
        signedInMainPage();
        AppRun.idleUntil("the push registration", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store.pushRegistrations.size() > before;
            }
        });
        Store.PushRegistration registration = store.pushRegistrations.get(before);
        assertEquals("u1000001", registration.userId);
        // The token must match the ID the push library gives this install, and the next line rules
        // out both sides being empty.
        assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()), registration.token);
        assertFalse(registration.token.isEmpty());
    }

    /** Hands a notification to the app as the JPush client does. */
    private static void pushNotification(String title, String alert) {
        Context app = RuntimeEnvironment.getApplication();
        // Setting the package sends the broadcast only to this app's receivers. Both calls reuse
        // notification ID 1, and only the title and alert differ.
        Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 1)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title).putExtra(JPushInterface.EXTRA_ALERT, alert);
        app.sendBroadcast(intent);
    }

    @Test
    public void notificationsRaiseTheBadgeUntilTheMessagesAreRead() throws Exception {
        // a new process has no message database open yet
        Field helper = MySQLiteOpenHelper.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        // Clearing the static dbHelper field through reflection makes MySQLiteOpenHelper build a
        // new one when it is next used.
        helper.set(null, null);
        // a phone's card is mounted, but its root takes no new folder from an app without the storage
        // permission, which this app never asks for: a card root that is a plain file stands for that
        File card = File.createTempFile("card", null);
        card.deleteOnExit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The external storage directory is pointed at the temporary file instead of a folder.
        ShadowEnvironment.setExternalStorageDirectory(card.toPath());
        ActivityController<MainPageActivity> controller = signedInMainPage();
        MainPageActivity main = controller.get();
        View edit = main.findViewById(R.id.edit);
        // The badge is taken as the second child of the edit button's parent.
        final TextView badge = (TextView) ((ViewGroup) edit.getParent()).getChildAt(1);
        assertEquals(View.GONE, badge.getVisibility());

        pushNotification("Clean done", "The robot finished cleaning.");
        pushNotification("Low battery", "The robot is going home.");
        AppRun.idleUntil("the badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both notifications must be counted; a badge that shows "1" or stays hidden keeps
                // the wait going.
                return badge.getVisibility() == View.VISIBLE && "2".contentEquals(badge.getText());
            }
        });
        // The messages end up in the app's own database under getDatabasePath, even though the
        // card root cannot take a folder.
        assertTrue(main.getDatabasePath(MySQLiteOpenHelper.DB_NAME).exists());

        edit.performClick();
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class,
                AppRun.nextStarted(main, MessageActivity.class)).setup().get();
        ListView rows = (ListView) messages.findViewById(R.id.listView_mess_center);
        assertEquals(2, rows.getAdapter().getCount());
        // Position 0 holds the last notification pushed, so the list shows the newest message
        // first.
        View newest = rows.getAdapter().getView(0, null, rows);
        assertEquals("Low battery", ((TextView) newest.findViewById(R.id.item_title)).getText().toString());
        assertEquals("The robot is going home.", ((TextView) newest.findViewById(R.id.item_content)).getText().toString());

        // Pausing and resuming the main page makes it read the unread count again; the messages
        // were opened, so the badge goes away.
        controller.pause().resume();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void onlyBackLeavesAWebPageAndItFirstGoesBackThroughThePage() {
        Intent register = new Intent().putExtra("data", WebViewComActivity.EXTRA_REGISTER);
        WebViewComActivity page = Robolectric.buildActivity(WebViewComActivity.class, register).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview_content);
        // A key other than back is ignored and leaves the page open.
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(page.isFinishing());
        // a link followed on the sign-up page (Robolectric's WebView keeps no history of its own)
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        // With two history entries the shadow WebView reports that it can go back.
        shadowOf(web).pushEntryToHistory("https://api.vendor.example/simple/app_reg_terms");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(page.isFinishing());
        // The first back goes back one page, calling goBack once, and the activity stays open.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // After that goBack only one history entry is left, so the second back closes the page.
        assertTrue(page.isFinishing());
    }
}
