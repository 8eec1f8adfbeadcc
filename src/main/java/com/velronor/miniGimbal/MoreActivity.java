/*
 * Shows the secondary screen for the chosen product: onCreate draws the product picture from
 * DataUtils.getProduct(), reveals the upgrade entry only for HGS, and sets the connection icon
 * once through titleRunnable without polling. initView wires the logo to return to MainActivity,
 * the about entry to open a web page in a browser, and the upgrade entry to open UpgradeActivity.
 * Back and the logo both bring the existing MainActivity forward before this screen ends.
 */
package com.velronor.miniGimbal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbenia.DalbeniaCamera.R;

public class MoreActivity extends Activity implements Constants {
	private TextView updateBtn;
	private ListView listMore;
	public static ImageView imgMainProduct;
	private boolean hasReciveData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		// initView must come first because it assigns updateBtn, which the HGS branch makes
		// visible.
		initView();

		imgMainProduct = (ImageView) findViewById(R.id.productView);
		if (DataUtils.getProduct().equals("HGS")) {
			imgMainProduct.setImageResource(R.drawable.hgs);
			// Only HGS shows the upgrade entry; for other products it keeps the layout's
			// visibility.
			updateBtn.setVisibility(View.VISIBLE);
		}else if(DataUtils.getProduct().equals("HG5")){
			imgMainProduct.setImageResource(R.drawable.hg5);
		}else if(DataUtils.getProduct().equals("DG1")){
			imgMainProduct.setImageResource(R.drawable.dg1);
		}else if(DataUtils.getProduct().equals("DGS")){
			imgMainProduct.setImageResource(R.drawable.dgs);
		}else if(DataUtils.getProduct().equals("XG1")){
			imgMainProduct.setImageResource(R.drawable.xg1);
		}
		// The icon is drawn once here and is not refreshed while this screen stays open.
		titleRunnable();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Runs when an intent reaches this already running instance, as happens when it is
		// reordered to the front, and registers it with SysApplication then.
		SysApplication.getInstance().addActivity(this);
		super.onNewIntent(intent);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(MoreActivity.this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		// super.onBackPressed finishes this screen after MainActivity has been brought forward.
		super.onBackPressed();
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
				Intent intent = new Intent(MoreActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			}
		});

		TextView about = (TextView) findViewById(R.id.about_us);

		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// startActivity throws when no installed app handles the VIEW intent; the catch
				// turns that into a short toast.
				try {
					Intent mIntent = new Intent();
					mIntent.setData(Uri.parse("http://www.gimbal-vendor.example"));
					mIntent.setAction("android.intent.action.VIEW");
					startActivity(mIntent);
				} catch (Exception e) {
					Toast.makeText(MoreActivity.this, "No browser",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		updateBtn = (TextView) findViewById(R.id.device_version);
		updateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, UpgradeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
	}

}
