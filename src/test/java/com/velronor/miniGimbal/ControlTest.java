/*
 * Exercises the control screen reached from the home grid's first item. The tests check what the
 * Gimbal reports on screen and what the screen writes back to it. They set Gimbal fields, tap
 * views, dispatch touches to the joystick and time pager, and wait with Start.until for both sides
 * to agree. Later tests cover the motion-lapse sequence, product-specific mode buttons and the
 * count of background loops across pause, resume and finish. ControlActivity exposes much of this
 * through static fields, so state can carry from one test to the next.
 */
package com.velronor.miniGimbal;

import static com.velronor.miniGimbal.stub.Start.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.dalbenia.DalbeniaCamera.R;
import com.velronor.miniGimbal.stub.Gimbal;
import com.velronor.miniGimbal.stub.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class ControlTest {

    @After
    public void leave() {
        Start.finish();
    }

    private static Activity control(Gimbal gimbal) {
        Activity main = Start.connect(gimbal);
        ((GridView) main.findViewById(R.id.gridViewMode)).performItemClick(null, 0, 0);
        return Start.follow();
    }

    /** Taps a view, after the screen's 500 ms double-click guard. */
    private static void tap(Activity activity, int id) {
        // 550 ms clears the 500 ms guard with 50 ms to spare, so a tap right after another is not
        // swallowed.
        Start.run(550);
        activity.findViewById(id).performClick();
    }

    @Test
    public void controlShowsTheGimbalAndDrivesItsModesCentreAndRoll() {
        Gimbal gimbal = new Gimbal(Constants.MODE_HGS);
        Activity control = control(gimbal);
        Start.until(() -> text(control, R.id.txtPitch).equals("12.5°"), 5000);
        assertEquals("5.0°", text(control, R.id.txtRoll));
        assertEquals("30.0°", text(control, R.id.txtYaw));
        View battery = control.findViewById(R.id.imgBattery);
        assertEquals(View.VISIBLE, battery.getVisibility());
        assertEquals(R.drawable.battery_04, shadowOf(battery.getBackground()).getCreatedFromResId());
        SeekBar roll = control.findViewById(R.id.sbarRoll);
        gimbal.roll = 12;
        // The bar runs at roll plus 30: roll 12 is progress 42, and later progress 40 drives roll
        // back to 10.
        Start.until(() -> roll.getProgress() == 42, 3000);

        tap(control, R.id.all_lock);
        Start.until(() -> gimbal.mode == 1, 3000);
        int focus = control.getColor(R.color.focuscolor);
        // Picking a mode highlights only its own button with focuscolor.
        assertEquals(focus, ((ColorDrawable) control.findViewById(R.id.all_lock).getBackground()).getColor());
        assertTrue(focus != ((ColorDrawable) control.findViewById(R.id.yaw_follow).getBackground()).getColor());
        long report = System.currentTimeMillis();
        // Message -124 is handled synchronously here, and the check bounds its time below 500 ms,
        // so a handler that sleeps or blocks would fail.
        ControlActivity.uIViewHandler.dispatchMessage(Message.obtain(null, -124));
        assertTrue(System.currentTimeMillis() - report < 500);

        tap(control, R.id.inreturn);
        Start.until(() -> text(control, R.id.txtPitch).equals("0.0°") && text(control, R.id.txtYaw).equals("0.0°"), 5000);

        // Calling the stop-tracking listener stands in for the finger lifting, which is where the
        // bar's value is sent.
        roll.setProgress(40);
        shadowOf(roll).getOnSeekBarChangeListener().onStopTrackingTouch(roll);
        Start.until(() -> Math.abs(gimbal.roll - 10) < 0.1, 3000);

        View knob = ControlActivity.rockerView;
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Moving the touch 60 px up, from (100,100) to (100,40), must raise the Gimbal's pitch
        // above 2.
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 40, 0));
        Start.until(() -> gimbal.pitch > 2, 3000);
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 40, 0));
        // Once the knob is released, rockerYSend must be exactly zero.
        assertEquals(0, ControlActivity.rockerYSend, 0);
    }

    @Test
    public void motionLapseRecordsPointsAndRunsToTheFinish() {
        Gimbal gimbal = new Gimbal(Constants.MODE_HGS);
        Activity control = control(gimbal);
        tap(control, R.id.camera_fun);
        tap(control, R.id.add_point);
        // One tap of add_point brings the count to 2.
        Start.until(() -> ControlActivity.getCount() == 2, 3000);

        tap(control, R.id.add_point);
        // A second point at the same yaw is refused with toonearDialog, and the count stays at 2.
        // Turning the yaw by 10 lets the next point through.
        Start.until(() -> ControlActivity.toonearDialog.isShowing(), 3000);
        ControlActivity.toonearDialog.findViewById(R.id.btnfinish).performClick();
        assertEquals(2, ControlActivity.getCount());

        gimbal.yaw += 10;
        tap(control, R.id.add_point);
        Start.until(() -> ControlActivity.getCount() == 3, 3000);

        tap(control, R.id.point_next);
        assertEquals(View.VISIBLE, control.findViewById(R.id.layout_camera_time).getVisibility());
        tap(control, R.id.time_start);
        // After time_start the Gimbal must report a running lapse and a received delay of 30.
        Start.until(gimbal::lapseRunning, 3000);
        assertEquals(30, gimbal.lapseDelay());

        gimbal.endLapse();
        Start.until(() -> ControlActivity.finishDialog.isShowing(), 5000);
    }

    @Test
    public void controlOpenedAgainStillOffersTheDelaysToTheLast() {
        Gimbal gimbal = new Gimbal(Constants.MODE_HGS);
        // The logo on control leads to a screen with the home grid, whose first item opens control
        // a second time.
        tap(control(gimbal), R.id.imgLogo);
        ((GridView) Start.follow().findViewById(R.id.gridViewMode)).performItemClick(null, 0, 0);
        ControlActivity control = (ControlActivity) Start.follow();
        tap(control, R.id.camera_fun);
        int first = ControlActivity.getCount(); // the last test's motion-lapse may have left it running
        tap(control, R.id.add_point);
        Start.until(() -> ControlActivity.getCount() == first + 1, 3000);
        gimbal.yaw += 10;
        tap(control, R.id.add_point);
        Start.until(() -> ControlActivity.getCount() == first + 2, 3000);
        tap(control, R.id.point_next);
        Start.run(100);

        ViewPager pager = control.findViewById(R.id.time_Pager);
        assertEquals(15, pager.getAdapter().getCount());
        // two slow drags to the left, each longer than the pager
        View container = control.findViewById(R.id.viewPager_container);
        // Events 0 to 9 and 10 to 19 form two drags. Each goes down at x=300, moves 100 px left
        // per step and goes up at x=-600, covering 900 px with 1 s between events. Afterwards
        // getCurrentTime must report 21600.
        for (int i = 0; i < 20; i++) {
            int action = i % 10 == 0 ? MotionEvent.ACTION_DOWN : i % 10 == 9 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            container.dispatchTouchEvent(MotionEvent.obtain(0, i * 1000L, action, 300 - i % 10 * 100, 10, 0));
            Start.run(20);
        }
        assertEquals(21600, control.getCurrentTime());
    }

    @Test
    public void theModeButtonsFollowTheProduct() {
        String[] products = {Constants.MODE_XG1, Constants.MODE_DGS, Constants.MODE_HG5};
        // Rows follow the products and columns the ids below: XG1 shows all_follow and sony_fun,
        // DGS shows all_follow and camera_fun, and HG5 shows none of the three.
        boolean[][] shown = {{true, true, false}, {true, false, true}, {false, false, false}};
        for (int p = 0; p < products.length; p++) {
            DataUtils.setProduct(products[p]);
            // The screen is started straight from an Intent, without the home grid, so only the
            // product set above decides the buttons.
            Activity control = Start.open(new Intent(RuntimeEnvironment.getApplication(), ControlActivity.class));
            int[] ids = {R.id.all_follow, R.id.sony_fun, R.id.camera_fun};
            for (int i = 0; i < ids.length; i++) {
                assertEquals(products[p] + " " + i, shown[p][i], control.findViewById(ids[i]).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void controlRunsOneSetOfLoopsAcrossPausesAndNoneOnceLeft() {
        Start.run(1100); // an earlier screen's loops end within their wait
        Activity control = Start.open(new Intent(RuntimeEnvironment.getApplication(), ControlActivity.class));
        // Two pause and resume rounds, each paused for 1.1 s, must not start extra loops: each of
        // the three runnables is counted exactly once afterwards.
        for (int i = 0; i < 2; i++) {
            Start.pause(control);
            Start.run(1100);
            Start.resume(control);
        }
        Start.run(100);
        String[] runnables = {"Thread_Title", "Thread_Rocker", "Thread_ReadState"};
        for (String runnable : runnables) {
            assertEquals(runnable, 1, Start.threads(ControlActivity.class.getName() + "$" + runnable));
        }
        Start.finish();
        // 1.1 s after finish, every loop must have ended.
        Start.run(1100);
        for (String runnable : runnables) {
            assertEquals(runnable, 0, Start.threads(ControlActivity.class.getName() + "$" + runnable));
        }
    }
}
