/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.common;

public class DfUtil {
    /** Doubles each single quote, for a value put between single quotes in DQL. */
    public static String escapeQuotedString(String value) {
        return value.replace("'", "''");
    }
}
