/*
 * Formats a throwable as "[class name] message", using fixed texts when the throwable or its
 * message is null.
 */
package ru.seldevia.utils;

public class LoggingUtils {
	public static final String getErrorMessage(Throwable tr)
	{
		String s;
		if (tr == null)
		{
			s = "Exception object is null";
		} else
		{
			s = tr.getMessage();
			if (s == null)
				s = "Message of the exception object is null";
			s = "[" + tr.getClass().getName() + "] " + s;
		}
		return s;
	}
}
