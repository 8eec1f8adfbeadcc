/*
 * Tests the link layer. The cases cover connecting to a Gimbal, how DataSendBase frames and splits
 * outgoing commands, and how DataCheckBase accepts or drops incoming packets. Outgoing payloads
 * are checked as the Gimbal received them, or by replacing ProductActivity.mService with a
 * UartService that records each addMessage payload. Incoming packets go straight to
 * DataCheckBase.handleData and are judged by the calibration values they set. HGS frames carry AA
 * 55, a length, a zero, the content, a sum byte and FF, while the other products put BB 66 before
 * the payload.
 */
package com.velronor.miniGimbal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.dalbenia.DalbeniaCamera.R;
import com.velronor.miniGimbal.stub.Gimbal;
import com.velronor.miniGimbal.stub.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    @After
    public void leave() {
        Start.finish();
    }

    @Test
    public void pickingAProductConnectsAndCommandsReachTheGimbal() {
        Gimbal gimbal = new Gimbal(Constants.MODE_HGS);
        Activity main = Start.connect(gimbal);
        assertTrue(main instanceof MainActivity);
        assertEquals(Constants.UART_PROFILE_CONNECTED, DataUtils.getmState());
        assertEquals(Constants.MODE_HGS_BLE1, DataUtils.getConnectDev());

        DataUtils.setSendData_0(0, Constants.INRETURN_HG);
        Start.until(() -> !gimbal.frames.isEmpty(), 3000);
        // Length 6 is the frame size of 8 less the two header bytes, and the sum byte adds indices
        // 2 to 5: 6 + 0 + 0 + 0x47.
        byte[] frame = {(byte) 0xAA, 0x55, 6, 0, 0, 0x47, 6 + 0x47, (byte) 0xFF};
        assertArrayEquals(frame, gimbal.frames.get(gimbal.frames.size() - 1));
    }

    @Test
    public void theHomeGridNeedsTheLinkAndTheLogoReturnsToTheProducts() {
        Gimbal gimbal = new Gimbal(Constants.MODE_DG1);
        Activity main = Start.connect(gimbal);
        GridView grid = main.findViewById(R.id.gridViewMode);

        // Forcing the state lets the grid be tried without a link while the activity stays up.
        DataUtils.setmState(Constants.UART_PROFILE_DISCONNECTED);
        grid.performItemClick(null, 0, 0);
        assertEquals(main.getString(R.string.disconnect), ShadowToast.getTextOfLatestToast());
        // No screen may start while disconnected; only the toast appears.
        assertNull(shadowOf(main).getNextStartedActivity());

        DataUtils.setmState(Constants.UART_PROFILE_CONNECTED);
        grid.performItemClick(null, 0, 0);
        assertEquals(ControlActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.imgLogo).performClick();
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), back.getComponent().getClassName());
        // The reorder flag brings the existing product screen forward instead of stacking a new
        // one. Leaving also clears the link state and the stored address.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(main.isFinishing());
        assertEquals(Constants.UART_PROFILE_DISCONNECTED, DataUtils.getmState());
        assertNull(UartService.bleAddress);
    }

    /** The payloads that DataUtils hands to the link. */
    private static List<byte[]> capture() {
        final List<byte[]> sent = new ArrayList<byte[]>();
        // The empty startLooperThread override leaves recording in addMessage as the only effect
        // of handing data to the service.
        ProductActivity.mService = new UartService() {
            @Override
            public void addMessage(DataSendBase data) {
                sent.add(data.getUpdateData());
            }

            @Override
            public void startLooperThread() {
            }
        };
        return sent;
    }

    @Test
    public void hgsFramesCarryLengthAndSumAndGoOutInTwentyBytePieces() {
        List<byte[]> sent = capture();
        // 22 content bytes plus AA 55, the length, 0, the sum and FF make 28 bytes, sent as a
        // 20-byte piece and an 8-byte rest.
        byte[] content = new byte[22];
        content[0] = 1;
        content[1] = (byte) 0xE3;
        for (int i = 2; i < content.length; i++) {
            content[i] = (byte) (0x70 + i);
        }
        DataSendBase.dataHGS_Command(content);

        assertEquals(2, sent.size());
        assertEquals(20, sent.get(0).length);
        assertEquals(8, sent.get(1).length);
        byte[] frame = new byte[28];
        System.arraycopy(sent.get(0), 0, frame, 0, 20);
        System.arraycopy(sent.get(1), 0, frame, 20, 8);
        assertEquals((byte) 0xAA, frame[0]);
        assertEquals(0x55, frame[1]);
        // The length byte is 26, the frame's 28 bytes less the two header bytes.
        assertEquals(26, frame[2]);
        assertEquals(0, frame[3]);
        byte sum = 0;
        for (int i = 2; i < 26; i++) {
            sum += frame[i];
        }
        assertEquals(sum, frame[26]);
        assertEquals((byte) 0xFF, frame[27]);
    }

    @Test
    public void otherProductsSendShortFramesWithTheIdsHighBitSet() {
        List<byte[]> sent = capture();
        DataUtils.setProduct(Constants.MODE_XG1);
        DataUtils.setSendData_2(2, (byte) 0x81, 60, 1);
        DataSendBase.dataHG_Command(new byte[]{3, (byte) 0x99, 30, 0});

        // setSendData_2's id 2 leaves as 0x82, while dataHG_Command sends its first byte, 3,
        // unchanged.
        assertArrayEquals(new byte[]{(byte) 0xBB, 0x66, (byte) 0x82, (byte) 0x81, 60, 1}, sent.get(0));
        assertArrayEquals(new byte[]{(byte) 0xBB, 0x66, 3, (byte) 0x99, 30, 0}, sent.get(1));
    }

    @Test
    public void aTwentyBytePieceWhoseSumFailsIsJoinedWithTheNext() {
        DataUtils.setProduct(Constants.MODE_HGS);
        // gyro answer 0x40 padded to a 22-byte frame: 20 bytes, then 2
        byte[] frame = {(byte) 0xAA, 0x55, 20, 0, 1, 0x40, 5, 0, (byte) 0xFD, (byte) 0xFF, 9, 0,
                7, 7, 7, 7, 7, 7, 7, 7, 0, (byte) 0xFF};
        byte sum = 0;
        for (int i = 2; i < 20; i++) {
            sum += frame[i];
        }
        // Length 20 matches 22 bytes less the header. The sum of indices 2 to 19 lands at index
        // 20, so the first 20-byte piece lacks its sum and has to be joined with the next piece.
        frame[20] = sum;
        byte[] first = new byte[20];
        System.arraycopy(frame, 0, first, 0, 20);
        DataCheckBase.handleData(first);
        DataCheckBase.handleData(new byte[]{frame[20], frame[21]});

        // Little-endian pairs from index 6 give the values: 05 00 is 5, FD FF is -3 as a signed
        // 16-bit value, and 09 00 is 9.
        assertEquals(5, CalibAttActivity.gyroCalib1);
        assertEquals(-3, CalibAttActivity.gyroCalib2);
        assertEquals(9, CalibAttActivity.gyroCalib3);
    }

    @Test
    public void aPacketWithAWrongHeaderOrTooShortIsDropped() {
        DataUtils.setProduct(Constants.MODE_DG1);
        // The first packet sets gyroCalib1 to 5. The second, with the 0x67 header, carries 6 and
        // must be dropped, and the third is too short to read, so 5 stays.
        DataCheckBase.handleData(new byte[]{(byte) 0xBB, 0x66, 1, 0x40, 5, 0, 0, 0, 9, 0});
        DataCheckBase.handleData(new byte[]{(byte) 0xBB, 0x67, 1, 0x40, 6, 0, 0, 0, 9, 0});
        DataCheckBase.handleData(new byte[]{(byte) 0xBB, 0x66, 1});
        assertEquals(5, CalibAttActivity.gyroCalib1);
    }

    @Test
    public void theHomeScreensPollEndsWithTheScreen() {
        Start.connect(new Gimbal(Constants.MODE_HGS));
        String poll = MainActivity.class.getName() + "$Thread_Title";
        // Start.threads counts live threads running MainActivity's Thread_Title, and 600 ms after
        // finish none may remain.
        assertTrue(Start.threads(poll) > 0);
        Start.finish();
        Start.run(600);
        assertEquals(0, Start.threads(poll));
    }
}
