/*
 * Checks DateUtils in three areas: text in a locale's styles, in fixed server formats and in free
 * patterns, each read back by its matching parser; what null or unreadable input gives; and
 * counting and stepping over work days. Expected instants come from the date helper, which reads
 * them in the JVM's default time zone. The clock-change case builds its calendars in London time
 * instead.
 */
package ru.seldevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

/** Dates as text and work-day arithmetic. */
public class DateUtilsTest {

    /**
     * Seconds are the finest field read, so each expected Date has zero milliseconds and can equal
     * a parsed value exactly.
     */
    private static Date date(String s) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
    }

    /** Locale styles, server formats and patterns, each read back by its parser. */
    @Test
    public void datesAsText() throws Exception {
        Date t = date("2012-04-10 14:15:45");
        Locale us = Locale.US;
        assertEquals("Apr 10, 2012", DateUtils.convertToDate(t, us));
        // Only the hour and minutes are pinned; the rest of the US short time, the AM/PM marker
        // and the space before it, is left unchecked.
        assertTrue(DateUtils.convertToTime(t, us).startsWith("2:15"));
        // Reading back date-only text loses the time, so the result is midnight of the same day.
        assertEquals(date("2012-04-10 00:00:00"), DateUtils.parseToDate(DateUtils.convertToDate(t, us), us));
        // The short time style drops the seconds, the medium one keeps them.
        assertEquals(date("2012-04-10 14:15:00"), DateUtils.parseToDateTime(DateUtils.convertToDateTime(t, us), us));
        // The medium style keeps seconds, so this round trip returns t itself; t has no
        // milliseconds to lose.
        assertEquals(t, DateUtils.parseToMediumDateTime(DateUtils.convertToMediumDateTime(t, us), us));
        // The epoch milliseconds as a decimal string; the FromLong variants must format it exactly
        // as the Date overloads do.
        String millis = String.valueOf(t.getTime());
        assertEquals(DateUtils.convertToDateTime(t, us), DateUtils.convertToDateTimeFromLong(millis, us));
        assertEquals(DateUtils.convertToMediumDateTime(t, us), DateUtils.convertToMediumDateTimeFromLong(millis, us));
        // The server date-time round trip comes back at 14:15:00, so that format carries no
        // seconds.
        assertEquals(date("2012-04-10 14:15:00"), DateUtils.parseFromServerDateTime(DateUtils.convertToServerDateTime(t)));

        // Month and day are not zero-padded, the hour is on a 24-hour clock and seconds are kept.
        assertEquals("4/10/2012 14:15:45", DateUtils.convertToServerDateTimeFormat(t));
        assertEquals("4/10/2012", DateUtils.convertToServerDateFormat(t));
        assertEquals(t, DateUtils.parseServerDateTimeFormat("04/10/2012 14:15:45"));
        // Single-digit month, day, hour, minute and second are accepted as well as the padded
        // forms.
        assertEquals(date("2012-04-05 09:03:07"), DateUtils.parseServerDateTimeFormat("4/5/2012 9:3:7"));

        assertEquals("10.04.2012 14:15", DateUtils.convertToFormatedDate(t, "dd.MM.yyyy HH:mm"));
        assertEquals(date("2012-04-10 00:00:00"), DateUtils.parceDate("10.04.2012", "dd.MM.yyyy"));
    }

    /** Empty values and unreadable text give "" or null. */
    @Test
    public void missingValues() {
        assertEquals("", DateUtils.convertToDate(null, Locale.US));
        assertEquals("", DateUtils.convertToServerDateFormat(null));
        assertNull(DateUtils.parseToDate("nulldate", Locale.US));
        assertNull(DateUtils.parceDate("not a date", "dd.MM.yyyy"));
        // A pattern with letters that are not pattern letters gives an empty string rather than an
        // exception.
        assertEquals("", DateUtils.convertToFormatedDate(new Date(), "bad pattern q"));
    }

    /** A server date string is midnight exactly, milliseconds included. */
    @Test
    public void serverDateStringIsMidnight() throws Exception {
        assertEquals(date("2012-04-05 00:00:00"), DateUtils.parseServerDateStringToDate("4/5/2012"));
        assertNull(DateUtils.parseServerDateStringToDate(null));
    }

    /** Work days between dates, offsets over weekends, floor of a date. */
    @Test
    public void workDays() throws Exception {
        // Fri 13 to Mon 16 April 2012: one work day, the time of day does not count.
        assertEquals(1, DateUtils.getDateDiffInWorkDays(date("2012-04-16 08:00:00"), date("2012-04-13 18:00:00")));
        // Swapping the arguments flips the sign: the later date must come first for a positive
        // count.
        assertEquals(-1, DateUtils.getDateDiffInWorkDays(date("2012-04-13 18:00:00"), date("2012-04-16 08:00:00")));
        // Tuesday to the Tuesday two weeks on: the days after the start up to and including the
        // end, weekends left out, give 5 + 5 = 10.
        assertEquals(10, DateUtils.getDateDiffInWorkDays(date("2012-04-24 10:00:00"), date("2012-04-10 10:00:00")));
        // Tuesday to the second Sunday after it: 3 days that week and 5 the next give 8, and the
        // closing weekend adds none.
        assertEquals(8, DateUtils.getDateDiffInWorkDays(date("2012-04-22 10:00:00"), date("2012-04-10 10:00:00")));
        // Saturday to Sunday holds no work day.
        assertEquals(0, DateUtils.getDateDiffInWorkDays(date("2012-04-15 10:00:00"), date("2012-04-14 10:00:00")));
        Calendar from = Calendar.getInstance();
        from.setTime(date("2012-04-09 23:00:00"));
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DATE, 30);
        // A Monday at 23:00 and the Wednesday 30 days later: the 22 work days after the Monday are
        // 4 + 5 + 5 + 5 + 3. The count is negative because the earlier calendar comes first.
        assertEquals(-22, DateUtils.getDateDiffInWorkDays(from, to));
        // The argument calendar must come back unchanged.
        assertEquals(date("2012-04-09 23:00:00"), from.getTime());
        // Wed 21 to Tue 27 October 2026 in London, across the autumn clock change: four work days.
        Calendar london = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));
        london.set(2026, Calendar.OCTOBER, 27, 12, 0);
        Calendar before = (Calendar) london.clone();
        before.set(Calendar.DATE, 21);
        // The span holds a 25-hour day, so a count built on fixed 24-hour days would not fall on
        // whole days; Thu, Fri, Mon and Tue give 4.
        assertEquals(4, DateUtils.getDateDiffInWorkDays(london, before));

        // Friday plus one work day is Monday; the time of day is kept.
        assertEquals(date("2012-04-16 10:00:00"), DateUtils.getOfsettedDate(date("2012-04-13 10:00:00"), 1));
        // A zero offset from a Saturday moves forward to Monday.
        assertEquals(date("2012-04-16 10:00:00"), DateUtils.getOfsettedDate(date("2012-04-14 10:00:00"), 0));
        // Negative offsets step back over the weekend: Monday minus one is Friday.
        assertEquals(date("2012-04-13 10:00:00"), DateUtils.getOfsettedDate(date("2012-04-16 10:00:00"), -1));
        // Tuesday plus five work days is the next Tuesday.
        assertEquals(date("2012-04-17 10:00:00"), DateUtils.getOfsettedDate(date("2012-04-10 10:00:00"), 5));

        assertEquals(date("2012-04-10 00:00:00"), DateUtils.dateFloor(date("2012-04-10 14:15:45")));
    }
}
