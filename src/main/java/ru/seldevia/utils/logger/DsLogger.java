/*
 * Implements IDsLogger by sending each call to DfLogger at the matching level, always under the
 * same source object. Shorter overloads pass null params and a null throwable down to the fullest
 * overload of their level. The no-argument constructor makes the logger itself the source; the
 * other attributes messages to the caller's object.
 */
package ru.seldevia.utils.logger;

import com.documentum.fc.common.DfLogger;

public class DsLogger implements IDsLogger{

	/**
	 * Fixed at construction, since there is no setter, and passed as the first argument of every
	 * DfLogger call.
	 */
	private Object source;
	
	public DsLogger() {
		source = this;
	}
	
	public DsLogger(Object source) {
		this.source = source;
	}
	
	@Override
	public void info(String message) {
		info(message, null);
	}

	@Override
	public void info(String message, String[] params) {
		DfLogger.info(getSource(), message, params, null);
	}

	@Override
	public void warn(String message) {
		warn(message, null);
	}

	@Override
	public void warn(String message, String[] params) {
		DfLogger.warn(getSource(), message, params, null);
	}

	@Override
	public void debug(String message) {
		debug(message, null);
	}

	@Override
	public void debug(String message, String[] params) {
		DfLogger.debug(getSource(), message, params, null);
	}

	@Override
	public void error(String message) {
		error(message, null,null);
	}

	@Override
	public void error(String message, String[] params) {
		this.error(message, params, null);
	}

	@Override
	public void error(String message, String[] params, Throwable t) {
		DfLogger.error(getSource(), message, params, t);
	}

	@Override
	public void fatal(String message) {
		fatal(message, null, null);
	}

	@Override
	public void fatal(String message, String[] params) {
		this.fatal(message, params, null);
	}

	@Override
	public void fatal(String message, String[] params, Throwable t) {
		DfLogger.fatal(getSource(), message, params, t);
	}

	public Object getSource() {
		return source;
	}

}
