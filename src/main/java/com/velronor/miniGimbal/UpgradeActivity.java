package com.velronor.miniGimbal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbenia.DalbeniaCamera.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

/**
 * HGS firmware screen, opened from MoreActivity's device version entry. It asks the device for
 * its firmware version (0x34) and serial number (0x9C), and upgrades it with UPDATE_FILE from the
 * assets: 0xE0 announces the frame count, then the device asks for each 16-byte frame (0xE3).
 * DataCheckBase posts the replies to uIViewHandler.
 */
public class UpgradeActivity extends Activity implements Constants {
	/**
	 * Firmware bytes carried by one 0xE3 frame. The last frame is padded with 0xFF.
	 */
	static final int FRAME_SIZE = 16;

	static UpgradeActivity context = null;
	static TextView txtDevVersion;
	static TextView txtDevSn;
	static TextView txtUpgradeState;
	static TextView txtUpgradePercent;
	static Button btnUpgrade;
	static ProgressBar pbarUpgrade;
	/**
	 * UPDATE_FILE cut in frames. It stays null until the upgrade button reads the file, so frame
	 * requests that come before are ignored.
	 */
	static byte[][] upgradeFrames;

	// Bound to the main looper, because DataCheckBase may touch this class first from the
	// Bluetooth callback thread.
	static Handler uIViewHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Replies that come after the screen is closed are dropped.
			if (context == null) {
				return;
			}
			switch (msg.what) {
				case GET_IMG_VERSION:
					// arg1 and arg2 are the two version bytes; 1 and 8 give "1.008", the form of
					// UPDATE_VERSION.
					String devVersion = String.format(Locale.US, "%d.%03d", msg.arg1, msg.arg2);
					txtDevVersion.setText(devVersion);
					if (devVersion.equals(UPDATE_VERSION)) {
						btnUpgrade.setEnabled(false);
						txtUpgradeState.setText(R.string.upgrade_up_to_date);
					} else {
						btnUpgrade.setEnabled(true);
						txtUpgradeState.setText("");
					}
					break;
				case GET_IMG_SN:
					String sn = msg.getData().getString("sn");
					if (sn != null) {
						// The 16 serial bytes may end in padding such as 0x00.
						txtDevSn.setText(sn.trim());
					}
					break;
				case UPGRADE_REQUEST_HG:
					// The device accepted 0xE0 and now asks for the frames one by one.
					pbarUpgrade.setProgress(0);
					pbarUpgrade.setVisibility(View.VISIBLE);
					txtUpgradePercent.setText("0%");
					txtUpgradePercent.setVisibility(View.VISIBLE);
					txtUpgradeState.setText(R.string.upgrade_running);
					break;
				case -17:
					upgradeFrames = null;
					btnUpgrade.setEnabled(true);
					txtUpgradeState.setText(R.string.upgrade_refused);
					Toast.makeText(context, R.string.upgrade_refused, Toast.LENGTH_SHORT).show();
					break;
				case SEND_DATA_HG:
					// arg1 is the image and arg2 the frame that the device asks for.
					sendFrame(msg.arg1, msg.arg2);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_upgrade);
		context = this;
		upgradeFrames = null;
		initView();
		titleRunnable();

		// The replies come back as GET_IMG_VERSION and GET_IMG_SN.
		DataUtils.setSendData_0(0x01, GET_IMG_VERSION);
		DataUtils.setSendData_0(0x01, GET_IMG_SN);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		SysApplication.getInstance().addActivity(this);
		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have taken the static fields.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	public void titleRunnable() {
		if (DataUtils.getmState() == UART_PROFILE_DISCONNECTED) {
			((ImageButton) findViewById(R.id.imgState))
					.setBackgroundResource(R.drawable.ble_noconnect);
		} else {
			((ImageButton) findViewById(R.id.imgState))
					.setBackgroundResource(R.drawable.ble_connect);
		}
	}

	private void initView() {
		ImageButton imgLogo = (ImageButton) findViewById(R.id.imgLogo);
		imgLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UpgradeActivity.this, MoreActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			}
		});

		txtDevVersion = (TextView) findViewById(R.id.txtDevVersion);
		txtDevSn = (TextView) findViewById(R.id.txtDevSn);
		txtUpgradeState = (TextView) findViewById(R.id.txtUpgradeState);
		txtUpgradePercent = (TextView) findViewById(R.id.txtUpgradePercent);
		pbarUpgrade = (ProgressBar) findViewById(R.id.pbarUpgrade);
		TextView txtAppVersion = (TextView) findViewById(R.id.txtAppVersion);
		txtAppVersion.setText(UPDATE_VERSION);

		// Enabled by the version reply, and only when the device's version differs from the app's.
		btnUpgrade = (Button) findViewById(R.id.btnUpgrade);
		btnUpgrade.setEnabled(false);
		btnUpgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upgradeFrames = readFrames();
				if (upgradeFrames == null) {
					txtUpgradeState.setText(R.string.upgrade_file_error);
					return;
				}
				btnUpgrade.setEnabled(false);
				int count = upgradeFrames.length;
				// The frame count follows the id and command, low byte first.
				byte content[] = {0x01, UPGRADE_REQUEST_HG, (byte) (count & 0xFF),
						(byte) ((count >> 8) & 0xFF)};
				DataSendBase.dataHGS_Command(content);
			}
		});
	}

	/**
	 * Reads UPDATE_FILE from the assets and cuts it in FRAME_SIZE frames, the last one padded with
	 * 0xFF. Returns null when the file cannot be read, is empty, or needs more frames than two
	 * bytes can count.
	 */
	private byte[][] readFrames() {
		InputStream in = null;
		try {
			in = getAssets().open(UPDATE_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte buffer[] = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			byte data[] = out.toByteArray();
			int count = (data.length + FRAME_SIZE - 1) / FRAME_SIZE;
			if (count == 0 || count > 0xFFFF) {
				return null;
			}
			byte frames[][] = new byte[count][FRAME_SIZE];
			for (int i = 0; i < count; i++) {
				Arrays.fill(frames[i], (byte) 0xFF);
				System.arraycopy(data, i * FRAME_SIZE, frames[i], 0,
						Math.min(FRAME_SIZE, data.length - i * FRAME_SIZE));
			}
			return frames;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends the frame the device asked for and moves the progress bar. After the last frame the
	 * upgrade is reported done. A request for a frame the file does not have is ignored.
	 */
	static void sendFrame(int image, int frame) {
		if (upgradeFrames == null || frame < 0 || frame >= upgradeFrames.length) {
			return;
		}
		byte content[] = new byte[3 + FRAME_SIZE];
		content[0] = (byte) image;
		content[1] = SEND_DATA_HG;
		content[2] = (byte) frame;
		System.arraycopy(upgradeFrames[frame], 0, content, 3, FRAME_SIZE);
		DataSendBase.dataHGS_Command(content);

		int percent = (frame + 1) * 100 / upgradeFrames.length;
		pbarUpgrade.setProgress(percent);
		txtUpgradePercent.setText(percent + "%");
		if (frame == upgradeFrames.length - 1) {
			txtUpgradeState.setText(R.string.upgrade_done);
			Toast.makeText(context, R.string.upgrade_done, Toast.LENGTH_SHORT).show();
		}
	}
}
