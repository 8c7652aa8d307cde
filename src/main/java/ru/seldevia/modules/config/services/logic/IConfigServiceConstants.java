/*
 * Holds shared string constants for the configuration logic: a repository path, the name of the
 * config object type, and three scope attribute names.
 */
package ru.seldevia.modules.config.services.logic;

public interface IConfigServiceConstants {
    final String path = "/System/Config";

    public interface types {
        final String ddt_module_config = "ddt_module_config";
    }
    public interface attrs {
        final String drs_scope_name = "drs_scope_name";
        final String drs_scope_value = "drs_scope_value";
        final String drs_scope_type = "drs_scope_type";
    }
}
