package com.elnolor.ecosphere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.SharedPreHelper;
import com.elnolor.ecosphere.engine.CommunicationEngineService;
import com.elnolor.ecosphere.globaldata.GlobalInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandIns;

/**
 * Runs the app as Android would: the stand-in servers are up, a service the app starts is created,
 * and the main looper is idled until the app has done what a test waits for.
 */
public final class AppRun {

    private AppRun() {
    }

    /**
     * Brings the stand-ins up and, since Robolectric keeps the app's classes loaded from test to test, clears the
     * static state a new app process would not have.
     */
    public static void startStandIns() {
        StandIns.start();
        try {
            Field dialog = AnimationDialog.class.getDeclaredField("animationDialog");
            dialog.setAccessible(true);
            dialog.set(null, null);
            // a new process starts without the settings an earlier test saved
            Field settings = SharedPreHelper.class.getDeclaredField("instanceNoParam");
            settings.setAccessible(true);
            settings.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        GlobalInfo.getInstance().reset();
    }

    /**
     * Waits until the app's AsyncTasks are done and their results handled, so that none finishes into the next
     * test's new application while Robolectric sets it up.
     */
    public static void settle() {
        final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        idleUntil("the app's background tasks", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first clickable view under view that shows text. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && view.isClickable() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static View withText(Activity activity, int text) {
        return withText(activity.getWindow().getDecorView(), activity.getString(text));
    }

    /** Idles the main looper until the text view shows text. */
    public static void waitForText(final View view, final String text) {
        idleUntil("the text " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.contentEquals(((TextView) view).getText());
            }
        });
    }

    /** Draws the view at its size and saves it as target/screens/NAME.png; returns the drawing. */
    public static Bitmap drawToPng(View view, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + name + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    /** Idles the main looper until done() holds; fails after 20 s. */
    public static void idleUntil(String what, Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                startRequestedServices();
                if (done.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static ServiceController<CommunicationEngineService> engine;

    /**
     * Hands the app's starts of the CommunicationEngineService to the service, as the host does: the first start
     * of an application creates it, later ones reach onStartCommand of the same instance.
     */
    public static void startRequestedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (CommunicationEngineService.class.getName().equals(intent.getComponent().getClassName())) {
                if (engine == null || engine.get().getApplication() != RuntimeEnvironment.getApplication()) {
                    engine = Robolectric.buildService(CommunicationEngineService.class, intent).create();
                }
                engine.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    /** Waits until the activity starts another one of the given class, and returns that intent. */
    public static Intent nextStarted(final Activity from, Class<? extends Activity> expected) {
        final Intent[] next = new Intent[1];
        idleUntil("a started activity", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The text of the tip card (dialog_tips) shown last, or null. */
    public static String tipText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView content = (TextView) dialog.findViewById(R.id.content);
        return content == null ? null : content.getText().toString();
    }
}
