/*
 * Covers support code that needs no repository: properties from XML resources beside a class,
 * TimeProfiler log lines, DsLogger and the Utils log calls, and objects made by class name. The
 * fixture adds a log4j appender that writes each event as level, logger name and message into a
 * StringWriter, with the ru.seldevia loggers at DEBUG. The logging assertions compare the exact
 * captured text. release undoes both changes after every test so no test sees another's output or
 * level.
 */
package ru.seldevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ru.seldevia.utils.logger.DsLogger;

/** Properties from the class path, time profiling, logging, objects by class name. */
public class RuntimeSupportTest {
    private final StringWriter log = new StringWriter();
    /**
     * The layout "%p %c %m%n" gives lines such as "INFO ru.seldevia.utils.X message", which the
     * assertions match exactly.
     */
    private final WriterAppender appender = new WriterAppender(new PatternLayout("%p %c %m%n"), log);

    @Before
    public void capture() {
        Logger.getRootLogger().addAppender(appender);
        Logger.getLogger("ru.seldevia").setLevel(Level.DEBUG);
    }

    @After
    public void release() {
        Logger.getRootLogger().removeAppender(appender);
        // A null level makes the logger inherit from the root again, as before capture ran.
        Logger.getLogger("ru.seldevia").setLevel(null);
    }

    /** A resource named after the class, its locale variant, and a resource by name. */
    @Test
    public void properties() throws Exception {
        // Read from RuntimeSupportTest.xml next to the class; the "ru" variant comes from its
        // locale file.
        assertEquals("Hello", PropertiesUtils.getString(RuntimeSupportTest.class, "greeting"));
        assertEquals("Привет", PropertiesUtils.getString(RuntimeSupportTest.class, "greeting", "ru"));
        // A locale file that does not exist falls back to the plain one.
        assertEquals("Bye", PropertiesUtils.getString(RuntimeSupportTest.class, "farewell", "de"));
        assertEquals("Bye", PropertiesUtils.getString("ru/seldevia/utils/RuntimeSupportTest.xml", "farewell"));
        // A resource that does not exist yields null rather than an exception.
        assertNull(PropertiesUtils.getString("ru/seldevia/utils/Missing.xml", "greeting"));
        // A class of a class loader of its own finds the resource beside it.
        Path dir = Files.createTempDirectory("labels");
        Path classFile = dir.resolve("ru/seldevia/utils/RuntimeSupportTest$Labels.class");
        Files.createDirectories(classFile.getParent());
        Files.copy(RuntimeSupportTest.class.getResourceAsStream("RuntimeSupportTest$Labels.class"), classFile);
        Files.copy(RuntimeSupportTest.class.getResourceAsStream("RuntimeSupportTest.xml"), classFile.resolveSibling("RuntimeSupportTest$Labels.xml"));
        // The null parent makes this loader define Labels itself instead of delegating, so the
        // resource must be found through that loader.
        Class<?> labels = new URLClassLoader(new URL[] { dir.toUri().toURL() }, null).loadClass(Labels.class.getName());
        assertEquals("Bye", PropertiesUtils.getString(labels, "farewell"));
        assertEquals("Bye", PropertiesUtils.getString(labels, "farewell", "en"));
    }

    /**
     * Empty on purpose: only its class file and the resource beside it are used.
     */
    public static class Labels {
    }

