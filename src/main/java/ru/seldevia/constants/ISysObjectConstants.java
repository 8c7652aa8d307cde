/*
 * Forms the root of the interface-based attribute hierarchy used by the document, folder, cabinet,
 * federation and policy constants. attrs extends the persistent-object attrs and lists
 * system-object attribute names, some directly and others in nested groups for policy, events,
 * versioning, security, web, content, virtual documents and folder links. Subinterfaces such as
 * IDmFolderConstants.attrs extend this attrs, so every name here is reachable through them. The
 * names and values match IDmSysObjectConstants.attrs one for one, and a change to one copy does
 * not reach the other.
 */
package ru.seldevia.constants;

public interface ISysObjectConstants extends IPersistentObjectConstants {
    /**
     * No modifiers are written because interface members are implicitly public, fields are
     * implicitly public static final, and member interfaces are implicitly static. This gives the
     * same effect as the class-based copy that spells the modifiers out.
     */
    interface attrs extends IPersistentObjectConstants.attrs {
        /**
         * Each value is a literal identical to its field name. As compile-time constants, these
         * values are inlined into the classes that use them, and those classes must be recompiled
         * after a value changes.
         */
        String a_application_type = "a_application_type";
        String a_archive = "a_archive";
        String a_extended_properties = "a_extended_properties";
        String a_is_hidden = "a_is_hidden";
        String a_is_template = "a_is_template";
        String a_last_review_date = "a_last_review_date";
        String a_retention_date = "a_retention_date";
        String a_special_app = "a_special_app";
        String a_status = "a_status";

        String authors = "authors";

        String i_is_deleted = "i_is_deleted";
        String i_is_reference = "i_is_reference";
        String i_retainer_id = "i_retainer_id";

        String keywords = "keywords";

        String language_code = "language_code";

        String object_name = "object_name";

        String r_access_date = "r_access_date";
        String r_alias_set_id = "r_alias_set_id";
        String r_aspect_name = "r_aspect_name";
        String r_creation_date = "r_creation_date";
        String r_modifier = "r_modifier";
        String r_modify_date = "r_modify_date";
        String r_object_type = "r_object_type";
        String subject = "subject";
        String title = "title";

        /**
         * The groups are inherited along with attrs, so
         * IDmCabinetConstants.attrs.policy.r_policy_id resolves to this field.
         */
        interface policy {
            String r_policy_id = "r_policy_id";
            String r_current_state = "r_current_state";
            String r_resume_state = "r_resume_state";
        }

        interface events {
            String r_has_events = "r_has_events";
        }

        interface version {
            String i_antecedent_id = "i_antecedent_id";
            String i_branch_cnt = "i_branch_cnt";
            String i_chronicle_id = "i_chronicle_id";
            String i_direct_dsc = "i_direct_dsc";
            String i_latest_flag = "i_latest_flag";
            String log_entry = "log_entry";
            String r_frozen_flag = "r_frozen_flag";
            String r_immutable_flag = "r_immutable_flag";
            String r_lock_date = "r_lock_date";
            String r_lock_owner = "r_lock_owner";
            String r_version_label = "r_version_label";
        }

        /**
         * Holds owner, group and world permit names, ACL names, creator name, and also
         * i_cabinet_id and r_lock_machine.
         */
        interface security {
            String a_controlling_app = "a_controlling_app";
            String acl_domain = "acl_domain";
            String acl_name = "acl_name";
            String group_name = "group_name";
            String group_permit = "group_permit";
            String i_cabinet_id = "i_cabinet_id";
            String owner_name = "owner_name";
            String owner_permit = "owner_permit";
            String r_creator_name = "r_creator_name";
            String r_is_public = "r_is_public";
            String r_lock_machine = "r_lock_machine";
            String world_permit = "world_permit";
        }

        interface web {
            String a_category = "a_category";
            String a_effective_date = "a_effective_date";
            String a_effective_flag = "a_effective_flag";
            String a_effective_label = "a_effective_label";
            String a_expiration_date = "a_expiration_date";
            String a_publish_formats = "a_publish_formats";

        }

        /**
         * Reached with the group name as written, for example attrs.contet.r_content_size.
         */
        interface contet {
            String a_content_type = "a_content_type";
            String a_full_text = "a_full_text";
            String a_is_signed = "a_is_signed";
            String a_storage_type = "a_storage_type";
            String i_contents_id = "i_contents_id";
            String r_content_size = "r_content_size";
            String i_retain_until = "i_retain_until";
            String r_full_content_size = "r_full_content_size";
            String r_page_cnt = "r_page_cnt";
        }

        /**
         * r_link_cnt appears both here and in folder with the same value, so a reference must be
         * qualified by group to pick one.
         */
        interface virtual {
            String a_compound_architecture = "a_compound_architecture";
            String a_link_resolved = "a_link_resolved";
            String resolution_label = "resolution_label";
            String r_assembled_from_id = "r_assembled_from_id";
            String r_frzn_assembly_cnt = "r_frzn_assembly_cnt";
            String r_has_frzn_assembly = "r_has_frzn_assembly";
            String r_is_virtual_doc = "r_is_virtual_doc";
            String r_link_cnt = "r_link_cnt";
            String r_link_high_cnt = "r_link_high_cnt";
        }

        /**
         * Holds folder link, reference count and composite names.
         */
        interface folder {
            String governing_room_id = "governing_room_id";
            String i_folder_id = "i_folder_id";
            String i_has_folder = "i_has_folder";
            String r_link_cnt = "r_link_cnt";
            String r_order_no = "r_order_no";
            String i_reference_cnt = "i_reference_cnt";
            String r_component_label = "r_component_label";
            String r_composite_id = "r_composite_id";
            String r_composite_label = "r_composite_label";
        }
    }
}
