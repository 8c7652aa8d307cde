/*
 * Groups domain attribute name strings, plus integer codes for domain value kinds, on top of the
 * persistent-object attrs, so r_object_id is reachable here as well.
 */
package ru.seldevia.constants;

public interface IDmDomainConstants extends IPersistentObjectConstants {
    public interface attrs extends IPersistentObjectConstants.attrs {
        public static final String dd_info = "dd_info";
        public static final String domain_length = "domain_length";
        public static final String domain_name = "domain_name";
        public static final String domain_type = "domain_type";
        public static final String nls_dd_info = "nls_dd_info";
        public static final String nls_default = "nls_default";
        public static final String parent_id = "parent_id";
        public static final String re_sync_dd = "re_sync_dd";
        public static final String super_domain_id = "super_domain_id";
        public static final String super_domain_name = "super_domain_name";

        /**
         * This interface shares its simple name with the String field declared above. Java keeps
         * field names and type names apart, so both compile. The codes run from 0 to 5, one
         * distinct int for each value kind.
         */
        public interface domain_type {
            public static final int Boolean = 0;
            public static final int Integer = 1;
            public static final int String = 2;
            public static final int ID = 3;
            public static final int Time_Date = 4;
            public static final int Double = 5;
        }

    }
}
