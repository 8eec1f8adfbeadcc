package com.velronor.miniGimbal;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbenia.DalbeniaCamera.R;

/**
 * Waiting dialog without a title: a running frame animation above a line of text. animRes is an
 * animation-list drawable such as R.anim.frame.
 */
public class MyProgressDialog extends Dialog {
	private ImageView imgProgress;

	public MyProgressDialog(Context context, String text, int animRes) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_progress);
		imgProgress = (ImageView) findViewById(R.id.imgProgress);
		TextView txtProgress = (TextView) findViewById(R.id.txtProgress);
		imgProgress.setBackgroundResource(animRes);
		txtProgress.setText(text);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The animation is started once the dialog is shown, since an AnimationDrawable does not
		// run before its view is attached to a window.
		Drawable background = imgProgress.getBackground();
		if (background instanceof AnimationDrawable) {
			((AnimationDrawable) background).start();
		}
	}

	@Override
	protected void onStop() {
		Drawable background = imgProgress.getBackground();
		if (background instanceof AnimationDrawable) {
			((AnimationDrawable) background).stop();
		}
		super.onStop();
	}
}
