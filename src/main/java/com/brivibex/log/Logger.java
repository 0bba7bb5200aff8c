package com.brivibex.log;

import java.util.logging.Level;

/**
 * Logger for the library's classes, on java.util.logging: debug maps to FINE, info to INFO, warn
 * to WARNING and error to SEVERE. A Throwable passed to warn is logged with its stack trace.
 */
public class Logger {

	private java.util.logging.Logger logger;

	private Logger(java.util.logging.Logger logger) {
		this.logger = logger;
	}

	/**
	 * Each call returns a new wrapper; java.util.logging hands back the same named logger for the
	 * same class name.
	 */
	public static Logger getLogger(Class<?> clazz) {
		return new Logger(java.util.logging.Logger.getLogger(clazz.getName()));
	}

	public void debug(Object message) {
		log(Level.FINE, message, null);
	}

	public void info(Object message) {
		log(Level.INFO, message, null);
	}

	public void warn(Object message) {
		log(Level.WARNING, message, message instanceof Throwable ? (Throwable) message : null);
	}

	public void error(Object message, Throwable t) {
		log(Level.SEVERE, message, t);
	}

	private void log(Level level, Object message, Throwable t) {
		// Checking the level first skips String.valueOf for messages that would not be logged.
		if (logger.isLoggable(level)) {
			logger.log(level, String.valueOf(message), t);
		}
	}
}
