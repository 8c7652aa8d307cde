/*
 * Holds the system-object type name and, in the nested attrs interface, its attribute name
 * strings. Ungrouped names sit directly on attrs, and the rest are grouped for policy, events,
 * versioning, security, web, content, virtual documents and folder links. Because this is a class,
 * it cannot be implemented, so members are reached by qualified name, such as
 * IDmSysObjectConstants.attrs.object_name. The same names and values appear in
 * ISysObjectConstants.attrs, which the interface-based constants extend, while smart-list
 * constants extend this attrs instead. A change to one copy is not reflected in the other.
 */
package ru.seldevia.constants;

public class IDmSysObjectConstants {
    /**
     * Each field here is a string literal constant, so the compiler copies its value into every
     * class that uses it. Changing a value means recompiling those classes too.
     */
    public static final String dm_sysobject = "dm_sysobject";

    /**
     * Declared public explicitly because the enclosing type is a class. Fields inside it are
     * implicitly public static final even where those modifiers are written out. Extending the
     * persistent-object attrs makes r_object_id available here.
     */
    public interface attrs extends IPersistentObjectConstants.attrs {
        /**
         * Each value equals its field name. Ungrouped names are used as attrs.a_status, while
         * grouped ones need an extra group qualifier.
         */
        public static final String a_application_type = "a_application_type";
        public static final String a_archive = "a_archive";
        public static final String a_extended_properties = "a_extended_properties";
        public static final String a_is_hidden = "a_is_hidden";
        public static final String a_is_template = "a_is_template";
        public static final String a_last_review_date = "a_last_review_date";
        public static final String a_retention_date = "a_retention_date";
        public static final String a_special_app = "a_special_app";
        public static final String a_status = "a_status";

        public static final String authors = "authors";

        public static final String i_is_deleted = "i_is_deleted";
        public static final String i_is_reference = "i_is_reference";
        public static final String i_retainer_id = "i_retainer_id";

        public static final String keywords = "keywords";

        public static final String language_code = "language_code";

        public static final String object_name = "object_name";

        public static final String r_access_date = "r_access_date";
        public static final String r_alias_set_id = "r_alias_set_id";
        public static final String r_aspect_name = "r_aspect_name";
        public static final String r_creation_date = "r_creation_date";
        public static final String r_modifier = "r_modifier";
        public static final String r_modify_date = "r_modify_date";
        public static final String r_object_type = "r_object_type";
        public static final String subject = "subject";
        public static final String title = "title";

        /**
         * Groups are member interfaces of attrs, so any subinterface of attrs inherits them. For
         * example, IDmSmartListConstants.attrs.policy.r_policy_id resolves to the field in this
         * group.
         */
        public interface policy {
            public static final String r_policy_id = "r_policy_id";
            public static final String r_current_state = "r_current_state";
            public static final String r_resume_state = "r_resume_state";
        }

        public interface events {
            public static final String r_has_events = "r_has_events";
        }

        /**
         * Version names include lock owner and lock date, while the lock machine name sits in the
         * security group.
         */
        public interface version {
            public static final String i_antecedent_id = "i_antecedent_id";
            public static final String i_branch_cnt = "i_branch_cnt";
            public static final String i_chronicle_id = "i_chronicle_id";
            public static final String i_direct_dsc = "i_direct_dsc";
            public static final String i_latest_flag = "i_latest_flag";
            public static final String log_entry = "log_entry";
            public static final String r_frozen_flag = "r_frozen_flag";
            public static final String r_immutable_flag = "r_immutable_flag";
            public static final String r_lock_date = "r_lock_date";
            public static final String r_lock_owner = "r_lock_owner";
            public static final String r_version_label = "r_version_label";
        }

        /**
         * Holds owner, group and world permit names, ACL names and creator name; i_cabinet_id is
         * placed here rather than in folder.
         */
        public interface security {
            public static final String a_controlling_app = "a_controlling_app";
            public static final String acl_domain = "acl_domain";
            public static final String acl_name = "acl_name";
            public static final String group_name = "group_name";
            public static final String group_permit = "group_permit";
            public static final String i_cabinet_id = "i_cabinet_id";
            public static final String owner_name = "owner_name";
            public static final String owner_permit = "owner_permit";
            public static final String r_creator_name = "r_creator_name";
            public static final String r_is_public = "r_is_public";
            public static final String r_lock_machine = "r_lock_machine";
            public static final String world_permit = "world_permit";
        }

        /**
         * Holds category, effective and expiration date, flag and label names, and publish
         * formats.
         */
        public interface web {
            public static final String a_category = "a_category";
            public static final String a_effective_date = "a_effective_date";
            public static final String a_effective_flag = "a_effective_flag";
            public static final String a_effective_label = "a_effective_label";
            public static final String a_expiration_date = "a_expiration_date";
            public static final String a_publish_formats = "a_publish_formats";

        }

        /**
         * Content names are reached through the group name as written, for example
         * attrs.contet.r_page_cnt.
         */
        public interface contet {
            public static final String a_content_type = "a_content_type";
            public static final String a_full_text = "a_full_text";
            public static final String a_is_signed = "a_is_signed";
            public static final String a_storage_type = "a_storage_type";
            public static final String i_contents_id = "i_contents_id";
            public static final String r_content_size = "r_content_size";
            public static final String i_retain_until = "i_retain_until";
            public static final String r_full_content_size = "r_full_content_size";
            public static final String r_page_cnt = "r_page_cnt";
        }

        /**
         * This group and folder both declare r_link_cnt with the same value. The group qualifier
         * keeps the two fields distinct, and either one yields the same string.
         */
        public interface virtual {
            public static final String a_compound_architecture = "a_compound_architecture";
            public static final String a_link_resolved = "a_link_resolved";
            public static final String resolution_label = "resolution_label";
            public static final String r_assembled_from_id = "r_assembled_from_id";
            public static final String r_frzn_assembly_cnt = "r_frzn_assembly_cnt";
            public static final String r_has_frzn_assembly = "r_has_frzn_assembly";
            public static final String r_is_virtual_doc = "r_is_virtual_doc";
            public static final String r_link_cnt = "r_link_cnt";
            public static final String r_link_high_cnt = "r_link_high_cnt";
        }

        /**
         * Holds folder link and composite names; r_link_cnt repeats the one in virtual.
         */
        public interface folder {
            public static final String governing_room_id = "governing_room_id";
            public static final String i_folder_id = "i_folder_id";
            public static final String i_has_folder = "i_has_folder";
            public static final String r_link_cnt = "r_link_cnt";
            public static final String r_order_no = "r_order_no";
            public static final String i_reference_cnt = "i_reference_cnt";
            public static final String r_component_label = "r_component_label";
            public static final String r_composite_id = "r_composite_id";
            public static final String r_composite_label = "r_composite_label";
        }
    }

}
