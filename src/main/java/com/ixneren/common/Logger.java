package com.ixneren.common;

public abstract class Logger {

	private static Logger loggerInstance;

	/**
	 * Write a debug or verbose message to the log.
	 */
	public abstract void d(String msg, @Nullable Throwable throwable);

	/**
	 * Write an info message to the log.
	 */
	public abstract void i(String msg, @Nullable Throwable throwable);

	/**
	 * Write a warning message to the log.
	 */
	public abstract void w(String msg, @Nullable Throwable throwable);

	/**
	 * Write an error message to the log.
	 */
	public abstract void e(String msg, @Nullable Throwable throwable);

	/**
	 * Send a logging event to remote listener
	 */
	public abstract void remoteLog(String remoteEventName);

	/**
	 * Check if the debug logging is enabled.
	 */
	public abstract boolean d();

	/**
	 * Check if the info logging is enabled.
	 */
	public abstract boolean i();

	/**
	 * Check if the warning logging is enabled.
	 */
	public abstract boolean w();

	/**
	 * Check if the error logging is enabled.
	 */
	public abstract boolean e();

	/**
	 * Asserts that the given condition is true. This should be used only for debugging purpose. Do not rely on it for critical error handling.
	 * 
	 * @param condition
	 *            Must be true
	 */
	public abstract void debugAssert(boolean condition);

	/**
	 * Asserts that the given condition is true. This should be used only for debugging purpose. Do not rely on it for critical error handling.
	 * 
	 * @param condition
	 *            Must be true
	 * @param message
	 *            a message describing the condition that failed
	 */
	public abstract void debugAssert(boolean condition, String message);

	/**
	 * Write a debug or verbose message to the log.
	 */
	public void d(String msg) {
		d(msg, null);
	}

	/**
	 * Write an info message to the log.
	 */
	public void i(String msg) {
		i(msg, null);
	}

	/**
	 * Write a warning message to the log.
	 */
	public void w(String msg) {
		w(msg, null);
	}

	/**
	 * Write an error message to the log.
	 */
	public void e(String msg) {
		e(msg, null);
	}

	/**
	 * @param logger
	 *            the logger to set. Should set before doing anything else with logging.
	 */
	public static void setLogger(Logger logger) {
		loggerInstance = logger;
	}

	/**
	 * @return the logger. will return SystemOutLogger by default if one was not set.
	 */
	public static Logger get() {
		if (loggerInstance == null) {
			loggerInstance = new SystemOutLogger(SystemOutLogger.Level.DEBUG);
		}
		return loggerInstance;
	}

	/**
	 * @return a formatted name of the current thread, where the text will always be the same length to allow columnar log messages
	 */
	public static String formatThreadName() {
		final int threadNameLength = 20;
		final String threadNameFiller = "                    ";

		String name = Thread.currentThread().getName();
		int nameLength = name.length();
		if (nameLength <= threadNameLength) {
			return name + threadNameFiller.substring(0, threadNameLength - nameLength);
		}

		// Keep the first 5 characters and the tail, joined by "..", to fill exactly threadNameLength
		return name.substring(0, 5) + ".." + name.substring(nameLength - threadNameLength + 5 + 2);
	}
}
