/*
 * A plain stand-in for the gimbal, for the start and the tests under Robolectric; no part of the
 * app. Written from the app's own frames (AA 55 with length and sum for HGS, BB 66 for the other
 * products): it advertises a product's BLE name, offers the UART service through Robolectric's
 * Bluetooth shadows, keeps the device's values and answers each command from them.
 */
package com.velronor.miniGimbal.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.velronor.miniGimbal.Constants;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * At connection it wraps the app's GATT callback, so each characteristic write passes through
 * received() first; for HGS that joins the written pieces until the length in bytes 2 and 3, plus
 * two, has arrived, then drops the four header and two trailing bytes. command() reads id and
 * command, updates the public fields and replies through answer(), which frames the content and
 * hands it to the app's onCharacteristicChanged in 20-byte pieces. Firmware state spans calls:
 * 0xE0 resets firmware, stores the frame count and asks for frame 0, and each 0xE3 appends its
 * bytes and asks for the next frame until the count is reached.
 */
public class Gimbal implements Constants {
    // indexes into values and saved
    public static final int FOLLOW = 0, ROCKER = 3, DEAD = 6, TRIM = 9, MOTOR = 11, LEVEL = 14, DIRECTION = 17,
            CHARGING = 18;
    private static final int[] DEFAULTS = {30, 30, 30, 40, 40, 40, 20, 20, 20, 5, -3, 50, 50, 50, 0, 0, 0, 21, 0};

    public final String product, name, address = "00:11:22:33:44:55";
    public final int[] values = DEFAULTS.clone();
    public int[] saved = DEFAULTS.clone();
    public double pitch = 12.5, roll = 5, yaw = 30;
    public int battery = 75, mode = 0;
    public final int[] gyro = {2, -3, 1};
    public final int[] accel = {0, 0, 1000};
    public String version = "1.007", serial = "GB20181121A0042Z";
    /** false: the gimbal fails to store a calibration and never acknowledges the save (0xF3) */
    public boolean saves = true;
    /** every frame the app wrote, whole, as it came */
    public final List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();

    private final boolean hgs;
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic tx;
    private final ByteArrayOutputStream pieces = new ByteArrayOutputStream();
    private int firmwareFrames;
    private int lapseDelay;
    private long lapseEnd;
    private Boolean lapseRunning;

    public Gimbal(String product) {
        this.product = product;
        hgs = MODE_HGS.equals(product);
        name = MODE_HGS.equals(product) ? MODE_HGS_BLE1 : MODE_HG5.equals(product) ? MODE_HG5_BLE
                : MODE_DG1.equals(product) ? MODE_DG1_BLE : MODE_DGS.equals(product) ? MODE_DGS_BLE : MODE_XG1_BLE;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
    }

