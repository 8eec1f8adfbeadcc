/*
 * The start, no part of the app: runs the manifest's launcher activity in Robolectric, the app's
 * host here, with the gimbal stand-in of the product named by -Dproduct (HGS by default). It taps
 * that product, lets the app connect and prints the screen it reaches. Its static helpers play the
 * host for the tests too: they run the main looper and open the activities that the app starts.
 */
package com.velronor.miniGimbal.stub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dalbenia.DalbeniaCamera.R;
import com.velronor.miniGimbal.DataUtils;
import com.velronor.miniGimbal.MyGridDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Test
    public void start() {
        String product = System.getProperty("product", "HGS");
        Gimbal gimbal = new Gimbal(product);
        Activity screen = connect(gimbal);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Link state: " + DataUtils.getmState() + " (20 connected, 21 disconnected)");
        System.out.println("Product: " + DataUtils.getProduct() + ", gimbal " + DataUtils.getConnectDev());
        printTexts(screen.getWindow().getDecorView());
    }

    /** Opens the launcher, taps the gimbal's product and returns the screen that the link opens. */
    public static Activity connect(Gimbal gimbal) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity products = open(launch);
        GridView grid = products.findViewById(R.id.gridProduct);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((MyGridDTO) grid.getItemAtPosition(i)).getName().equals(gimbal.product)) {
                grid.performItemClick(null, i, i);
            }
        }
        run(200);
        gimbal.advertise();
        Activity[] next = new Activity[1];
        until(() -> (next[0] = follow()) != null, 5000);
        return next[0];
    }

    /** Creates, starts and resumes the activity that this intent names. */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            opened.add(0, controller);
            run(100);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes every activity that the host opened, as leaving the app does. */
    public static void finish() {
        for (ActivityController<? extends Activity> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
        run(50);
    }

    /** Pauses this opened screen, as leaving it for another does. */
    public static void pause(Activity activity) {
        controller(activity).pause();
        run(50);
    }

    /** Resumes this paused screen, as coming back to it does. */
    public static void resume(Activity activity) {
        controller(activity).resume();
        run(50);
    }

    private static ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new IllegalArgumentException(activity + " was not opened here");
    }

    /** Opens the activity that the app started last, if any. */
    public static Activity follow() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : open(intent);
    }

    /** Lets the app's threads and the main looper run for this long, with the looper's clock. */
    public static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        do {
            // at most so many tasks a round, so that a busy looper still lets the caller look
            for (int n = 0; n < 100 && !looper.isIdle(); n++) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app until the condition holds; fails after timeout ms. */
    public static void until(BooleanSupplier condition, long timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            run(20);
        }
    }

    /** How many live threads run code of this class, as a screen's loops do. */
    public static long threads(String className) {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().equals(className))).count();
    }

    /** The text that this screen's TextView shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
