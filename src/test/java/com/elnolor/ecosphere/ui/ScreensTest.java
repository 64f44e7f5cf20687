/*
 * Renders app screens at 360x640dp and xhdpi, which is 720x1280 pixels, and saves each one through
 * AppRun.drawToPng. It then checks every text view's colour against the most common pixel colour
 * inside that view's box on the rendered bitmap. A single test walks, from one signed-in session,
 * the main page, the quit toast, the Xianbot controller's two pager pages, each Marvel controller
 * skin, the skin chooser and the Wi-Fi failure screen. draw lays out the whole tree again before
 * each capture, and reads fails when contrast is under 3:1 or the view falls outside the bitmap.
 */
package com.elnolor.ecosphere.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.AppRun;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.marvelbot.MarvelControllerActivity;
import com.elnolor.ecosphere.marvelbot.MarvelSkinChangeActivity;
import com.elnolor.ecosphere.xianbot.ui.ControllerActivity;
import com.elnolor.ecosphere.xianbot.ui.WifiFailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Screens drawn as a phone shows them, to target/screens/: their texts read against what is behind them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreensTest {

    @After
    public void settle() {
        AppRun.settle();
    }

    @Test
    public void textsReadOnTheMainPageControllersToastAndWifiFail() throws Exception {
        AppRun.startStandIns();
        final MainPageActivity main = RobotsTest.signIn("owner", "ecosphere1");
        final ListView list = (ListView) main.findViewById(R.id.listView_device);
        final String online = main.getString(R.string.online);
        // Four, because one of the owner's five robots is offline; contentEquals compares the
        // CharSequence text with the String.
        AppRun.idleUntil("four robots online", () -> {
            shadowOf(list).populateItems();
            int shown = 0;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView state = (TextView) list.getChildAt(i).findViewById(R.id.onlineCk);
                shown += state != null && online.contentEquals(state.getText()) ? 1 : 0;
            }
            return shown == 4;
        });
        // Drawn once, and every online-state text on the list is then read against that one
        // bitmap.
        Bitmap page = draw(main.getWindow().getDecorView(), "main");
        for (int i = 0; i < list.getChildCount(); i++) {
            View state = list.getChildAt(i).findViewById(R.id.onlineCk);
            if (state != null) {
                reads(page, state);
            }
        }
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        View toast = ShadowToast.getLatestToast().getView();
        // A toast's view belongs to no window here, so it is measured at most 720 pixels wide
        // (360dp at density 2) with unbounded height, then laid out at its measured size before it
        // is drawn.
        toast.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        toast.layout(0, 0, toast.getMeasuredWidth(), toast.getMeasuredHeight());
        reads(draw(toast, "toast"), toast);

        RobotsTest.tapRow(main, main.getString(R.string.DG710) + "|" + online);
        final Activity xianbot = Robolectric.buildActivity(ControllerActivity.class,
                AppRun.nextStarted(main, ControllerActivity.class)).setup().get();
        // The battery text ends in "%" only once the robot's status has arrived, so the capture
        // shows the screen with that status filled in.
        AppRun.idleUntil("the battery", () -> battery(xianbot).endsWith("%"));
        page = draw(xianbot.getWindow().getDecorView(), "xianbot_modes");
        for (int id : new int[] {R.id.auto, R.id.border, R.id.fixed, R.id.singleroom, R.id.charge}) {
            reads(page, xianbot.findViewById(id));
        }
        ((ViewPager) xianbot.findViewById(R.id.vPager)).setCurrentItem(1, false);
        // Page 1 of the pager, selected without animation, holds the wind buttons, so the screen
        // is drawn again before they are read.
        page = draw(xianbot.getWindow().getDecorView(), "xianbot_wind");
        reads(page, xianbot.findViewById(R.id.standard));
        reads(page, xianbot.findViewById(R.id.strong));

        String marvel = main.getString(R.string.DA611);
        // Records which skins were drawn; the later size check of 2 needs the two DA611 robots to
        // open different skins.
        Set<Boolean> skins = new HashSet<Boolean>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView model = (TextView) list.getChildAt(i).findViewById(R.id.titleContent);
            if (model == null || !marvel.contentEquals(model.getText())) {
                continue;
            }
            list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            final Activity controller = Robolectric.buildActivity(MarvelControllerActivity.class,
                    AppRun.nextStarted(main, MarvelControllerActivity.class)).setup().get();
            AppRun.idleUntil("the battery", () -> battery(controller).endsWith("%"));
            // Only the Ironman skin's layout has upLayout, so its presence tells the two skins
            // apart.
            boolean ironman = controller.findViewById(R.id.upLayout) != null;
            // a phone's status bar: the skin's tint lies under it, fitsSystemWindows leaves room for it
            int bar = controller.getResources().getDimensionPixelSize(
                    Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
            // Sends a top inset the height of the status bar, so views with fitsSystemWindows pad
            // for it as they would on a phone.
            controller.getWindow().getDecorView().dispatchApplyWindowInsets(
                    new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, bar, 0, 0)).build());
            page = draw(controller.getWindow().getDecorView(), ironman ? "marvel_ironman" : "marvel_kawayi");
            // The title bar must stay 48dp tall with that inset applied, which is 96 pixels at
            // this density of 2.0.
            assertEquals(Math.round(48 * controller.getResources().getDisplayMetrics().density),
                    controller.findViewById(R.id.marvelbotTitleView).getHeight());
            skins.add(ironman);
            for (int id : new int[] {R.id.title_back, R.id.titleContent, R.id.right, R.id.current_statue}) {
                reads(page, controller.findViewById(id));
            }
            for (int id : ironman ? new int[] {R.id.upLayout, R.id.leftLayout, R.id.rightLayout, R.id.downLayout}
                    : new int[0]) {
                // Child 1 of each direction layout is read as a TextView, and reads casts it as
                // one.
                reads(page, ((ViewGroup) controller.findViewById(id)).getChildAt(1));
            }
        }
        assertEquals(2, skins.size());
        Activity chooser = Robolectric.buildActivity(MarvelSkinChangeActivity.class).setup().get();
        page = draw(chooser.getWindow().getDecorView(), "marvel_skins");
        reads(page, chooser.findViewById(R.id.kawayiButton));
        reads(page, chooser.findViewById(R.id.ironmanButton));

        Intent failed = new Intent(main, WifiFailActivity.class);
        failed.putExtra("DeviceName", "DG710");
        Activity fail = Robolectric.buildActivity(WifiFailActivity.class, failed).setup().get();
        page = draw(fail.getWindow().getDecorView(), "wifi_fail");
        // reads returns the colour behind each button, and the retry and cancel buttons must sit
        // on different background colours.
        int retry = reads(page, fail.findViewById(R.id.reset_divice_btn));
        assertNotEquals(retry, reads(page, fail.findViewById(R.id.cancel_device_btn)));
    }

    private static String battery(Activity activity) {
        return ((TextView) activity.findViewById(R.id.battery)).getText().toString();
    }

    /** Lays the view out afresh at its size and saves it as target/screens/NAME.png. */
    private static Bitmap draw(View root, String name) throws Exception {
        // Marks every view in the tree as needing layout, so the EXACTLY measure at the root's
        // current size re-lays the children instead of reusing cached results.
        forceLayout(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        return AppRun.drawToPng(root, name);
    }

    private static void forceLayout(View view) {
        view.forceLayout();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            forceLayout(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Asserts the text is on the screen at 3:1 or more to the colour most of its box has there; returns that. */
    private static int reads(Bitmap screen, View view) {
        TextView text = (TextView) view;
        int[] at = new int[2];
        // The window position works as bitmap coordinates because the bitmap is drawn from the
        // decor view with its origin at 0,0.
        view.getLocationInWindow(at);
        // a toast's view is drawn on its own
        boolean shown = view.isShown() || !view.isAttachedToWindow();
        // A view is accepted when it is shown, or when it belongs to no window at all, and its box
        // must end inside the bitmap.
        assertTrue(text.getText() + " shown", shown && at[1] + view.getHeight() <= screen.getHeight());
        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        int behind = 0;
        for (int y = at[1]; y < at[1] + view.getHeight(); y++) {
            for (int x = at[0]; x < at[0] + view.getWidth(); x++) {
                int pixel = screen.getPixel(x, y);
                counts.merge(pixel, 1, Integer::sum);
                // behind tracks the most common pixel, changing only when a count overtakes the
                // current leader's, so ties keep the earlier one. For white, black, black, white
                // the leader goes white, then black, and stays black.
                behind = counts.get(pixel) > counts.getOrDefault(behind, 0) ? pixel : behind;
            }
        }
        double ratio = (luminance(text.getCurrentTextColor()) + 0.05) / (luminance(behind) + 0.05);
        // Taking the larger of the ratio and its inverse ignores which colour is lighter; white on
        // black gives 1.05/0.05 = 21.
        double contrast = Math.max(ratio, 1 / ratio);
        assertTrue(text.getText() + " contrast " + contrast, contrast >= 3);
        return behind;
    }

    /** WCAG relative luminance. */
    private static double luminance(int color) {
        double sum = 0;
        double[] weights = {0.2126, 0.7152, 0.0722};
        for (int i = 0; i < 3; i++) {
            // Shifts of 16, 8 and 0 pick out the red, green and blue bytes and ignore alpha. Each
            // byte is scaled to 0..1 and linearised, so 0xff gives 1.0 and pure white sums to 1.0.
            double c = (color >> (16 - 8 * i) & 0xff) / 255.0;
            sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return sum;
    }
}
