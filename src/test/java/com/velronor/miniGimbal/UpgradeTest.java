package com.velronor.miniGimbal;

import static com.velronor.miniGimbal.stub.Start.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;

import com.dalbenia.DalbeniaCamera.R;
import com.velronor.miniGimbal.stub.Gimbal;
import com.velronor.miniGimbal.stub.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @After
    public void leave() {
        // Closes every activity the test opened, so no screen or link carries over into the next
        // test.
        Start.finish();
    }

    @Test
    public void moreShowsTheDeviceVersionAndSerialAndUpgradesIt() throws Exception {
        Gimbal gimbal = new Gimbal(Constants.MODE_HGS);
        Activity main = Start.connect(gimbal);
        ((GridView) main.findViewById(R.id.gridViewMode)).performItemClick(null, 3, 3);
        Activity more = Start.follow();
        more.findViewById(R.id.device_version).performClick();
        Activity upgrade = Start.follow();

        Start.until(() -> text(upgrade, R.id.txtDevVersion).equals("1.007")
                && text(upgrade, R.id.txtDevSn).equals(gimbal.serial), 5000);
        upgrade.findViewById(R.id.btnUpgrade).performClick();

        ByteArrayOutputStream shipped = new ByteArrayOutputStream();
        try (InputStream in = upgrade.getAssets().open(Constants.UPDATE_FILE)) {
            byte[] buffer = new byte[256];
            // read gives -1 at the end of the asset, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                shipped.write(buffer, 0, n);
            }
        }
        Start.until(() -> text(upgrade, R.id.txtUpgradeState).equals(upgrade.getString(R.string.upgrade_done)), 20000);
        // Byte-for-byte equality means every chunk arrived, in order and unchanged.
        assertArrayEquals(shipped.toByteArray(), gimbal.firmware.toByteArray());
        assertEquals("100%", text(upgrade, R.id.txtUpgradePercent));
    }
}
