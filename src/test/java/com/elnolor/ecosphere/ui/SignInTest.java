package com.elnolor.ecosphere.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.elnolor.ecosphere.AppRun;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.dbdao.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

/** Signing in with a password against the stand-in sign-in service and XMPP server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        AppRun.startStandIns();
    }

    private static LoginActivity openLogin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppRun.startRequestedServices();
        return activity;
    }

    private static void logIn(LoginActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        findButton(activity.getWindow().getDecorView(), activity.getString(R.string.login)).performClick();
    }

    private static View findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<UserInfo> savedAccounts() {
        return ((GlobalApplication) RuntimeEnvironment.getApplication()).getDaoSession().getUserInfoDao().loadAll();
    }

    @Test
    public void rightPasswordSavesTheAccountAndOpensMainPage() {
        LoginActivity activity = openLogin();
        logIn(activity, "owner", "ecosphere1");
        AppRun.nextStarted(activity, MainPageActivity.class);
        List<UserInfo> saved = savedAccounts();
        assertEquals(1, saved.size());
        assertEquals("owner", saved.get(0).getUsername());
        assertEquals("u1000001", saved.get(0).getUserId());
        assertNotNull(saved.get(0).getToken());
    }

    @Test
    public void wrongPasswordTellsSoAndThirdTimeOffersReset() {
        final LoginActivity activity = openLogin();
        final String wrong = activity.getString(R.string.AUTH_RESULT_PWD_ERR);
        for (int i = 1; i <= 2; i++) {
            logIn(activity, "owner", "not-the-password");
            AppRun.idleUntil("the wrong-password tip", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return wrong.equals(AppRun.tipText());
                }
            });
            org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        }
        logIn(activity, "owner", "not-the-password");
        AppRun.idleUntil("the forgot-password offer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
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
        AppRun.idleUntil("the unknown-user tip", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return unknown.equals(AppRun.tipText());
            }
        });
    }
}
