/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.common;

import java.text.MessageFormat;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** Hands each message, formatted with its parameters, to the log4j logger of its source. */
public class DfLogger {
    static Logger logger(Object source) {
        if (source == null) return Logger.getRootLogger();
        if (source instanceof String) return Logger.getLogger((String) source);
        return Logger.getLogger(source instanceof Class ? (Class<?>) source : source.getClass());
    }

    static void log(Level level, Object source, String message, Object[] params, Throwable t) {
        Logger logger = logger(source);
        if (logger.isEnabledFor(level)) {
            logger.log(level, params == null || params.length == 0 ? message : MessageFormat.format(message, params), t);
        }
    }

    public static void debug(Object source, String message, Object[] params, Throwable t) {
        log(Level.DEBUG, source, message, params, t);
    }

    public static void info(Object source, String message, Object[] params, Throwable t) {
        log(Level.INFO, source, message, params, t);
    }

    public static void warn(Object source, String message, Object[] params, Throwable t) {
        log(Level.WARN, source, message, params, t);
    }

    public static void error(Object source, String message, Object[] params, Throwable t) {
        log(Level.ERROR, source, message, params, t);
    }

    public static void fatal(Object source, String message, Object[] params, Throwable t) {
        log(Level.FATAL, source, message, params, t);
    }

    public static boolean isDebugEnabled(Object source) {
        return logger(source).isDebugEnabled();
    }

    public static boolean isErrorEnabled(Object source) {
        return logger(source).isEnabledFor(Level.ERROR);
    }
}
