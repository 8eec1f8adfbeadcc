/*
 * Repeats a listener callback while the button is held: a press starts an AsyncTask that calls
 * onLongTouch on the main thread and then sleeps mtime ms, looping until a release or cancel
 * clears clickdown. setOnLongTouchListener(listener, time) must be called before the first press.
 */
package com.velronor.miniGimbal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

@SuppressLint("AppCompatCustomView")
public class MyAddSubBtn extends Button {
	private int longtime;
	private boolean clickdown = false;

	public MyAddSubBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean isLongTime = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			clickdown = true;
			isLongTime = true;
			// Each press starts a new task and the first callback fires at once, so even a short
			// tap gives at least one call.
			new LongTouchTask().execute();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			clickdown = false;
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			clickdown = false;
		}
		// Events still go to Button, so ordinary click handling keeps working.
		return super.onTouchEvent(event);
	}

	private void sleep(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	class LongTouchTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			while (clickdown) {
				publishProgress(0);
				sleep(mtime);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the main thread; a null mListener throws here.
			mListener.onLongTouch();

		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	private LongTouchListener mListener;// 长按监听接口
	private int mtime;

	public interface LongTouchListener {
		void onLongTouch();
	}

	public void setOnLongTouchListener(LongTouchListener listener, int time) {// 长按监听接口
		mListener = listener;
		mtime = time;
	}

	public void setOnLongTouchListener(SettingActivity settingActivity) {

	}
}
