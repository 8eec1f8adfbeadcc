/*
 * Drives a handheld gimbal from one screen. It shows pitch, roll, yaw and a battery icon, switches
 * work modes with buttons, steers the gimbal with a drawn joystick and sets roll with a seek bar.
 * It also records up to ten points and a delay for a motion-lapse run. Each onResume starts three
 * background loops: the connection icon every 500 ms, joystick sends every 50 ms and state
 * requests every 1000 ms. Each loop posts to a Handler that runs on the main thread, and each
 * stops when theadFlag or theadFlagReadState is cleared. Replies arrive as messages to the static
 * uIViewHandler, whose what codes come from Constants. It refreshes labels, the battery and the
 * mode buttons, and appends point pages. Most state lives in static fields shared by the activity,
 * that handler and the loops, and every command goes out through DataUtils.setSendData_* or
 * DataSendBase.
 */
package com.velronor.miniGimbal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbenia.DalbeniaCamera.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implementing Constants lets the message codes and command ids be used unqualified. Most buttons
 * share the onClick below, while the logo button has its own listener.
 */
public class ControlActivity extends Activity implements Constants,
        View.OnClickListener {
    private static String TAG = "ll/ControlActivity--";
    public static Context context = null;
    /**
     * Keeps Thread_Title and Thread_Rocker looping; onResume and onCreate set it, and onPause or
     * leaving the screen clears it.
     */
    public static boolean theadFlag = false;
    /**
     * Keeps only Thread_ReadState looping, so state polling can be stopped apart from the other
     * two loops.
     */
    public static boolean theadFlagReadState = false;
    /**
     * Number of the next motion-lapse point, starting at 1. A CONTROL_MOTIONLAPSE_START reply is
     * accepted only when its arg1 equals this value, and leaving motion-lapse resets it to 1.
     */
    private static int count = 1;

    /**
     * Static, so these page lists outlive one activity instance; initView clears timeList before
     * refilling it, and updateMotionlapseUI(false) empties viewList.
     */
    private static List<View> viewList = new ArrayList<View>();
    private static List<View> timeList = new ArrayList<View>();
    // 电池ICON 三轴数据
    public static ImageView imgBattery;
    /**
     * Written on every READ_STATE_HG message and again whenever the roll bar's progress changes.
     */
    public static TextView txtPitch, txtRoll, txtYaw;

    /**
     * Posted 5 s after the roll bar is released so the bar can follow the reported roll again.
     */
    private static final int GET_BAR_DATA = 1000;
    /**
     * True once the user has dragged the roll bar. While set, READ_STATE_HG leaves the bar alone,
     * and GET_BAR_DATA clears it.
     */
    private static boolean changeNow;
    private static SeekBar barRoll;
    private static ImageButton imgAdd;
    private static TextView barRollData, btnCancel, btnNext;
    /**
     * Unit suffix from R.string.degree_str, appended to every angle shown; loaded in initView, so
     * it is null until then.
     */
    private static String degree;
    /**
     * Raw battery reading; the icon is driven by the smoothed batteryPercentNew instead.
     */
    public static int batteryPercent;
    public static Button btnPitchFollow, btnYawFollow, btnAllLock, btnAllFollow;
    public static TextView btnCamera, btnReturn, btnSony, btnReverse;

    /**
     * Set by the sony button and cleared by the all-lock, all-follow and yaw-follow buttons. While
     * set, pitch-follow clicks do nothing and mode 3 greys out the pitch button.
     */
    private static boolean sonyStatus;

    /**
     * Latest reported angles, read by uIViewHandler and by the roll bar listener for display.
     */
    public static double pitch;
    public static double roll;
    public static double yaw;
    public static int barData;
    /**
     * Raw state value matched in READ_STATE_HG; each pair of accepted values picks one
     * setWorkStatus mode.
     */
    public static int gimbalState;

    /**
     * Joystick deflection per axis after onTouch's scaling and dead zone, about -100 to 100 when
     * the joystick area is square.
     */
    public static double rockerX = 0;
    public static double rockerY = 0;

    public static final int SLEEPTIME = 20;

    /*********************** 自定义摇杆 ***********************/
    private int rockerWidth;
    /**
     * Measured size of the joystick container in pixels; set in addDrawView and used by onTouch
     * for the centre, travel radius and scaling.
     */
    private int rockerHeight;
    /**
     * Distance from the touch-down point to the current touch point, recomputed on each touch
     * event.
     */
    private float rockerRange;
    public static RelativeLayout rLayoutRocker;
    public static DrawView rockerView;

    /*********************** 自定义摇杆 ***********************/

    // 延迟时间
    private static int MIN = 60;
    /**
     * Seconds per minute and per hour, used only to build delayTimes.
     */
    private static int HOUR = 3600;
    public static byte workMode = 1;

    /* 定时拍摄控制 */
    private static PointAdapter pointAdapter;
    /**
     * Pager that shows one page per recorded point, backed by viewList through pointAdapter.
     */
    private static ViewPager pointPager;

    /* 摇杆控制 */
    public static boolean rockerFlag = false;// true表示摇杆操作中，false表示摇杆已停止

    /**
     * Angles of the last accepted point, used to reject a new point closer than 5 degrees on every
     * axis.
     */
    public static double m_pitch, m_yaw, m_roll;

    /* 延时拍摄控制 */
    static Dialog finishDialog;
    /**
     * The dialogs are static so the static uIViewHandler can show them; all are built once in
     * initDialog.
     */
    static Dialog pointDialog;
    static Dialog toonearDialog;
    static Dialog interruptDialog;
    static Dialog inMotionlapingDialog;

    /**
     * Adapter and pager for the delay choices, one page per entry of R.array.motionlapse_time.
     */
    private static PointAdapter timeAdapter;
    private static ListView timelv;
    private static ViewPager timePager;
    /**
     * Back returns from the delay panel to the point panel, and Start begins the run.
     */
    private static TextView timeBack, timeStart;

    /**
     * Smoothed joystick values that Thread_Rocker sends every 50 ms while rockerFlag is set.
     */
    public static double rockerXSend;
    public static double rockerYSend;
    /**
     * Touch area around timePager whose touches are forwarded to the pager.
     */
    private static RelativeLayout pager_container;

    public static RelativeLayout layoutBattery;

    public static LinearLayout layoutCamera, layoutTime;
    /**
     * True from the Start click until the finish message, the interrupt confirmation or
     * updateMotionlapseUI(false). While true, back and logo clicks ask before leaving.
     */
    private static boolean MotionlapseNow;

    public static RelativeLayout motionlapseLY;
    public static ImageView imgRocker;

    /**
     * Set by every mode click. The click highlights its button at once, and the next 19
     * READ_STATE_HG messages then skip the button refresh, so an old reported state cannot undo
     * the highlight. The 20th message applies the reported mode.
     */
    static boolean needSleep = false;
    static int waitCount = 20;

    /**
     * Built with the no-argument Handler constructor in a static initializer, so it runs on the
     * Looper of the thread that first loads this class. It reads the static views, so they must
     * exist before messages arrive.
     */
    static Handler uIViewHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(TAG, "msg.what = " + msg.what);
            switch (msg.what) {
                case READ_STATE_HG:
                    // The bar holds roll plus 30, so reported roll 12.4 gives progress 42 and
                    // -12.4 gives 17 after truncation; the bar is skipped while the user holds a
                    // change.
                    if (!changeNow) {
                        barRoll.setProgress((int) (roll + 30));
                        barRollData.setText(String.format("%.1f", roll) + degree);
                    }
                    txtPitch.setText(String.format("%.1f", pitch) + degree);
                    txtRoll.setText(String.format("%.1f", roll) + degree);
                    txtYaw.setText(String.format("%.1f", yaw) + degree);

                    if (batteryPercentNew == -1) {
                        batteryPercentNew = batteryPercent;
                    }
                    // Smooths the battery reading: new = (old*15 + reading)/16. For example, an
                    // old value of 80 and a reading of 40 give (1200+40)/16 = 77.5. The -1 check
                    // above seeds the average with the first reading, so it does not start from -1.
                    batteryPercentNew = (batteryPercentNew * 15 + batteryPercent) / 16;
                    // 电池数值显示
                    if (batteryPercentNew > 80) {
                        // The icon steps every 20 points: above 80 shows battery_05 and 20 or
                        // below shows battery_01, so a smoothed 77.5 picks battery_04.
                        imgBattery.setBackgroundResource(R.drawable.battery_05);
                    } else if (batteryPercentNew > 60 && batteryPercentNew <= 80) {
                        imgBattery.setBackgroundResource(R.drawable.battery_04);
                    } else if (batteryPercentNew > 40 && batteryPercentNew <= 60) {
                        imgBattery.setBackgroundResource(R.drawable.battery_03);
                    } else if (batteryPercentNew > 20 && batteryPercentNew <= 40) {
                        imgBattery.setBackgroundResource(R.drawable.battery_02);
                    } else if (batteryPercentNew <= 20) {
                        imgBattery.setBackgroundResource(R.drawable.battery_01);
                    }
                    // The icon becomes visible once the first reading arrives.
                    if (imgBattery.getVisibility() == View.INVISIBLE) {
                        imgBattery.setVisibility(View.VISIBLE);
                    }
                    /* 切换模式后等待若干次再按云台状态刷新按钮 */
                    if (needSleep) {
                        // With needSleep set, waitCount runs 19 down to 1 on the next 19 messages,
                        // and each breaks out early after the labels and battery are already
                        // updated. The 20th message reaches 0 and falls through to the mode check.
                        waitCount--;
                        if (waitCount > 0) {
                            break;
                        }
                    }
                    // Reset each time the mode check runs, so the next mode click again waits a
                    // full 20 messages.
                    waitCount = 20;
                    // Each pair of accepted values differs by 128, so the state with or without
                    // that bit selects the same button set. needSleep is cleared only when one of
                    // these pairs matches; any other value leaves both the buttons and needSleep
                    // as they are.
                    if (gimbalState == 128 || gimbalState == 0) {
                        needSleep = false;
                        setWorkStatus(0);
                    } else if (gimbalState == 130
                            || gimbalState == 2) {
                        needSleep = false;
                        setWorkStatus(2);
                    } else if (gimbalState == 129
                            || gimbalState == 1) {
                        needSleep = false;
                        setWorkStatus(1);
                    } else if (gimbalState == 131
                            || gimbalState == 3) {
                        needSleep = false;
                        setWorkStatus(3);
                    } else if (gimbalState == 132
                            || gimbalState == 4) {
                        needSleep = false;
                        setWorkStatus(4);
                    }
                    break;

                // Only logged here; the roll value itself reaches the screen through
                // READ_STATE_HG.
                case CONTROL_MOTIONLAPSE_ROLL:
                    System.out.println(TAG + "get data");
                    break;
                // Five seconds after the user released the bar, this snaps it to the reported roll
                // and gives control of it back to READ_STATE_HG.
                case GET_BAR_DATA:
                    if (changeNow) {
                        barRoll.setProgress((int) (roll + 30));
                        changeNow = false;
                        System.out.println("lllll---set data  " + roll);
                    }

                    break;
                // Only logs the string stored under the "data" key of the message bundle.
                case 999:
                    String tmpStr = msg.getData().getString("data");
                    System.out.println(TAG + "get " + tmpStr);
                    break;

                // arg1 carries the point number and the "param" array carries pitch, roll and yaw
                // in that order.
                case CONTROL_MOTIONLAPSE_START:
                    int cnt = msg.arg1;
                    Bundle data = msg.getData();
                    double[] param = data.getDoubleArray("param");

                    // A reply whose number differs from count, such as a repeat for a point
                    // already added, is ignored.
                    if (cnt == count) {
                        if (count > 1) {
                            // Points after the first must move at least 5 degrees on some axis
                            // from the last accepted point. From (0, 0, 0), a point at (3, 4, 4.9)
                            // opens the too-near dialog, while (0, 0, 5) is added.
                            if (Math.abs(m_pitch - param[0]) >= 5
                                    || Math.abs(m_roll - param[1]) >= 5
                                    || Math.abs(m_yaw - param[2]) >= 5) {
                                m_pitch = param[0];
                                m_roll = param[1];
                                m_yaw = param[2];

                                ControlActivity.addPage(count, m_pitch, m_roll,
                                        m_yaw);
                                pointPager.setCurrentItem(count);
                                pointAdapter.notifyDataSetChanged();
                                count++;
                                ControlActivity.setCount(count);
                            } else {
                                toonearDialog.show();
                            }

                        } else {
                            m_pitch = param[0];
                            m_roll = param[1];
                            m_yaw = param[2];

                            ControlActivity.addPage(count, m_pitch, m_roll,
                                    m_yaw);
                            pointPager.setCurrentItem(count);
                            pointAdapter.notifyDataSetChanged();
                            count++;
                            ControlActivity.setCount(count);
                        }
                    }
                    break;

                // A completion counts only when waitTime(20000) returns true and a run is active.
                // waitTime returns true only within 20 s of the last time it recorded, so one
                // message at t = 0 s is only recorded and a second at t = 3 s shows the finish
                // dialog.
                case CONTROL_MOTIONLAPSE_WORK:

                    // A message with arg1 equal to 1 is never treated as completion.
                    if (msg.arg1 != 1) {
                        if (waitTime(20000) && MotionlapseNow) {
                            MotionlapseNow = false;
                            motionlapseLY.setVisibility(View.GONE);
                            finishDialog.show();
                        }

                    }
                    break;

                default:
                    break;
            }
        }
    };
    private boolean intoMotionlapse = false;
    protected boolean hasFinish;
    /**
     * -1 marks that no reading has been smoothed yet, which READ_STATE_HG checks before averaging.
     */
    public static double batteryPercentNew = -1;

    /**
     * count is also read and written directly inside this class; these accessors give the same
     * value.
     */
    public static int getCount() {
        return count;
    }

    public static void setCount(int mcount) {
        count = mcount;
    }

    /**
     * Set only when waitTime returns false, so a true result does not move the 20 s window.
     */
    private static long lastClickTime = 0;

    /**
     * Returns true when the last recorded call was less than time ms ago. Otherwise it records now
     * and returns false. The first call ever only records, because lastClickTime starts at 0.
     * Calls at 0 s, 5 s and 25 s with 20000 give false, true and false.
     */
    static boolean waitTime(long time) {
        long nowTime = System.currentTimeMillis();
        long timeD = nowTime - lastClickTime;
        if (0 < lastClickTime && timeD < time) {
            return true;
        } else {
            lastClickTime = nowTime;
            return false;
        }
    }

    /**
     * 更改Button背景色
     */
    private static void setWorkStatus(final int statusFlag) {
        // Highlights one mode button with focuscolor and sets the others to logoColor. Mode 0 is
        // yaw follow, 1 all lock, 2 pitch follow and 3 all follow. Mode 4 highlights all follow
        // and always greys and disables pitch follow, while mode 3 does so only while sonyStatus
        // is set.
        switch (statusFlag) {
            case 3:
                btnAllFollow.setBackgroundResource(R.color.focuscolor);
                btnYawFollow.setBackgroundResource(R.color.logoColor);
                btnAllLock.setBackgroundResource(R.color.logoColor);
                if (sonyStatus) {
                    btnPitchFollow.setEnabled(false);
                    btnPitchFollow.setBackgroundResource(R.color.grey);
                } else {
                    btnPitchFollow.setBackgroundResource(R.color.logoColor);
                    btnPitchFollow.setEnabled(true);
                }
                break;
            case 2:
                btnPitchFollow.setEnabled(true);
                btnPitchFollow.setBackgroundResource(R.color.focuscolor);
                btnYawFollow.setBackgroundResource(R.color.logoColor);
                btnAllFollow.setBackgroundResource(R.color.logoColor);
                btnAllLock.setBackgroundResource(R.color.logoColor);
                break;
            case 4:
                btnAllFollow.setBackgroundResource(R.color.focuscolor);
                btnYawFollow.setBackgroundResource(R.color.logoColor);
                btnPitchFollow.setBackgroundResource(R.color.grey);
                btnPitchFollow.setEnabled(false);
                btnAllLock.setBackgroundResource(R.color.logoColor);
                break;

            case 1:
                btnPitchFollow.setEnabled(true);
                btnAllLock.setBackgroundResource(R.color.focuscolor);
                btnYawFollow.setBackgroundResource(R.color.logoColor);
                btnAllFollow.setBackgroundResource(R.color.logoColor);
                btnPitchFollow.setBackgroundResource(R.color.logoColor);
                break;
            case 0:
                btnPitchFollow.setEnabled(true);
                btnYawFollow.setBackgroundResource(R.color.focuscolor);
                btnPitchFollow.setBackgroundResource(R.color.logoColor);
                btnAllLock.setBackgroundResource(R.color.logoColor);
                btnAllFollow.setBackgroundResource(R.color.logoColor);
                break;
            default:
                break;
        }
    }

    /**
     * The product string picks which optional buttons appear, and these flags must be set before
     * initView reads them. An unlisted product leaves all three false, and only HGS and DGS get
     * motion-lapse.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control2);
        // Stored statically so addPage and initDialog can inflate views and build dialogs without
        // an instance.
        context = this;
        // Keeps the screen on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (DataUtils.getProduct().equals("XG1")) {
            hasSony = true;
            hasAllFollow = true;
        }
        if (DataUtils.getProduct().equals("HG5")) {
            hasSony = false;
            hasAllFollow = false;
        }
        if (DataUtils.getProduct().equals("HGS")) {
            hasSony = true;
            hasAllFollow = true;
            hasMotionlapse = true;
        }
        if (DataUtils.getProduct().equals("DG1")) {
            hasSony = false;
            hasAllFollow = true;
        }
        if (DataUtils.getProduct().equals("DGS")) {
            hasMotionlapse = true;
            hasSony = false;
            hasAllFollow = true;
        }
        initView();
        // Runs after initView and after context is set, because the interrupt and in-progress
        // dialogs are built on context.
        initDialog();
        theadFlag = true;
        theadFlagReadState = true;
    }

    /**
     * Feature flags for the connected product; all default to false and are set only in onCreate.
     */
    boolean hasSony = false;
    boolean hasAllFollow = false;
    boolean hasMotionlapse = false;

    /**
     * Resets the per-visit flags and starts three new loop threads on every resume. onPause clears
     * the flags, so each resume's threads end after their current sleep.
     */
    @Override
    protected void onResume() {
        Log.v(TAG, "onResume");
        needSleep = false;
        theadFlag = true;
        theadFlagReadState = true;
        intoMotionlapse = false;
        changeNow = false;

        // Sets the connection icon at once instead of waiting for the first 500 ms tick.
        titleRunnable();
        /* 更新界面参数显示 */
        Thread_Title mrunable = new Thread_Title();
        new Thread(mrunable).start();
        /* 发送摇杆数据 */
        Thread_Rocker mMove = new Thread_Rocker();
        new Thread(mMove).start();

        /* 发送读取状态标志位 */
        Thread_ReadState mReadState = new Thread_ReadState();
        new Thread(mReadState).start();

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The loops that onResume starts end here, and the next onResume starts them again.
        theadFlag = false;
        theadFlagReadState = false;
    }

    /**
     * During a run the interrupt dialog asks first. Otherwise leaving motion-lapse setup tears its
     * state down, which sends a stop unless the finish dialog set hasFinish. The loops are stopped
     * and MainActivity is brought forward with REORDER_TO_FRONT, which reuses an instance already
     * in the task.
     */
    @Override
    public void onBackPressed() {

        if (MotionlapseNow) {
            interruptDialog.show();
        } else {
            if (intoMotionlapse) {
                intoMotionlapse = false;
                updateMotionlapseUI(intoMotionlapse);
            }
            theadFlag = false;
            theadFlagReadState = false;
            Intent intentToMain = new Intent(ControlActivity.this,
                    MainActivity.class);
            intentToMain.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intentToMain);
            finish();
        }

    }

    /*********************************************************************************************************/
    /**
     * 初始化XML
     */
    private void initView() {
        // Binds every view to the static fields, wires the click listeners and builds both pagers
        // and the joystick. The static views must be assigned before uIViewHandler handles a
        // message.
        degree = getResources().getString(R.string.degree_str);

        imgBattery = (ImageView) findViewById(R.id.imgBattery);
        txtPitch = (TextView) findViewById(R.id.txtPitch);
        txtRoll = (TextView) findViewById(R.id.txtRoll);
        txtYaw = (TextView) findViewById(R.id.txtYaw);
        barRoll = (SeekBar) findViewById(R.id.sbarRoll);
        barRollData = (TextView) findViewById(R.id.dataRoll);
        // Progress 30 stands for 0 degrees, matching the roll-plus-30 offset used by the handler.
        barRollData.setText("0" + degree);
        barRoll.setProgress(30);
        btnPitchFollow = (Button) findViewById(R.id.pitch_follow);
        btnYawFollow = (Button) findViewById(R.id.yaw_follow);
        btnAllLock = (Button) findViewById(R.id.all_lock);
        btnAllFollow = (Button) findViewById(R.id.all_follow);
        btnCamera = (TextView) findViewById(R.id.camera_fun);
        btnReturn = (TextView) findViewById(R.id.inreturn);
        btnSony = (TextView) findViewById(R.id.sony_fun);
        btnReverse = (TextView) findViewById(R.id.reverse);
        btnCancel = (TextView) findViewById(R.id.point_cancel);
        btnNext = (TextView) findViewById(R.id.point_next);
        imgAdd = (ImageButton) findViewById(R.id.add_point);
        imgAdd.setOnClickListener(this);
        btnPitchFollow.setOnClickListener(this);
        btnYawFollow.setOnClickListener(this);
        btnAllLock.setOnClickListener(this);
        btnAllFollow.setOnClickListener(this);
        btnCamera.setOnClickListener(this);
        btnReturn.setOnClickListener(this);
        btnSony.setOnClickListener(this);
        btnReverse.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        rLayoutRocker = (RelativeLayout) findViewById(R.id.rLayoutRocker);// 获取XML中的R.id.rLayoutRocker
        layoutBattery = (RelativeLayout) findViewById(R.id.layout_battery);
        motionlapseLY = (RelativeLayout) findViewById(R.id.inmotionlapse_ly);
        layoutCamera = (LinearLayout) findViewById(R.id.layout_camera);
        layoutTime = (LinearLayout) findViewById(R.id.layout_camera_time);

        if (hasSony) {
            btnSony.setVisibility(View.VISIBLE);
        }
        if (hasMotionlapse) {
            btnCamera.setVisibility(View.VISIBLE);
            btnReverse.setVisibility(View.INVISIBLE);
        }
        if (hasAllFollow) {
            btnAllFollow.setVisibility(View.VISIBLE);
        }

        ImageButton imgBack = (ImageButton) findViewById(R.id.imgLogo);

        // Does the same as onBackPressed, so the logo and the back key leave the screen the same
        // way.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MotionlapseNow) {
                    interruptDialog.show();
                } else {
                    if (intoMotionlapse) {
                        intoMotionlapse = false;
                        updateMotionlapseUI(intoMotionlapse);
                    }
                    theadFlag = false;
                    theadFlagReadState = false;
                    Intent intentToMain = new Intent(ControlActivity.this,
                            MainActivity.class);
                    intentToMain.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intentToMain);
                    finish();
                }

            }
        });
        /* 摇杆监听器 */
        addDrawView();

        /*************** 点设置 *****************/
        pointAdapter = new PointAdapter(viewList, 0.5f);
        pointPager = (ViewPager) findViewById(R.id.vPager);
        pointPager.setAdapter(pointAdapter);
        pointPager.setPageMargin(5);

        barRoll.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                int roll = (bar.getProgress() - 30);
                byte lowByte = (byte) ((roll * 182) & 0Xff);
                byte highByte = (byte) (((roll * 182) & 0Xff00) >> 8);
                DataUtils.setSendData_2(-126,
                        CONTROL_MOTIONLAPSE_ROLL, lowByte, highByte);
                uIViewHandler.sendEmptyMessageDelayed(GET_BAR_DATA, 5000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's own moves hold off the reported roll; the handler's
                // setProgress calls come here too.
                if (fromUser) {
                    changeNow = true;
                }
                // Shows the bar's own integer position, so progress 42 shows 12 plus the degree
                // suffix, while the three labels keep the last reported angles.
                barRollData.setText(progress - 30 + degree);
                txtPitch.setText(String.format("%.1f", pitch) + degree);
                txtRoll.setText(String.format("%.1f", roll) + degree);
                txtYaw.setText(String.format("%.1f", yaw) + degree);
            }
        });

        pager_container = (RelativeLayout) findViewById(R.id.viewPager_container);
        timePager = (ViewPager) findViewById(R.id.time_Pager);
        timeBack = (TextView) findViewById(R.id.time_back);
        timeStart = (TextView) findViewById(R.id.time_start);
        timeBack.setOnClickListener(this);
        timeStart.setOnClickListener(this);

        // Forwards touches on the wider container to timePager, so swipes beside the narrow pages
        // still scroll it.
        pager_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return timePager.dispatchTouchEvent(event);
            }
        });
        // The static list still holds pages from an earlier creation of this activity, so it is
        // emptied to avoid duplicate delay pages.
        timeList.clear();
        timeAdapter = new PointAdapter(timeList, 0.2f);
        timePager.setAdapter(timeAdapter);
        // Page position p of this pager selects delayTimes[p + 2] in the page change listener.
        timeArray = getResources().getStringArray(R.array.motionlapse_time);
        for (int i = 0; i < timeArray.length; i++) {
            addData(timeArray[i]);
        }
        timePager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private String[] timeArray;

    /**
     * Inflates a page from the static context with the point number and its three angles to one
     * decimal, such as 12.35 shown as 12.4 in the default locale. Appending to viewList and
     * notifying makes the pager show it.
     */
    public static void addPage(int i, double pitch, double roll, double yaw) {// 从编号1开始
        View view = LayoutInflater.from(context).inflate(R.layout.point_list,
                null);
        TextView number = (TextView) view.findViewById(R.id.number);
        number.setText("" + i);

        TextView pointPitch = (TextView) view.findViewById(R.id.data_pitch);
        TextView pointRoll = (TextView) view.findViewById(R.id.data_roll);
        TextView pointYaw = (TextView) view.findViewById(R.id.data_yaw);

        pointPitch.setText(String.format("%.1f", pitch) + degree);
        pointRoll.setText(String.format("%.1f", roll) + degree);
        pointYaw.setText(String.format("%.1f", yaw) + degree);

        viewList.add(view);
        pointAdapter.notifyDataSetChanged();
    }

    /**
     * setListViews hands the same list back to the adapter. Removing every child, with
     * getItemPosition returning POSITION_NONE, makes the pager rebuild from the shortened list.
     */
    private void removeItem(int position) {
        viewList.remove(position);
        pointAdapter.setListViews(viewList);
        pointPager.removeAllViews();
        pointAdapter.notifyDataSetChanged();
    }

    /**
     * Each call adds one delay page; initView calls it once per entry of the time array, in order.
     */
    public void addData(String str) {
        View view = getLayoutInflater().inflate(R.layout.text_list, null);
        TextView time = (TextView) view.findViewById(R.id.text);
        time.setText(str);
        timeList.add(view);
        timeAdapter.notifyDataSetChanged();
    }

    /**
     * currentTime is read from sendCommand's worker thread and written by the page change listener
     * on the main thread.
     */
    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int t) {
        this.currentTime = t;
    }

    /**
     * Builds the dialogs once per creation. The first three share the dialog_finished layout and
     * differ only in text, and setCancelable(false) means only their button closes them.
     */
    private void initDialog() {
        finishDialog = new Dialog(this, R.style.style_dialog);
        finishDialog.setContentView(R.layout.dialog_finished);
        finishDialog.setCancelable(false);
        Window window1 = finishDialog.getWindow();
        TextView title1 = (TextView) window1.findViewById(R.id.title);
        title1.setText(R.string.prompt);
        TextView info1 = (TextView) window1.findViewById(R.id.textinfo);
        info1.setText(R.string.motionlapse_sucess);
        View btnfinish = window1.findViewById(R.id.btnfinish);

        // Sets hasFinish so the next updateMotionlapseUI(false) skips the stop command once and
        // then clears the flag.
        btnfinish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finishDialog.dismiss();
                hasFinish = true;
                intoMotionlapse = false;
                updateMotionlapseUI(intoMotionlapse);
            }

        });

        pointDialog = new Dialog(this, R.style.style_dialog);
        pointDialog.setContentView(R.layout.dialog_finished);
        pointDialog.setCancelable(false);
        Window window2 = pointDialog.getWindow();
        TextView title2 = (TextView) window2.findViewById(R.id.title);
        title2.setText(R.string.prompt);
        TextView info2 = (TextView) window2.findViewById(R.id.textinfo);
        info2.setText(R.string.no_point);
        View btnfinish2 = window2.findViewById(R.id.btnfinish);
        btnfinish2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pointDialog.dismiss();

            }

        });

        toonearDialog = new Dialog(this, R.style.style_dialog);
        toonearDialog.setContentView(R.layout.dialog_finished);
        toonearDialog.setCancelable(false);
        Window window3 = toonearDialog.getWindow();
        TextView title3 = (TextView) window3.findViewById(R.id.title);
        title3.setText(R.string.prompt);
        TextView info3 = (TextView) window3.findViewById(R.id.textinfo);
        info3.setText(R.string.point_toonear);
        View btnfinish3 = window3.findViewById(R.id.btnfinish);
        btnfinish3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toonearDialog.dismiss();
            }

        });

        // Confirming leaves motion-lapse through updateMotionlapseUI(false). That clears
        // MotionlapseNow, hides the progress layer and, with hasFinish unset, sends the stop
        // command; Cancel only closes the dialog.
        interruptDialog = new Dialog(context, R.style.calib_dialog);
        interruptDialog.setContentView(R.layout.dialog_choose);
        interruptDialog.setCanceledOnTouchOutside(false);// 禁止点击外围区域

        Window window4 = interruptDialog.getWindow();
        TextView title4 = (TextView) window4.findViewById(R.id.title);
        title4.setText(R.string.warn);
        TextView info4 = (TextView) window4.findViewById(R.id.txtInfo);
        info4.setText(R.string.motionlapse_end);

        TextView txtCancel = (TextView) window4.findViewById(R.id.btnCancel);
        txtCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                interruptDialog.dismiss();

            }

        });

        TextView txtSure = (TextView) window4.findViewById(R.id.btnSure);
        txtSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                interruptDialog.dismiss();
                intoMotionlapse = false;
                updateMotionlapseUI(false);
            }

        });

        // The in-progress dialog gets a transparent window background, and touches outside it do
        // not close it.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_now,
                null);

        TextView info6 = (TextView) view.findViewById(R.id.textinfo);
        info6.setText(R.string.motionlapsing);

        inMotionlapingDialog = new Dialog(context);
        inMotionlapingDialog.setContentView(view);

        inMotionlapingDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        inMotionlapingDialog.setCanceledOnTouchOutside(false);// 禁止点击外围区域
    }

    /**
     * Delay choices in seconds. Only indexes 2 to 12 hold nonzero values: 30 s, 1, 5, 10 and 30
     * minutes, then 1 to 6 hours. Positions 11 and 12 of the pager reach the trailing zeros.
     */
    private int[] delayTimes = {0, 0, 30,
            1 * MIN,
            5 * MIN,
            10 * MIN, 30 * MIN, 1 * HOUR, 2 * HOUR, 3 * HOUR, 4 * HOUR,
            5 * HOUR, 6 * HOUR, 0, 0};
    /**
     * Matches delayTimes[2], the value of page 0, so a run started without swiping uses 30 s.
     */
    private int currentTime = 30;

    /*********************** 自定义摇杆 ***********************/
    // 初始化摇杆的添加
    private void addDrawView() {
        // 动态设置摇杆控件的大小
        WindowManager wm = this.getWindowManager();
        // Snaps the window height up to a fixed size band before sizing the joystick square. 1080
        // becomes 1280, and a side of 1280/3 = 426 px follows. 800 becomes 960, giving (960 -
        // 200)/2 = 380 px, and a height under 700 is used as it is, so 600 gives 200 px.
        int winHeight = wm.getDefaultDisplay().getHeight();

        if (winHeight >= 3000 && winHeight < 4500) {
            winHeight = 3840;
        }
        if (winHeight >= 2000 && winHeight < 3000) {
            winHeight = 2560;
        }
        if (winHeight >= 1500 && winHeight < 2000) {
            winHeight = 1920;
            Log.v(TAG, winHeight + "");
        }
        if (winHeight >= 1000 && winHeight < 1500) {
            winHeight = 1280;
            Log.v(TAG, winHeight + "");

        }

        if (winHeight >= 700 && winHeight < 1000) {
            winHeight = 960;
            Log.v(TAG, winHeight + "");

        }
        if (winHeight > 1000) {
            int layoutWidth = winHeight / 3;
            rLayoutRocker.getLayoutParams().height = layoutWidth;
            rLayoutRocker.getLayoutParams().width = layoutWidth;
            Log.v("winwidth", "layoutWidth " + layoutWidth);
        } else {
            int layoutWidth = (winHeight - 200) / 2;
            rLayoutRocker.getLayoutParams().height = layoutWidth;
            rLayoutRocker.getLayoutParams().width = layoutWidth;
        }

        // Measures the container before the first layout pass so rockerWidth and rockerHeight have
        // values when the knob is placed.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        Log.v("winwidth", "w" + w + "h" + h);

        rLayoutRocker.measure(w, h);

        rockerWidth = rLayoutRocker.getMeasuredWidth();// 获取摇杆宽度
        rockerHeight = rLayoutRocker.getMeasuredHeight();// 获取摇杆高度
        Log.v("winwidth", "rockerWidth" + rockerWidth + "  rockerHeight"
                + rockerHeight);
        // The knob starts at the container's centre; currentL is set from a tenth of the width.
        rockerView = new DrawView(this);
        rockerView.setOnTouchListener(new rockerViewTouch());
        rockerView.currentX = rockerWidth / 2;
        rockerView.currentY = rockerHeight / 2;
        rockerView.currentL = rockerWidth / 10;
        rockerView.paintStyle = Paint.Style.FILL;
        rockerView.strokeWidth = 3;

        // 将该摇杆加入rLayoutRocker容器中
        rLayoutRocker.addView(rockerView);
    }

    /**
     * Touch-down point in the joystick view's coordinates. Release resets it to the centre.
     */
    private float downX;
    private float downY;

    // 触屏监听
    public class rockerViewTouch implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // The drag offset and distance are taken from downX and downY on every event, before
            // the action is known. On ACTION_DOWN the distance is still 0, so newX and newY come
            // out NaN, but only the out-of-range MOVE branch reads them, and that branch needs a
            // nonzero distance.
            double rangex = event.getX() - downX;
            double rangey = event.getY() - downY;
            rockerRange = (float) Math.sqrt(rangex * rangex + rangey * rangey);// 摇杆滑动的距离

            // Scales the drag vector to length rockerWidth/2 - rockerWidth/10, which is 0.4 of the
            // width. With a 400 px square, a drag of (300, 400) has length 500, so the knob is
            // placed at (96, 128) from the centre.
            double newX = (rockerWidth / 2 - rockerWidth / 10) * (rangex)
                    / rockerRange;
            double newY = (rockerHeight / 2 - rockerWidth / 10) * (rangey)
                    / rockerRange;

            int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_CANCEL:
                    Toast.makeText(ControlActivity.this, "writting..",
                            Toast.LENGTH_SHORT).show();
                    break;
                case MotionEvent.ACTION_DOWN:// 点击屏幕后确定摇杆重心坐标
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:// 摇杆移动

                    int currentX;
                    int currentY;
                    rockerFlag = true;
                    currentX = (int) -(100.0f
                            * (rockerView.currentX - rockerHeight / 10)
                            / (0.4 * rockerHeight) - 100);
                    currentY = (int) -(100.0f
                            * (rockerView.currentY - rockerHeight / 10)
                            / (0.4 * rockerHeight) - 100);
                    // Inside the travel radius the knob follows the finger's offset from the
                    // centre; beyond it the knob stays on the rim along the drag direction.
                    if (rockerRange < (rockerWidth / 2 - rockerWidth / 10)) {// 摇杆在范围内移动
                        rockerView.currentX = (rockerWidth / 2) + (event.getX() - downX);
                        rockerView.currentY = (rockerHeight / 2)
                                + (event.getY() - downY);
                        rockerView.invalidate();
                    } else {// 摇杆超出范围
                        rockerView.currentX = (float) (rockerWidth / 2) + (float) newX;
                        rockerView.currentY = (float) (rockerHeight / 2) + (float) newY;
                        rockerView.invalidate();
                    }
                    // Maps the knob position to -100 to 100 with the left or top end positive.
                    // With a 400 px square, x = 40 gives 100, x = 200 gives 0 and x = 360 gives
                    // -100.
                    rockerX = (int) -(100.0f
                            * (rockerView.currentX - rockerHeight / 10)
                            / (0.4 * rockerHeight) - 100);
                    rockerY = (int) -(100.0f
                            * (rockerView.currentY - rockerHeight / 10)
                            / (0.4 * rockerHeight) - 100);

                    // Both axes under 10 give a dead zone of 0. If both are under 50, only the
                    // larger axis is kept, rescaled from 10-100 to 0-100, so (30, 20) becomes
                    // (22.2, 0). Otherwise each axis is rescaled on its own, so (60, 5) becomes
                    // (55.6, 0) and (-100, -100) stays as it is.
                    if (Math.abs(rockerX) < 10 && Math.abs(rockerY) < 10) {
                        rockerX = 0;
                        rockerY = 0;
                    } else if (Math.abs(rockerX) < 50 && Math.abs(rockerY) < 50) {
                        if (Math.abs(rockerX) >= Math.abs(rockerY)) {
                            if (rockerX > 0) {
                                rockerX = ((rockerX - 10) / 90) * 100;
                                rockerY = 0;
                            } else {
                                rockerX = ((rockerX + 10) / 90) * 100;
                                rockerY = 0;
                            }

                        } else {
                            if (rockerY > 0) {
                                rockerY = ((rockerY - 10) / 90) * 100;
                                rockerX = 0;
                            } else {
                                rockerY = ((rockerY + 10) / 90) * 100;
                                rockerX = 0;
                            }
                        }

                    } else {
                        if (rockerX >= 10) {
                            rockerX = ((rockerX - 10) / 90) * 100;
                        } else if (rockerX <= -10) {
                            rockerX = ((rockerX + 10) / 90) * 100;
                        } else {
                            rockerX = 0;
                        }

                        if (rockerY >= 10) {
                            rockerY = ((rockerY - 10) / 90) * 100;
                        } else if (rockerY <= -10) {
                            rockerY = ((rockerY + 10) / 90) * 100;
                        } else {
                            rockerY = 0;
                        }
                    }

                    // Each MOVE moves the sent value a third of the way to the new target. From 0
                    // toward 90 it goes 30, then 50, then 63.3, and it changes only while the
                    // finger moves.
                    rockerXSend = (rockerXSend * 2 + rockerX) / 3;
                    rockerYSend = (rockerYSend * 2 + rockerY) / 3;

                    break;
                // Release re-enables the buttons that onClick disabled during a drag, recentres
                // the knob and clears the smoothed values.
                case MotionEvent.ACTION_UP:// 摇杆释放
                    setViewEnabled();
                    downX = rockerWidth / 2;
                    downY = rockerHeight / 2;
                    rockerView.currentX = rockerWidth / 2;
                    rockerView.currentY = rockerHeight / 2;
                    rockerView.invalidate();
                    rockerX = (int) (125 - rockerView.currentX / 2.55);
                    rockerY = (int) (125 - rockerView.currentY / 2.55);
                    rockerXSend = 0;
                    rockerYSend = 0;
                    // Sends one zero command here, because Thread_Rocker stops sending once
                    // rockerFlag is cleared just below.
                    DataUtils.setSendData_2(0,
                            ROCKER_HG, 0, 0);
                    rockerFlag = false;
                    break;
            }
            // Consuming ACTION_DOWN is what makes the view receive the later MOVE and UP events of
            // the same gesture.
            return true;
        }

    }

    /*********************** 自定义摇杆 ***********************/

    public void setViewEnabled() {
        // Calls Utils.timeWaiting(100) on the touch thread before re-enabling the buttons that a
        // click during a drag disabled.
        Utils.timeWaiting(100);

        btnAllLock.setEnabled(true);
        btnPitchFollow.setEnabled(true);
        btnYawFollow.setEnabled(true);
        btnSony.setEnabled(true);
        btnCamera.setEnabled(true);
        btnReturn.setEnabled(true);
        btnReverse.setEnabled(true);
    }

    /* 更新状态线程 */
    class Thread_Title implements Runnable {
        @Override
        public void run() {
            // Runs like the rocker loop, until theadFlag is cleared in onPause or on leaving.
            while (theadFlag) {
                try {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                    TimeUnit.MILLISECONDS.sleep(500);
                } catch (InterruptedException e) {
                    System.out.println("handler");
                }
            }
        }

        /**
         * Created when onResume builds the Runnable on the main thread, so titleRunnable and its
         * findViewById calls run there while the loop sleeps on its own thread.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                titleRunnable();
                super.handleMessage(msg);
            }
        };
    }

    /* 更新读取状态线程 */
    static class Thread_ReadState implements Runnable {

        @Override
        public void run() {

            // Asks for the gimbal state once a second until theadFlagReadState is cleared in
            // onPause or on leaving the screen.
            while (theadFlagReadState) {
                // The Handler below sends a state request with each tick; replies are handled by
                // uIViewHandler as READ_STATE_HG.
                try {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                    TimeUnit.MILLISECONDS.sleep(1000);
                } catch (InterruptedException e) {
                    System.out.println("handler");
                }
            }
        }

        /**
         * Created in onResume on the main thread, so the requests are sent from there rather than
         * from the sleeping loop thread.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                DataUtils.setSendData_0(3, READ_STATE_HG);
                super.handleMessage(msg);
            }
        };

    }

    /* 更新摇杆数据线程 */
    class Thread_Rocker implements Runnable {

        @Override
        public void run() {

            // Ticks every 50 ms; the Handler below sends only while the joystick is held.
            while (theadFlag) {
                try {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                    TimeUnit.MILLISECONDS.sleep(50);
                } catch (InterruptedException e) {
                    System.out.println("handler");
                }
            }
        }

        /**
         * Sends Y first, then X negated, both truncated to int. rockerXSend 30.7 with rockerYSend
         * -20.2 sends -20 and -30.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (rockerFlag) {
                    DataUtils.setSendData_2(0,
                            ROCKER_HG, (int) rockerYSend,
                            (int) -rockerXSend);
                    super.handleMessage(msg);
                }
            }
        };
    }

    /* 更新连接状态 */
    public void titleRunnable() {// 状态
        // Any connection state other than these two leaves the icon unchanged.
        if (DataUtils.getmState() == UART_PROFILE_DISCONNECTED) {
            ImageButton imgConnectState = (ImageButton) findViewById(R.id.imgState);
            imgConnectState.setBackgroundResource(R.drawable.ble_noconnect);
        } else if (DataUtils.getmState() == UART_PROFILE_CONNECTED) {
            ImageButton imgConnectState = (ImageButton) findViewById(R.id.imgState);
            imgConnectState.setBackgroundResource(R.drawable.ble_connect);
        }
    }

    @Override
    public void onClick(View view) {

        // A click while the joystick is held still runs its action, but the clicked button stays
        // disabled until release calls setViewEnabled.
        int viewId = view.getId();
        if (rockerFlag) {
            view.setEnabled(false);
        }
        // The action runs only when Utils.isFastDoubleClick returns false for this view id with a
        // 500 ms window.
        if (!Utils.isFastDoubleClick(viewId, 500)) {
            switch (viewId) {
                // Each mode click sets needSleep, sends MODE_SETTING_HG with its own value and
                // highlights its buttons at once. The handler's refresh then waits 20 state
                // messages.
                case R.id.sony_fun:
                    needSleep = true;
                    sonyStatus = true;
                    DataUtils
                            .setSendData_1(0, MODE_SETTING_HG, -124);
                    setWorkStatus(4);
                    break;
                case R.id.pitch_follow:
                    // Ignored while sonyStatus is set, so the pitch-follow highlight cannot
                    // replace that mode.
                    if (!sonyStatus) {
                        needSleep = true;
                        DataUtils
                                .setSendData_1(0, MODE_SETTING_HG,
                                        -126);
                        setWorkStatus(2);
                    }
                    break;
                case R.id.all_lock:
                    sonyStatus = false;
                    needSleep = true;
                    DataUtils
                            .setSendData_1(0, MODE_SETTING_HG, -127);
                    setWorkStatus(1);
                    break;
                case R.id.all_follow:
                    needSleep = true;
                    sonyStatus = false;
                    DataUtils
                            .setSendData_1(0, MODE_SETTING_HG, -125);
                    setWorkStatus(3);
                    break;
                case R.id.yaw_follow:
                    sonyStatus = false;
                    needSleep = true;
                    DataUtils
                            .setSendData_1(0, MODE_SETTING_HG, -128);
                    setWorkStatus(0);
                    break;
                // Toggles motion-lapse setup. Entering shows the add button again and asks for
                // point 0. Leaving tears everything down, as described at updateMotionlapseUI.
                case R.id.camera_fun:
                    if (!intoMotionlapse) {
                        intoMotionlapse = true;
                        imgAdd.setVisibility(View.VISIBLE);
                        updateMotionlapseUI(intoMotionlapse);
                    } else {
                        intoMotionlapse = false;
                        updateMotionlapseUI(intoMotionlapse);
                    }
                    break;

                case R.id.inreturn:
                    DataUtils.setSendData_0(0, INRETURN_HG);
                    break;

                case R.id.reverse:
                    DataUtils.setSendData_0(0, REVERSE_HG);
                    break;

                // Requests the point numbered count. Once count passes 10, the next click hides
                // the add button, so points 1 to 10 can be recorded.
                case R.id.add_point:
                    if (getCount() > 10) {
                        imgAdd.setVisibility(View.INVISIBLE);
                    } else {
                        DataUtils.setSendData_1(-125,
                                CONTROL_MOTIONLAPSE_START, count);
                    }

                    break;
                // count is the next number, so a value above 2 means at least two points are
                // recorded; with fewer, a prompt is shown.
                case R.id.point_next:
                    if (getCount() > 2) {
                        layoutCamera.setVisibility(View.GONE);
                        layoutTime.setVisibility(View.VISIBLE);
                    } else {
                        pointDialog.show();
                    }

                    break;

                case R.id.point_cancel:
                    intoMotionlapse = false;
                    updateMotionlapseUI(intoMotionlapse);

                    break;
                case R.id.time_back:
                    layoutCamera.setVisibility(View.VISIBLE);
                    layoutTime.setVisibility(View.GONE);

                    break;
                // Shows the in-progress layer and sends the chosen delay and the start command
                // from a worker thread.
                case R.id.time_start:
                    MotionlapseNow = true;
                    motionlapseLY.setVisibility(View.VISIBLE);
                    sendCommand();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Off the main thread, it sends an 8-byte command with the delay in seconds as four
     * little-endian bytes; 3600 is 0x0E10, so bytes 2 and 3 are 0x10 and 0x0E. After a 100 ms
     * pause it sends an 11-byte command with byte 2 set to 1. HGS products use dataHGS_Command,
     * and others use dataHG_Command.
     */
    private void sendCommand() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int time = getCurrentTime();
                byte[] data = new byte[8];
                data[0] = ID_80_HG;
                data[1] = CONTROL_MOTIONLAPSE_TIME;
                data[2] = (byte) (time & 0xff);
                data[3] = (byte) ((time >> 8) & 0xff);
                data[4] = (byte) ((time >> 16) & 0xff);
                data[5] = (byte) ((time >> 24) & 0xff);

                if ("HGS".equals(DataUtils.getProduct())) {
                    DataSendBase.dataHGS_Command(data);
                } else {
                    DataSendBase.dataHG_Command(data);
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                byte[] data1 = new byte[11];
                data1[0] = ID_80_HG;
                data1[1] = CONTROL_MOTIONLAPSE_WORK;
                data1[2] = 1;
                if ("HGS".equals(DataUtils.getProduct())) {
                    DataSendBase.dataHGS_Command(data1);
                } else {
                    DataSendBase.dataHG_Command(data1);
                }
            }
        }).start();
    }

    /**
     * Entering shows the point panel, hides the battery and sends CONTROL_MOTIONLAPSE_START with
     * 0. Leaving ends any run, hides both panels, removes every point page, resets count to 1 and
     * shows the battery again.
     */
    void updateMotionlapseUI(boolean intoMotionlapse) {
        if (intoMotionlapse) {
            layoutBattery.setVisibility(View.GONE);
            layoutCamera.setVisibility(View.VISIBLE);
            DataUtils.setSendData_1(-125, CONTROL_MOTIONLAPSE_START, 0);
        } else {
            if (MotionlapseNow) {
                MotionlapseNow = false;
                motionlapseLY.setVisibility(View.GONE);
            }
            if (layoutTime.getVisibility() == View.VISIBLE) {
                layoutTime.setVisibility(View.GONE);
            }
            // Removes pages from the end so each removal index stays valid as the list shrinks.
            while (pointAdapter.getCount() > 0) {
                removeItem(pointAdapter.getCount() - 1);
            }
            count = 1;
            if (layoutCamera.getVisibility() == View.VISIBLE) {
                layoutCamera.setVisibility(View.GONE);
            }
            layoutBattery.setVisibility(View.VISIBLE);
            // The stop command is skipped once right after the finish dialog, which set hasFinish;
            // every other exit sends it.
            if (!hasFinish) {
                DataUtils
                        .setSendData_1(-128, CONTROL_MOTIONLAPSE_WORK, 0);
            } else {
                hasFinish = false;
            }
        }
    }

    /**
     * Keeps currentTime in step with the delay page the user settles on; scroll events are
     * ignored.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // A page position p selects delayTimes[p + 2], in seconds. Page 0 gives 30, page 1
            // gives 60, and page 10 gives 6*3600 = 21600. Positions 0..12 stay inside the 15-entry
            // array.
            currentTime = delayTimes[position + 2];
            setCurrentTime(currentTime);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    }

    /**
     * One adapter type serves both pagers and differs only in page width. Because getItemPosition
     * always returns POSITION_NONE, each notifyDataSetChanged makes the pager drop and rebuild its
     * pages from the current list.
     */
    public class PointAdapter extends PagerAdapter {

        public List<View> mListViews;
        /**
         * Fraction of the pager width each page takes, returned for every position.
         */
        float mwidth;

        public PointAdapter(List<View> mListViews, float width) {
            this.mListViews = mListViews;
            this.mwidth = width;
        }

        /**
         * Removes the page view that instantiateItem added, since that view is also the key
         * object.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }

        @Override
        public float getPageWidth(int position) {
            return this.mwidth;
        }

        public void setListViews(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        /**
         * Adds the stored view itself and returns it as the key, which is why isViewFromObject
         * compares identity.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(mListViews.get(arg1), 0);
            return mListViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Always reporting POSITION_NONE is what lets removeItem and addPage show changes to the
         * list at once.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

}
