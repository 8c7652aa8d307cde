package ru.seldevia.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * this class contains a set of useful static methods designated for date and time manipulation
 *
 */
public class DateUtils
{
    /**
     * Convert java.util.Date object to time format of current locale
     * @param date - date
     * @param curLocale - locale
     * @return Date in sting format of this locale
     */
    public static String convertToTime(Date date, Locale curLocale)
    {
        // A null date gives an empty string instead of an exception; the SHORT time style for the
        // given locale is used.
        String result = "";
        if (date != null) {
            DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT, curLocale);
            result = df.format(date);
        }
        return result;
    }
    /**
     * Convert java.util.Date object to date format of current locale
     *
     * @param date - date
     * @param curLocale - locale
     * @return Date in sting format of this locale
     */
    public static String convertToDate(Date date, Locale curLocale)
    {
        // A null date gives an empty string; the MEDIUM date style for the given locale is used,
        // with no time part.
        String result = "";
        if (date != null) {
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, curLocale);
            result = df.format(date);
        }
        return result;
    }
    /**
     * Convert java.util.Date object to date time format of current locale
     * @param date - date
     * @param curLocale - locale
     * @return - Date in sting format of this locale
     */
    public static String convertToDateTime(Date date, Locale curLocale)
    {
        String result = "";
        if (date != null) {
            // MEDIUM date with SHORT time, so seconds are not shown. parseToDateTime reads the
            // same style back.
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, curLocale);
            result = df.format(date);
        }
        return result;
    }
    /**
     * Convert String object of Date object to date time format of current locale
     * @param strDate string of Date object
     * @param curLocale - locale
     * @return Date in sting format of this locale
     */
    public static String convertToDateTimeFromLong(String strDate, Locale curLocale)
    {
        // strDate must hold milliseconds since the epoch in decimal. A null, empty or non-numeric
        // string throws NumberFormatException and is not caught here.
        Date date = new Date(Long.parseLong(strDate));
        return convertToDateTime(date, curLocale);
    }
    /**
     * Convert java.util.Date object to Medium date time format of current locale
     * @param date - date
     * @param curLocale - locale
     * @return - Date in sting format of this locale
     */
    public static String convertToMediumDateTime(Date date, Locale curLocale)
    {
        String result = "";
        if (date != null) {
            // MEDIUM time keeps the seconds, unlike convertToDateTime. parseToMediumDateTime reads
            // this style back.
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, curLocale);
            result = df.format(date);
        }
        return result;
    }
    /**
     * Convert String object of Date object to Medium date time format of current locale
     * @param strDate string of Date object
     * @param curLocale - locale
     * @return Date in sting format of this locale
     */
    public static String convertToMediumDateTimeFromLong(String strDate, Locale curLocale)
    {
        // As in convertToDateTimeFromLong, a non-numeric string throws NumberFormatException.
        Date date = new Date(Long.parseLong(strDate));
        return convertToMediumDateTime(date, curLocale);
    }
    /**
     * Convert java.util.Date object to the string in server date time format (month/day/year hour:minute:second)
     * @param time - datetime
     * @return the string of date in server date time format, empty string if time is null
     */
    public static String convertToServerDateTimeFormat(Date time)
    {
        if (time != null)
        {
            // Fields come from the default time zone. Calendar.MONTH is zero-based, hence the +1.
            // Fields are not zero-padded, e.g. "4/5/2012 9:3:7". parseServerDateTimeFormat still
            // accepts that.
            Calendar cal = Calendar.getInstance();
            cal.setTime(time);
            return (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.YEAR) 
            + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND);
        }
        else
            return "";
    }
    /**
     * Convert java.util.Date object to the string in server date format (month/day/year)
     * @param time - date
     * @return the string of date in server date format, empty string if time is null
     */
    public static String convertToServerDateFormat(Date time)
    {
        if (time != null)
        {
            // Same unpadded month/day/year layout as convertToServerDateTimeFormat, e.g.
            // "4/5/2012". parseServerDateStringToDate splits it back on the slashes.
            Calendar cal = Calendar.getInstance();
            cal.setTime(time);
            return (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.YEAR);
        }
        else
            return "";
    }
    /**
     * Parse Medium date time string of current locale to java.util.Date object
     * @param dateTime String of date time
     * @param curLocale current locale
     * @return java.util.Date object, nul in case of error
     */
    public static Date parseToMediumDateTime(String dateTime, Locale curLocale)
    {
        Date        result = null;
        // Null, empty and the literal "nulldate" all count as no value and give null without
        // parsing. A parse failure is printed and also gives null.
        if (dateTime != null && dateTime.length() > 0 && !"nulldate".equals(dateTime)) {
            DateFormat  df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, curLocale);
            try {
                result = df.parse(dateTime);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                result = null;
            }
        }
        return result;
    }
    /**
     * Parse date string of current locale to java.util.Date object
     * @param date String of date
     * @param curLocale current locale
     * @return java.util.Date object
     */
    public static Date parseToDate(String date, Locale curLocale)
    {
        Date result = null;
        // Unlike the other parse methods, a failure here gives null without printing anything.
        if (date != null && date.length() > 0 && !"nulldate".equals(date)) {
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, curLocale);
            try {
                result = df.parse(date);
            }
            catch (Exception ex) {
                result = null;
            }
        }
        return result;
    }
    /**
     * Parse date time string of current locale to java.util.Date object
     * @param dateTime String of date time
     * @param curLocale current locale
     * @return java.util.Date object
     */
    public static Date parseToDateTime(String dateTime, Locale curLocale)
    {
        Date result = null;
        if (dateTime != null && dateTime.length() > 0 && !"nulldate".equals(dateTime)) {
            // The style must match convertToDateTime's output (MEDIUM date, SHORT time), or
            // parsing fails and null is returned.
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, curLocale);
            try {
                result = df.parse(dateTime);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                result = null;
            }
        }
        return result;
    }
    /**
     * Parse date time string of the server date time format to java.util.Date object
     * @param p_date String of date time
     * @return java.util.Date object
     */
    public static Date parseServerDateTimeFormat(String p_date)
    {
        Date result = null;
        if (p_date != null && p_date.length() > 0 && !"nulldate".equals(p_date)) {
            // The pattern and Locale.US are fixed, so the default locale does not matter. Numeric
            // fields parse with or without zero padding, so "4/5/2012 9:3:7" works.
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
            try {
                result = format.parse(p_date);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                result = null;
            }
        }
        return result;
    }

    /**
     * Parse date string of the server date format (month/day/year) to java.util.Date object
     *
     * @param date date string
     * @return java.util.Date object
     */
    public static Date parseServerDateStringToDate(String date) {
        Calendar cal = null;
        if (date == null) {
            return null;
        } else {
            // Input must be month/day/year with at least two slashes. "4/5/2012" splits into "4",
            // "5" and "2012". Without a slash, substring throws StringIndexOutOfBoundsException;
            // non-numeric parts throw NumberFormatException.
            String month = date.substring(0, date.indexOf("/"));
            String day = date.substring(date.indexOf("/") + 1, date.lastIndexOf("/"));
            String year = date.substring(date.lastIndexOf("/") + 1, date.length());

            cal = Calendar.getInstance();
            // Calendar months are zero-based, hence month - 1. The time of day is set to 00:00:00
            // in the default time zone.
            cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1,
                    Integer.parseInt(day), 0, 0, 0);
            cal.set(Calendar.MILLISECOND, 0);

            return cal != null ? cal.getTime() : null;
        }
    }

    /**
	 * Convert java.util.Date object to String in format
	 * p_format using the default locale
	 * @param date - date
	 * @param p_format - desired String Date format
	 * @return - String in format p_format or empty string if Date is null
	 */
	public static String convertToFormatedDate(Date date, String p_format) {
		String result = "";
		if (date != null && p_format != null && p_format.length() > 0) {
			DateFormat df = null;
			try {
				// The default locale is used. An invalid pattern throws IllegalArgumentException,
				// which is swallowed, so the result stays an empty string.
				df = new SimpleDateFormat(p_format);
				result = df.format(date);
			} catch (Exception ex) {
			}

		}
		return result;
	}

	/**
	 * Convert String in format p_format to java.util.Date object
	 * @param date - String date
	 * @param p_format - String Date format
	 * @return - java.util.Date object or null if String date is null or
	 * it can't be parsed
	 */
	public static Date parceDate(String date, String p_format) {
		Date result = null;
		if (date != null && date.length() > 0 && p_format != null
				&& p_format.length() > 0) {
			DateFormat df = null;
			try {
				// An invalid pattern and unparsable text both end in the empty catch, so either
				// one gives null.
				df = new SimpleDateFormat(p_format);
				result = df.parse(date);
			} catch (Exception ex) {
			}
		}
		return result;
	}

	/**
     * returns difference in work days (from work day start 00-00 to next work day start 00-00)
     * @param p_Minuend date to substract from
     * @param p_Subtrahend date value to substract
     * @return int number of work days in difference
     */
    public static int getDateDiffInWorkDays(Date p_Minuend, Date p_Subtrahend)
    {
        // Null arguments throw NullPointerException in setTime. The Calendar overload ignores the
        // time of day.
        Calendar minuendCal = Calendar.getInstance();
        minuendCal.setTime(p_Minuend);

        Calendar subtrahendCal = Calendar.getInstance();
        subtrahendCal.setTime(p_Subtrahend);

        return getDateDiffInWorkDays(minuendCal, subtrahendCal);
    }

    /**
     * Returns date offsetted by number of work days.
     * If number of work days > 0, offsetting starts from next work day
     * @param p_InitDate (Date) initial date
     * @param p_WorkDaysOffset (int) number of work days
     * @return (Date) offsetted date
     */
    public static Date getOfsettedDate(Date p_InitDate, int p_WorkDaysOffset)
    {
        // Weekends (DAY_OF_WEEK 7 = Saturday, 1 = Sunday) are stepped over without using up the
        // offset. The loop also runs while the current day is a weekend, so the result never falls
        // on one. Friday +1 goes to Saturday (offset now 0), then to Sunday and on to Monday.
        // Offset 0 on a Saturday moves forward to Monday. The time of day is kept.
        Calendar initCal = Calendar.getInstance(), newCal = Calendar.getInstance();
        initCal.setTime(p_InitDate);
        newCal.setTime(p_InitDate);

        int n;
        // n is the step direction and the amount taken off the offset each weekday, so negative
        // offsets walk backwards toward zero.
        if (p_WorkDaysOffset < 0)
            n = -1;
        else
            n = 1;
        while (p_WorkDaysOffset != 0 || newCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || newCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
        {
            if (newCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || newCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                newCal.add(Calendar.DATE, n);
            else
            {
                newCal.add(Calendar.DATE, n);
                p_WorkDaysOffset -= n;
            }
        }
        return newCal.getTime();
    }

    /**
     * returns difference in work days (from work day start 00-00 to next work day start 00-00), cyrcle algorithm
     *
     * @param p_Minuend date to substract from
     * @param p_Subtrahend date value to substract
     * @return int number of work days in difference
     */
    public static int getDateDiffInWorkDays(java.util.Calendar p_Minuend, java.util.Calendar p_Subtrahend)
    {
        // The later date always becomes the minuend, and the sign is put back at the end. Equal
        // dates take the else branch and give 0. Clones keep the caller's calendars unchanged.
        boolean isNormalOrder = true;
        Calendar a_minuendCal = null,
                a_subtrahendCal = null;

        if (p_Minuend.getTime().compareTo(p_Subtrahend.getTime()) > 0)
        {
            a_minuendCal = (Calendar) p_Minuend.clone();
            a_subtrahendCal = (Calendar) p_Subtrahend.clone();
            isNormalOrder = true;
        } else
        {
            a_minuendCal = (Calendar) p_Subtrahend.clone();
            a_subtrahendCal = (Calendar) p_Minuend.clone();
            isNormalOrder = false;
        }

        // Clear parts of date no needed in date comparison
        a_minuendCal.set(Calendar.HOUR_OF_DAY, 0);
        a_minuendCal.set(Calendar.MINUTE, 0);
        a_minuendCal.set(Calendar.SECOND, 0);
        a_minuendCal.set(Calendar.MILLISECOND, 0);
        a_subtrahendCal.set(Calendar.HOUR_OF_DAY, 0);
        a_subtrahendCal.set(Calendar.MINUTE, 0);
        a_subtrahendCal.set(Calendar.SECOND, 0);
        a_subtrahendCal.set(Calendar.MILLISECOND, 0);

        // Calculates whole weeks - all whole weeks between two dates (not including weekEnds). The
        // day count is rounded, since a clock change between the two midnights adds or takes an hour.
        long diffInDays = Math.round((a_minuendCal.getTime().getTime() - a_subtrahendCal.getTime().getTime()) / (1000.0 * 60 * 60 * 24));
        int wholeWeek = (int) diffInDays / 7;

        // Move subtrahend to the next date exclude days between
        a_subtrahendCal.add(Calendar.DATE, wholeWeek * 7);

        int tempDays = 0;

        while (!a_minuendCal.equals(a_subtrahendCal))
        {
            a_subtrahendCal.add(Calendar.DATE, 1);
            if (a_subtrahendCal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && a_subtrahendCal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
                tempDays++;
            // Calendar.equals also compares settings such as time zone, so this cap also ends the
            // walk if the two dates never compare equal.
            if (tempDays > 5) break;
        }

        if (isNormalOrder)
            return (wholeWeek * 5 + tempDays);
        else
            return -(wholeWeek * 5 + tempDays);
    }

/**
     * Converts considering Time part to floor (00:00:00) date. Ex. 10.04.2012 14:15:45 -> 10.04.2012 00:00:00
     *
     * @param p_Date
     * @return Date in floor Date format
     */
    public static Date dateFloor(Date p_Date)
    {
        // Uses the default time zone. A null date throws NullPointerException.
        Calendar cal = Calendar.getInstance();
        cal.setTime(p_Date);

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * Convert java.util.Date object to the date time string of the US locale
     * @param dateTime - date
     * @return String form of java.util.Date time in the US locale
    */
    public static String convertToServerDateTime(Date dateTime)
    {
        // US locale, MEDIUM date and SHORT time. parseFromServerDateTime reads the same style, so
        // a round trip keeps the value only down to the minute.
        return convertToDateTime(dateTime, Locale.US);
    }
    /**
     * Parse date time string of the US locale to java.util.Date object
     * @param dateTime String of date time
     * @return java.util.Date object
     */
    public static Date parseFromServerDateTime(String dateTime)
    {
        return parseToDateTime(dateTime, Locale.US);
    }
}
