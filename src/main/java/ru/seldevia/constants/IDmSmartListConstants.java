/*
 * Gives the smart-list type name; its attrs extend the class-based system-object attribute set.
 */
package ru.seldevia.constants;

public class IDmSmartListConstants {
    public static final String dm_smart_list = "dm_smart_list";

    public interface attrs extends IDmSysObjectConstants.attrs {
    }
}
