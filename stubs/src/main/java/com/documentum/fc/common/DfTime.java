/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DfTime implements IDfTime {
    public static final String DF_TIME_PATTERN = "yyyy/MM/dd HH:mm:ss";

    private final Date date;

    public DfTime(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public String toString() {
        return date == null ? "nulldate" : new SimpleDateFormat(DF_TIME_PATTERN).format(date);
    }
}
