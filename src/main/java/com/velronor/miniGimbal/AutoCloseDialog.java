package com.velronor.miniGimbal;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows an AlertDialog and dismisses it by itself after a given time.
 */
public class AutoCloseDialog {
	private AlertDialog dialog;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};

	public AutoCloseDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * A show while the dialog is still up restarts the wait.
	 */
	public void show(long ms) {
		handler.removeCallbacks(dismissRunnable);
		dialog.show();
		handler.postDelayed(dismissRunnable, ms);
	}
}
