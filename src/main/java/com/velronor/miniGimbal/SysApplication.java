package com.velronor.miniGimbal;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the list of open activities that the screens register themselves in.
 */
public class SysApplication {
	private static SysApplication instance = null;
	private List<Activity> activityList = new LinkedList<Activity>();

	private SysApplication() {
	}

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	/**
	 * An activity already in the list is not added twice, so the screens may register again on
	 * each new intent.
	 */
	public synchronized void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}
}
