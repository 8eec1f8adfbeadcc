/*
 * Runs the attitude calibration screen under Robolectric against a Gimbal object. Each test
 * connects, opens calibration from the home grid's second item through its confirm dialog, then
 * lays the Gimbal in poses. It waits on the pager's current page and on the finish dialog's text.
 * Progress is judged from the frames the Gimbal has received, matched on their sixth byte. The
 * cases are a full run that succeeds, a run whose saves the Gimbal refuses, and a link that drops
 * midway.
 */
package com.velronor.miniGimbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.dalbenia.DalbeniaCamera.R;
import com.velronor.miniGimbal.stub.Gimbal;
import com.velronor.miniGimbal.stub.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {

    @After
    public void leave() {
        Start.finish();
    }

    /** From Home, calibration's confirm dialog opens the calibration screen. */
    private static CalibAttActivity calibrate(Gimbal gimbal) {
        // Grid position 1 raises MainActivity.dialogSure, and its yes button starts the
        // calibration screen that Start.follow returns.
        Activity main = Start.connect(gimbal);
        ((GridView) main.findViewById(R.id.gridViewMode)).performItemClick(null, 1, 1);
        MainActivity.dialogSure.findViewById(R.id.btnDlgYes).performClick();
        return (CalibAttActivity) Start.follow();
    }

    private static boolean sent(Gimbal gimbal, int cmd) {
        synchronized (gimbal.frames) {
            for (byte[] frame : gimbal.frames) {
                // Index 5 follows AA 55, the length, 0 and one more byte, the slot where
                // LinkTest's frame carries 0x47. The mask keeps bytes such as 0xF3 from comparing
                // as negative.
                if ((frame[5] & 0xFF) == cmd) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gives the dialog's text only while it shows and an empty string otherwise, so a wait on it
     * keeps polling until the dialog is up.
     */
    private static String finished() {
        return CalibAttActivity.finishDialog != null && CalibAttActivity.finishDialog.isShowing()
                ? CalibAttActivity.showText.getText().toString() : "";
    }

    /** Lays the gimbal in the six poses, each once the pager has turned to it. */
    private static void layThePoses(Gimbal gimbal, ViewPager pager) {
        int[][] poses = {{1, -1}, {1, 1}, {2, -1}, {2, 1}, {3, -1}};
        for (int[] pose : poses) {
            int page = pager.getCurrentItem();
            gimbal.lay(pose[0], pose[1]);
            // Each pose must turn the pager exactly one page before the next is laid. Five poses
            // take it from page 0 to 5, and the sixth is laid last because no later page waits for
            // it.
            Start.until(() -> pager.getCurrentItem() == page + 1, 20000);
        }
        assertEquals(5, pager.getCurrentItem());
        gimbal.lay(3, 1);
    }

    @Test
    public void layingTheGimbalInTheSixPosesTurnsThePagesThenSavesAndPowersOff() {
        Gimbal gimbal = new Gimbal(Constants.MODE_HGS);
        CalibAttActivity calib = calibrate(gimbal);
        ViewPager pager = calib.findViewById(R.id.viewPager);

        // upright, the first pose is asked for and not yet met
        Start.until(() -> sent(gimbal, 0x41), 30000);
        // Half a second more lets a premature page turn show before page 0 is checked.
        Start.run(500);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(sent(gimbal, 0x01) && sent(gimbal, 0x40));

        layThePoses(gimbal, pager);

        String sucess = calib.getString(R.string.calib_att_sucess);
        Start.until(() -> finished().equals(sucess), 40000);
        assertTrue(sent(gimbal, 0xF3) && sent(gimbal, 0x02));
    }

    @Test
    public void aCalibrationPausedOnTheWayThatTheGimbalCannotSaveFailsAfterFiveSaveRequests() {
        Gimbal gimbal = new Gimbal(Constants.MODE_HGS);
        gimbal.saves = false;
        CalibAttActivity calib = calibrate(gimbal);
        ViewPager pager = calib.findViewById(R.id.viewPager);
        Start.until(() -> sent(gimbal, 0x41), 30000);
        // Counted before the pause, so the check after resume shows the pages were not added a
        // second time.
        int shown = pager.getChildCount();
        Start.pause(calib);
        Start.resume(calib);
        assertEquals(shown, pager.getChildCount());

        layThePoses(gimbal, pager);
        Start.until(() -> sent(gimbal, 0xF3), 20000);
        // Timed from the first 0xF3 frame, so the gap covers the save retries alone.
        long first = System.currentTimeMillis();
        String failed = calib.getString(R.string.calib_att_failed);
        Start.until(() -> finished().equals(failed), 20000);
        // one save timer: its fifth request, 12 s after the first, fails
        assertTrue(System.currentTimeMillis() - first > 11000);
    }

    @Test
    public void theLinkDroppingDuringCalibrationFailsIt() {
        Gimbal gimbal = new Gimbal(Constants.MODE_HGS);
        CalibAttActivity calib = calibrate(gimbal);
        ViewPager pager = calib.findViewById(R.id.viewPager);
        gimbal.lay(1, -1);
        Start.until(() -> pager.getCurrentItem() == 1, 30000);

        gimbal.switchOff();
        String failed = calib.getString(R.string.calib_att_failed);
        Start.until(() -> finished().equals(failed), 20000);
        // The drop must also leave DataUtils in the disconnected state, not only fail the screen.
        assertEquals(Constants.UART_PROFILE_DISCONNECTED, DataUtils.getmState());
    }
}
