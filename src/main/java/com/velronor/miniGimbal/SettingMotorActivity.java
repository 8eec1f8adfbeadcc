/*
 * Reads and edits a motor value for each of the pitch, roll and yaw axes, plus a weak, middle or
 * strong coefficient level on the DG1 and DGS products. On start it sends a read request, and a
 * background thread posts a tick each second to a UI-thread handler that resends the request until
 * uIViewHandler has recorded a reply for all three axes. After that, drag writes are allowed, the
 * wait dialog closes and the level listeners are installed. Drags, add/sub long touches and level
 * changes send writes with axis ids 129 to 131. The status icons go from ok to wait to success as
 * read replies, drag releases and write replies arrive, and leaving the screen returns whether
 * anything was written.
 */
package com.velronor.miniGimbal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalbenia.DalbeniaCamera.R;

import java.util.concurrent.TimeUnit;

/**
 * Implementing Constants lets MOTOR_READ_HG, MOTOR_WRITE_HG and ADD_SUB_TIMER be used unqualified.
 * The activity is its own seekbar and click listener and tells the sources apart by view id.
 */
public class SettingMotorActivity extends Activity implements Constants, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    public static final String TAG = "ll/SettingMotorActivity--";
    /**
     * Set by every write sent through funSendSettingSeekbar and by each write reply, and cleared
     * in onCreate. Both exits return it as the "change" extra.
     */
    private static boolean isSettingChance = false;
    private static boolean isSettingSave = false;
    /**
     * The poll thread loops while this is true. startPolling sets it; onPause, onBackPressed and
     * the back button clear it. titleRunnable also checks it before resending a read.
     */
    private static boolean theadFlag = false;
    private static RelativeLayout layoutCoefficient;
    private static boolean isRockerpitchYes = false;
    private static boolean isRockerYawYes = false;
    private static boolean openChargingFunction = false;
    /**
     * Offset between seekbar progress and the real value, so progress 0 means 20 and progress 30
     * means 50. limitRange never returns less than 20, so now - 20 is never negative.
     */
    private static int sBarmin = 20;

    /**
     * Level codes compared against the coefficient fields; they match the 0, 1 and 2 that
     * getChangeValue takes for weak, middle and strong.
     */
    static byte Weak = 0;
    static byte Middle = 1;
    static byte Strong = 2;
    /**
     * Becomes true only in titleRunnable after all three axes have replied. It gates drag writes
     * and stops the repeated read requests. onResume, onPause and the back button clear it.
     */
    private static boolean InMotorSetting = false;
    private static int Min = 10;

    public static SettingMotorActivity context = null;
    public static boolean hasCoefficients = false;
    public static boolean hasHelp = false;

    boolean isExit = false;
    private boolean isPitchChange = false;
    private boolean isRollChange = false;
    private boolean isYawChange = false;

    /**
     * The views live in static fields so the static uIViewHandler can reach them. Each onCreate
     * rebinds them to the newest layout.
     */
    public static ImageView imgTosionPitch;
    public static ImageView imgTosionRoll;
    public static ImageView imgTosionYaw;
    private ImageButton txt_back;
    public static ImageView img_help;
    private TextView txtTosionPitch;
    private TextView txtTosionRoll;
    private TextView txtTosionYaw;
    public static SeekBar sbarTosionPitch;
    public static SeekBar sbarTosionRoll;
    public static SeekBar sbarTosionYaw;
    public static RadioButton rbtn_pitchWeak;
    public static RadioButton rbtn_pitchMiddle;
    public static RadioButton rbtn_pitchStrong;
    public static RadioButton rbtn_RollWeak;
    public static RadioButton rbtn_RollMiddle;
    public static RadioButton rbtn_RollStrong;
    public static RadioButton rbtn_YawWeak;
    public static RadioButton rbtn_YawMiddle;
    public static RadioButton rbtn_YawStrong;
    private static MyAddSubBtn imgTosionPitchAdd;
    private static MyAddSubBtn imgTosionRollAdd;
    private static MyAddSubBtn imgTosionYawAdd;
    private static MyAddSubBtn imgTosionPitchSub;
    private static MyAddSubBtn imgTosionRollSub;
    private static MyAddSubBtn imgTosionYawSub;
    private static LinearLayout layoutMotorInstruction;

    /**
     * uIViewHandler sets each flag when that axis's read reply arrives. The flags stay set across
     * ticks, so replies may come in any order. titleRunnable clears them once all three are true.
     */
    private static boolean getPitchData = false;
    private static boolean getRollData = false;
    private static boolean getYawData = false;

    /**
     * Absolute values that the handler reads when an axis reply arrives. The bar shows them minus
     * sBarmin, so 50 becomes progress 30.
     */
    public static int motorPitch;
    public static int motorRoll;
    public static int motorYaw;

    public static int coefficientPitch;  //0代表弱，1代表中，2代表强
    public static int coefficientRoll;  //0代表弱，1代表中，2代表强
    public static int coefficientYaw;  //0代表弱，1代表中，2代表强

    private RadioGroup rgroupPitch;
    private RadioGroup rgroupRoll;
    private RadioGroup rgroupYaw;

    /**
     * Applies motor replies to the screen. Read codes 831, 832 and 833 fill the pitch, roll and
     * yaw controls and mark that axis as received. Write codes 811, 812 and 813 switch that axis's
     * icon to success and record a change.
     */
    static Handler uIViewHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            System.out.println("msg.what = " + msg.what);
            switch (msg.what) {
                // motor data read back; the arg is then also checked against the write results
                case MOTOR_READ_HG:

                    // setProgress fires onProgressChanged, which only updates the value label. It
                    // never fires onStopTrackingTouch, so loading a read reply sends no write.
                    switch (msg.arg1) {
                        case 831:
                            sbarTosionPitch.setProgress(motorPitch - sBarmin);
                            imgTosionPitch.setBackgroundResource(R.drawable.state_ok);
                            // A level other than 0, 1 or 2 leaves the radio selection unchanged.
                            if (coefficientPitch == Weak) {
                                rbtn_pitchWeak.setChecked(true);
                            } else if (coefficientPitch == Middle) {
                                rbtn_pitchMiddle.setChecked(true);
                            } else if (coefficientPitch == Strong) {
                                rbtn_pitchStrong.setChecked(true);
                            }

                            getPitchData = true;
                            break;
                        case 832:
                            sbarTosionRoll.setProgress(motorRoll - sBarmin);
                            imgTosionRoll.setBackgroundResource(R.drawable.state_ok);
                            if (coefficientRoll == Weak) {
                                rbtn_RollWeak.setChecked(true);
                            } else if (coefficientRoll == Middle) {
                                rbtn_RollMiddle.setChecked(true);
                            } else if (coefficientRoll == Strong) {
                                rbtn_RollStrong.setChecked(true);
                            }

                            getRollData = true;
                            break;
                        case 833:
                            sbarTosionYaw.setProgress(motorYaw - sBarmin);
                            imgTosionYaw.setBackgroundResource(R.drawable.state_ok);
                            if (coefficientYaw == Weak) {
                                rbtn_YawWeak.setChecked(true);
                            } else if (coefficientYaw == Middle) {
                                rbtn_YawMiddle.setChecked(true);
                            } else if (coefficientYaw == Strong) {
                                rbtn_YawStrong.setChecked(true);
                            }
                            getYawData = true;
                            break;
                    }

                // motor data written
                case MOTOR_WRITE_HG:

                    // Read codes 831 to 833 fall through to this switch but match none of its
                    // cases, so only write replies change anything here.
                    switch (msg.arg1) {
                        case 811:
                            isSettingChance = true;
                            imgTosionPitch.setBackgroundResource(R.drawable.state_succse);
                            break;
                        case 812:
                            isSettingChance = true;
                            imgTosionRoll.setBackgroundResource(R.drawable.state_succse);
                            break;
                        case 813:
                            isSettingChance = true;
                            imgTosionYaw.setBackgroundResource(R.drawable.state_succse);
                            break;
                    }
                    break;
            }
        }
    };

    static Handler uIAddSubHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    };

    static Dialog dialogSure;
    Button btnSureYes;
    Button btnSureNo;
    static MyProgressDialog dlgWait;
    TextView dlgMainTxt;
    TextView dlgMinorTxt;
    static String autoDialogTitle;

    /**
     * The order matters: the static flags are set from the product, then the views are bound and
     * shown or hidden by those flags, then the wait dialog is shown before polling starts, so
     * titleRunnable has a dialog to dismiss.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_setting_motor);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Only these products have coefficient levels and the help panel. Both flags are static,
        // so they are set from the current product on each opening, and the change flag starts
        // clear. This must run before findView and initView, which read them.
        isSettingChance = false;
        hasCoefficients = DataUtils.getProduct().equals("DG1") || DataUtils.getProduct().equals("DGS");  //存在柔和1档，2档，3档
        hasHelp = hasCoefficients;
        if (hasCoefficients) {
            // On coefficient products every level restarts at weak on each opening. A later read
            // reply checks whichever radio button matches these fields when it arrives.
            coefficientPitch = Weak;
            coefficientRoll = Weak;
            coefficientYaw = Weak;
        }

        context = this;
        findView();
        initView();
        initAddSub();
        initDlg();
        // Stays up until titleRunnable sees all three axis replies; it is not dismissed anywhere
        // else in this class.
        dlgWait = new MyProgressDialog(this, getResources().getString(R.string.loading), R.anim.frame);
        dlgWait.show();
        System.out.println("SettingMotorActivity  onCreate");
        startPolling();
    }

    /**
     * Requests the motor data and starts the poll thread, on creation and after a pause. The poll
     * thread repeats the read request every second until every axis has answered.
     */
    void startPolling() {
        // Set before the thread starts, so the thread's first flag check lets it enter the loop.
        theadFlag = true;
        // request the motor data
        DataUtils.setSendData_0(0, MOTOR_READ_HG);
        // Thread_Title is constructed here on the UI thread, so the Handler in its field
        // initializer binds to the main looper and each tick runs titleRunnable on the UI thread.
        new Thread(new Thread_Title()).start();
    }

    private void findView() {

        imgTosionPitch = (ImageView) findViewById(R.id.imgTosionPitch);
        imgTosionRoll = (ImageView) findViewById(R.id.imgTosionRoll);
        imgTosionYaw = (ImageView) findViewById(R.id.imgTosionYaw);
        txt_back = (ImageButton) findViewById(R.id.imgLogo);
        img_help = (ImageView) findViewById(R.id.motor_help);
        // The help icon is made visible only for products with help; otherwise it stays as the
        // layout defines it.
        if (hasHelp) {
            img_help.setVisibility(View.VISIBLE);
        }
        txtTosionPitch = (TextView) findViewById(R.id.txtTosionPitch);
        txtTosionRoll = (TextView) findViewById(R.id.txtTosionRoll);
        txtTosionYaw = (TextView) findViewById(R.id.txtTosionYaw);
        sbarTosionPitch = (SeekBar) findViewById(R.id.sbarTosionPitch);
        sbarTosionRoll = (SeekBar) findViewById(R.id.sbarTosionRoll);
        sbarTosionYaw = (SeekBar) findViewById(R.id.sbarTosionYaw);
        imgTosionPitchAdd = (MyAddSubBtn) findViewById(R.id.imgTosionPitchAdd);
        imgTosionRollAdd = (MyAddSubBtn) findViewById(R.id.imgTosionRollAdd);
        imgTosionYawAdd = (MyAddSubBtn) findViewById(R.id.imgTosionYawAdd);
        imgTosionPitchSub = (MyAddSubBtn) findViewById(R.id.imgTosionPitchSub);
        imgTosionRollSub = (MyAddSubBtn) findViewById(R.id.imgTosionRollSub);
        imgTosionYawSub = (MyAddSubBtn) findViewById(R.id.imgTosionYawSub);
        rgroupPitch = (RadioGroup) findViewById(R.id.coefficient_Pitch);
        rgroupRoll = (RadioGroup) findViewById(R.id.coefficient_Roll);
        rgroupYaw = (RadioGroup) findViewById(R.id.coefficient_Yaw);
        rbtn_pitchWeak = (RadioButton) findViewById(R.id.pitchWeak);
        rbtn_pitchMiddle = (RadioButton) findViewById(R.id.pitchMiddle);
        rbtn_pitchStrong = (RadioButton) findViewById(R.id.pitchStrong);
        rbtn_RollWeak = (RadioButton) findViewById(R.id.rollWeak);
        rbtn_RollMiddle = (RadioButton) findViewById(R.id.rollMiddle);
        rbtn_RollStrong = (RadioButton) findViewById(R.id.rollStrong);
        rbtn_YawWeak = (RadioButton) findViewById(R.id.YawWeak);
        rbtn_YawMiddle = (RadioButton) findViewById(R.id.YawMiddle);
        rbtn_YawStrong = (RadioButton) findViewById(R.id.YawStrong);

        layoutMotorInstruction = (LinearLayout) findViewById(R.id.motor_instructions);

        // The add and sub buttons report clicks here too, but onClick acts only on the back and
        // help ids, so a plain tap on them does nothing. Stepping comes from the long-touch
        // listeners set in initAddSub.
        sbarTosionPitch.setOnSeekBarChangeListener(this);
        sbarTosionRoll.setOnSeekBarChangeListener(this);
        sbarTosionYaw.setOnSeekBarChangeListener(this);
        txt_back.setOnClickListener(this);
        img_help.setOnClickListener(this);
        imgTosionPitchSub.setOnClickListener(this);
        imgTosionRollSub.setOnClickListener(this);
        imgTosionYawSub.setOnClickListener(this);
        imgTosionPitchAdd.setOnClickListener(this);
        imgTosionRollAdd.setOnClickListener(this);
        imgTosionYawAdd.setOnClickListener(this);
    }

    private void initView() {
        layoutCoefficient = (RelativeLayout) findViewById(R.id.rLayout2_motor);

        // The coefficient row is removed entirely (GONE) on products without levels, so it takes
        // no space.
        if (hasCoefficients) {
            layoutCoefficient.setVisibility(View.VISIBLE);
        } else {
            layoutCoefficient.setVisibility(View.GONE);
        }
    }

    private void initAddSub() {
        // On each long touch MyAddSubBtn reports (it is given ADD_SUB_TIMER), the bar moves by one
        // and the new value is written at once with the axis's current level. SeekBar clamps
        // setProgress to its range, so a sub step at progress 0 resends 20. These writes don't
        // check InMotorSetting.
        imgTosionPitchSub.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
            @Override
            public void onLongTouch() {
                sbarTosionPitch.setProgress(sbarTosionPitch.getProgress() - 1);
                timerTosionPitch();
            }
        }, ADD_SUB_TIMER);

        imgTosionPitchAdd.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
            @Override
            public void onLongTouch() {
                sbarTosionPitch.setProgress(sbarTosionPitch.getProgress() + 1);
                timerTosionPitch();
            }
        }, ADD_SUB_TIMER);

        imgTosionRollSub.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
            @Override
            public void onLongTouch() {
                sbarTosionRoll.setProgress(sbarTosionRoll.getProgress() - 1);
                timerTosionRoll();
            }
        }, ADD_SUB_TIMER);

        imgTosionRollAdd.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
            @Override
            public void onLongTouch() {
                sbarTosionRoll.setProgress(sbarTosionRoll.getProgress() + 1);
                timerTosionRoll();
            }
        }, ADD_SUB_TIMER);

        imgTosionYawSub.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
            @Override
            public void onLongTouch() {
                sbarTosionYaw.setProgress(sbarTosionYaw.getProgress() - 1);
                timerTosionYaw();
            }
        }, ADD_SUB_TIMER);

        imgTosionYawAdd.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
            @Override
            public void onLongTouch() {
                sbarTosionYaw.setProgress(sbarTosionYaw.getProgress() + 1);
                timerTosionYaw();
            }
        }, ADD_SUB_TIMER);

    }

    private void initDlg() {
        // Builds a confirm dialog with the calib_dialog style that touches outside can't dismiss.
        // Its two buttons and two texts are kept in fields.
        dialogSure = new Dialog(SettingMotorActivity.this, R.style.calib_dialog);
        dialogSure.setContentView(R.layout.activity_dialog);
        dialogSure.setCanceledOnTouchOutside(false);
        Window window = dialogSure.getWindow();
        btnSureYes = (Button) window.findViewById(R.id.btnDlgYes);
        btnSureNo = (Button) window.findViewById(R.id.btnDlgNo);
        dlgMainTxt = (TextView) window.findViewById(R.id.dlgMainTxt);
        dlgMinorTxt = (TextView) window.findViewById(R.id.dlgMinorTxt);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Registers the activity with SysApplication again when it is brought back with a new
        // intent.
        SysApplication.getInstance().addActivity(this);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        // Clears the read flags, so drag writes stay disabled until a full read completes again.
        // After a pause, which stopped the poll thread, the read is requested and polled again.
        InMotorSetting = false;
        getPitchData = false;
        getRollData = false;
        getYawData = false;
        // On first start onCreate has already set the flag and sent the request, so this skips and
        // onCreate's thread is not duplicated.
        if (!theadFlag) {
            startPolling();
        }
        System.out.println("onResume");
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Stops polling first, then reports through "change" whether any write was sent or
        // confirmed.
        theadFlag = false;
        Intent mIntent = new Intent();
        mIntent.putExtra("change", isSettingChance);
        System.out.println("isSettingChance " + isSettingChance);
        setResult(RESULT_OK, mIntent);
        finish();
        super.onBackPressed();
    }


    @Override
    protected void onPause() {
        // The poll thread sees the cleared flag only at the top of its next loop. A tick that is
        // already sleeping still gets posted, but titleRunnable then sends no request because
        // theadFlag is false.
        theadFlag = false;
        InMotorSetting = false;
        System.out.println("onPause");
        super.onPause();
    }

    class Thread_Title implements Runnable {

        /**
         * Each pass checks the flag, sleeps 1000 ms and posts one message. The handler ignores
         * what = 1. An interrupt is only logged, and the loop goes on to check the flag again.
         */
        public void run() {
            while (true) {
                try {
                    System.out.println("theadFlag:" + theadFlag);
                    if (theadFlag == false) {
                        break;
                    }
                    TimeUnit.MILLISECONDS.sleep(1000);
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                    if (isSettingSave) {
                        TimeUnit.MILLISECONDS.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    System.out.println("handler");
                }
            }
        }

        /**
         * The no-argument Handler binds to the looper of the thread that constructs this object,
         * which is the UI thread in startPolling.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                titleRunnable();
                super.handleMessage(msg);
            }
        };
    }



    /**
     * Runs once per poll tick. When all three axes have reported, it clears the flags, enables
     * writes through InMotorSetting, dismisses the wait dialog and installs the coefficient
     * listeners, only now, so that checking the levels read back sends nothing. Until then it
     * resends the read request, but only while the poll is running.
     */
    public void titleRunnable() {
        if (getPitchData == true && getRollData == true && getYawData == true) {
            getPitchData = false;
            getRollData = false;
            getYawData = false;
            InMotorSetting = true;
            System.out.println("read all the motor data");
            if (dlgWait != null) {
                dlgWait.dismiss();
                System.out.println(" set dlg dismiss ");
            }
            // Runs after each full read, including one after a resume. setOnCheckedChangeListener
            // replaces the previous listener, so listeners don't pile up.
            initProgressChanged();
        }

        // Once a full read has set InMotorSetting, later ticks do nothing until onResume or
        // onPause clears it, even though the thread keeps ticking.
        if (InMotorSetting == false) {
            if (theadFlag == true) {
                System.out.println("need to read  data");
                DataUtils.setSendData_0(0, MOTOR_READ_HG);
            }
        }
    }

    /**
     * Each level listener takes the bar's current value, converts it from the old level to the new
     * one with getChangeValue, moves the bar to now - 20 and writes the absolute value with the
     * new level. Example: pitch shows 60 (progress 40) and middle is picked from weak, so 60 / 2 =
     * 30, the bar moves to 10 and 129 is sent with 30 and level 1.
     */
    private void initProgressChanged() {
        rgroupPitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int pitchprogress = sbarTosionPitch.getProgress();
                // If the stored level already equals the picked one, no branch below changes this,
                // and 20 (progress 0) is what gets shown and sent.
                int now = 20;
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.pitchMiddle:
                        if (coefficientPitch == Weak) {
                            now = getChangeValue(0, 1, pitchprogress);
                        }
                        if (coefficientPitch == Strong) {
                            now = getChangeValue(2, 1, pitchprogress);
                        }

                        coefficientPitch = Middle;
                        sbarTosionPitch.setProgress(now - 20);
                        // Coefficient writes use id 129 for pitch, 130 for roll and 131 for yaw,
                        // with MOTOR_WRITE_HG. The value sent is the absolute value, not the
                        // progress.
                        funSendSettingSeekbar(129, MOTOR_WRITE_HG, now, coefficientPitch);

                        break;
                    case R.id.pitchStrong:
                        // Weak to strong divides by four: a shown 60 gives 15, which limitRange
                        // raises to 20.
                        if (coefficientPitch == Weak) {
                            now = getChangeValue(0, 2, pitchprogress);
                        }
                        if (coefficientPitch == Middle) {
                            now = getChangeValue(1, 2, pitchprogress);

                        }
                        coefficientPitch = Strong;
                        sbarTosionPitch.setProgress(now - 20);
                        funSendSettingSeekbar(129, MOTOR_WRITE_HG, now, coefficientPitch);

                        break;
                    case R.id.pitchWeak:
                        if (coefficientPitch == Middle) {
                            // Middle to weak doubles, so 30 becomes 60. Strong to weak multiplies
                            // by four, so 30 gives 120, which is clamped to 100.
                            now = getChangeValue(1, 0, pitchprogress);
                        } else if (coefficientPitch == Strong) {
                            now = getChangeValue(2, 0, pitchprogress);
                        }
                        sbarTosionPitch.setProgress(now - 20);
                        coefficientPitch = Weak;
                        funSendSettingSeekbar(129, MOTOR_WRITE_HG, now, coefficientPitch);
                        break;
                    default:
                }
            }
        });

        rgroupRoll.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same conversion as pitch, on the roll bar, written with id 130.
                int rollprogress = sbarTosionRoll.getProgress();
                int now = 20;
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.rollMiddle:
                        if (coefficientRoll == Weak) {
                            now = getChangeValue(0, 1, rollprogress);
                        }
                        if (coefficientRoll == Strong) {
                            now = getChangeValue(2, 1, rollprogress);

                        }
                        coefficientRoll = Middle;
                        sbarTosionRoll.setProgress(now - 20);
                        funSendSettingSeekbar(130, MOTOR_WRITE_HG, now, coefficientRoll);

                        break;
                    case R.id.rollStrong:
                        if (coefficientRoll == Weak) {
                            now = getChangeValue(0, 2, rollprogress);
                        }
                        if (coefficientRoll == Middle) {
                            now = getChangeValue(1, 2, rollprogress);

                        }
                        coefficientRoll = Strong;
                        sbarTosionRoll.setProgress(now - 20);
                        funSendSettingSeekbar(130, MOTOR_WRITE_HG, now, coefficientRoll);

                        break;
                    case R.id.rollWeak:
                        if (coefficientRoll == Middle) {
                            now = getChangeValue(1, 0, rollprogress);
                        } else if (coefficientRoll == Strong) {
                            now = getChangeValue(2, 0, rollprogress);
                        }
                        sbarTosionRoll.setProgress(now - 20);
                        coefficientRoll = Weak;
                        funSendSettingSeekbar(130, MOTOR_WRITE_HG, now, coefficientRoll);

                        break;
                    default:
                }
            }
        });


        rgroupYaw.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same conversion as pitch, on the yaw bar, written with id 131.
                int yawprogress = sbarTosionYaw.getProgress();
                int now = 20;
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.YawMiddle:
                        if (coefficientYaw == Weak) {
                            now = getChangeValue(0, 1, yawprogress);
                        }
                        if (coefficientYaw == Strong) {
                            now = getChangeValue(2, 1, yawprogress);

                        }
                        sbarTosionYaw.setProgress(now - 20);
                        coefficientYaw = Middle;

                        funSendSettingSeekbar(131, MOTOR_WRITE_HG, now, coefficientYaw);

                        break;
                    case R.id.YawStrong:
                        if (coefficientYaw == Weak) {
                            now = getChangeValue(0, 2, yawprogress);
                        }
                        if (coefficientYaw == Middle) {
                            now = getChangeValue(1, 2, yawprogress);
                        }
                        sbarTosionYaw.setProgress(now - 20);
                        coefficientYaw = Strong;

                        funSendSettingSeekbar(131, MOTOR_WRITE_HG, now, coefficientYaw);
                        break;
                    case R.id.YawWeak:
                        if (coefficientYaw == Middle) {
                            now = getChangeValue(1, 0, yawprogress);
                        } else if (coefficientYaw == Strong) {
                            now = getChangeValue(2, 0, yawprogress);
                        }
                        sbarTosionYaw.setProgress(now - 20);
                        coefficientYaw = Weak;

                        funSendSettingSeekbar(131, MOTOR_WRITE_HG, now, coefficientYaw);
                        break;
                    default:
                }
            }
        });
    }

    // Converts the shown value when the coefficient level changes (0 weak, 1 middle, 2 strong)
    private int getChangeValue(int before, int now, int progress) {
        // Works on the absolute value sBarmin + progress, not on the raw progress. Integer
        // division truncates, so 45 / 2 gives 22.
        int value = 0;
        // Switches on the new level. To weak it multiplies by 2 from middle or by 4 from strong;
        // to middle it halves from weak or doubles from strong; to strong it divides by 4 from
        // weak or by 2 from middle. Every caller here passes different before and now levels.
        switch (now) {
            case 0:
                if (before == 1) {
                    value = limitRange((sBarmin + progress) * 2);
                    break;
                }
                if (before == 2) {
                    value = limitRange((sBarmin + progress) * 4);
                    break;
                }
            case 1:
                if (before == 0) {
                    value = limitRange((sBarmin + progress) / 2);
                    break;
                }
                if (before == 2) {
                    value = limitRange((sBarmin + progress) * 2);
                    break;
                }
            case 2:
                if (before == 0) {
                    value = limitRange((sBarmin + progress) / 4);
                    break;
                }
                if (before == 1) {
                    value = limitRange((sBarmin + progress) / 2);
                    break;
                }
            default:
                value = 0;
                break;

        }
        return value;
    }

    /**
     * Clamps to 20 through 100, so 120 becomes 100 and 15 becomes 20. The lower bound equals
     * sBarmin, which keeps the derived progress at 0 or above.
     */
    private int limitRange(int x) {
        if (x > 100) {
            x = 100;
        }
        if (x < 20) {
            x = 20;
        }
        return x;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Exits with the same result as onBackPressed, and also clears InMotorSetting.
            case R.id.imgLogo:
                theadFlag = false;
                InMotorSetting = false;
                Intent mIntent = new Intent();
                mIntent.putExtra("change", isSettingChance);
                System.out.println("isSettingChance " + isSettingChance);
                setResult(RESULT_OK, mIntent);
                finish();
                break;
            case R.id.motor_help:
                // The flag tells whether the panel shows. It starts false, so the first tap shows
                // the instruction panel and the next tap hides it.
                if (isShowInstructions) {
                    isShowInstructions = false;
                    layoutMotorInstruction.setVisibility(View.GONE);
                } else {
                    isShowInstructions = true;
                    layoutMotorInstruction.setVisibility(View.VISIBLE);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Utils.isFastDoubleClick is keyed by seekbar id; when it returns true the label is not
        // updated for this change. The label shows sBarmin + progress, so progress 30 shows 50.
        if (Utils.isFastDoubleClick(seekBar.getId()) == false) {
            int tag = seekBar.getId();

            if (tag == R.id.sbarTosionPitch) {
                setDegreeForS(txtTosionPitch, (sBarmin + progress));
            }
            if (tag == R.id.sbarTosionRoll) {
                setDegreeForS(txtTosionRoll, (sBarmin + progress));
            }
            if (tag == R.id.sbarTosionYaw) {
                setDegreeForS(txtTosionYaw, (sBarmin + progress));
            }
        }
    }


    /**
     * The parameter is the absolute value, not the raw progress; the degree_for_s_str resource
     * text is appended after it.
     */
    public void setDegreeForS(TextView view, int progress) {
        String s = getResources().getString(R.string.degree_for_s_str);
        view.setText(progress + s);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * An instance field, so each new activity starts with the instructions hidden.
     */
    private boolean isShowInstructions = false;

    /**
     * Releasing a drag sets the axis icon to wait, but the write goes out only after a full read.
     * A drag before that moves the bar and sends nothing, and the icon stays at wait until a read
     * reply sets it back to ok.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int tag = seekBar.getId();
        if (tag == R.id.sbarTosionPitch) {
            imgTosionPitch.setBackgroundResource(R.drawable.state_wait);
            if (InMotorSetting == true) {
                timerTosionPitch();
            }
        }
        if (tag == R.id.sbarTosionRoll) {
            imgTosionRoll.setBackgroundResource(R.drawable.state_wait);
            if (InMotorSetting == true) {
                timerTosionRoll();
            }

        }
        if (tag == R.id.sbarTosionYaw) {
            imgTosionYaw.setBackgroundResource(R.drawable.state_wait);
            if (InMotorSetting == true) {
                timerTosionYaw();
            }

        }
    }


    /**
     * Sends the absolute value, so progress 30 is written as 50 with the pitch level. Roll and yaw
     * below do the same with ids 130 and 131.
     */
    public void timerTosionPitch() {
        funSendSettingSeekbar(129, MOTOR_WRITE_HG, sbarTosionPitch.getProgress() + sBarmin, coefficientPitch);
    }

    public void timerTosionRoll() {
        funSendSettingSeekbar(130, MOTOR_WRITE_HG, sbarTosionRoll.getProgress() + sBarmin, coefficientRoll);
    }

    public void timerTosionYaw() {
        funSendSettingSeekbar(131, MOTOR_WRITE_HG, sbarTosionYaw.getProgress() + sBarmin, coefficientYaw);
    }

    /**
     * Sets the change flag before sending, so the exit result reports a change even if no write
     * reply comes back. setSendData_2 receives the axis id, the command, the absolute value and
     * the level.
     */
    public void funSendSettingSeekbar(int id, byte cmd, int progress, int coefficient) {
        isSettingChance = true;
        DataUtils.setSendData_2(id, cmd, progress, coefficient);
    }


}
