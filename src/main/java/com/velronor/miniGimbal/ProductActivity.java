/*
 * Lets the user pick a gimbal product from a grid, then scans for Bluetooth LE devices whose name
 * is in that product's list, and connects to the first match through the bound UartService. A pick
 * stores the product in DataUtils and calls startScan. startScan may first go through the
 * enable-Bluetooth request or the location permission request, and both answers call startScan
 * again. Link events come back as local broadcasts. A connection opens MainActivity, service
 * discovery turns on notifications, and incoming bytes go to DataCheckBase.
 */
package com.velronor.miniGimbal;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbenia.DalbeniaCamera.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Launcher: the product list. A tap scans for that product's gimbal and connects to the first
 * one found through UartService; the connection opens MainActivity.
 */
public class ProductActivity extends Activity implements Constants {
    private static String TAG = "ll/ProductActivity--";
    /**
     * Public and static, so the bound service is reachable without an instance of this activity.
     * It is set in onServiceConnected and cleared on disconnect and in onDestroy.
     */
    public static UartService mService = null;

    /**
     * The three arrays are parallel, and the picked grid position indexes all of them. Position 1,
     * for example, shows R.drawable.hg5 and accepts the three device names in PRODUCT_BLE[1].
     */
    private static final String[] PRODUCTS = {MODE_HGS, MODE_HG5, MODE_DG1, MODE_DGS, MODE_XG1};
    private static final int[] PRODUCT_IMAGES = {R.drawable.hgs, R.drawable.hg5, R.drawable.dg1,
            R.drawable.dgs, R.drawable.xg1};
    private static final String[][] PRODUCT_BLE = {{MODE_HGS_BLE1, MODE_HGS_BLE2},
            {MODE_HG5_BLE, MODE_HG5_BLE_1, MODE_HG5_BLE_2}, {MODE_DG1_BLE}, {MODE_DGS_BLE},
            {MODE_XG1_BLE}};

    private BluetoothAdapter mBtAdapter;
    private TextView txtStatus;
    /**
     * Grid position of the last pick. The scan callback reads it to choose which name list to
     * match.
     */
    private int productIndex;
    /**
     * True only between startLeScan and stopLeScan. It keeps stopScan from stopping a scan that
     * was never started, and makes results that arrive after the stop get ignored.
     */
    private boolean scanning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        txtStatus = (TextView) findViewById(R.id.txtProductStatus);

        ArrayList<MyGridDTO> list = new ArrayList<MyGridDTO>();
        for (int i = 0; i < PRODUCTS.length; i++) {
            list.add(new MyGridDTO(PRODUCTS[i], PRODUCT_IMAGES[i]));
        }
        GridView gridProduct = (GridView) findViewById(R.id.gridProduct);
        gridProduct.setAdapter(new MyGridAdapter(this, R.layout.item_gridview, list));
        gridProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                productIndex = position;
                DataUtils.setProduct(PRODUCTS[position]);
                startScan();
            }
        });

        // The bind and the receiver registration happen once per instance and are both undone in
        // onDestroy.
        service_init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Resets the status line when an intent reaches the existing instance instead of creating
        // a new one.
        txtStatus.setText(R.string.product_pick);
    }

    @Override
    protected void onDestroy() {
        stopScan();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
        // Unbinding lets UartService's onUnbind close the GATT link. onServiceDisconnected is not
        // called on an explicit unbind, so mService is cleared by hand.
        unbindService(mServiceConnection);
        mService = null;
        super.onDestroy();
    }

    private void service_init() {
        Intent bindIntent = new Intent(this, UartService.class);
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GATT_CONNECTED);
        filter.addAction(ACTION_GATT_DISCONNECTED);
        filter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(ACTION_DATA_AVAILABLE);
        filter.addAction(DEVICE_DOES_NOT_SUPPORT_UART);
        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, filter);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((UartService.LocalBinder) rawBinder).getService();
            // Without a Bluetooth adapter the service can never connect, so the activity closes.
            if (!mService.initialize()) {
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };

    /**
     * Asks for Bluetooth and the location permission first; their answers start the scan again.
     */
    private void startScan() {
        // No adapter means the device has no Bluetooth at all. The same bt_off text is shown, but
        // no enable request is made.
        if (mBtAdapter == null) {
            txtStatus.setText(R.string.bt_off);
            return;
        }
        if (!mBtAdapter.isEnabled()) {
            txtStatus.setText(R.string.bt_off);
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            return;
        }
        // From API 23 on, LE scan results need the location permission. The answer arrives in
        // onRequestPermissionsResult, which restarts the scan only if the permission was granted.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            txtStatus.setText(R.string.location_needed);
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_SELECT_DEVICE);
            return;
        }
        // A running scan is stopped first, so a second tap restarts scanning for the newly picked
        // product instead of starting a second scan.
        stopScan();
        scanning = true;
        txtStatus.setText(getString(R.string.scanning, PRODUCTS[productIndex]));
        mBtAdapter.startLeScan(mLeScanCallback);
    }

    private void stopScan() {
        if (scanning) {
            scanning = false;
            mBtAdapter.stopLeScan(mLeScanCallback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted enable request restarts the scan. A refusal leaves bt_off on screen.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            startScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked. An empty result array, which a cancelled request can
        // give, is skipped.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The checks and UI updates move to the main thread, where scanning and productIndex
            // are also written.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String name = device.getName();
                    // scanning is checked again because results posted before stopScan can still
                    // run after it. The first match clears scanning, so only that match gets past
                    // here. Names are matched exactly against the picked product's list.
                    if (!scanning || name == null
                            || !Arrays.asList(PRODUCT_BLE[productIndex]).contains(name)) {
                        return;
                    }
                    stopScan();
                    DataUtils.setConnectDev(name);
                    txtStatus.setText(getString(R.string.connecting, name));
                    if (mService != null) {
                        // Without a bound service nothing connects, and by this point the scan has
                        // already stopped.
                        mService.connect(device.getAddress());
                    }
                }
            });
        }
    };

    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_GATT_CONNECTED.equals(action)) {
                // The shared state is set to connected before MainActivity starts.
                DataUtils.setmState(UART_PROFILE_CONNECTED);
                txtStatus.setText(getString(R.string.connected, DataUtils.getConnectDev()));
                startActivity(new Intent(ProductActivity.this, MainActivity.class));
            } else if (ACTION_GATT_DISCONNECTED.equals(action)) {
                DataUtils.setmState(UART_PROFILE_DISCONNECTED);
                txtStatus.setText(R.string.product_pick);
            } else if (ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                // Turning on notifications for the TX characteristic makes the gimbal's replies
                // arrive as ACTION_DATA_AVAILABLE.
                mService.enableTXNotification();
            } else if (ACTION_DATA_AVAILABLE.equals(action)) {
                DataCheckBase.handleData(intent.getByteArrayExtra(EXTRA_DATA));
            } else if (DEVICE_DOES_NOT_SUPPORT_UART.equals(action)) {
                Toast.makeText(ProductActivity.this, R.string.no_uart, Toast.LENGTH_SHORT).show();
                // close also clears UartService's send queue and marks the shared state
                // disconnected.
                mService.close();
            }
        }
    };
}
