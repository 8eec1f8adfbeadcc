package com.velronor.miniGimbal;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Small helpers shared by the screens: toasts, the foreground check, waits and the
 * double-click filter.
 */
public class Utils {

	/**
	 * Default gap for isFastDoubleClick(int). It stays under the 150 ms step of the +/- buttons
	 * (ADD_SUB_TIMER), so every step still updates its label.
	 */
	private static final long FAST_CLICK_TIME = 100;
	// Last accepted time per view id.
	private static Map<Integer, Long> lastClickTimes = new HashMap<Integer, Long>();

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/**
	 * True when the app's process is not in the foreground, or when it cannot be found among the
	 * running processes.
	 */
	public static boolean isBackground(Context context) {
		if (context == null) {
			return true;
		}
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			return true;
		}
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null) {
			return true;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return true;
	}

	/**
	 * Sleeps on the calling thread.
	 */
	public static void timeWaiting(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when the same id came less than ms ago. The time is recorded only when this answers
	 * false, so a run of fast calls is measured from the last accepted one.
	 */
	public static synchronized boolean isFastDoubleClick(int id, long ms) {
		long time = System.currentTimeMillis();
		Long lastTime = lastClickTimes.get(id);
		if (lastTime != null && time - lastTime < ms) {
			return true;
		}
		lastClickTimes.put(id, time);
		return false;
	}

	public static boolean isFastDoubleClick(int id) {
		return isFastDoubleClick(id, FAST_CLICK_TIME);
	}
}
