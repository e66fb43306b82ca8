package com.veldelin.ui.util;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Crash handler: records the stack trace in the error and info logs, then hands over to the system handler. */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	/** The handler that was installed before, which ends the process. */
	private final Thread.UncaughtExceptionHandler previous;

	/** context is the installing screen; the logs do not need it. */
	public UncaughtExceptionHandler(Context context) {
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
