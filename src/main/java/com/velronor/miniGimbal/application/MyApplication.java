/*
 * At app start, turns on the debug flag and logging, then sets up CrashHandler with the
 * application context.
 */
package com.velronor.miniGimbal.application;

import android.app.Application;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		
		Constants.DEBUG = true;
		LogHelper.enableDefaultLog = true;
		
		CrashHandler crashHandler = CrashHandler.getInstance(getApplicationContext());
		crashHandler.init();
	}

}