    /** Answers the app's running LE scans with this gimbal's advertisement. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback
                : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, -50, new byte[0]);
        }
    }

    /** Drops the link, as the gimbal does when it is switched off. */
    public void switchOff() {
        final BluetoothGatt link = gatt;
        if (link != null) {
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(link).notifyDisconnection(address));
        }
    }

    /** Lays the gimbal so that this axis (1..3) reads sign × 1000 on the accelerometer. */
    public synchronized void lay(int axis, int sign) {
        Arrays.fill(accel, 0);
        accel[axis - 1] = sign * 1000;
    }

    /** Ends a running motion-lapse early. */
    public synchronized void endLapse() {
        lapseEnd = 0;
    }

    public synchronized boolean lapseRunning() {
        return Boolean.TRUE.equals(lapseRunning) && SystemClock.uptimeMillis() < lapseEnd;
    }

    public synchronized int lapseDelay() {
        return lapseDelay;
    }

    private void connected(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(RX_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        tx = new BluetoothGattCharacteristic(TX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(tx);
        gatt = newGatt;
        app = shadow.getGattCallback();
        pieces.reset();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                received(c.getValue());
                app.onCharacteristicWrite(g, c, status);
            }
        });
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(address));
    }

    /** Joins the written pieces into frames and answers each one. */
    private synchronized void received(byte[] piece) {
        if (!hgs) {
            frames.add(piece.clone());
            command(Arrays.copyOfRange(piece, 2, piece.length));
            return;
        }
        pieces.write(piece, 0, piece.length);
        byte[] b = pieces.toByteArray();
        if (b.length < 4) {
            return;
        }
        int total = (b[2] & 0xFF) + ((b[3] & 0xFF) << 8) + 2;
        if (b.length < total) {
            return;
        }
        pieces.reset();
        byte[] frame = Arrays.copyOf(b, total);
        frames.add(frame);
        command(Arrays.copyOfRange(frame, 4, total - 2));
    }

    /** One command: id, cmd, content. */
    private void command(byte[] p) {
        int id = p[0] & 0x7F;
        int cmd = p[1] & 0xFF;
        int c1 = p.length > 2 ? p[2] : 0;
        switch (cmd) {
            case 0x84:
                answer(3, 0x84, angle(pitch), angle(roll), angle(yaw), battery, 0x80 | mode);
                if (lapseRunning != null) {
                    answer(0, 0x4A, lapseRunning() ? 1 : 0);
                }
                break;
            case 0x20:
                mode = c1 & 0x7F;
                break;
            case 0x47:
                pitch = 0;
                yaw = 0;
                break;
            case 0x4E:
                yaw = yaw > 0 ? yaw - 180 : yaw + 180;
                break;
            case 0x98:
                roll = (short) ((p[2] & 0xFF) | (p[3] << 8)) / 182.0;
                answer(id, 0x98);
                break;
            case 0x64:
                pitch += c1 / 20.0;
                yaw -= p[3] / 20.0;
                break;
            case 0x48:
                answer(3, 0x48, c1, angle(pitch), angle(roll), angle(yaw));
                break;
            case 0x99:
                lapseDelay = (p[2] & 0xFF) | (p[3] & 0xFF) << 8 | (p[4] & 0xFF) << 16 | (p[5] & 0xFF) << 24;
                break;
            case 0x4A:
                lapseRunning = c1 == 1 ? Boolean.TRUE : null;
                lapseEnd = SystemClock.uptimeMillis() + lapseDelay * 1000L;
                break;
            case 0x01:
            case 0xF3:
                if (cmd == 0x01 || saves) {
                    answer(1, cmd);
                }
                break;
            case 0x02:
                answer(1, cmd);
                switchOff();
                break;
            case 0x40:
                answer(1, 0x40, word(gyro[0]), word(gyro[1]), word(gyro[2]));
                break;
            case 0x41:
                answer(1, 0x41, word(accel[0]), word(accel[1]), word(accel[2]));
                break;
            case 0x85:
                for (int axis = 1; axis <= 3; axis++) {
                    int[] v = {values[FOLLOW + axis - 1], values[ROCKER + axis - 1], values[DEAD + axis - 1]};
                    answer(axis, 0x85, axis < 3 ? v : new int[]{v[0], v[1], v[2], values[DIRECTION], values[CHARGING]});
                }
                break;
            case 0x30:
            case 0x80:
            case 0x82:
                values[(cmd == 0x30 ? FOLLOW : cmd == 0x80 ? ROCKER : DEAD) + id - 1] = c1 & 0xFF;
                answer(id, cmd);
                break;
            case 0x45:
                values[DIRECTION] = c1;
                answer(id, 0x45, c1);
                break;
            case 0x91:
                answer(1, 0x91, values[TRIM], values[TRIM + 1]);
                break;
            case 0x92:
                values[TRIM + id - 1] = c1;
                answer(id, 0x92);
                break;
            case 0x96:
                values[CHARGING] = c1;
                answer(id, 0x96);
                break;
            case 0xF1:
                saved = values.clone();
                answer(id, 0xF1);
                break;
            case 0x4C:
                System.arraycopy(DEFAULTS, 0, values, 0, DEFAULTS.length);
                answer(id, 0x4C);
                break;
            case 0x83:
                for (int axis = 1; axis <= 3; axis++) {
                    answer(axis, 0x83, values[MOTOR + axis - 1], values[LEVEL + axis - 1]);
                }
                break;
            case 0x81:
                values[MOTOR + id - 1] = c1 & 0xFF;
                values[LEVEL + id - 1] = p[3];
                answer(id, 0x81);
                break;
            case 0x34:
                String[] v = version.split("\\.");
                answer(1, 0x34, 0, 0, Integer.parseInt(v[0]), Integer.parseInt(v[1]));
                break;
            case 0x9C:
                int[] sn = new int[serial.length()];
                for (int i = 0; i < sn.length; i++) {
                    sn[i] = serial.charAt(i);
                }
                answer(1, 0x9C, sn);
                break;
            case 0xE0:
                firmware.reset();
                firmwareFrames = (p[2] & 0xFF) | (p[3] & 0xFF) << 8;
                answer(1, 0xE0, 0xFF);
                answer(1, 0xE3, 0);
                break;
            case 0xE3:
                firmware.write(p, 3, p.length - 3);
                int next = (p[2] & 0xFF) + 1;
                if (next < firmwareFrames) {
                    answer(1, 0xE3, next);
                }
                break;
            default:
                break;
        }
    }

    /** A signed 16-bit value as two content bytes, low first. */
    private static int[] word(int value) {
        return new int[]{value & 0xFF, (value >> 8) & 0xFF};
    }

    /** Degrees as the device sends them: × 182, signed 16-bit, low byte first. */
    private static int[] angle(double degrees) {
        return word((int) Math.round(degrees * 182));
    }

    /** Sends one answer in the product's frame form, in 20-byte pieces. Each part is a byte or an int[] of bytes. */
    private void answer(int id, int cmd, Object... parts) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(id);
        payload.write(cmd);
        for (Object part : parts) {
            for (int b : part instanceof int[] ? (int[]) part : new int[]{(Integer) part}) {
                payload.write(b);
            }
        }
        byte[] content = payload.toByteArray();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        if (hgs) {
            int length = content.length + 4;
            frame.write(0xAA);
            frame.write(0x55);
            frame.write(length & 0xFF);
            frame.write(length >> 8);
            frame.write(content, 0, content.length);
            byte sum = 0;
            byte[] b = frame.toByteArray();
            for (int i = 2; i < b.length; i++) {
                sum += b[i];
            }
            frame.write(sum);
            frame.write(0xFF);
        } else {
            frame.write(0xBB);
            frame.write(0x66);
            frame.write(content, 0, content.length);
        }
        byte[] b = frame.toByteArray();
        for (int i = 0; i < b.length; i += 20) {
            tx.setValue(Arrays.copyOfRange(b, i, Math.min(b.length, i + 20)));
            app.onCharacteristicChanged(gatt, tx);
        }
    }
}
