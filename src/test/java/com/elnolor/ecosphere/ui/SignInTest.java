/*
 * Tests of signing in and out through LoginActivity, WelcomeActivity and MyprofileActivity.
 * Results are read from the UI, from the accounts saved through the application's DAO session,
 * from SharedPrefManager and from the store returned by StandIns.store(). openLogin builds the
 * login screen and then starts the services it requested, and logIn fills both fields and taps the
 * login button. The tests then wait through AppRun for the next started activity, a tip or a
 * dialog. A test that changes the owner's password in the store restores it in a finally block.
 */
package com.elnolor.ecosphere.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.elnolor.ecosphere.AppRun;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.dbdao.UserInfo;
import com.elnolor.ecosphere.util.SharedPrefManager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;

import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.xianbot.entity.CommonReply;
import com.elnolor.ecosphere.xianbot.entity.User;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.StandIns;
import standin.Store;
import java.util.concurrent.Callable;

/** Signing in and out against the stand-in cloud, sign-in service and XMPP server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        AppRun.startStandIns();
    }

    @After
    public void settle() {
        AppRun.settle();
    }

    private static LoginActivity openLogin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppRun.startRequestedServices();
        return activity;
    }

    private static void logIn(LoginActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        AppRun.withText(activity, R.string.login).performClick();
    }

    private static List<UserInfo> savedAccounts() {
        // Loads every UserInfo row, so an empty list means no account was saved on the device.
        return ((GlobalApplication) RuntimeEnvironment.getApplication()).getDaoSession().getUserInfoDao().loadAll();
    }

    @Test
    public void rightPasswordSavesTheAccountAndOpensMainPage() {
        LoginActivity activity = openLogin();
        logIn(activity, "owner", "ecosphere1");
        AppRun.nextStarted(activity, MainPageActivity.class);
        List<UserInfo> saved = savedAccounts();
        // Exactly one account is saved, with the user id and token from the sign-in reply.
        assertEquals(1, saved.size());
        assertEquals("owner", saved.get(0).getUsername());
        assertEquals("u1000001", saved.get(0).getUserId());
        assertNotNull(saved.get(0).getToken());
    }

    @Test
    public void wrongPasswordTellsSoAndThirdTimeOffersReset() {
        final LoginActivity activity = openLogin();
        final String wrong = activity.getString(R.string.AUTH_RESULT_PWD_ERR);
        // Two wrong attempts each show the wrong-password tip, and each tip is dismissed so that
        // the next attempt's dialog becomes the latest.
        for (int i = 1; i <= 2; i++) {
            logIn(activity, "owner", "not-the-password");
            waitForTip(wrong);
            ShadowDialog.getLatestDialog().dismiss();
        }
        logIn(activity, "owner", "not-the-password");
        // The third wrong attempt shows an AlertDialog offering a password reset instead of the
        // tip.
        AppRun.idleUntil("the forgot-password offer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        assertTrue(savedAccounts().isEmpty());
    }

    @Test
    public void unknownUserTellsSo() {
        LoginActivity activity = openLogin();
        final String unknown = activity.getString(R.string.AUTH_RESULT_INVALID_USER);
        logIn(activity, "nobody", "whatever1");
        waitForTip(unknown);
    }

    private static void waitForTip(final String text) {
        AppRun.idleUntil("the tip " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled on every idle step until the tip shows exactly this text.
                return text.equals(AppRun.tipText());
            }
        });
    }

    @Test
    public void emptyFieldsShowTipsAndPasswordCanBeShown() {
        LoginActivity activity = openLogin();
        // Empty fields are rejected before any request is sent, so the tip is checked at once
        // without waiting.
        logIn(activity, "", "");
        assertEquals(activity.getString(R.string.account_cannot_be_empty), AppRun.tipText());
        logIn(activity, "owner", "");
        assertEquals(activity.getString(R.string.Password_cannot_be_empty_login), AppRun.tipText());
        EditText password = (EditText) activity.findViewById(R.id.password);
        CheckBox visible = (CheckBox) activity.findViewById(R.id.passwordvisible);
        visible.setChecked(true);
        // Checking passwordvisible removes the password transformation, and unchecking it puts one
        // back.
        assertTrue(!(password.getTransformationMethod() instanceof PasswordTransformationMethod));
        visible.setChecked(false);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void savedAccountSignsInOnStartUnlessItsPasswordChanged() {
        LoginActivity login = openLogin();
        logIn(login, "owner", "ecosphere1");
        AppRun.nextStarted(login, MainPageActivity.class);
        // The saved userinfo preference must not hold the password in plain text.
        assertFalse(SharedPrefManager.getInstance(login).getSharedInfo("userinfo").contains("ecosphere1"));

        // A new WelcomeActivity signs in again with the saved account and opens the main page.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AppRun.startRequestedServices();
        AppRun.nextStarted(welcome, MainPageActivity.class);

        // With the password changed in the store, the saved sign-in fails and WelcomeActivity
        // sends the user to LoginActivity with err_pwd_times as errlogin.
        StandIns.store().accountByLoginName("owner").password = "changed-elsewhere";
        try {
            welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            Intent next = AppRun.nextStarted(welcome, LoginActivity.class);
            assertEquals(welcome.getString(R.string.err_pwd_times), next.getStringExtra("errlogin"));
        } finally {
            StandIns.store().accountByLoginName("owner").password = "ecosphere1";
        }
    }

    @Test
    public void demoAccountOpensMainPageWithoutServer() {
        LoginActivity activity = openLogin();
        logIn(activity, LoginActivity.TESTUSERNAME, LoginActivity.TESTPASSWORD);
        Intent next = AppRun.nextStarted(activity, MainPageActivity.class);
        // The demo account saves nothing, and only building the main page from its intent puts
        // "test" into GlobalInfo.
        assertTrue(savedAccounts().isEmpty());
        Robolectric.buildActivity(MainPageActivity.class, next).setup();
        assertEquals("test", GlobalInfo.getInstance().getAccountInfo().getUserName());
    }

    @Test
    public void qqSignInBindsToTheAccountAndOpensMainPage() {
        // QQ sign-in binds to the existing owner, u1000001, and the saved account is marked as
        // third-party.
        thirdSignIn(R.id.third_QQ);
        List<UserInfo> saved = savedAccounts();
        assertEquals("u1000001", saved.get(0).getUserId());
        assertTrue(saved.get(0).getIsThird());
    }

    @Test
    public void firstWeiboAndWeChatSignInsEachMakeAnAccountThatTheyGetAgain() {
        // Weibo and WeChat each get a new account with their own open id, and a second Weibo
        // sign-in returns the same user id.
        String weibo = thirdSignIn(R.id.third_Sina);
        String wechat = thirdSignIn(R.id.third_Wechat);
        assertTrue(!weibo.equals(wechat) && !weibo.equals("u1000001") && !wechat.equals("u1000001"));
        assertTrue(StandIns.store().accountById(weibo).openIds.containsKey(Store.AUTH_WEIBO));
        assertTrue(StandIns.store().accountById(wechat).openIds.containsKey(Store.AUTH_WECHAT));
        assertEquals(weibo, thirdSignIn(R.id.third_Sina));
    }

    /** Signs in with a third-party button and gives the user id the main page was opened with. */
    private static String thirdSignIn(int button) {
        LoginActivity activity = openLogin();
        activity.findViewById(button).performClick();
        AppRun.nextStarted(activity, MainPageActivity.class);
        // The user id is read from GlobalInfo after the main page's intent has been started.
        return GlobalInfo.getInstance().getUserId();
    }

    @Test
    public void logoutRecordsItClearsThePasswordAndReturnsToWelcome() {
        LoginActivity login = openLogin();
        logIn(login, "owner", "ecosphere1");
        AppRun.nextStarted(login, MainPageActivity.class);
        // GlobalInfo's user is set by hand with userName "owner" before the profile screen opens.
        User user = new User();
        CommonReply.Getuserinfo info = new CommonReply<CommonReply.Getuserinfo>().new Getuserinfo();
        info.userName = "owner";
        user.setUserInfo(info);
        GlobalInfo.getInstance().setUser(user);
        // The record count is taken before logout, so the logout record is the one at this index.
        int records = StandIns.store().loginRecords.size();

        MyprofileActivity profile = Robolectric.buildActivity(MyprofileActivity.class).setup().get();
        profile.findViewById(R.id.exitLogin).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = AppRun.nextStarted(profile, WelcomeActivity.class);
        assertEquals("owner", next.getStringExtra("data"));
        JsonObject record = StandIns.store().loginRecords.get(records);
        // The logout record has State "2" and the owner's id, and the saved account's password is
        // emptied.
        assertEquals("2", record.get("State").getAsString());
        assertEquals("u1000001", record.get("Account").getAsString());
        assertEquals("", savedAccounts().get(0).getPassword());
    }

    @Test
    public void loginTappedAgainBeforeTheReplyLeavesNoEarlierAttemptListening() {
        LoginActivity activity = openLogin();
        logIn(activity, "owner", "ecosphere1");
        // Tapping twice before any reply arrives must end with the main page open and no receiver
        // still registered for ACTION_FROM_SERVICE_TO_USERMANAGER.
        logIn(activity, "owner", "ecosphere1");
        AppRun.nextStarted(activity, MainPageActivity.class);
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(receiver.getIntentFilter().hasAction("ACTION_FROM_SERVICE_TO_USERMANAGER"));
        }
    }
}
