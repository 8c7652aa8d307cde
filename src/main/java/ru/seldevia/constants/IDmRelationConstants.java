/*
 * Holds the relation type name, alongside an empty nested interface with the same name.
 */
package ru.seldevia.constants;

public interface IDmRelationConstants {
    public interface types {
        public static final String dm_relation = "dm_relation";

        public interface dm_relation {
        }
    }
}
