/*
 * Forms the base of both attribute hierarchies; attrs holds only r_object_id, which every attrs
 * interface here inherits.
 */
package ru.seldevia.constants;

public interface IPersistentObjectConstants {

    interface attrs {
        String r_object_id = "r_object_id";
    }

}
