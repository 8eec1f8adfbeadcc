/*
 * Wraps one GATT connection. connect opens the link, and the GATT callback reports connection
 * changes and service discovery as local broadcasts; notifications on the TX characteristic are
 * forwarded as ACTION_DATA_AVAILABLE carrying a copy of the bytes. Outgoing payloads are queued
 * with addMessage and sent by the worker that startLooperThread starts. The worker writes each
 * payload to the RX characteristic and blocks until onCharacteristicWrite signals writeLock or
 * THREAD_TIME passes. Clients bind through LocalBinder, and an unbind closes the link. connect
 * returns false until initialize has found an adapter.
 */
package com.velronor.miniGimbal;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.velronor.miniGimbal.application.LogHelper;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Keeps the Bluetooth LE link to the gimbal's UART service. Replies are broadcast through
 * LocalBroadcastManager; commands are queued and written one after another by the looper thread.
 */
public class UartService extends Service implements Constants {
    private static String TAG = "ll/UartService--";

    /**
     * Address of the connected gimbal; MainActivity clears it when it leaves for the product list.
     */
    public static String bleAddress;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;

    /**
     * Any thread may add to the queue. looperRunning is touched only while holding the service's
     * monitor, together with the worker's poll. A start that races the worker's last poll
     * therefore either finds it still running, in which case that poll picks up the new item, or
     * starts a fresh worker.
     */
    private final ConcurrentLinkedQueue<DataSendBase> sendQueue = new ConcurrentLinkedQueue<DataSendBase>();
    private boolean looperRunning = false;
    private final Object writeLock = new Object();
    /**
     * Written by the GATT callback and read by the writing thread, in both cases only under
     * writeLock.
     */
    private boolean writeDone;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED);
                LogHelper.i(TAG, "Connected, starting service discovery");
                // getService cannot find the UART service until discovery finishes. The result
                // arrives in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                LogHelper.i(TAG, "Disconnected from GATT server");
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
                Intent intent = new Intent(ACTION_DATA_AVAILABLE);
                // A copy is sent, so the bytes in the broadcast stay independent of the
                // characteristic's value.
                intent.putExtra(EXTRA_DATA, characteristic.getValue().clone());
                LocalBroadcastManager.getInstance(UartService.this).sendBroadcast(intent);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Every write completion, whatever its status, wakes the waiting writer. A failed
            // write is not retried.
            synchronized (writeLock) {
                writeDone = true;
                writeLock.notifyAll();
            }
        }
    };

    private void broadcastUpdate(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    public class LocalBinder extends Binder {
        UartService getService() {
            return UartService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // onUnbind runs when the last client unbinds. The link is closed, so a later client must
        // connect again.
        close();
        return super.onUnbind(intent);
    }

    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        }
        if (mBluetoothManager != null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
        }
        return mBluetoothAdapter != null;
    }

    /**
     * Opens the GATT link to the device at this address; the result comes back as
     * ACTION_GATT_CONNECTED or ACTION_GATT_DISCONNECTED.
     */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        // An older GATT object is closed first, so at most one link is held and the old link's
        // callbacks stop.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // autoConnect is false, which asks for a direct connection attempt to this address now.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        bleAddress = address;
        return true;
    }

    public void close() {
        // The field is cleared before disconnecting. The writer thread and enableTXNotification
        // read the field into a local first, so they see null instead of a closing object.
        BluetoothGatt gatt = mBluetoothGatt;
        mBluetoothGatt = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        // Pending commands are dropped and are not sent, even after a later connect.
        sendQueue.clear();
        DataUtils.setmState(UART_PROFILE_DISCONNECTED);
    }

    public void enableTXNotification() {
        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattService rxService = gatt == null ? null : gatt.getService(RX_SERVICE_UUID);
        BluetoothGattCharacteristic txChar = rxService == null ? null : rxService.getCharacteristic(TX_CHAR_UUID);
        if (txChar == null) {
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        gatt.setCharacteristicNotification(txChar, true);
        // Writing the CCCD descriptor turns notifications on at the device.
        // setCharacteristicNotification alone only enables local delivery.
        BluetoothGattDescriptor descriptor = txChar.getDescriptor(CCCD);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    public void addMessage(DataSendBase data) {
        // This only queues the payload. Nothing is sent until startLooperThread runs.
        sendQueue.add(data);
    }

    /**
     * Starts the looper thread unless it runs already. It writes the queued payloads in order and
     * ends when the queue is empty.
     */
    public synchronized void startLooperThread() {
        if (looperRunning) {
            return;
        }
        looperRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Example: with three payloads queued, each is written in turn and waits for its
                // write callback. The fourth poll then returns null, and the thread clears
                // looperRunning and ends.
                while (true) {
                    DataSendBase data;
                    synchronized (UartService.this) {
                        data = sendQueue.poll();
                        if (data == null) {
                            looperRunning = false;
                            return;
                        }
                    }
                    writeRXCharacteristic(data.getUpdateData());
                }
            }
        }).start();
    }

    /**
     * Writes one payload and waits for onCharacteristicWrite, at most THREAD_TIME ms.
     */
    private void writeRXCharacteristic(byte[] value) {
        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattService rxService = gatt == null ? null : gatt.getService(RX_SERVICE_UUID);
        BluetoothGattCharacteristic rxChar = rxService == null ? null : rxService.getCharacteristic(RX_CHAR_UUID);
        // Without a link or a UART service, the payload is dropped and the worker moves on to the
        // next one.
        if (rxChar == null || value == null) {
            return;
        }
        synchronized (writeLock) {
            writeDone = false;
            rxChar.setValue(value);
            // When writeCharacteristic returns false, no callback will come, so there is no wait.
            // After a THREAD_TIME timeout the worker moves on without knowing whether the write
            // arrived.
            if (gatt.writeCharacteristic(rxChar) && !writeDone) {
                try {
                    writeLock.wait(THREAD_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
