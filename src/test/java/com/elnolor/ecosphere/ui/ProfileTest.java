/*
 * Robolectric tests drive the personal centre, profile, rename, password, details, household file
 * and points screens against the data held by StandIns.store(), checking both what each screen
 * shows and what the store holds afterwards. Every test first signs in through the real login
 * screen. It then walks from screen to screen by taking the intent the previous screen started
 * from its shadow and building the next activity from that intent. Results are handed back by
 * hand, because activities built with Robolectric.buildActivity are not started or resumed for one
 * another. Waits go through AppRun.idleUntil with a labelled condition over the views or
 * GlobalInfo.
 */
package com.elnolor.ecosphere.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.AppRun;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.xianbot.entity.AddressList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.Member;
import standin.StandIns;

/** The personal centre, profile, details, household file and points screens against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The id under which the store keeps the member record and account that the name "owner" signs
     * in to; tests read StandIns.store().members.get(USER) to check what the screens saved.
     */
    private static final String USER = "u1000001";

    /**
     * GlobalInfo is a singleton and the store is reached through a static method, so state left by
     * one test would otherwise reach the next; each test starts with no member record, the
     * nickname the login uses and an empty AddressList.
     */
    @Before
    public void setUp() {
        AppRun.startStandIns();
        // a fresh member record and region cache, as on a new account and a new app process
        StandIns.store().members.remove(USER);
        // signIn types "owner" into the username field, so this nickname must be set before any
        // sign-in; the rename test changes it, and this line puts it back.
        StandIns.store().accountById(USER).nickname = "owner";
        GlobalInfo.getInstance().setAddressList(new AddressList());
    }

    /**
     * Runs after every test, including failed ones, so whatever AppRun.settle does is not skipped
     * by an assertion error.
     */
    @After
    public void settle() {
        AppRun.settle();
    }

    /**
     * Signs in through the login screen and asserts that it moves to MainPageActivity; the
     * password is a parameter so the password test can sign in with the new password at the end.
     */
    private static void signIn(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Called after the login screen is set up, since any services it asks for in onCreate have
        // only been requested by then.
        AppRun.startRequestedServices();
        ((EditText) login.findViewById(R.id.username)).setText("owner");
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // login takes a View argument, as a click handler would; null is passed because the test
        // calls it directly instead of tapping a button.
        login.login(null);
        AppRun.nextStarted(login, MainPageActivity.class);
    }

    /** Opens the personal centre and waits until it shows the user and today's sign-in state. */
    private static PersonalCenterActivity openCentre() {
        // setup() runs create, start and resume, so the screen has already sent its requests when
        // the wait begins.
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // The condition needs both parts: user info must be loaded and no dialog may be showing,
        // because the sign-in state is fetched behind a progress dialog after the user.
        AppRun.idleUntil("the sign-in state", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !GlobalInfo.getInstance().isEmptyUserInfo() && !busy();
            }
        });
        return centre;
    }

    /** True while a progress dialog (or a tip) shows. */
    private static boolean busy() {
        // Only the most recent dialog is checked, so an older dialog still showing behind a
        // dismissed newer one is not seen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /**
     * Asserts that from started an activity of class next, then builds next from that exact intent
     * so its extras reach the new screen.
     */
    private static <T extends Activity> T open(Activity from, Class<T> next) {
        return Robolectric.buildActivity(next, AppRun.nextStarted(from, next)).setup().get();
    }

    /**
     * Compares against the text of the latest toast only, so an earlier toast with the same text
     * would also end the wait.
     */
    private static void waitForToast(final String text) {
        AppRun.idleUntil("the toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(toastText());
            }
        });
    }

    /**
     * Returns null when no toast has been shown yet; waitForToast and the assertions compare with
     * text.equals(...) or assertEquals, so null is handled.
     */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // Plain toasts use a TextView as their view, while the points toast uses a layout whose
        // text sits in point_to_add; both shapes are read here.
        View view = toast.getView();
        TextView text = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(R.id.point_to_add);
        return text.getText().toString();
    }

    /**
     * isFinishing turns true as soon as finish() is called, so this waits for the close to be
     * requested, not for onDestroy.
     */
    private static void waitUntilFinished(final Activity activity) {
        AppRun.idleUntil("the screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Hands a finished screen's result to the screen that started it for a result. */
    private static void returnResult(Activity caller, Intent started, Activity finished) {
        // The result code and intent are only final once the screen has finished; reading them
        // earlier could hand back defaults.
        waitUntilFinished(finished);
        // Matches the result to the caller's pending request by the intent that started the
        // finished screen, which is why callers pass the intent taken from nextStarted.
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a row of the popup list the screen shows last. */
    private static void choose(Activity activity, int rowId, int position) {
        // Tapping the row is expected to open a PopupWindow; the application shadow returns the
        // latest one, so this must run right after the click and before any other popup opens.
        activity.findViewById(rowId).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.list);
        // The view argument is null and position doubles as the row id; this works only while the
        // list's item click listener reads just the position.
        list.performItemClick(null, position, position);
    }

    /** Taps the row showing text in an adapter-backed list. */
    private static void tapRow(ListView list, String text) {
        // Each row is built fresh through the adapter instead of being read from laid-out
        // children, so the click goes to the listener the adapter attached to the row view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.address)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        // Fails at once if no row shows the text, instead of letting a later wait time out.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void centreShowsTheMemberAndSignsInOnceADay() {
        signIn("ecosphere1");
        // A new member starts at 0 points, shown as "0", with the level text formatted from the
        // resource.
        PersonalCenterActivity first = openCentre();
        assertEquals("owner", text(first, R.id.username));
        assertEquals(first.getString(R.string.level, "注册会员"), text(first, R.id.level));
        assertEquals("0", text(first, R.id.integral));
        assertEquals(first.getString(R.string.Sign_in), text(first, R.id.sign));
        // a second screen opened before the first signs in still offers it
        PersonalCenterActivity second = openCentre();

        first.findViewById(R.id.sign).performClick();
        // The sign-in adds 5 points, so the toast is formatted with "5" and the points field moves
        // from 0 to 5.
        waitForToast(first.getString(R.string.Integral_add_five, "5"));
        assertEquals("5", text(first, R.id.integral));
        assertEquals(first.getString(R.string.already_Sign_in), text(first, R.id.sign));
        assertFalse(first.findViewById(R.id.sign).isEnabled());

        // The stale screen's request is refused with the already-issued tip, yet it still switches
        // to the signed-in state; the store still shows 5 points and one record, so the reward was
        // not granted twice.
        second.findViewById(R.id.sign).performClick();
        waitForToast(second.getString(R.string.The_award_has_been_issued));
        assertEquals(second.getString(R.string.already_Sign_in), text(second, R.id.sign));
        assertFalse(second.findViewById(R.id.sign).isEnabled());
        assertEquals(5, StandIns.store().members.get(USER).point);
        assertEquals(1, StandIns.store().members.get(USER).records.size());

        // Clearing the cached user makes openCentre wait until the user is loaded again, so the
        // signed-in state below comes from the cloud and not from memory.
        GlobalInfo.getInstance().setUser(null);
        PersonalCenterActivity later = openCentre();
        assertEquals(later.getString(R.string.already_Sign_in), text(later, R.id.sign));
        assertFalse(later.findViewById(R.id.sign).isEnabled());
    }

    @Test
    public void profileShowsNameAndPhoneAndRenamesOnce() {
        signIn("ecosphere1");
        PersonalCenterActivity centre = openCentre();
        // The row with id shipping_address is the entry that opens the profile screen, as open
        // asserts.
        centre.findViewById(R.id.shipping_address).performClick();
        MyprofileActivity profile = open(centre, MyprofileActivity.class);
        assertEquals("owner", text(profile, R.id.username));
        // The phone number shown is the one the store's account already holds; setUp does not
        // change it.
        assertEquals("13800000001", text(profile, R.id.phonenum));

        profile.findViewById(R.id.username_persion).performClick();
        // The intent is kept because returnResult needs it to match the pending request on the
        // profile screen.
        Intent started = AppRun.nextStarted(profile, ModifyUsernameActivity.class);
        ModifyUsernameActivity modify = Robolectric.buildActivity(ModifyUsernameActivity.class, started).setup().get();
        // The editor is filled with the current name, which it takes from the intent or the
        // profile.
        assertEquals("owner", ((EditText) modify.findViewById(R.id.usernameEdit)).getText().toString());
        ((EditText) modify.findViewById(R.id.usernameEdit)).setText("Ann");
        modify.findViewById(R.id.right).performClick();
        returnResult(profile, started, modify);
        assertEquals("Ann", text(profile, R.id.username));
        assertEquals("Ann", StandIns.store().accountById(USER).nickname);

        profile.findViewById(R.id.username_persion).performClick();
        // A second rename is refused right away with a toast, and the assertNull below shows no
        // editor was started.
        assertEquals(profile.getString(R.string.username_change_once), toastText());
        assertNull(shadowOf(profile).getNextStartedActivity());
        // the cloud keeps both the name and that it was changed
        GlobalInfo.getInstance().setUser(null);
        openCentre();
        assertEquals("Ann", GlobalInfo.getInstance().getUser().getUserInfo().userName);
        assertEquals("1", GlobalInfo.getInstance().getUser().getUserInfo().usernameChanged);
    }

    /**
     * Fills the three password fields and taps reset; the old value is typed into old_password,
     * the new one into new_password and the repeat into new_password_reply.
     */
    private static void changePassword(ResetPasswordActivity reset, String old, String fresh, String again) {
        ((EditText) reset.findViewById(R.id.old_password)).setText(old);
        ((EditText) reset.findViewById(R.id.new_password)).setText(fresh);
        ((EditText) reset.findViewById(R.id.new_password_reply)).setText(again);
        reset.findViewById(R.id.reset_button).performClick();
    }

    @Test
    public void passwordChangeChecksItsInputAndOnlyTheNewPasswordSignsIn() {
        signIn("ecosphere1");
        // The finally block puts back the store's password, which setUp does not reset, so later
        // tests can still sign in with "ecosphere1".
        try {
            PersonalCenterActivity centre = openCentre();
            centre.findViewById(R.id.shipping_address).performClick();
            MyprofileActivity profile = open(centre, MyprofileActivity.class);
            profile.findViewById(R.id.change_the_password).performClick();
            ResetPasswordActivity reset = open(profile, ResetPasswordActivity.class);
            View tip = reset.findViewById(R.id.wrong_tip);
            // Each row holds the old password, the new one, the repeat and the tip expected; these
            // are all checked without waiting, so the screen refuses them before any request is
            // sent.
            String[][] refused = {
                {"", "newpass1", "newpass1", reset.getString(R.string.Password_cannot_be_empty)},
                {"ecosphere1", "", "", reset.getString(R.string.newpassword_cannot_be_empty)},
                {"ecosphere1", "abc", "abc", reset.getString(R.string.Password_length_is_not_in_conformity_with_the_provisions)},
                {"ecosphere1", "密码abc123", "密码abc123", reset.getString(R.string.newpassword_cannot_be_chinese)},
                {"ecosphere1", "newpass1", "newpass2", reset.getString(R.string.Two_input_password_is_not_consistent)},
                {"ecosphere1", "ecosphere1", "ecosphere1", reset.getString(R.string.password_old_new_cant_equal)},
            };
            for (String[] input : refused) {
                changePassword(reset, input[0], input[1], input[2]);
                assertEquals(input[3], text(reset, R.id.wrong_tip));
            }
            // A well-formed request with a wrong old password passes the local checks and is
            // refused by the cloud, so the tip is waited for and the stored password must stay
            // unchanged.
            changePassword(reset, "not-the-password", "newpass1", "newpass1");
            AppRun.waitForText(tip, reset.getString(R.string.old_password_is_not_correct));
            assertEquals("ecosphere1", StandIns.store().accountById(USER).password);

            changePassword(reset, "ecosphere1", "newpass1", "newpass1");
            // On success the screen starts the login screen, passing the account name "owner" in
            // the "data" extra.
            Intent next = AppRun.nextStarted(reset, LoginActivity.class);
            assertEquals("owner", next.getStringExtra("data"));
            assertEquals(reset.getString(R.string.change_success), toastText());
            assertEquals("newpass1", StandIns.store().accountById(USER).password);
            // the saved account no longer holds the old password, so the login screen does not sign in with it
            assertEquals("", ((GlobalApplication) reset.getApplication()).getDaoSession().getUserInfoDao().loadAll()
                    .get(0).getPassword());
            // The saved password is now empty, so the login screen opens with an empty password
            // field and does not start any screen by itself.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
            assertNull(shadowOf(login).getNextStartedActivity());

            ((EditText) login.findViewById(R.id.password)).setText("ecosphere1");
            // The old password is refused with the wrong-password tip and the app stays on the
            // login screen; only the new one gets through.
            login.login(null);
            final String wrong = login.getString(R.string.AUTH_RESULT_PWD_ERR);
            AppRun.idleUntil("the wrong-password tip", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return wrong.equals(AppRun.tipText());
                }
            });
            assertNull(shadowOf(login).getNextStartedActivity());
            signIn("newpass1");
        } finally {
            StandIns.store().accountById(USER).password = "ecosphere1";
        }
    }

    /** Edits one row of the details screen on EditPersonalDetailsActivity. */
    private static EditPersonalDetailsActivity edit(PersonalDetailsActivity details, int rowId, String text) {
        details.findViewById(rowId).performClick();
        Intent started = AppRun.nextStarted(details, EditPersonalDetailsActivity.class);
        EditPersonalDetailsActivity editor = Robolectric.buildActivity(EditPersonalDetailsActivity.class, started)
                .setup().get();
        ((EditText) editor.findViewById(R.id.inputEdit)).setText(text);
        editor.findViewById(R.id.right).performClick();
        // Without this check, returnResult would wait forever for an editor that refused its
        // input.
        if (editor.isFinishing()) {
            returnResult(details, started, editor);
        }
        return editor;
    }

    /**
     * Builds the details screen from the given intent, or from Robolectric's default intent when
     * it is null.
     */
    private static PersonalDetailsActivity openDetails(Intent intent) {
        final PersonalDetailsActivity details = Robolectric.buildActivity(PersonalDetailsActivity.class, intent)
                .setup().get();
        AppRun.idleUntil("the details", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any text in the email field marks the end of loading, whether it is a stored
                // address or a placeholder.
                return text(details, R.id.email).length() > 0;
            }
        });
        return details;
    }

    @Test
    public void detailsAreEditedWithTheRegionPickerSavedOnceRewardedAndShownAgain() throws Exception {
        signIn("ecosphere1");
        PersonalCenterActivity centre = openCentre();
        centre.findViewById(R.id.shipping_address).performClick();
        MyprofileActivity profile = open(centre, MyprofileActivity.class);
        profile.findViewById(R.id.detailed_personal_information).performClick();
        Intent detailsIntent = AppRun.nextStarted(profile, PersonalDetailsActivity.class);
        PersonalDetailsActivity details = openDetails(detailsIntent);
        // A member with no details shows the unfilled placeholders, and save stays disabled until
        // the fields are filled.
        assertEquals(details.getString(R.string.Did_not_fill_in), text(details, R.id.username));
        assertEquals(details.getString(R.string.choice_fill_in), text(details, R.id.area));
        assertFalse(details.findViewById(R.id.right).isEnabled());

        edit(details, R.id.layout_username, "Zhang San");
        edit(details, R.id.layout_address, "1 Long Street");
        // An address with no "@" is refused with a toast and the editor stays open, which the next
        // assertion checks.
        EditPersonalDetailsActivity badEmail = edit(details, R.id.layout_email, "zhang.example.com");
        assertEquals(details.getString(R.string.enter_email), toastText());
        assertFalse(badEmail.isFinishing());
        edit(details, R.id.layout_email, "zhang@example.com");
        choose(details, R.id.layout_sex, 0);
        details.findViewById(R.id.layout_birth).performClick();
        // The birth row opens a date dialog; its view is the DatePicker set below.
        AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(date).getView()).updateDate(1990, 8, 18);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // the region picker: province, city, area, then back to the province screen, which hands on the result
        details.findViewById(R.id.area_ll).performClick();
        // The request code is read before nextStarted takes the intent off the queue, because it
        // is needed to hand the result back later.
        int pickRequest = shadowOf(details).peekNextStartedActivityForResult().requestCode;
        Intent pickIntent = AppRun.nextStarted(details, AddressChoiceProvincesActivity.class);
        ActivityController<AddressChoiceProvincesActivity> provinces =
                Robolectric.buildActivity(AddressChoiceProvincesActivity.class, pickIntent).setup();
        tapRow((ListView) provinces.get().findViewById(R.id.listView_record), "北京");
        AddressChoiceCityActivity city = open(provinces.get(), AddressChoiceCityActivity.class);
        tapRow((ListView) city.findViewById(R.id.listView_record), "北京市");
        AddressChoiceAreaActivity area = open(city, AddressChoiceAreaActivity.class);
        tapRow((ListView) area.findViewById(R.id.listView_record), "东城区");
        Intent back = AppRun.nextStarted(area, AddressChoiceProvincesActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP and a singleTop launch mode, the existing province screen
        // gets onNewIntent and no new instance is made, so the same controller receives the
        // intent.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        ActivityInfo info = details.getPackageManager().getActivityInfo(
                new ComponentName(details, AddressChoiceProvincesActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        // Delivering the area screen's intent makes the province screen finish with the chosen
        // region as its result.
        provinces.newIntent(back);
        waitUntilFinished(provinces.get());
        // by request code: Robolectric finds it by the intent, which the area screen's start replaced
        shadowOf(details).callOnActivityResult(pickRequest, shadowOf(provinces.get()).getResultCode(),
                shadowOf(provinces.get()).getResultIntent());
        assertEquals("北京 北京市 东城区", text(details, R.id.area));

        assertTrue(details.findViewById(R.id.right).isEnabled());
        details.findViewById(R.id.right).performClick();
        returnResult(profile, detailsIntent, details);
        // The details screen returns "0x01" in the "data" extra after saving.
        assertEquals("0x01", shadowOf(details).getResultIntent().getStringExtra("data"));
        Member member = StandIns.store().members.get(USER);
        assertEquals("Zhang San", member.basic.get("trueName"));
        assertEquals("1", member.basic.get("sex"));
        // DatePicker months start at zero, so month 8 chosen above is stored as September:
        // "1990-09-18".
        assertEquals("1990-09-18", member.basic.get("birthday"));
        // The region is stored as codes, not as the names shown on screen; the same code is
        // written to the area field and to Region in the registered data.
        assertEquals("110000", member.basic.get("province"));
        assertEquals("110101", member.basic.get("area"));
        assertEquals("110101", member.registered.get("Region").getAsString());
        // The first completed save gives the member 100 points.
        assertEquals(100, member.point);
        // the profile screen takes the reward into the user's points
        waitForPoints("100");

        // A fresh details screen reloads everything from the cloud, so each value below shows what
        // was saved, not what was typed.
        details = openDetails(null);
        assertEquals("Zhang San", text(details, R.id.username));
        assertEquals(details.getResources().getStringArray(R.array.sex)[0], text(details, R.id.sex));
        assertEquals("1990-09-18", text(details, R.id.birth));
        assertEquals("北京 北京市 东城区", text(details, R.id.area));
        assertEquals("1 Long Street", text(details, R.id.address));
        assertEquals("zhang@example.com", text(details, R.id.email));
    }

    @Test
    public void detailsCloseWithATipWhenTheRegionTableCannotBeFetched() {
        signIn("ecosphere1");
        openCentre();
        // Points the region table at a file that does not exist, so the fetch fails; the finally
        // block clears the property so later tests load the table as usual.
        System.setProperty("standin.regions", "no-such-file.json");
        try {
            PersonalDetailsActivity details = Robolectric.buildActivity(PersonalDetailsActivity.class).setup().get();
            // The screen closes itself when the region table cannot be fetched, and the GetFail
            // toast says why.
            waitUntilFinished(details);
            assertEquals(details.getString(R.string.GetFail), toastText());
        } finally {
            System.clearProperty("standin.regions");
        }
    }

    /** Waits until the signed-in user's points, as the app holds them, are the given number. */
    static void waitForPoints(final String points) {
        AppRun.idleUntil("the points " + points, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return points.equals(GlobalInfo.getInstance().getUser().getUserInfo().point);
            }
        });
    }

    /**
     * Builds the household file screen from the given intent, or from the default one when it is
     * null.
     */
    private static PersonalFileActivity openFile(Intent intent) {
        final PersonalFileActivity file = Robolectric.buildActivity(PersonalFileActivity.class, intent).setup().get();
        AppRun.idleUntil("the household answers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The area answer shows text once the answers are loaded, whether saved or the
                // placeholder.
                return text(file, R.id.family_area_tv).length() > 0;
            }
        });
        return file;
    }

    @Test
    public void householdFileIsSavedAndOnlyItsFirstCompletionEarnsPoints() {
        signIn("ecosphere1");
        PersonalCenterActivity centre = openCentre();
        centre.findViewById(R.id.shipping_address).performClick();
        MyprofileActivity profile = open(centre, MyprofileActivity.class);
        profile.findViewById(R.id.personal_file).performClick();
        Intent started = AppRun.nextStarted(profile, PersonalFileActivity.class);
        PersonalFileActivity file = openFile(started);
        assertEquals(file.getString(R.string.choice_fill_in), text(file, R.id.family_area_tv));

        // Position 2 of the area popup is saved as "90 to 120 m²", as the store check below shows.
        choose(file, R.id.family_area, 2);
        // Saving with the pet question unanswered is refused with the pet_null toast and the
        // screen stays open.
        file.findViewById(R.id.right).performClick();
        assertEquals(file.getString(R.string.pet_null), toastText());
        choose(file, R.id.Is_there_a_pet, 0);
        choose(file, R.id.Is_there_a_kid, 1);
        choose(file, R.id.Often_Internet, 2);
        file.findViewById(R.id.right).performClick();
        returnResult(profile, started, file);
        // The first full save returns "0x01" in the "data" extra, the same as the details screen
        // does.
        assertEquals("0x01", shadowOf(file).getResultIntent().getStringExtra("data"));
        Member member = StandIns.store().members.get(USER);
        assertEquals("90 to 120 m²", member.other.get("familyArea"));
        assertEquals("Yes", member.other.get("hasPet"));
        assertEquals("No", member.other.get("hasChild"));
        assertEquals("Evening (18:00 to 24:00)", member.other.get("webTime"));
        assertEquals(100, member.point);
        waitForPoints("100");

        // A second visit shows the saved answers and still allows changes to be saved.
        file = openFile(null);
        assertEquals("Yes", text(file, R.id.is_there_a_pet_tv));
        choose(file, R.id.Is_there_a_pet, 1);
        file.findViewById(R.id.right).performClick();
        waitUntilFinished(file);
        // A later save stores the changed answer but sets no result and gives no points, so the
        // total stays at 100.
        assertNull(shadowOf(file).getResultIntent());
        assertEquals("No", member.other.get("hasPet"));
        assertEquals(100, member.point);
    }

    @Test
    public void householdFileThatCannotBeLoadedTakesNoAnswer() {
        signIn("ecosphere1");
        openCentre();
        // the cloud no longer knows the account, so the answers do not load
        GlobalInfo.getInstance().setUserId("u0");
        PersonalFileActivity file = Robolectric.buildActivity(PersonalFileActivity.class).setup().get();
        AppRun.idleUntil("the tip", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "user does not exist".equals(AppRun.tipText());
            }
        });
        choose(file, R.id.family_area, 2);
        // An answer can still be picked, but save stays disabled because nothing was loaded.
        assertFalse(file.findViewById(R.id.right).isEnabled());
    }

    @Test
    public void pointsShowLevelGrowthPrivilegesWaysToEarnAndPagedRecords() {
        // A new record replaces the one setUp removed: 6000 experience and 21 earlier records of
        // 10 points each, then the points set to 300, so only that balance and the sign-in count
        // toward the available points.
        Member member = new Member();
        StandIns.store().members.put(USER, member);
        member.exp = 6000;
        for (int i = 0; i < 21; i++) {
            member.earn(10, "Earlier " + i);
        }
        member.point = 300;
        signIn("ecosphere1");
        PersonalCenterActivity centre = openCentre();
        centre.findViewById(R.id.sign).performClick();
        // The sign-in adds 5 to the 300, which gives the 305 shown below; 6215 is 6000 plus 21
        // times 10 plus 5.
        waitForToast(centre.getString(R.string.Integral_add_five, "5"));
        centre.findViewById(R.id.my_points).performClick();
        MyPointsActivity points = open(centre, MyPointsActivity.class);

        assertEquals("305", text(points, R.id.available_integral));
        assertEquals("钻石会员", text(points, R.id.membership_grade));
        assertEquals(points.getString(R.string.Growth_value, "6215"), text(points, R.id.growth_value));
        AppRun.waitForText(points.findViewById(R.id.my_points_tips), "Still need 3786 growth points to upgrade to 皇冠会员");
        GridView grid = (GridView) points.findViewById(R.id.levelGrid);
        // The level grid lists 9 privileges; the last one, at index 8, is checked by its text and
        // by the top drawable (index 1 of the compound drawables).
        assertEquals(9, grid.getAdapter().getCount());
        TextView shipping = (TextView) grid.getAdapter().getView(8, null, grid).findViewById(R.id.permission_tv);
        assertEquals("售后运费", shipping.getText().toString());
        assertEquals(R.drawable.reward_after_shipping, shadowOf(shipping.getCompoundDrawables()[1]).getCreatedFromResId());

        points.findViewById(R.id.for_points).performClick();
        ForPointsActivity ways = open(points, ForPointsActivity.class);
        ListView waysList = (ListView) ways.findViewById(R.id.listView_for_points);
        assertEquals(10, waysList.getAdapter().getCount());

        points.findViewById(R.id.right).performClick();
        IntegralRecordActivity records = open(points, IntegralRecordActivity.class);
        final ListView list = (ListView) records.findViewById(R.id.listView_record);
        // The list already counts 1 for the footer before any record loads, so the wait is for
        // more than one entry.
        AppRun.idleUntil("the first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 1;
            }
        });
        // 20 rows and the footer
        assertEquals(21, list.getAdapter().getCount());
        // Records are listed newest first, so the sign-in made in this test is at position 0.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Daily sign-in", ((TextView) newest.findViewById(R.id.integral_source)).getText().toString());
        assertEquals("+5", ((TextView) newest.findViewById(R.id.score)).getText().toString());
        TextView more = (TextView) records.findViewById(R.id.listview_foot_more);
        assertEquals(records.getString(R.string.load_more), more.getText().toString());
        ((View) more.getParent()).performClick();
        AppRun.waitForText(more, records.getString(R.string.load_full));
        // The second page adds the last 2 records, giving 22 rows plus the footer. The footer text
        // becomes load_full, and position 21 holds the oldest record, "Earlier 0".
        assertEquals(23, list.getAdapter().getCount());
        View oldest = list.getAdapter().getView(21, null, list);
        assertEquals("Earlier 0", ((TextView) oldest.findViewById(R.id.integral_source)).getText().toString());
    }
}
