/*
 * Drives the settings screen, reached from the home grid's third item, and the motor settings
 * screen, reached from its monitor row, against a Gimbal. The tests read the Gimbal's values,
 * saved and frames fields as what it holds, has stored and has received. They check that reads
 * land on bars, labels and switches at their offsets, that each bar release, switch or level pick
 * writes a frame, and that leaving asks whether to save. Other cases cover pausing mid-read,
 * restore and charging, the stored parameter lists and how answers decode per product.
 */
package com.velronor.miniGimbal;

import static com.velronor.miniGimbal.stub.Start.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.dalbenia.DalbeniaCamera.R;
import com.velronor.miniGimbal.stub.Gimbal;
import com.velronor.miniGimbal.stub.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @After
    public void leave() {
        Start.finish();
    }

    /** Connects to the gimbal, opens Settings from the home grid and waits for its reads. */
    private static SettingActivity settings(Gimbal gimbal) {
        return settings(Start.connect(gimbal));
    }

    private static SettingActivity settings(Activity main) {
        ((GridView) main.findViewById(R.id.gridViewMode)).performItemClick(null, 2, 2);
        SettingActivity setting = (SettingActivity) Start.follow();
        Start.until(() -> !SettingActivity.dlgWait.isShowing(), 5000);
        return setting;
    }

    /** Opens motor settings from the monitor row and waits for its reads. */
    private static SettingMotorActivity motor(SettingActivity setting) {
        setting.findViewById(R.id.tr_monitor).performClick();
        SettingMotorActivity motor = (SettingMotorActivity) Start.follow();
        Start.until(() -> !SettingMotorActivity.dlgWait.isShowing(), 5000);
        return motor;
    }

    private static int background(Activity activity, int id) {
        // Compares drawables by the resource they were built from, through Robolectric's shadow,
        // not by object identity.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A short press: down, the button's first tick, up. */
    private static void tap(View button, BooleanSupplier ticked) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Start.until(ticked, 3000);
        // The up follows the first tick at once, since holding longer would step the bar again.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Moves a bar as a user does: the bar moves, then the finger leaves it. */
    private static <T extends Activity & SeekBar.OnSeekBarChangeListener> void move(T screen, int id, int progress) {
        SeekBar bar = screen.findViewById(id);
        bar.setProgress(progress);
        // setProgress does not call onStopTrackingTouch, so the screen's listener is called
        // directly, as a lifted finger would trigger it.
        screen.onStopTrackingTouch(bar);
    }

    /** The last frame the gimbal got, once the app has written one more. */
    private static byte[] sent(Gimbal gimbal, Runnable action) {
        int before = gimbal.frames.size();
        action.run();
        Start.until(() -> gimbal.frames.size() > before, 3000);
        // The wait fails after three seconds without a new frame. Otherwise the newest frame is
        // returned, which is the action's own frame only if nothing else writes in between.
        return gimbal.frames.get(gimbal.frames.size() - 1);
    }

    /** A reply as the gimbal sends it (not HGS). */
    private static byte[] reply(int... payload) {
        // Two extra bytes hold the BB 66 header, and each payload int is cut to its low byte, so
        // 200 keeps its bits as 0xC8.
        byte[] frame = new byte[payload.length + 2];
        frame[0] = (byte) 0xBB;
        frame[1] = 0x66;
        for (int i = 0; i < payload.length; i++) {
            frame[i + 2] = (byte) payload[i];
        }
        return frame;
    }

    @Test
    public void settingsShowTheGimbalsValuesSendEachChangeAndSaveOnLeaving() {
        Gimbal gimbal = new Gimbal(Constants.MODE_XG1);
        gimbal.values[Gimbal.FOLLOW] = 35;
        gimbal.values[Gimbal.DEAD] = 8;
        gimbal.values[Gimbal.DIRECTION] = 22;
        gimbal.values[Gimbal.CHARGING] = 1;
        SettingActivity setting = settings(gimbal);
        String speed = setting.getString(R.string.degree_for_s_str);
        SeekBar follow = setting.findViewById(R.id.sbarFollowPitch);

        // Follow speed shows at progress = speed - 10, so 35 is progress 25, and the dead zone
        // shows in tenths, so 8 reads as 0.8.
        assertEquals(25, follow.getProgress());
        assertEquals("35" + speed, text(setting, R.id.txtFollowPitch));
        assertEquals(setting.getString(R.string.value_str) + "0.8" + setting.getString(R.string.degree_str),
                text(setting, R.id.txtDeadPitch));
        // Direction 22 lights the pitch switch and leaves yaw off.
        assertEquals(R.drawable.btn_on, image(setting, R.id.btnRockerpitch));
        assertEquals(R.drawable.btn_off, image(setting, R.id.btnRockerYaw));
        assertEquals(R.drawable.btn_on, image(setting, R.id.btn_charging_function));

        move(setting, R.id.sbarFollowPitch, 40);
        Start.until(() -> background(setting, R.id.imgFollowPitch) == R.drawable.state_succse, 3000);
        // Progress 40 goes back out as 40 + 10 = 50, checked only after the success image appears.
        assertEquals(50, gimbal.values[Gimbal.FOLLOW]);

        Start.run(150); // a label skips changes within 100 ms of its last one (Utils.isFastDoubleClick)
        // One tap on the add button moves progress 40 to 41, which the Gimbal receives as 51.
        tap(setting.findViewById(R.id.imgFollowPitchAdd), () -> follow.getProgress() == 41);
        Start.until(() -> gimbal.values[Gimbal.FOLLOW] == 51, 3000);
        Start.run(300); // one step for one tap
        assertEquals(41, follow.getProgress());
        assertEquals("51" + speed, text(setting, R.id.txtFollowPitch));

        // Turning yaw on from direction 22 sends 38 as the fifth byte.
        assertArrayEquals(new byte[]{(byte) 0xBB, 0x66, (byte) 0x80, 0x45, 38},
                sent(gimbal, () -> setting.findViewById(R.id.btnRockerYaw).performClick()));

        // a visit to motor settings that changes nothing there keeps the changes made here
        Start.pause(setting);
        SettingMotorActivity motor = motor(setting);
        motor.onBackPressed();
        // The motor screen's result reaches settings through receiveResult, with the intent motor
        // was started with.
        shadowOf(setting).receiveResult(motor.getIntent(), Activity.RESULT_OK, shadowOf(motor).getResultIntent());
        Start.resume(setting);
        setting.onBackPressed();
        assertTrue(SettingActivity.dialogSure.isShowing());
        SettingActivity.dialogSure.findViewById(R.id.btnDlgYes).performClick();
        // Yes on the save dialog stores follow 51 and direction 38, the values changed on this
        // screen.
        Start.until(() -> gimbal.saved[Gimbal.FOLLOW] == 51, 3000);
        assertEquals(38, gimbal.saved[Gimbal.DIRECTION]);
        assertTrue(setting.isFinishing());
    }

    @Test
    public void motorSettingsShowTheGimbalsStrengthsAndLevelsAndSetThem() {
        Gimbal gimbal = new Gimbal(Constants.MODE_DG1);
        gimbal.values[Gimbal.MOTOR + 1] = 70;
        gimbal.values[Gimbal.LEVEL + 1] = 1;
        gimbal.values[Gimbal.MOTOR + 2] = 90;
        gimbal.values[Gimbal.LEVEL + 2] = 2;
        SettingActivity setting = settings(gimbal);
        SettingMotorActivity motor = motor(setting);
        SeekBar pitch = motor.findViewById(R.id.sbarTosionPitch);

        // Strength shows at progress = strength - 20, so 50, 70 and 90 read as 30, 50 and 70.
        assertEquals(30, pitch.getProgress());
        assertEquals(50, ((SeekBar) motor.findViewById(R.id.sbarTosionRoll)).getProgress());
        assertEquals(70, ((SeekBar) motor.findViewById(R.id.sbarTosionYaw)).getProgress());
        // Levels 0, 1 and 2 check weak, middle and strong, and pitch's level, never set here,
        // reads weak.
        assertTrue(((RadioButton) motor.findViewById(R.id.pitchWeak)).isChecked());
        assertTrue(((RadioButton) motor.findViewById(R.id.rollMiddle)).isChecked());
        assertTrue(((RadioButton) motor.findViewById(R.id.YawStrong)).isChecked());
        // Reading must leave the Gimbal's strengths as they were.
        assertArrayEquals(new int[]{50, 70, 90}, Arrays.copyOfRange(gimbal.values, Gimbal.MOTOR, Gimbal.MOTOR + 3));

        // the screen off and on again: the strengths are read again, then a drag still writes
        Start.pause(motor);
        Start.run(1100);
        Start.resume(motor);
        Start.run(2000);
        // Progress 60 writes 80, and roll keeps its level of 1.
        move(motor, R.id.sbarTosionRoll, 60);
        Start.until(() -> background(motor, R.id.imgTosionRoll) == R.drawable.state_succse, 3000);
        assertEquals(80, gimbal.values[Gimbal.MOTOR + 1]);
        assertEquals(1, gimbal.values[Gimbal.LEVEL + 1]);

        // Middle from weak halves pitch's 50 to 25, sent with level 1 after id 0x81 and command
        // 0x81. The bar follows to 25 - 20 = 5.
        assertArrayEquals(new byte[]{(byte) 0xBB, 0x66, (byte) 0x81, (byte) 0x81, 25, 1},
                sent(gimbal, () -> motor.findViewById(R.id.pitchMiddle).performClick()));
        assertEquals(5, pitch.getProgress());

        // For DG1 the help view shows, and a click on it reveals the instructions.
        assertEquals(View.VISIBLE, motor.findViewById(R.id.motor_help).getVisibility());
        motor.findViewById(R.id.motor_help).performClick();
        assertEquals(View.VISIBLE, motor.findViewById(R.id.motor_instructions).getVisibility());

        motor.onBackPressed();
        Intent result = shadowOf(motor).getResultIntent();
        // Back from motor reports change=true, and settings then asks to save on its own back.
        assertTrue(result.getBooleanExtra("change", false));
        shadowOf(setting).receiveResult(motor.getIntent(), Activity.RESULT_OK, result);
        setting.onBackPressed();
        assertTrue(SettingActivity.dialogSure.isShowing());
    }

    /** The message of the last alert dialog shown, while it shows. */
    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Empty unless the latest alert is showing, so waits keep polling until it appears.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : "";
    }

    @Test
    public void chargingAndRestoreAreAcknowledgedAndARestoreIsForgottenOnLeaving() {
        Gimbal gimbal = new Gimbal(Constants.MODE_XG1);
        gimbal.values[Gimbal.FOLLOW] = 35;
        gimbal.values[Gimbal.TRIM] = -10;
        gimbal.values[Gimbal.TRIM + 1] = 10;
        Activity main = Start.connect(gimbal);
        SettingActivity setting = settings(main);
        setting.findViewById(R.id.btn_charging_function).performClick();
        // Charging is written only once dialogCharging is confirmed, and then charging_change_ok
        // must appear as an alert.
        SettingActivity.dialogCharging.findViewById(R.id.btnDlgYes).performClick();
        Start.until(() -> alert().equals(setting.getString(R.string.charging_change_ok)), 3000);
        assertEquals(1, gimbal.values[Gimbal.CHARGING]);

        setting.findViewById(R.id.btnSetting).performClick();
        // btnSetting asks for a restore through dialogSure. After restore_ok the screen reads the
        // Gimbal again, and follow shows at progress 20, which is speed 30.
        SettingActivity.dialogSure.findViewById(R.id.btnDlgYes).performClick();
        Start.until(() -> alert().equals(setting.getString(R.string.restore_ok)), 3000);
        Start.until(() -> ((SeekBar) setting.findViewById(R.id.sbarFollowPitch)).getProgress() == 20, 3000);
        // the restored trims 5 and -3 read back, then a bar release reaches the gimbal again
        Start.until(() -> ((SeekBar) setting.findViewById(R.id.sbarTrimPitch)).getProgress() == 45, 3000);
        // Trim shows at progress = trim + 40, so 5 is 45 and -3 is 37.
        assertEquals(37, ((SeekBar) setting.findViewById(R.id.sbarTrimRoll)).getProgress());
        Start.run(1100);
        move(setting, R.id.sbarFollowPitch, 40);
        Start.until(() -> background(setting, R.id.imgFollowPitch) == R.drawable.state_succse, 3000);
        assertEquals(50, gimbal.values[Gimbal.FOLLOW]);

        setting.onBackPressed();
        // Saying no closes the screen. A second visit has nothing pending, so its back finishes at
        // once without a dialog.
        SettingActivity.dialogSure.findViewById(R.id.btnDlgNo).performClick();
        assertTrue(setting.isFinishing());
        SettingActivity again = settings(main);
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void settingsLeftWhileReadingReadAgainOnReturn() {
        Gimbal gimbal = new Gimbal(Constants.MODE_HG5);
        ((GridView) Start.connect(gimbal).findViewById(R.id.gridViewMode)).performItemClick(null, 2, 2);
        SettingActivity setting = (SettingActivity) Start.follow();
        // The screen is paused while its reads are still pending, and 1.1 s passes before resume.
        Start.pause(setting);
        Start.run(1100);
        Start.resume(setting);
        Start.until(() -> !SettingActivity.dlgWait.isShowing(), 5000);
        // After resume the reads must finish again, and a drag must still reach the Gimbal.
        move(setting, R.id.sbarFollowPitch, 40);
        Start.until(() -> gimbal.values[Gimbal.FOLLOW] == 50, 3000);
    }

    @Test
    public void theSettingsAndTheMotorListsAreStoredSideBySide() {
        Context app = RuntimeEnvironment.getApplication();
        SettingActivity.followPitch = 35;
        // Both lists are saved under their own names in one context. Restoring setting_params must
        // bring back 35, showing the motor save did not overwrite it.
        new ListDataSave(app, "setting_params").saveSettingData();
        new ListDataSave(app, "motor_params").saveSettingData();
        SettingActivity.followPitch = 0;
        assertTrue(new ListDataSave(app, "setting_params").setSettingData());
        assertEquals(35, SettingActivity.followPitch);
    }

    @Test
    public void theJoystickDirectionCodeComesFromBothSwitches() {
        Gimbal gimbal = new Gimbal(Constants.MODE_HG5);
        SettingActivity setting = settings(gimbal);
        int[] switches = {R.id.btnRockerpitch, R.id.btnRockerYaw, R.id.btnRockerpitch, R.id.btnRockerYaw};
        // The codes fit 21 plus 1 for pitch on and 16 for yaw on: pitch only is 22, both is 38,
        // yaw only is 37 and neither is 21, with each click toggling one switch.
        int[] codes = {22, 38, 37, 21};
        for (int i = 0; i < switches.length; i++) {
            View button = setting.findViewById(switches[i]);
            // Index 4 is the byte after BB 66, the id and the command.
            assertEquals(codes[i], sent(gimbal, button::performClick)[4]);
        }
    }

    @Test
    public void aLevelChangeHalvesOrDoublesTheStrengthPerStepWithin20To100() {
        Gimbal gimbal = new Gimbal(Constants.MODE_DGS);
        gimbal.values[Gimbal.MOTOR] = 100;
        SettingMotorActivity motor = motor(settings(gimbal));
        // level to pick, then the strength sent with it; -1 moves the bar to the strength instead
        int[][] steps = {{R.id.pitchStrong, 25}, {R.id.pitchMiddle, 50}, {R.id.pitchWeak, 100},
                {R.id.pitchMiddle, 50}, {R.id.pitchStrong, 25}, {R.id.pitchWeak, 100},
                {-1, 60}, {R.id.pitchStrong, 20}, {-1, 30}, {R.id.pitchWeak, 100}};
        // From weak at 100, strong is two halvings to 25 and middle one to 50. From 60, strong
        // would be 15 and is raised to 20; from 30, weak would be 120 and is cut to 100.
        for (int[] step : steps) {
            byte[] frame = sent(gimbal, step[0] < 0 ? () -> move(motor, R.id.sbarTosionPitch, step[1] - 20)
                    : () -> motor.findViewById(step[0]).performClick());
            assertEquals(step[1], frame[4] & 0xFF);
            // The bar tracks every strength sent, at 20 below it.
            assertEquals(step[1] - 20, ((SeekBar) motor.findViewById(R.id.sbarTosionPitch)).getProgress());
        }
    }

    @Test
    public void answersDecodeIntoTheScreensValuesAsTheProductPickedLastHasThem() {
        // XG1 has the charging switch, DG1 the levels, HG5 neither: each picked in turn in one run
        Activity setting = null, motor = null;
        for (String product : new String[]{Constants.MODE_XG1, Constants.MODE_DG1, Constants.MODE_HG5}) {
            DataUtils.setProduct(product);
            // Each product opens both screens anew, and only the last set, HG5's, is asserted on.
            setting = Start.open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
            motor = Start.open(new Intent(RuntimeEnvironment.getApplication(), SettingMotorActivity.class));
        }
        assertEquals(View.GONE, setting.findViewById(R.id.tr_charging).getVisibility());
        assertEquals(View.GONE, motor.findViewById(R.id.rLayout2_motor).getVisibility());
        assertEquals(View.GONE, motor.findViewById(R.id.motor_help).getVisibility());
        // -1 marks charging as unset, so a charging byte decoded anyway would overwrite it.
        SettingActivity.chargingFun = -1;

        // 0x85: follow, joystick, dead zone per axis, unsigned; the id with or without its high bit,
        // 0x80 being yaw too; yaw adds the direction, then the charging switch (XG1 only)
        DataCheckBase.handleData(reply(0x81, 0x85, 200, 90, 15));
        DataCheckBase.handleData(reply(2, 0x85, 31, 41, 5));
        DataCheckBase.handleData(reply(0x80, 0x85, 32, 42, 6, 37, 1));
        // Id 0x81 fills pitch, 2 fills roll and 0x80 fills yaw. Yaw's 37 becomes
        // joystickDirection, while its trailing 1 leaves chargingFun at -1 under HG5.
        assertArrayEquals(new int[]{200, 90, 15, 31, 41, 5, 32, 42, 6, 37, -1}, new int[]{
                SettingActivity.followPitch, SettingActivity.rockerPitch, SettingActivity.deadPitch,
                SettingActivity.followRoll, SettingActivity.rockerRoll, SettingActivity.deadRoll,
                SettingActivity.followYaw, SettingActivity.rockerYaw, SettingActivity.deadYaw,
                SettingActivity.joystickDirection, SettingActivity.chargingFun});

        // 0x83: strength, then the level (DG1 and DGS only; DG1 left them weak)
        DataCheckBase.handleData(reply(0x81, 0x83, 60, 2));
        DataCheckBase.handleData(reply(2, 0x83, 70, 1));
        DataCheckBase.handleData(reply(0x83, 0x83, 80, 2));
        // Strengths 60, 70 and 80 land on pitch, roll and yaw through ids 0x81, 2 and 0x83, and
        // every level stays 0 because HG5 has none.
        assertArrayEquals(new int[]{60, 0, 70, 0, 80, 0}, new int[]{
                SettingMotorActivity.motorPitch, SettingMotorActivity.coefficientPitch,
                SettingMotorActivity.motorRoll, SettingMotorActivity.coefficientRoll,
                SettingMotorActivity.motorYaw, SettingMotorActivity.coefficientYaw});
    }
}
