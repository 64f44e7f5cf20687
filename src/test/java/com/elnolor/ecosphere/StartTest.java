package com.elnolor.ecosphere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.ui.LoginActivity;
import com.elnolor.ecosphere.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


/**
 * The start: the stand-in servers come up, Android (here Robolectric) creates the manifest's application and
 * launches the launcher activity. It prints what the first screen shows and saves it as target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void welcomeShowsRegisterAndLoginAndLoginOpensLoginScreen() throws Exception {
        // Must run first: it clears the static state an earlier test left, so this welcome screen
        // starts as it would in a fresh process.
        AppRun.startStandIns();
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AppRun.startRequestedServices();
        // Runs the messages that the welcome screen and the new service posted, before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalApplication);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_ll).getVisibility());

        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("First screen shows:" + texts);
        AppRun.drawToPng(root, "start");
        System.out.println("Saved target/screens/start.png");

        activity.findViewById(R.id.login).performClick();
        // The click starts the login activity at once, so the intent is read without waiting.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // the login screen starts the service again: the one service gets it, so one listens for the app's commands
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        AppRun.startRequestedServices();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("ACTION_FROM_STATEFLOW")).size());
    }

    /**
     * Walks depth-first in child order. A view that is not VISIBLE ends its whole branch, because
     * none of its children can show, and a TextView with empty text adds nothing.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
