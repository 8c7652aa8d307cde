/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.common;

import java.text.MessageFormat;

public class DfException extends Exception {
    public DfException() {
    }

    public DfException(String message) {
        super(message);
    }

    public DfException(String message, Throwable cause) {
        super(message, cause);
    }

    public DfException(Throwable cause) {
        super(cause);
    }

    public DfException(String message, Object[] params) {
        super(MessageFormat.format(message, params));
    }
}
