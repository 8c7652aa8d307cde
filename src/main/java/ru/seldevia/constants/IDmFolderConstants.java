/*
 * Adds ancestor-id and folder-path attribute names to the system-object set; the cabinet constants
 * extend this interface.
 */
package ru.seldevia.constants;

public interface IDmFolderConstants extends ISysObjectConstants {
    public interface attrs extends ISysObjectConstants.attrs {
        public static final String i_ancestor_id = "i_ancestor_id";
        public static final String r_folder_path = "r_folder_path";
    }
}