    /** XML timer lines of the default level, plain lines and a disabled level after changeConfig. */
    @Test
    public void timeProfiler() throws Exception {
        // One profiler writes a start line and a dump line at DEBUG, in XML form by default.
        new TimeProfiler("job", "t1", "load").dump("finished");
        String text = log.toString();
        assertTrue(text, text.contains("<timer:start id=\"t1\" instance=\"job\" class=\"java.lang.String\" message=\"load: started\""));
        assertTrue(text, text.contains("</timer:body>\nDEBUG ru.seldevia.utils.TimeProfiler <timer:dump id=\"t1\""));
        assertTrue(text, text.endsWith("</timer:start>\n"));
        Matcher time = Pattern.compile("time-current=\"([^\"]+)\"").matcher(text);
        assertTrue(time.find());
        long now = System.currentTimeMillis();
        // The time printed is parsed back with the same format and must lie within 5 seconds of
        // now.
        long printed = TimeProfiler.DATE_FORMAT.parse(time.group(1)).getTime();
        assertTrue(time.group(1), Math.abs(now - printed) < 5000);
        // 24-hour time, and the part after the comma is milliseconds.
        Calendar afternoon = new GregorianCalendar(2026, 0, 1, 15, 32, 1);
        afternoon.set(Calendar.MILLISECOND, 234);
        assertEquals("2026-01-01 15:32:01,234", TimeProfiler.DATE_FORMAT.format(afternoon.getTime()));

        // The four booleans set each named config's behaviour; "plain" writes the one-line text
        // form.
        TimeProfiler.changeConfig("plain", new TimeProfiler.TimeProfilerConfig(true, false, false, false));
        TimeProfiler.changeConfig("off", new TimeProfiler.TimeProfilerConfig(false, false, true, true));
        log.getBuffer().setLength(0);
        new TimeProfiler("job", null, "step", "plain").dump("one");
        new TimeProfiler("job", null, "step", "off").dump("two");
        new TimeProfiler("job", null, "step", "unknown").dump("three");
        // Exactly one line is expected: the "off" config and the unknown config name write
        // nothing.
        assertTrue(log.toString(), log.toString().matches("DEBUG ru.seldevia.utils.TimeProfiler Timer +\\d+ ms\\(full +\\d+ ms\\) \\[job\\] step: one \n"));
    }

    /** DsLogger levels and the Utils log calls, formatted by DfLogger and written by log4j. */
    @Test
    public void logging() {
        // Bound to this object, the logger writes under the test class name and fills {0}, {1}
        // from the array.
        DsLogger logger = new DsLogger(this);
        logger.info("Loaded {0} of {1}", new String[] { "3", "5" });
        logger.debug("plain");
        logger.error("Failed {0}", new String[] { "x" }, new IOException("disk"));
        // Created without a source, it logs under DsLogger's own class name.
        new DsLogger().warn("own source");
        String prefix = getClass().getName();
        // The error call prints the exception's class and message on the line after the text.
        assertTrue(log.toString(), log.toString().startsWith("INFO " + prefix + " Loaded 3 of 5\nDEBUG " + prefix
                + " plain\nERROR " + prefix + " Failed x\njava.io.IOException: disk\n"));
        assertTrue(log.toString().contains("WARN ru.seldevia.utils.logger.DsLogger own source\n"));

        log.getBuffer().setLength(0);
        // Utils prefixes the message with the class name and calling method, here "logging".
        Utils.LogDebug(this, "Can't read {0}", new String[] { "a.txt" });
        // With an exception, Utils appends its class in brackets and its message after the text.
        Utils.LogError(this, new IOException("disk"), "While saving");
        assertTrue(log.toString(), log.toString().startsWith("DEBUG " + prefix + " " + prefix
                + ".logging: Can't read a.txt\nERROR " + prefix + " While saving, [java.io.IOException] disk\n"));
        assertTrue(Utils.isDebugEnabled());

        // The error variant of the formatted calls writes with debug off too.
        Logger.getLogger("ru.seldevia").setLevel(Level.INFO);
        log.getBuffer().setLength(0);
        // A null exception leaves just the formatted text on the line.
        Utils.LogError(this, "Lost {0}", new String[] { "x" }, null);
        assertEquals("ERROR " + prefix + " " + prefix + ".logging: Lost x\n", log.toString());
        assertFalse(Utils.isDebugEnabled());
    }

    @Test
    public void objectByClassName() {
        ClassUtils classUtils = new ClassUtils();
        // getModuleByClassName instantiates the named class; an unknown name gives null.
        assertTrue(classUtils.getModuleByClassName("java.util.ArrayList") instanceof ArrayList);
        assertNull(classUtils.getModuleByClassName("no.such.Module"));
    }
}
