/*
 * Adds state-number and state-name attribute names to the system-object attribute set.
 */
package ru.seldevia.constants;

public interface IDmPolicyConstants extends ISysObjectConstants {
    interface attrs extends ISysObjectConstants.attrs {
        String i_state_no = "i_state_no";
        String state_name = "state_name";
    }
}
