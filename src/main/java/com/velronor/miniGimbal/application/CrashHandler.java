package com.velronor.miniGimbal.application;

import android.content.Context;

import com.dalbenia.DalbeniaCamera.BuildConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default uncaught-exception handler. On a crash it writes the time, the app version and the
 * stack trace to files/crash/crash-<timestamp>.log, then hands the crash on to the handler that
 * was installed before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "CrashHandler";
	private static CrashHandler instance = null;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance(Context context) {
		if (instance == null) {
			instance = new CrashHandler();
		}
		// The log goes to the files dir of the Application that asked last.
		instance.mContext = context;
		return instance;
	}

	public void init() {
		// Called again, the previous handler would be this one, so it is only captured once.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			saveCrashInfo(thread, ex);
		} catch (Throwable e) {
			// Writing the log must never hide the original crash.
			e.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
		Date now = new Date();
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		printWriter.println("time: "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now));
		printWriter.println("version: " + BuildConfig.VERSION_NAME);
		printWriter.println("thread: " + thread.getName());
		ex.printStackTrace(printWriter);
		printWriter.close();

		File dir = new File(mContext.getFilesDir(), "crash");
		if (!dir.exists() && !dir.mkdirs()) {
			LogHelper.e(TAG, "cannot create " + dir);
			return;
		}
		String fileName = "crash-"
				+ new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now) + ".log";
		FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
		try {
			fos.write(writer.toString().getBytes("UTF-8"));
		} finally {
			fos.close();
		}
		LogHelper.e(TAG, "crash log written to " + fileName);
	}
}
