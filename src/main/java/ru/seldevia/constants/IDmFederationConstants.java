/*
 * Extends the system-object attribute names with a single governing-docbase attribute name.
 */
package ru.seldevia.constants;

public interface IDmFederationConstants extends ISysObjectConstants {
    public interface attrs extends ISysObjectConstants.attrs {
        public static final String r_govern_docbase = "r_govern_docbase";
    }
}
