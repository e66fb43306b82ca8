package com.veldelin.ui.util;

import android.content.Context;
import android.content.Intent;

import com.veldelin.ui.activity.SendLogActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Crash handler: records the stack trace in the error and info logs, opens SendLogActivity so the
 * user can mail the log, then hands over to the system handler.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	/** The handler that was installed before, which ends the process. */
	private final Thread.UncaughtExceptionHandler previous;
	private final Context context;

	/** context is the installing screen; it starts the send-log screen. */
	public UncaughtExceptionHandler(Context context) {
		this.context = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Each screen installs a new one; chain to the system handler, not to an earlier copy.
		if (current instanceof UncaughtExceptionHandler) {
			current = ((UncaughtExceptionHandler) current).previous;
		}
		this.previous = current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		ErrorInfo.RecordErrorInfo("crash in " + thread.getName() + ": " + sw);
		RecordInfo.saveurl("crash: " + ex);
		context.startActivity(new Intent(context, SendLogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		if (previous != null) {
			// On a device this is the system handler, which ends the process.
			previous.uncaughtException(thread, ex);
		} else {
			// Plain JVM (tests): report it as the JVM would and let the thread end.
			System.err.print("Exception in thread \"" + thread.getName() + "\" ");
			ex.printStackTrace();
		}
	}
}
