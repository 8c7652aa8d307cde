/*
 * Adds a private-flag attribute name to the inherited folder attribute names.
 */
package ru.seldevia.constants;

public interface IDmCabinetConstants extends IDmFolderConstants {
    public interface attrs extends IDmFolderConstants.attrs {
        public static final String is_private = "is_private";
    }
}
