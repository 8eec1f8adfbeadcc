/*
 * Runs the main screen for the chosen product: onCreate sets the product picture from
 * DataUtils.getProduct() and lays out a four-cell grid whose taps open the control, calibration,
 * setting and more screens, each only while DataUtils.getmState() reports UART_PROFILE_CONNECTED.
 * A Thread_Title worker posts to a main-looper Handler every 500 ms, so titleRunnable redraws the
 * connection icon and finishes the screen once the static isPowerCloseToAtt flag is true.
 * uIViewHandler sets that flag and dismisses the shared dialog on message 1. The logo and a double
 * back press both return to ProductActivity and clear UartService.bleAddress, closing
 * ProductActivity.mService first when connected.
 */
package com.velronor.miniGimbal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbenia.DalbeniaCamera.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MainActivity extends Activity implements Constants {
    /**
     * Static so code outside this instance can reach the views; each onCreate overwrites them with
     * the newest screen's views.
     */
    public static ImageView imgMainProduct;
    public static ImageView imgState;


    GridView gridViewMode;
    Window window;
    TextView dlgMainTxt;
    TextView dlgMinorTxt;
    Button btnSureYes;
    Button btnSureNo;
    /**
     * Time in ms of the last back press that only showed the hint; starting at 0 makes the first
     * press always show it.
     */
    private long firstExitTime = 0L;
    /**
     * Static so the static uIViewHandler can dismiss it; initDlg replaces it each time a screen is
     * created.
     */
    static Dialog dialogSure;
    /**
     * Points at the most recently created screen; it is not cleared when that screen finishes.
     */
    public static MainActivity context = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;

        // initView has to run before the product check, because it assigns imgMainProduct, which
        // the branches below draw into.
        initView(); //初始化控件
        initDlg(); //初始化对话框

        // Without a product the screen closes at once and no polling thread starts; an unlisted
        // product name keeps the layout's picture but still starts polling.
        if (DataUtils.getProduct() == null) {
            finish();
        } else {
            if (DataUtils.getProduct().equals("HGS")) {
                imgMainProduct.setImageResource(R.drawable.hgs);
            } else if (DataUtils.getProduct().equals("HG5")) {
                imgMainProduct.setImageResource(R.drawable.hg5);
            } else if (DataUtils.getProduct().equals("DG1")) {
                imgMainProduct.setImageResource(R.drawable.dg1);
            } else if (DataUtils.getProduct().equals("DGS")) {
                imgMainProduct.setImageResource(R.drawable.dgs);
            } else if (DataUtils.getProduct().equals("XG1")) {
                imgMainProduct.setImageResource(R.drawable.xg1);
            }
            //使用线程，一直判断蓝牙是否连接，是否关机
            new Thread(new Thread_Title()).start();
        }
    }

    @Override
    protected void onResume() {
        Log.v("ll---miniGimbal----", "onResume");
        // Clearing the flag here stops a true value left by an earlier uIViewHandler message from
        // making the next polling tick finish the screen right after it comes back.
        isPowerCloseToAtt = false;
        super.onResume();
    }

    /**
     * Read by titleRunnable on each tick; uIViewHandler sets it, while onResume, the calibration
     * cell and both exit paths clear it.
     */
    static boolean isPowerCloseToAtt = false;

    // 主界面控件初始化
    private void initView() {
        imgState = (ImageView) findViewById(R.id.imgState);
        imgMainProduct = (ImageView) findViewById(R.id.imgMainProduct);
        ImageButton imgLogo = (ImageButton) findViewById(R.id.imgLogo);
        imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In state 20 the service connection is also closed before going back to the
                // product list. Both branches clear UartService.bleAddress.
                if (DataUtils.getmState() == UART_PROFILE_CONNECTED) {
                    isPowerCloseToAtt = false;
                    UartService.bleAddress = null;
                    // mService is only closed if ProductActivity has created one.
                    if (ProductActivity.mService != null) {
                        ProductActivity.mService.close();
                    }
                    Intent intent = new Intent(MainActivity.this, ProductActivity.class);
                    // REORDER_TO_FRONT brings an existing ProductActivity forward instead of
                    // stacking a new one; finish then drops this screen from the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(MainActivity.this, ProductActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();
                    UartService.bleAddress = null;
                }
            }
        });


        // mode conrol
        gridViewMode = (GridView) findViewById(R.id.gridViewMode);
        // The add order fixes the grid positions 0 to 3 that the switch below maps to screens, so
        // the two must change together.
        ArrayList<MyGridDTO> list = new ArrayList<MyGridDTO>();
        list.add(new MyGridDTO(getResources().getString(R.string.control),
                R.drawable.control));
        list.add(new MyGridDTO(getResources().getString(R.string.calibration),
                R.drawable.calibration));
        list.add(new MyGridDTO(getResources().getString(R.string.setting),
                R.drawable.setting));
        list.add(new MyGridDTO(getResources().getString(R.string.more),
                R.drawable.more));

        MyGridAdapter adapterGrid = new MyGridAdapter(
                getApplicationContext(), R.layout.item_gridview, list);

        gridViewMode.setAdapter(adapterGrid);
        gridViewMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Every cell is refused with a toast while not connected, so none of the target
                // screens opens without a link.
                if (DataUtils.getmState() != UART_PROFILE_CONNECTED) {
                    Utils.showToast(getApplicationContext(), getResources()
                            .getString(R.string.disconnect), 1);
                    return;
                }
                Intent it;
                switch (position) {

                    case 0:
                        it = new Intent(MainActivity.this,
                                ControlActivity.class);
                        it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(it);
                        break;
                    // Calibration asks first: the shared dialog's texts are set and both buttons
                    // get fresh listeners on each tap, replacing whatever an earlier tap set.
                    case 1:
                        isPowerCloseToAtt = false;
                        dialogSure.show();
                        dlgMainTxt.setText(R.string.calib_in_att);
                        dlgMinorTxt.setText(R.string.calib_in_att_txt);
                        btnSureYes.setText(R.string.sure);
                        btnSureNo.setText(R.string.cancel);
                        btnSureNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogSure.dismiss();
                            }
                        });
                        btnSureYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogSure.dismiss();
                                // This screen is not finished here, so it stays under
                                // CalibAttActivity.
                                Intent intent = new Intent(MainActivity.this, CalibAttActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(intent);
                            }
                        });
                        break;

                    case 2:
                        it = new Intent(MainActivity.this,
                                SettingActivity.class);
                        it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(it);
                        break;

                    case 3:
                        it = new Intent(MainActivity.this,
                                MoreActivity.class);
                        it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(it);
                        break;


                    default:
                        Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            }
        });
    }

    /**
     * Builds one dialog per screen whose texts and buttons the calibration cell fills in on each
     * use; touches outside it do not close it.
     */
    private void initDlg() {
        dialogSure = new Dialog(this, R.style.calib_dialog);
        dialogSure.setContentView(R.layout.activity_dialog);
        dialogSure.setCanceledOnTouchOutside(false);
        Window window = dialogSure.getWindow();
        btnSureYes = (Button) window.findViewById(R.id.btnDlgYes);
        btnSureNo = (Button) window.findViewById(R.id.btnDlgNo);
        dlgMainTxt = (TextView) window.findViewById(R.id.dlgMainTxt);
        dlgMinorTxt = (TextView) window.findViewById(R.id.dlgMinorTxt);
    }

    /**
     * Called on the main thread by Thread_Title's handler every 500 ms; it redraws imgState from
     * the connection state, showing the connected icon for every state except
     * UART_PROFILE_DISCONNECTED, and finishes the screen once isPowerCloseToAtt is set.
     */
    public void titleRunnable() {
        if (DataUtils.getmState() == UART_PROFILE_DISCONNECTED) {
            ((ImageButton) findViewById(R.id.imgState))
                    .setBackgroundResource(R.drawable.ble_noconnect);
        } else {
            ((ImageButton) findViewById(R.id.imgState))
                    .setBackgroundResource(R.drawable.ble_connect);
        }
        // The finish lands on the next tick, so up to about 500 ms after uIViewHandler sets the
        // flag.
        if (isPowerCloseToAtt) {
            finish();
        }
    }

    // 获取设备名字模式
    class Thread_ReadDevMode implements Runnable {
        /**
         * The Handler is created with the runnable, on the constructing thread's looper. Each
         * message sends setSendData_0(0x01, READ_MODE_HG). run() repeats this every 500 ms while
         * getDevNameMode() is 0 and stops once it is nonzero.
         */
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                DataUtils.setSendData_0(0x01, READ_MODE_HG);
                super.handleMessage(msg);
            }
        };

        @Override
        public void run() {
            while (true) {
                try {
                    // The check comes before each send, so if the mode is already nonzero at start
                    // nothing is sent.
                    if (DataUtils.getDevNameMode() == 0) {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                        TimeUnit.MILLISECONDS.sleep(500);
                    } else {
                        break;
                    }
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop keeps going until the mode becomes
                    // nonzero.
                    System.out.println("handler");
                }
            }
        }
    }

    // 关闭校准对话框；根据设备名字模式设置设备名
    static Handler uIViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes other than 1 and 44 are ignored.
            switch (msg.what) {
                // Closes the calibration dialog and raises the flag so the live screen's next
                // titleRunnable tick finishes it.
                case 1:
                    dialogSure.dismiss();
                    isPowerCloseToAtt = true;
                    break;
                case 44:

                    if (DataUtils.getDevNameMode() == 0x01) {
                        DataUtils.setDevName("HGS");
                        DataSendBase.ID_HG_VALUE = -128;
                    }
                    if (DataUtils.getDevNameMode() == 0x01) {
                        DataUtils.setDevName("HG5");
                        DataSendBase.ID_HG_VALUE = -128;
                    }
                    break;
            }
        }
    };

    // 判断蓝牙连接，设置连接按钮
    class Thread_Title implements Runnable {
        /**
         * The Handler is created when onCreate constructs Thread_Title on the main thread, so it
         * is bound to the main looper and titleRunnable runs where views may be touched.
         */
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                titleRunnable();
                super.handleMessage(msg);
            }
        };

        @Override
        public void run() {
            // The loop ends once the screen is destroyed. An interrupt only cuts the current 500 ms
            // wait short.
            while (!isDestroyed()) {
                try {
                    Message message = new Message();
                    // The handler ignores what, so any value would trigger the same refresh.
                    message.what = 1;
                    handler.sendMessage(message);
                    TimeUnit.MILLISECONDS.sleep(500);
                } catch (InterruptedException e) {
                    System.out.println("handler");
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        long curTime = System.currentTimeMillis();
        // Two presses within 2000 ms leave; e.g. a first press at 10000 ms stores that time and
        // shows the hint, a second at 11500 gives 1500 < 2000 and exits, while one at 12500 gives
        // 2500 and only shows the hint again with the new time stored.
        if (curTime - firstExitTime < 2000) {
            // Same two exit paths as the logo button: when connected the flag is cleared and the
            // service closed before returning to ProductActivity.
            if (DataUtils.getmState() == UART_PROFILE_CONNECTED) {
                isPowerCloseToAtt = false;
                UartService.bleAddress = null;
                if (ProductActivity.mService != null) {
                    ProductActivity.mService.close();
                }
                Intent intent = new Intent(MainActivity.this, ProductActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(MainActivity.this, ProductActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
                UartService.bleAddress = null;
            }
        } else {
            Toast.makeText(this, R.string.double_quit, Toast.LENGTH_SHORT).show();
            firstExitTime = curTime;
        }
    }
}
