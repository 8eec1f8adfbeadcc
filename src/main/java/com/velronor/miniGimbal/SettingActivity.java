/*
 * Gimbal settings screen that reads each axis's follow speed, joystick speed, dead band and trim,
 * plus the joystick direction and a charging option, from the device, shows them on seek bars and
 * toggles, and writes each change back as a command. startReading launches readDataThread, which
 * posts to readRunnable on the UI thread once a second; readRunnable re-sends read requests until
 * uIViewHandler has recorded the pitch, roll and yaw replies and then the trim reply. After that,
 * isInSetting lets seek bar releases send. Writes pass through the timer methods into
 * funSendSettingSeekbar, and acknowledgements come back to uIViewHandler, which marks the
 * indicators and sets the change flags. Those static flags decide whether saveSettingData asks to
 * save on exit, and exitSetting clears them all because they outlive each instance.
 */
package com.velronor.miniGimbal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalbenia.DalbeniaCamera.R;

import java.util.concurrent.TimeUnit;

/**
 * Views and settings live in static fields so that the static uIViewHandler can reach them; each
 * onCreate binds them to the newest instance through findView.
 */
public class SettingActivity extends Activity implements Constants, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	public static ImageView imgFollowPitch;
	public static ImageView imgFollowRoll;
	public static ImageView imgFollowYaw;
	public static ImageView imgRockerPitch;
	public static ImageView imgRockerRoll;
	public static ImageView imgRockerYaw;
	public static ImageView imgDeadPitch;
	public static ImageView imgDeadRoll;
	public static ImageView imgDeadYaw;
	public static ImageView imgTrimPitch;
	public static ImageView imgTrimRoll;

	private static TextView txtFollowPitch;
	private static TextView txtFollowRoll;
	private static TextView txtFollowYaw;

	private static TextView txtRockerPitch;
	private static TextView txtRockerRoll;
	private static TextView txtRockerYaw;

	private static TextView txtDeadPitch;
	private static TextView txtDeadRoll;
	private static TextView txtDeadYaw;

	private static TextView txtTrimPitch;
	private static TextView txtTrimRoll;

	public static SeekBar sbarFollowPitch;
	public static SeekBar sbarFollowRoll;
	public static SeekBar sbarFollowYaw;

	public static SeekBar sbarRockerPitch;
	public static SeekBar sbarRockerRoll;
	public static SeekBar sbarRockerYaw;

	public static SeekBar sbarDeadPitch;
	public static SeekBar sbarDeadRoll;
	public static SeekBar sbarDeadYaw;

	public static SeekBar sbarTrimPitch;
	public static SeekBar sbarTrimRoll;

	private static MyAddSubBtn imgFollowPitchAdd;
	private static MyAddSubBtn imgFollowRollAdd;
	private static MyAddSubBtn imgFollowYawAdd;

	private static MyAddSubBtn imgRockerPitchAdd;
	private static MyAddSubBtn imgRockerRollAdd;
	private static MyAddSubBtn imgRockerYawAdd;

	private static MyAddSubBtn imgDeadPitchAdd;
	private static MyAddSubBtn imgDeadRollAdd;
	private static MyAddSubBtn imgDeadYawAdd;

	private static MyAddSubBtn imgTrimPitchAdd;
	private static MyAddSubBtn imgTrimRollAdd;

	private static MyAddSubBtn imgFollowPitchSub;
	private static MyAddSubBtn imgFollowRollSub;
	private static MyAddSubBtn imgFollowYawSub;

	private static MyAddSubBtn imgRockerPitchSub;
	private static MyAddSubBtn imgRockerRollSub;
	private static MyAddSubBtn imgRockerYawSub;

	private static MyAddSubBtn imgDeadPitchSub;
	private static MyAddSubBtn imgDeadRollSub;
	private static MyAddSubBtn imgDeadYawSub;

	private static MyAddSubBtn imgTrimPitchSub;
	private static MyAddSubBtn imgTrimRollSub;

	private static ImageView btnRockerpitch;
	private static ImageView btnRockerYaw;

	public static RadioButton rbtnRockerPitchNo;
	public static RadioButton rbtnRockerPitchYes;
	public static RadioButton rbtnRockerYawNo;
	public static RadioButton rbtnRockerYawYes;

	private static ImageView btnChargingFunction;
	private static TableRow TRMonitorSettings;
	private static TableRow TRChargingFunction;

	public static int trimPitch;
	public static int trimRoll;

	/**
	 * Trim values, shown in tenths of a degree. The trim bars hold them offset by 40, so pitchTrim
	 * -40 sits at progress 0 and pitchTrim 15 sits at progress 55, labelled 1.5.
	 */
	public static int pitchTrim;
	public static int rollTrim;

	/**
	 * Follow and joystick speeds are kept as the sent values. Their bars start at Min, so
	 * followPitch 25 sits at progress 15.
	 */
	public static int followPitch;
	public static int followRoll;
	public static int followYaw;

	public static int rockerPitch;
	public static int rockerRoll;
	public static int rockerYaw;

	/**
	 * Dead band values go onto the bars with no offset and are labelled in tenths, so 7 shows as
	 * 0.7.
	 */
	public static int deadPitch;
	public static int deadRoll;
	public static int deadYaw;


	/**
	 * Set by device acknowledgements, and directly by the charging toggle. saveSettingData prompts
	 * while this is true and no save reply has arrived.
	 */
	public static boolean isSettingChance = false;
	/**
	 * Set by the save reply. readRunnable then waits a second and finishes; onResume, onPause and
	 * exitSetting clear it.
	 */
	private static boolean isSettingSave = false;
	/**
	 * Set by the 851, 852 and 853 read replies. readRunnable needs all three before it asks for
	 * trim.
	 */
	private static boolean pitchRead;
	private static boolean rollRead;
	private static boolean yawRead;
	/**
	 * Set by any trim write reply, whatever its arg1, and it makes saveSettingData prompt on exit.
	 */
	private static boolean trimDataChanged = false;
	/**
	 * Set by the trim read reply, which is the last step before readRunnable ends polling.
	 */
	private static boolean trimRead;
	/**
	 * Keeps readDataThread looping. It is cleared when the reads finish, on pause and on exit.
	 */
	private static boolean theadFlag = false;
	/**
	 * True once all reads are in. Until then, seek bar releases only mark the indicator and send
	 * nothing.
	 */
	private static boolean isInSetting;
	/**
	 * Set when the user confirms a restore in onBtnClick, before any reply. It counts as a change
	 * for the exit prompt.
	 */
	private static boolean isSettingRestore = false;



	/**
	 * Offset between a speed bar's progress and the value sent or shown: progress 0 means 10, and
	 * progress 15 means 25.
	 */
	private static int Min = 10;
	private static String TAG = "ll/SettingActivity--";
	/**
	 * Set by readRunnable once all three axis replies are in. It switches polling from the setting
	 * read to the trim read.
	 */
	private boolean getSettingData;

	/**
	 * Joystick reverse toggles. setRockerData folds the pair into one direction code.
	 */
	private static boolean isRockerpitchRever = false;
	private static boolean isRockerYawRever = false;

	/**
	 * Direction code as relayoutView and setRockerData use it: 21 neither reversed, 22 pitch only,
	 * 37 yaw only, 38 both. Any other value leaves the toggles as they are.
	 */
	public static int joystickDirection;
	static Dialog dialogSure;
	static Dialog dialogScene;
	static Dialog dialogCharging;
	/**
	 * Mirrors the charging toggle image. It decides whether a tap shows the confirmation dialog or
	 * sends the off command.
	 */
	private static boolean openCharging = false;
	/**
	 * Set in onCreate from the product code before findView runs, which shows the charging row
	 * only when this is true.
	 */
	public static boolean hasCharging = false;
	private static boolean chargingStatus = false;
	/**
	 * 1 means on and 0 means off. The initial -1 matches neither branch in relayoutView or the
	 * read handler, so the toggle keeps its layout state.
	 */
	public static int chargingFun = -1;
	private Button btnSetting;
	Button btnSureYes, btnSureNo;
	Button btnChargingYes, btnChargingNo;
	EditText dlgEditor;
	TextView dlgMainTxt, dlgMinorTxt;
	TextView dlgMainTxt1, dlgMinorTxt1;
	Button btnSave, btnCancel;
	/**
	 * Loading dialog shown in onCreate and dismissed by readRunnable once both reads are in.
	 */
	static MyProgressDialog dlgWait;

	/**
	 * Last created instance. The restore reply casts it to call startReading.
	 */
	public static Context context = null;

	static AutoCloseDialog autoDialogPitchYes, autoDialogPitchNo;
	static AutoCloseDialog autoDialogRollYes, autoDialogRollNo;
	static AutoCloseDialog autoDialogYawYes, autoDialogYawNo;
	static AutoCloseDialog autoDialogRocker;
	static AutoCloseDialog autoDialogSave;
	static AutoCloseDialog autoDialogRestore;
	static AutoCloseDialog autoDialogCharge;

	static String autoDialogTitle;
	/**
	 * Request codes checked in the RESULT_CANCELED branch of onActivityResult.
	 */
	protected static final int DEFAULT_OK = 1;
	protected static final int CUSTOM_OK = 2;
	protected static final int SETTING_OK = 3;
	protected static final int EDITOR_OK = 4;

	private static final int SCENE_OK = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_setting);
		context = this;
		// Change tracking is static, so each opening starts with none; it then lasts until
		// exitSetting, through visits to the motor screen.
		isSettingChance = false;
		trimDataChanged = false;

		// Must be set before findView, which reads it to decide whether the charging row is shown.
		hasCharging = DataUtils.getProduct().equals("XG1");
		// findView binds the buttons that initAddSub gives long-touch listeners, and initDlg
		// creates dlgWait, so both must run before dlgWait.show.
		findView();
		initView();
		initAddSub();
		initDlg();
		// The loading dialog stays up until readRunnable has every reply.
		dlgWait.show();
		System.out.println("onCreate");
		startReading();

		// listDataSave is read only in onActivityResult, so creating it after reading starts is
		// still in time.
		listDataSave = new ListDataSave(context, "setting_params");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Runs when an existing instance is brought back instead of a new one being created, and
		// registers it with SysApplication again.
		SysApplication.getInstance().addActivity(this);
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		// Change tracking stays until exitSetting. A read loop that onPause stopped before the
		// reads were in starts again.
		isSettingSave = false;
		pitchRead = false;
		rollRead = false;
		yawRead = false;
		// Restarts only when polling stopped early. isInSetting true means the reads finished, and
		// theadFlag true means the loop is still running.
		if (!theadFlag && !isInSetting) {
			startReading();
		}
		System.out.println("onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the read loop. Changes made here still count on return, for the exit prompt. A
		// returning SettingMotorActivity sets motorDataChanged again in onActivityResult, which
		// Android calls before onResume.
		motorDataChanged = false;
		theadFlag = false;
		trimRead = false;
		isSettingSave = false;
		pitchRead = false;
		rollRead = false;
		yawRead = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK reads the change extra into motorDataChanged whatever the request code.
		// RESULT_CANCELED is handled per request code.
		switch (resultCode) {
			case RESULT_OK:
				motorDataChanged = data.getBooleanExtra("change", false);
				break;
			case RESULT_CANCELED:
				if (requestCode == CUSTOM_OK) {
					// A cancelled CUSTOM_OK request sets needSave, so the next exit shows the
					// scene naming dialog instead of the save prompt.
					needSave = true;
				} else if (requestCode == DEFAULT_OK) {
					// A cancelled DEFAULT_OK request sends a restore, and its reply restarts
					// reading through uIViewHandler.
					DataUtils.setSendData_0(0, SETTING_RESTORE_HG);
				} else if (requestCode == SETTING_OK) {
					// Reads the returned mode, then relayoutView shows and sends whatever the
					// static setting fields hold after listDataSave.setSettingData.
					mode = data.getStringExtra("mode");
					listDataSave.setSettingData();
					relayoutView();
				} else if (requestCode == EDITOR_OK) {
					mode = data.getStringExtra("mode");
					listDataSave.setSettingData();
					relayoutView();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Pushes the static setting fields onto the bars and sends each one to the device, so it both
	 * redraws and writes. Each timer method reads its bar back, so the bars must be set first.
	 * setProgress clamps a value outside the bar's range before it is sent.
	 */
	void relayoutView() {
		sbarFollowPitch.setProgress(followPitch - Min);
		sbarRockerPitch.setProgress(rockerPitch - Min);
		sbarDeadPitch.setProgress(deadPitch);

		sbarFollowRoll.setProgress(followRoll - Min);
		sbarRockerRoll.setProgress(rockerRoll - Min);
		sbarDeadRoll.setProgress(deadRoll);

		sbarFollowYaw.setProgress(followYaw - Min);
		sbarRockerYaw.setProgress(rockerYaw - Min);
		sbarDeadYaw.setProgress(deadYaw);
		timerFollowPitch();
		timerFollowRoll();
		timerFollowYaw();
		timerRockerPitch();
		timerRockerRoll();
		timerRockerYaw();
		timerDeadPitch();
		timerDeadRoll();
		timerDeadYaw();
		// Unlike the read handler, this branch also sends the direction code. Values other than
		// the four leave both the toggles and the device untouched.
		if (joystickDirection == 21) {
			isRockerpitchRever = false;
			DataUtils.setSendData_1(0x80, Rocker_DIR_SET_HG, 21);
			btnRockerpitch.setImageResource(R.drawable.btn_off);
			isRockerYawRever = false;
			btnRockerYaw.setImageResource(R.drawable.btn_off);
		} else if (joystickDirection == 22) {
			isRockerpitchRever = true;
			DataUtils.setSendData_1(0x80, Rocker_DIR_SET_HG, 22);
			btnRockerpitch.setImageResource(R.drawable.btn_on);
			isRockerYawRever = false;
			btnRockerYaw.setImageResource(R.drawable.btn_off);
		} else if (joystickDirection == 37) {
			isRockerpitchRever = false;
			DataUtils.setSendData_1(0x80, Rocker_DIR_SET_HG, 37);
			btnRockerpitch.setImageResource(R.drawable.btn_off);
			isRockerYawRever = true;
			btnRockerYaw.setImageResource(R.drawable.btn_on);
		} else if (joystickDirection == 38) {
			isRockerpitchRever = true;
			DataUtils.setSendData_1(0x80, Rocker_DIR_SET_HG, 38);
			btnRockerpitch.setImageResource(R.drawable.btn_on);
			isRockerYawRever = true;
			btnRockerYaw.setImageResource(R.drawable.btn_on);
		}

		// -1 leaves the charging toggle alone, and this method sends no charging command in any
		// case.
		if (chargingFun == 1) {
			btnChargingFunction.setImageResource(R.drawable.btn_on);
			openCharging = true;
		} else if (chargingFun == 0) {
			btnChargingFunction.setImageResource(R.drawable.btn_off);
			openCharging = false;
		}

		// Example: pitchTrim -15 sets progress 25, which is labelled -1.5, and timerTrimPitch then
		// sends -15.
		sbarTrimPitch.setProgress(pitchTrim + 40);
		sbarTrimRoll.setProgress(rollTrim + 40);

		setDegreeFor0(txtTrimPitch, pitchTrim);
		setDegreeFor0(txtTrimRoll, rollTrim);

		timerTrimPitch();
		timerTrimRoll();

	}

	@Override
	public void onBackPressed() {
		// super is not called, so back never closes the screen directly; it always goes through
		// the save check.
		saveSettingData();
	}

	/**
	 * Prompts before leaving if anything changed. Changes count if the motor screen reported one,
	 * a restore ran, trim was acknowledged, or any other setting was acknowledged without a save
	 * since. exitSetting clears isSettingRestore with the other flags.
	 */
	public void saveSettingData() {
		if (motorDataChanged || (!isSettingSave && isSettingChance) || isSettingRestore || trimDataChanged) {
			// needSave switches to the scene naming dialog and leaves the screen open. That
			// dialog's buttons only store or dismiss, so needSave stays set.
			if (needSave) {
				dialogScene.show();
				return;
			}
			dlgMainTxt.setText(R.string.setting_no_save_exit);
			dlgMinorTxt.setText(R.string.setting_no_save_exit_txt);
			btnSureYes.setText(R.string.save);
			btnSureNo.setText(R.string.exit);
			// Listeners are set again on every call because dialogSure is shared with the restore
			// prompt in onBtnClick, which installs its own.
			btnSureNo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogSure.dismiss();
					exitSetting(false);
				}
			});
			btnSureYes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogSure.dismiss();
					exitSetting(true);
				}
			});
			dialogSure.show();
		} else {
			exitSetting(false);
		}
	}

	/**
	 * Starts the read loop, on creation and after a restore. theadFlag must be true before the
	 * thread starts, or its loop exits at once. The first read request goes out here, and the
	 * thread repeats it every second. Seek bar releases send nothing until both reads are in.
	 */
	void startReading() {
		isInSetting = false;
		getSettingData = false;
		trimRead = false;
		theadFlag = true;
		DataUtils.setSendData_0(0, READ_SETTING_HG);
		new Thread(new readDataThread()).start();
	}

	/**
	 * Runs on the UI thread once per second from readDataThread. First it re-sends the 0x85 read
	 * until pitch, roll and yaw have all answered. Then it re-sends the 0x91 trim read until
	 * trimRead is set. After that it enables sending and stops the loop.
	 */
	public void readRunnable() {

		// After a save reply, the screen waits a second on the UI thread and then closes itself.
		if (isSettingSave) {
			try {
				TimeUnit.MILLISECONDS.sleep(1000);
			} catch (InterruptedException e) {
			}
			finish();
			isSettingSave = false;
		}
		// The three flags are cleared once used, and getSettingData keeps the result. startReading
		// clears getSettingData again on a restart.
		if (pitchRead && rollRead && yawRead) {
			pitchRead = false;
			rollRead = false;
			yawRead = false;
			getSettingData = true;
			System.out.println(TAG + "get all setting data");
		}
		// Example: if 851 and 852 arrived but 853 did not, getSettingData is still false, so the
		// setting read goes out again on the next tick.
		if (!getSettingData) {
			DataUtils.setSendData_0(0, READ_SETTING_HG);
		} else if (!trimRead) {
			DataUtils.setSendData_0(0x81, TRIM_READ_HG);
			System.out.println(TAG + "get all trim data");
		} else {
			isInSetting = true;
			theadFlag = false;
			dlgWait.dismiss();
		}

	}

	/**
	 * Builds the two-button confirmation dialogs, the loading dialog and the scene naming dialog.
	 * dialogSure and dialogCharging share a layout but are separate dialogs, each with its own
	 * buttons.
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
		dlgWait = new MyProgressDialog(this, getResources().getString(
				R.string.loading), R.anim.frame);

		dialogCharging = new Dialog(this, R.style.calib_dialog);
		dialogCharging.setContentView(R.layout.activity_dialog);
		Window window1 = dialogCharging.getWindow();
		btnChargingYes = (Button) window1.findViewById(R.id.btnDlgYes);
		btnChargingNo = (Button) window1.findViewById(R.id.btnDlgNo);
		dlgMainTxt1 = (TextView) window1.findViewById(R.id.dlgMainTxt);
		dlgMinorTxt1 = (TextView) window1.findViewById(R.id.dlgMinorTxt);

		btnChargingYes.setText(R.string.sure);
		btnChargingNo.setText(R.string.cancel);
		dlgMainTxt1.setText(R.string.charging_main);
		dlgMinorTxt1.setText(R.string.charging_reminder);
		// Charging is turned on only from this confirmation. It sends 1, switches the toggle and
		// counts as a change before any reply arrives.
		btnChargingYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DataUtils.setSendData_1(0x81, SETTING_CHARGING_HG, 1);
				openCharging = true;
				btnChargingFunction.setImageResource(R.drawable.btn_on);
				dialogCharging.dismiss();
				isSettingChance = true;

			}
		});
		btnChargingNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogCharging.dismiss();
			}
		});

		dialogScene = new Dialog(this, R.style.calib_dialog);
		dialogScene.setContentView(R.layout.dialog_scene);
		dialogScene.setCanceledOnTouchOutside(false);
		Window window0 = dialogScene.getWindow();
		dlgEditor = (EditText) window0.findViewById(R.id.scene_editor);
		btnCancel = (Button) window0.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogScene.dismiss();
			}
		});

		btnSave = (Button) window0.findViewById(R.id.btnSave);
		// Stores the typed name under mode in the scene_mode preferences, and commit writes it
		// synchronously. An empty name is stored as it is.
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String mode = dlgEditor.getText().toString();
				SharedPreferences.Editor editor = getSharedPreferences("scene_mode", Context.MODE_PRIVATE).edit();
				editor.putString("mode", mode);
				editor.commit();
				dialogScene.dismiss();
			}
		});

	}

	/**
	 * Binds the views to the static fields and sends every seek bar and tap button to this
	 * activity's listeners.
	 */
	private void findView() {
		imgFollowPitch = (ImageView) findViewById(R.id.imgFollowPitch);
		imgFollowRoll = (ImageView) findViewById(R.id.imgFollowRoll);
		imgFollowYaw = (ImageView) findViewById(R.id.imgFollowYaw);
		imgRockerPitch = (ImageView) findViewById(R.id.imgRockerPitch);
		imgRockerRoll = (ImageView) findViewById(R.id.imgRockerRoll);
		imgRockerYaw = (ImageView) findViewById(R.id.imgRockerYaw);
		imgDeadPitch = (ImageView) findViewById(R.id.imgDeadPitch);
		imgDeadRoll = (ImageView) findViewById(R.id.imgDeadRoll);
		imgDeadYaw = (ImageView) findViewById(R.id.imgDeadYaw);
		imgTrimPitch = (ImageView) findViewById(R.id.imgTrimPitch);
		imgTrimRoll = (ImageView) findViewById(R.id.imgTrimRoll);
		btnRockerpitch = (ImageView) findViewById(R.id.btnRockerpitch);
		btnRockerYaw = (ImageView) findViewById(R.id.btnRockerYaw);
		btnChargingFunction = (ImageView) findViewById(R.id.btn_charging_function);
		TRChargingFunction = (TableRow) findViewById(R.id.tr_charging);
		// Without hasCharging, the row keeps the visibility set in the layout.
		if (hasCharging) {
			TRChargingFunction.setVisibility(View.VISIBLE);
		}
		TRMonitorSettings = (TableRow) findViewById(R.id.tr_monitor);

		txtFollowPitch = (TextView) findViewById(R.id.txtFollowPitch);
		txtFollowRoll = (TextView) findViewById(R.id.txtFollowRoll);
		txtFollowYaw = (TextView) findViewById(R.id.txtFollowYaw);

		txtRockerPitch = (TextView) findViewById(R.id.txtRockerPitch);
		txtRockerRoll = (TextView) findViewById(R.id.txtRockerRoll);
		txtRockerYaw = (TextView) findViewById(R.id.txtRockerYaw);

		txtDeadPitch = (TextView) findViewById(R.id.txtDeadPitch);
		txtDeadRoll = (TextView) findViewById(R.id.txtDeadRoll);
		txtDeadYaw = (TextView) findViewById(R.id.txtDeadYaw);

		txtTrimPitch = (TextView) findViewById(R.id.txtTrimPitch);
		txtTrimRoll = (TextView) findViewById(R.id.txtTrimRoll);

		sbarFollowPitch = (SeekBar) findViewById(R.id.sbarFollowPitch);
		sbarFollowRoll = (SeekBar) findViewById(R.id.sbarFollowRoll);
		sbarFollowYaw = (SeekBar) findViewById(R.id.sbarFollowYaw);

		sbarRockerPitch = (SeekBar) findViewById(R.id.sbarRockerPitch);
		sbarRockerRoll = (SeekBar) findViewById(R.id.sbarRockerRoll);
		sbarRockerYaw = (SeekBar) findViewById(R.id.sbarRockerYaw);

		sbarDeadPitch = (SeekBar) findViewById(R.id.sbarDeadPitch);
		sbarDeadRoll = (SeekBar) findViewById(R.id.sbarDeadRoll);
		sbarDeadYaw = (SeekBar) findViewById(R.id.sbarDeadYaw);

		sbarTrimPitch = (SeekBar) findViewById(R.id.sbarTrimPitch);
		sbarTrimRoll = (SeekBar) findViewById(R.id.sbarTrimRoll);

		imgFollowPitchAdd = (MyAddSubBtn) findViewById(R.id.imgFollowPitchAdd);
		imgFollowRollAdd = (MyAddSubBtn) findViewById(R.id.imgFollowRollAdd);
		imgFollowYawAdd = (MyAddSubBtn) findViewById(R.id.imgFollowYawAdd);

		imgRockerPitchAdd = (MyAddSubBtn) findViewById(R.id.imgRockerPitchAdd);
		imgRockerRollAdd = (MyAddSubBtn) findViewById(R.id.imgRockerRollAdd);
		imgRockerYawAdd = (MyAddSubBtn) findViewById(R.id.imgRockerYawAdd);

		imgDeadPitchAdd = (MyAddSubBtn) findViewById(R.id.imgDeadPitchAdd);
		imgDeadRollAdd = (MyAddSubBtn) findViewById(R.id.imgDeadRollAdd);
		imgDeadYawAdd = (MyAddSubBtn) findViewById(R.id.imgDeadYawAdd);

		imgTrimPitchAdd = (MyAddSubBtn) findViewById(R.id.imgTrimPitchAdd);
		imgTrimRollAdd = (MyAddSubBtn) findViewById(R.id.imgTrimRollAdd);

		imgFollowPitchSub = (MyAddSubBtn) findViewById(R.id.imgFollowPitchSub);
		imgFollowRollSub = (MyAddSubBtn) findViewById(R.id.imgFollowRollSub);
		imgFollowYawSub = (MyAddSubBtn) findViewById(R.id.imgFollowYawSub);

		imgRockerPitchSub = (MyAddSubBtn) findViewById(R.id.imgRockerPitchSub);
		imgRockerRollSub = (MyAddSubBtn) findViewById(R.id.imgRockerRollSub);
		imgRockerYawSub = (MyAddSubBtn) findViewById(R.id.imgRockerYawSub);

		imgDeadPitchSub = (MyAddSubBtn) findViewById(R.id.imgDeadPitchSub);
		imgDeadRollSub = (MyAddSubBtn) findViewById(R.id.imgDeadRollSub);
		imgDeadYawSub = (MyAddSubBtn) findViewById(R.id.imgDeadYawSub);

		imgTrimPitchSub = (MyAddSubBtn) findViewById(R.id.imgTrimPitchSub);
		imgTrimRollSub = (MyAddSubBtn) findViewById(R.id.imgTrimRollSub);

		sbarFollowPitch.setOnSeekBarChangeListener(this);
		sbarFollowRoll.setOnSeekBarChangeListener(this);
		sbarFollowYaw.setOnSeekBarChangeListener(this);
		sbarRockerPitch.setOnSeekBarChangeListener(this);
		sbarRockerRoll.setOnSeekBarChangeListener(this);
		sbarRockerYaw.setOnSeekBarChangeListener(this);
		sbarDeadPitch.setOnSeekBarChangeListener(this);
		sbarDeadRoll.setOnSeekBarChangeListener(this);
		sbarDeadYaw.setOnSeekBarChangeListener(this);
		sbarTrimPitch.setOnSeekBarChangeListener(this);
		sbarTrimRoll.setOnSeekBarChangeListener(this);

		imgFollowPitchSub.setOnClickListener(this);
		imgFollowRollSub.setOnClickListener(this);
		imgFollowYawSub.setOnClickListener(this);

		imgFollowPitchAdd.setOnClickListener(this);
		imgFollowRollAdd.setOnClickListener(this);
		imgFollowYawAdd.setOnClickListener(this);

		imgRockerPitchSub.setOnClickListener(this);
		imgRockerRollSub.setOnClickListener(this);
		imgRockerYawSub.setOnClickListener(this);

		imgRockerPitchAdd.setOnClickListener(this);
		imgRockerRollAdd.setOnClickListener(this);
		imgRockerYawAdd.setOnClickListener(this);

		imgDeadPitchSub.setOnClickListener(this);
		imgDeadRollSub.setOnClickListener(this);
		imgDeadYawSub.setOnClickListener(this);

		imgDeadPitchAdd.setOnClickListener(this);
		imgDeadRollAdd.setOnClickListener(this);
		imgDeadYawAdd.setOnClickListener(this);

		imgTrimPitchSub.setOnClickListener(this);
		imgTrimRollSub.setOnClickListener(this);

		imgTrimPitchAdd.setOnClickListener(this);
		imgTrimRollAdd.setOnClickListener(this);

		btnRockerpitch.setOnClickListener(this);
		btnRockerYaw.setOnClickListener(this);

		btnChargingFunction.setOnClickListener(this);
		TRMonitorSettings.setOnClickListener(this);
	}

	private void initView() {
		// One builder is reused: each create() takes the message set just before it, so every
		// setMessage must stay directly before its create.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		AlertDialog dialogPitchYes = builder.setMessage(R.string.pitch_forward_ok).create();
		autoDialogPitchYes = new AutoCloseDialog(dialogPitchYes);

		AlertDialog dialogPitchNo = builder.setMessage(R.string.pitch_reverse_ok).create();
		autoDialogPitchNo = new AutoCloseDialog(dialogPitchNo);

		AlertDialog dialogRollYes = builder.setMessage(R.string.roll_forward_ok).create();
		autoDialogRollYes = new AutoCloseDialog(dialogRollYes);

		AlertDialog dialogRollNo = builder.setMessage(R.string.roll_reverse_ok).create();
		autoDialogRollNo = new AutoCloseDialog(dialogRollNo);

		AlertDialog dialogYawYes = builder.setMessage(R.string.yaw_forward_ok).create();
		autoDialogYawYes = new AutoCloseDialog(dialogYawYes);

		AlertDialog dialogYawNo = builder.setMessage(R.string.yaw_reverse_ok).create();
		autoDialogYawNo = new AutoCloseDialog(dialogYawNo);

		AlertDialog dialogRocker = builder.setMessage(R.string.joystick_direction_ok).create();
		autoDialogRocker = new AutoCloseDialog(dialogRocker);

		AlertDialog dialogSave = builder.setMessage(R.string.save_success).create();
		autoDialogSave = new AutoCloseDialog(dialogSave);

		AlertDialog dialogRestore = builder.setMessage(R.string.restore_ok).create();
		autoDialogRestore = new AutoCloseDialog(dialogRestore);

		AlertDialog dialogCharge = builder.setMessage(R.string.charging_change_ok).create();
		autoDialogCharge = new AutoCloseDialog(dialogCharge);

		// The logo acts as a back button and goes through the same save check.
		ImageButton imgLogo = (ImageButton) findViewById(R.id.imgLogo);
		imgLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSettingData();
			}
		});

	}

	/**
	 * Clears every static flag, because they outlive this instance and the next screen would
	 * otherwise inherit them. With save true, the save command goes out before finishing. The
	 * result is always RESULT_OK with an empty intent.
	 */
	void exitSetting(boolean save) {
		theadFlag = false;
		isSettingChance = false;
		isSettingSave = false;
		pitchRead = false;
		rollRead = false;
		yawRead = false;
		isInSetting = false;
		isSettingRestore = false;
		trimDataChanged = false;
		if (save) {
			DataUtils.setSendData_0(0, SETTING_SAVE_HG);
		}
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		Log.d(TAG, "onClick");
		switch (v.getId()) {
			case R.id.btnRockerYaw:
				// Each reverse toggle flips its own state and image, then sends the combined code
				// for both toggles.
				if (!isRockerYawRever) {
					isRockerYawRever = true;
					btnRockerYaw.setImageResource(R.drawable.btn_on);
				} else {
					isRockerYawRever = false;
					btnRockerYaw.setImageResource(R.drawable.btn_off);
				}
				setRockerData(isRockerpitchRever, isRockerYawRever);
				break;

			case R.id.btnRockerpitch:
				if (!isRockerpitchRever) {
					isRockerpitchRever = true;
					btnRockerpitch.setImageResource(R.drawable.btn_on);
				} else {
					isRockerpitchRever = false;
					btnRockerpitch.setImageResource(R.drawable.btn_off);
				}
				setRockerData(isRockerpitchRever, isRockerYawRever);
				break;

			case R.id.btn_charging_function:
				// Turning charging on needs confirmation in dialogCharging. Turning it off sends 0
				// at once and counts as a change without waiting for a reply.
				if (openCharging == false) {
					dialogCharging.show();
				} else {
					DataUtils.setSendData_1(0x81, SETTING_CHARGING_HG, 0);
					openCharging = false;
					btnChargingFunction.setImageResource(R.drawable.btn_off);
					isSettingChance = true;
				}
				break;
			case R.id.tr_monitor:
				// REORDER_TO_FRONT brings an existing motor screen forward. Request code 0 is none
				// of the codes checked for RESULT_CANCELED, so only a RESULT_OK result from it has
				// any effect.
				Intent intent = new Intent(this, SettingMotorActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(intent, 0);
				break;

		}
	}

	/**
	 * Maps the two reverse flags to one code: neither gives 21, pitch 22, yaw 37, both 38. The
	 * parameters shadow the static fields, so callers pass the current pair.
	 */
	private void setRockerData(boolean isRockerpitchRever, boolean isRockerYawRever) {
		if (!isRockerpitchRever && !isRockerYawRever) {
			DataUtils.setSendData_1(0x80, Rocker_DIR_SET_HG, 21);
		} else if (isRockerpitchRever && !isRockerYawRever) {
			DataUtils.setSendData_1(0x80, Rocker_DIR_SET_HG, 22);
		} else if (!isRockerpitchRever && isRockerYawRever) {
			DataUtils.setSendData_1(0x80, Rocker_DIR_SET_HG, 37);
		} else if (isRockerpitchRever && isRockerYawRever) {
			DataUtils.setSendData_1(0x80, Rocker_DIR_SET_HG, 38);
		}
	}

	/**
	 * Each long touch steps its bar by one and sends at once, without the isInSetting check that
	 * onStopTrackingTouch applies. setProgress clamps at the bar's ends, so holding past an end
	 * resends the same value.
	 */
	private void initAddSub() {
		imgFollowPitchSub.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
			@Override
			public void onLongTouch() {
				int progress = sbarFollowPitch.getProgress();
				sbarFollowPitch.setProgress(progress - 1);
				timerFollowPitch();
			}
		}, ADD_SUB_TIMER);
		imgFollowPitchAdd.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
			@Override
			public void onLongTouch() {
				int progress = sbarFollowPitch.getProgress();
				sbarFollowPitch.setProgress(progress + 1);
				timerFollowPitch();
			}
		}, ADD_SUB_TIMER);

		imgFollowRollSub.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
			@Override
			public void onLongTouch() {
				int progress;
				progress = sbarFollowRoll.getProgress();
				sbarFollowRoll.setProgress(progress - 1);
				timerFollowRoll();
			}
		}, ADD_SUB_TIMER);
		imgFollowRollAdd.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
			@Override
			public void onLongTouch() {
				int progress = sbarFollowRoll.getProgress();
				sbarFollowRoll.setProgress(progress + 1);
				timerFollowRoll();
			}
		}, ADD_SUB_TIMER);

		imgFollowYawSub.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
			@Override
			public void onLongTouch() {
				int progress = sbarFollowYaw.getProgress();
				sbarFollowYaw.setProgress(progress - 1);
				timerFollowYaw();
			}
		}, ADD_SUB_TIMER);
		imgFollowYawAdd.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
			@Override
			public void onLongTouch() {
				int progress = sbarFollowYaw.getProgress();
				sbarFollowYaw.setProgress(progress + 1);
				timerFollowYaw();
			}
		}, ADD_SUB_TIMER);

		imgRockerPitchSub.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
			@Override
			public void onLongTouch() {
				int progress = sbarRockerPitch.getProgress();
				sbarRockerPitch.setProgress(progress - 1);
				timerRockerPitch();
			}
		}, ADD_SUB_TIMER);
		imgRockerPitchAdd.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
			@Override
			public void onLongTouch() {
				int progress = sbarRockerPitch.getProgress();
				sbarRockerPitch.setProgress(progress + 1);
				timerRockerPitch();
			}
		}, ADD_SUB_TIMER);

		imgRockerRollSub.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
			@Override
			public void onLongTouch() {
				int progress = sbarRockerRoll.getProgress();
				sbarRockerRoll.setProgress(progress - 1);
				timerRockerRoll();
			}
		}, ADD_SUB_TIMER);
		imgRockerRollAdd.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
			@Override
			public void onLongTouch() {
				int progress = sbarRockerRoll.getProgress();
				sbarRockerRoll.setProgress(progress + 1);
				timerRockerRoll();
			}
		}, ADD_SUB_TIMER);

		imgRockerYawSub.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
			@Override
			public void onLongTouch() {
				int progress = sbarRockerYaw.getProgress();
				sbarRockerYaw.setProgress(progress - 1);
				timerRockerYaw();

			}
		}, ADD_SUB_TIMER);
		imgRockerYawAdd.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
			@Override
			public void onLongTouch() {
				int progress = sbarRockerYaw.getProgress();
				sbarRockerYaw.setProgress(progress + 1);
				timerRockerYaw();
			}
		}, ADD_SUB_TIMER);

		imgDeadPitchSub.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
			@Override
			public void onLongTouch() {
				int progress = sbarDeadPitch.getProgress();
				sbarDeadPitch.setProgress(progress - 1);
				timerDeadPitch();
			}
		}, ADD_SUB_TIMER);
		imgDeadPitchAdd.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
			@Override
			public void onLongTouch() {
				int progress = sbarDeadPitch.getProgress();
				sbarDeadPitch.setProgress(progress + 1);
				timerDeadPitch();
			}
		}, ADD_SUB_TIMER);

		imgDeadRollSub.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
			@Override
			public void onLongTouch() {
				int progress = sbarDeadRoll.getProgress();
				sbarDeadRoll.setProgress(progress - 1);
				timerDeadRoll();
			}
		}, ADD_SUB_TIMER);
		imgDeadRollAdd.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
			@Override
			public void onLongTouch() {
				int progress = sbarDeadRoll.getProgress();
				sbarDeadRoll.setProgress(progress + 1);
				timerDeadRoll();
			}
		}, ADD_SUB_TIMER);

		imgDeadYawSub.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
			@Override
			public void onLongTouch() {
				int progress = sbarDeadYaw.getProgress();
				sbarDeadYaw.setProgress(progress - 1);
				timerDeadYaw();
			}
		}, ADD_SUB_TIMER);
		imgDeadYawAdd.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
			@Override
			public void onLongTouch() {
				int progress = sbarDeadYaw.getProgress();
				sbarDeadYaw.setProgress(progress + 1);
				timerDeadYaw();
			}
		}, ADD_SUB_TIMER);

		imgTrimPitchSub.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
			@Override
			public void onLongTouch() {
				int progress = sbarTrimPitch.getProgress();
				sbarTrimPitch.setProgress(progress - 1);
				timerTrimPitch();
			}
		}, ADD_SUB_TIMER);
		imgTrimPitchAdd.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
			@Override
			public void onLongTouch() {
				int progress = sbarTrimPitch.getProgress();
				sbarTrimPitch.setProgress(progress + 1);
				timerTrimPitch();
			}
		}, ADD_SUB_TIMER);

		imgTrimRollSub.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
			@Override
			public void onLongTouch() {
				int progress = sbarTrimRoll.getProgress();
				sbarTrimRoll.setProgress(progress - 1);
				timerTrimRoll();
			}
		}, ADD_SUB_TIMER);
		imgTrimRollAdd.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {
			@Override
			public void onLongTouch() {
				int progress = sbarTrimRoll.getProgress();
				sbarTrimRoll.setProgress(progress + 1);
				timerTrimRoll();
			}
		}, ADD_SUB_TIMER);
	}

	public void onBtnClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.btnSetting:

				// The restore prompt reuses dialogSure and replaces its texts and listeners. Ids
				// other than btnSetting are ignored.
				dialogSure.show();
				dlgMainTxt.setText(R.string.restore_main);
				dlgMinorTxt.setText(R.string.restore_txt);
				btnSureYes.setText(R.string.restore);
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
						// isSettingRestore is set on confirmation, before any reply, so the exit
						// prompt counts the restore even if the device never answers.
						isSettingRestore = true;
						DataUtils.setSendData_0(0, SETTING_RESTORE_HG);
						dialogSure.dismiss();
					}
				});
				break;

			default:
				break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only the label changes while dragging; sending waits for onStopTrackingTouch. The label
		// is skipped when Utils.isFastDoubleClick reports true for this bar's id. Example: follow
		// progress 15 shows 25.
		if (!Utils.isFastDoubleClick(seekBar.getId())) {
			int id = seekBar.getId();
			if (id == R.id.sbarFollowPitch)
				setDegreeForS(txtFollowPitch, progress);
			if (id == R.id.sbarFollowRoll)
				setDegreeForS(txtFollowRoll, progress);
			if (id == R.id.sbarFollowYaw)
				setDegreeForS(txtFollowYaw, progress);
			if (id == R.id.sbarRockerPitch)
				setDegreeForS(txtRockerPitch, progress);
			if (id == R.id.sbarRockerRoll)
				setDegreeForS(txtRockerRoll, progress);
			if (id == R.id.sbarRockerYaw)
				setDegreeForS(txtRockerYaw, progress);
			if (id == R.id.sbarDeadPitch)
				setDeadDegreeFor0(txtDeadPitch, progress);
			if (id == R.id.sbarDeadRoll)
				setDeadDegreeFor0(txtDeadRoll, progress);
			if (id == R.id.sbarDeadYaw)
				setDeadDegreeFor0(txtDeadYaw, progress);
			// Trim bars carry a 40 offset, so progress 55 is labelled 1.5.
			if (id == R.id.sbarTrimPitch)
				setDegreeFor0(txtTrimPitch, progress - 40);
			if (id == R.id.sbarTrimRoll)
				setDegreeFor0(txtTrimRoll, progress - 40);

		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Every release marks the indicator as waiting, and the matching reply in uIViewHandler
		// turns it to success. Before the reads finish, nothing is sent, so the indicator waits
		// until a read reply marks it ok.
		int progress = seekBar.getProgress();
		int id = seekBar.getId();
		System.out.println(TAG + "onStopTrackingTouch progress = " + " " + progress);
		if (id == R.id.sbarFollowPitch) {
			imgFollowPitch.setBackgroundResource(R.drawable.state_wait);
			if (isInSetting)
				timerFollowPitch();
		} else if (id == R.id.sbarFollowRoll) {
			imgFollowRoll.setBackgroundResource(R.drawable.state_wait);
			if (isInSetting)
				timerFollowRoll();
		} else if (id == R.id.sbarFollowYaw) {
			imgFollowYaw.setBackgroundResource(R.drawable.state_wait);
			if (isInSetting)
				timerFollowYaw();
		} else if (id == R.id.sbarRockerPitch) {
			imgRockerPitch.setBackgroundResource(R.drawable.state_wait);
			if (isInSetting)
				timerRockerPitch();
		} else if (id == R.id.sbarRockerRoll) {
			imgRockerRoll.setBackgroundResource(R.drawable.state_wait);
			if (isInSetting)
				timerRockerRoll();
		} else if (id == R.id.sbarRockerYaw) {
			imgRockerYaw.setBackgroundResource(R.drawable.state_wait);
			if (isInSetting)
				timerRockerYaw();
		} else if (id == R.id.sbarDeadPitch) {
			imgDeadPitch.setBackgroundResource(R.drawable.state_wait);
			if (isInSetting)
				timerDeadPitch();
		} else if (id == R.id.sbarDeadRoll) {
			imgDeadRoll.setBackgroundResource(R.drawable.state_wait);
			if (isInSetting)
				timerDeadRoll();
		} else if (id == R.id.sbarDeadYaw) {
			imgDeadYaw.setBackgroundResource(R.drawable.state_wait);
			if (isInSetting)
				timerDeadYaw();
		} else if (id == R.id.sbarTrimPitch) {
			imgTrimPitch.setBackgroundResource(R.drawable.state_wait);
			if (isInSetting)
				timerTrimPitch();
		} else if (id == R.id.sbarTrimRoll) {
			imgTrimRoll.setBackgroundResource(R.drawable.state_wait);
			if (isInSetting)
				timerTrimRoll();
		}
	}

	/**
	 * Each speed method reads its bar now and sends it with axis id 1 pitch, 2 roll or 3 yaw,
	 * adding Min: progress 15 sends 25.
	 */
	public void timerFollowPitch() {
		funSendSettingSeekbar(1, FOLLOW_SPEED_SET_HG, sbarFollowPitch.getProgress() + Min);
	}

	public void timerFollowRoll() {
		funSendSettingSeekbar(2, FOLLOW_SPEED_SET_HG, sbarFollowRoll.getProgress() + Min);
	}

	public void timerFollowYaw() {
		funSendSettingSeekbar(3, FOLLOW_SPEED_SET_HG, sbarFollowYaw.getProgress() + Min);
	}

	public void timerRockerPitch() {
		funSendSettingSeekbar(1, Rocker_SPEED_SET_HG, sbarRockerPitch.getProgress() + Min);
	}

	public void timerRockerRoll() {
		funSendSettingSeekbar(2, Rocker_SPEED_SET_HG, sbarRockerRoll.getProgress() + Min);
	}

	public void timerRockerYaw() {
		funSendSettingSeekbar(3, Rocker_SPEED_SET_HG, sbarRockerYaw.getProgress() + Min);
	}

	public void timerDeadPitch() {
		// Dead band is sent as the raw progress, with no offset.
		funSendSettingSeekbar(1, Dead_VALUE_SET_HG, sbarDeadPitch.getProgress());
	}

	public void timerDeadRoll() {
		funSendSettingSeekbar(2, Dead_VALUE_SET_HG, sbarDeadRoll.getProgress());
	}

	public void timerDeadYaw() {
		funSendSettingSeekbar(3, Dead_VALUE_SET_HG, sbarDeadYaw.getProgress());
	}

	public synchronized void timerTrimPitch() {
		// Trim uses ids 0x81 and 0x82 and subtracts 40, so progress 25 sends -15.
		funSendSettingSeekbar(0x81, TRIM_WRITE_HG, sbarTrimPitch.getProgress() - 40);

	}

	public synchronized void timerTrimRoll() {
		funSendSettingSeekbar(0x82, TRIM_WRITE_HG, sbarTrimRoll.getProgress() - 40);

	}

	/**
	 * The value is cast to a byte, keeping its low 8 bits: -15 goes out as 0xF1. For one product
	 * code, a three-byte array is sent. Otherwise the shared static DataSendBase fields are set
	 * first, because dataHG_1 builds the packet from them.
	 */
	public void funSendSettingSeekbar(int id, byte cmd, int progress) {
		if ("HGS".equals(DataUtils.getProduct())) {
			byte data[] = { (byte) id, cmd, (byte) progress };
			DataSendBase.dataHGS_Command(data);
		} else {
			DataSendBase.ID_HG = (byte) id;
			DataSendBase.CMD_HG = cmd;
			DataSendBase.CONTENT1_HG = (byte) progress;
			DataUtils.sendData(DataSendBase.dataHG_1());
		}
	}

	public void setDegreeForS(TextView view, int progress) {
		String s = getResources().getString(R.string.degree_for_s_str);
		// Example: progress 15 shows 25 followed by the suffix string.
		view.setText((Min + progress) + s);
	}

	public void setDegreeFor0(TextView view, int progress) {
		String o = getResources().getString(R.string.degree_str);
		// Divides by 10: -15 shows -1.5 followed by the degree string.
		view.setText(progress / 10.0 + o);
	}

	public void setDeadDegreeFor0(TextView view, int progress) {
		String o = getResources().getString(R.string.degree_str);
		String v = getResources().getString(R.string.value_str);
		// Example: progress 7 shows the value prefix, then 0.7, then the degree string.
		view.setText(v + (progress / 10.0) + o);
	}

	/**
	 * The Handler is created in a field initializer, so it binds to the looper of the thread that
	 * builds this Runnable. onCreate and onResume build it on the main thread, which is where
	 * readRunnable touches the views.
	 */
	class readDataThread implements Runnable {

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				readRunnable();
				super.handleMessage(msg);
			}
		};

		@Override
		public void run() {
			// The flag is checked once per pass, so one more tick can still post after it is
			// cleared. A save reply adds an extra second between ticks.
			while (theadFlag) {
				try {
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
	}

	/**
	 * Reply dispatcher. DataCheckBase posts each reply with its command byte as msg.what, so
	 * replies at 0x80 and above arrive as negative values, the same as the byte Constants compared
	 * here. msg.arg1 then picks the axis or sub-result.
	 */
	static Handler uIViewHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch (what) {
				// Trim read-back. trimRead is what lets readRunnable end the polling, even when
				// arg1 is not 911.
				case TRIM_READ_HG:
				{
					trimRead = true;
					// Only arg1 911 moves the bars, using pitchTrim and rollTrim as they stand
					// when the message arrives.
					if (msg.arg1 == 911) {
						sbarTrimPitch.setProgress(pitchTrim + 40);
						imgTrimPitch.setBackgroundResource(R.drawable.state_ok);
						sbarTrimRoll.setProgress(rollTrim + 40);
						imgTrimRoll.setBackgroundResource(R.drawable.state_ok);
					}

				}
				break;
				case TRIM_WRITE_HG:
				{
					trimDataChanged = true;
					int trimArg = msg.arg1;
					// 921 marks pitch and 922 marks roll; other values still count as a change
					// above.
					if (trimArg == 921)
						imgTrimPitch.setBackgroundResource(R.drawable.state_succse);
					if (trimArg == 922)
						imgTrimRoll.setBackgroundResource(R.drawable.state_succse);
				}
				break;
				case SETTING_SAVE_HG:
					// Closes an exit prompt that is still open and flags the save. readRunnable
					// finishes the screen on its next tick if polling is running.
					if (dialogSure.isShowing()) {
						dialogSure.dismiss();
					}
					isSettingSave = true;
					break;
				case FOLLOW_SPEED_SET_HG:
				{
					int followArg = msg.arg1;
					// 301, 302 and 303 are pitch, roll and yaw; any other value changes nothing.
					switch (followArg) {
						case 301:
							isSettingChance = true;
							imgFollowPitch.setBackgroundResource(R.drawable.state_succse);
							break;
						case 302:
							isSettingChance = true;
							imgFollowRoll.setBackgroundResource(R.drawable.state_succse);
							break;
						case 303:
							isSettingChance = true;
							imgFollowYaw.setBackgroundResource(R.drawable.state_succse);
							break;
					}
					break;
				}

				case Rocker_DIR_SET_HG:
				{
					int rockerdirArg = msg.arg1;

					// Each listed code counts as a change and shows its own notice for 1000; codes
					// not listed do nothing.
					switch (rockerdirArg) {
						case 451:
							isSettingChance = true;
							autoDialogPitchYes.show(1000);
							break;
						case 452:
							isSettingChance = true;
							autoDialogPitchNo.show(1000);
							break;
						case 454:
							isSettingChance = true;
							autoDialogRollYes.show(1000);
							break;
						case 458:
							isSettingChance = true;
							autoDialogRollNo.show(1000);
							break;
						case 4510:
							isSettingChance = true;
							autoDialogYawYes.show(1000);
							break;
						case 4520:
							isSettingChance = true;
							autoDialogYawNo.show(1000);
							break;
						case 4500:
							isSettingChance = true;
							autoDialogRocker.show(1000);
							break;
					}
					break;
				}
				case Rocker_SPEED_SET_HG: {
					int rockerArg = msg.arg1;
					// 801, 802 and 803 are pitch, roll and yaw joystick speed.
					switch (rockerArg) {
						case 801:
							isSettingChance = true;
							imgRockerPitch.setBackgroundResource(R.drawable.state_succse);
							break;
						case 802:
							isSettingChance = true;
							imgRockerRoll.setBackgroundResource(R.drawable.state_succse);
							break;
						case 803:
							isSettingChance = true;
							imgRockerYaw.setBackgroundResource(R.drawable.state_succse);
							break;
					}
					break;
				}

				case Dead_VALUE_SET_HG: {
					int deadArg = msg.arg1;
					// 821, 822 and 823 are pitch, roll and yaw dead band.
					switch (deadArg) {
						case 821:
							isSettingChance = true;
							imgDeadPitch.setBackgroundResource(R.drawable.state_succse);
							break;
						case 822:
							isSettingChance = true;
							imgDeadRoll.setBackgroundResource(R.drawable.state_succse);
							break;
						case 823:
							isSettingChance = true;
							imgDeadYaw.setBackgroundResource(R.drawable.state_succse);
							break;
					}
					break;
				}
				// Restore acknowledged. isInSetting is cleared so seek bar releases stop sending,
				// and the read loop runs again as in onCreate, which sets it once both reads are in.
				case SETTING_RESTORE_HG:
					isInSetting = false;
					((SettingActivity) context).startReading();
					autoDialogRestore.show(1000);
					break;
				case SETTING_CHARGING_HG:
					// Only shows the notice; charging counts as a change when the toggle itself is
					// set.
					autoDialogCharge.show(1000);
					break;
				case READ_SETTING_HG: {
					int readArg = msg.arg1;
					// Each axis reply moves its three bars from the static fields, with Min
					// removed from the speeds, and marks them ok. setProgress calls
					// onProgressChanged when the value changes, which updates the labels.
					switch (readArg) {
						case 851:
							pitchRead = true;
							sbarFollowPitch.setProgress(followPitch - Min);
							sbarRockerPitch.setProgress(rockerPitch - Min);
							sbarDeadPitch.setProgress(deadPitch);
							imgFollowPitch.setBackgroundResource(R.drawable.state_ok);
							imgRockerPitch.setBackgroundResource(R.drawable.state_ok);
							imgDeadPitch.setBackgroundResource(R.drawable.state_ok);
							break;
						case 852:
							rollRead = true;
							sbarFollowRoll.setProgress(followRoll - Min);
							sbarRockerRoll.setProgress(rockerRoll - Min);
							sbarDeadRoll.setProgress(deadRoll);
							imgFollowRoll.setBackgroundResource(R.drawable.state_ok);
							imgRockerRoll.setBackgroundResource(R.drawable.state_ok);
							imgDeadRoll.setBackgroundResource(R.drawable.state_ok);
							break;
						case 853:
							yawRead = true;
							sbarFollowYaw.setProgress(followYaw - Min);
							sbarRockerYaw.setProgress(rockerYaw - Min);
							sbarDeadYaw.setProgress(deadYaw);
							imgFollowYaw.setBackgroundResource(R.drawable.state_ok);
							imgRockerYaw.setBackgroundResource(R.drawable.state_ok);
							imgDeadYaw.setBackgroundResource(R.drawable.state_ok);
							// The yaw reply also restores the toggles from joystickDirection and
							// chargingFun. Unlike relayoutView, it sends nothing back.
							if (joystickDirection == 21) {
								isRockerpitchRever = false;
								btnRockerpitch.setImageResource(R.drawable.btn_off);
								isRockerYawRever = false;
								btnRockerYaw.setImageResource(R.drawable.btn_off);
							} else if (joystickDirection == 22) {
								isRockerpitchRever = true;
								btnRockerpitch.setImageResource(R.drawable.btn_on);
								isRockerYawRever = false;
								btnRockerYaw.setImageResource(R.drawable.btn_off);
							} else if (joystickDirection == 37) {
								isRockerpitchRever = false;
								btnRockerpitch.setImageResource(R.drawable.btn_off);
								isRockerYawRever = true;
								btnRockerYaw.setImageResource(R.drawable.btn_on);
							} else if (joystickDirection == 38) {
								isRockerpitchRever = true;
								btnRockerpitch.setImageResource(R.drawable.btn_on);
								isRockerYawRever = true;
								btnRockerYaw.setImageResource(R.drawable.btn_on);
							}
							if (chargingFun == 1) {
								btnChargingFunction.setImageResource(R.drawable.btn_on);
								openCharging = true;
							} else if (chargingFun == 0) {
								btnChargingFunction.setImageResource(R.drawable.btn_off);
								openCharging = false;
							}
							break;
					}
					break;
				}
			}
		}
	};

	static Handler uIAddSubHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			int what = msg.what;
		}

	};
	/**
	 * Created in onCreate and used only when a cancelled settings or editor screen returns.
	 */
	ListDataSave listDataSave;
	SharedPreferences preferences;
	Window window;
	boolean isExit = false;
	/**
	 * One of the four conditions saveSettingData checks before prompting.
	 */
	boolean motorDataChanged = false;
	private int positon = 0;
	private String mode = null;
	/**
	 * Set when a CUSTOM_OK request is cancelled. It makes exit show the scene naming dialog
	 * instead of the save prompt.
	 */
	boolean needSave = false;


}
