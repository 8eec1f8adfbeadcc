/*
 * Runs a gimbal sensor calibration wizard. A worker thread ticks every few seconds, and its
 * handler on the main thread sends one request per tick through DataUtils: motor off, then gyro
 * calibration, then six attitude steps, then a save. uIViewHandler turns the device's replies into
 * static flags and page changes. The steps are gated in that order by isMotorClosed,
 * isGyroCalibOk, isAttCalibOk and isCalibOk, which are static so the static handler, the timers
 * and the activity share them. After the save is confirmed a power-off timer runs, and each result
 * code it or the worker posts stops the worker and shows finishDialog over a ViewPager of six pose
 * pictures with dot indicators.
 */
package com.velronor.miniGimbal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbenia.DalbeniaCamera.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class CalibAttActivity extends Activity implements Constants,ViewPager.OnPageChangeListener{
    // 标识
    private static String TAG = "ll/CalibAttActivity--";

    //程序上下文
    public static CalibAttActivity context = null;

    static TextView txtCalibAttMain;

    private static ViewPager viewPager;

    //小点进度指示器
    private ImageView[] tips;

    /**
     * Index 0 to 5 of the attitude step in progress. Only uIViewHandler advances it, and only on a
     * matching reading; the worker sends it as attNumPage + 1. It is reset in onCreate but not in
     * onResume.
     */
    public static int attNumPage = 0;
    private int[] imgIdArray;
    static boolean isMotorClosed;
    static boolean isGyroCalibOk = false;
    static boolean isAttCalibOk = false;
    static boolean isCalibOk = false;
    /**
     * Serves as the worker loop's run condition and as the guard that keeps onResume from starting
     * a second worker. Each result code in uIViewHandler and both exit confirmations clear it.
     */
    static boolean isThread = false;
    static boolean isPowerOff = false;
    static int accCalibNum = 1;
    //Dialog---------------------------------------------------------------
    static Dialog dialogSure;
    static ImageView dlgImg;
    static Button btnSureYes;
    static Button btnSureNo;
    static TextView dlgMainTxt;
    static TextView dlgMinorTxt;
    /**
     * Gyro readings checked against ±6 when the gyro reply arrives. This class only reads them.
     */
    public static int gyroCalib1;
    public static int gyroCalib2;
    public static int gyroCalib3;
    /**
     * Attitude readings checked per step in uIViewHandler. This class only reads them.
     */
    public static int attCalib1;
    public static int attCalib2;
    public static int attCalib3;
    /**
     * Handles both the device's replies (set flags or advance the step) and the internal result
     * codes (stop the worker and show finishDialog). It is static, so it touches only static
     * fields, which is why the views and flags it uses are static.
     */
    static Handler uIViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLOSE_POWER_HG:
                    CalibAttActivity.isMotorClosed = true;
                    break;
                case SHUTDOWN_HG:
                     isPowerOff = true;
                    break;
                // The save request's reply. Its arrival stops the save retries and starts the
                // power-off step.
                case SAVE_GYRO_ACC_CALIB_HG:
                    CalibAttActivity.isCalibOk = true;
                    break;
                case CALIB_SUCCESS://校准完成，保存数据-------
                    isThread = false;
                    finishDialog.show();
                    showText.setText(R.string.calib_att_sucess);
                    break;
                case CALIB_FAILED://校准完成，保存数据--失败-----
                    isThread = false;
                    finishDialog.show();
                    showText.setText(R.string.calib_att_failed);
                    break;
                // Shows the same success text as CALIB_SUCCESS, because the data was already
                // confirmed saved before power-off began.
                case POWER_OFF://校准完成，已关机或连接断开-----
                    isThread = false;
                    finishDialog.show();
                    showText.setText(R.string.calib_att_sucess);
                    break;
                // 0x40, not CALIB_SUCCESS (0x64). The gyro step passes only while on page 0 and
                // only if all three readings are within ±6.
                case INIT_GYRO_CALIB_HG:
                    if(attNumPage ==0){
                        if((Math.abs(gyroCalib1)<=6) &&(Math.abs(gyroCalib2)<=6)
                                &&(Math.abs(gyroCalib3)<=6) )
                        {
                            isGyroCalibOk = true;
                        }
                    }
                    break;
                case READ_GYRO_CALIB_HG:
                    // Each step wants one axis inside a ±2 window around -1000 or +1000 and the
                    // other two within ±200. Steps 0 to 5 go axis 1 negative, axis 1 positive,
                    // axis 2 negative, axis 2 positive, axis 3 negative, axis 3 positive. For
                    // example, on step 0 the readings -1000, 50 and -120 pass, while -997 fails.
                    switch (attNumPage) {
                        case 0:
                            if ((attCalib1 >= -1002) && (attCalib1 <= -998)
                                    && (Math.abs(attCalib2) <= 200)
                                    && (Math.abs(attCalib3) <= 200)) {
                                attNumPage = 1;
                                // Moves one page on from the page shown (newPageNum), not from
                                // attNumPage. onPageSelected then updates newPageNum and the dots.
                                viewPager.setCurrentItem(newPageNum + 1);
                            }
                            break;
                        case 1:
                            if ((attCalib1 >= 998) && (attCalib1 <= 1002)
                                    && (Math.abs(attCalib2) <= 200)
                                    && (Math.abs(attCalib3) <= 200)) {
                                attNumPage = 2;
                                viewPager.setCurrentItem(newPageNum + 1);
                            }
                            break;
                        case 2:
                            if ((attCalib2 >= -1002) && (attCalib2 <= -998)
                                    && (Math.abs(attCalib1) <= 200)
                                    && (Math.abs(attCalib3) <= 200)) {
                                attNumPage = 3;
                                viewPager.setCurrentItem(newPageNum + 1);
                            }
                            break;
                        case 3:
                            if ((attCalib2 >= 998) && (attCalib2 <= 1002)
                                    && (Math.abs(attCalib1) <= 200)
                                    && (Math.abs(attCalib3) <= 200)) {
                                attNumPage = 4;
                                viewPager.setCurrentItem(newPageNum + 1);
                            }
                            break;
                        case 4:
                            if ((attCalib3 >= -1002) && (attCalib3 <= -998)
                                    && (Math.abs(attCalib1) <= 200)
                                    && (Math.abs(attCalib2) <= 200)) {
                                attNumPage = 5;
                                viewPager.setCurrentItem(newPageNum + 1);
                            }
                            break;
                        case 5:
                            if ((attCalib3 >= 998) && (attCalib3 <= 1002)
                                    && (Math.abs(attCalib1) <= 200)
                                    && (Math.abs(attCalib2) <= 200)) {
                                // The last step sets the flag instead of turning the page. The
                                // worker then stops asking for readings and starts the save timer.
                                isAttCalibOk = true;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    static TextView showText;
    private ImageView[] mImageViews;
    /**
     * Last page index reported by onPageSelected. It is kept static so onResume can restore the
     * position after onPause clears the pager's views.
     */
    private static int newPageNum;
    private static Timer SaveDataTimer;
    /**
     * Save attempts left. It is reset to 5 in onCreate, not per save run.
     */
    private static int saveDataTries = 5;
    private static Timer PowerOffTimer;
    private static int powerOffTries = 3;
    /**
     * These hex codes are only posted to uIViewHandler. They must not clash with the replies
     * 0x40 and 0x41 handled there.
     */
    private static final int CALIB_FAILED = 0x65;
    private static final int CALIB_SUCCESS = 0x64;
    private static final int POWER_OFF = 0x66;
    static Dialog finishDialog;

    Window window;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibration_attitude);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //应用程序上下文
        context = CalibAttActivity.this;
        // A new calibration starts from the first step; the statics still hold the last one's.
        attNumPage = 0;
        newPageNum = 0;
        isMotorClosed = false;
        isPowerOff = false;
        saveDataTries = 5;
        powerOffTries = 3;

        initDlg();
        initDlgExit();
        initView();
        // Sets the link icon once. The worker's handler refreshes it on every tick.
        titleRunnable();
    }


    @Override
    protected void onResume() {
        super.onResume();

        Log.v(TAG, "onResume");
        // Each resume repeats the gyro step and the save, but attNumPage keeps its value. Once the
        // gyro passes again, the attitude steps continue from the same page.
        isGyroCalibOk = false;
        isAttCalibOk = false;
        isCalibOk = false;
        DataUtils.setSendData_1(0x01, CLOSE_POWER_HG, 1);  //下发电机关闭指令
        // onPause dropped the finish dialog and the pager's views: both are made again here.
        if (finishDialog == null) {
            initDlgExit();
            viewPager.setAdapter(new MyAdapter());
            viewPager.setCurrentItem(newPageNum);
        }
        // Starts a worker only when none is flagged as running. After a result has cleared
        // isThread, a later resume starts a new one.
        if(!isThread) {
            isThread = true;
            Thread thread = new Thread(new Thread_CalibAtt());
            thread.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (finishDialog != null) {
            finishDialog.dismiss();
            finishDialog = null;
        }
        // The adapter's views are detached here, and onResume installs a fresh adapter before they
        // are shown again.
        viewPager.removeAllViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        SysApplication.getInstance().addActivity(this);
        super.onNewIntent(intent);
    }
    /**
     * 返回键的监听
     */
    @Override
    public void onBackPressed() {
        // The listeners are set again on every press, and each replaces the previous one, so only
        // one pair is active.
        dialogSure.show();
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
                // Clearing isThread ends the worker loop after its current sleep, so no further
                // requests go out once this activity finishes.
                isThread = false;
                isCalibOk = false;
                isAttCalibOk=false;
                Intent intent = new Intent(CalibAttActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        });
    }

    //出事化对话框
    private void initDlg() {
        dialogSure = new Dialog(this, R.style.calib_dialog);
        dialogSure.setContentView(R.layout.activity_dialog);
        // Outside taps are ignored, so only the two buttons close the exit prompt.
        dialogSure.setCanceledOnTouchOutside(false);
        Window window = dialogSure.getWindow();
        dlgImg = (ImageView) window.findViewById(R.id.dlgImg);
        btnSureYes = (Button) window.findViewById(R.id.btnDlgYes);
        btnSureNo = (Button) window.findViewById(R.id.btnDlgNo);
        dlgMainTxt = (TextView) window.findViewById(R.id.dlgMainTxt);
        dlgMinorTxt = (TextView) window.findViewById(R.id.dlgMinorTxt);
        dlgMainTxt.setText(R.string.calib_att_exit);
        dlgMinorTxt.setText(R.string.calib_att_exit_txt);
        btnSureYes.setText(R.string.sure);
        btnSureNo.setText(R.string.cancel);
    }

    //校准结束对话框
    private void initDlgExit() {
        finishDialog = new Dialog(this, R.style.style_dialog);
        finishDialog.setContentView(R.layout.dialog_finished);
        // Not cancelable, so the back key cannot dismiss the result dialog. Only btnfinish leaves,
        // and it returns to MainActivity.
        finishDialog.setCancelable(false);
        Window window2 = finishDialog.getWindow();
        showText = (TextView) window2.findViewById(R.id.textinfo);
        showText.setText(R.string.calib_att_save);
        showText.setTextColor(0xFF00FF00);
        TextView btnfinish = (TextView) window2.findViewById(R.id.btnfinish);
        btnfinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finishDialog.dismiss();
                Intent intent = new Intent(CalibAttActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initView() {
        txtCalibAttMain =(TextView) findViewById(R.id.txtCalibAttMain);
        ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Selects the six pose pictures for the product reported by DataUtils. The array length
        // fixes the dot count and the number of pager views.
        if (DataUtils.getProduct().equals("HGS")) {
            imgIdArray =new int[]{R.drawable.calibtate00_hgs, R.drawable.calibtate01_hgs, R.drawable.calibtate02_hgs, R.drawable.calibtate03_hgs, R.drawable.calibtate04_hgs, R.drawable.calibtate05_hgs};
        } else if (DataUtils.getProduct().equals("HG5")) {
            imgIdArray =new int[]{R.drawable.calibtate00_hg5, R.drawable.calibtate01_hg5, R.drawable.calibtate02_hg5, R.drawable.calibtate03_hg5, R.drawable.calibtate04_hg5, R.drawable.calibtate05_hg5};
        } else if (DataUtils.getProduct().equals("DGS")) {
            imgIdArray =new int[]{R.drawable.calibtate00_dgs, R.drawable.calibtate01_dgs, R.drawable.calibtate02_dgs, R.drawable.calibtate03_dgs, R.drawable.calibtate04_dgs, R.drawable.calibtate05_dgs};
        } else if (DataUtils.getProduct().equals("DG1")) {
            imgIdArray =new int[]{R.drawable.calibtate00_dg1, R.drawable.calibtate01_dg1, R.drawable.calibtate02_dg1, R.drawable.calibtate03_dg1, R.drawable.calibtate04_dg1, R.drawable.calibtate05_dg1};
        } else if (DataUtils.getProduct().equals("XG1")) {
            imgIdArray =new int[]{R.drawable.calibtate00_xg1, R.drawable.calibtate01_xg1, R.drawable.calibtate02_xg1, R.drawable.calibtate03_xg1, R.drawable.calibtate04_xg1, R.drawable.calibtate05_xg1};
        }
//------------小点初始化-------------------------------
        tips = new ImageView[imgIdArray.length];
        // One 30×30 px dot per picture. Dot 0 starts lit to match page 0.
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    30, 30);
            imageView.setLayoutParams(layoutParams);
            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.state_ok);
            } else {
                tips[i].setBackgroundResource(R.drawable.state_fail);
            }
            group.addView(imageView);
        }
        mImageViews =new ImageView[imgIdArray.length] ;
        for(int i=0;i<mImageViews.length;i++){
            ImageView imageView = new ImageView(this);
            mImageViews[i] = imageView;
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4, which halves the memory of each decoded
            // picture.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            //获取资源图片
            InputStream is = getResources().openRawResource(imgIdArray[i]);
            Bitmap bm = BitmapFactory.decodeStream(is,null,opt);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
            imageView.setBackgroundDrawable(bd);
        }
        // Installs the adapter once the views exist, because instantiateItem indexes mImageViews.
        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);

        ImageButton imgLogo = (ImageButton) findViewById(R.id.imgLogo);
        imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSure.show();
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
                        // Same exit path as onBackPressed: the flags are cleared before leaving so
                        // the worker stops and a later start begins without a passed attitude or
                        // save state.
                        isThread = false;
                        isCalibOk = false;
                        isAttCalibOk=false;
                        Intent intent = new Intent(CalibAttActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });
    }
    //------------------------viewPager（云台校准）-----------------
    @Override
    public void onPageScrollStateChanged(int arg) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg) {
        newPageNum = arg;
        // Positions run beyond the six pictures because the adapter count is effectively
        // unbounded, so the modulo maps them back to a dot. For example, position 8 lights dot 2.
        setImageBackground(arg % mImageViews.length);
    }

    /**
     * 设置选中的tip的背景
     *
     * @param selectItems
     */
    private void setImageBackground(int selectItems) {
        // Lights exactly one dot, the selected one, and dims all others.
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.state_ok);
            } else {
                tips[i].setBackgroundResource(R.drawable.state_fail);
            }
        }
    }
    /**
     * 修改title的连接状态
     */
    public void titleRunnable()
    {
        // Only the two known link states change the icon. Any other state leaves it unchanged.
        if(DataUtils.getmState() == UART_PROFILE_DISCONNECTED)
        {
            ImageButton imgState=(ImageButton) findViewById(R.id.imgState);
            imgState.setBackgroundResource(R.drawable.ble_noconnect);
        }
        else if(DataUtils.getmState() == UART_PROFILE_CONNECTED){
            ImageButton imgState=(ImageButton) findViewById(R.id.imgState);
            imgState.setBackgroundResource(R.drawable.ble_connect);
        }
    }
    /**
     * 图片拖动适配器
     *
     *
     */
    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // An effectively endless count lets the pager keep moving forward. Each position
            // reuses view position % 6, so positions 1 and 7 share one ImageView.
            return Integer.MAX_VALUE;

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Detaches the shared ImageView for this position so it can be added again when a later
         * position maps to it.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mImageViews[position % mImageViews.length]);

        }

        /**
         * Adds the view at child index 0 and returns the view itself as the key, which is what
         * isViewFromObject compares.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mImageViews[position % mImageViews.length], 0);
            return mImageViews[position % mImageViews.length];
        }
    }
    /**
     * The first save request goes out after 500 ms, then one every 3000 ms. saveDataTries counts 5
     * down to 1 while no confirmation arrives. The fifth run, at 0.5 + 4 × 3 = 12.5 s, posts
     * CALIB_FAILED.
     */
    private static void SaveDataTimerTask() {
        SaveDataTimer = new Timer();
        SaveDataTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The save request goes out on every run, including the run that finds the
                // confirmation and the run that gives up.
                DataUtils.setSendData_0(1, SAVE_GYRO_ACC_CALIB_HG);
                System.out.println("isCalibOk :"+isCalibOk+"  saveDataTries ="+saveDataTries);
                // Counts down only while unconfirmed. When the count reaches 1 without
                // confirmation, the run falls to the failure branch.
                if (!isCalibOk && saveDataTries != 1){
                    saveDataTries--;}
                else if(isCalibOk){
                    PowerOffTimerTask();
                    // Cancelling inside run lets the current run finish but stops later ones.
                    // Nulling the field frees the worker's SaveDataTimer == null check.
                    SaveDataTimer.cancel();
                    SaveDataTimer = null;
                    }
                else {
                    Message message = new Message();
                    message.what = CALIB_FAILED;
                    uIViewHandler.sendMessage(message);
                    SaveDataTimer.cancel();
                    SaveDataTimer = null;

                }
            }
        }, 500, 3000);
    }

    /**
     * Sends the power-off request every 500 ms. powerOffTries counts 3 → 2 → 1, so success is
     * posted on the third run, at 1.5 s, if the link stays up.
     */
    private static void PowerOffTimerTask() {
        PowerOffTimer = new Timer();
        PowerOffTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                DataUtils.setSendData_0(0x80, SHUTDOWN_HG);
                // The power-off phase counts as a success either way. Replies to both the shutdown
                // and a dropped link end it with POWER_OFF, and three unanswered runs end it with
                // CALIB_SUCCESS.
                if ( DataUtils.getmState()!= UART_PROFILE_DISCONNECTED && !isPowerOff){
                    System.out.println("isPowerOff :"+isPowerOff+"  powerOffTries ="+powerOffTries);
                        if (powerOffTries == 1) {
                            Message message = new Message();
                            message.what = CALIB_SUCCESS;
                            uIViewHandler.sendMessage(message);
                            PowerOffTimer.cancel();
                            PowerOffTimer = null;
                        } else
                            powerOffTries--;
                    }
                else {
                    // Clears the worker flag here as well as in uIViewHandler, so the loop stops
                    // even before the message is handled.
                    isThread=false;
                    System.out.println("power off and UART_PROFILE_DISCONNECTED");
                    Message message = new Message();
                    message.what = POWER_OFF;
                    uIViewHandler.sendMessage(message);
                    PowerOffTimer.cancel();
                    PowerOffTimer = null;

                }
            }
        }, 500, 500);
    }



    class Thread_CalibAtt implements Runnable {
        @Override
        public void run() {
            // The loop re-checks isThread only between iterations, so a stop takes effect after
            // the current sleeps, up to about 6 s.
            while(isThread) {
                try {
                    // A dropped link fails the run only before the save is confirmed. After that,
                    // the power-off timer reports the drop as POWER_OFF instead.
                    if(DataUtils.getmState() == UART_PROFILE_DISCONNECTED && !isCalibOk)
                    {
                        Message message = new Message();
                        message.what = CALIB_FAILED;
                        uIViewHandler.sendMessage(message);
                        System.out.println("cali time UART_PROFILE_DISCONNECTED ");
                        break;
                    }
                    else {
                        // Each loop takes 6100 ms before the motor is closed and 6000 ms after.
                        if (isMotorClosed) {
                            TimeUnit.MILLISECONDS.sleep(3000);
                        }
                        else {
                            TimeUnit.MILLISECONDS.sleep(100);
                        }
                        TimeUnit.MILLISECONDS.sleep(3000);
                        Message message = new Message();
                        message.what = 0x01;
                        handler.sendMessage(message);
                    }
                } catch (InterruptedException ex) {
                    System.out.println("handler");
                }
            }
        }

        /**
         * Created with the no-argument constructor while the runnable is built in onResume, so it
         * is bound to the main thread's looper. That lets the ticks call titleRunnable and send
         * requests from there.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                titleRunnable();
                // The motor request repeats on each tick until the CLOSE_POWER_HG reply sets
                // isMotorClosed. Only then does the gyro request take its place.
                if(!isMotorClosed) {
                    DataUtils.setSendData_1(-128, CLOSE_POWER_HG, 1);  //下发电机关闭指令
                }
                else if(!isGyroCalibOk){
                    DataUtils.setSendData_0(0x01, INIT_GYRO_CALIB_HG);  //下发陀螺仪校准指令
                }
                // A separate if rather than else-if, so on a tick where the gyro already passed,
                // the request for step attNumPage + 1 goes out. For example, on step 2 the axis
                // parameter is 3.
                if(isGyroCalibOk && !isAttCalibOk){
                    DataUtils.setSendData_1(0x01, READ_GYRO_CALIB_HG, attNumPage + 1);  //下发：指定轴态校准
                }
                // Starts saving only after all six attitude steps pass and until the save is
                // confirmed, one save timer at a time.
                if (isAttCalibOk && !isCalibOk && SaveDataTimer == null) {
                    SaveDataTimerTask();//开启定时器请求三秒保存一次校准数据
                }
                // The base implementation does nothing for this message; all the tick's work
                // happens above.
                super.handleMessage(msg);
            }
        };
    }
}
