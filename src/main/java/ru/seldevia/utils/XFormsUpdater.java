/*
 * Points an object's XForms relations at a named form template and its schema, changing them only
 * when needed. setForm resolves the name through a per-instance cache and compares the resolved
 * ids with the object's current form and schema relations, read through XFormsHelper. When they
 * differ, it detaches both kinds and reattaches by name. It then gives objects with an unknown or
 * blank content type the type form, cancelling a checkout first. Reusing one updater for many
 * objects shares the template lookups.
 */
package ru.seldevia.utils;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.DfUtil;
import com.documentum.fc.common.IDfId;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import ru.seldevia.services.DsHelper;

public class XFormsUpdater extends DsHelper {

    public XFormsUpdater(DsHelper helper) {
        super(helper);
    }

    public XFormsUpdater(IDfSession session) {
        super(session);
    }

    private class FormInfo {
        /**
         * Holds the resolved template id and schema id for one form name; both are set before an
         * entry is cached.
         */
        private IDfId formTemplateId;
        private IDfId formTemplateSchemeId;
    }

    /**
     * Keyed by form name and kept for the life of the updater. Only names whose template and
     * schema both resolved are stored, so unresolved names are queried again on every call.
     */
    private Map<String, FormInfo> forms = new HashMap<String, FormInfo>();

    private FormInfo getFormInfo(String formName, IDfSession session) throws DfException {
        FormInfo result = forms.get(formName);
        if (result != null) {
            return result;
        }

        result = new FormInfo();
        result.formTemplateId = getFormTemplateId(formName);
        if (result.formTemplateId == null) {
            debug("Can''t find form for {0}", new Object[]{formName});
            return null;
        }

        result.formTemplateSchemeId = getFormTemplateSchemaId(result.formTemplateId);
        if (result.formTemplateSchemeId == null) {
            debug("Can''t find form scheme for {0}, {1}", new Object[]{result.formTemplateId, formName});
            return null;
        }

        forms.put(formName, result);

        return result;
    }

    private IDfId getFormTemplateId(String name) throws DfException {
        // Same lookup as in XFormsHelper: escaped name in single quotes, definition_state 2, and
        // null for a missing or null id.
        IDfId id = session.getIdByQualification("dm_xfm_form where object_name='"
                + DfUtil.escapeQuotedString(name) + "' and definition_state=2");
        if ((id != null) && !id.isNull()) {
            return id;
        } else {
            return null;
        }
    }

    private IDfId getFormTemplateSchemaId(IDfId templateId) throws DfException {
        String query = "select child_id from dm_relation where relation_name = ''dm_xfm_form_schema'' and parent_id=''{0}''";
        query = MessageFormat.format(query, templateId);
        Vector<String> results = QueryUtils.performStringQuery(query, session);
        if (results.size() > 0) {
            return new DfId(results.get(0));
        }
        return null;
    }

    public void setForm(IDfSysObject obj, String formName) throws DfException {
        // A blank name changes nothing.
        if (formName.trim().length() == 0) return;

        IDfId objectId = obj.getObjectId();

        debug("Check form {0} for {1}", new Object[]{formName, objectId});

        XFormsHelper xformsHelper = new XFormsHelper(session);

        FormInfo formInfo = getFormInfo(formName, session);
        if (formInfo == null) return;

        List<String> currentFormIds = xformsHelper.getObjectXFormIds(objectId);
        List<String> currentFormSchemeIds = xformsHelper.getObjectXFormSchemeIds(objectId);

        boolean needChange = true;
        // Nothing changes only when the object has exactly one form relation and one schema
        // relation, and their child ids as text equal the cached ids. For example, one correct
        // form relation plus two schema relations still counts as a change.
        if (currentFormIds.size() == 1 && currentFormSchemeIds.size() == 1) {
            String currentFormId = currentFormIds.get(0);
            String currentFormSchemaId = currentFormSchemeIds.get(0);
            if (currentFormId.equals(String.valueOf(formInfo.formTemplateId))
                    && currentFormSchemaId.equals(String.valueOf(formInfo.formTemplateSchemeId))) {
                needChange = false;
            }
        }

        debug("Need change {0}", new Object[]{needChange});

        if (needChange) {
            // Detaching first removes every existing form and schema relation, so attachXForm then
            // leaves exactly one of each. attachXForm resolves the template by name again through
            // its own queries, not through this cache.
            xformsHelper.detachXForm(objectId);
            xformsHelper.attachXForm(objectId, formName);
        }

        String contentType = obj.getContentType();

        if ("unknown".equals(contentType) || (contentType.trim().length() == 0)) {
            // A checked-out object has its checkout cancelled before the type change is saved.
            if (obj.isCheckedOut()) obj.cancelCheckout();
            obj.setContentType("form");
            obj.save();
            debug("Object {0} content initialized", new Object[]{objectId});
        }
    }

}
